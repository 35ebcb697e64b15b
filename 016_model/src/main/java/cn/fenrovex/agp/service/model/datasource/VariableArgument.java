/*
 * Holds three parameter dictionaries and merges them into one plain map through toMap. Any
 * dictionary may be null and is then skipped.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

import java.util.HashMap;
import java.util.Map;

public class VariableArgument
{
    private static final long serialVersionUID = 1L;// 序列化ID
    private MobileDictionary inputArgument;
    private MobileDictionary sharedArgument;
    private   MobileDictionary extArgument;

    // ext values override input values; shared values only fill keys not yet present
    public Map toMap()
    {
        // Example: input {a:1}, ext {a:2, b:3} and shared {b:9, c:4} give {a:2, b:3, c:4}.
        Map map = new HashMap();
        if (inputArgument != null)
        {
            map.putAll(inputArgument);
        }
        if (extArgument != null)
        {
            map.putAll(extArgument);
        }
        if (sharedArgument != null)
        {
            for(String key :sharedArgument.getKeySet()){
                // With HashMap, putIfAbsent also replaces a key that is present with a null value,
                // so a shared value fills that key too.
                map.putIfAbsent(key, sharedArgument.get(key));
            }
        }
        return map;
    }
    public MobileDictionary getInputArgument()
    {
        return this.inputArgument;
    }

    public MobileDictionary getSharedArgument()
    {
        return this.sharedArgument;
    }

    public MobileDictionary getExtArgument()
    {
        return this.extArgument;
    }


    public void setInputArgument(MobileDictionary inputArgument)
    {
        this.inputArgument = inputArgument;
    }

    public void setSharedArgument(MobileDictionary sharedArgument)
    {
        this.sharedArgument = sharedArgument;
    }

    public void setExtArgument(MobileDictionary extArgument)
    {
        this.extArgument = extArgument;
    }

}
