/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.PageSheet (not served): the ShapeSheet of a page: its properties and layers.
 */
package com.aspose.diagram;

import com.microsoft.schemas.office.visio.x2012.main.PageSheetType;
import com.microsoft.schemas.office.visio.x2012.main.RowType;

import java.util.ArrayList;
import java.util.List;

public class PageSheet {
    private final PageSheetType xml;

    PageSheet(PageSheetType xml) {
        this.xml = xml;
    }

    public PageProps getPageProps() {
        return new PageProps(new Cells(xml));
    }

    public ItemCollection<Layer> getLayers() {
        List<Layer> layers = new ArrayList<>();
        for (RowType row : Cells.rows(xml, "Layer")) {
            layers.add(new Layer(row));
        }
        return new ItemCollection<>(layers);
    }
}
