/*
 * Request body for /api/pdfWordConvert: three strings, docIds, mode and extChar, which the
 * controller passes unchanged to OfficeServiceImpl.pdfWordConvert.
 */
package cn.fenrovex.agp.module.doc.office.model;

public class PdfWordConvertArgument {
    private String docIds;
    private String mode;
    private String extChar;

    public String getDocIds() {
        return docIds;
    }

    public String getMode() {
        return mode;
    }

    public String getExtChar() {
        return extChar;
    }

    public void setDocIds(String docIds) {
        this.docIds = docIds;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setExtChar(String extChar) {
        this.extChar = extChar;
    }
}
