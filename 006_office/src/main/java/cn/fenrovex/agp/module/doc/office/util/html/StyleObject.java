package cn.fenrovex.agp.module.doc.office.util.html;

/**
 * The CSS declarations of an inline style that cell rich text uses; StyleUtils.styleToObj fills
 * it through the setter named after each camel-cased property ("font-size" to setFontSize).
 */
public class StyleObject {
    /**
     * Each field holds the value text as written, such as "10pt" or "bold", and stays null until
     * something sets it. A new property needs a field and a setter named after the camel-cased
     * property for styleToObj to fill it.
     */
    private String color;
    private String fontSize;
    private String fontFamily;
    private String fontWeight;
    private String fontStyle;
    private String textDecoration;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public String getTextDecoration() {
        return textDecoration;
    }

    public void setTextDecoration(String textDecoration) {
        this.textDecoration = textDecoration;
    }
}
