package cn.fenrovex.agp.service.core.util.encrypt;

import cn.fenrovex.agp.service.model.logicservice.Constants;

/**
 * Encryption kinds known to EncryptHelper, with their stored int codes.
 */
public enum EncryptType {
    None(0),
    Base64(1),
    MD5(2),
    SHA1(3),
    DES(4),
    AES(5),
    RSA(6),
    HmacSha256(7);

    private final int value;

    EncryptType(int value) {
        this.value = value;
    }

    /**
     * Type of an int code; null for null.
     */
    public static EncryptType valOf(Integer value) {
        if (value == null)
            return null;
        for (EncryptType type : values()) {
            // Matches the stored code, not the ordinal, so reordering constants keeps codes
            // stable.
            if (type.value == value)
                return type;
        }
        throw new IllegalArgumentException(String.format(Constants.ServiceException_UnSupportEncryptType, value));
    }

    /**
     * Type of a name (any case) or of an int code written as text; null for blank text.
     */
    public static EncryptType strValOf(String value) {
        if (value == null || value.trim().isEmpty())
            return null;
        String text = value.trim();
        for (EncryptType type : values()) {
            // Names are tried before numbers: "aes", "AES" and "5" all give AES.
            if (type.name().equalsIgnoreCase(text))
                return type;
        }
        // Digits only, so "-1" and "+5" reach the error below. A number too large for int throws
        // NumberFormatException from Integer.valueOf.
        if (text.matches("\\d+"))
            return valOf(Integer.valueOf(text));
        throw new IllegalArgumentException(String.format(Constants.ServiceException_UnSupportEncryptType, value));
    }
}
