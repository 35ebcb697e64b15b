/*
 * Holds one geometry section of a shape: its ordered list of geometry items plus a flag whose low
 * bits record NoFill (0x0001), NoLine (0x0002) and NoShow (0x0004). setFlag(String, String) sets
 * those bits from cell values, and the @JsonIgnore readers test them.
 */
package cn.fenrovex.agp.service.model.doc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Visio图形几何命令集
 *
 */
public class VisioShapeGeom implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 标志位
     * <p>0x0001：NoFill</p>
     * <p>0x0002：NoLine</p>
     * <p>0x0004：NoShow</p>
     */
    @JsonIgnore
    private short flag;

    @JsonProperty("F")
    private short f;

    /**
     * 形状几何命令元素集合
     */
    private List<VisioShapeGeoItem> Items;

    /**
     * 不填充背景色
     */
    @JsonIgnore
    public boolean getNoFill() {
        return (this.flag & 0x0001) != 0;
    }

    /**
     * 不绘制线条
     */
    @JsonIgnore
    public boolean getNoLine() {
        return (this.flag & 0x0002) != 0;
    }

    /**
     * 是否显示
     */
    @JsonIgnore
    public boolean getNoShow() {
        // This test is inverted: it returns true while the NoShow bit is clear, so true means the
        // section is shown.
        return (this.flag & 0x0004) == 0;
    }

    public void setFlag(String key, String value) {
        switch (key) {
            case "NoFill":
                // Only the exact value "1" sets a bit; any other value, including "0", leaves flag
                // as it was, so this method never clears a bit.
                if ("1".equals(value))
                    this.flag |= 0x0001;    //不填充
                break;
            case "NoLine":
                if ("1".equals(value))
                    this.flag |= 0x0002;    //不画边框
                break;
            case "NoShow":
                if ("1".equals(value))
                    this.flag |= 0x0004;
                break;
            default:
                break;
        }
    }

    public short getF() {
        return this.flag;
    }

    public void setF(short f) {
        // Replaces the whole mask through setFlag(short); getF likewise reads flag, not the f
        // field.
        this.setFlag(f);
    }

    @JsonIgnore
    public void setFlag(short flag) {
        this.flag = flag;
    }

    public void setItems(List<VisioShapeGeoItem> value) {
        this.Items = value;
    }

    public short getFlag() {
        return flag;
    }

    public List<VisioShapeGeoItem> getItems() {
        return Items;
    }
}
