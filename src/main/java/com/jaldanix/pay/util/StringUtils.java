/*
 * Static string helpers: stream reading, regex search and replace, joining, an MD5 hex digest,
 * trimming, format checks and HTML highlighting. The regex helpers share one ConcurrentHashMap of
 * compiled patterns, so each distinct key is compiled once and then reused across calls.
 */
package com.jaldanix.pay.util;

import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	private static final ConcurrentHashMap<String, Pattern> patternCache = new ConcurrentHashMap<String, Pattern>();

	public static String readStream(InputStream is,String charsetname) {
		if(is==null){
			return "";
		}
		// Reads byte by byte until -1 and leaves the stream open for the caller; an unknown
		// charset name throws UnsupportedEncodingException, an IOException, so it also yields "".
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int c = -1;
		try {
			while ((c = is.read()) != -1) {
				bos.write(c);
			}
			
			if(charsetname==null){
				// With no charset the platform default decodes the bytes.
				return bos.toString();
			}
			return bos.toString(charsetname);
			
		} catch (IOException e) {
			return "";
		}
	}
	
	public static String readStream(InputStream is) {
		return readStream(is, null);
	}

	public static boolean isEmpty(String string) {
		return string == null || string.length() == 0;
	}

	public static String nullToEmpty(String string) {
		return (string == null) ? "" : string;
	}

	public static String findFirst(String regex, String content,
			boolean ignoreCase) {
		if (isEmpty(content)) {
			return "";
		}
		Pattern p;
		// case-insensitive patterns are cached under the regex with "true" appended
		String key = ignoreCase ? regex + true : regex;
		if (patternCache.containsKey(key)) {
			p = patternCache.get(key);
		} else {
			if (ignoreCase) {
				p = Pattern
						.compile(regex, Pattern.CASE_INSENSITIVE);
				patternCache.put(regex + true, p);
			} else {
				p = Pattern.compile(regex);
				patternCache.put(regex, p);
			}
		}
		Matcher matcher = p.matcher(content);
		if (matcher.find()) {
			// With any capturing group the first group is returned, else the whole match; for
			// example "id=(\\d+)" on "id=42" gives "42".
			if (matcher.groupCount() > 0) {
				return matcher.group(1);
			} else {
				return matcher.group();
			}
		}
		return "";
	}

	public static String findFirst(String regex, String content) {
		return findFirst(regex, content, false);
	}

	public static ArrayList<String> findAll(String regex, String content,
			boolean ignoreCase) {
		ArrayList<String> result = new ArrayList<String>();
		if (isEmpty(content)) {
			return result;
		}
		Pattern p;
		// Keys here always carry the flag, so "\\d+" case-sensitive is stored as "\\d+false" and
		// does not share the entry findFirst keeps under the bare regex.
		if (patternCache.containsKey(regex + ignoreCase)) {
			p = patternCache.get(regex + ignoreCase);
		} else {
			if (ignoreCase) {
				p = Pattern
						.compile(regex, Pattern.CASE_INSENSITIVE);
				patternCache.put(regex + true, p);
			} else {
				p = Pattern.compile(regex);
				patternCache.put(regex + ignoreCase, p);
			}
		}
		Matcher m = p.matcher(content);

		while (m.find()) {
			if (m.groupCount() > 0) {
				result.add(m.group(1));
			} else {
				result.add(m.group());
			}
		}
		return result;
	}

	public static ArrayList<String> findAll(String regex, String content) {
		return findAll(regex, content, false);
	}

	public static String replaceRegex(String input, String regex,
			String replacement) {
		Pattern p;
		// Shares the bare-regex entry with findFirst's case-sensitive patterns; the replacement
		// string may refer to groups as $1 and so on.
		if (patternCache.containsKey(regex)) {
			p = patternCache.get(regex);
		} else {
			p = Pattern.compile(regex);
			patternCache.put(regex, p);
		}
		Matcher m = p.matcher(input);
		return m.replaceAll(replacement);
	}

	public static String replaceLiteral(String input, CharSequence target,
			CharSequence replacement) {
		// The quoted form is the cache key, and as a pattern it matches the target literally, so
		// it cannot take the place of a regex of the same text.
		String regex = Pattern.quote(target.toString());
		Pattern p;
		if (patternCache.containsKey(regex)) {
			p = patternCache.get(regex);
		} else {
			p = Pattern.compile(regex);
			patternCache.put(regex, p);
		}
		Matcher m = p.matcher(input);
		// quoteReplacement makes any $ and backslash in the replacement literal.
		return m.replaceAll(Matcher.quoteReplacement(replacement.toString()));
	}

	/**
	 * Appends glue after every element, then cuts the trailing glue. For example, join(",",
	 * {"a","b"}) builds "a,b," and returns "a,b". An empty array gives "".
	 */
	public static <T> String join(String glue, T[] obj) {
		StringBuilder builder = new StringBuilder();
		for (T temp : obj) {
			builder.append(temp).append(glue);
		}
		// A single empty element also gives "", since "," alone is not longer than the glue.
		return builder.length() > glue.length() ? builder.substring(0, builder.length() - glue.length())
				: "";
	}

	public static String MD5(String val) {
		if (isEmpty(val)) {
			return "";
		}
		try {
			MessageDigest md5;
			md5 = MessageDigest.getInstance("MD5");

			char[] strs = val.toCharArray();

			byte[] src = new byte[strs.length];
			for (int i = 0; i < strs.length; i++) {
				// Each char is narrowed to its low byte, e.g. 'A' (0x41) stays 0x41, so characters
				// above U+00FF lose their high bits.
				src[i] = (byte) strs[i];
			}

			byte[] bytes = md5.digest(src);

			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				int value = b & 0xff;
				// Pads single-digit bytes, e.g. 0x0a becomes "0a", so the result is always 32 hex
				// characters.
				if (value < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(value));
			}

			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	// also strips the ideographic space (U+3000)
	public static String trim(String str) {

		// Indices close in from both ends; str must not be null.
		int len = str.length();
		int st = 0;
		char[] val = str.toCharArray();

		while ((st < len) && (val[st] <= ' ' || val[st] == 0x3000)) {
			st++;
		}
		while ((st < len) && (val[len - 1] <= ' ' || val[len - 1] == 0x3000)) {
			len--;
		}
		// Returns the same instance when nothing was trimmed.
		return ((st > 0) || (len < str.length())) ? str.substring(st, len) : str;
	}

	public static boolean isEmail(String email) {

		// Compiled on each call, not cached; the local part has at least two characters, starts
		// and ends with a letter or digit, and allows one '-', '_', '|' or '.' between them;
		// domain labels may hold one hyphen and the last label is two or more letters.
		return Pattern.compile(
				"^[a-z0-9A-Z]([-_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$").matcher(
				email).matches();

	}

	public static boolean isPhoneNumber(String phoneNumber) {

		// Accepts a 1 followed by exactly ten digits, eleven in all.
		return Pattern.compile("^1\\d{10}$").matcher(phoneNumber).matches();

	}

	public static CharSequence highlight(String startString, String highLight,
			String endString) {
		StringBuffer buffer = new StringBuffer();
		// The three parts are joined around a red font tag, and Html.fromHtml turns the result
		// into styled text.
		buffer.append(startString).append("<font size=5 color=#ff0000>")
				.append(highLight).append("</font>").append(endString);
		return Html.fromHtml(buffer.toString());
	}
}
