package cn.fenrovex.agp.module.doc.office.util.html;

/**
 * A colour as red, green, blue and alpha, each 0..255; signed bytes such as those of
 * XSSFColor.getARGB are taken as their unsigned value.
 */
public class Rgba {
    private int r;
    private int g;
    private int b;
    private int a;

    public Rgba(int r, int g, int b, int a) {
        // Only the low 8 bits are kept, so byte -1 gives 255 and 256 gives 0.
        this.r = r & 0xFF;
        this.g = g & 0xFF;
        this.b = b & 0xFF;
        this.a = a & 0xFF;
    }

    /**
     * Only alpha 0 counts as transparent; isBlack ignores alpha.
     */
    public boolean isTransparent() {
        return a == 0;
    }

    public boolean isBlack() {
        return r == 0 && g == 0 && b == 0;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }

    public int getA() {
        return a;
    }
}
