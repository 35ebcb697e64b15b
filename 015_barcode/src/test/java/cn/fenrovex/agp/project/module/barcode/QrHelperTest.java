/*
 * Generates QR images through QrHelper and decodes them with ZXing to check image size, content,
 * logo placement and the side-length fallback. Before all tests the agp.writablePath system
 * property is pointed at a JUnit temporary directory, and it is cleared afterwards; the first test
 * counts the .qrimage files found there.
 */
package cn.fenrovex.agp.project.module.barcode;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import cn.fenrovex.agp.project.module.barcode.qrext4j.QreyesFormat;
import cn.fenrovex.agp.service.model.ui.SysUIQRCode;

class QrHelperTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void writablePath() {
        // Runs once ahead of all tests, so the property is in place before the first QrHelper
        // call.
        System.setProperty("agp.writablePath", dir.toString());
    }

    @AfterAll
    static void clear() {
        System.clearProperty("agp.writablePath");
    }

    static String decode(BufferedImage image) throws Exception {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader search more thoroughly, and the UTF-8 hint lets the Chinese
        // text in the first test decode as written.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image))), hints).getText();
    }

    static BufferedImage fromBase64(String base64) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    @Test
    void configuredCodeDecodesToItsTextAndIsCached() throws Exception {
        SysUIQRCode code = new SysUIQRCode();
        code.setInputData("/api/qrcodelogin/qrCodelogin?uuid=6f1c2e 扫码登录");
        // Width and height are given as one comma-separated text, 300 by 200, and the image must
        // have exactly that size.
        code.setSideLength("300,200");
        code.setQuietZoneSize("2");
        code.setPiccolor("#1a237e");
        code.setLocpointstyle(QreyesFormat.Style1.ordinal());
        String base64 = QrHelper.generateQRBase64(code);
        BufferedImage image = fromBase64(base64);
        assertEquals(300, image.getWidth());
        assertEquals(200, image.getHeight());
        assertEquals(code.getInputData(), decode(image));
        // the same settings are served from the image written the first time
        try (var files = Files.walk(dir)) {
            // Files.walk is closed by try-with-resources; exactly one .qrimage file must exist
            // after the first generation.
            assertEquals(1, files.filter(p -> p.toString().endsWith(".qrimage")).count());
        }
        // A second call with the same settings must give identical Base64 text.
        assertEquals(base64, QrHelper.generateQRBase64(code));
    }

    @Test
    void codeWithLogoStillDecodes() throws Exception {
        BufferedImage logo = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = logo.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        String text = "https://example.org/order/20240518-0042";
        for (Integer shape : new Integer[]{null, 1}) {
            // Runs once with a null shape and once with 1, and each image must still decode
            // although the logo covers its centre.
            BufferedImage image = QrHelper.generateQRCode(text, logo, 400, 400, 4, null, shape, QreyesFormat.Default.ordinal());
            // (200, 200) is the centre of the 400 x 400 image, where the pixel must be the logo's
            // red.
            assertEquals(Color.RED.getRGB(), image.getRGB(200, 200));
            assertEquals(text, decode(image));
        }
    }

    @Test
    void negativeSideLengthFallsBackTo500() throws Exception {
        SysUIQRCode code = new SysUIQRCode();
        code.setInputData("fallback");
        // A negative side length must still give a 500-pixel-wide image that decodes.
        code.setSideLength("-5");
        code.setQuietZoneSize("4");
        BufferedImage image = fromBase64(QrHelper.generateQRBase64(code));
        assertEquals(500, image.getWidth());
        assertEquals("fallback", decode(image));
    }
}
