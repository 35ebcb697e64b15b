/*
 * Declares storage for three kinds of record: attachment info, looked up by one id, an array of
 * ids or a file name and then updated, status-updated or deleted; SysResDoc rows, keyed by point
 * id; and the remark list of an image, read by picture id, deleted by image id and inserted as a
 * batch.
 */
package cn.fenrovex.agp.module.doc.attach.dao;

import cn.fenrovex.agp.service.model.doc.AttachInfo;
import cn.fenrovex.agp.service.model.doc.SysImageRemarks;
import cn.fenrovex.agp.service.model.doc.SysResDoc;

import java.util.List;

public interface IFileInfoRepository {
    List<AttachInfo> getAttachInfoById(String id);
    List<AttachInfo> getAttachInfoByIds(String[] ids);
    List<SysResDoc> getSysResDocById(SysResDoc sysResDoc);
    int insertAttachInfo(AttachInfo attachInfo);
    void updateAttachInfo(AttachInfo attachInfo);
    void updateAttachStatus(AttachInfo attachInfo);
    void deleteAttachInfo(String id);
    void deleteAttachInfoByIds(String[] ids);
    String getIDByFileName(String fileName);
    void insertResDoc(SysResDoc sysResDoc);
    void deleteResDoc(String pointId);
    void deleteResDocByIds(String[] pointIds);

    List<SysImageRemarks> getImageRemarks(String picID);
    int deleteImageRemarks(String imageId);
    int insertImageRemarks(List<SysImageRemarks> rsData);
}
