/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.Shape (not served): one shape of a page or master, read from its ShapeSheet. Its type is 1 for a plain shape, 2 for a group, 3 for a foreign object (picture) and 4 for a guide.
 */
package com.aspose.diagram;

import com.microsoft.schemas.office.visio.x2012.main.RowType;
import com.microsoft.schemas.office.visio.x2012.main.SectionType;
import com.microsoft.schemas.office.visio.x2012.main.ShapeSheetType;

import java.util.ArrayList;
import java.util.List;

public class Shape {
    public static final int TYPE_SHAPE = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_FOREIGN = 3;
    public static final int TYPE_GUIDE = 4;

    private final ShapeSheetType xml;
    private final Diagram diagram;
    private final Master inheritedMaster;
    private final Cells cells;
    private final List<Shape> shapes = new ArrayList<>();

    Shape(ShapeSheetType xml, Diagram diagram, Master inheritedMaster) {
        this.xml = xml;
        this.diagram = diagram;
        this.inheritedMaster = inheritedMaster;
        this.cells = new Cells(xml);
        if (xml.isSetShapes()) {
            for (ShapeSheetType child : xml.getShapes().getShapeArray()) {
                shapes.add(new Shape(child, diagram, getMaster()));
            }
        }
    }

    public long getID() {
        return xml.getID();
    }

    public int getType() {
        String type = xml.isSetType() ? xml.getType() : "Shape";
        switch (type) {
            case "Group":
                return TYPE_GROUP;
            case "Foreign":
                return TYPE_FOREIGN;
            case "Guide":
                return TYPE_GUIDE;
            default:
                return TYPE_SHAPE;
        }
    }

    public Master getMaster() {
        Master master = xml.isSetMaster() ? diagram.findMaster((int) xml.getMaster()) : inheritedMaster;
        return master != null && master.getShapes().getCount() > 0 ? master : null;
    }

    /**
     * The master's shape named by MasterShape, else the master's first shape.
     */
    public Shape getMasterShape() {
        Master master = getMaster();
        if (master == null) {
            return null;
        }
        if (xml.isSetMasterShape()) {
            Shape found = master.findShape(xml.getMasterShape());
            if (found != null) {
                return found;
            }
        }
        return master.getShapes().get(0);
    }

    Shape findShape(long id) {
        if (getID() == id) {
            return this;
        }
        for (Shape child : shapes) {
            Shape found = child.findShape(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public StyleSheet getLineStyle() {
        return xml.isSetLineStyle() ? new StyleSheet(xml.getLineStyle()) : null;
    }

    public XForm getXForm() {
        return new XForm(cells);
    }

    public TextXForm getTextXForm() {
        return new TextXForm(cells);
    }

    public TextBlock getTextBlock() {
        return new TextBlock(cells);
    }

    public Line getLine() {
        return new Line(cells);
    }

    public Fill getFill() {
        return new Fill(cells);
    }

    public LayerMem getLayerMem() {
        return new LayerMem(cells);
    }

    public ItemCollection<Char> getChars() {
        List<Char> list = new ArrayList<>();
        for (RowType row : Cells.rows(xml, "Character")) {
            list.add(new Char(new Cells(row)));
        }
        return new ItemCollection<>(list);
    }

    public ItemCollection<Para> getParas() {
        List<Para> list = new ArrayList<>();
        for (RowType row : Cells.rows(xml, "Paragraph")) {
            list.add(new Para(new Cells(row)));
        }
        return new ItemCollection<>(list);
    }

    public ItemCollection<Object> getProps() {
        // The items are the raw Property rows of the ShapeSheet XML, not the property objects that
        // Aspose.Diagram's collection holds.
        return new ItemCollection<>(new ArrayList<>(Cells.rows(xml, "Property")));
    }

    public Text getText() {
        if (!xml.isSetText()) {
            return new Text(null);
        }
        // The value list gets a single trimmed run holding all the text, with no character or
        // paragraph markers between runs as Aspose.Diagram gives.
        return new Text(textOf(xml));
    }

    private static String textOf(ShapeSheetType xml) {
        try (org.apache.xmlbeans.XmlCursor cursor = xml.getText().newCursor()) {
            return cursor.getTextValue().trim();
        }
    }

    public ItemCollection<Geom> getGeoms() {
        List<Geom> list = new ArrayList<>();
        for (SectionType section : Cells.sections(xml, "Geometry")) {
            list.add(new Geom(section));
        }
        return new ItemCollection<>(list);
    }

    public ItemCollection<Shape> getShapes() {
        return new ItemCollection<>(shapes);
    }
}
