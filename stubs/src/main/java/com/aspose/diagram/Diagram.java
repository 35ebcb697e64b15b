/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.Diagram (not served): a Visio drawing (.vsdx) read with Apache POI: the OPC package and the Visio 2012 schema classes of POI's XDGF (document colours, masters, pages and their shapes).
 */
package com.aspose.diagram;

import com.microsoft.schemas.office.visio.x2012.main.ColorEntryType;
import com.microsoft.schemas.office.visio.x2012.main.MasterType;
import com.microsoft.schemas.office.visio.x2012.main.MastersDocument;
import com.microsoft.schemas.office.visio.x2012.main.PageContentsDocument;
import com.microsoft.schemas.office.visio.x2012.main.PageType;
import com.microsoft.schemas.office.visio.x2012.main.PagesDocument;
import com.microsoft.schemas.office.visio.x2012.main.ShapeSheetType;
import com.microsoft.schemas.office.visio.x2012.main.VisioDocumentDocument1;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;

public class Diagram {
    private static final String REL = "http://schemas.microsoft.com/visio/2010/relationships/";

    private final List<ColorEntry> colors = new ArrayList<>();
    private final List<Master> masters = new ArrayList<>();
    private final List<Page> pages = new ArrayList<>();

    public Diagram(String fileName) throws Exception {
        // Only a zip-based .vsdx package is opened here, read-only, whereas Aspose.Diagram also
        // loads binary .vsd files and other Visio formats.
        try (OPCPackage pkg = OPCPackage.open(fileName, PackageAccess.READ)) {
            PackagePart documentPart = pkg.getPart(pkg.getRelationshipsByType(REL + "document").getRelationship(0));
            try (InputStream in = documentPart.getInputStream()) {
                VisioDocumentDocument1 doc = VisioDocumentDocument1.Factory.parse(in);
                if (doc.getVisioDocument().isSetColors()) {
                    for (ColorEntryType entry : doc.getVisioDocument().getColors().getColorEntryArray()) {
                        colors.add(new ColorEntry((int) entry.getIX(), entry.getRGB()));
                    }
                }
            }
            for (PackageRelationship rel : documentPart.getRelationshipsByType(REL + "masters")) {
                PackagePart mastersPart = documentPart.getRelatedPart(rel);
                try (InputStream in = mastersPart.getInputStream()) {
                    for (MasterType mt : MastersDocument.Factory.parse(in).getMasters().getMasterArray()) {
                        masters.add(new Master((int) mt.getID()));
                    }
                }
                // shapes are read once every master exists, since a shape may name another master
                try (InputStream in = mastersPart.getInputStream()) {
                    for (MasterType mt : MastersDocument.Factory.parse(in).getMasters().getMasterArray()) {
                        Master master = findMaster((int) mt.getID());
                        PackagePart contents = mastersPart.getRelatedPart(mastersPart.getRelationship(mt.getRel().getId()));
                        master.shapes.addAll(readShapes(contents));
                    }
                }
            }
            for (PackageRelationship rel : documentPart.getRelationshipsByType(REL + "pages")) {
                PackagePart pagesPart = documentPart.getRelatedPart(rel);
                try (InputStream in = pagesPart.getInputStream()) {
                    for (PageType pt : PagesDocument.Factory.parse(in).getPages().getPageArray()) {
                        Page page = new Page(pt, this);
                        pages.add(page);
                        PackagePart contents = pagesPart.getRelatedPart(pagesPart.getRelationship(pt.getRel().getId()));
                        page.shapes.addAll(readShapes(contents));
                    }
                }
            }
        }
    }

    private List<Shape> readShapes(PackagePart contents) throws Exception {
        List<Shape> list = new ArrayList<>();
        try (InputStream in = contents.getInputStream()) {
            PageContentsDocument doc = PageContentsDocument.Factory.parse(in);
            if (doc.getPageContents().isSetShapes()) {
                for (ShapeSheetType st : doc.getPageContents().getShapes().getShapeArray()) {
                    list.add(new Shape(st, this, null));
                }
            }
        }
        return list;
    }

    Master findMaster(int id) {
        for (Master master : masters) {
            if (master.getID() == id) {
                return master;
            }
        }
        return null;
    }

    Page findPage(int id) {
        for (Page page : pages) {
            if (page.getID() == id) {
                return page;
            }
        }
        return null;
    }

    public ItemCollection<ColorEntry> getColors() {
        return new ItemCollection<>(colors);
    }

    public ItemCollection<Master> getMasters() {
        return new ItemCollection<>(masters);
    }

    public ItemCollection<Page> getPages() {
        return new ItemCollection<>(pages);
    }
}
