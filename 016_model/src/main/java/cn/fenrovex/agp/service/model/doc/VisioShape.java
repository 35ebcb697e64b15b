/*
 * Models one Visio shape as a bean: position, size, text block, line and fill styling, raw foreign
 * data, geometry sections and, for groups, child shapes. Boolean traits are packed into the short
 * flag. setFlag(String, String) turns named cell values into bits, the @JsonIgnore readers such as
 * isGroup and isVisible test them, and setFlag(short) replaces the whole mask. getFillColor
 * derives the fill colour lazily from fillPattern, fillForegnd and fillBkgnd, then stores a
 * non-blank result and reuses it. Fields marked @JsonIgnore (parent, master, page and the three
 * fill inputs) are left out of Jackson serialization.
 */
package cn.fenrovex.agp.service.model.doc;

import cn.fenrovex.agp.platform.utils.StringUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

/**
 * Visio图形
 *
 */
public class VisioShape implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 前景色，值是颜色RGB十六进制字符串
     */
    @JsonIgnore
    private String fillForegnd;

    /**
     * 背景色，值是颜色RGB十六进制字符串
     */
    @JsonIgnore
    private String fillBkgnd;

    /**
     * 图形背景填充方式，全填充为1
     */
    @JsonIgnore
    private int fillPattern;

    /**
     * 父图形（同父类具有部分共同特性，例如连接点）。
     * 可不包含子图形，只包含Id和Master等属性
     */
    @JsonIgnore
    private VisioShape parent;

    /**
     * 父图形（同父类具有部分共同特性，例如连接点）的Id
     */
    @JsonIgnore
    private String master;

    /**
     * 页面信息
     */
    @JsonIgnore
    private VisioPage page;

    /**
     * 图形的ID, 和主体的图形一致
     */
    private String id;

    /**
     * 图形位置中心X
     */
    private double pinX;

    /**
     * 图形位置中心Y
     */
    private double pinY;

    /**
     * 文字块位置X
     */
    private double txtPinX;

    /**
     * 文字块位置Y
     */
    private double txtPinY;

    /**
     * 文字块宽
     */
    private double txtWidth;

    /**
     * 文字块高
     */
    private double txtHeight;

    /**
     * 文字块相对位置X
     */
    private double txtLocPinX;

    /**
     * 文字块相对位置Y
     */
    private double txtLocPinY;

    /**
     * 图形相对位置X
     */
    private double locPinX;

    /**
     * 图形相对位置Y
     */
    private double locPinY;

    /**
     * 图形宽度
     */
    private double width;

    /**
     * 图形高度
     */
    private double height;

    /**
     * 标志位
     * <p>0x00000001：FlipX</p>
     * <p>0x00000002：FlipY</p>
     * <p>0x00000004：是否用linex绘制</p>
     * <p>0x00000008：是否组合体</p>
     * <p>0x00000010：是否隐藏</p>
     * <p>0x00000020：是否已修改属性</p>
     */
    private short flag;

    /**
     * 旋转角度
     */
    private double angle;

    /**
     * 文本旋转角度
     */
    private double txtAngle;

    /**
     * 文字的高度
     */
    private double txtSize;

    /**
     * 文字的颜色
     */
    private String txtColor;

    /**
     * 水平左对齐方式，0左、1居中、2右
     */
    private int textAlignH = 1;

    /**
     * 垂直对齐方式，0 下、1居中、2上
     */
    private int textAlignV = 1;

    /**
     * 标签文字
     */
    private String label;

    /**
     * 边框线型，0 (Continues)、1(Dash)、2(Dash dot)、3(Dash dot dot)、4(Dot)、5(Dot dot)
     */
    private byte linePattern;

    /**
     * 背景填充颜色
     */
    private String fillColor;

    /**
     * 边框线颜色
     */
    private String lineColor;

    /**
     * 边框线宽度
     */
    private double lineWeight = 1.0 / 72;

    /**
     * visio二进制格式的数据
     */
    private byte[] foreignData;

    /**
     * 几何图形命令集合(一个shape对应一组Geometry)
     */
    private List<VisioShapeGeom> geos;

    /**
     * 组合体中的子图形集合
     */
    private List<VisioShape> shapes;

    @JsonIgnore
    public boolean getFlipX() {
        return (this.flag & 0x0001) != 0;
    }

    @JsonIgnore
    public boolean getFlipY() {
        return (this.flag & 0x0002) != 0;
    }

    @JsonIgnore
    public boolean getNeedDrawLine() {
        return (this.flag & 0x0004) != 0;
    }

    @JsonIgnore
    public boolean isGroup() {
        // Bit 0x0008 is set by the ShapeType key only when its value is "0".
        return (this.flag & 0x0008) != 0;
    }

    @JsonIgnore
    public boolean isVisible() {
        // This test is inverted: it returns true while bit 0x0010, set by the Invisible key, is
        // clear. A fresh shape with flag 0 therefore counts as visible.
        return (this.flag & 0x0010) == 0;
    }

    @JsonIgnore
    public boolean isHasProp() {
        return (this.flag & 0x0020) != 0;
    }

    /**
     * Maps one named cell value onto a flag bit. Apart from DrawLine, no case can clear its bit,
     * so calls accumulate and a later "0" leaves an earlier set bit in place. Unknown keys are
     * ignored. A later setFlag(short) overwrites everything set here.
     */
    public void setFlag(String key, String value) {
        switch (key) {
            case "FlipX":
                // FlipX, FlipY and HasProp treat any value other than "0" as on, so "1" and "true"
                // both set the bit.
                if (!StringUtils.equals(value, "0"))
                    this.flag |= 0x0001;
                break;
            case "FlipY":
                if (!StringUtils.equals(value, "0"))
                    this.flag |= 0x0002;
                break;
            case "DrawLine":
                // DrawLine is the only key that clears its bit: "0" masks flag with 0xFFFB,
                // removing 0x0004 and keeping the other 15 bits.
                if (!StringUtils.equals(value, "0"))
                    this.flag |= 0x0004;
                else
                    this.flag &= 0xFFFB;
                // The same value is also parsed as the line pattern, so DrawLine needs an integer
                // string: "3" sets bit 0x0004 and linePattern 3. A non-numeric value throws
                // NumberFormatException after the bit has already changed. Values outside
                // -128..127 wrap in the byte cast, so "300" becomes 44.
                this.linePattern = (byte) Integer.parseInt(value);
                break;
            case "ShapeType":    //組合體
                // Any ShapeType other than "0" leaves bit 0x0008 as it was.
                if (StringUtils.equals(value, "0"))
                    this.flag |= 0x0008;
                break;
            case "Invisible":
                // Invisible, NoFill, NoLine and NoShow need exactly "1"; any other value,
                // including "true", changes nothing.
                if (StringUtils.equals(value, "1"))
                    this.flag |= 0x0010;
                break;
            case "HasProp":
                if (!StringUtils.equals(value, "0"))
                    this.flag |= 0x0020;
                break;
            case "NoFill":
                // NoFill, NoLine and NoShow use bits 0x0100, 0x0200 and 0x0400, above the bits
                // listed for flag. No boolean reader here tests them, so they are read back only
                // through getFlag.
                if (StringUtils.equals(value, "1"))
                    this.flag |= 0x0100;    //不填充
                break;
            case "NoLine":
                if (StringUtils.equals(value, "1"))
                    this.flag |= 0x0200;    //不画边框
                break;
            case "NoShow":
                if (StringUtils.equals(value, "1"))
                    this.flag |= 0x0400;
                break;
            default:
                break;
        }
    }

    /**
     * 背景色，值是颜色RGB十六进制字符串
     */
    public String getFillColor() {
        // A blank stored colour is derived from fillPattern: 0 gives "", 1 gives fillForegnd and
        // any other pattern gives fillBkgnd. For example, pattern 1 with fillForegnd "FF0000"
        // stores and returns "FF0000", and later changes to the pattern or source colours are
        // ignored until setFillColor resets it. A blank result, such as the "" for pattern 0, is
        // derived again on the next call.
        if (StringUtils.isBlank(this.fillColor)) {
            switch (this.fillPattern) {
                case 0:
                    this.fillColor = "";
                    break;
                case 1:
                    this.fillColor = this.fillForegnd;
                    break;
                // Every pattern other than 0 and 1, negative ones included, falls back to the
                // background colour.
                default:
                    this.fillColor = this.fillBkgnd;
                    break;
            }
        }
        return fillColor;
    }

    /**
     * These setters only store inputs for getFillColor and do not clear a colour already derived,
     * so set them before the first getFillColor call.
     */
    @JsonIgnore
    public void setFillForegnd(String fillForegnd) {
        this.fillForegnd = fillForegnd;
    }

    @JsonIgnore
    public void setFillBkgnd(String fillBkgnd) {
        this.fillBkgnd = fillBkgnd;
    }

    @JsonIgnore
    public void setFillPattern(int fillPattern) {
        this.fillPattern = fillPattern;
    }

    /**
     * Stores the reference as given. Nothing here adds this shape to the parent's shapes list.
     */
    @JsonIgnore
    public void setParent(VisioShape shape) {
        this.parent = shape;
    }

    @JsonIgnore
    public void setMaster(String master) {
        this.master = master;
    }

    @JsonIgnore
    public void setPage(VisioPage page) {
        this.page = page;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setPinX(double value) {
        this.pinX = value;
    }

    public void setPinY(double value) {
        this.pinY = value;
    }

    public void setTxtPinX(double value) {
        this.txtPinX = value;
    }

    public void setTxtPinY(double value) {
        this.txtPinY = value;
    }

    public void setTxtWidth(double value) {
        this.txtWidth = value;
    }

    public void setTxtHeight(double value) {
        this.txtHeight = value;
    }

    public void setTxtLocPinX(double value) {
        this.txtLocPinX = value;
    }

    public void setTxtLocPinY(double value) {
        this.txtLocPinY = value;
    }

    public void setLocPinX(double value) {
        this.locPinX = value;
    }

    public void setLocPinY(double value) {
        this.locPinY = value;
    }

    public void setWidth(double value) {
        this.width = value;
    }

    public void setHeight(double value) {
        this.height = value;
    }

    /**
     * Replaces the whole bit mask and discards bits from earlier setFlag(String, String) calls,
     * which only OR into whatever this leaves.
     */
    public void setFlag(short value) {
        this.flag = value;
    }

    public void setAngle(double value) {
        this.angle = value;
    }

    public void setTxtAngle(double value) {
        this.txtAngle = value;
    }

    public void setTxtSize(double value) {
        this.txtSize = value;
    }

    public void setTxtColor(String value) {
        this.txtColor = value;
    }

    public void setTextAlignH(int value) {
        this.textAlignH = value;
    }

    public void setTextAlignV(int value) {
        this.textAlignV = value;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    /**
     * A DrawLine call to setFlag(String, String) also writes linePattern, so whichever of the two
     * runs last wins.
     */
    public void setLinePattern(byte value) {
        this.linePattern = value;
    }

    /**
     * A non-blank value here is returned as is by getFillColor; a blank one lets getFillColor
     * derive the colour again.
     */
    public void setFillColor(String value) {
        this.fillColor = value;
    }

    public void setLineColor(String value) {
        this.lineColor = value;
    }

    /**
     * Replaces the default of 1/72 (about 0.0139) set at construction.
     */
    public void setLineWeight(double value) {
        this.lineWeight = value;
    }

    /**
     * Keeps the array reference exactly as passed.
     */
    public void setForeignData(byte[] value) {
        this.foreignData = value;
    }

    public void setGeos(List<VisioShapeGeom> value) {
        this.geos = value;
    }

    /**
     * Child list for group shapes; isGroup reads the flag bit and does not look at this list.
     */
    public void setShapes(List<VisioShape> value) {
        this.shapes = value;
    }

    public String getFillForegnd() {
        return fillForegnd;
    }

    public String getFillBkgnd() {
        return fillBkgnd;
    }

    public int getFillPattern() {
        return fillPattern;
    }

    public VisioShape getParent() {
        return parent;
    }

    public String getMaster() {
        return master;
    }

    public VisioPage getPage() {
        return page;
    }

    public String getId() {
        return id;
    }

    public double getPinX() {
        return pinX;
    }

    public double getPinY() {
        return pinY;
    }

    public double getTxtPinX() {
        return txtPinX;
    }

    public double getTxtPinY() {
        return txtPinY;
    }

    public double getTxtWidth() {
        return txtWidth;
    }

    public double getTxtHeight() {
        return txtHeight;
    }

    public double getTxtLocPinX() {
        return txtLocPinX;
    }

    public double getTxtLocPinY() {
        return txtLocPinY;
    }

    public double getLocPinX() {
        return locPinX;
    }

    public double getLocPinY() {
        return locPinY;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public short getFlag() {
        return flag;
    }

    public double getAngle() {
        return angle;
    }

    public double getTxtAngle() {
        return txtAngle;
    }

    public double getTxtSize() {
        return txtSize;
    }

    public String getTxtColor() {
        return txtColor;
    }

    /**
     * Both alignments start at 1 (centred) unless a setter overrides them.
     */
    public int getTextAlignH() {
        return textAlignH;
    }

    public int getTextAlignV() {
        return textAlignV;
    }

    public String getLabel() {
        return label;
    }

    public byte getLinePattern() {
        return linePattern;
    }

    public String getLineColor() {
        return lineColor;
    }

    public double getLineWeight() {
        return lineWeight;
    }

    public byte[] getForeignData() {
        return foreignData;
    }

    public List<VisioShapeGeom> getGeos() {
        return geos;
    }

    /**
     * Returns null if setShapes was never called; no empty list is created.
     */
    public List<VisioShape> getShapes() {
        return shapes;
    }
}
