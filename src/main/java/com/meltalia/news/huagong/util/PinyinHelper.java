/*
 * Lazily creates one shared converter whose pinyin4j output format, lowercase and without tone
 * marks, is fixed in the constructor; getPinyin then walks the text one char at a time.
 */
package com.meltalia.news.huagong.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音（用 pinyin4j），产品分组按拼音首字母排序
 */
public class PinyinHelper {

	private static PinyinHelper instance;

	private final HanyuPinyinOutputFormat format;

	private PinyinHelper() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * Synchronized so two threads calling this first cannot each build an instance.
	 */
	public static synchronized PinyinHelper getInstance() {
		if (instance == null) {
			instance = new PinyinHelper();
		}
		return instance;
	}

	/**
	 * 每个汉字换成它的（第一个）拼音，其他字符原样保留
	 */
	public String getPinyin(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char ch : text.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Characters with no pinyin, or whose lookup throws, are appended unchanged, so "A中"
			// becomes "Azhong"; for characters with several readings only the first is kept.
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0]);
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
