/*
 * Checks and decrypts incoming messages and encrypts and signs replies, using a token, AES key and
 * app ID kept per instance. decryptMsg takes the Encrypt element from posted XML, verifies its
 * signature, decrypts it and compares the recovered ID with the app ID; encryptMsg encrypts, signs
 * and wraps the reply in XML. Both paths sign through genarateSinature. Results are integer codes,
 * 0 for success, with outputs passed back in RefObject holders.
 */
package cn.fenrovex.agp.module.mobile.wechat;

import cn.fenrovex.agp.platform.core.util.XmlUtil;
import cn.fenrovex.agp.platform.utils.RefObject;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;

public class WXBizMsgCrypt {

    /**
     * Each constant's value is the integer the public methods return; 0 means success and every
     * failure is negative.
     */
    enum WXBizMsgCryptErrorCode {
        WXBizMsgCrypt_OK (0),
        WXBizMsgCrypt_ValidateSignature_Error(-40001),
        WXBizMsgCrypt_ParseXml_Error(-40002),
        WXBizMsgCrypt_ComputeSignature_Error(-40003),
        WXBizMsgCrypt_IllegalAesKey(-40004),
        WXBizMsgCrypt_ValidateAppid_Error(-40005),
        WXBizMsgCrypt_EncryptAES_Error(-40006),
        WXBizMsgCrypt_DecryptAES_Error(-40007),
        WXBizMsgCrypt_IllegalBuffer(-40008),
        WXBizMsgCrypt_EncodeBase64_Error(-40009),
        WXBizMsgCrypt_DecodeBase64_Error(-40010);
        int value;

        WXBizMsgCryptErrorCode(int value) {
            this.value = value;
        }
    }

    /**
     * Stores the settings unchecked; the key length is tested on each encrypt or decrypt call.
     */
    public WXBizMsgCrypt(String sToken, String sEncodingAESKey, String sAppID) {
        m_sToken = sToken;
        m_sAppID = sAppID;
        m_sEncodingAESKey = sEncodingAESKey;
    }

    /**
     * 检验消息的真实性，并且获取解密后的明文. <ol>
     * <li>提取xml中的加密消息</li>
     * <li>利用收到的密文生成安全签名，进行签名验证</li>
     * <li>若验证通过，则对消息进行解密</li>
     * </ol>
     *
     * @param sMsgSignature
     *            签名串，对应URL参数的msg_signature
     * @param sTimeStamp
     *            时间戳，对应URL参数的timestamp
     * @param sNonce
     *            随机串，对应URL参数的nonce
     * @param sPostData
     *            密文，对应POST请求的数据
     * @param sMsg
     *            解密后的原文，当return返回0时有效
     * @return 成功0，失败返回对应的错误码
     */
    public int decryptMsg(String sMsgSignature, String sTimeStamp, String sNonce, String sPostData, RefObject<String> sMsg) {
        // The key must be exactly 43 characters; any other length returns -40004 before the post
        // data is read.
        if (m_sEncodingAESKey.length() != 43) {
            return WXBizMsgCryptErrorCode.WXBizMsgCrypt_IllegalAesKey.value;
        }
        // 提取密文
        String sEncryptMsg = null;
        try {
            // Bytes come from the platform default charset. Any parsing exception yields -40002,
            // while a missing Encrypt element is not treated as an error here and leaves
            // sEncryptMsg null.
            Map<String, String> xml = XmlUtil.parseXml(new ByteArrayInputStream(sPostData.getBytes()));

            sEncryptMsg = xml.get("Encrypt");

        } catch (Exception e) {
            return WXBizMsgCryptErrorCode.WXBizMsgCrypt_ParseXml_Error.value; // 解析xml失败
        }

        // 验证安全签名
        int ret = 0;
        // The signature is checked first, so ciphertext not matching msg_signature is never
        // decrypted and the verification code is returned as is.
        ret = verifySignature(m_sToken, sTimeStamp, sNonce, sEncryptMsg, sMsgSignature);
        if (ret != 0)
            return ret;

        // 解密
        RefObject<String> cpid = new RefObject<String>("");

        try {
            // aesDecrypt also writes an ID into cpid. sMsg receives the plaintext before that ID
            // is compared with m_sAppID, so a -40005 result still leaves decrypted text in sMsg.
            sMsg.setArgValue(CryptoGraphy.aesDecrypt(sEncryptMsg, m_sEncodingAESKey, cpid));
        } catch (BadPaddingException | InvalidAlgorithmParameterException e) {
            return WXBizMsgCryptErrorCode.WXBizMsgCrypt_DecodeBase64_Error.value;
        } catch (Exception e) {
            return WXBizMsgCryptErrorCode.WXBizMsgCrypt_DecryptAES_Error.value;
        }

        // CorpID不相同的情况
        if (!cpid.getArgValue().equals(m_sAppID)) {
            return WXBizMsgCryptErrorCode.WXBizMsgCrypt_ValidateAppid_Error.value;
        }
        return 0;
    }

    /**
     * 将回复消息加密到xml. <ol>
     * <li>对要发送的消息进行AES加密</li>
     * <li>生成安全签名</li>
     * <li>将消息密文和安全签名拼接成xml格式</li>
     * </ol>
     *
     * @param sReplyMsg
     *            公众平台待发送的消息的明文
     * @param sTimeStamp
     *            时间戳，可以自己生成，也可以用URL参数的timestamp
     * @param sNonce
     *            随机串，可以自己生成，也可以用URL参数的nonce
     * @param sEncryptMsg
     *            加密后的可以直接回复用户的密文，当return返回0时有效
     * @return 成功0，失败返回对应的错误码
     */
    public int encryptMsg(String sReplyMsg, String sTimeStamp, String sNonce, RefObject<String> sEncryptMsg) {
        // 加密
        String raw = "";

        if (m_sEncodingAESKey.length() != 43) {
            return WXBizMsgCryptErrorCode.WXBizMsgCrypt_IllegalAesKey.value;
        }
        try {
            // Uses the raw bytes of the key and app ID strings; any exception becomes -40006 and
            // leaves sEncryptMsg untouched.
            raw = CryptoGraphy.aesEncrypt(sReplyMsg, m_sEncodingAESKey.getBytes(), m_sAppID.getBytes());
        } catch (Exception e1) {
            return WXBizMsgCryptErrorCode.WXBizMsgCrypt_EncryptAES_Error.value;
        }

        // 生成安全签名
        RefObject<String> msgSigature = new RefObject<>("");
        int ret = 0;
        // The reply is signed over its own ciphertext with the same timestamp and nonce that are
        // echoed in the XML.
        ret = genarateSinature(m_sToken, sTimeStamp, sNonce, raw, msgSigature);
        if (0 != ret)
            return ret;

        // Resetting drops what the holder held. For ciphertext C, signature S, timestamp T and
        // nonce N the result is
        // <xml><Encrypt><![CDATA[C]]></Encrypt><MsgSignature><![CDATA[S]]></MsgSignature><TimeStamp><![CDATA[T]]></TimeStamp><Nonce><![CDATA[N]]></Nonce></xml>.
        sEncryptMsg.setArgValue("");
        // 生成发送的xml
        String EncryptLabelHead = "<Encrypt><![CDATA[";
        String EncryptLabelTail = "]]></Encrypt>";
        String MsgSigLabelHead = "<MsgSignature><![CDATA[";
        String MsgSigLabelTail = "]]></MsgSignature>";
        String TimeStampLabelHead = "<TimeStamp><![CDATA[";
        String TimeStampLabelTail = "]]></TimeStamp>";
        String NonceLabelHead = "<Nonce><![CDATA[";
        String NonceLabelTail = "]]></Nonce>";
        sEncryptMsg.setArgValue(sEncryptMsg.getArgValue() + "<xml>" + EncryptLabelHead + raw + EncryptLabelTail);
        sEncryptMsg.setArgValue(sEncryptMsg.getArgValue() + MsgSigLabelHead + msgSigature.getArgValue() + MsgSigLabelTail);
        sEncryptMsg.setArgValue(sEncryptMsg.getArgValue() + TimeStampLabelHead + sTimeStamp + TimeStampLabelTail);
        sEncryptMsg.setArgValue(sEncryptMsg.getArgValue() + NonceLabelHead + sNonce + NonceLabelTail);
        sEncryptMsg.setArgValue(sEncryptMsg.getArgValue() + "</xml>");
        return 0;
    }

    /**
     * 验证签名
     */
    public static int verifySignature(String sToken, String sTimeStamp, String sNonce, String sMsgEncrypt, String sSigture) {
        RefObject<String> hash = new RefObject<>("");
        int ret = 0;
        ret = genarateSinature(sToken, sTimeStamp, sNonce, sMsgEncrypt, hash);
        if (ret != 0)
            return ret;
        // Comparison is exact and case-sensitive, so the incoming signature must match the hex
        // text character for character.
        if (hash.getArgValue().equals(sSigture))
            return WXBizMsgCryptErrorCode.WXBizMsgCrypt_OK.value;
        else
            return WXBizMsgCryptErrorCode.WXBizMsgCrypt_ValidateSignature_Error.value;
    }

    /**
     * Always returns 0, putting sha1's result in sMsgSignature. Sorting before joining makes
     * argument order irrelevant: parts "b","a","c","d" and "a","b","c","d" both hash "abcd".
     */
    private static int genarateSinature(String sToken, String sTimeStamp, String sNonce, String sMsgEncrypt,
                                        RefObject<String> sMsgSignature) {
        List<String> list = new ArrayList<>();
        list.add(sToken);
        list.add(sTimeStamp);
        list.add(sNonce);
        list.add(sMsgEncrypt);
        // 排序
        list.sort(WXBizMsgCrypt::dictionarySort);
        StringBuilder raw = new StringBuilder();
        for (String item : list) {
            raw.append(item);
        }

        String hash = EncryptProvider.sha1(raw.toString(), Charset.forName("ascii"));
        sMsgSignature.setArgValue(hash);
        return 0;
    }

    /**
     * Compares char values at the first differing position, else puts the shorter string first:
     * "ab" vs "ac" gives -1, "ab" vs "abc" gives -1, matching String.compareTo.
     */
    private static int dictionarySort(String o1, String o2) {
        int iLeftLength = o1.length();
        int iRightLength = o2.length();

        for (int index = 0; index < iLeftLength && index < iRightLength; index++) {
            if (o1.charAt(index) != o2.charAt(index))
                return o1.charAt(index) - o2.charAt(index);
        }
        return (iLeftLength - iRightLength);
    }

    @JsonProperty("m_sToken'")
    private String m_sToken;

    @JsonProperty("m_sEncodingAESKey")
    private String m_sEncodingAESKey;

    @JsonProperty("m_sAppID")
    private String m_sAppID;

}
