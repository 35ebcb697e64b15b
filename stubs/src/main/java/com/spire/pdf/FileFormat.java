/*
 * Stand-in for Spire.PDF's com.spire.pdf.FileFormat (not served): the save formats the callers name.
 */
package com.spire.pdf;

/**
 * Far fewer values than Spire.PDF's FileFormat.
 */
public enum FileFormat {
    PDF, DOC, DOCX
}
