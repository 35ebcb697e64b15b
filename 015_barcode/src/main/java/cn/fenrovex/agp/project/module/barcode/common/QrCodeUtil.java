package cn.fenrovex.agp.project.module.barcode.common;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.project.module.barcode.qrext4j.QreyesFormat;
import cn.fenrovex.agp.project.module.barcode.qrext4j.QreyesPosition;
import cn.fenrovex.agp.project.module.barcode.qrext4j.QreyesRenderer;
import cn.fenrovex.agp.project.module.barcode.qrext4j.RCBorderRCPointEyesRenderer;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Renders QR codes over ZXing's encoder: the modules in the configured colour, the eyes in the
 * configured style, and the logo in the middle.
 */
public class QrCodeUtil {

	/**
	 * The logo covers at most this part of the code's side.
	 */
	private static final int LOGO_RATIO = 5;

	/**
	 * Encoder failures are thrown as AppException. width and height grow when too small for the
	 * code.
	 */
	public static BufferedImage generate(String content, QrConfig config) {
		// A logo hides modules, so the code then carries the highest error correction.
		ErrorCorrectionLevel level = config.getImg() != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M;
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		// UTF-8, so Chinese text encodes. The test decoder asks for UTF-8 as well.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		QRCode code;
		try {
			code = Encoder.encode(content, level, hints);
		} catch (WriterException e) {
			throw new AppException(e);
		}
		ByteMatrix matrix = code.getMatrix();
		int modules = matrix.getWidth();
		// A negative quiet zone counts as 0.
		int inputSide = modules + Math.max(config.getQuietZoneSize(), 0) * 2;
		// The image is never smaller than one pixel per module; the code is centred in it.
		int width = Math.max(config.getWidth(), inputSide);
		int height = Math.max(config.getHeight(), inputSide);
		// Whole pixels per module. For 300x200 with quiet zone 2 and 33 modules: inputSide 37,
		// multiple min(8, 5) = 5, left (300-165)/2 = 67, top (200-165)/2 = 17.
		int multiple = Math.min(width / inputSide, height / inputSide);
		int left = (width - modules * multiple) / 2;
		int top = (height - modules * multiple) / 2;

		// Color.decode takes "#1a237e" or "0x1a237e" and throws NumberFormatException on other
		// text.
		Color color = StringUtils.isBlank(config.getPiccolor()) ? Color.BLACK : Color.decode(config.getPiccolor().trim());
		// TYPE_INT_RGB has no alpha, hence the white fill.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(color);
		for (int y = 0; y < modules; y++) {
			for (int x = 0; x < modules; x++) {
				// A value of 1 is a dark module.
				if (matrix.get(x, y) == 1)
					graphics.fillRect(left + x * multiple, top + y * multiple, multiple, multiple);
			}
		}
		graphics.dispose();

		// Eyes go over the modules and the logo goes last, so the logo covers both.
		QreyesRenderer eyes = eyesRenderer(config.getLocpointstyle());
		if (eyes != null)
			eyes.render(image, null, color, new QreyesPosition(left, top, modules, multiple));
		if (config.getImg() != null)
			drawLogo(image, config.getImg(), config.getLogoshape(), modules * multiple);
		return image;
	}

	public static byte[] generatePng(String content, QrConfig config) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(generate(content, config), "PNG", out);
		} catch (IOException e) {
			throw new AppException(e);
		}
		return out.toByteArray();
	}

	/**
	 * The renderer of the eye style numbered as QreyesFormat; the default style keeps ZXing's square
	 * eyes.
	 */
	private static QreyesRenderer eyesRenderer(Integer style) {
		// Styles are matched by ordinal, so reordering QreyesFormat changes what stored numbers
		// mean.
		if (style != null && style == QreyesFormat.Style1.ordinal())
			return new RCBorderRCPointEyesRenderer();
		return null;
	}

	/**
	 * Draws the logo in the middle of the code on a white ground one tenth of its side wide.
	 */
	private static void drawLogo(BufferedImage image, BufferedImage logo, Integer shape, int codeSide) {
		// A 165 px code gives a 33 px logo with a 3 px white border.
		int side = codeSide / LOGO_RATIO;
		int border = Math.max(side / 10, 1);
		int x = (image.getWidth() - side) / 2;
		int y = (image.getHeight() - side) / 2;
		boolean round = shape != null && shape == QrConfig.LOGO_ROUND;
		Graphics2D graphics = image.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.setColor(Color.WHITE);
		graphics.fill(logoShape(round, x - border, y - border, side + border * 2));
		// The clip cuts the logo to the circle or rounded square, so its corners stay inside the
		// white ground.
		graphics.setClip(logoShape(round, x, y, side));
		graphics.drawImage(logo, x, y, side, side, null);
		graphics.dispose();
	}

	private static Shape logoShape(boolean round, int x, int y, int side) {
		if (round)
			return new Ellipse2D.Double(x, y, side, side);
		// The corner arc is a fifth of the side.
		return new RoundRectangle2D.Double(x, y, side, side, side / 5.0, side / 5.0);
	}
}
