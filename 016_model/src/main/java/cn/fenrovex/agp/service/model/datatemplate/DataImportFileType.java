package cn.fenrovex.agp.service.model.datatemplate;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * Lists the source file kinds for a data import, and maps each kind to a resource name through
 * toResource.
 */
public enum DataImportFileType implements EnumUtil.IEnumValue {
    Excel,
    TxtTable,
    Txt,
    Xml,
    OdbcTable;

    /**
     * Passes Excel to EnumUtil as the fallback value for this lookup.
     */
    public static DataImportFileType valueOf(Integer id) {
        return EnumUtil.valueOf(DataImportFileType.values(), id, DataImportFileType.Excel);
    }

    public String toResource() {
        switch (this) {
            case Excel:
                return "excel";
            case Txt:
            case TxtTable:
                return "txt";
            case OdbcTable:
                // OdbcTable and Xml have no resource name and give an empty string.
                return "";
            case Xml:
                return "";
        }
        // Needed because the compiler does not treat the switch as covering every constant.
        return "";
    }


}
