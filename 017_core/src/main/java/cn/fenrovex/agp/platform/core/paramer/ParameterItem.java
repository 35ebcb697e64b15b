package cn.fenrovex.agp.platform.core.paramer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One variable "@@[prefix]field@@" found in a command text. The prefix part holds entries
 * separated by ';': a bare "U" or "U.A.B", or "path=U.A.B" (other key=value entries are type
 * hints). A field "A.B.name" gives the name "name" with the range ["A", "B"]; a trailing EIDS or
 * DIDS (a function the expression engine applies) is split off.
 */
public class ParameterItem implements VariableParameter {

    /**
     * Several [...] groups may precede the field, but the named group keeps only the last one.
     */
    static final Pattern PATTERN = Pattern.compile(
            "@@\\s*(\\[(?<prefix>[a-zA-Z_0-9\u4E00-\u9FA5.,=;\\- ]*)\\])*\\s*(?<field>[a-zA-Z_0-9\u4E00-\u9FA5][a-zA-Z_0-9\u4E00-\u9FA5.]*)\\s*@@");

    private String src;
    private String name;
    private String prefix;
    private String[] prefixRange;
    private String parameterName;
    private String[] nameRange;
    /**
     * Offsets of the match in the text, with end exclusive; callers splice replacements between
     * them.
     */
    int start;
    int end;

    /**
     * The variables of the text in order of appearance; an empty list when there are none.
     */
    public static List<ParameterItem> pasterExpress(String text) {
        List<ParameterItem> items = new ArrayList<>();
        if (text == null || text.indexOf("@@") < 0) {
            return items;
        }
        Matcher m = PATTERN.matcher(text);
        while (m.find()) {
            items.add(parse(m));
        }
        return items;
    }

    private static ParameterItem parse(Matcher m) {
        ParameterItem item = new ParameterItem();
        item.src = m.group();
        item.start = m.start();
        item.end = m.end();
        String field = m.group("field").trim();
        item.name = field;
        int pos = field.lastIndexOf('.');
        // "A.B.EIDS" gives the name "B" with the range ["A"], while getName still gives
        // "A.B.EIDS". A bare "EIDS" stays the name.
        if (pos > 0) {
            String last = field.substring(pos + 1);
            if ("EIDS".equals(last) || "DIDS".equals(last)) {
                field = field.substring(0, pos);
                pos = field.lastIndexOf('.');
            }
        }
        if (pos < 0) {
            item.parameterName = field;
        } else {
            item.parameterName = field.substring(pos + 1);
            item.nameRange = field.substring(0, pos).split("\\.");
        }
        String prefix = m.group("prefix");
        if (prefix != null && !prefix.trim().isEmpty()) {
            // An entry without a key is a path, and so is a "path" key in any case. Other keys are
            // ignored, and a later path replaces an earlier one.
            for (String entry : prefix.trim().split(";")) {
                int eq = entry.indexOf('=');
                if (eq <= 0) {
                    item.setPrefixPath(entry);
                } else if ("path".equalsIgnoreCase(entry.substring(0, eq).trim())) {
                    item.setPrefixPath(entry.substring(eq + 1));
                }
            }
        }
        return item;
    }

    private void setPrefixPath(String path) {
        // Spaces and outer dots are dropped: " u.A. " gives the prefix "U" with the range ["A"].
        // An entry that ends up empty keeps the earlier prefix.
        String p = path.replace(" ", "");
        while (p.startsWith(".")) {
            p = p.substring(1);
        }
        while (p.endsWith(".")) {
            p = p.substring(0, p.length() - 1);
        }
        if (p.isEmpty()) {
            return;
        }
        int pos = p.indexOf('.');
        if (pos < 0) {
            prefix = p.toUpperCase(Locale.ROOT);
            prefixRange = null;
        } else {
            prefix = p.substring(0, pos).toUpperCase(Locale.ROOT);
            prefixRange = p.substring(pos + 1).split("\\.");
        }
    }

    /**
     * The field as written, e.g. "A.B.name": the property path of the variable.
     */
    public String getName() {
        return name;
    }

    @Override
    public String getSrc() {
        return src;
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public String[] getPrefixRange() {
        return prefixRange;
    }

    @Override
    public String getParameterName() {
        return parameterName;
    }

    @Override
    public String[] getNameRange() {
        return nameRange;
    }
}
