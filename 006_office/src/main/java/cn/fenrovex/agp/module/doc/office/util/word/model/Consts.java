/*
 * Shared constants for the Word model: section and category type tags, style and attribute keys,
 * and two precompiled patterns.
 */
package cn.fenrovex.agp.module.doc.office.util.word.model;

import java.util.regex.Pattern;

public class Consts {
    /**
     * These section type tags are matched against WordSection.getType in WordDoc.
     */
    public static final String SectionType_Header = "header";
    public static final String SectionType_Content = "content";
    public static final String SectionType_Notes = "notes";
    public static final String SectionType_FootNotes = "footnote";
    public static final String Style_Font_Size="font-size";
    public static final String Style_Font_Name="font-family";
    public static final String Style_Text_Indent="text-indent";
    public static final String Style_Margin_Left="margin-left";
    public static final String Attribute_Inner_Text="inner-text";

    public static final String CateogryType_Cover ="cover";
    public static final String CateogryType_PageRef ="page_ref";
    public static final String CateogryType_PageHeader ="page_header";
    public static final String CateogryType_PageSetting ="page_setting";
    public static final String CateogryType_PageBreak="page_break";

    /**
     * Group 1 is the hyperlink target, group 2 is any text in between, and group 3 is the PAGEREF
     * target. For HYPERLINK \l "_a1" PAGEREF _a1, groups 1 and 3 are _a1 and group 2 is empty.
     */
    public static final Pattern PATTERN_PAGEREF= Pattern. compile("HYPERLINK \\\\l \"?([_\\d\\w]*)\"?_?(.*) PAGEREF ([_\\d\\w]*)");
    /**
     * Splits a leading number and dot from the rest, so "1.2 Title" yields "1." and "2 Title".
     * [\w\W] also matches line breaks.
     */
    public static final Pattern PATTERN_Category_Level_2= Pattern. compile("^(\\d+\\.)([\\w\\W]*)$");

}
