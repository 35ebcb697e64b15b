/*
 * Enumerates drawing path commands, each tagged with a distinct single-bit value, and converts a
 * raw integer back to its constant.
 */
package cn.fenrovex.agp.service.model.doc;

public enum CmdType
{
    MoveTo(0x0010),
    LineTo(0x0020),
    ArcTo(0x0040),
    EllipticalArcTo(0x0080),
    PolylineTo(0x0100),//折线
    Ellipse(0x0200),//椭圆
    Arc(0x0400);//弧线

    CmdType(int index) {
        this.index = index;
    }
    int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Matches the whole value, not single bits, so a combined value such as 0x0030 is not split
     * into MoveTo and LineTo; it and any other unlisted code fall to the default and come back as
     * Arc.
     */
    public static CmdType getCmdType(int cmd){
        switch (cmd)
        {
            case 0x0010:
                return MoveTo;
            case 0x0020:
                return LineTo;
            case 0x0040:
                return ArcTo;
            case 0x0080:
                return EllipticalArcTo;
            case 0x0100:
                return PolylineTo;
            case 0x0200:
                return Ellipse;
            case 0x0400:
                return Arc;
            default:
                return Arc;
        }
    }
}
