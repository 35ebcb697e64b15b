/*
 * Carries an XML string together with input and shared parameter dictionaries. It only stores
 * them; there is no conversion logic here and no checks.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

public class XmlToJsonArg {

    private String xml;

    private MobileDictionary inputArgument;
    private MobileDictionary sharedArgument;

    public void setXml(String xml) {
        this.xml = xml;
    }

    public void setInputArgument(MobileDictionary inputArgument) {
        this.inputArgument = inputArgument;
    }

    public void setSharedArgument(MobileDictionary sharedArgument) {
        this.sharedArgument = sharedArgument;
    }

    public String getXml() {
        return xml;
    }

    public MobileDictionary getInputArgument() {
        return inputArgument;
    }

    public MobileDictionary getSharedArgument() {
        return sharedArgument;
    }
}
