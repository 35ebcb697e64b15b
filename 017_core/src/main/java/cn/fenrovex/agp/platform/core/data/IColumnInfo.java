package cn.fenrovex.agp.platform.core.data;

/**
 * Metadata of one column (or parameter) of a resource, data source or policy.
 */
public interface IColumnInfo {

    String getColId();

    String getColumnName();

    String getStorageName();

    String getDisplay();

    DataType getDataType();

    ColumnFlags getFlags();

    Object getDefaultValue();

    String getColumnExpress();

    String getSumExpress();

    ColumnRelation getRelation();

    String getRelationId();

    String getRefAid();

    Integer getIsalways();

    boolean isNotNull();

    boolean isKeyColumn();

    boolean isExpressColumn();

    boolean isVirtualColumn();

    boolean isPassWordColumn();

    IColumnInfoOwner getColumnOwner();

    /**
     * Whether values of this column are stored encrypted.
     */
    default boolean needEncrypt() {
        // Plain storage by default; implementations override this to store values encrypted.
        return false;
    }

    /**
     * An image column names its picture source in the reference attribute, e.g. "image=xxxx";
     * its values are image ids to be turned into paths.
     */
    default boolean checkImageColumn() {
        return startsWithWord(getRefAid(), "image");
    }

    /**
     * A key-name-parent column shows the display names of a record's whole parent chain. It is
     * marked by the reference attribute "keyNameParent" or by an expression
     * keyNameParent('id','table','filter','parentId','type').
     */
    default boolean checkKeyNameParentColumn() {
        return startsWithWord(getRefAid(), "keyNameParent") || startsWithWord(getColumnExpress(), "keyNameParent");
    }

    private static boolean startsWithWord(String text, String word) {
        if (text == null) {
            return false;
        }
        String t = text.trim();
        // Case-insensitive prefix test; regionMatches returns false when the text is shorter than
        // the word.
        if (!t.regionMatches(true, 0, word, 0, word.length())) {
            return false;
        }
        // The word must end the text or be followed by a non-alphanumeric, so "image=x" and
        // "image(" match but "images" does not.
        return t.length() == word.length() || !Character.isLetterOrDigit(t.charAt(word.length()));
    }
}
