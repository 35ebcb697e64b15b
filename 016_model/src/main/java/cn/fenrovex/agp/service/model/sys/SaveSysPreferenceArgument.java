/*
 * Carries the inputs for saving one preference record: ids for preference, view, part instance,
 * user, config and item, display data for the item, ten initial-value slots, a config payload and
 * three Integer switches. It is a plain mutable bean with a getter and setter per field and no
 * checks, so every field is null until set and nothing enforces which combinations are valid.
 */
package cn.fenrovex.agp.service.model.sys;

public class SaveSysPreferenceArgument {
    /**
     * Every field is private and reached only through its accessors, unlike the package-private
     * beans elsewhere in this model.
     */
    private String      preferenceId;
    private String      uiViewId;
    private String      partinsId;
    private String      userId;
    private String      cfgName;
    private String      cfgId;
    /**
     * By the JavaBeans naming rule, getPItemId and setPItemId describe a property named PItemId,
     * not pItemId, so tools that map fields by that rule expect the capitalised key when reading
     * or writing this value.
     */
    private String      pItemId;
    private String      partItemId;
    private String      partItemName;
    private String      itemIcon;
    /**
     * The ten initvalue fields are separate strings with two-digit suffixes 00 to 09, not an
     * array; adding an eleventh slot means a new field plus its getter and setter, and nothing
     * here loops over them.
     */
    private String      initvalue00;
    private String      initvalue01;
    private String      initvalue02;
    private String      initvalue03;
    private String      initvalue04;
    private String      initvalue05;
    private String      initvalue06;
    private String      initvalue07;
    private String      initvalue08;
    private String      initvalue09;
    /**
     * cfgData is kept as an opaque string; this class neither parses nor checks its content.
     */
    private String      cfgData;
    /**
     * These three are boxed Integers, so null, meaning never set, stays distinct from 0; unboxing
     * a null one into an int throws NullPointerException.
     */
    private Integer     applyToAllUser;
    private Integer     clearPersonalSetting;
    private Integer     retrieveDynamicFields;

    public String getPreferenceId() {
        return preferenceId;
    }

    public String getUiViewId() {
        return uiViewId;
    }

    public String getPartinsId() {
        return partinsId;
    }

    public String getUserId() {
        return userId;
    }

    public String getCfgName() {
        return cfgName;
    }

    public String getCfgId() {
        return cfgId;
    }

    public String getPItemId() {
        return pItemId;
    }

    public String getPartItemId() {
        return partItemId;
    }

    public String getPartItemName() {
        return partItemName;
    }

    public String getItemIcon() {
        return itemIcon;
    }

    public String getInitvalue00() {
        return initvalue00;
    }

    public String getInitvalue01() {
        return initvalue01;
    }

    public String getInitvalue02() {
        return initvalue02;
    }

    public String getInitvalue03() {
        return initvalue03;
    }

    public String getInitvalue04() {
        return initvalue04;
    }

    public String getInitvalue05() {
        return initvalue05;
    }

    public String getInitvalue06() {
        return initvalue06;
    }

    public String getInitvalue07() {
        return initvalue07;
    }

    public String getInitvalue08() {
        return initvalue08;
    }

    public String getInitvalue09() {
        return initvalue09;
    }

    public String getCfgData() {
        return cfgData;
    }

    public Integer getApplyToAllUser() {
        return applyToAllUser;
    }

    public Integer getClearPersonalSetting() {
        return clearPersonalSetting;
    }

    public Integer getRetrieveDynamicFields() {
        return retrieveDynamicFields;
    }

    /**
     * Setters assign without copying or trimming, so an empty string stays empty rather than
     * becoming null.
     */
    public void setPreferenceId(String preferenceId) {
        this.preferenceId = preferenceId;
    }

    public void setUiViewId(String uiViewId) {
        this.uiViewId = uiViewId;
    }

    public void setPartinsId(String partinsId) {
        this.partinsId = partinsId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCfgName(String cfgName) {
        this.cfgName = cfgName;
    }

    public void setCfgId(String cfgId) {
        this.cfgId = cfgId;
    }

    public void setPItemId(String pItemId) {
        this.pItemId = pItemId;
    }

    public void setPartItemId(String partItemId) {
        this.partItemId = partItemId;
    }

    public void setPartItemName(String partItemName) {
        this.partItemName = partItemName;
    }

    public void setItemIcon(String itemIcon) {
        this.itemIcon = itemIcon;
    }

    public void setInitvalue00(String initvalue00) {
        this.initvalue00 = initvalue00;
    }

    public void setInitvalue01(String initvalue01) {
        this.initvalue01 = initvalue01;
    }

    public void setInitvalue02(String initvalue02) {
        this.initvalue02 = initvalue02;
    }

    public void setInitvalue03(String initvalue03) {
        this.initvalue03 = initvalue03;
    }

    public void setInitvalue04(String initvalue04) {
        this.initvalue04 = initvalue04;
    }

    public void setInitvalue05(String initvalue05) {
        this.initvalue05 = initvalue05;
    }

    public void setInitvalue06(String initvalue06) {
        this.initvalue06 = initvalue06;
    }

    public void setInitvalue07(String initvalue07) {
        this.initvalue07 = initvalue07;
    }

    public void setInitvalue08(String initvalue08) {
        this.initvalue08 = initvalue08;
    }

    public void setInitvalue09(String initvalue09) {
        this.initvalue09 = initvalue09;
    }

    public void setCfgData(String cfgData) {
        this.cfgData = cfgData;
    }

    public void setApplyToAllUser(Integer applyToAllUser) {
        this.applyToAllUser = applyToAllUser;
    }

    public void setClearPersonalSetting(Integer clearPersonalSetting) {
        this.clearPersonalSetting = clearPersonalSetting;
    }

    public void setRetrieveDynamicFields(Integer retrieveDynamicFields) {
        this.retrieveDynamicFields = retrieveDynamicFields;
    }
}
