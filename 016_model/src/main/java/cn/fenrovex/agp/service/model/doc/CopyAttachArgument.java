/*
 * Carries the point, resource and resource-instance ids for an attachment copy, together with a
 * value map and two argument dictionaries that toMap merges into one flat map.
 */
package cn.fenrovex.agp.service.model.doc;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

import java.util.HashMap;
import java.util.Map;

public class CopyAttachArgument {

    private String pointId;
    private String resId;
    private String resinsId;
    /**
     * Not read by toMap; it travels alongside the merged arguments.
     */
    private HashMap<String,Object> values;

    private MobileDictionary inputArgument;
    private MobileDictionary sharedArgument;

    /**
     * Input arguments are copied first and shared arguments only fill keys that are still missing,
     * so on a clash the input value wins: input {a:1} and shared {a:2,b:3} give {a:1,b:3}. Either
     * dictionary may be null and is then skipped, and with both null the result is an empty map.
     */
    public Map toMap(){
        Map map = new HashMap();
        if(inputArgument!=null){
            map.putAll(inputArgument);
        }
        if(sharedArgument!=null){
            for (String key : sharedArgument.getKeySet()) {
                map.putIfAbsent(key, sharedArgument.get(key));
            }
        }

        return map;
    }


    public String getPointId() {
        return pointId;
    }

    public String getResId() {
        return resId;
    }

    public String getResinsId() {
        return resinsId;
    }

    public HashMap<String, Object> getValues() {
        return values;
    }

    public MobileDictionary getInputArgument() {
        return inputArgument;
    }

    public MobileDictionary getSharedArgument() {
        return sharedArgument;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResinsId(String resinsId) {
        this.resinsId = resinsId;
    }

    public void setValues(HashMap<String, Object> values) {
        this.values = values;
    }

    public void setInputArgument(MobileDictionary inputArgument) {
        this.inputArgument = inputArgument;
    }

    public void setSharedArgument(MobileDictionary sharedArgument) {
        this.sharedArgument = sharedArgument;
    }
}
