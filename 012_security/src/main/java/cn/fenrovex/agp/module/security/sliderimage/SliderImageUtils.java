/*
 * Builds a slider captcha from a background image and a shape template. The shape is cut out of
 * the background at a random spot into a separate ARGB piece, and the same spot is darkened on an
 * RGB copy of the background. Both images come back as Base64 PNG, together with the cut's
 * top-left corner.
 */
package cn.fenrovex.agp.module.security.sliderimage;

import cn.fenrovex.agp.platform.utils.ImageUtil;

import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Random;

/**
 * 滑块验证码图片：按滑块模板（透明底的 PNG，不透明处为滑块形状）从背景图的随机位置抠出滑块，
 * 并在背景图上把该处涂暗作为缺口。图片以 Base64（PNG）传入传出，传入时可带 data:image/...;base64, 前缀
 */
public class SliderImageUtils {
    /**
     * Gap positions are drawn from SecureRandom.
     */
    private static final Random random = new SecureRandom();

    /**
     * 生成滑块（smallImage）与带缺口的背景图（bigImage），widthRandom、heightRandom 为缺口左上角的位置
     */
    public static SliderImageBuildResult pictureTemplatesCut(String imageBase64, String templateBase64) throws Exception {
        BufferedImage image = ImageUtil.readMemoryImage(decode(imageBase64));
        BufferedImage template = ImageUtil.readMemoryImage(decode(templateBase64));
        int width = template.getWidth();
        int height = template.getHeight();
        // This check keeps both random bounds positive. For example, an image 300 wide with a
        // template 60 wide gives x in 60..240, so the cut always ends inside the image.
        if (image.getWidth() < width * 2 || image.getHeight() < height) {
            throw new IllegalArgumentException("背景图须宽于滑块的两倍且不矮于滑块");
        }
        // 缺口不与滑块的起始位置（最左侧）重叠
        int x = width + random.nextInt(image.getWidth() - width * 2 + 1);
        int y = random.nextInt(image.getHeight() - height + 1);

        BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        BufferedImage big = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        big.getGraphics().drawImage(image, 0, 0, null);
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                // Template pixels with alpha below 128 lie outside the shape. They stay
                // transparent in the piece and unchanged in the background.
                if ((template.getRGB(i, j) >>> 24) < 128) {
                    continue;
                }
                int rgb = image.getRGB(x + i, y + j);
                // Alpha is forced to 255 so the piece is fully opaque wherever the shape is.
                small.setRGB(i, j, 0xFF000000 | rgb);
                // Each channel is divided by 3 to mark the gap, e.g. 192 becomes 64.
                int r = ((rgb >> 16) & 0xFF) / 3, g = ((rgb >> 8) & 0xFF) / 3, b = (rgb & 0xFF) / 3;
                big.setRGB(x + i, y + j, (r << 16) | (g << 8) | b);
            }
        }
        SliderImageBuildResult result = new SliderImageBuildResult();
        result.setSmallImage(Base64.getEncoder().encodeToString(ImageUtil.imageToPng(small)));
        result.setBigImage(Base64.getEncoder().encodeToString(ImageUtil.imageToPng(big)));
        result.setWidthRandom(x);
        result.setHeightRandom(y);
        return result;
    }

    /**
     * Everything up to the first comma is dropped, so a data-URL prefix is ignored. The MIME
     * decoder also skips line breaks.
     */
    private static byte[] decode(String base64) {
        int comma = base64.indexOf(',');
        return Base64.getMimeDecoder().decode(comma >= 0 ? base64.substring(comma + 1) : base64);
    }
}
