/*
 * Carries the arguments for saving vector positions: input and shared data dictionaries, a
 * template expression, the list of positions and two topology ids. As an IParamerValueResolver it
 * answers a parameter lookup by name from the two dictionaries; the other members are plain
 * accessors.
 */
package cn.fenrovex.agp.service.model.vector;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.List;

public class SaveVectorPositionArgument implements IParamerValueResolver {
    private MobileDictionary inputData;
    private MobileDictionary shareData;
    private String tplExpress;
    private List<VectorPosition> items;
    private String topoKeyId;
    private String topoInsId;

    @Override
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject value) {
        // Only a non-blank name with no range is looked up. shareData is tried before inputData,
        // so a shared key hides an input key of the same name.
        if(!StringUtils.isBlank(paramerName) && (paramerNameRange == null || paramerNameRange.length == 0)){
            // containsKey decides the hit, so a key mapped to null still returns true with a null
            // value.
            if(shareData != null && shareData.containsKey(paramerName)){
                value.argValue=shareData.get(paramerName);
                return true;
            }

            if(inputData != null && inputData.containsKey(paramerName)){
                value.argValue=inputData.get(paramerName);
                return true;
            }
        }
        // Every miss clears the out value before returning false, so the caller never sees an
        // earlier value.
        value.argValue=null;
        return false;
    }

    public MobileDictionary getInputData() {
        return inputData;
    }

    public MobileDictionary getShareData() {
        return shareData;
    }

    public String getTplExpress() {
        return tplExpress;
    }

    public List<VectorPosition> getItems() {
        return items;
    }

    public String getTopoKeyId() {
        return topoKeyId;
    }

    public String getTopoInsId() {
        return topoInsId;
    }

    public void setInputData(MobileDictionary inputData) {
        this.inputData = inputData;
    }

    public void setShareData(MobileDictionary shareData) {
        this.shareData = shareData;
    }

    public void setTplExpress(String tplExpress) {
        this.tplExpress = tplExpress;
    }

    public void setItems(List<VectorPosition> items) {
        this.items = items;
    }

    public void setTopoKeyId(String topoKeyId) {
        this.topoKeyId = topoKeyId;
    }

    public void setTopoInsId(String topoInsId) {
        this.topoInsId = topoInsId;
    }
}
