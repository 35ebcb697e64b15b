/*
 * Scan-code login result built on Result. resetFail only sets status 1 and leaves the message
 * untouched.
 */
package cn.fenrovex.agp.module.security.scancode;

import cn.fenrovex.agp.platform.core.app.Result;

/**
 * 移动端扫码、确认登录的结果：status 为 0 表示成功，失败时为 1 并带有提示信息
 */
public class AppScanCodeResult extends Result {
    private static final long serialVersionUID = 1L;

    public void resetFail() {
        setStatus(1);
    }
}
