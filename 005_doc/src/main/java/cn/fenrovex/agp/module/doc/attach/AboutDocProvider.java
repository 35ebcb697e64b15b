/*
 * Reads and writes document rows and their paragraph items through an injected repository and, for
 * multi-step edits, through an IDB handle opened inside a DataSourceTransactionScope. Dissect
 * results are stored as one main-table row plus item rows inserted in batches, and revision-mark
 * rows are replaced per source/destination pair. Bulk item saves merge the incoming list with the
 * stored one, then renumber SEQORDER over the merged order. Single-paragraph HTML edits find a
 * parent through up to three heading prefixes and a target by item code or text similarity, then
 * modify, delete or insert it and rewrite the order of the affected items.
 */
package cn.fenrovex.agp.module.doc.attach;

import cn.fenrovex.agp.module.doc.attach.dao.IAboutDocRepository;
import cn.fenrovex.agp.module.doc.dissectFileModel.DissectFileResult;
import cn.fenrovex.agp.module.doc.dissectFileModel.DissectInfo;
import cn.fenrovex.agp.module.doc.utils.DocDiffHelper;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.core.db.transaction.DataSourceTransactionScope;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.doc.AttachDissectArgument;
import cn.fenrovex.agp.service.model.doc.AttachSaveAlterRedItem;
import cn.fenrovex.agp.service.model.doc.AttachSaveAlterRedItemArgument;
import cn.fenrovex.agp.service.model.doc.SaveSysDocItemHtmlArgument;
import cn.fenrovex.agp.service.model.doc.SaveSysDocItemsArgument;
import cn.fenrovex.agp.service.model.doc.SysDocItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AboutDocProvider {
    /**
     * Shared by all instances and used to log exceptions before they are rethrown wrapped.
     */
    private static Logger logger = LoggerFactory.getLogger(AboutDocProvider.class);
    /**
     * Injected by Spring; the reads and the dissect and revision-mark writes go through it, while
     * the item edits write through IDB.
     */
    @Autowired
    IAboutDocRepository aboutDocRepository;

    public Map queryMainTbObj(DissectInfo info) {
        return aboutDocRepository.queryMainTbObj(info);
    }

    /**
     * The public saveSysDocItemHtml loads each document's items through this, while the bulk save
     * calls the repository directly.
     */
    public List<SysDocItem> queryItemsByDocId(String docId) {
        return aboutDocRepository.queryItemsByDocId(docId);
    }

    /**
     * The DissectInfo takes the argument's resource id as its table name and the key and name
     * columns from the argument, fills those columns with the parsed file's ID and file name, and
     * inserts that one main-table row.
     */
    public void SaveDissectMainTb(AttachDissectArgument argument, DissectFileResult result) {
        DissectInfo info = new DissectInfo();
        info.setTableName(argument.getResId());
        info.setKeyField(argument.getKeyField());
        info.setNameField(argument.getNameField());
        info.setKeyValue(result.getID());
        info.setNameValue(result.getFILENAME());
        aboutDocRepository.insertDissectFileMainTb(info);
    }

    /**
     * Inserts items in chunks of up to 100 and flushes when the index ends in 99 or is the last
     * one, so 250 items give calls of 100, 100 and 50, and an empty list gives no call. Any
     * failure is logged and rethrown unchecked, and no transaction scope is opened in this method.
     */
    public void SaveDissectResults(DissectFileResult result) {
        List<SysDocItem> items = result.getDocItems();
        try {
            List<SysDocItem> batch = new ArrayList<SysDocItem>();
            for (int i = 0; i < items.size(); i++) {
                batch.add(items.get(i));
                if (i % 100 == 99 || i == items.size() - 1) {
                    aboutDocRepository.insertDissectResult(batch);
                    batch = new ArrayList<>();
                }
            }
        } catch (Exception e) {
            logger.error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the first entry's source and destination document IDs select the rows deleted, then the
     * whole list is inserted, so the entries are expected to share one pair. Returns the
     * repository's insert result, or 0 when the argument or its data is null or empty.
     */
    public int saveAlteRedItem(AttachSaveAlterRedItemArgument argument) {
        if (argument != null && argument.getData() != null && argument.getData().size() > 0) {
            AttachSaveAlterRedItem item = argument.getData().get(0);
            aboutDocRepository.deleteAlteRedItem(item.getSrcDocId(), item.getDstDocId());
            return aboutDocRepository.insertAlteRedItem(argument.getData());
        }
        return 0;
    }

    /**
     * 保存文档明细
     */
    public void saveSysDocItems(SaveSysDocItemsArgument argument) {
        List<SysDocItem> items = argument.getItems();
        // A null or empty list returns before any query or transaction.
        if (items == null || items.isEmpty()) {
            return;
        }
        // Deletes, inserts, updates and the order batch all run in one transaction scope, so the
        // scope is committed only after every step succeeds. An exception is logged and rethrown,
        // so the scope ends without commit and callers see the error.
        try (DataSourceTransactionScope scope = new DataSourceTransactionScope()) {
            IDB db = IDBFactory.createDataBase();
            // The document id comes from the first incoming item, so all items are taken to belong
            // to that document. The stored list is treated as ordered, with 1-based SEQORDER
            // values equal to list positions, which the subList calls below rely on.
            List<SysDocItem> oldItems = aboutDocRepository.queryItemsByDocId(items.get(0).getDocID());
            // Collectors.toMap throws IllegalStateException on a duplicate DOCITEMID, which the
            // catch below rethrows as a RuntimeException.
            Map<String, SysDocItem> oldItemMap = oldItems.stream().collect(Collectors.toMap(SysDocItem::getDocItemID, i -> i));
            List<SysDocItem> allItems = new ArrayList<>();
            List<SysDocItem> inserts = new ArrayList<>();
            List<SysDocItem> deletes = new ArrayList<>();
            List<SysDocItem> updates = new ArrayList<>();
            // Position in oldItems up to which the stored items that were not sent have already
            // been copied into allItems.
            int lastIndex = 0;
            for (SysDocItem item : items) {
                // Removing the match leaves in the map exactly the stored items the caller did not
                // send; they keep their relative place and only get a new SEQORDER.
                SysDocItem oldItem = oldItemMap.remove(item.getDocItemID());
                // A stored match is an update or a delete. An unmatched ID is inserted only when
                // its flag is null or 1 and is dropped otherwise, for example flag 2 on an ID that
                // is not stored.
                if (oldItem != null) {
                    // 之前插入的记录
                    if (lastIndex < oldItem.getSeqOrder()) {
                        // Example: stored A1 B2 C3 D4 and only C is sent. lastIndex 0 < 3,
                        // subList(0,2) yields A and B, lastIndex becomes 3 and C follows; the tail
                        // loop then adds D, giving A B C D. An item whose stored position is at or
                        // before lastIndex skips this block and is appended in arrival order.
                        List<SysDocItem> subList = oldItems.subList(lastIndex, oldItem.getSeqOrder() - 1);
                        for (SysDocItem subItem : subList) {
                            if (oldItemMap.containsKey(subItem.getDocItemID())) {
                                // 记录未被移除，维持其原顺序
                                allItems.add(subItem);
                            }
                        }
                        lastIndex = oldItem.getSeqOrder();
                    }
                    // Flag 2 on a stored item deletes it and leaves it out of allItems, so later
                    // items close the gap; any other flag, including null, updates it in place.
                    if (item.getFlag() != null && item.getFlag() == 2) {
                        deletes.add(item);
                    } else {
                        updates.add(item);
                        allItems.add(item);
                    }
                } else {
                    // 新插入的记录或被误标记为修改的记录
                    if (item.getFlag() == null || item.getFlag() == 1) {
                        // 新插入的记录
                        inserts.add(item);
                        allItems.add(item);
                    }
                }
            }
            // 顺序记录更新后剩余旧记录的顺序
            List<SysDocItem> subList = oldItems.subList(lastIndex, oldItems.size());
            for (SysDocItem subItem : subList) {
                if (oldItemMap.containsKey(subItem.getDocItemID())) {
                    // 记录未被移除，维持其原顺序
                    allItems.add(subItem);
                }
            }
            // allItems holds the same instances as oldItemMap, so the items that were not sent get
            // their new SEQORDER here, before updateItemsOrder writes it.
            for (int i = 0; i < allItems.size(); i++) {
                // 更新顺序序号
                allItems.get(i).setSeqOrder(i + 1);
            }
            // The inserted and updated rows already carry the SEQORDER just assigned, so only the
            // items that were not sent still need the separate order batch.
            db.delete(deletes, "SYS_DOCITEM");
            db.insert(inserts, "SYS_DOCITEM");
            db.update(updates, "SYS_DOCITEM");
            if (oldItemMap.size() > 0) {
                // 更新顺序
                updateItemsOrder(db, oldItemMap.values());
            }
            scope.commit();
        } catch (Exception e) {
            logger.error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds one parameterized UPDATE of SEQORDER keyed by DOCITEMID, with placeholders and
     * parameter names taken from the IDB, and runs it as a batch with one parameter map per item.
     * Only SEQORDER is written, not content.
     */
    private static void updateItemsOrder(IDB db, Collection<SysDocItem> items) {
        db.executeBatch(String.format("update %s set SEQORDER=%s where DOCITEMID=%s", "SYS_DOCITEM", db.buildParamHolder("SEQORDER"), db.buildParamHolder("DOCITEMID")), items.stream().map(i -> {
            Map<String, Object> map = new HashMap<>();
            map.put(db.buildParameterName("DOCITEMID"), i.getDocItemID());
            map.put(db.buildParameterName("SEQORDER"), i.getSeqOrder());
            return map;
        }).collect(Collectors.toList()));
    }

    /**
     * 保存文档段落文字编辑
     */
    public void saveSysDocItemHtml(SaveSysDocItemHtmlArgument argument, Map<String, Object> docs) {
        // A blank docIds does nothing. Otherwise the ids are split on commas without trimming, so
        // "a, b" looks up " b".
        if (StringUtils.isNotBlank(argument.getDocIds())) {
            String[] docIds = argument.getDocIds().split(",");
            // Maps each failure message to the names of the documents that failed with it;
            // LinkedHashMap keeps the messages in first-failure order.
            Map<String, List<String>> output = new LinkedHashMap<>();
            try (DataSourceTransactionScope scope = new DataSourceTransactionScope()) {
                IDB db = IDBFactory.createDataBase();
                for (String docId : docIds) {
                    Map doc = (Map) docs.get(docId);
                    List<SysDocItem> docItems = queryItemsByDocId(docId);
                    SaveItemHtmlResult result = saveSysDocItemHtml(db, docItems, argument);
                    if (result != SaveItemHtmlResult.success) {
                        String docName = "";
                        // docs maps each id to a row map, and the display name is the first value
                        // in that row not equal to the id. A missing row gives an empty name.
                        if (doc != null) {
                            for (Object value : doc.values()) {
                                if (!docId.equals(value)) {
                                    docName = value.toString();
                                    break;
                                }
                            }
                        }
                        List<String> docNames = output.computeIfAbsent(result.getMsg(), i -> new ArrayList<>());
                        docNames.add(docName);
                    }
                }
                // Any failure aborts the whole call. Each line lists the names and then the
                // reason, for example "【Doc A】【Doc B】记录不存在". The AppException is thrown before
                // commit, so edits already applied to other documents in this scope are not
                // committed.
                if (output.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (String key : output.keySet()) {
                        List<String> docNames = output.get(key);
                        for (int i = 0; i < docNames.size(); i++) {
                            sb.append("【").append(docNames.get(i)).append("】");
                        }
                        sb.append(key).append("\n");
                    }
                    throw new AppException(sb.toString());
                }
                scope.commit();
            }
        }
    }

    private SaveItemHtmlResult saveSysDocItemHtml(IDB db, List<SysDocItem> items, SaveSysDocItemHtmlArgument argument) {
        String html = argument.getContent();
        // A null modify type counts as 0: 1 modifies, 2 deletes, and every other value inserts.
        int type = argument.getModifyType() == null ? 0 : argument.getModifyType();

        List<DocDiffHelper.SysDocItemEx> itemList = DocDiffHelper.initItemList(items);
        // When a parent is found, only its children are searched for the target; otherwise the
        // list from initItemList is searched.
        DocDiffHelper.SysDocItemEx parentEx = findMatchItemParent(itemList, argument);
        if (type == 1) {
            // 修改
            DocDiffHelper.SysDocItemEx targetEx = findMatchItem(parentEx != null ? parentEx.getChildren() : itemList, argument.getOldContent());
            if (targetEx == null) {
                return SaveItemHtmlResult.notExists;
            }
            SysDocItem target = targetEx.getData();
            // Both the HTML stripped to plain text and the raw HTML are stored. Only this row is
            // written, so its order is unchanged.
            String newContent = DocDiffHelper.getNoHtmlContent(html);
            target.setItemContent(newContent);
            target.setItemHtml(html);
            db.update(target, "SYS_DOCITEM");
        } else if (type == 2) {
            // 删除
            DocDiffHelper.SysDocItemEx targetEx = findMatchItem(parentEx != null ? parentEx.getChildren() : itemList, argument.getOldContent());
            if (targetEx == null) {
                return SaveItemHtmlResult.notExists;
            }
            SysDocItem target = targetEx.getData();

            db.delete(target, "SYS_DOCITEM");
            // Shifts every later item up by one. For example, with orders 1 to 5 and 3 deleted,
            // the old 4 and 5 become 3 and 4. The batch then rewrites the order of every item in
            // the list.
            for (SysDocItem item : items) {
                if (item.getSeqOrder() > target.getSeqOrder()) {
                    item.setSeqOrder(item.getSeqOrder() - 1);
                }
            }
            updateItemsOrder(db, items);
        } else {
            // 新增
            DocDiffHelper.SysDocItemEx targetEx = findMatchItem(parentEx != null ? parentEx.getChildren() : itemList, argument.getContent());
            // The insert is refused when the new content already matches an item by code or
            // similarity. Null HTML is checked only after that.
            if (targetEx != null) {
                return SaveItemHtmlResult.exists;
            }
            if (html == null) {
                return SaveItemHtmlResult.empty;
            }
            SysDocItem target = DocDiffHelper.createItem(html);
            if (parentEx != null) {
                // 存在父段落
                SysDocItem parent = parentEx.getData();
                target.setDocID(parent.getDocID());
                target.setDocResID(parent.getDocResID());
                // The deepest heading given is the parent itself, and each shallower one is an
                // ancestor. With cat1, cat2 and cat3 all set, cat3 is the parent, cat2 its parent
                // and cat1 the grandparent.
                DocDiffHelper.SysDocItemEx cat3Ex = StringUtils.isBlank(argument.getCat3()) ? null : parentEx;
                DocDiffHelper.SysDocItemEx cat2Ex = StringUtils.isBlank(argument.getCat2()) ? null : cat3Ex == null ? parentEx : parentEx.getParent();
                DocDiffHelper.SysDocItemEx cat1Ex = StringUtils.isBlank(argument.getCat1()) ? null : cat2Ex == null ? parentEx : cat2Ex.getParent();
                // The shifts fill the levels from the top. With only cat2 set, cat2Ex is the
                // parent and moves to cat1Ex, leaving cat2 and cat3 empty.
                if (cat1Ex == null && cat2Ex != null) {
                    cat1Ex = cat2Ex;
                    cat2Ex = null;
                }
                if (cat2Ex == null && cat3Ex != null) {
                    cat2Ex = cat3Ex;
                    cat3Ex = null;
                }
                target.setPDocItemID(parent.getDocItemID());
                target.setCat1ItemID(cat1Ex == null ? null : cat1Ex.getData().getDocItemID());
                target.setCat2ItemID(cat2Ex == null ? null : cat2Ex.getData().getDocItemID());
                target.setCat3ItemID(cat3Ex == null ? null : cat3Ex.getData().getDocItemID());

                List<DocDiffHelper.SysDocItemEx> siblingsEx = parentEx.getChildren();
                SysDocItem prevSibling = null;
                if (siblingsEx == null || siblingsEx.isEmpty()) {
                    // 第一个子节点
                    prevSibling = parent;
                } else {
                    // 在兄弟段落中加入该段落
                    if (StringUtils.isBlank(target.getItemCode())) {
                        // 新增兄弟段落排在最后
                        prevSibling = lastDescendant(siblingsEx.get(siblingsEx.size() - 1));
                    } else {
                        // 有序号的兄弟段落需按序号插入
                        int order = DocDiffHelper.getSiblingOrder(target);
                        // The loop does not stop early, so the last sibling whose order is at or
                        // below the new one wins. With siblings numbered 1, 2 and 4, a new 3 goes
                        // after sibling 2's last descendant, just ahead of 4.
                        for (DocDiffHelper.SysDocItemEx sibling : siblingsEx) {
                            int siblingOrder = DocDiffHelper.getSiblingOrder(sibling.getData());
                            if (order >= siblingOrder) {
                                prevSibling = lastDescendant(sibling);
                            }
                        }
                        if (prevSibling == null) {
                            // 序号小于所有兄弟段落，排在父段落之后
                            prevSibling = parent;
                        }
                    }
                }
                // The new item is placed right after prevSibling (the parent, or the preceding
                // sibling's last descendant) in the flat list, and the whole
                // document is then renumbered. prevSibling is the same object taken from items via
                // initItemList, so indexOf finds it.
                items.add(items.indexOf(prevSibling) + 1, target);
                for (int i = 0; i < items.size(); i++) {
                    // 更新顺序序号
                    items.get(i).setSeqOrder(i + 1);
                }
                // Every item in the document gets its order rewritten, not only the ones after the
                // insertion point.
                updateItemsOrder(db, items);
            } else {
                // 无父段落，排在最后
                target.setSeqOrder(items.size() + 1);
                // With no parent the item is appended. Its doc IDs are copied from the first
                // existing item, and for an empty document they stay as createItem set them.
                if (items.size() > 0) {
                    target.setDocID(items.get(0).getDocID());
                    target.setDocResID(items.get(0).getDocResID());
                }
            }
            // The insert runs after the order batch, with SEQORDER already set on target.
            db.insert(target, "SYS_DOCITEM");
        }
        return SaveItemHtmlResult.success;
    }

    /**
     * Returns the first item in list order that matches, or null for a null list. An item matches
     * when the argument's code equals the stored item code or the code read from the item's
     * content; failing that, it matches when the plain-text similarity exceeds 0.9, so a code
     * mismatch still falls back to text.
     */
    private static DocDiffHelper.SysDocItemEx findMatchItem(List<DocDiffHelper.SysDocItemEx> items, String argContent) {
        if (items != null) {
            String content = DocDiffHelper.getNoHtmlContent(argContent);
            String code = DocDiffHelper.getCodeString(argContent, false);
            return items.stream().filter(i -> {
                if (StringUtils.isNotBlank(code)) {
                    if (code.equals(i.getData().getItemCode())) {
                        return true;
                    } else {
                        String itemCode = DocDiffHelper.getCodeString(i.getData().getItemContent(), false);
                        if (code.equals(itemCode)) {
                            return true;
                        }
                    }
                }
                String itemContent = DocDiffHelper.getNoHtmlContent(i.getData().getItemContent());
                return DocDiffHelper.getSimilarityRatio(itemContent, content) > 0.9;
            }).findFirst().orElse(null);
        }
        return null;
    }

    /**
     * Walks the heading levels: first items whose text starts with cat1, then their children
     * starting with cat2, then their children starting with cat3. A blank cat1, or no cat1 match,
     * gives null even when cat2 or cat3 is set. When a deeper level is blank or matches nothing,
     * the first match of the level above is returned; otherwise the first cat3 match is returned.
     */
    private static DocDiffHelper.SysDocItemEx findMatchItemParent(List<DocDiffHelper.SysDocItemEx> items, SaveSysDocItemHtmlArgument argument) {
        List<DocDiffHelper.SysDocItemEx> temps = new ArrayList<>();
        filterByCat(items, temps, argument.getCat1());
        if (temps.isEmpty()) {
            return null;
        }
        List<DocDiffHelper.SysDocItemEx> targets = new ArrayList<>(temps);
        temps.clear();
        for (DocDiffHelper.SysDocItemEx target : targets) {
            filterByCat(target.getChildren(), temps, argument.getCat2());
        }
        if (temps.isEmpty()) {
            return targets.get(0);
        }
        targets.clear();
        targets.addAll(temps);
        temps.clear();
        for (DocDiffHelper.SysDocItemEx target : targets) {
            filterByCat(target.getChildren(), temps, argument.getCat3());
        }
        if (temps.isEmpty()) {
            return targets.get(0);
        }
        return temps.get(0);
    }

    /**
     * Follows the last child down to a leaf. For a section whose last subsection has two
     * paragraphs it yields the second paragraph, and a new item placed after it comes after that
     * whole block in the flat list.
     */
    private static SysDocItem lastDescendant(DocDiffHelper.SysDocItemEx ex) {
        while (ex.getChildren() != null && !ex.getChildren().isEmpty()) {
            ex = ex.getChildren().get(ex.getChildren().size() - 1);
        }
        return ex.getData();
    }

    /**
     * Appends the items whose plain text, with spaces removed, starts with cat with spaces
     * removed, so "1. Scope" matches "1.Scope of work". page_ref items are skipped, a blank cat
     * adds nothing and a null list is ignored. Only the space character is removed from inside the
     * text; tabs stay.
     */
    private static void filterByCat(List<DocDiffHelper.SysDocItemEx> toFilter, List<DocDiffHelper.SysDocItemEx> result, String cat) {
        if (StringUtils.isBlank(cat)) {
            return;
        }
        String testStr = cat.trim().replace(" ", "");
        if (toFilter != null) {
            for (DocDiffHelper.SysDocItemEx item : toFilter) {
                if ("page_ref".equals(item.getData().getItemType())) {
                    continue;
                }
                String content = DocDiffHelper.getNoHtmlContent(item.getData().getItemContent());
                if (content != null && content.trim().replace(" ", "").startsWith(testStr)) {
                    result.add(item);
                }
            }
        }
    }

    /**
     * Outcome of one document's edit. The message is the grouping key and the text after the
     * document names in the combined error, and success has an empty message.
     */
    private enum SaveItemHtmlResult {
        success(""),
        notExists("记录不存在"),
        notMatch("记录不一致"),
        exists("记录已存在"),
        empty("内容为空");

        String msg;

        SaveItemHtmlResult(String msg) {

            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }
}
