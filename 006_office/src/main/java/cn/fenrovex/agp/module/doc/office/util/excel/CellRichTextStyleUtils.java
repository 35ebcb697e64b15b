/*
 * Turns the text of a spreadsheet cell into an HTML fragment whose inline CSS carries the cell's
 * font color, weight, style, family, underline and size. getHtmlValue drives it: it walks the
 * cell's rich-text formatting runs (or, with no runs, uses the cell style's font), gets a Font per
 * piece from getFontByFormatIndex, and turns it into CSS with getStyleByFont. Colors go to hex
 * through the two colorToHex overloads, with safeHex, rgbaToHex and pad normalising digits. All
 * text and style values pass through escapeHtml before they are placed in the markup.
 */
package cn.fenrovex.agp.module.doc.office.util.excel;

import cn.fenrovex.agp.module.doc.office.util.html.Rgba;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FontUnderline;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class CellRichTextStyleUtils {

    /**
     * Reads cell I2 of the first sheet of a fixed local workbook and prints its HTML form.
     */
    public static void main(String[] args) throws FileNotFoundException, IOException {
        String filePathName = "C:\\Users\\Administrator\\Desktop\\模板.xlsx";
        FileInputStream fis = new FileInputStream(filePathName);
        XSSFWorkbook wb = new XSSFWorkbook(fis);
        XSSFSheet sheet = wb.getSheetAt(0);

        CellReference cellReference = new CellReference("I2");
        XSSFRow row = sheet.getRow(cellReference.getRow());
        XSSFCell cell = row.getCell(cellReference.getCol());
        System.out.println(getHtmlValue(wb, cell));
    }

    /**
     * 获取带样式的值
     */
    public static String getHtmlValue(Workbook workbook, Cell cell) {
        // Numeric, formula, boolean and blank cells produce an empty string, not their text.
        if (cell.getCellType() != CellType.STRING) {
            return "";
        }

        // 获取所有的格式信息
        RichTextString richTextString = cell.getRichStringCellValue();
        String value = richTextString.getString();
        if (richTextString.numFormattingRuns() > 0) {
            String rest = value;
            StringBuilder formatted = new StringBuilder();
            // Runs are walked from last to first so that rest can be cut back to each run's start;
            // for "abcdef" with runs (0,len 2) and (3,len 3), run 1 yields a span for "def" and
            // leaves rest "abc", then run 0 yields a span for "ab" plus plain "c".
            for (int i = richTextString.numFormattingRuns() - 1; i >= 0; i--) {
                int indexStart = richTextString.getIndexOfFormattingRun(i);
                Font font = getFontByFormatIndex(workbook, richTextString, i);
                // A run without its own font falls back to the cell style's font, so the span
                // still gets a style.
                if (font == null) {
                    if (cell instanceof HSSFCell) {
                        font = ((HSSFCell) cell).getCellStyle().getFont(workbook);
                    }else if (cell instanceof XSSFCell) {
                        font = ((XSSFCell) cell).getCellStyle().getFont();
                    }
                }
                if(font != null) {
                    String style = getStyleByFont(workbook, font);
                    if(richTextString instanceof XSSFRichTextString) {
                        XSSFRichTextString xssfRichTextString = (XSSFRichTextString) richTextString;
                        // The end is clamped to the current rest, so a run whose length reaches
                        // past the text cannot make substring throw.
                        int indexEnd = Math.min(indexStart + xssfRichTextString.getLengthOfFormattingRun(i), rest.length());

                        List<String> parts = new ArrayList<>();
                        // 分格片段
                        String styleValue = rest.substring(indexStart, indexEnd);
                        parts.add("<span style=\"" + escapeHtml(style) + "\">" + escapeHtml(styleValue) + "</span>");

                        // 分个后
                        if (rest.length() > indexEnd) {
                            // Characters between this run's end and the next run's start belong to
                            // no run, so they are added escaped but without a span.
                            styleValue = rest.substring(indexEnd, rest.length());
                            parts.add(escapeHtml(styleValue));
                        }
                        // Prepending keeps the output in text order even though runs are visited
                        // backwards.
                        formatted.insert(0, StringUtils.join("",parts));
                        // 截取分格前
                        rest = rest.substring(0, indexStart);
                    }else {
                        HSSFRichTextString string = (HSSFRichTextString) richTextString;
                    }

                }
            }
            // Whatever precedes the first run has no run font and is emitted as plain escaped
            // text.
            value = escapeHtml(rest) + formatted.toString();
        } else {
            value = escapeHtml(value);
            Object o = null;
            if (cell instanceof HSSFCell) {
                o = ((HSSFCell) cell).getCellStyle().getFont(workbook);
            } else if (cell instanceof XSSFCell) {
                o = ((XSSFCell) cell).getCellStyle().getFont();
            }
            if(o != null) {
                Font font = (Font) o;
                String style = getStyleByFont(workbook, font);
                if (StringUtils.isNotEmpty(style)) {
                    // The style is escaped too, so a quote in a font name becomes &quot; and
                    // cannot end the attribute.
                    value = "<span style=\"" + escapeHtml(style) + "\">" + value + "</span>";
                }
            }
        }
        return value;
    }

    /**
     * 获取格式格式字体
     */
    public static Font getFontByFormatIndex(Workbook workbook, RichTextString richTextString, int i) {
        // HSSF runs store a font index that must be resolved through the workbook, while XSSF runs
        // return the font itself; any other implementation yields null.
        if (richTextString instanceof HSSFRichTextString) {
            Short shortIndex = ((HSSFRichTextString) richTextString).getFontOfFormattingRun(i);
            return workbook.getFontAt(shortIndex);
        } else if (richTextString instanceof XSSFRichTextString) {
            return ((XSSFRichTextString) richTextString).getFontOfFormattingRun(i);
        }
        return null;
    }

    /**
     * 获取格式字体
     */
    public static Font getFontByIndex(Workbook workbook, RichTextString richTextString, int i) {
        // Same lookup as getFontByFormatIndex, but keyed by character position in the string
        // instead of by run number.
        if (richTextString instanceof HSSFRichTextString) {
            Short shortIndex = ((HSSFRichTextString) richTextString).getFontAtIndex(i);
            return workbook.getFontAt(shortIndex);
        } else if (richTextString instanceof XSSFRichTextString) {
            return ((XSSFRichTextString) richTextString).getFontAtIndex(i);
        }
        return null;
    }

    /**
     * 获取字体样式
     */
    public static String getStyleByFont(Workbook workbook, Font font) {
        // Each part ends in ';', so they are joined with no separator; a bold 11pt Arial font with
        // no usable color gives "font-weight: bold;font-family: Arial;font-size: 11pt;".
        List<String> style = new ArrayList<>();

        if (font instanceof HSSFFont) {
            HSSFFont hssfFont = (HSSFFont) font;
            // The cast requires the workbook to be an HSSFWorkbook whenever the font is an
            // HSSFFont.
            HSSFColor hssfColor = hssfFont.getHSSFColor((HSSFWorkbook) workbook);
            if (hssfColor != null) {
                String color = colorToHex(hssfColor);
                if (StringUtils.isNotEmpty(color)) {
                    style.add("color: " + color + ";");
                }
            }
        } else if (font instanceof XSSFFont) {
            XSSFFont xssfFont = (XSSFFont) font;
            String color = colorToHex(xssfFont.getXSSFColor());
            if (StringUtils.isNotEmpty(color)) {
                style.add("color: " + color + ";");
            }
        }

        // 处理其他样式
        if (font.getBold()) {
            style.add("font-weight: bold;");
        }
        if (font.getItalic()) {
            style.add("font-style: italic;");
        }
        if (StringUtils.isNotEmpty(font.getFontName())) {
            style.add("font-family: " + font.getFontName() + ";");
        }
        // Both the raw value 0 and FontUnderline.NONE's byte value count as not underlined; any
        // other underline kind becomes a plain underline.
        if (font.getUnderline() != 0 && font.getUnderline() != FontUnderline.NONE.getByteValue()) {
            style.add("text-decoration: underline;");
        }
        // A zero point size adds no font-size, so the browser default applies.
        if(font.getFontHeightInPoints() != 0) {
            style.add("font-size: " + font.getFontHeightInPoints() + "pt;");
        }
        return StringUtils.join("",style);
    }


    /**
     * HSSFColor转颜色Hex
     */
    private static String colorToHex(HSSFColor color) {
        if (color != null) {
            String c = color.getHexString();
            // A color whose hex string is "0:0:0" gives no CSS color, leaving black text to the
            // default.
            if (!"0:0:0".equals(c)) {
                return safeHex(c);
            }
        }
        return null;
    }

    /**
     * XSSFColor转颜色Hex
     */
    private static String colorToHex(XSSFColor color) {
        if (color != null) {
            // First byte is alpha, the remaining are red, green, blue values.
            byte[] argb = color.getARGB();
            // getARGB puts alpha first, so the bytes are reordered into the Rgba constructor's
            // red, green, blue, alpha order.
            Rgba rgba = new Rgba(argb[1], argb[2], argb[3], argb[0]);
            // Transparent or black colors give null, so no color property is written.
            if (rgba.isTransparent() || rgba.isBlack()) {
                return null;
            }

            return rgbaToHex(rgba);
        }
        return null;
    }

    public static String rgbaToHex(Rgba rgba) {
        if (rgba != null) {
            String as = pad(Integer.toHexString(rgba.getA()));
            String rs = pad(Integer.toHexString(rgba.getR()));
            String gs = pad(Integer.toHexString(rgba.getG()));
            String bs = pad(Integer.toHexString(rgba.getB()));
            // Alpha is placed last, giving CSS #RRGGBBAA; red 255, green 0, blue 0, alpha 128
            // becomes "#ff000080".
            return "#" + (rs + gs + bs + as);
        }
        return null;
    }


    /**
     * Forces exactly two hex digits: "a" becomes "0a" and "ffffff80" keeps its last two digits,
     * "80".
     */
    private static final String pad(String s) {
        s = (s.length() == 1) ? "0" + s : s;
        if (s.length() > 2) {
            s = s.substring(s.length() - 2);
        }
        return s;
    }

    /**
     * Null gives an empty string; only &, <, >, double and single quotes are replaced, which is
     * enough for text and quoted attribute values.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int k = 0; k < s.length(); k++) {
            char ch = s.charAt(k);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static String safeHex(String color) {
        if (color != null) {
            // Each colon-separated part is cut to its last two digits or padded to two, so
            // "FFFF:0:0" becomes "#FF0000".
            String[] cs = color.split(":");
            StringBuffer result = new StringBuffer("#");
            for (String c : cs) {
                if (c.length() > 2) {
                    c = c.substring(c.length() - 2);
                } else if (c.length() == 1) {
                    c = '0' + c;
                }
                result.append(c);
            }
            return result.toString();
        }
        return null;
    }
}
