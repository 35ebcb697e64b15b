/*
 * Drives the slider captcha and the QR-code log in over HTTP against the program started on a
 * random port, with each Browser acting as its own client session. The helpers png and image
 * convert between pictures and Base64, holeLeft finds where the puzzle's hole was cut, and qrCode
 * asks for a log-in code and decodes its picture. The QR tests then follow a code's status through
 * scanning, confirming, removal and expiry, and they backdate server-side records through
 * ScanCodeLoginRecordUtils.
 */
package cn.fenrovex.agp.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrovex.agp.module.security.scancode.ScanCodeLoginRecordUtils;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;

/**
 * The slider captcha (/api/sliderimage/build|check) and the QR-code log in (/api/qrcodelogin/*)
 * through the running program.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CaptchaAndQrLoginTest {

    @LocalServerPort
    int port;

    /**
     * Encodes the picture as PNG and returns plain Base64 with no data-URL prefix; image reverses
     * it.
     */
    private static String png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * ImageIO.read gives null when no reader recognises the bytes, so a bad answer fails at the
     * first use of the picture.
     */
    private static BufferedImage image(String base64) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    /** The left edge of the hole cut into the background, found as a user sees it. */
    private static int holeLeft(BufferedImage background, BufferedImage withHole) {
        // Walks whole columns from the left, so the first differing pixel gives the hole's
        // leftmost x. It relies on both pictures having the same size and returns -1 when nothing
        // differs.
        for (int x = 0; x < background.getWidth(); x++)
            for (int y = 0; y < background.getHeight(); y++)
                if (background.getRGB(x, y) != withHole.getRGB(x, y))
                    return x;
        return -1;
    }

    @Test
    void sliderPassesAtTheHoleAndFailsElsewhere() throws Exception {
        // Seed 7 makes the noise repeat on every run, and each value lies between 0x404040 and
        // 0xE0E07F, so it always fits in 24 RGB bits.
        BufferedImage background = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 150; y++)
                background.setRGB(x, y, 0x404040 + random.nextInt(0xA0A0A0));
        // A white rounded square on a transparent ARGB canvas, so its corners stay clear; it gives
        // the piece its 50-pixel shape.
        BufferedImage template = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = template.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRoundRect(0, 0, 50, 50, 20, 20);
        g.dispose();
        // The template is sent with a data-URL prefix and the background without one, so the build
        // receives both forms.
        String build = "{\"appId\":\"demo\",\"imageBase64\":\"" + png(background) + "\",\"templateBase64\":\"data:image/png;base64," + png(template) + "\"}";
        // With needValidCode "1" the log in answers "500" until this session has passed a slider
        // check.
        String login = "{\"userName\":\"admin\",\"userSecret\":\"admin\",\"authAppId\":\"demo\",\"needValidCode\":\"1\"}";

        Browser b = new Browser(port);
        JSONObject puzzle = JSON.parseObject(b.post("/api/sliderimage/build", build));
        // The vertical offset comes back as heightRandom, but the horizontal one stays hidden and
        // must be found from the picture.
        assertNull(puzzle.get("widthRandom"));
        BufferedImage piece = image(puzzle.getString("smallImage"));
        assertEquals(50, piece.getWidth());
        int left = holeLeft(background, image(puzzle.getString("bigImage")));
        int top = puzzle.getIntValue("heightRandom");
        // the piece is the background under the hole
        assertEquals(background.getRGB(left + 25, top + 25) & 0xFFFFFF, piece.getRGB(25, 25) & 0xFFFFFF);
        assertEquals("500", b.post("/api/securityservice/authorizeUser", login));
        // Being 2 pixels off still passes, while the 20-pixel miss checked below fails.
        assertEquals("true", b.post("/api/sliderimage/check", "{\"appId\":\"demo\",\"left\":" + (left + 2) + "}"));
        assertTrue(b.post("/api/securityservice/authorizeUser", login).startsWith("{"));

        // A fresh session gets a puzzle of its own, so the first session's passed check cannot
        // carry over.
        Browser other = new Browser(port);
        puzzle = JSON.parseObject(other.post("/api/sliderimage/build", build));
        left = holeLeft(background, image(puzzle.getString("bigImage")));
        assertEquals("false", other.post("/api/sliderimage/check", "{\"appId\":\"demo\",\"left\":" + (left + 20) + "}"));
        assertEquals("500", other.post("/api/securityservice/authorizeUser", login));
        // a check uses the offset up: a second try at the right place fails too
        assertEquals("false", other.post("/api/sliderimage/check", "{\"appId\":\"demo\",\"left\":" + left + "}"));
    }

    private JSONObject qrCode(Browser desktop) throws Exception {
        // Side length 240 puts the code's centre at (120, 120), which the logo test reads.
        return qrCode(desktop, "{\"sideLength\":\"240\"}");
    }

    /** A log-in code of the given settings (null: none sent), decoded; its image is kept as "decoded". */
    private JSONObject qrCode(Browser desktop, String qrCode) throws Exception {
        // With null the body is empty rather than a JSON object without settings.
        JSONObject code = JSON.parseObject(desktop.post("/api/qrcodelogin/getLoginQrCode", qrCode == null ? "" : "{\"qrCode\":" + qrCode + "}"));
        BufferedImage image = image(code.getString("image"));
        code.put("decoded", image);
        // a pure code (the image holds only the code): without this hint ZXing misses about one in twenty
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image))),
            Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        // The code holds the relative phone-side confirm path, with the code's id as its uuid.
        assertEquals("/api/qrcodelogin/qrCodelogin?uuid=" + code.getString("id"), text);
        return code;
    }

    private int status(Browser desktop, String uuid) {
        return JSON.parseObject(desktop.get("/api/qrcodelogin/checkQrCodeLogin?uuid=" + uuid)).getIntValue("status");
    }

    @Test
    void scanningAndConfirmingOnThePhoneLogsTheDesktopIn() throws Exception {
        // Two sessions: the desktop shows and polls the code, and the phone scans and confirms it.
        Browser desktop = new Browser(port);
        Browser phone = new Browser(port);
        JSONObject code = qrCode(desktop);
        String uuid = code.getString("id");
        // The status goes from 0 (new) to 1 (scanned) to 2 (confirmed). Scanning needs a logged-in
        // phone, so an anonymous scan answers "401".
        assertEquals(0, status(desktop, uuid));
        assertEquals("401", phone.get("/api/qrcodelogin/scanCode?uuid=" + uuid));

        phone.login("admin", "admin");
        assertEquals(0, JSON.parseObject(phone.get("/api/qrcodelogin/scanCode?uuid=" + uuid)).getIntValue("status"));
        assertEquals(1, status(desktop, uuid));
        // A scan alone does not log the desktop in; only the confirm below does.
        assertEquals("401", desktop.get("/api/securityservice/checkLogin"));
        assertEquals(0, JSON.parseObject(phone.get("/api/qrcodelogin/qrCodelogin?uuid=" + uuid)).getIntValue("status"));

        JSONObject done = JSON.parseObject(desktop.get("/api/qrcodelogin/checkQrCodeLogin?uuid=" + uuid));
        assertEquals(2, done.getIntValue("status"));
        assertEquals("admin", done.getString("workno"));
        assertNotNull(done.getJSONObject("user").getString("authenTokens"));
        assertEquals("true", desktop.get("/api/securityservice/checkLogin"));
        // the code is used up
        assertEquals("", desktop.get("/api/qrcodelogin/checkQrCodeLogin?uuid=" + uuid));
    }

    @Test
    void aCodeAskedForWithoutSettingsIsMadeWithTheDefaults() throws Exception {
        Browser desktop = new Browser(port);
        assertEquals(0, status(desktop, qrCode(desktop, null).getString("id")));
    }

    @Test
    void aLogoFromTheAppsImagesSitsInTheMiddleOfTheCode() throws Exception {
        BufferedImage logo = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 1600; i++)
            logo.setRGB(i % 40, i / 40, 0xFF0000);
        // The logo is written into app demo's writable Image folder, which is where the logo name
        // sent with appId demo is looked up.
        ImageIO.write(logo, "png", new File(PathFileHelper.getApplicationWritablePath("demo", true, "Image"), "agptest-logo.png"));
        BufferedImage code = (BufferedImage) qrCode(new Browser(port), "{\"sideLength\":\"240\",\"logo\":\"agptest-logo.png\",\"appId\":\"demo\"}").get("decoded");
        // The centre pixel of the 240-pixel code is the logo's pure red.
        assertEquals(0xFF0000, code.getRGB(120, 120) & 0xFFFFFF);
    }

    @Test
    void removedAndExpiredCodesLogNobodyIn() throws Exception {
        Browser desktop = new Browser(port);
        Browser phone = new Browser(port);
        phone.login("admin", "admin");

        String removed = qrCode(desktop).getString("id");
        assertEquals("true", phone.get("/api/qrcodelogin/removeScanCode?uuid=" + removed));
        assertEquals("", desktop.get("/api/qrcodelogin/checkQrCodeLogin?uuid=" + removed));

        // a code is valid for 5 minutes
        String scanned = qrCode(desktop).getString("id");
        // The record lives in this JVM, so backdating it by 6 minutes pushes it past the 5-minute
        // limit for the server too.
        ScanCodeLoginRecordUtils.get(scanned).setBuildDate(new Date(System.currentTimeMillis() - 6 * 60 * 1000));
        JSONObject late = JSON.parseObject(phone.get("/api/qrcodelogin/scanCode?uuid=" + scanned));
        assertEquals(1, late.getIntValue("status"));
        assertEquals("二维码已失效！", late.getString("msg"));
        // A late scan reports the code as expired and also deletes the record.
        assertNull(ScanCodeLoginRecordUtils.get(scanned));

        String waited = qrCode(desktop).getString("id");
        ScanCodeLoginRecordUtils.get(waited).setBuildDate(new Date(System.currentTimeMillis() - 6 * 60 * 1000));
        // Polling an expired code gives status 3 and removes the record, and the desktop stays
        // logged out.
        assertEquals(3, status(desktop, waited));
        assertNull(ScanCodeLoginRecordUtils.get(waited));
        assertEquals("401", desktop.get("/api/securityservice/checkLogin"));
    }
}
