package cn.fenrovex.agp.module.doc.office.util.word.converter;

import java.math.BigDecimal;

import org.apache.poi.hwpf.HWPFDocumentCore;
import org.apache.poi.hwpf.usermodel.CharacterProperties;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Helpers of the .doc (HWPF) to HTML conversion.
 */
class ConvertUtil {

    /**
     * The name of the run's ASCII font in the document's font table; null when there is none.
     */
    static String getFontName(CharacterProperties props, HWPFDocumentCore doc) {
        if (props == null || doc == null || doc.getFontTable() == null)
            return null;
        // getFtcAscii is the index of the run's ASCII font in the document's font table.
        return doc.getFontTable().getMainFont(props.getFtcAscii());
    }

    /**
     * Appends "font-size:&lt;points&gt;pt;", e.g. 10.5 gives "font-size:10.5pt;", 12.0 gives
     * "font-size:12pt;".
     */
    static void addFontSize(double points, StringBuilder style) {
        // BigDecimal.valueOf goes through Double.toString, so 10.5 stays 10.5. Stripping 10.0
        // gives 1E+1, and toPlainString turns that into "10".
        style.append("font-size:").append(BigDecimal.valueOf(points).stripTrailingZeros().toPlainString()).append("pt;");
    }

    /**
     * Joins neighbouring span elements that carry the same attributes into one, at every depth below
     * the element.
     */
    static void compactSpans(Element element) {
        Node child = element.getFirstChild();
        while (child != null) {
            // next is read before any merge. After a merge the loop stays on child, so a third
            // equal span joins it too, and child is recursed into only once nothing more joins.
            Node next = child.getNextSibling();
            if (child instanceof Element && next instanceof Element && "span".equals(child.getNodeName())
                    && "span".equals(next.getNodeName()) && sameAttributes((Element) child, (Element) next)) {
                while (next.getFirstChild() != null)
                    child.appendChild(next.getFirstChild());
                element.removeChild(next);
                continue;
            }
            if (child instanceof Element)
                compactSpans((Element) child);
            child = next;
        }
    }

    private static boolean sameAttributes(Element a, Element b) {
        NamedNodeMap aa = a.getAttributes();
        NamedNodeMap ba = b.getAttributes();
        // Equal counts plus every attribute of a having the same value in b; attribute order does
        // not matter.
        if (aa.getLength() != ba.getLength())
            return false;
        for (int i = 0; i < aa.getLength(); i++) {
            Node attr = aa.item(i);
            if (!attr.getNodeValue().equals(b.getAttribute(attr.getNodeName())))
                return false;
        }
        return true;
    }
}
