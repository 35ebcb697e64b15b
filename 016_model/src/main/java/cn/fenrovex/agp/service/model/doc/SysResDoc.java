/*
 * A registration record for a file attached to a resource instance: identifiers, name, type,
 * extension, size, registration time and user, application and order. The fields are public and
 * also have getters and setters, so direct field writes and setter calls reach the same storage,
 * with no checks either way.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.Date;

public class SysResDoc {
    public String recId;//文件/文档ID
    public String resId;//资源ID
    public String resInsId;//资源实例ID
    public String docId;//文件ID
    public String docName;//文件名称
    public String docType;//文件类型
    public String extName;//扩展名
    /**
     * A primitive long, so an unset size reads as 0 and cannot be told apart from an empty file.
     */
    public long docSize;//文件大小
    public Date recDate;//注册时间
    public String recuserid;//注册人
    public String appId;//应用ID
    /**
     * Held as text, so ordering by it compares characters: "10" sorts before "9" unless the values
     * are padded.
     */
    public String docOrder;//排序号

    public String getRecId() {
        return recId;
    }

    public String getResId() {
        return resId;
    }

    public String getResInsId() {
        return resInsId;
    }

    public String getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
    }

    public String getDocType() {
        return docType;
    }

    public String getExtName() {
        return extName;
    }

    public long getDocSize() {
        return docSize;
    }

    public Date getRecDate() {
        return recDate;
    }

    public String getRecuserid() {
        return recuserid;
    }

    public String getAppId() {
        return appId;
    }

    public String getDocOrder() {
        return docOrder;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResInsId(String resInsId) {
        this.resInsId = resInsId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public void setDocSize(long docSize) {
        this.docSize = docSize;
    }

    public void setRecDate(Date recDate) {
        this.recDate = recDate;
    }

    public void setRecuserid(String recuserid) {
        this.recuserid = recuserid;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDocOrder(String docOrder) {
        this.docOrder = docOrder;
    }
}
