/*
 * Reads and writes attachment metadata rows, the links between resource instances and documents,
 * and image remarks, all through RepositorySupport's named-parameter statements on the default
 * database. Reads go through select, which turns each row map into the requested bean. Writes call
 * executeUpdate directly. Multi-id reads and deletes build their IN list with inList, which also
 * fills the parameter map. Methods share no state and can be called in any order, but deleting a
 * file row does not remove its SYS_RESDOC links, so callers delete those with deleteResDoc or
 * deleteResDocByIds.
 */
package cn.fenrovex.agp.module.doc.attach.dao.impl;

import cn.fenrovex.agp.module.doc.attach.dao.IFileInfoRepository;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.service.model.doc.AttachInfo;
import cn.fenrovex.agp.service.model.doc.SysImageRemarks;
import cn.fenrovex.agp.service.model.doc.SysResDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Attachment metadata (SYS_FILEINFO), resource-to-document links (SYS_RESDOC) and image remarks
 * (SYS_IMAGEREMARKS).
 */
@Repository
public class FileInfoRepositoryImpl extends RepositorySupport implements IFileInfoRepository {
    /**
     * Shared by the select statements and the insert, so the insert's values list must keep this
     * exact column order.
     */
    private static final String FILEINFO_COLUMNS = "DOCID, DOCNAME, EXTNAME, DOCSIZE, CATLOG, THUMBNAIL, DOCTYPE, RECDATE, RECUSERID, APPID, PHYADDRESS, FULLPATH, FILESTATUS";

    @Override
    public List<AttachInfo> getAttachInfoById(String id) {
        // Returns a list, empty when no row has the id, rather than a single bean.
        return select("select " + FILEINFO_COLUMNS + " from SYS_FILEINFO where DOCID = :DOCID", params("DOCID", id), AttachInfo.class);
    }

    @Override
    public List<AttachInfo> getAttachInfoByIds(String[] ids) {
        // Returns early without querying, because an empty IN list would not be valid SQL.
        if (ids == null || ids.length == 0)
            return new ArrayList<>();
        Map<String, Object> params = params();
        // For ids {"a","b"} this runs "DOCID in (:ID0, :ID1)" with ID0=a and ID1=b put into params
        // by inList.
        return select("select " + FILEINFO_COLUMNS + " from SYS_FILEINFO where DOCID in (" + inList(ids, params) + ")", params, AttachInfo.class);
    }

    /**
     * The links of a resource instance, or of one document when docId is set, in document order.
     */
    @Override
    public List<SysResDoc> getSysResDocById(SysResDoc sysResDoc) {
        // params returns a fresh mutable map, so DOCID can be added below only when it is needed.
        Map<String, Object> params = params("RESID", sysResDoc.getResId(), "RESINSID", sysResDoc.getResInsId());
        String sql = "select * from SYS_RESDOC where RESID = :RESID and RESINSID = :RESINSID";
        // A null docId leaves the filter off, so every link of the resource instance is returned.
        if (sysResDoc.getDocId() != null) {
            sql += " and DOCID = :DOCID";
            params.put("DOCID", sysResDoc.getDocId());
        }
        // RECDATE breaks ties between links that share a DOCORDER.
        return select(sql + " order by DOCORDER, RECDATE", params, SysResDoc.class);
    }

    @Override
    public int insertAttachInfo(AttachInfo a) {
        // Returns the affected row count reported by executeUpdate.
        return db().executeUpdate("insert into SYS_FILEINFO (" + FILEINFO_COLUMNS + ") values (:DOCID, :DOCNAME, :EXTNAME, :DOCSIZE, :CATLOG, :THUMBNAIL, :DOCTYPE, :RECDATE, :RECUSERID, :APPID, :PHYADDRESS, :FULLPATH, :FILESTATUS)",
                params("DOCID", a.getDocId(), "DOCNAME", a.getDocName(), "EXTNAME", a.getExtName(), "DOCSIZE", a.getDocSize(),
                        "CATLOG", a.getCatlog(), "THUMBNAIL", a.getThumbnail(), "DOCTYPE", a.getDocType(), "RECDATE", a.getRecDate(),
                        "RECUSERID", a.getRecuserid(), "APPID", a.getAppId(), "PHYADDRESS", a.getPhyAddress(), "FULLPATH", a.getFullPath(),
                        "FILESTATUS", a.getFileStatus()));
    }

    @Override
    public void updateAttachInfo(AttachInfo a) {
        // Leaves CATLOG, DOCTYPE, RECDATE, PHYADDRESS, FULLPATH and FILESTATUS unchanged.
        // FILESTATUS is changed only through updateAttachStatus.
        db().executeUpdate("update SYS_FILEINFO set DOCNAME = :DOCNAME, EXTNAME = :EXTNAME, DOCSIZE = :DOCSIZE, THUMBNAIL = :THUMBNAIL, APPID = :APPID, RECUSERID = :RECUSERID where DOCID = :DOCID",
                params("DOCNAME", a.getDocName(), "EXTNAME", a.getExtName(), "DOCSIZE", a.getDocSize(), "THUMBNAIL", a.getThumbnail(),
                        "APPID", a.getAppId(), "RECUSERID", a.getRecuserid(), "DOCID", a.getDocId()));
    }

    @Override
    public void updateAttachStatus(AttachInfo a) {
        // Only DOCID and FILESTATUS are read from the bean.
        db().executeUpdate("update SYS_FILEINFO set FILESTATUS = :FILESTATUS where DOCID = :DOCID", params("FILESTATUS", a.getFileStatus(), "DOCID", a.getDocId()));
    }

    @Override
    public void deleteAttachInfo(String id) {
        // Removes only the SYS_FILEINFO row. Links in SYS_RESDOC stay until deleteResDoc is
        // called.
        db().executeUpdate("delete from SYS_FILEINFO where DOCID = :DOCID", params("DOCID", id));
    }

    @Override
    public void deleteAttachInfoByIds(String[] ids) {
        Map<String, Object> params = params();
        // Uses the same :ID0, :ID1, ... expansion as getAttachInfoByIds.
        db().executeUpdate("delete from SYS_FILEINFO where DOCID in (" + inList(ids, params) + ")", params);
    }

    @Override
    public String getIDByFileName(String fileName) {
        // When several files share the name, the matches are ordered newest RECDATE first.
        Object id = db().selectObjOne("select DOCID from SYS_FILEINFO where DOCNAME = :DOCNAME order by RECDATE desc", params("DOCNAME", fileName));
        // Keeps null for no match and otherwise turns the driver's column value into a String.
        return id == null ? null : Convert.toString(id);
    }

    @Override
    public void insertResDoc(SysResDoc r) {
        // Copies the document's name, type, extension and size into the link row, so listing links
        // needs no join with SYS_FILEINFO.
        db().executeUpdate("insert into SYS_RESDOC (RECID, RESID, RESINSID, DOCID, DOCNAME, DOCTYPE, EXTNAME, DOCSIZE, RECDATE, RECUSERID, APPID, DOCORDER) values (:RECID, :RESID, :RESINSID, :DOCID, :DOCNAME, :DOCTYPE, :EXTNAME, :DOCSIZE, :RECDATE, :RECUSERID, :APPID, :DOCORDER)",
                params("RECID", r.getRecId(), "RESID", r.getResId(), "RESINSID", r.getResInsId(), "DOCID", r.getDocId(), "DOCNAME", r.getDocName(),
                        "DOCTYPE", r.getDocType(), "EXTNAME", r.getExtName(), "DOCSIZE", r.getDocSize(), "RECDATE", r.getRecDate(),
                        "RECUSERID", r.getRecuserid(), "APPID", r.getAppId(), "DOCORDER", r.getDocOrder()));
    }

    @Override
    public void deleteResDoc(String pointId) {
        // The argument is matched against DOCID, so every link of that document is removed,
        // whatever resource it belongs to.
        db().executeUpdate("delete from SYS_RESDOC where DOCID = :DOCID", params("DOCID", pointId));
    }

    @Override
    public void deleteResDocByIds(String[] pointIds) {
        Map<String, Object> params = params();
        // Same IN expansion as the other multi-id statements.
        db().executeUpdate("delete from SYS_RESDOC where DOCID in (" + inList(pointIds, params) + ")", params);
    }

    @Override
    public List<SysImageRemarks> getImageRemarks(String picID) {
        // Matches on IMAGEID, so the result holds all remarks of one picture.
        return select("select * from SYS_IMAGEREMARKS where IMAGEID = :IMAGEID", params("IMAGEID", picID), SysImageRemarks.class);
    }

    /**
     * Removes every remark of the image (AttachProvider.saveImageRemarks passes the image id).
     */
    @Override
    public int deleteImageRemarks(String imageId) {
        // Returns the number of remarks removed, which is 0 when the image had none.
        return db().executeUpdate("delete from SYS_IMAGEREMARKS where IMAGEID = :IMAGEID", params("IMAGEID", imageId));
    }

    @Override
    public int insertImageRemarks(List<SysImageRemarks> rsData) {
        // Each remark is a separate insert, and the counts are summed. An empty list runs nothing
        // and returns 0.
        int count = 0;
        for (SysImageRemarks r : rsData) {
            count += db().executeUpdate("insert into SYS_IMAGEREMARKS (REMARKID, IMAGEID, FONTSTYLE, APPID, REMARKTEXT, REMARKLOC, AREATYPE, REMARKTYPE, BORDERCOLOR, BORDERWIDTH, BOXBKCOLOR, AREAPOINTS) values (:REMARKID, :IMAGEID, :FONTSTYLE, :APPID, :REMARKTEXT, :REMARKLOC, :AREATYPE, :REMARKTYPE, :BORDERCOLOR, :BORDERWIDTH, :BOXBKCOLOR, :AREAPOINTS)",
                    params("REMARKID", r.getRemarkId(), "IMAGEID", r.getImageId(), "FONTSTYLE", r.getFontStyle(), "APPID", r.getAppId(),
                            "REMARKTEXT", r.getRemarkText(), "REMARKLOC", r.getRemarkLoc(), "AREATYPE", r.getAreaType(), "REMARKTYPE", r.getRemarkType(),
                            "BORDERCOLOR", r.getBorderColor(), "BORDERWIDTH", r.getBorderWidth(), "BOXBKCOLOR", r.getBoxBkColor(), "AREAPOINTS", r.getAreaPoints()));
        }
        return count;
    }
}
