/*
 * Declares persistence for dissected documents: reading a main-table record described by a
 * DissectInfo, reading, inserting, updating and deleting the SysDocItem rows of a document, and
 * inserting or deleting AttachSaveAlterRedItem rows for a source and destination document pair.
 */
package cn.fenrovex.agp.module.doc.attach.dao;

import cn.fenrovex.agp.module.doc.dissectFileModel.DissectInfo;
import cn.fenrovex.agp.service.model.doc.AttachSaveAlterRedItem;
import cn.fenrovex.agp.service.model.doc.SysDocItem;

import java.util.List;
import java.util.Map;

public interface IAboutDocRepository {
    Map queryMainTbObj(DissectInfo di);
    List<SysDocItem> queryItemsByDocId(String docId);
    int insertDissectFileMainTb(DissectInfo di);
    int insertDissectResult(List<SysDocItem> rsData);
    int insertAlteRedItem(List<AttachSaveAlterRedItem> lists);
    int deleteAlteRedItem(String srcDocId, String dstDocId);
    int insertSysDocItem(SysDocItem docItem);
    int deleteSysDocItem(String docId);
    int updateSysDocItem(SysDocItem docItem);
}
