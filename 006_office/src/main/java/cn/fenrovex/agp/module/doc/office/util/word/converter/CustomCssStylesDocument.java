/*
 * Extends the XHTML converter's style sheet so that run styles also carry the run's East Asian
 * font as a CSS font-family. createCSSStyle adds it after the base style is built, and addCssStyle
 * keeps one font-family entry per style.
 */
package cn.fenrovex.agp.module.doc.office.util.word.converter;

import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import fr.opensagres.poi.xwpf.converter.xhtml.internal.styles.CSSProperty;
import fr.opensagres.poi.xwpf.converter.xhtml.internal.styles.CSSStyle;
import fr.opensagres.poi.xwpf.converter.xhtml.internal.styles.CSSStylesDocument;

import java.io.IOException;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;

public class CustomCssStylesDocument extends CSSStylesDocument {

	public CustomCssStylesDocument(XWPFDocument document,
			boolean ignoreStylesIfUnused, Integer defaultTabStop) throws XmlException, IOException {
		super(document, ignoreStylesIfUnused, defaultTabStop);
	}
	@Override
	public CSSStyle createCSSStyle(CTRPr rPr, String styleId) {
		CSSStyle style = super.createCSSStyle(rPr, styleId);
		String eastAsia = super.getFontFamilyEastAsia(rPr);
		if (!StringUtils.isBlank(eastAsia)) {
			// If the base builds no style but an East Asian font is set, a new span style is
			// created so the font still reaches the output.
			if (style == null) {
				style = new CSSStyle("span", styleId);
			}
			// The name is single-quoted so that a font name with spaces stays one CSS value.
			String fontFamily="'"+eastAsia+"'";
			addCssStyle(style, "font-family", fontFamily);
		}
		return style;
	}

	private void addCssStyle(CSSStyle style, String property, String value) {
		if(style.isEmpty()) {
			style.addProperty(property, value);
			return;
		}
		List<CSSProperty> properties = style.getProperties();
		CSSProperty existing = CollectionUtil.findOne(properties, prop ->
				property.equalsIgnoreCase(prop.getName()));
		// A property with the same name, matched ignoring case, is kept if its value matches
		// ignoring case; otherwise it is removed from the property list and the new value is
		// added.
		if (existing != null) {
			if (value.equalsIgnoreCase(existing.getValue())) {
				return;
			} else {
				properties.remove(existing);
			}
		}
		style.addProperty(property, value);
	}


}
