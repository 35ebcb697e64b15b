/*
 * Holds one geometry command of a Visio shape: a command-type bit mask plus the coordinate and
 * angle values the command uses, named X, Y, A, B, C, D and AA for Jackson. setFlag(String,
 * String) turns a cell name into a type bit, and getCmdType maps the mask to a CmdType. The cmd
 * field is separate: it is stored by setCmd, returned by getCmd and never derived from the mask.
 */
package cn.fenrovex.agp.service.model.doc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Visio图形几何元素
 *
 */
public class VisioShapeGeoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 标志位
     * <p>0x0010：MoveTo</p>
     * <p>0x0020：LineTo</p>
     * <p>0x0040：ArcTo</p>
     * <p>0x0080：EllipticalArcTo</p>
     * <p>0x0100：PolylineTo</p>
     * <p>0x0200：Ellipse</p>
     * <p>0x0400：Arc</p>
     */
    @JsonIgnore
    private short flag;

    /**
     * 命令类型
     */
    @JsonIgnore
    private CmdType cmd;

    /**
     * 起点或终点X坐标
     */
    @JsonProperty("X")
    private double x;

    /**
     * 起点或终点Y坐标
     */
    @JsonProperty("Y")
    private double y;

    /**
     * 起点X坐标或椭圆1X坐标
     */
    @JsonProperty("A")
    private double a;

    /**
     * 起点Y坐标或椭圆1Y坐标
     */
    @JsonProperty("B")
    private double b;

    /**
     * 终点X坐标或椭圆2X坐标
     */
    @JsonProperty("C")
    private double c;

    /**
     * 终点Y坐标或椭圆2Y坐标
     */
    @JsonProperty("D")
    private double d;

    /**
     * 角度
     */
    @JsonProperty("AA")
    private String aA;

    /**
     * 标志位
     */
    @JsonProperty("F")
    private short f;

    /**
     * 命令类型
     */
    @JsonIgnore
    public CmdType getCmdType() {
        // Masks off the low four bits, so only type bits reach CmdType.getCmdType. Because setFlag
        // ORs bits together, an item given both MoveTo and LineTo passes 0x0030, not either single
        // value.
        return CmdType.getCmdType(this.flag & 0xFFF0);
    }

    /**
     * Only the key is used; value is never read. Each known key ORs in its bit without clearing
     * any other, and unknown keys leave flag unchanged.
     */
    public void setFlag(String key, String value) {
        switch (key) {
            case "MoveTo":
                this.flag |= 0x0010;
                break;
            case "LineTo":
                this.flag |= 0x0020;
                break;
            case "ArcTo":
                this.flag |= 0x0040;
                break;
            case "EllipticalArcTo":
                this.flag |= 0x0080;
                break;
            case "PolylineTo":
                this.flag |= 0x0100;
                break;
            case "Ellipse":
                this.flag |= 0x0200;
                break;
            case "Arc":
                this.flag |= 0x0400;
                break;
            default:
                break;
        }
    }

    /**
     * 标志位
     */
    public short getF() {
        // Returns flag rather than the f field, so it always equals getFlag.
        return this.flag;
    }

    /**
     * 标志位
     */
    public void setF(short f) {
        // Routes to setFlag(short), which replaces the whole mask; the f field is left untouched.
        this.setFlag(f);
    }

    @JsonIgnore
    public void setFlag(short flag) {
        this.flag = flag;
    }

    @JsonIgnore
    public void setCmd(CmdType cmd) {
        this.cmd = cmd;
    }

    @JsonProperty("X")
    public void setX(double value) {
        this.x = value;
    }

    @JsonProperty("Y")
    public void setY(double value) {
        this.y = value;
    }

    @JsonProperty("A")
    public void setA(double value) {
        this.a = value;
    }

    @JsonProperty("B")
    public void setB(double value) {
        this.b = value;
    }

    @JsonProperty("C")
    public void setC(double value) {
        this.c = value;
    }

    @JsonProperty("D")
    public void setD(double value) {
        this.d = value;
    }

    /**
     * The angle is kept as the raw string, with no parsing.
     */
    @JsonProperty("AA")
    public void setAA(String value) {
        this.aA = value;
    }

    public short getFlag() {
        return flag;
    }

    /**
     * Returns only what setCmd stored; getCmdType gives the type implied by the flag bits.
     */
    public CmdType getCmd() {
        return cmd;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getA() {
        return a;
    }

    public double getB() {
        return b;
    }

    public double getC() {
        return c;
    }

    public double getD() {
        return d;
    }

    public String getAA() {
        return aA;
    }
}
