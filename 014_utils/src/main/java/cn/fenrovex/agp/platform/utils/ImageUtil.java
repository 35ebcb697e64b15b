package cn.fenrovex.agp.platform.utils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * 图片工具类
 */
public class ImageUtil {

    /**
     * 从内存字节读图片，不是可识别的图片格式时抛 IOException
     */
    public static BufferedImage readMemoryImage(byte[] data) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null)
            throw new IOException("unsupported image format");
        return image;
    }

    public static byte[] imageToPng(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Resizes the image. mode 0 stretches to width x height; mode 1 keeps the aspect ratio and
     * fits inside width x height (the result may be smaller on one side); mode 2 keeps the aspect
     * ratio and centres the fitted image on a transparent width x height canvas.
     */
    public static BufferedImage changeImageSize(BufferedImage src, int width, int height, int mode) {
        int w = width;
        int h = height;
        if (mode == 1 || mode == 2) {
            double scale = Math.min((double) width / src.getWidth(), (double) height / src.getHeight());
            w = Math.max(1, (int) Math.round(src.getWidth() * scale));
            h = Math.max(1, (int) Math.round(src.getHeight() * scale));
        }
        int canvasW = mode == 2 ? width : w;
        int canvasH = mode == 2 ? height : h;
        BufferedImage dest = new BufferedImage(canvasW, canvasH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dest.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.drawImage(src, (canvasW - w) / 2, (canvasH - h) / 2, w, h, null);
        } finally {
            g.dispose();
        }
        return dest;
    }
}
