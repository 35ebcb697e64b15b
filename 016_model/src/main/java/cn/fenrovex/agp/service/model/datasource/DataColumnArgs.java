/*
 * Holds input and shared argument dictionaries plus a resource id and column name, and resolves
 * parameter names against the two dictionaries.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.RefObject;

public class DataColumnArgs implements IParamerValueResolver {

    /**
     * Checks sharedArgument before inputArgument, so a name present in both resolves to the shared
     * value; the name range is passed to both lookups unchanged. False means neither dictionary
     * supplied the name, and resId and colName play no part in the lookup.
     */
    @Override
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject<Object> value) {
        if (IParamerValueResolver.getValue(this.sharedArgument, paramerName,
                paramerNameRange, value))
            return true;
        else if (IParamerValueResolver.getValue(this.inputArgument, paramerName,
                paramerNameRange, value))
            return true;

        return false;
    }

    /**
     * @return the inputArgument
     */
    public MobileDictionary getInputArgument() {
        return inputArgument;
    }

    /**
     * @return the sharedArgument
     */
    public MobileDictionary getSharedArgument() {
        return sharedArgument;
    }

    /**
     * @return the resId
     */
    public String getResId() {
        return resId;
    }

    /**
     * @return the colName
     */
    public String getColName() {
        return colName;
    }

    /**
     * @param inputArgument the inputArgument to set
     */
    public void setInputArgument(MobileDictionary inputArgument) {
        this.inputArgument = inputArgument;
    }

    /**
     * @param sharedArgument the sharedArgument to set
     */
    public void setSharedArgument(MobileDictionary sharedArgument) {
        this.sharedArgument = sharedArgument;
    }

    /**
     * @param resId the resId to set
     */
    public void setResId(String resId) {
        this.resId = resId;
    }

    /**
     * @param colName the colName to set
     */
    public void setColName(String colName) {
        this.colName = colName;
    }

    /**
     * Both dictionaries are null until set; how a lookup treats a null dictionary is decided
     * inside IParamerValueResolver.getValue.
     */
    private MobileDictionary inputArgument;
    private MobileDictionary sharedArgument;
    private String resId;
    private String colName;
}
