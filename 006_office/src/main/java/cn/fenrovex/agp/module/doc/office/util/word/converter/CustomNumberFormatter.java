/*
 * Turns list numbering into display text, for both binary Word lists and OOXML list items. For
 * binary lists, getBulletText walks a level's number text, keeps literal characters and replaces
 * each level placeholder with a counter. The counters live in a caller-owned NumberingState, which
 * has to be reused, in document order, across the paragraphs of one document so numbering carries
 * on. getNumber formats each counter. For OOXML items, getText fills the %n slots of the level
 * text with numbers from the item and its ancestors, and Chinese numeral formats of both kinds go
 * through toChineseNumber.
 */
package cn.fenrovex.agp.module.doc.office.util.word.converter;

import fr.opensagres.poi.xwpf.converter.core.ListItemContext;
import fr.opensagres.poi.xwpf.converter.core.utils.RomanAlphabetFactory;
import fr.opensagres.poi.xwpf.converter.core.utils.RomanNumberFactory;
import fr.opensagres.poi.xwpf.converter.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hwpf.converter.NumberFormatter;
import org.apache.poi.hwpf.usermodel.HWPFList;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumFmt;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STNumberFormat;

public class CustomNumberFormatter {

    private CustomNumberFormatter() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * {@link NumberingState} holds state for renderer of {@link HWPFList}.
     */
    public static class NumberingState {

        /**
         * Current counter per "lsid#level" key; a missing key makes that level restart at its
         * start value.
         */
        private final Map<String, Integer> levels = new HashMap<>();
        /**
         * Last override (LFO) seen per key, so an overridden start value is applied again only
         * when the override changes.
         */
        private final Map<String, Object> overrides = new HashMap<>();

    }

    /**
     * Levels are tracked per list id and level as "lsid#level"; a level restarts at its start
     * value when first seen or when a list overriding it is first seen, and otherwise advances
     * only when it is the level being rendered.
     */
    public static String getBulletText( NumberingState numberingState, HWPFList list, char level )
    {
       StringBuilder bulletBuffer = new StringBuilder();
       char[] numberText = list.getNumberText(level).toCharArray();
       list.getListData().getLevels()[level].getGrpprlChpx();
       for ( char element : numberText )
       {
          // Characters below 0x09 are level placeholders holding a level index; all others are
          // copied as they are.
          if ( element >= 0x09 ) // not number
          {
             bulletBuffer.append(element);
          }
          else
          {
        	   int lsid=list.getLsid();
        	  
        	   String key=lsid+"#"+element;
        	   int num=0;
        	   // put stores the current LFO and returns the previous one, so an overridden start
        	   // restarts the counter only when a different override is seen for the key.
        	   if ((list.isStartAtOverriden(element) && numberingState.overrides.put(key, list.getLFO()) != list.getLFO())
        	         || !numberingState.levels.containsKey(key))
        	   {
        	     num=list.getStartAt(element);
        	     numberingState.levels.put(key, num);
        	   }  
        	   else 
        	   {
        		   // Placeholders for higher levels reuse their stored count; only the rendered
        		   // level advances. E.g. text placeholder 0, '.', placeholder 1 at level 1, with
        		   // stored counts 2 and 1, keeps 2 and moves level 1 to 2, giving "2.2".
        		   num=numberingState.levels.get(key);
        		   if (level==element)
        		   {
        			 num ++;  
        			 numberingState.levels.put(key, num);
        		   }
        	   }
        	   //后续所有level重头再来
        	   if (level==element)
        	   {
        		   // Counters for deeper levels, up to index 8, are dropped so the next item below
        		   // this one starts over.
        		   for (int i=element+1;i<9;i++)
        		   {
        			   String childKey=lsid+"#"+i;
        			   numberingState.levels.remove(childKey);
        		   }
        		 
        	   }
            
            bulletBuffer.append(getNumber(num,
                  list.getNumberFormat(level)));
          }
       }
       byte follow = list.getTypeOfCharFollowingTheNumber(level);
       // Follow code 0 appends a tab, codes 1 and 2 a space, and any other value nothing.
       switch (follow) {
	       case 0: {
	    	   bulletBuffer.append('\t');
	    	   break;
	       }
	       case 1:
	       case 2: {
	    	   bulletBuffer.append(' ');
	    	   break;
	       }
       }
       return bulletBuffer.toString();
    }
    
    public static String getNumber(int number,int format)
    {
    	// Formats 37 to 40 become Chinese numerals; every other format goes to POI's
    	// NumberFormatter.
    	switch (format)
    	{
    	  case 37:;
          case 38:;
          case 39:;
          case 40:;
    	  {
    		  return toChineseNumber(number);
    	  }
    	  default: 
    	  { 
    		return NumberFormatter.getNumber(number, format);
    	  }
    	}
    	
    }
    
    /**
	 * 中文数字
	 */
	private static final String[] CHINESE_LETTERS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	/**
	 * 中文数字单位
	 */
	private static final String[] CHINESE_UNIT_LETTERS = { "", "十", "百", "千", "万" };
	/**
	 * 中文数字节单位
	 */
	private static final String[] CHINESE_SECTION_LETTERS = { "", "万", "亿", "万亿" };
	
	public static String toChineseNumber(int number) {
		// Zero and negative numbers are rejected; 1 to 9 map straight to a digit, 10 to the bare
		// ten character, and larger values go through numberToChinese.
		if (number <= 0) {
			throw new IllegalArgumentException("Unsupported number: " + number);
		}
		if (number < 10) {
			return CHINESE_LETTERS[number];
		}
		if (number == 10) {
			return "十";
		}
		return numberToChinese(number);
	}
	/**
	 * 四位以下中文数字
	 */
	private static String sectionToChinese(int section) {
		StringBuilder chineseNumber = new StringBuilder();
		String unitsNumberChinese = "";
		int unitPos = 0;
		boolean zero = true;
		// Digits are read from lowest to highest and prepended with their unit; zeros between
		// nonzero digits give one zero character and trailing zeros give none, so 101 becomes 一百零一
		// and 100 becomes 一百.
		while (section > 0) {
			int v = section % 10;
			if (v == 0) {
				if (!zero) {
					zero = true;
					chineseNumber.insert(0, CHINESE_LETTERS[0]);
				}
			} else {
				zero = false;
				unitsNumberChinese = CHINESE_LETTERS[v];
				unitsNumberChinese = unitsNumberChinese + CHINESE_UNIT_LETTERS[unitPos];
				// A one in the tens place as the top digit is written as ten alone, so 11 becomes
				// 十一 rather than 一十一.
				if (section == 1 && v == 1 && unitPos == 1) {
					chineseNumber.insert(0, CHINESE_UNIT_LETTERS[unitPos]);
				} else {
					chineseNumber.insert(0, unitsNumberChinese);
				}

			}
			unitPos++;
			section = section / 10;
		}
		return chineseNumber.toString();
	}

	/**
	 * 数字转换为中文表达
	 */
	private static String numberToChinese(int num) {
		int unitPos = 0;
		StringBuilder all = new StringBuilder();
		boolean needZero = false;

		// The value is split into four-digit sections from the lowest up, and each nonzero section
		// is prepended with its section unit.
		while (num > 0) {
			int section = num % 10000;
			if (needZero) {
				all.insert(0, CHINESE_LETTERS[0]);
			}
			String lastSectionNumberChinese = sectionToChinese(section);
			if (section != 0) {
				lastSectionNumberChinese = lastSectionNumberChinese + CHINESE_SECTION_LETTERS[unitPos];
				all.insert(0, lastSectionNumberChinese);
			} else {
				all.insert(0, lastSectionNumberChinese);
			}
			// A section from 1 to 999 with a higher section above it gets a joining zero on the
			// next pass, e.g. 10001 gives 一万零一.
			needZero = section < 1000 && section > 0;
			num = num / 10000;
			unitPos++;
		}
		return all.toString();
	}

	/**
	 * Letter, roman and Chinese counting formats are converted; any other or null format falls
	 * back to decimal digits.
	 */
	private static String computeNumberText(final int number, final STNumberFormat.Enum numFmt) {
		if (STNumberFormat.LOWER_LETTER.equals(numFmt)) {
			return RomanAlphabetFactory.getLowerCaseString(number);
		} else if (STNumberFormat.UPPER_LETTER.equals(numFmt)) {
			return RomanAlphabetFactory.getUpperCaseString(number);
		} else if (STNumberFormat.LOWER_ROMAN.equals(numFmt)) {
			return RomanNumberFactory.getLowerCaseString(number);
		} else if (STNumberFormat.CHINESE_COUNTING_THOUSAND.equals(numFmt)
				|| STNumberFormat.CHINESE_COUNTING.equals(numFmt)
				|| STNumberFormat.CHINESE_LEGAL_SIMPLIFIED.equals(numFmt)) {
			return toChineseNumber(number);
		} else if (STNumberFormat.UPPER_ROMAN.equals(numFmt)) {
			return RomanNumberFactory.getUpperCaseString(number);
		}
		return String.valueOf(number);
	}

	/**
	 * Returns null when the item has no level definition.
	 */
	private static String getNumberText(final ListItemContext item) {
		if (item.getLvl() != null) {
			CTNumFmt numFmt = item.getLvl().getNumFmt();
			return computeNumberText(item.getNumber(), numFmt != null ? numFmt.getVal() : null);
		}
		return null;
	}

	public static String getText(final ListItemContext item) {
		if (item.getLvl() == null) {
			return null;
		}
		String text = item.getLvl().getLvlText().getVal();
		CTNumFmt numFmt = item.getLvl().getNumFmt();
		if (!STNumberFormat.BULLET.equals(numFmt)) {
			List<String> numbers = new ArrayList<String>();
			ListItemContext current = item;
			// Walks up to the root, prepending each number so index 0 holds the outermost level.
			while (!current.isRoot()) {
				numbers.add(0, getNumberText(current));
				current = current.getParent();
			}
			// Slot %n takes the nth number, e.g. level text "%1.%2" with numbers 3 and 2 gives
			// "3.2".
			for (int i = 0; i < numbers.size(); i++) {
				String number = numbers.get(i);
				text = StringUtils.replaceAll(text, "%" + (i + 1), number);
			}
		}
		return text;
	}    

}
