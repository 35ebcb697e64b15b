/*
 * A mutable record for one entry of a structured document: its position (item code, sibling order,
 * parent and three category-level ids), its content as plain text, HTML and form renderings, and
 * the source resource and document it belongs to. Instances come from three places: the
 * no-argument constructor plus setters, the two-argument constructor that stamps the record date,
 * or the nested builder, which passes every collected value to the all-field constructor in one
 * step. Nothing here validates or links the hierarchy ids, so keeping parent and category ids
 * consistent is left to the caller. The flag value lives in memory only.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Transient;

public class SysDocItem {
    /**
     * Name of the storage these records map to, exposed as a public constant for code that
     * addresses that storage by name.
     */
    public static final String StorageName = "SYS_DOCITEM";
    @Id
    private String docItemID;//文档条目ID
    private String itemCode;//条目号
    /**
     * Boxed, so an item built without an order holds null; callers that sort on it must handle
     * null before unboxing.
     */
    private Integer seqOrder;//同级顺序
    private String itemType;//条目类型
    /**
     * Holds another item's docItemID by value only; nothing here checks that the target item
     * exists.
     */
    private String linkDocItemID;//引用条目ID
    private String itemTitle;//条目名称
    private String itemContent;//条目文本内容
    private String itemHtml;//条目内容（HTML表现形式）
    private String itemFormat;//条目内容（Form表现形式）
    /**
     * The parent id and the three category ids below are independent strings; setting one never
     * updates the others.
     */
    private String pDocItemID;//父条目ID
    private String cat1ItemID;//一级条目ID
    private String cat2ItemID;//二级条目ID
    private String cat3ItemID;//三级条目ID
    private String docResID;//原始文档标识
    private String docID;//对象ID
    private Date recDate;//记录日期
    private String remark;//备注
    @Transient
    private Integer flag;//条目标记，不持久化

    /**
     * Starts an item for a given source resource and document and stamps recDate with the current
     * time; every other field, the ID included, stays null until set.
     */
    public SysDocItem(String resId,String docId)
    {
        this.docResID=resId;
        this.docID=docId;
        this.recDate=new Date();
    }
    /**
     * Leaves every field null, recDate included, so callers fill the item through the setters.
     */
    public SysDocItem()
    {

    }


    public String getDocItemID() {
        return docItemID;
    }

    public String getItemCode() {
        return itemCode;
    }

    public Integer getSeqOrder() {
        return seqOrder;
    }

    public String getItemType() {
        return itemType;
    }

    public String getLinkDocItemID() {
        return linkDocItemID;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getItemContent() {
        return itemContent;
    }

    public String getItemHtml() {
        return itemHtml;
    }

    public String getItemFormat() {
        return itemFormat;
    }

    public String getPDocItemID() {
        return pDocItemID;
    }

    public String getCat1ItemID() {
        return cat1ItemID;
    }

    public String getCat2ItemID() {
        return cat2ItemID;
    }

    public String getCat3ItemID() {
        return cat3ItemID;
    }

    public String getDocResID() {
        return docResID;
    }

    public String getDocID() {
        return docID;
    }

    public Date getRecDate() {
        return recDate;
    }

    public String getRemark() {
        return remark;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setDocItemID(String docItemID) {
        this.docItemID = docItemID;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setSeqOrder(Integer seqOrder) {
        this.seqOrder = seqOrder;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setLinkDocItemID(String linkDocItemID) {
        this.linkDocItemID = linkDocItemID;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setItemContent(String itemContent) {
        this.itemContent = itemContent;
    }

    public void setItemHtml(String itemHtml) {
        this.itemHtml = itemHtml;
    }

    public void setItemFormat(String itemFormat) {
        this.itemFormat = itemFormat;
    }

    public void setPDocItemID(String pDocItemID) {
        this.pDocItemID = pDocItemID;
    }

    public void setCat1ItemID(String cat1ItemID) {
        this.cat1ItemID = cat1ItemID;
    }

    public void setCat2ItemID(String cat2ItemID) {
        this.cat2ItemID = cat2ItemID;
    }

    public void setCat3ItemID(String cat3ItemID) {
        this.cat3ItemID = cat3ItemID;
    }

    public void setDocResID(String docResID) {
        this.docResID = docResID;
    }

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public void setRecDate(Date recDate) {
        this.recDate = recDate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }


    /**
     * Assigns every field in declaration order and is what the builder's build() calls, so a new
     * field must be added here, in the builder's fields, its builder setter and build() together.
     */
    public SysDocItem(String docItemID, String itemCode, Integer seqOrder, String itemType, String linkDocItemID, String itemTitle, String itemContent, String itemHtml, String itemFormat, String pDocItemID, String cat1ItemID, String cat2ItemID, String cat3ItemID, String docResID, String docID, Date recDate, String remark, Integer flag) {
        this.docItemID = docItemID;
        this.itemCode = itemCode;
        this.seqOrder = seqOrder;
        this.itemType = itemType;
        this.linkDocItemID = linkDocItemID;
        this.itemTitle = itemTitle;
        this.itemContent = itemContent;
        this.itemHtml = itemHtml;
        this.itemFormat = itemFormat;
        this.pDocItemID = pDocItemID;
        this.cat1ItemID = cat1ItemID;
        this.cat2ItemID = cat2ItemID;
        this.cat3ItemID = cat3ItemID;
        this.docResID = docResID;
        this.docID = docID;
        this.recDate = recDate;
        this.remark = remark;
        this.flag = flag;
    }

    /**
     * Each call returns a fresh builder with all values null, so builders are not shared between
     * callers.
     */
    public static SysDocItemBuilder builder() {
        return new SysDocItemBuilder();
    }

    /**
     * Mirrors every field of SysDocItem; each setter returns the builder itself so calls chain, as
     * in SysDocItem.builder().docID(d).itemTitle(t).build().
     */
    public static class SysDocItemBuilder {
        private String docItemID;
        private String itemCode;
        private Integer seqOrder;
        private String itemType;
        private String linkDocItemID;
        private String itemTitle;
        private String itemContent;
        private String itemHtml;
        private String itemFormat;
        private String pDocItemID;
        private String cat1ItemID;
        private String cat2ItemID;
        private String cat3ItemID;
        private String docResID;
        private String docID;
        private Date recDate;
        private String remark;
        private Integer flag;

        /**
         * Package-private, so code outside this package gets a builder only through
         * SysDocItem.builder().
         */
        SysDocItemBuilder() {
        }

        public SysDocItemBuilder docItemID(String docItemID) {
            this.docItemID = docItemID;
            return this;
        }

        public SysDocItemBuilder itemCode(String itemCode) {
            this.itemCode = itemCode;
            return this;
        }

        public SysDocItemBuilder seqOrder(Integer seqOrder) {
            this.seqOrder = seqOrder;
            return this;
        }

        public SysDocItemBuilder itemType(String itemType) {
            this.itemType = itemType;
            return this;
        }

        public SysDocItemBuilder linkDocItemID(String linkDocItemID) {
            this.linkDocItemID = linkDocItemID;
            return this;
        }

        public SysDocItemBuilder itemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
            return this;
        }

        public SysDocItemBuilder itemContent(String itemContent) {
            this.itemContent = itemContent;
            return this;
        }

        public SysDocItemBuilder itemHtml(String itemHtml) {
            this.itemHtml = itemHtml;
            return this;
        }

        public SysDocItemBuilder itemFormat(String itemFormat) {
            this.itemFormat = itemFormat;
            return this;
        }

        public SysDocItemBuilder pDocItemID(String pDocItemID) {
            this.pDocItemID = pDocItemID;
            return this;
        }

        public SysDocItemBuilder cat1ItemID(String cat1ItemID) {
            this.cat1ItemID = cat1ItemID;
            return this;
        }

        public SysDocItemBuilder cat2ItemID(String cat2ItemID) {
            this.cat2ItemID = cat2ItemID;
            return this;
        }

        public SysDocItemBuilder cat3ItemID(String cat3ItemID) {
            this.cat3ItemID = cat3ItemID;
            return this;
        }

        public SysDocItemBuilder docResID(String docResID) {
            this.docResID = docResID;
            return this;
        }

        public SysDocItemBuilder docID(String docID) {
            this.docID = docID;
            return this;
        }

        public SysDocItemBuilder recDate(Date recDate) {
            this.recDate = recDate;
            return this;
        }

        public SysDocItemBuilder remark(String remark) {
            this.remark = remark;
            return this;
        }

        public SysDocItemBuilder flag(Integer flag) {
            this.flag = flag;
            return this;
        }

        /**
         * Creates a new item from the values collected so far; unlike the two-argument constructor
         * it does not stamp recDate, so an unset date stays null. The builder keeps its values, so
         * calling build() twice yields two separate items with equal fields.
         */
        public SysDocItem build() {
            return new SysDocItem(docItemID, itemCode, seqOrder, itemType, linkDocItemID, itemTitle, itemContent, itemHtml, itemFormat, pDocItemID, cat1ItemID, cat2ItemID, cat3ItemID, docResID, docID, recDate, remark, flag);
        }

        @Override
        public String toString() {
            // Lists every builder value, including the full item text and HTML, so large items
            // produce long strings.
            return "SysDocItem.SysDocItemBuilder(docItemID=" + this.docItemID + ", itemCode=" + this.itemCode + ", seqOrder=" + this.seqOrder + ", itemType=" + this.itemType + ", linkDocItemID=" + this.linkDocItemID + ", itemTitle=" + this.itemTitle + ", itemContent=" + this.itemContent + ", itemHtml=" + this.itemHtml + ", itemFormat=" + this.itemFormat + ", pDocItemID=" + this.pDocItemID + ", cat1ItemID=" + this.cat1ItemID + ", cat2ItemID=" + this.cat2ItemID + ", cat3ItemID=" + this.cat3ItemID + ", docResID=" + this.docResID + ", docID=" + this.docID + ", recDate=" + this.recDate + ", remark=" + this.remark + ", flag=" + this.flag + ")";
        }
    }
}
