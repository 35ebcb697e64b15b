/*
 * Checks the WeChat server check, callback message encryption, mini-program decryption and the
 * JS-SDK signature against values the test computes itself. sha1 and sign rebuild the
 * sorted-and-hashed signatures, and weChatEncrypt builds a packet the way the sender does. tag
 * pulls a CDATA value out of reply XML. The JS-SDK test points the API at a stub server through
 * the system property wechat.api.url and clears the property in finally.
 */
package cn.fenrovex.agp.module.mobile.wechat;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import cn.fenrovex.agp.module.mobile.wechat.util.DecryptUtil;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.stubs.wechat.WeChatApiServer;

/**
 * Message crypto, server check, mini-program decryption and the JS-SDK signature, checked against
 * the rules WeChat documents (computed here independently of the code under test).
 */
class WxCryptoTest {
    static final String TOKEN = "agptoken";
    static final String APPID = "wx5823bf96d3bd56c7";
    /**
     * The key is 43 characters long; with "=" appended it is 44 Base64 characters, which decode to
     * 32 bytes, the AES-256 key size.
     */
    static final String AESKEY = "jWaGi1cf9iCvKQrPAlJpGcgo8JC8bnEo3jzmA2v6E8H";

    static String sha1(String text) throws Exception {
        // HexFormat.of() writes lowercase hex, so these signatures compare as lowercase strings.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String sign(String... parts) throws Exception {
        // The varargs array is cloned so the caller's array keeps its order; the parts are sorted
        // in natural String order and joined with no separator, so sign("b", "a") hashes "ab".
        String[] sorted = parts.clone();
        Arrays.sort(sorted);
        return sha1(String.join("", sorted));
    }

    /** What WeChat sends: random(16) + length(4, network order) + message + appid, PKCS#7 to 32 bytes, AES-256-CBC. */
    static String weChatEncrypt(String msg, String appId) throws Exception {
        byte[] key = Base64.getDecoder().decode(AESKEY + "=");
        byte[] body = msg.getBytes(StandardCharsets.UTF_8), id = appId.getBytes(StandardCharsets.UTF_8);
        // len counts 16 leading bytes, a 4-byte length, the body and the id; pad lies between 1
        // and 32, e.g. len 70 gives pad 26 and 96 bytes, and len 64 gives a whole extra block of
        // 32.
        int len = 20 + body.length + id.length, pad = 32 - len % 32;
        // The 16 leading bytes are zeros instead of random ones, so the packet is the same for the
        // same message.
        ByteBuffer plain = ByteBuffer.allocate(len + pad).put(new byte[16]).putInt(body.length).put(body).put(id);
        while (plain.hasRemaining())
            plain.put((byte) pad);
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        // The IV is the key's first 16 bytes; NoPadding fits here because the hand padding makes
        // the length a multiple of 32, which is also a multiple of AES's 16-byte block.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
        return Base64.getEncoder().encodeToString(c.doFinal(plain.array()));
    }

    static String tag(String xml, String name) {
        // The non-greedy group stops at the first closing CDATA; the assertion message names the
        // missing tag.
        Matcher m = Pattern.compile("<" + name + "><!\\[CDATA\\[(.*?)]]></" + name + ">").matcher(xml);
        assertTrue(m.find(), name);
        return m.group(1);
    }

    @Test
    void serverCheckEchoesOnlyForTheTokensSignature() throws Exception {
        CheckServerArg arg = new CheckServerArg();
        arg.setToken(TOKEN);
        arg.setTimestamp("1716000000");
        arg.setNonce("372991");
        arg.setEchostr("echo-5712");
        // The signature covers the token, timestamp and nonce; the correct one echoes echostr, and
        // one made with another token gets "fail".
        arg.setSignature(sign(TOKEN, "1716000000", "372991"));
        WxService service = new WxService(WxConfig.WeixinType.WX, "check");
        assertEquals("echo-5712", service.checkServer(arg));
        arg.setSignature(sign("othertoken", "1716000000", "372991"));
        assertEquals("fail", service.checkServer(arg));
    }

    @Test
    void callbackMessagesDecryptAndRepliesRoundTrip() throws Exception {
        WXBizMsgCrypt crypt = new WXBizMsgCrypt(TOKEN, AESKEY, APPID);
        String msg = "<xml><ToUserName><![CDATA[gh_1]]></ToUserName><Content><![CDATA[你好 agp]]></Content></xml>";
        String encrypted = weChatEncrypt(msg, APPID);
        String post = "<xml><ToUserName><![CDATA[gh_1]]></ToUserName><Encrypt><![CDATA[" + encrypted + "]]></Encrypt></xml>";
        RefObject<String> plain = new RefObject<>("");
        // The message signature also covers the encrypted text; 0 means success.
        assertEquals(0, crypt.decryptMsg(sign(TOKEN, "1716000001", "n1", encrypted), "1716000001", "n1", post, plain));
        assertEquals(msg, plain.getArgValue());

        // a wrong signature is refused before anything is decrypted
        plain.setArgValue(null);
        // The signature is made with nonce n2 but the call passes n1, so it is refused with
        // -40001, and plain stays null because nothing was written.
        assertEquals(-40001, crypt.decryptMsg(sign(TOKEN, "1716000001", "n2", encrypted), "1716000001", "n1", post, plain));
        assertNull(plain.getArgValue());
        // a message for another account is refused
        String other = weChatEncrypt(msg, "wxother");
        String otherPost = "<xml><Encrypt><![CDATA[" + other + "]]></Encrypt></xml>";
        // The signature and key are valid here, so the appid after the message is the only thing
        // that differs, and it gives -40005.
        assertEquals(-40005, crypt.decryptMsg(sign(TOKEN, "1", "n", other), "1", "n", otherPost, plain));

        RefObject<String> reply = new RefObject<>("");
        assertEquals(0, crypt.encryptMsg("<xml><Content><![CDATA[回复]]></Content></xml>", "1716000002", "n3", reply));
        String xml = reply.getArgValue();
        // The reply's MsgSignature is recomputed from the token, timestamp, nonce and Encrypt
        // value; the whole reply XML is then fed back to decryptMsg as a round trip.
        assertEquals(sign(TOKEN, "1716000002", "n3", tag(xml, "Encrypt")), tag(xml, "MsgSignature"));
        assertEquals(0, crypt.decryptMsg(tag(xml, "MsgSignature"), "1716000002", "n3", xml, plain));
        assertEquals("<xml><Content><![CDATA[回复]]></Content></xml>", plain.getArgValue());
    }

    @Test
    void miniProgramDataDecryptsWithTheSessionKey() throws Exception {
        SecureRandom random = new SecureRandom();
        // Random 16-byte key and IV make this AES-128 with PKCS#5 padding, as DecryptUtil expects.
        byte[] key = new byte[16], iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        String json = "{\"openId\":\"oGZUI0egBJY1zhBYw2KhdUfwVJJE\",\"nickName\":\"小明\",\"watermark\":{\"appid\":\"" + APPID + "\"}}";
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        Base64.Encoder b64 = Base64.getEncoder();
        String data = b64.encodeToString(c.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        assertEquals(json, DecryptUtil.decrypt(data, b64.encodeToString(iv), b64.encodeToString(key)));
        random.nextBytes(key);
        // The same data with a fresh random key is expected to throw AppException.
        assertThrows(AppException.class, () -> DecryptUtil.decrypt(data, b64.encodeToString(iv), b64.encodeToString(key)));
    }

    @Test
    void jsSdkSignatureSignsTheTicketNonceTimestampAndUrl() throws Exception {
        // The stub server knows this app id and secret; try-with-resources stops it after the
        // test.
        try (WeChatApiServer wechat = WeChatApiServer.start().app(APPID, "s3cret")) {
            System.setProperty("wechat.api.url", wechat.url());
            WxAccessArg.WxCorp corp = new WxAccessArg.WxCorp();
            corp.setCorpId(APPID);
            corp.setCorpSecret("s3cret");
            // The URL is signed exactly as given, query string included.
            String url = "https://crm.example.org/mobile/index.html?appid=crm&brhno=01";
            WxAccessArg arg = new WxService(WxConfig.WeixinType.WX, "jssdk").getWxAccessArg(url, corp);
            assertNotNull(arg.getJsApiTicket());
            assertEquals(16, arg.getNonceStr().length());
            // This signature is the SHA-1 of the four key=value pairs in alphabetical key order
            // joined by "&", not the sorted concatenation that sign builds.
            assertEquals(sha1("jsapi_ticket=" + arg.getJsApiTicket() + "&noncestr=" + arg.getNonceStr()
                    + "&timestamp=" + arg.getTimestamp() + "&url=" + url), arg.getSignature());
        } finally {
            // Clearing the property keeps later tests from calling the stub's address.
            System.clearProperty("wechat.api.url");
        }
    }
}
