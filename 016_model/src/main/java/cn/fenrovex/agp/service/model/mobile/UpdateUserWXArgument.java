package cn.fenrovex.agp.service.model.mobile;

/**
 * Binds a WeChat open id to the current user.
 */
public class UpdateUserWXArgument {
    /**
     * Open id to bind; nothing here checks that it is present.
     */
    private String openId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
