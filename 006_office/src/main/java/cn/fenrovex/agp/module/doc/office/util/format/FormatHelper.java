/*
 * Fills placeholder tokens in a template string with a formatted value, such as #1,234.00#,
 * #12.0%# or #yyyy-mm-dd#, found by regex and rendered through the matching DecimalFormat or
 * SimpleDateFormat. format runs the number, ratio and date passes in that order, each pass working
 * on the text left by the one before and handing it back through a RefObject. The Format instances
 * sit in static arrays shared by every caller, so each pass is static synchronized and runs under
 * the class lock, because these JDK formatters are not thread-safe.
 */
package cn.fenrovex.agp.module.doc.office.util.format;

import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.RefObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 格式化工具类
 *
 */
public class FormatHelper {

	// 实数格式
	private static final FormatSetting[] NUMBER_FORMATS = new FormatSetting[] {
			new FormatSetting(Pattern.compile("#1,234\\.0000#"),new DecimalFormat(",###.0000")),
			new FormatSetting(Pattern.compile("#1234\\.0000#"),new DecimalFormat("#.0000")),

			new FormatSetting(Pattern.compile("#1,234\\.00#"),new DecimalFormat(",###.00")),
			new FormatSetting(Pattern.compile("#1234\\.00#"),new DecimalFormat("#.00")),
			new FormatSetting(Pattern.compile("#1,234#"),new DecimalFormat(",###")),
			new FormatSetting(Pattern.compile("#1234#"),new DecimalFormat("#")),
			
			new FormatSetting(Pattern.compile("#1234\\.000#"),new DecimalFormat("#.000")),
			new FormatSetting(Pattern.compile("#1234\\.000000#"),new DecimalFormat("#.000000"))
			};
	
	// 比例格式
	private static final FormatSetting[] RATIO_FORMATS = new FormatSetting[] {
			new FormatSetting(Pattern.compile("#12%#"),new DecimalFormat("#%")),
			new FormatSetting(Pattern.compile("#12\\.0%#"),new DecimalFormat("#.0%")),
			new FormatSetting(Pattern.compile("#12\\.00%#"),new DecimalFormat("#.00%")),
			
			new FormatSetting(Pattern.compile("#12‰#"),new DecimalFormat("#‰")),
			new FormatSetting(Pattern.compile("#12\\.0‰#"),new DecimalFormat("#.0‰")),
			new FormatSetting(Pattern.compile("#12\\.00‰#"),new DecimalFormat("#.00‰"))
			};
	
	// 日期格式
	private static final FormatSetting[] DATE_FORMATS = new FormatSetting[] {
			new FormatSetting(Pattern.compile("#yyyy-mm-dd#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("yyyy-MM-dd")),
			new FormatSetting(Pattern.compile("#yy-mm-dd#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("yy-MM-dd")),
			
			new FormatSetting(Pattern.compile("#yyyy/mm/dd#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("yyyy/MM/dd")),
			new FormatSetting(Pattern.compile("#yy/mm/dd#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("yy/MM/dd")),
		
			new FormatSetting(Pattern.compile("#mm dd,yyyy#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("MM dd,yyyy")),
			new FormatSetting(Pattern.compile("#dd mm,yyyy#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("dd MM,yyyy")),
			
			new FormatSetting(Pattern.compile("#yyyy年mm月dd日#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("yyyy年MM月dd日")),
			new FormatSetting(Pattern.compile("#yy年mm月dd日#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("yy年MM月dd日")),
			new FormatSetting(Pattern.compile("#mm月dd日#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("MM月dd日")),
			
			new FormatSetting(Pattern.compile("#yyyy#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("yyyy")),
			new FormatSetting(Pattern.compile("#yyyy-mm#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("yyyy-MM")),
			
			new FormatSetting(Pattern.compile("#HH:mi#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("HH:mm")),
			new FormatSetting(Pattern.compile("#HH:mi:ss#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("HH:mm:ss")),
			
			new FormatSetting(Pattern.compile("#mm月dd日HH时mi分#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("MM月dd日HH时mm分")),
			new FormatSetting(Pattern.compile("#mm月dd日HH时#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("MM月dd日HH时")),
			
			new FormatSetting(Pattern.compile("#yyyy-mm-dd HH:mi#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("yyyy-MM-dd HH:mm")),
			new FormatSetting(Pattern.compile("#yyyy年mm月dd日HH时mi分#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("yyyy年MM月dd日HH时mm分")),
			
			new FormatSetting(Pattern.compile("#yyyy-mm-dd HH:mi:ss#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")),
			new FormatSetting(Pattern.compile("#yyyy年mm月dd日HH时mi分ss秒#",Pattern.CASE_INSENSITIVE),new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒")),
			};
	
	/**
	 * Text with no recognised token comes back unchanged. Example: value 1234.5 with
	 * "合计:#1,234.00#元" matches the ",###.00" entry and returns "合计:1,234.50元". A template may mix
	 * number and date tokens, but all of them are filled from the same value.
	 */
	public static String format(Object value,String format) {
		RefObject<String> result=new RefObject<String>(format);
		// Each pass returns true only if it replaced at least one token, and only then is format
		// taken from result, so a pass that finds nothing leaves the text as it was.
		if (numberFormat(value,format,result))
			format=result.getArgValue();
		if (ratioFormat(value,format,result))
			format=result.getArgValue();
		if (dateFormat(value,format,result))
			format=result.getArgValue();
		return format;
	}

	/**
	 * 实数格式化
	 */
	public static synchronized boolean numberFormat(Object value, String format, RefObject<String> result) {
		// isMatch makes the value conversion happen once, on the first token found, and is what
		// the method returns.
		boolean isMatch=false;
		Double numValue=null;
		// Entries are tried in array order and each replacement feeds the next search, so several
		// tokens can be filled in one call. The closing '#' keeps #1234# from matching inside
		// #1234.00#, because a '.' follows the digits there.
		for (FormatSetting numberFormat : NUMBER_FORMATS) {
			Matcher matcher=numberFormat.matcher(format);
			if (matcher.find()) {//匹配
				if (!isMatch) {
					numValue=Convert.toDouble(value);
					isMatch=true;
				}
				format=matcher.replaceAll(numValue==null?"":numberFormat.format(numValue));
				result.setArgValue(format);
			}
		}
		return isMatch;
	}

	/**
	 * 比例数格式化
	 */
	public static synchronized boolean ratioFormat(Object value, String format, RefObject<String> result) {
		// Same flow as numberFormat. DecimalFormat's % suffix multiplies by 100 and ‰ by 1000, so
		// 0.125 with #12.0%# becomes "12.5%" and with #12‰# becomes "125‰".
		boolean isMatch=false;
		Double numValue=null;
		for (FormatSetting ratioFormat : RATIO_FORMATS) {
			Matcher matcher=ratioFormat.matcher(format);
			if (matcher.find()) {//匹配
				if (!isMatch) {
					numValue=Convert.toDouble(value);
					isMatch=true;
				}
				format=matcher.replaceAll(numValue==null?"":ratioFormat.format(numValue));
				result.setArgValue(format);
			}
		}
		return isMatch;
	}

	/**
	 * 日期格式化
	 */
	public static synchronized boolean dateFormat(Object value, String format, RefObject<String> result) {
		// Same flow, using Convert.toDate. Tokens match case-insensitively, so #YYYY-MM-DD# also
		// works. Minutes are written mi in tokens because mm means month there, and mi maps to
		// SimpleDateFormat's mm.
		boolean isMatch=false;
		Date dateValue=null;
		for (FormatSetting dateFormat : DATE_FORMATS) {
			Matcher matcher=dateFormat.matcher(format);
			if (matcher.find()) {//匹配
				if (!isMatch) {
					dateValue=Convert.toDate(value);
					isMatch=true;
				}
				format=matcher.replaceAll(dateValue==null?"":dateFormat.format(dateValue));
				result.setArgValue(format);
			}
		}
		return isMatch;
	}
	
}
