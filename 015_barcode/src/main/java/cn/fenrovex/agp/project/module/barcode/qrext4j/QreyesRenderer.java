package cn.fenrovex.agp.project.module.barcode.qrext4j;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.image.BufferedImage;

/**
 * Draws the three finder patterns (eyes) of a QR code over the rendered image in a style of its own.
 */
public interface QreyesRenderer {

    /**
     * Paints the eyes at the places given by position; paint, when not null, is used instead of
     * singleColor.
     */
    void render(BufferedImage image, Paint paint, Color singleColor, QreyesPosition position);

    /**
     * The shape of an eye's centre point.
     */
    Shape getPointShape(double x, double y, double w, double h, double arcw, double arch);
}
