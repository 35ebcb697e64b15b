/*
 * Lists the finder-pattern styles: the default look and one alternative.
 */
package cn.fenrovex.agp.project.module.barcode.qrext4j;

public enum  QreyesFormat {
    /**
     * 默认
     */
    Default,
    /**
     * 第一种二维码图案形式
     */
    Style1
}
