/*
 * Mutable record of one QR-login attempt, stored in the shared map under its UUID. The service
 * changes it in place as the code is scanned, confirmed and polled, and the polling endpoint
 * returns the object itself. Status is an int holding a ScanCodeStatus ordinal: 0 is UNAUTHORIZED,
 * 1 AUTHORIZING, 2 AUTHORIZED and 3 Expire. Reordering that enum changes what stored and returned
 * values mean.
 */
package cn.fenrovex.agp.module.security.scancode;

import cn.fenrovex.agp.platform.core.app.IUser;

import java.util.Date;

public class ScanCodeResult {
        //唯一键(统一使用二维码产生的时候的UUID)
        private String Uuid;
        /**
         * Starts at 0; scanCode sets 1, qrCodelogin sets 2, and the controller sets 3 only on a
         * record it has just deleted and is about to return.
         */
        private int status = ScanCodeStatus.UNAUTHORIZED.ordinal();
        //扫码登录的用户名(账号或工号)
        private String userName;
        //工号
        private String workno;
        //移动端登录成功后的用户信息
        private IUser user;

        /**
         * Set when the object is built; checkValid measures the five-minute window from this time,
         * so setBuildDate moves that window.
         */
        private Date buildDate = new Date();

        public String getUuid() {
            return this.Uuid;
        }

        public int getStatus() {
            return this.status;
        }

        public String getUserName() {
            return this.userName;
        }

        public String getWorkno() {
            return this.workno;
        }

        public IUser getUser() {
            return this.user;
        }

        public Date getBuildDate() {
            return this.buildDate;
        }

        public void setUuid(String Uuid) {
            this.Uuid = Uuid;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setWorkno(String workno) {
            this.workno = workno;
        }

        public void setUser(IUser user) {
            this.user = user;
        }

        public void setBuildDate(Date buildDate) {
            this.buildDate = buildDate;
        }

        @Override
        public boolean equals(Object o) {
            // Two records are equal only when status, UUID, user name, work number, user and build
            // date all match.
            if (o == this) return true;
            if (!(o instanceof ScanCodeResult)) return false;
            final ScanCodeResult other = (ScanCodeResult) o;
            // canEqual is asked of the other object, so a subclass overriding it can refuse
            // equality in both directions.
            if (!other.canEqual((Object) this)) return false;
            if (this.getStatus() != other.getStatus()) return false;
            final Object this$Uuid = this.getUuid();
            final Object other$Uuid = other.getUuid();
            if (this$Uuid == null ? other$Uuid != null : !this$Uuid.equals(other$Uuid)) return false;
            final Object this$userName = this.getUserName();
            final Object other$userName = other.getUserName();
            if (this$userName == null ? other$userName != null : !this$userName.equals(other$userName)) return false;
            final Object this$workno = this.getWorkno();
            final Object other$workno = other.getWorkno();
            if (this$workno == null ? other$workno != null : !this$workno.equals(other$workno)) return false;
            final Object this$user = this.getUser();
            final Object other$user = other.getUser();
            if (this$user == null ? other$user != null : !this$user.equals(other$user)) return false;
            final Object this$buildDate = this.getBuildDate();
            final Object other$buildDate = other.getBuildDate();
            if (this$buildDate == null ? other$buildDate != null : !this$buildDate.equals(other$buildDate))
                return false;
            return true;
        }

        protected boolean canEqual(Object other) {
            // Any ScanCodeResult, including a subclass, passes this check unless the subclass
            // overrides it.
            return other instanceof ScanCodeResult;
        }

        @Override
        public int hashCode() {
            // Hashes the same six fields as equals, so equal records hash alike.
            final int PRIME = 59;
            int result = 1;
            // Example: with status 0 this step gives 1 * 59 + 0 = 59, and every null field later
            // adds 43; int overflow wraps silently.
            result = result * PRIME + this.getStatus();
            final Object $Uuid = this.getUuid();
            result = result * PRIME + ($Uuid == null ? 43 : $Uuid.hashCode());
            final Object $userName = this.getUserName();
            result = result * PRIME + ($userName == null ? 43 : $userName.hashCode());
            final Object $workno = this.getWorkno();
            result = result * PRIME + ($workno == null ? 43 : $workno.hashCode());
            final Object $user = this.getUser();
            result = result * PRIME + ($user == null ? 43 : $user.hashCode());
            final Object $buildDate = this.getBuildDate();
            result = result * PRIME + ($buildDate == null ? 43 : $buildDate.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // Includes every field, and shows the user through its own toString.
            return "ScanCodeResult(Uuid=" + this.getUuid() + ", status=" + this.getStatus() + ", userName=" + this.getUserName() + ", workno=" + this.getWorkno() + ", user=" + this.getUser() + ", buildDate=" + this.getBuildDate() + ")";
        }
    }
