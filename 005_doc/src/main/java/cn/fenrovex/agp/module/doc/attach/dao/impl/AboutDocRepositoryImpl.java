/*
 * Every value is bound as a named parameter. Only table and column names go into the SQL text, and
 * each of them passes through name first. The list inserts run one statement per element and
 * return the summed row counts.
 */
package cn.fenrovex.agp.module.doc.attach.dao.impl;

import cn.fenrovex.agp.module.doc.attach.dao.IAboutDocRepository;
import cn.fenrovex.agp.module.doc.dissectFileModel.DissectInfo;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.service.model.doc.AttachSaveAlterRedItem;
import cn.fenrovex.agp.service.model.doc.SysDocItem;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.stereotype.Repository;

/**
 * Dissected documents: the main-table row named by a DissectInfo (table, key and name fields), the
 * items of a document in SYS_DOCITEM and the red-line (revision) items in SYS_ALTERREDITEM.
 */
@Repository
public class AboutDocRepositoryImpl extends RepositorySupport implements IAboutDocRepository {
    /**
     * A name starts with a letter or underscore, followed by letters, digits, underscores or dots.
     * SCHEMA.TABLE passes, while DOC; DROP or a quoted name is refused.
     */
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");
    /**
     * ITEM_COLUMNS and ITEM_VALUES pair up by position in the insert. A column added to one must
     * go to the same place in the other, and to itemParams.
     */
    private static final String ITEM_COLUMNS = "DOCITEMID, ITEMCODE, SEQORDER, ITEMTYPE, LINKDOCITEMID, ITEMTITLE, ITEMCONTENT, ITEMHTML, ITEMFORMAT, PDOCITEMID, CAT1ITEMID, CAT2ITEMID, CAT3ITEMID, DOCRESID, DOCID, RECDATE, REMARK";
    private static final String ITEM_VALUES = ":DOCITEMID, :ITEMCODE, :SEQORDER, :ITEMTYPE, :LINKDOCITEMID, :ITEMTITLE, :ITEMCONTENT, :ITEMHTML, :ITEMFORMAT, :PDOCITEMID, :CAT1ITEMID, :CAT2ITEMID, :CAT3ITEMID, :DOCRESID, :DOCID, :RECDATE, :REMARK";

    /**
     * Table and field names come from the request and go into the statement text, so only plain
     * names are taken.
     */
    private static String name(String name) {
        if (name == null || !NAME.matcher(name).matches())
            throw new AppException("无效的表或字段名：" + name);
        return name;
    }

    @Override
    public Map queryMainTbObj(DissectInfo di) {
        // Both names are checked before the statement is built; only the key value is bound.
        return db().selectMapOne("select * from " + name(di.getTableName()) + " where " + name(di.getKeyField()) + " = :KEYVALUE",
                params("KEYVALUE", di.getKeyValue()));
    }

    @Override
    public List<SysDocItem> queryItemsByDocId(String docId) {
        // Items come back sorted by SEQORDER.
        return select("select " + ITEM_COLUMNS + " from SYS_DOCITEM where DOCID = :DOCID order by SEQORDER", params("DOCID", docId), SysDocItem.class);
    }

    @Override
    public int insertDissectFileMainTb(DissectInfo di) {
        // Only the key and name columns are filled; every other column of the table takes its
        // default or null.
        return db().executeUpdate("insert into " + name(di.getTableName()) + " (" + name(di.getKeyField()) + ", " + name(di.getNameField()) + ") values (:KEYVALUE, :NAMEVALUE)",
                params("KEYVALUE", di.getKeyValue(), "NAMEVALUE", di.getNameValue()));
    }

    @Override
    public int insertDissectResult(List<SysDocItem> rsData) {
        // An empty list inserts nothing and returns 0. A failing row stops the loop after the
        // earlier rows have already been executed.
        int count = 0;
        for (SysDocItem item : rsData)
            count += insertSysDocItem(item);
        return count;
    }

    @Override
    public int insertAlteRedItem(List<AttachSaveAlterRedItem> lists) {
        int count = 0;
        for (AttachSaveAlterRedItem i : lists) {
            // Each red-line item gets one insert, and the column list and parameter names must
            // match one for one.
            count += db().executeUpdate("insert into SYS_ALTERREDITEM (RECID, ITEMCODE, SRCITEMID, DSTITEMID, ALTERTYPE, ALTERREASON, DOCRESID, SRCDOCID, DSTDOCID, RECDATE, REMARK) values (:RECID, :ITEMCODE, :SRCITEMID, :DSTITEMID, :ALTERTYPE, :ALTERREASON, :DOCRESID, :SRCDOCID, :DSTDOCID, :RECDATE, :REMARK)",
                    params("RECID", i.getRecId(), "ITEMCODE", i.getItemCode(), "SRCITEMID", i.getSrcItemId(), "DSTITEMID", i.getDstItemId(),
                            "ALTERTYPE", i.getAlterType(), "ALTERREASON", i.getAlterReason(), "DOCRESID", i.getDocResId(), "SRCDOCID", i.getSrcDocId(),
                            "DSTDOCID", i.getDstDocId(), "RECDATE", i.getRecDate(), "REMARK", i.getRemark()));
        }
        return count;
    }

    /**
     * AboutDocProvider.saveAlteRedItem passes the source and the target document ids.
     */
    @Override
    public int deleteAlteRedItem(String srcDocId, String dstDocId) {
        return db().executeUpdate("delete from SYS_ALTERREDITEM where SRCDOCID = :SRCDOCID and DSTDOCID = :DSTDOCID",
                params("SRCDOCID", srcDocId, "DSTDOCID", dstDocId));
    }

    @Override
    public int insertSysDocItem(SysDocItem d) {
        // This insert shares itemParams with updateSysDocItem, so both statements bind the same
        // seventeen names.
        return db().executeUpdate("insert into SYS_DOCITEM (" + ITEM_COLUMNS + ") values (" + ITEM_VALUES + ")", itemParams(d));
    }

    @Override
    public int deleteSysDocItem(String docId) {
        // Removes every item of the document and returns 0 when it has none.
        return db().executeUpdate("delete from SYS_DOCITEM where DOCID = :DOCID", params("DOCID", docId));
    }

    @Override
    public int updateSysDocItem(SysDocItem d) {
        // Rewrites every column except DOCITEMID, which selects the row. Returns 0 when no item
        // has that id.
        return db().executeUpdate("update SYS_DOCITEM set ITEMCODE = :ITEMCODE, SEQORDER = :SEQORDER, ITEMTYPE = :ITEMTYPE, LINKDOCITEMID = :LINKDOCITEMID, ITEMTITLE = :ITEMTITLE, ITEMCONTENT = :ITEMCONTENT, ITEMHTML = :ITEMHTML, ITEMFORMAT = :ITEMFORMAT, PDOCITEMID = :PDOCITEMID, CAT1ITEMID = :CAT1ITEMID, CAT2ITEMID = :CAT2ITEMID, CAT3ITEMID = :CAT3ITEMID, DOCRESID = :DOCRESID, DOCID = :DOCID, RECDATE = :RECDATE, REMARK = :REMARK where DOCITEMID = :DOCITEMID",
                itemParams(d));
    }

    /**
     * Maps each item field to the placeholder of the same name that both statements use.
     */
    private static Map<String, Object> itemParams(SysDocItem d) {
        return params("DOCITEMID", d.getDocItemID(), "ITEMCODE", d.getItemCode(), "SEQORDER", d.getSeqOrder(), "ITEMTYPE", d.getItemType(),
                "LINKDOCITEMID", d.getLinkDocItemID(), "ITEMTITLE", d.getItemTitle(), "ITEMCONTENT", d.getItemContent(), "ITEMHTML", d.getItemHtml(),
                "ITEMFORMAT", d.getItemFormat(), "PDOCITEMID", d.getPDocItemID(), "CAT1ITEMID", d.getCat1ItemID(), "CAT2ITEMID", d.getCat2ItemID(),
                "CAT3ITEMID", d.getCat3ItemID(), "DOCRESID", d.getDocResID(), "DOCID", d.getDocID(), "RECDATE", d.getRecDate(), "REMARK", d.getRemark());
    }
}
