/*
 * Stand-in for Spire.Doc's com.spire.doc.SectionCollection (not served): the sections of a Document;
 * adding one appends its elements to the owning document.
 */
package com.spire.doc;

import java.util.ArrayList;
import java.util.List;

public class SectionCollection {
    private final Document owner;
    private final List<Section> sections = new ArrayList<>();

    SectionCollection(Document owner) {
        this.owner = owner;
    }

    void reset(List<Section> read) {
        sections.clear();
        sections.addAll(read);
    }

    public int getCount() {
        return sections.size();
    }

    public Section get(int index) {
        return sections.get(index);
    }

    /**
     * Only appends elements to the owner; Spire.Doc adds a new section.
     */
    public void add(Section section) {
        owner.append(section.elements);
    }
}
