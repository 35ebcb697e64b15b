/*
 * Extends the data-source query argument with a template id and two MobileDictionary maps, and
 * answers parameter lookups from those maps through IParamerValueResolver. Input data is searched
 * before share data, so a name present in both takes its value from the input data.
 */
package cn.fenrovex.agp.service.model.layerimgadmin;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.service.model.datasource.QueryDataSourceArgument;

public class LayerImgAdminFetchArgument extends QueryDataSourceArgument implements IParamerValueResolver {

    private String tplId;
    private MobileDictionary inputData;
    private MobileDictionary shareData;

    /**
     * Returns true at the first getValue call that succeeds; returns false when neither does,
     * leaving refObject as getValue left it. What happens with a null dictionary depends on that
     * helper.
     */
    @Override
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject<Object> refObject) {

        if (IParamerValueResolver.getValue(inputData, paramerName, paramerNameRange, refObject)) {
            return true;
        }

        if (IParamerValueResolver.getValue(shareData, paramerName, paramerNameRange, refObject)) {
            return true;
        }
        return false;
    }

    public String getTplId() {
        return tplId;
    }

    public MobileDictionary getInputData() {
        return inputData;
    }

    public MobileDictionary getShareData() {
        return shareData;
    }

    public void setTplId(String tplId) {
        this.tplId = tplId;
    }

    public void setInputData(MobileDictionary inputData) {
        this.inputData = inputData;
    }

    public void setShareData(MobileDictionary shareData) {
        this.shareData = shareData;
    }


}
