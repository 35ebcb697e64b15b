/*
 * Declares converting an office file at a path to PDF, and HTML content to Word bytes.
 */
package cn.fenrovex.agp.service.core;

public interface OfficeService {
    String officeToPdf(String path);

    byte[] htmToWord(String content, String fileName);
}
