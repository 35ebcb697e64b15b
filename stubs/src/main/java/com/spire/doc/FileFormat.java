/*
 * Stand-in for Spire.Doc's com.spire.doc.FileFormat (not served): the save formats the callers name.
 */
package com.spire.doc;

/**
 * Far fewer values than Spire.Doc's FileFormat.
 */
public enum FileFormat {
    Auto, Doc, Docx, Docx_2013, PDF
}
