/*
 * HTTP endpoints for QR-code login. The login side calls getLoginQrCode for a fresh UUID and
 * image, then polls checkQrCodeLogin with that UUID. The mobile side calls scanCode and then
 * qrCodelogin with the same UUID. All state goes through ScanCodeLoginService into the static
 * UUID-keyed map of ScanCodeLoginRecordUtils. Creating a code also asks ScanCodeLoginTimerManager
 * for the next-midnight sweep. The two mobile endpoints carry no @IgnoreAuthen, and qrCodelogin
 * reads the current Spring Security principal.
 */
package cn.fenrovex.agp.module.security.scancode;

import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.project.module.barcode.QrHelper;
import cn.fenrovex.agp.service.model.IgnoreAuthen;
import cn.fenrovex.agp.service.model.ui.QRCodeArgument;
import cn.fenrovex.agp.service.model.ui.SysUIQRCode;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
    @RequestMapping("/api/qrcodelogin")
    public class ScanCodeLoginController {

        @Autowired
        ScanCodeLoginService scanCodeLoginService;

        /**
         * 移除扫描认证的二维码
         *
         * @param uuid
         * @return
         */
        @RequestMapping("removeScanCode")
        @ResponseBody
        public Object removeScanCode(String uuid) {
            // A null result makes the service delete the record, so later scans and polls treat
            // the UUID as expired; the response is always true.
            return scanCodeLoginService.updateScanCodeResult(uuid, null);
        }

        /**
         * 登录端：检查是否扫码认证完成了
         *
         * @param uuid
         * @return
         */
        @RequestMapping("checkQrCodeLogin")
        @ResponseBody
        @IgnoreAuthen
        public Object checkQrCodeLogin(String uuid) {
            ScanCodeResult result = scanCodeLoginService.getScanCodeResult(uuid);
            // Fails both for an unknown UUID and for a record older than five minutes.
            if (ScanCodeLoginRecordUtils.checkValid(result)) {
                // Gives a user only after the mobile side has set AUTHORIZED; that call also
                // deletes the record, so a later poll for this UUID returns null.
                IUser user = scanCodeLoginService.checkQrCodeLogin(uuid);
                if (user != null) {
                    result.setUser(user);
                }
            } else {
                // An unknown UUID skips this block and the endpoint returns null.
                if (result != null) {
                    //设置过期
                    result.setStatus(ScanCodeStatus.Expire.ordinal());
                    //过期删除记录
                    scanCodeLoginService.updateScanCodeResult(uuid, null);
                }
            }
            // An expired record is still returned with status 3 (Expire), even though it has just
            // been removed from the map.
            return result;
        }

        /**
         * 生成认证二维码
         *
         * @param arg
         * @param response
         * @return
         */
        @RequestMapping("getLoginQrCode")
        @IgnoreAuthen
        @ResponseBody
        public Object getLoginQrCode(@RequestBody(required = false) QRCodeArgument arg, HttpServletResponse response) {
            String uuid = GeneralUtil.UUID();
            // Display settings sent by the caller are reused when present; otherwise a default
            // SysUIQRCode is used.
            SysUIQRCode sysUIQRCode = arg != null && arg.getQrCode() != null ? arg.getQrCode() : new SysUIQRCode();
            // The image encodes the mobile confirmation path, with the new UUID as its only
            // parameter.
            sysUIQRCode.setInputData("/api/qrcodelogin/qrCodelogin?uuid=" + uuid);
            String qrCodeImage = QrHelper.generateQRBase64(sysUIQRCode);
            Map<String, String> data = new HashMap<>();
            data.put("id", uuid);
            data.put("image", qrCodeImage);
            // The new record starts as UNAUTHORIZED, and its build time starts the five-minute
            // validity window.
            ScanCodeResult result = new ScanCodeResult();
            result.setUuid(uuid);
            scanCodeLoginService.updateScanCodeResult(uuid, result);
            // Only the first code created before a given midnight schedules a sweep; later calls
            // find that midnight already cached.
            ScanCodeLoginTimerManager.startTimerTask();
            return data;
        }

        /**
         * 移动端：确认二维码登录
         *
         * @param uuid
         * @return
         */
        @RequestMapping("qrCodelogin")
        @ResponseBody
        public AppScanCodeResult qrCodelogin(String uuid) {
            return scanCodeLoginService.qrCodelogin(uuid);
        }

        /**
         * 移动端：扫码
         *
         * @param uuid
         * @return
         */
        @RequestMapping("scanCode")
        @ResponseBody
        public AppScanCodeResult scanCode(String uuid) {
            return scanCodeLoginService.scanCode(uuid);
        }
    }
