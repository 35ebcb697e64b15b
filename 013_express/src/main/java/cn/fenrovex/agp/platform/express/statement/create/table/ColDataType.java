/*
 * Holds a column data type as it appears in SQL and rebuilds its text in toString. The output puts
 * the type name first, then the argument list, then one bracket pair per array dimension, then the
 * character set. The class has no visitor or formatter hooks; the other nodes only read its string
 * form.
 */
package cn.fenrovex.agp.platform.express.statement.create.table;

import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;

import java.util.ArrayList;
import java.util.List;

/**
 * A column data type as written in SQL, e.g. "varchar (10)", "char CHARACTER SET utf8" or
 * "int[]"; used as the target of CAST.
 */
public class ColDataType {

    private String dataType;
    private List<String> argumentsStringList;
    private String characterSet;
    /**
     * Starts as an empty list, so a new instance prints no brackets. The null check in toString
     * also accepts a list set to null.
     */
    private List<Integer> arrayData = new ArrayList<Integer>();

    public ColDataType() {
    }

    public ColDataType(String dataType) {
        this.dataType = dataType;
    }

    public List<String> getArgumentsStringList() {
        return argumentsStringList;
    }

    public String getDataType() {
        return dataType;
    }

    public void setArgumentsStringList(List<String> list) {
        argumentsStringList = list;
    }

    public void setDataType(String string) {
        dataType = string;
    }

    public String getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    /**
     * Array dimensions; a null entry prints as "[]".
     */
    public List<Integer> getArrayData() {
        return arrayData;
    }

    public void setArrayData(List<Integer> arrayData) {
        this.arrayData = arrayData;
    }

    @Override
    public String toString() {
        StringBuilder arraySpec = new StringBuilder();
        if (arrayData != null) {
            // Each entry yields one pair of brackets, with its number inside when it is not null.
            // With dataType "int" and the list [null, 3], the output is "int[][3]".
            for (Integer item : arrayData) {
                arraySpec.append("[");
                if (item != null) {
                    arraySpec.append(item);
                }
                arraySpec.append("]");
            }
        }
        // Each optional part is added only when it is set. The arguments are preceded by a space,
        // the array suffix is attached directly, and the character set follows " CHARACTER SET ".
        // For example, "char" with character set "utf8" gives "char CHARACTER SET utf8".
        return dataType
                + (argumentsStringList != null ? " " + PlainSelect.getStringList(argumentsStringList, true, true) : "")
                + arraySpec.toString()
                + (characterSet != null ? " CHARACTER SET " + characterSet : "");
    }
}
