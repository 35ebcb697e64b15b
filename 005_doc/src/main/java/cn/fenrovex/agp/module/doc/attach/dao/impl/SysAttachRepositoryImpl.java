/*
 * Stores attachment files themselves in the database. One SYS_ATTACH row keeps the name, size,
 * body, thumbnail, type and chunk count, and large files keep their bytes as SYS_ATTACHCHUNK rows
 * keyed by POINTID. Reads use RepositorySupport.select or the single-value and value-list queries,
 * and writes use executeUpdate. The two tables are written and deleted separately, so a caller
 * removing a file calls both deleteAttach and deleteAttachChunk.
 */
package cn.fenrovex.agp.module.doc.attach.dao.impl;

import cn.fenrovex.agp.module.doc.attach.dao.ISysAttachRepository;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.service.model.doc.SysAttach;
import cn.fenrovex.agp.service.model.doc.SysAttachChunk;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Attachments kept in the database (db_attach): the file row in SYS_ATTACH and, for files sent in
 * several packages, one SYS_ATTACHCHUNK row per package in CHUNKORDER.
 */
@Repository
public class SysAttachRepositoryImpl extends RepositorySupport implements ISysAttachRepository {

    @Override
    public String getIDByFileName(String fileName) {
        // The query has no ordering, so if several rows share FILENAME, which id comes back
        // depends on the database.
        Object id = db().selectObjOne("select POINTID from SYS_ATTACH where FILENAME = :FILENAME", params("FILENAME", fileName));
        return id == null ? null : Convert.toString(id);
    }

    @Override
    public SysAttach getAttachInfoById(String pointId) {
        // Reads FILEBODY and CHUNKS together, so a caller can tell from one row whether the bytes
        // are inline or must be gathered from the chunk table.
        List<SysAttach> list = select("select POINTID, FILENAME, FILESIZE, FILEBODY, THUMBNAIL, EXTTYPE, CHUNKS from SYS_ATTACH where POINTID = :POINTID",
                params("POINTID", pointId), SysAttach.class);
        // Returns null rather than an empty bean when the id is unknown.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void insertAttachInfo(SysAttach a) {
        db().executeUpdate("insert into SYS_ATTACH (POINTID, FILENAME, FILESIZE, FILEBODY, THUMBNAIL, EXTTYPE, CHUNKS) values (:POINTID, :FILENAME, :FILESIZE, :FILEBODY, :THUMBNAIL, :EXTTYPE, :CHUNKS)",
                params("POINTID", a.getPointId(), "FILENAME", a.getFileName(), "FILESIZE", a.getFileSize(), "FILEBODY", a.getFileBody(),
                        "THUMBNAIL", a.getThumbnail(), "EXTTYPE", a.getExttype(), "CHUNKS", a.getChunks()));
    }

    @Override
    public void updateAttachInfo(SysAttach a) {
        // Overwrites every column, FILEBODY included, so the bean must carry the full current
        // state, not just the changed fields.
        db().executeUpdate("update SYS_ATTACH set FILENAME = :FILENAME, FILESIZE = :FILESIZE, FILEBODY = :FILEBODY, THUMBNAIL = :THUMBNAIL, EXTTYPE = :EXTTYPE, CHUNKS = :CHUNKS where POINTID = :POINTID",
                params("POINTID", a.getPointId(), "FILENAME", a.getFileName(), "FILESIZE", a.getFileSize(), "FILEBODY", a.getFileBody(),
                        "THUMBNAIL", a.getThumbnail(), "EXTTYPE", a.getExttype(), "CHUNKS", a.getChunks()));
    }

    @Override
    public void deleteAttach(String pointId) {
        // Leaves the chunk rows in place, and deleteAttachChunk removes them.
        db().executeUpdate("delete from SYS_ATTACH where POINTID = :POINTID", params("POINTID", pointId));
    }

    @Override
    public List<Object> getAttachChunkData(String pointId) {
        // The bodies come back in CHUNKORDER, so joining them in list order rebuilds the file.
        return db().selectObjs("select FILEBODY from SYS_ATTACHCHUNK where POINTID = :POINTID order by CHUNKORDER", params("POINTID", pointId));
    }

    @Override
    public Object getAttachChunkDataByOrder(String pointId, int order) {
        // Fetches one chunk body, for reading a file package by package.
        return db().selectObjOne("select FILEBODY from SYS_ATTACHCHUNK where POINTID = :POINTID and CHUNKORDER = :CHUNKORDER",
                params("POINTID", pointId, "CHUNKORDER", order));
    }

    @Override
    public void insertAttachChunk(SysAttachChunk c) {
        // The chunk's position comes from CHUNKORDER, not from insert order.
        db().executeUpdate("insert into SYS_ATTACHCHUNK (CHUNKID, POINTID, FILEBODY, CHUNKORDER) values (:CHUNKID, :POINTID, :FILEBODY, :CHUNKORDER)",
                params("CHUNKID", c.getChunkId(), "POINTID", c.getPointId(), "FILEBODY", c.getFileBody(), "CHUNKORDER", c.getChunkOrder()));
    }

    @Override
    public void deleteAttachChunk(String pointId) {
        // Removes every chunk of the file in one statement.
        db().executeUpdate("delete from SYS_ATTACHCHUNK where POINTID = :POINTID", params("POINTID", pointId));
    }
}
