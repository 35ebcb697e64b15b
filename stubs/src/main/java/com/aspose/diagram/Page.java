/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.Page (not served): one page of the document with its top-level shapes.
 */
package com.aspose.diagram;

import com.microsoft.schemas.office.visio.x2012.main.PageType;

import java.util.ArrayList;
import java.util.List;

public class Page {
    private final PageType xml;
    private final Diagram diagram;
    final List<Shape> shapes = new ArrayList<>();

    Page(PageType xml, Diagram diagram) {
        this.xml = xml;
        this.diagram = diagram;
    }

    public int getID() {
        return (int) xml.getID();
    }

    public String getName() {
        return xml.isSetName() ? xml.getName() : null;
    }

    public String getNameU() {
        return xml.isSetNameU() ? xml.getNameU() : null;
    }

    public int getBackground() {
        return xml.isSetBackground() && xml.getBackground() ? BoolValue.TRUE : BoolValue.FALSE;
    }

    public Page getBackPage() {
        return xml.isSetBackPage() ? diagram.findPage((int) xml.getBackPage()) : null;
    }

    public PageSheet getPageSheet() {
        return new PageSheet(xml.getPageSheet());
    }

    public ItemCollection<Shape> getShapes() {
        return new ItemCollection<>(shapes);
    }
}
