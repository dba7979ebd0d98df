package com.df.global;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Pinyin of names for sorting and the A-Z section letters (pinyin4j).
 */
public class Code {
	static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	static {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Each Chinese character becomes its first pinyin reading; other characters stay as they are.
	 * "张三a" gives "zhangsana".
	 */
	public static String getFirstPinYin(String str) {
		StringBuilder sb = new StringBuilder();
		if (str == null)
			return "";
		for (char c : str.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				Sys.logErr(e);
			}
			if (py != null && py.length > 0)
				sb.append(py[0]);
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * The section letter of a sort name: its first letter upper-cased, or "#" when it does not
	 * start with A-Z.
	 */
	public static String getSpellFirst(String sortName) {
		if (sortName != null && sortName.length() > 0) {
			char c = Character.toUpperCase(sortName.charAt(0));
			if (c >= 'A' && c <= 'Z')
				return String.valueOf(c);
		}
		return "#";
	}
}
