/*
 * Draws the three finder patterns of a QR image as rounded squares. For each corner it clears the
 * area to white, fills a rounded outer frame in the code colour, cuts a white rounded hole inset
 * by the border size, and fills a rounded centre point. Coordinates come from QreyesPosition
 * methods called by reflection, with names built from the corner name, such as "topLeft" + "Rect".
 * A non-null paint takes precedence over the single colour.
 */
package cn.fenrovex.agp.project.module.barcode.qrext4j;

import cn.fenrovex.agp.platform.utils.ReflectUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

/**
 * 四角边框方圆点
 */
public class RCBorderRCPointEyesRenderer implements QreyesRenderer{

    /**
     * Pixel radius used as both arc width and arc height for every rounded shape drawn here.
     */
    private static final int ARC = 15;// 内角点，外角圆角大小

    @Override
    public void render(BufferedImage image, Paint paint, Color singleColor, QreyesPosition position) {
        //平面宽高
        int width = image.getWidth();
        int height = image.getHeight();
        //边框大小
        int borderSize = position.getBorderSize(width);

        //三个定位眼
        String direction[] = new String[]{"topLeft","topRight","bottomLeft"};

        Graphics2D graphics = image.createGraphics();
        for (String dir : direction){
            // A failure for one corner is printed and the loop moves on, so only that corner's eye
            // is left undrawn.
            try{
                //-------------------外角框-------------------------
                //获取图坐标(X,Y,WIDTH,HEIGHT)
                int[] rect = ReflectUtils.invoke(position, dir + "Rect");// topLeftRect();
                //在图上画框
                graphics.setColor(Color.WHITE);
                // rect is x, y, width, height; clearing it to white first removes any module
                // pixels already drawn under the eye.
                graphics.fillRect(rect[0],rect[1],rect[2],rect[3]);

                //-------------------外角框-------------------------
                int x,y;
                Shape shape;
                //框内角设置为圆角（四个角都为圆角，一个参数对应圆角矩形中的四个角都为此圆角。）
                x=rect[0];y=rect[1];
                shape = new RoundRectangle2D.Double(x,y, rect[2], rect[3], ARC, ARC);
                graphics.setRenderingHint(
                        RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                //设置填充颜色
                if(paint!=null) graphics.setPaint(paint);
                else graphics.setColor(singleColor);
                //绘制圆角矩形区域
                graphics.fill(shape);

                //框内再套框
                x+=borderSize;y+=borderSize;
                // The hole shrinks by borderSize on every side: a 70px frame with border 10 leaves
                // a 50px hole starting 10px in.
                shape = new RoundRectangle2D.Double(x,y, rect[2] - borderSize*2, rect[3] - borderSize*2, ARC, ARC);
                graphics.setRenderingHint(
                        RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                graphics.setColor(Color.WHITE);
                graphics.fill(shape);

                //-------------核心点---------------
                //获取图核心点坐标(X,Y,WIDTH,HEIGHT)
                rect = ReflectUtils.invoke(position.focusPoint(width, height), dir + "Point");// topLeftPoint();
                //核心点形状
                shape = getPointShape(rect[0],rect[1],rect[2],rect[3], ARC, ARC);
                graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                //设置填充颜色
                if(paint!=null) graphics.setPaint(paint);
                else graphics.setColor(singleColor);
                //绘制核心点区域
                graphics.fill(shape);

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // The graphics context is released only after all three corners are drawn.
        graphics.dispose();
        image.flush();
    }

    @Override
    public Shape getPointShape(double x, double y, double w, double h, double arcw, double arch) {
        // Centre points are plain rounded rectangles with the given arc sizes.
        return new RoundRectangle2D.Double(x,y,w,h, arcw, arch);
    }
}
