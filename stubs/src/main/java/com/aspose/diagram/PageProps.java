/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.PageProps (not served): the page size and scale cells of a page.
 */
package com.aspose.diagram;

public class PageProps {
    private final Cells cells;

    PageProps(Cells cells) {
        this.cells = cells;
    }

    public DoubleValue getPageWidth() { return cells.dbl("PageWidth"); }

    public DoubleValue getPageHeight() { return cells.dbl("PageHeight"); }

    public DoubleValue getPageScale() { return cells.dbl("PageScale"); }

    public DoubleValue getDrawingScale() { return cells.dbl("DrawingScale"); }
}
