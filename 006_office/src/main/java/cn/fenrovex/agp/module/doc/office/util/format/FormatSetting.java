/*
 * Pairs a regex that finds a placeholder token in a template with the java.text.Format that
 * renders the value replacing it. FormatHelper uses matcher, while match needs the whole string to
 * be the token and gives false for null.
 */
package cn.fenrovex.agp.module.doc.office.util.format;

import java.text.Format;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 格式化设置
 *
 */
public class FormatSetting{

	private Format format;
	private Pattern pattern;

	public FormatSetting(Pattern pattern, Format format) {
		this.format = format;
		this.pattern = pattern;
	}

	public boolean match(String valueFormat) {
		return valueFormat != null && pattern.matcher(valueFormat).matches();
	}

	public Matcher matcher(String valueFormat) {
		return pattern.matcher(valueFormat);
	}

	public String format(Object value) {
		return format.format(value);
	}
}
