/*
 * Converts an AnalyzeResult into SysDocItem rows ready to be stored under one document id. The
 * constructor records the id and file name, then Init walks the analysed contents in reading
 * order. For each item it strips field codes and unwanted characters from the title, text and
 * HTML, numbers the items from 1, and fills up to three ancestor ids through SetParents.
 */
package cn.fenrovex.agp.module.doc.dissectFileModel;

import cn.fenrovex.agp.module.doc.office.util.word.analysis.AnalyzeResult;
import cn.fenrovex.agp.module.doc.office.util.word.analysis.ContentItem;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.doc.SysDocItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DissectFileResult {
    private String ID = null;
    private String FILENAME = null;
    private List<SysDocItem> docItems = null;
    /**
     * Matches every character that is not a CJK ideograph, printable ASCII, whitespace or one of
     * the listed full-width punctuation marks, so replacing the matches strips all other
     * characters.
     */
    private static Pattern notChnEngPattern = Pattern.compile("[^\\u4e00-\\u9fa5\\x20-\\x7E\\u3002\\uff1b\\uff0c\\uff1a\\u201c\\u201d\\uff08\\uff09\\u3001\\uff1f\\u300a\\u300b\\s\\r\\t\\n]");

    public DissectFileResult(String fileName, AnalyzeResult anaResult, String resId, String docId) {
        this.setID(docId);
        this.FILENAME = fileName;
        Init(anaResult, resId, docId);
    }

    private void Init(AnalyzeResult anaResult, String resId, String docId) {
        this.docItems = new ArrayList<SysDocItem>();

        // A null analysis leaves an empty list rather than null, so callers can iterate it without
        // a check.
        if (anaResult == null)
            return;

        int i = 1;
        for (ContentItem item : anaResult.getContents()) {
            SysDocItem docItem = new SysDocItem(resId, docId);
            docItem.setDocItemID(item.getId());
            docItem.setItemCode(item.getCode());
            docItem.setItemType(item.getCategoryName());
            docItem.setLinkDocItemID(item.getRefId());
            if (StringUtils.isNotBlank(item.getTitle())) {
                String title = item.getTitle();
                title = notChnEngPattern.matcher(title).replaceAll("").trim();
                docItem.setItemTitle(title);
            }

            String text = item.getText();
            if (text != null) {
                // Field codes are cut before the character filter runs. A TOC instruction is
                // removed together with the run of word characters, spaces, commas, backslashes,
                // quotes and hyphens that follows it; otherwise a HYPERLINK instruction is
                // removed. Text that holds both loses only the TOC part.
                if (text.indexOf("TOC") >= 0) {
                    text = text.replaceAll("TOC[\\d,\\w,\\s,\\\\\"-]*\\s", "");
                } else if (text.indexOf("HYPERLINK") >= 0) {
                    text = text.replaceAll("HYPERLINK[\\w\\s_\\\\\"]*[\\s\"]", "");
                }
                text = notChnEngPattern.matcher(text).replaceAll("").trim();
                // Carriage returns and tabs inside the text are removed after trimming, while
                // newlines are kept.
                text = text.replaceAll("\\r", "").replaceAll("\\t", "");

            }
            docItem.setItemContent(text);
            String html = item.getHtml();
            // The HTML is rewritten only when it contains a field code. The span-wrapped forms are
            // removed first, whole span included, and then any bare instruction still left in the
            // markup.
            if (html != null && (html.indexOf("TOC") >= 0 || html.indexOf("HYPERLINK") >= 0)) {
                /*
                 * <span style="background: rgb(221, 235, 238)9999">TOC \h \z \t "标题 2,1,目录 1,2"
                 * </span>
                 * */
                html = html.replaceAll("<span [^>]*>\\s?TOC[\\d,\\w,\\s,\\\\\"-]*</span>", "");
                html = html.replaceAll("<span>HYPERLINK[\\d,\\w,\\s,\\\\\"-]*</span>", "");
                html = html.replaceAll("TOC[\\w\\s\\\\\"-]*\\s", "");
                html = html.replaceAll("HYPERLINK[\\w\\s_\\\\\"]*[\\s\"]", "");
            }
            docItem.setItemHtml(html);
            // The raw full text is kept unchanged here, and DocAnalyzeUtils copies it back into
            // the content when it rebuilds a file.
            docItem.setItemFormat(item.getFullText());
            docItem.setPDocItemID(item.getParentContentItemId());
            SetParents(docItem, item);
            docItem.setSeqOrder(i);// 按读取顺序得到
            this.docItems.add(docItem);
            i++;
        }
    }


    /**
     * GetParents lists ancestors nearest first, so the loop reads the list from the end. For R > A
     * > B > item the list is [B, A, R], which gives cat1=R, cat2=A and cat3=B. A fourth ancestor
     * is ignored, and with a single parent P only cat1=P is set.
     */
    private void SetParents(SysDocItem docItem, ContentItem item) {
        List<String> parents = new ArrayList<String>();
        GetParents(parents, item);
        int len = parents.size();
        for (int i = 0; i < len; i++) {
            String parentId = parents.get(len - i - 1);
            if (i == 0) {
                docItem.setCat1ItemID(parentId);
            } else if (i == 1) {
                docItem.setCat2ItemID(parentId);
            } else if (i == 2) {
                docItem.setCat3ItemID(parentId);
            }
        }
    }

    /**
     * Recursively appends each ancestor's id, nearest first, until it reaches an item with no
     * parent.
     */
    private void GetParents(List<String> parents, ContentItem item) {
        ContentItem parentItem = item.getParentContentItem();
        if (parentItem != null) {
            parents.add(parentItem.getId());
            GetParents(parents, parentItem);
        }
    }

    private void SetOrder(List<SysDocItem> items, SysDocItem parent) {
        int i = 1;
        for (SysDocItem item : items) {
            boolean ischild = false;
            if (parent == null) {
                if (item.getPDocItemID() == null) {
                    ischild = true;
                }
            } else {
                if ((item.getPDocItemID() != null) && parent.getDocItemID().equals(item.getPDocItemID())) {
                    ischild = true;
                }
            }

            if (ischild) {
                item.setSeqOrder(i);
                i++;
                SetOrder(items, item);
            }
        }
    }


    public String getID() {
        return this.ID;
    }

    public String getFILENAME() {
        return this.FILENAME;
    }

    public List<SysDocItem> getDocItems() {
        return this.docItems;
    }


    public void setID(String ID) {
        this.ID = ID;
    }

    public void setFILENAME(String FILENAME) {
        this.FILENAME = FILENAME;
    }

    public void setDocItems(List<SysDocItem> docItems) {
        this.docItems = docItems;
    }


}
