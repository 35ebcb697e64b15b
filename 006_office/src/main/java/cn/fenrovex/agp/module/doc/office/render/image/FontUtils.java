/*
 * Loads a TrueType font bundled as the simhei.ttf resource and scales it to a requested size.
 */
package cn.fenrovex.agp.module.doc.office.render.image;

import cn.fenrovex.agp.platform.utils.FileUtil;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;

public class FontUtils {
    public static int DefaultFontSize = 20;

    /**
     * Reads and parses the resource on every call, and only fontSize affects the result. Any
     * failure is printed and null is returned, and the stream is closed whenever it was opened.
     */
    public static Font getFont(int fontStyle, float fontSize, boolean isBold) {
        Font font = null;
        InputStream fileInputStream = null;

        try {
            fileInputStream = FileUtil.readStreamFromResource("simhei.ttf");

            Font tempFont = Font.createFont(Font.TRUETYPE_FONT, fileInputStream);
            font = tempFont.deriveFont(fontSize);
            GraphicsEnvironment.getLocalGraphicsEnvironment();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }

        return font;
    }
}
