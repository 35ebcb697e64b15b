/*
 * Builds a .docx through a moving insertion point. body is the container that receives new
 * paragraphs: the document, a header, or a table cell. The current paragraph and run are created
 * on first use and set to null whenever the position moves, so the next write starts fresh there.
 * Tables nest through a stack of TableState, innermost on top: startTable, then getOrInsertRow per
 * row, startCell and endCell per cell, endRow, and endTable, which writes the column grid. Row
 * spans are recorded when a cell starts and filled in later as continuing merged cells on the rows
 * below.
 */
package cn.fenrovex.agp.module.doc.office.util.word.export;

import cn.fenrovex.agp.module.doc.office.util.word.analysis.Category;
import cn.fenrovex.agp.module.doc.office.util.word.analysis.PageRefs;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.wp.usermodel.HeaderFooterType;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.TableRowHeightRule;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTMarkupRange;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGrid;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STFldCharType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTabTlc;

/**
 * Writes a Word document piece by piece at a moving position, for HtmlToWordOutput: paragraphs and
 * runs go to the body, to the header between createHeader and endHeaderOrFooter, or to the current
 * table cell between startCell and endCell. Sizes are in twips (UnitConverter.convertToPos).
 */
public class XWPFDocumentBuilder {
    private final XWPFDocument document;
    /**
     * This is where insertParagraph adds paragraphs; a table compares it with its current cell to
     * tell whether writing is inside that cell.
     */
    private IBody body;
    /**
     * Null means none yet: getParagraph and getRun create one at the current position when asked.
     */
    private XWPFParagraph paragraph;
    private XWPFRun run;
    /**
     * The paragraph holding the start of the TOC field; addItem2TOC inserts entries after it.
     */
    private XWPFParagraph tocParagraph;
    /**
     * Open tables, innermost first; empty when writing outside any table.
     */
    private final Deque<TableState> tables = new ArrayDeque<>();

    /**
     * One open table: its current row and cell, and the grid slots taken by row spans from above
     * (row index to column index to the column span).
     */
    private static class TableState {
        XWPFTable table;
        /**
         * The body in effect when the table started, which endCell and endTable return to.
         */
        IBody outerBody;
        /**
         * Stays -1 until the first getOrInsertRow.
         */
        int rowIndex = -1;
        /**
         * The grid column where the next cell starts, moved on by each cell's column span.
         */
        int colIndex;
        XWPFTableRow row;
        XWPFTableCell cell;
        /**
         * True right after startCell, so the first paragraph reuses one the cell may already hold
         * instead of adding another.
         */
        boolean cellFresh;
        /**
         * The widest row so far, in grid columns; endTable divides the width by it.
         */
        int cols;
        final Map<Integer, Map<Integer, Integer>> rowSpans = new HashMap<>();
    }

    public XWPFDocumentBuilder(XWPFDocument document) {
        this.document = document;
        this.body = document;
    }

    public XWPFParagraph getParagraph() {
        if (paragraph == null)
            insertParagraph();
        return paragraph;
    }

    public XWPFRun getRun() {
        if (run == null)
            createCurrenRun();
        return run;
    }

    public XWPFTableCell getCell() {
        TableState state = tables.peek();
        return state == null ? null : state.cell;
    }

    public void insertParagraph() {
        TableState state = tables.peek();
        // Inside a table, paragraphs go to the current cell only while body is that cell.
        if (state != null && state.cell != null && body == state.cell) {
            if (state.cellFresh && !state.cell.getParagraphs().isEmpty()) {
                paragraph = state.cell.getParagraphs().get(0);
                state.cellFresh = false;
            } else {
                paragraph = state.cell.addParagraph();
            }
        } else if (body instanceof XWPFHeader) {
            paragraph = ((XWPFHeader) body).createParagraph();
        } else if (body instanceof XWPFFooter) {
            paragraph = ((XWPFFooter) body).createParagraph();
        } else {
            paragraph = document.createParagraph();
        }
        // A new paragraph has no run yet, so the next text creates one.
        run = null;
    }

    public void createCurrenRun() {
        run = getParagraph().createRun();
    }

    public void clearStyle() {
        // This drops all character formatting of the current run; with no run yet there is nothing
        // to clear.
        if (run != null && run.getCTR().isSetRPr())
            run.getCTR().unsetRPr();
    }

    /**
     * Writes text into the current run; line breaks become breaks and tabs become tabs.
     */
    public void setCellText(String text) {
        if (text == null)
            return;
        XWPFRun r = getRun();
        // The -1 limit keeps trailing empty pieces, so "a\n" still adds the break after "a". For
        // "a\tb\nc" the run gets text a, a tab, text b, a break and text c.
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0)
                r.addBreak();
            String[] parts = lines[i].split("\t", -1);
            for (int j = 0; j < parts.length; j++) {
                if (j > 0)
                    r.addTab();
                if (!parts[j].isEmpty())
                    r.setText(parts[j], r.getCTR().sizeOfTArray());
            }
        }
    }

    public void setFontSize(int size) {
        getRun().setFontSize(size);
    }

    public void setFontSize(double size) {
        getRun().setFontSize(size);
    }

    public void setFontName(String name) {
        if (name != null)
            getRun().setFontFamily(name);
    }

    public void setBold(boolean bold) {
        getRun().setBold(bold);
    }

    public void setBackgroupColor(String hexColor) {
        XWPFRun r = getRun();
        // The run's first shading element is reused if there is one; otherwise run properties are
        // created if absent and a shading is added.
        CTShd shd = r.getCTR().isSetRPr() && r.getCTR().getRPr().sizeOfShdArray() > 0 ? r.getCTR().getRPr().getShdArray(0)
                : (r.getCTR().isSetRPr() ? r.getCTR().getRPr() : r.getCTR().addNewRPr()).addNewShd();
        // A clear pattern with a fill shows the fill as a plain background; hexColor is written as
        // given, such as "FFFF00".
        shd.setVal(STShd.CLEAR);
        shd.setColor("auto");
        shd.setFill(hexColor);
    }

    public void setAlignment(ParagraphAlignment alignment) {
        getParagraph().setAlignment(alignment);
    }

    public void breakPage() {
        // The break gets its own run, and run is cleared so later text goes into a new run after
        // it.
        getParagraph().createRun().addBreak(BreakType.PAGE);
        run = null;
    }

    public void startRefContent(int level, BigInteger bookMarkId, String bookMarkName) {
        // Start and end are matched by id, so endRefContent must get the same id; each is appended
        // to the current paragraph.
        CTBookmark start = getParagraph().getCTP().addNewBookmarkStart();
        start.setId(bookMarkId);
        start.setName(bookMarkName);
    }

    public void endRefContent(BigInteger bookMarkId) {
        CTMarkupRange end = getParagraph().getCTP().addNewBookmarkEnd();
        end.setId(bookMarkId);
    }

    public void createHeader() {
        // Writing moves to a new default header until endHeaderOrFooter returns it to the document
        // body.
        body = document.createHeader(HeaderFooterType.DEFAULT);
        paragraph = null;
        run = null;
    }

    public void endHeaderOrFooter() {
        body = document;
        paragraph = null;
        run = null;
    }

    /**
     * A centred PAGE field in the default footer.
     */
    public void createDefaultFooter() {
        XWPFFooter footer = document.createFooter(HeaderFooterType.DEFAULT);
        XWPFParagraph p = footer.createParagraph();
        p.setAlignment(ParagraphAlignment.CENTER);
        // "1" is the shown result until Word updates the field with the real page number.
        addField(p, "PAGE", "1");
    }

    /**
     * Starts a TOC field with the given instruction; its entries are written by addItem2TOC.
     */
    public void createCustomTOC(String instruction) {
        insertParagraph();
        tocParagraph = paragraph;
        XWPFRun begin = paragraph.createRun();
        begin.getCTR().addNewFldChar().setFldCharType(STFldCharType.BEGIN);
        XWPFRun instr = paragraph.createRun();
        // Spaces around the instruction keep it apart from the field characters.
        instr.getCTR().addNewInstrText().setStringValue(" " + instruction.trim() + " ");
        paragraph.createRun().getCTR().addNewFldChar().setFldCharType(STFldCharType.SEPARATE);
        // The field is left open after its separator, and writing moves past it; addItem2TOC
        // supplies the result and the end.
        paragraph = null;
        run = null;
    }

    /**
     * One paragraph per category after the TOC start: its text, a dotted tab and its page number,
     * indented by level; the field ends after the last entry.
     */
    public void addItem2TOC(PageRefs pageRefs) {
        if (tocParagraph == null)
            return;
        XWPFParagraph anchor = tocParagraph;
        List<Category> categories = pageRefs.getCategories();
        for (Category category : categories) {
            // Each entry goes right after the previous one, so entries keep their order and stay
            // ahead of anything written after the TOC start.
            anchor = insertAfter(anchor);
            // The indent is 420 twips per level below the first: levels 1, 2 and 3 get 0, 420 and
            // 840, and levels under 1 are held at 0.
            anchor.setIndentationLeft(Math.max(0, category.getLevel() - 1) * 420);
            // A right tab at 9000 twips with a dot leader pushes the page number to the right,
            // behind a row of dots.
            anchor.getCTPPr().addNewTabs().addNewTab();
            anchor.getCTPPr().getTabs().getTabArray(0).setVal(STTabJc.RIGHT);
            anchor.getCTPPr().getTabs().getTabArray(0).setLeader(STTabTlc.DOT);
            anchor.getCTPPr().getTabs().getTabArray(0).setPos(BigInteger.valueOf(9000));
            XWPFRun entry = anchor.createRun();
            entry.setText(category.getText() == null ? "" : category.getText().trim());
            entry.addTab();
            entry.setText(String.valueOf(category.getPageNo()), entry.getCTR().sizeOfTArray());
        }
        // The field ends in the last entry, or in the TOC paragraph itself when there are no
        // categories.
        anchor.createRun().getCTR().addNewFldChar().setFldCharType(STFldCharType.END);
    }

    private XWPFParagraph insertAfter(XWPFParagraph p) {
        // The cursor goes to the end of the paragraph's element and one token further, the point
        // just after it. The new paragraph is inserted there in the document body, so this works
        // only for a TOC in the body.
        try (XmlCursor cursor = p.getCTP().newCursor()) {
            cursor.toEndToken();
            cursor.toNextToken();
            return document.insertNewParagraph(cursor);
        }
    }

    /**
     * Begin, instruction, separator, shown result and end each get a run of their own, as a
     * complex field is laid out.
     */
    private static void addField(XWPFParagraph p, String instruction, String shown) {
        p.createRun().getCTR().addNewFldChar().setFldCharType(STFldCharType.BEGIN);
        p.createRun().getCTR().addNewInstrText().setStringValue(" " + instruction + " ");
        p.createRun().getCTR().addNewFldChar().setFldCharType(STFldCharType.SEPARATE);
        p.createRun().setText(shown);
        p.createRun().getCTR().addNewFldChar().setFldCharType(STFldCharType.END);
    }

    /**
     * Page size and margins of the whole document (the body's section).
     */
    public void setPageMargins(int left, int top, int right, int bottom, int width, int height) {
        // The body's own section properties govern the last section, or the whole document when no
        // paragraph ends a section earlier.
        CTSectPr sectPr = document.getDocument().getBody().isSetSectPr() ? document.getDocument().getBody().getSectPr()
                : document.getDocument().getBody().addNewSectPr();
        fillSection(sectPr, left, top, right, bottom, width, height);
    }

    /**
     * Ends a section at a new paragraph, with its own page size and margins.
     */
    public void addParagraphSection(int left, int top, int right, int bottom, int width, int height) {
        insertParagraph();
        // Section properties in this paragraph end the section here; content written afterwards
        // belongs to the next section.
        fillSection(paragraph.getCTPPr().addNewSectPr(), left, top, right, bottom, width, height);
        paragraph = null;
        run = null;
    }

    private static void fillSection(CTSectPr sectPr, int left, int top, int right, int bottom, int width, int height) {
        // Width and height are written only when positive, so 0 keeps the current page size;
        // margins are always written.
        if (width > 0 || height > 0) {
            CTPageSz size = sectPr.isSetPgSz() ? sectPr.getPgSz() : sectPr.addNewPgSz();
            if (width > 0)
                size.setW(BigInteger.valueOf(width));
            if (height > 0)
                size.setH(BigInteger.valueOf(height));
        }
        CTPageMar mar = sectPr.isSetPgMar() ? sectPr.getPgMar() : sectPr.addNewPgMar();
        mar.setLeft(BigInteger.valueOf(left));
        mar.setTop(BigInteger.valueOf(top));
        mar.setRight(BigInteger.valueOf(right));
        mar.setBottom(BigInteger.valueOf(bottom));
    }

    public void startTable() {
        TableState state = new TableState();
        state.outerBody = body;
        TableState outer = tables.peek();
        // For a nested table, the new table's XML goes into the cell, and the table is registered
        // as the cell's last table.
        if (outer != null && outer.cell != null && body == outer.cell) {
            XWPFTableCell cell = outer.cell;
            state.table = new XWPFTable(cell.getCTTc().addNewTbl(), cell, 0, 0);
            cell.insertTable(cell.getTables().size(), state.table);
            // The cell's first paragraph lies before this table, so later text in the cell must
            // not go back into it.
            outer.cellFresh = false;
        } else if (body instanceof XWPFHeader) {
            state.table = ((XWPFHeader) body).createTable(1, 1);
        } else {
            state.table = document.createTable();
        }
        // both make one row with one cell; rows come from getOrInsertRow
        state.table.removeRow(0);
        // The new table is pushed on top, so rows and cells now refer to it.
        tables.push(state);
        paragraph = null;
        run = null;
    }

    /**
     * Closes the table and writes its grid (one column per slot of its widest row, sharing the text
     * width of a page), which Word and the Word to PDF conversion lay the cells out by.
     */
    public void endTable() {
        // Closing the last row first fills its trailing spanned slots and counts its width;
        // endTable must follow a matching startTable.
        endRow();
        TableState state = tables.pop();
        CTTbl tbl = state.table.getCTTbl();
        CTTblGrid grid = tbl.getTblGrid() == null ? tbl.addNewTblGrid() : tbl.getTblGrid();
        // Any existing grid columns are replaced.
        while (grid.sizeOfGridColArray() > 0)
            grid.removeGridCol(0);
        for (int i = 0; i < state.cols; i++)
            grid.addNewGridCol().setW(BigInteger.valueOf(9000 / state.cols));
        body = state.outerBody;
        // a cell ends with a paragraph, so one follows a table in a cell and takes the text after it
        paragraph = body instanceof XWPFTableCell ? ((XWPFTableCell) body).addParagraph() : null;
        run = null;
    }

    public XWPFTableRow getOrInsertRow(int rowIndex) {
        TableState state = tables.peek();
        // Missing rows up to rowIndex are appended, so asking for row 2 of an empty table adds
        // rows 0, 1 and 2 and returns the last; an existing row is reused.
        XWPFTableRow row = state.table.getRow(rowIndex);
        if (row == null) {
            while (state.table.getNumberOfRows() <= rowIndex)
                row = state.table.insertNewTableRow(state.table.getNumberOfRows());
        }
        state.row = row;
        state.rowIndex = rowIndex;
        // The row starts at column 0 with no cell. endRow is not called here, so the previous
        // row's trailing spans are filled only if the caller ends that row first.
        state.colIndex = 0;
        state.cell = null;
        return row;
    }

    public void setRowHeight(XWPFTableRow row, int height, boolean exact) {
        row.setHeight(height);
        // An exact height is fixed; otherwise it is a minimum that the content can grow.
        row.setHeightRule(exact ? TableRowHeightRule.EXACT : TableRowHeightRule.AT_LEAST);
    }

    /**
     * The next free cell of the current row; slots taken by a row span from above get continuing
     * merged cells first. A span of 0 counts as 1.
     */
    public void startCell(int rowSpan, int colSpan) {
        TableState state = tables.peek();
        // Without a current row the call does nothing, and body stays where it was.
        if (state == null || state.row == null)
            return;
        // Slots taken by spans from above come first, so the new cell starts after them.
        fillSpannedSlots(state);
        XWPFTableCell cell = state.row.addNewTableCell();
        int span = Math.max(1, colSpan);
        CTTcPr tcPr = cell.getCTTc().isSetTcPr() ? cell.getCTTc().getTcPr() : cell.getCTTc().addNewTcPr();
        if (span > 1)
            tcPr.addNewGridSpan().setVal(BigInteger.valueOf(span));
        if (rowSpan > 1) {
            // The first cell restarts a vertical merge, and each later row records this column and
            // width. startCell(3, 2) at row 0, column 1 records {1: {1: 2}, 2: {1: 2}}.
            tcPr.addNewVMerge().setVal(STMerge.RESTART);
            for (int r = 1; r < rowSpan; r++)
                state.rowSpans.computeIfAbsent(state.rowIndex + r, k -> new HashMap<>()).put(state.colIndex, span);
        }
        state.cell = cell;
        state.cellFresh = true;
        state.colIndex += span;
        // Writing moves into the cell, and insertParagraph picks its first paragraph.
        body = cell;
        paragraph = null;
        run = null;
    }

    private void fillSpannedSlots(TableState state) {
        Map<Integer, Integer> spans = state.rowSpans.get(state.rowIndex);
        // Only a span that starts exactly at colIndex is filled; spans side by side are filled in
        // turn, each moving colIndex on by its width.
        while (spans != null && spans.containsKey(state.colIndex)) {
            int span = spans.get(state.colIndex);
            XWPFTableCell cell = state.row.addNewTableCell();
            CTTcPr tcPr = cell.getCTTc().isSetTcPr() ? cell.getCTTc().getTcPr() : cell.getCTTc().addNewTcPr();
            if (span > 1)
                tcPr.addNewGridSpan().setVal(BigInteger.valueOf(span));
            // A continuing cell carries the same grid span as the cell that began the merge, so
            // the columns line up.
            tcPr.addNewVMerge().setVal(STMerge.CONTINUE);
            state.colIndex += span;
        }
    }

    public void setVerticalAlignment(XWPFTableCell.XWPFVertAlign align) {
        // This acts only on the cell that is open; between endCell and startCell nothing changes.
        XWPFTableCell cell = getCell();
        if (cell != null)
            cell.setVerticalAlignment(align);
    }

    public void endCell() {
        TableState state = tables.peek();
        if (state != null) {
            state.cell = null;
            // Writing returns to the body the table started in.
            body = state.outerBody;
        }
        paragraph = null;
        run = null;
    }

    /**
     * Closes the current row: slots still taken by row spans at its end get their continuing cells.
     */
    public void endRow() {
        TableState state = tables.peek();
        if (state == null || state.row == null)
            return;
        fillSpannedSlots(state);
        // The widest row decides how many grid columns endTable writes.
        state.cols = Math.max(state.cols, state.colIndex);
        // With row cleared, a second endRow, or a startCell before the next getOrInsertRow, does
        // nothing.
        state.row = null;
        state.cell = null;
    }
}
