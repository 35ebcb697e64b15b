package cn.fenrovex.agp.service.model.mobile;

/**
 * Device information sent by a mobile client (pad IMEI check, update check).
 */
public class MobileAdviceArgument {
}
