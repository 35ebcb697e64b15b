/*
 * Abstract base for data-source row models holding six values that Jackson maps to upper-case JSON
 * keys such as "PAM_VALUE".
 */
package cn.fenrovex.agp.service.model.datasource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class ADsModel {
    /**
     * The int fields stay 0 when the JSON being read lacks their key.
     */
    @JsonProperty("PAM_CANUPD")
    int pam_canupd;

    @JsonProperty("PAM_CANDEL")
    int pam_candel;

    @JsonProperty("PAM_ROWNUM")
    int pam_rownum;

    @JsonProperty("PAM_SUBCOUNT")
    int pam_subcount;

    @JsonProperty("PAM_VALUE")
    String pam_value;

    @JsonProperty("PAM_DISPLAY")
    String pam_display;

    @JsonIgnore
    public String getPam_value() {
        return pam_value;
    }

    @JsonIgnore
    public void setPam_value(String pam_value) {
        this.pam_value = pam_value;
    }

    @JsonIgnore
    public String getPam_display() {
        return pam_display;
    }

    @JsonIgnore
    public void setPam_display(String pam_display) {
        this.pam_display = pam_display;
    }

    @JsonIgnore
    public int getPam_canupd() {
        return pam_canupd;
    }

    @JsonIgnore
    public void setPam_canupd(int pam_canupd) {
        this.pam_canupd = pam_canupd;
    }

    @JsonIgnore
    public int getPam_candel() {
        return pam_candel;
    }

    @JsonIgnore
    public void setPam_candel(int pam_candel) {
        this.pam_candel = pam_candel;
    }

    @JsonIgnore
    public int getPam_rownum() {
        return pam_rownum;
    }

    @JsonIgnore
    public void setPam_rownum(int pam_rownum) {
        this.pam_rownum = pam_rownum;
    }

    @JsonIgnore
    public int getPam_subcount() {
        return pam_subcount;
    }

    @JsonIgnore
    public void setPam_subcount(int pam_subcount) {
        this.pam_subcount = pam_subcount;
    }
}
