/*
 * Holds one alteration record pairing a source and a destination item id and a source and a
 * destination doc id, with type, reason, resource id, date and remark, as a plain bean without
 * logic.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.Date;

public class AttachSaveAlterRedItem {
	/**
	 * A plain String with no generation or uniqueness check here.
	 */
	private String recId;
	private String itemCode;
	/**
	 * srcItemId/dstItemId and srcDocId/dstDocId are independent pairs; no check requires them to
	 * differ or to both be set.
	 */
	private String srcItemId;
	private String dstItemId;
	/**
	 * Boxed Integer, so an unset type is null rather than 0; unboxing it while it is null throws
	 * NullPointerException.
	 */
	private Integer alterType;
	private String alterReason;
	private String docResId;
	private String srcDocId;
	private String dstDocId;
	/**
	 * A mutable Date kept by reference, so edits made through getRecDate change this record.
	 */
	private Date recDate;
	private String remark;
    public String getRecId() {
        return recId;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getSrcItemId() {
        return srcItemId;
    }

    public String getDstItemId() {
        return dstItemId;
    }

    public Integer getAlterType() {
        return alterType;
    }

    public String getAlterReason() {
        return alterReason;
    }

    public String getDocResId() {
        return docResId;
    }

    public String getSrcDocId() {
        return srcDocId;
    }

    public String getDstDocId() {
        return dstDocId;
    }

    public Date getRecDate() {
        return recDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setSrcItemId(String srcItemId) {
        this.srcItemId = srcItemId;
    }

    public void setDstItemId(String dstItemId) {
        this.dstItemId = dstItemId;
    }

    public void setAlterType(Integer alterType) {
        this.alterType = alterType;
    }

    public void setAlterReason(String alterReason) {
        this.alterReason = alterReason;
    }

    public void setDocResId(String docResId) {
        this.docResId = docResId;
    }

    public void setSrcDocId(String srcDocId) {
        this.srcDocId = srcDocId;
    }

    public void setDstDocId(String dstDocId) {
        this.dstDocId = dstDocId;
    }

    public void setRecDate(Date recDate) {
        this.recDate = recDate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
