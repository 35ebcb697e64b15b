/*
 * Stand-in for Spire.Doc's com.spire.doc.Section (not served): one Word section, held as copies of
 * its body elements (paragraphs and tables) in WordprocessingML.
 */
package com.spire.doc;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlObject;

public class Section {
    final List<XmlObject> elements = new ArrayList<>();

    public Section deepClone() {
        Section copy = new Section();
        for (XmlObject element : elements) {
            copy.elements.add(element.copy());
        }
        return copy;
    }
}
