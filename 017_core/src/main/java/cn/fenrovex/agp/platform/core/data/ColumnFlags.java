/*
 * Wraps an int of column flags: the public constants are built by constant(), which marks them
 * read-only so setValue on them returns without change, while instances from either constructor
 * are plain mutable holders. hasFlag tests containment by masking the argument's bits against this
 * value, and getValue gives the raw int for exact comparison. readOnly is transient, so a constant
 * that is serialized and read back arrives as a separate, writable instance.
 */
package cn.fenrovex.agp.platform.core.data;

import java.io.Serializable;

/**
 * Column flags. Values below ExtField are single bits that combine with '|' and are tested with
 * hasFlag; values from ExtField up are whole codes compared with getValue.
 * The shared constants are read-only (setValue leaves them unchanged): build a new ColumnFlags to
 * combine flags.
 */
public class ColumnFlags implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final ColumnFlags None = constant(0);
    public static final ColumnFlags Key = constant(1);
    public static final ColumnFlags Code = constant(1 << 1);
    public static final ColumnFlags DataVersion = constant(1 << 2);
    public static final ColumnFlags ModifyUser = constant(1 << 3);
    public static final ColumnFlags ModifyDate = constant(1 << 4);
    public static final ColumnFlags Password = constant(1 << 5);
    public static final ColumnFlags PhoneNum = constant(1 << 6);
    public static final ColumnFlags MobileNum = constant(1 << 7);
    public static final ColumnFlags EMail = constant(1 << 8);
    public static final ColumnFlags WeiXinNum = constant(1 << 9);
    public static final ColumnFlags BankAccount = constant(1 << 10);
    public static final ColumnFlags UniqueKey = constant(1 << 11);
    public static final ColumnFlags IdCard = constant(1 << 12);
    public static final ColumnFlags ZipCode = constant(1 << 13);
    public static final ColumnFlags Increase = constant(1 << 14);
    public static final ColumnFlags UserAccount = constant(1 << 15);
    public static final ColumnFlags IsInput = constant(1 << 16);
    public static final ColumnFlags IsOutput = constant(1 << 17);
    public static final ColumnFlags IsShared = constant(1 << 18);

    /**
     * Codes from here up all carry bit 20 plus a small count in the low bits, so masking mixes
     * them with the single-bit flags: Geometry is (1 << 20) + 3, which has bits 0 and 1 set, so
     * hasFlag(Key) and hasFlag(Code) are true on it, and hasFlag(ExtField) is true on every code.
     */
    public static final ColumnFlags ExtField = constant(1 << 20);
    public static final ColumnFlags Longitudes = constant((1 << 20) + 1);
    public static final ColumnFlags Latitudes = constant((1 << 20) + 2);
    public static final ColumnFlags Geometry = constant((1 << 20) + 3);
    public static final ColumnFlags SupType = constant((1 << 20) + 4);
    public static final ColumnFlags SupId = constant((1 << 20) + 5);
    public static final ColumnFlags StType = constant((1 << 20) + 6);
    public static final ColumnFlags StId = constant((1 << 20) + 7);
    public static final ColumnFlags EndType = constant((1 << 20) + 8);
    public static final ColumnFlags EndId = constant((1 << 20) + 9);
    public static final ColumnFlags UserLength = constant((1 << 20) + 10);

    private int value;
    private transient boolean readOnly;

    public ColumnFlags() {
    }

    public ColumnFlags(int value) {
        this.value = value;
    }

    private static ColumnFlags constant(int value) {
        ColumnFlags f = new ColumnFlags(value);
        f.readOnly = true;
        return f;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        if (readOnly) {
            return;
        }
        this.value = value;
    }

    /**
     * True when every bit of flag is set here (None is always contained).
     */
    public boolean hasFlag(ColumnFlags flag) {
        if (flag == null) {
            return false;
        }
        // Example: for value 3 (Key | Code), hasFlag(Code) gives 3 & 2 == 2, true; a flag of value
        // 33 (Key | Password) gives 3 & 33 == 1, not 33, so false. A null flag is never contained.
        return (value & flag.value) == flag.value;
    }
}
