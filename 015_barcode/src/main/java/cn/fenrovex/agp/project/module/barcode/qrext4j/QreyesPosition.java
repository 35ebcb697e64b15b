package cn.fenrovex.agp.project.module.barcode.qrext4j;

/**
 * Where the three finder patterns (eyes) of a rendered QR code lie, in pixels. The code's matrix of
 * moduleCount x moduleCount modules is drawn from (left, top), each module multiple pixels wide.
 * Rectangles are {x, y, width, height}.
 */
public class QreyesPosition {
    /**
     * Side of a finder pattern and of its centre point, in modules.
     */
    private static final int EYE_MODULES = 7;
    /**
     * The point is inset (7 - 3) / 2 = 2 modules from the eye's edge.
     */
    private static final int POINT_MODULES = 3;

    private final int left;
    private final int top;
    private final int moduleCount;
    private final int multiple;

    public QreyesPosition(int left, int top, int moduleCount, int multiple) {
        this.left = left;
        this.top = top;
        this.moduleCount = moduleCount;
        this.multiple = multiple;
    }

    /**
     * The width of an eye's outer ring: one module, measured on an image of the given width.
     */
    public int getBorderSize(int width) {
        // With QrCodeUtil's centring this floors back to multiple: (300 - 2*67) / 33 = 5.
        return moduleSize(width, left);
    }

    public int[] topLeftRect() {
        return eyeRect(0, 0);
    }

    public int[] topRightRect() {
        // The eye's right edge meets the code's right edge; with 21 modules it starts at column
        // 14.
        return eyeRect(moduleCount - EYE_MODULES, 0);
    }

    public int[] bottomLeftRect() {
        return eyeRect(0, moduleCount - EYE_MODULES);
    }

    /**
     * The centre points of the three eyes on an image of the given size.
     */
    public FocusPoint focusPoint(int width, int height) {
        // Width pairs with left padding and height with top padding.
        return new FocusPoint(moduleSize(width, left), moduleSize(height, top));
    }

    private int moduleSize(int side, int padding) {
        return (side - padding * 2) / moduleCount;
    }

    private int[] eyeRect(int column, int row) {
        int side = EYE_MODULES * multiple;
        // left 67, top 17 and multiple 5 give {67, 17, 35, 35} for the top-left eye.
        return new int[]{left + column * multiple, top + row * multiple, side, side};
    }

    /**
     * The 3 x 3 module centre points of the eyes.
     */
    public class FocusPoint {
        /**
         * Inner, not static: positions come from the enclosing left, top and moduleCount.
         */
        private final int moduleWidth;
        private final int moduleHeight;

        FocusPoint(int moduleWidth, int moduleHeight) {
            this.moduleWidth = moduleWidth;
            this.moduleHeight = moduleHeight;
        }

        public int[] topLeftPoint() {
            return pointRect(0, 0);
        }

        public int[] topRightPoint() {
            return pointRect(moduleCount - EYE_MODULES, 0);
        }

        public int[] bottomLeftPoint() {
            return pointRect(0, moduleCount - EYE_MODULES);
        }

        private int[] pointRect(int column, int row) {
            int inset = (EYE_MODULES - POINT_MODULES) / 2;
            // With module size 5, the top-left point is {left + 10, top + 10, 15, 15}.
            return new int[]{left + (column + inset) * moduleWidth, top + (row + inset) * moduleHeight,
                    POINT_MODULES * moduleWidth, POINT_MODULES * moduleHeight};
        }
    }
}
