/*
 * Result of a bulk device creation, holding the created entries as a list of MobileDictionary
 * objects; the list is null until set.
 */
package cn.fenrovex.agp.service.model.map;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

import java.util.List;

public class BatchCreateDeviceResult {

    private List<MobileDictionary> dictionary;

    public List<MobileDictionary> getDictionary() {
        return dictionary;
    }

    public void setDictionary(List<MobileDictionary> dictionary) {
        this.dictionary = dictionary;
    }
}
