package cn.fenrovex.agp.module.security.scancode;

/**
 * Records store these values by ordinal, so new values belong at the end.
 */
public enum ScanCodeStatus {
    //未鉴权
    UNAUTHORIZED,
    //鉴权中
    AUTHORIZING,
    //鉴权结束
    AUTHORIZED,
    //过期
    Expire,
}
