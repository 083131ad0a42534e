/*
 * Gathers independent static string helpers for trimming, joining, width-based truncation, HTML
 * stripping, generation and padding. The dependencies run one way: CutString relies on CutByByte's
 * width counting, FillString relies on Copy for repetition, and emptiness tests go through
 * IsNullOrEmpty, which defers to TextUtils.isEmpty.
 */
package com.zalnolia.todayprice.utils;

import android.text.TextUtils;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * 去掉指定字符串开头的指定字符串
	 * 
	 * @param source
	 *            源字符串
	 * @param trimStr
	 *            待替换字符串
	 * @return
	 */
	public static final String TrimStart(String source, String trimStr) {
		// Removes a single occurrence only: TrimStart("aab", "a") gives "ab".
		if (source.startsWith(trimStr)) {
			return source.substring(trimStr.length());
		}
		return source;
	}

	/**
	 * 去掉指定字符串结尾的指定字符串
	 * 
	 * @param source
	 *            源字符串
	 * @param trimStr
	 *            待替换字符串
	 * @return
	 */
	public static final String TrimEnd(String source, String trimStr) {
		// Also strips just one trailing occurrence: TrimEnd("abb", "b") gives "ab".
		if (source.endsWith(trimStr)) {
			return source.substring(0, source.length() - trimStr.length());
		}
		return source;
	}

	/**
	 * 将字符串链表用指定分隔符join
	 * 
	 * @param strs
	 * @param joinStr
	 *            分隔符串
	 * @return
	 */
	public static final String Join(Collection<String> strs, String joinStr) {
		return Join(strs, joinStr, false);
	}

	/**
	 * 将字符串链表用指定分隔符join
	 * 
	 * @param strs
	 * @param joinStr
	 *            分隔符串
	 * @param removeEmpty
	 *            跳过为空的连接成份
	 * @return
	 */
	public static final String Join(Collection<String> strs, String joinStr, boolean removeEmpty) {
		// A null or empty collection gives null, not an empty string. i counts only appended
		// items, so ["", "x"] gives "x" with removeEmpty and ",x" without it.
		String str = null;
		if (strs != null && strs.size() > 0) {
			str = "";
			int i = 0;
			for (String item : strs) {
				if (removeEmpty && IsNullOrEmpty(item))
					continue;
				str += ((i > 0) ? joinStr : "") + item;
				i++;
			}
		}

		return str;
	}

	public static boolean IsNullOrEmpty(CharSequence str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * 字符串相等
	 * 
	 * @param val1
	 * @param val2
	 * @return 两个字符串相等时返回true,否则返回false
	 */
	public static boolean Equals(String val1, String val2) {
		// Two nulls count as equal; otherwise the non-null side's equals decides.
		return (val1 == val2) || (val1 != null && val1.equals(val2)) || (val2 != null && val2.equals(val1));
	}

	/**
	 * 根据字节长度截取字符串，实测中Unicode编码较标准，可根据业务需求修改
	 * 
	 * @param str
	 *            原始字符串
	 * @param length
	 *            长度
	 * @return 截取后的字符串，原始字符串为空时返回空字符串 ""
	 */
	public static final String CutByByte(String str, int length) {
		if (IsNullOrEmpty(str)) {
			return "";
		}

		String newStr = null;

		byte[] buf;
		try {
			// The "Unicode" charset is UTF-16: a two-byte byte-order mark, then each char as a
			// big-endian pair, with the high byte at an even position and the low byte at an odd
			// one.
			buf = str.getBytes("Unicode");
		} catch (UnsupportedEncodingException e) {
			// to do nothing, just return null
			return newStr;
		}

		int realLen = 0;
		int buflen = 2; // 忽略byte[]数组头两位非字符串数据
		// Every low byte adds 1, and a high byte adds 1 only when non-zero, so a Latin letter
		// counts 1 and 中 (4E 2D) counts 2. For "a中" with length 2, positions 3 and 4 bring realLen
		// to 2 and the loop stops at buflen 5.
		while (buflen < buf.length && realLen < length) {
			if (buflen % 2 == 1) {
				realLen++;
			} else if (buf[buflen] != 0) {
				realLen++;
			}
			buflen++;
		}
		// An odd buflen means only the high byte of the last char was counted. That wide char
		// would exceed the limit, so it is dropped: in the "a中" case buf[4] is 4E, buflen goes
		// back to 4 and the result is "a". With length 3 the result is "a中".
		if ((buflen % 2) == 1)
			if (buf[buflen - 1] != 0) {
				buflen--;
			} else {
				buflen++;
			}

		try {
			newStr = new String(buf, 0, buflen, "Unicode");
		} catch (UnsupportedEncodingException e) {
			// to do nothing, just return null
		}

		return newStr;
	}

	/**
	 * 字符串超出字节长度截取并输出指定尾缀
	 * 
	 * @param str
	 *            原始字符串
	 * @param capacity
	 *            容量
	 * @param suffix
	 *            跟随的尾缀
	 * @return 字符串
	 */
	public static String CutString(String str, int capacity, String suffix) {
		// Width is counted as in CutByByte, and the suffix is added only when something was cut:
		// ("abcdef", 3, "...") gives "abc...", while ("abc", 3, "...") stays "abc".
		if (!IsNullOrEmpty(str)) {
			String strTemp = str;
			strTemp = CutByByte(strTemp, capacity);
			if (str.equals(strTemp)){
				str = strTemp;
			}
			else{
				str = String.format("%s%s", strTemp, suffix);
			}
		}

		return str;
	}

	/**
	 * 将html字符串转换为只有文字部分的字符串
	 * 
	 * @param inputString
	 * @return 转换成功时返回剥离后的纯文字串，转换出错时返回空字符串，输入为空时原样返回
	 */
	public static String Html2Text(String inputString) {
		if (!IsNullOrEmpty(inputString)) {
			String htmlStr = inputString; // 含html标签的字符串
			String textStr = "";

			try {
				String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; // 定义script的正则表达式{或<script[^>]*?>[\\s\\S]*?<\\/script>
																											// }
				String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; // 定义style的正则表达式{或<style[^>]*?>[\\s\\S]*?<\\/style>
																										// }
				String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
				String regEx_html1 = "<[^>]+";

				// Script and style blocks are removed with their bodies before the generic tag
				// pass, which would otherwise leave their code as text. For example,
				// "<p>Hi<script>x()</script></p>" ends as "Hi".
				Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
				Matcher m_script = p_script.matcher(htmlStr);
				htmlStr = m_script.replaceAll(""); // 过滤script标签

				Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
				Matcher m_style = p_style.matcher(htmlStr);
				htmlStr = m_style.replaceAll(""); // 过滤style标签

				Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
				Matcher m_html = p_html.matcher(htmlStr);
				htmlStr = m_html.replaceAll(""); // 过滤html标签

				// This pass removes a "<" plus the text after it up to the next ">" or the end,
				// which catches an unclosed tag, so "a<b" becomes "a".
				Pattern p_html1 = Pattern.compile(regEx_html1, Pattern.CASE_INSENSITIVE);
				Matcher m_html1 = p_html1.matcher(htmlStr);
				htmlStr = m_html1.replaceAll(""); // 过滤html标签

				textStr = htmlStr;

			} catch (Exception e) {
				System.err.println("Html2Text: " + e.getMessage());
			}

			return textStr;
		} else
			return inputString;
	}

	/**
	 * 生成指定长度随机字符串
	 * 
	 * @param length
	 *            生成长度
	 * @return 随机字符串
	 */
	public static String RandomString(int length) {
		String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random = new Random();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < length; i++) {
			// nextInt(62) yields 0 to 61, one index for each character of the 62-character
			// alphabet. A length of zero or less gives "".
			int num = random.nextInt(62);
			buf.append(str.charAt(num));
		}

		return buf.toString();
	}

	/**
	 * A zero or negative length gives an empty string.
	 */
	public static String Copy(String s, int length) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < length; i++) {
			sb.append(s);
		}

		return sb.toString();
	}

	public enum FillStringType {
		Left, Center, Right,
	}

	public static String FillString(String source, int length, String fillString,
			FillStringType fillType) {
		int sourceLength = 0;

		if (!IsNullOrEmpty(source)) {
			sourceLength = source.length();
		}

		// length is compared with the char count, but padding counts repetitions of fillString, so
		// a two-char fill adds twice as many chars. A null source is treated as empty, and a
		// long-enough source is returned unchanged.
		if (sourceLength < length) {
			if (source == null) {
				source = "";
			}
			int fillLength = length - sourceLength;
			StringBuilder sb = new StringBuilder();

			switch (fillType) {
			case Center:
				// The odd leftover goes to the right: "ab" padded to 5 with "*" gives avg 1,
				// remain 1 and "*ab**". Padded to 3, it gives avg 0 and "ab*".
				int avgFillLength = fillLength / 2;
				int remainFillLength = fillLength % 2;
				if (avgFillLength > 0) {
					sb.append(Copy(fillString, avgFillLength));
					sb.append(source);
					sb.append(Copy(fillString, avgFillLength));
				} else {
					sb.append(source);
				}
				if (remainFillLength > 0) {
					sb.append(Copy(fillString, remainFillLength));
				}
				break;

			case Right:
				sb.append(source);
				sb.append(Copy(fillString, fillLength));
				break;

			// Left pads before the source, so "7" to length 3 with "0" gives "007".
			default:
				sb.append(Copy(fillString, fillLength));
				sb.append(source);
				break;
			}

			source = sb.toString();
		}

		return source;
	}

	/**
	 * EditText编辑框获取字符串
	 * 
	 * @param editText
	 * @return string
	 */
	public static String getEidtString(EditText editText) {
		String str = editText.getText().toString();
		if (str == null) {
			str = null;
		}
		return str;
	}

	/**
	 * 数字验证
	 * 
	 * @param testString
	 * @return 如果是数字，返回0，如果不是数字，返回-1
	 */
	public static int isNumberString(String testString) {

		// Returns 0 only when the string is non-empty and every char is an ASCII digit. Both ""
		// and "12a" give -1, and testString must not be null.
		int istype = -1;
		String numAllString = "0123456789";
		String charInString = "";
		int stringLen = testString.length();
		if (stringLen > 0) {
			istype = 0;
			for (int i = 0; i < stringLen; i++) {
				charInString = testString.substring(i, i + 1);
				if (!numAllString.contains(charInString)) {
					istype = -1;
					break;
				}
			}
		}
		return istype;
	}
}
