/*
 * Moves a QR-login record through its states in the shared map. scanCode marks a valid code
 * AUTHORIZING. qrCodelogin marks it AUTHORIZED and stores the mobile user's name and work number.
 * checkQrCodeLogin turns an AUTHORIZED record into a password-free login under that work number.
 * Each mobile-side step first checks the five-minute validity and deletes an expired record
 * instead of changing it. Records are changed in place and put back under the same UUID.
 */
package cn.fenrovex.agp.module.security.scancode;

import cn.fenrovex.agp.module.security.spring.MyUserDetails;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.service.core.SecurityService;
import cn.fenrovex.agp.service.model.sys.NoPwdLoginArgument;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
    public class ScanCodeLoginService {

        @Autowired
        SecurityService securityService;

        /**
         * A null result deletes the entry and any other value inserts or replaces it; both paths
         * return true.
         */
        public boolean updateScanCodeResult(String uuid, ScanCodeResult result) {
            if (result == null) {
                ScanCodeLoginRecordUtils.remove(uuid);
            } else {
                ScanCodeLoginRecordUtils.put(uuid, result);
            }
            return true;
        }

        public IUser checkQrCodeLogin(String uuid) {
            // Returns null for an unknown code or one whose status is not yet 2 (AUTHORIZED); age
            // is not checked here.
            ScanCodeResult result = ScanCodeLoginRecordUtils.get(uuid);
            // 状态是已授权的
            if (result != null && result.getStatus() == ScanCodeStatus.AUTHORIZED.ordinal()) {
                //从map中移除扫码对象
                ScanCodeLoginRecordUtils.remove(uuid);
                //免密登录
                NoPwdLoginArgument noPwdLoginArgument = new NoPwdLoginArgument();
                // App id and branch number come from AppContext for the polling request, not from
                // the mobile request that authorized the code.
                noPwdLoginArgument.setAppid(AppContext.getCurrentAppId());
                noPwdLoginArgument.setBrhNo(AppContext.getCurrentBrhNo());
                //使用工号登录
                noPwdLoginArgument.setUserName(result.getWorkno());
                // The login name passed on is the stored work number, which is null when the
                // mobile user had no WORKNO entry.
                return securityService.noPwdLogin(noPwdLoginArgument);
            } else {
                return null;
            }
        }

        public ScanCodeResult getScanCodeResult(String uuid) {
            return ScanCodeLoginRecordUtils.get(uuid);
        }

        public AppScanCodeResult qrCodelogin(String uuid) {
            ScanCodeResult result = getScanCodeResult(uuid);
            AppScanCodeResult appScanCodeResult = new AppScanCodeResult();
            if (ScanCodeLoginRecordUtils.checkValid(result)) {
                // Requires an authenticated request whose principal is a MyUserDetails; any other
                // principal type makes this cast throw.
                MyUserDetails principal = (MyUserDetails) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
                IUser user = principal.getUser();
                // The work number is read from the user's extension arguments under WORKNO; if it
                // is absent, workno stays null.
                Object workNo = user.getExtArgument().get("WORKNO");
                // Status 2 (AUTHORIZED) is what checkQrCodeLogin waits for on the next poll.
                result.setStatus(ScanCodeStatus.AUTHORIZED.ordinal());
                result.setUserName(user.getName());
                result.setWorkno(workNo != null ? workNo.toString() : null);
                ScanCodeLoginRecordUtils.put(uuid, result);
            } else {
                appScanCodeResult.setMsg("二维码已失效！");
                // Expired or unknown codes get a failure result carrying the message; only an
                // existing record is deleted.
                appScanCodeResult.resetFail();
                if (result != null) {
                    //过期删除记录
                    updateScanCodeResult(uuid, null);
                }
            }
            // On success the returned object is a new AppScanCodeResult with no fields set here.
            return appScanCodeResult;
        }

        public AppScanCodeResult scanCode(String uuid) {
            ScanCodeResult result = getScanCodeResult(uuid);
            AppScanCodeResult appScanCodeResult = new AppScanCodeResult();
            if (ScanCodeLoginRecordUtils.checkValid(result)) {
                // Status 1 (AUTHORIZING) records the scan only; no user data is attached until
                // qrCodelogin.
                result.setStatus(ScanCodeStatus.AUTHORIZING.ordinal());
                ScanCodeLoginRecordUtils.put(uuid, result);
            } else {
                appScanCodeResult.setMsg("二维码已失效！");
                appScanCodeResult.resetFail();
                if (result != null) {
                    //过期删除记录
                    updateScanCodeResult(uuid, null);
                }
            }
            return appScanCodeResult;
        }
    }
