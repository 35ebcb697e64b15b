/*
 * Draws a template onto one in-memory image and writes it out as JPEG. render runs a fixed
 * sequence: onBeforeRender allocates a white canvas in the context, onRender is an empty hook for
 * subclasses, and onAfterRender encodes the image to the context's writer. Subclasses draw with
 * insertImage and insertText, which place content at the cursor held in the context (currentRow,
 * currentCol) and then advance it. Between startTable and endTable, text fills an
 * ImageTableDocument grid instead, and the finished table is inserted as one image.
 */
package cn.fenrovex.agp.module.doc.office.render.image;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.ui.FontStyleInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;


public class ImageRenderer {
    protected final static Logger log = LoggerFactory.getLogger(ImageRenderer.class);

    public void render(ImageTemplateFileRenderContext context) {
        onBeforeRender(context);
        onRender(context);
        onAfterRender(context);
    }

    /**
     * Uses the width and height already in the context and leaves the cursor as it is; the
     * overload below sets the size and resets the cursor to 0,0.
     */
    protected void onBeforeRender(ImageTemplateFileRenderContext context) {
        BufferedImage bufferedImage = new BufferedImage(context.getImageWidth(), context.getImageHeight(), BufferedImage.TYPE_INT_RGB);
        context.setImage(bufferedImage);
        Graphics2D main = context.getImage().createGraphics();//获取画笔
        main.setColor(Color.white);
        // A new TYPE_INT_RGB image starts black, so filling it white gives the page background.
        main.fillRect(0, 0, context.getImageWidth(), context.getImageHeight());
    }

    protected void onBeforeRender(ImageTemplateFileRenderContext context, int imageWidth, int imageHeight) {
        context.setImageWidth(imageWidth);
        context.setImageHeight(imageHeight);
        BufferedImage bufferedImage = new BufferedImage(context.getImageWidth(), context.getImageHeight(), BufferedImage.TYPE_INT_RGB);
        context.setImage(bufferedImage);
        Graphics2D main = context.getImage().createGraphics();//获取画笔
        main.setColor(Color.white);
        context.setCurrentRow(0);
        context.setCurrentCol(0);
        main.fillRect(0, 0, context.getImageWidth(), context.getImageHeight());
    }

    protected void onRender(ImageTemplateFileRenderContext context) {
    }

    /**
     * Write failures are logged, not thrown, so the caller gets no signal; the writer is closed
     * only when writing succeeds.
     */
    protected void onAfterRender(ImageTemplateFileRenderContext context) {
        try {
            context.getWriter().flush();
            ImageIO.write(context.getImage(), "jpg", context.getWriter());
            context.getWriter().close();
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    /**
     * A string that is null or does not decode to an image leaves the canvas and cursor unchanged.
     */
    protected void insertImage(ImageTemplateFileRenderContext context, String imgStr, int width, int height) {
        BufferedImage image = buildImage(imgStr);
        insertImage(context, image, width, height);
    }

    protected void insertImage(ImageTemplateFileRenderContext context, BufferedImage bimg, int width, int height) {
        // Returning before the cursor moves means a missing image takes up no space.
        if (bimg == null) {
            return;
        }

        Graphics graphics = context.getImage().getGraphics();

        if (bimg != null)   //确定能否作为图像加载
        {
            // The image is scaled to width by height with its top-left corner at the cursor.
            graphics.drawImage(bimg, context.getCurrentCol(), context.getCurrentRow(), width, height, null);
            graphics.dispose();
        }
        // Split type 2 lays images side by side: the column grows by width and the row stays. Any
        // other value stacks them: with the cursor at row 100 and height 50, the next item starts
        // at row 150, column 0.
        switch (context.getSplitType()) {
            case 2: // 横向排列
                context.setCurrentCol(context.getCurrentCol() + width);
                break;
            default:
                context.setCurrentRow(context.getCurrentRow() + height);
                context.setCurrentCol(0);
                break;
        }
    }

    protected void startTable(ImageTemplateFileRenderContext context, int width, int height, int row, int col) {
        context.setTableFlag(true);
        // While tableFlag is set, insertText fills this table's cell arrays instead of drawing.
        context.setTable(new ImageTableDocument(width, height, row, col));
    }

    /**
     * Outside a table, draws value at the cursor, wrapped to the width left on the line and
     * advancing one font height per line; i and j are used only inside a table, to index the cell
     * to fill.
     */
    protected void insertText(ImageTemplateFileRenderContext context, String value, FontStyleInfo fontStyleInfo, TextAlignType alignType, int i, int j) {
        if (context.isTableFlag()) {
            ImageTableDocument table = context.getTable();
            table.getCellsFont()[i][j] = fontStyleInfo;
            table.getCellsValue()[i][j] = value;
            table.getTextAlign()[i][j] = alignType;
        } else {
            BufferedImage image = context.getImage();

            Graphics graphics = image.getGraphics();
            graphics.setColor(Color.black);
            // Defaults are black, DefaultFontSize and not bold; each field of fontStyleInfo
            // overrides only when set, and a colour getColor returns null for keeps black.
            int fontSize = FontUtils.DefaultFontSize;
            boolean bold = false;
            if (fontStyleInfo != null) {
                if (fontStyleInfo.FontSize != null) {
                    fontSize = Convert.toInt(fontStyleInfo.FontSize);
                }
                if (fontStyleInfo.FontBold != null && fontStyleInfo.FontBold == true) {
                    bold = true;
                }
                if (StringUtils.isNotBlank(fontStyleInfo.FontColor)) {
                    Color fontColor = getColor(fontStyleInfo.FontColor);
                    if (fontColor != null) {
                        graphics.setColor(fontColor);
                    }
                }
            }
            // The font must be set before getFontMetrics so that wrapping and alignment measure
            // the font actually drawn.
            graphics.setFont(FontUtils.getFont(4, fontSize, bold)); // 注意要使用FontMetrics需要设置字体。
            FontMetrics fm = graphics.getFontMetrics();
            int col = context.getCurrentCol();
            List<String> texts = wrapText(fm, value, context.getImageWidth() - col);
            int rowLength = texts.size();
            for (int row = 0; row < rowLength; row++) {
                String text = texts.get(row);
                int textWidth = fm.stringWidth(text);
                int x = col;
                if (row == rowLength - 1) {
                    if (alignType == TextAlignType.Center) {
                        if (textWidth < context.getImageWidth()) {
                            x = (context.getImageWidth() - textWidth) / 2;
                        }
                    } else if (alignType == TextAlignType.Right) {
                        if (textWidth < context.getImageWidth()) {
                            x = context.getImageWidth() - textWidth - context.getCurrentCol();
                        }
                    }
                }
                // drawString takes the baseline, so the ascent is added to keep the glyphs below
                // the cursor row.
                graphics.drawString(text, x, context.getCurrentRow() + fm.getAscent());
                context.setCurrentRow(context.getCurrentRow() + fm.getHeight());
            }
            // wrapText returns no lines only for an empty value when the cursor column already
            // lies past the image width; in every other case the column goes back to 0.
            if (alignType == TextAlignType.Left && rowLength == 0) {
                context.setCurrentCol(context.getCurrentCol() + value.length() * 8);
            } else {
                context.setCurrentCol(0);
            }
        }
    }


    protected void endTable(ImageTemplateFileRenderContext context) {
        // Calling this without a preceding startTable has no effect.
        if (context.isTableFlag()) {
            ImageTableDocument table = context.getTable();
            table.drawTable();
            // The table image is placed like any other image, so the split type decides where the
            // cursor goes next.
            insertImage(context, table.getImage(), table.getImageWidth(), table.getImageHeight());
            context.setTableFlag(false);
        }
    }

    private BufferedImage buildImage(String imgStr) {
        if (imgStr == null)
            return null;
        // The MIME decoder ignores line breaks and other characters outside the Base64 alphabet,
        // so wrapped input decodes.
        try {
            // Base64解码
            byte[] b = java.util.Base64.getMimeDecoder().decode(imgStr);
            for (int i = 0; i < b.length; ++i) {
                if (b[i] < 0) {// 调整异常数据
                    b[i] += 256;
                }
            }
            ByteArrayInputStream in = new ByteArrayInputStream(b);
            // ImageIO.read returns null when no reader recognises the bytes; decoding errors are
            // logged and also give null.
            return ImageIO.read(in);
        } catch (Exception e) {
            log.error(e);
        }
        return null;
    }

    /**
     * 根据模板的style绘制一个按钮
     *
     * @param content 按钮内的文本内容
     */
    protected BufferedImage drawButtonImage(String content, int width, int height, FontStyleInfo fontStyle) {
        try {
            BufferedImage bimg = new java.awt.image.BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D g2d = (Graphics2D) bimg.getGraphics();
            g2d.setColor(Color.decode(fontStyle.FontColor));
            //线宽
            g2d.setStroke(new BasicStroke(1.0f));
            //设置字体
            if (fontStyle.FontBold != null && fontStyle.FontBold == true)
                g2d.setFont(new Font(fontStyle.FontFace, Font.BOLD, Convert.toInt(fontStyle.FontSize)));
            else
                g2d.setFont(new Font(fontStyle.FontFace, Font.PLAIN, Convert.toInt(fontStyle.FontSize)));

            //背景色
            g2d.setBackground(Color.decode(fontStyle.FontBkColor));
            g2d.clearRect(0, 0, width, height);

            // Centring assumes every character is as wide as the font size: width 120, size 20 and
            // "OK" give x = (120 - 40) / 2 = 40.
            int x = (width - content.length() * Convert.toInt(fontStyle.FontSize)) / 2;
            // y is the baseline: height 40 and size 20 give 40 - 10 = 30, so the glyphs sit
            // roughly in the vertical middle.
            int y = height - (height - Convert.toInt(fontStyle.FontSize)) / 2;
            g2d.drawString(content, x, y);
            //释放对象
            g2d.dispose();
            return bimg;
        } catch (Exception ex) {
            log.error(ex);
        }
        return null;
    }

    /**
     * 读取临时目录下的图片文件
     *
     * @param fileName 文件名称
     * @param ext      文件扩展名
     * @return 文件不存在或读取失败时返回null
     */
    protected BufferedImage getFileImage(String fileName, String ext) {
        FileInputStream fis = null;
        try {
            // The file is looked up in the application's writable temp folder as fileName.ext; a
            // missing file returns null without logging, and only IOException is caught.
            String fileLocation = PathFileHelper.getApplicationWritablePath(
                    AppContext.getCurrentAppId(), true, new String[]{"temp"})
                    + fileName + "." + ext;
            if (FileUtil.checkExist(fileLocation)) {
                fis = new FileInputStream(fileLocation);
                return ImageIO.read(fis);
            }
        } catch (IOException iex) {
            log.error(iex);
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (Exception ex) {
                    log.error(ex);
                }
        }
        return null;
    }

    /**
     * Resolves the renderer registered under clsName through ContextManager; any lookup failure is
     * logged and the base class is returned, whose empty onRender yields a blank white image.
     */
    public static ImageRenderer getImageRenderer(String clsName) {
        try {
            return ContextManager.find(clsName, ImageRenderer.class);
        } catch (Exception ex) {
            log.error(ex);
            return new ImageRenderer();
        }
    }

    /**
     * Accepts #RGB, #RRGGBB and #AARRGGBB; any other length, or no leading '#', returns null,
     * while non-hex digits throw NumberFormatException. The short form doubles each digit, so
     * "#f80" gives red 255, green 136, blue 0.
     */
    static Color getColor(String htmlColor) {
        if (htmlColor.startsWith("#")) {
            if (htmlColor.length() == 7 || htmlColor.length() == 4 || htmlColor.length() == 9) {
                String alphaHex = "";
                String redHex;
                String greenHex;
                String blueHex;
                if (htmlColor.length() == 9) {
                    alphaHex = htmlColor.substring(1, 3);
                    redHex = htmlColor.substring(3, 5);
                    greenHex = htmlColor.substring(5, 7);
                    blueHex = htmlColor.substring(7, 9);
                } else if (htmlColor.length() == 7) {
                    redHex = htmlColor.substring(1, 3);
                    greenHex = htmlColor.substring(3, 5);
                    blueHex = htmlColor.substring(5, 7);
                } else {
                    redHex = String.valueOf(htmlColor.charAt(1));
                    greenHex = String.valueOf(htmlColor.charAt(2));
                    blueHex = String.valueOf(htmlColor.charAt(3));
                    redHex = redHex + redHex;
                    greenHex = greenHex + greenHex;
                    blueHex = blueHex + blueHex;
                }

                int red = Integer.parseInt(redHex, 16);
                int green = Integer.parseInt(greenHex, 16);
                int blue = Integer.parseInt(blueHex, 16);
                int alpha = 255;
                if (StringUtils.isNotBlank(alphaHex)) {
                    alpha = Integer.parseInt(alphaHex, 16);
                    // The leading pair is read as a transparency percentage, e.g. "32" is hex 50,
                    // giving alpha 255 - 127 = 128; above hex 64 it is the alpha itself, so "FF"
                    // is opaque.
                    if (alpha <= 100)
                        alpha = 255 - (255 * alpha / 100);
                }
                return new Color(red, green, blue, alpha);

            }
        }
        return null;
    }

    /**
     * Returns value as a single line when it fits; otherwise breaks it character by character,
     * starting a new line whenever the next character would pass availWidth. With 20-pixel
     * characters and availWidth 50, "abcd" becomes "ab" and "cd".
     */
    List<String> wrapText(FontMetrics fm, String value, int availWidth) {
        List<String> texts = new ArrayList<>();
        if (fm.stringWidth(value) <= availWidth) {
            texts.add(value);
            return texts;
        }
        List<String> text = new ArrayList<>();
        int len = value.length();
        int textWidth = 0;
        for (int i = 0; i < len; i++) {
            String t = value.substring(i, i + 1);
            int width = fm.stringWidth(t);

            if (textWidth + width <= availWidth) {
                text.add(t);
                textWidth += width;
            } else {
                // If the first character alone is too wide, an empty line is emitted before it.
                texts.add(String.join("", text));
                textWidth = width;
                text.clear();
                text.add(t);
            }
        }
        if (text.size() > 0) {
            texts.add(String.join("", text));
        }
        return texts;
    }

}
