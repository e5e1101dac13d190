/*
 * Static string helpers: MD5 hex digests, reading a stream into a string, trimming, simple email
 * and phone checks, joining, HTML highlighting and regex search and replace. The regex helpers
 * share one thread-safe cache of compiled patterns keyed by the regex text, so repeated calls with
 * the same expression compile it once. Empty or null sources make the two search helpers return an
 * empty result instead of matching.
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

public class StringUtils
{

	/**
	 * Keys are the bare regex for case-sensitive patterns in extractGroup and replaceRegex, the
	 * regex with "true" or "false" appended in findAllMatchGroups and case-insensitive
	 * extractGroup, and the quoted text in replaceLiteral.
	 */
	private static final ConcurrentHashMap<String, Pattern> patternCache = new ConcurrentHashMap<String, Pattern>();

	public static String MD5(String str)
	{
		if(isEmpty(str))
			return "";
		MessageDigest md5;
		try
		{
			md5 = MessageDigest.getInstance("MD5");

			// Each char is narrowed to its low 8 bits before hashing, so 'a' (0x61) is hashed as
			// the byte 0x61.
			char[] data = str.toCharArray();
			byte[] ascii = new byte[data.length];
			for(int i = 0; i < data.length; i++)
			{
				ascii[i] = (byte) data[i];
			}

			byte[] md5Bytes = md5.digest(ascii);
			StringBuilder hexValue = new StringBuilder();
			for(byte b : md5Bytes)
			{
				int val = b & 0xff;
				// Pads each byte to two hex digits, so 0x0a becomes "0a" rather than "a" and a
				// digest is always 32 lowercase characters.
				if(val < 16)
				{
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();
		}
		catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	public static String replaceLiteral(String source, CharSequence match,
			CharSequence replace)
	{

		// Cached under the quoted regex, which matches the text literally, so a regex of the same
		// text keeps its own entry.
		String quotedRegex = Pattern.quote(match.toString());
		Pattern pattern;
		if(patternCache.containsKey(quotedRegex))
		{
			pattern = patternCache.get(quotedRegex);
		}
		else
		{
			pattern = Pattern.compile(quotedRegex);
			patternCache.put(quotedRegex, pattern);
		}
		// quoteReplacement keeps $ and backslash in the replacement from being read as group
		// references.
		return pattern.matcher(source).replaceAll(
				Matcher.quoteReplacement(replace.toString()));
	}

	public static String readStream(InputStream istr)
	{
		return readStreamWithCharset(istr, null);
	}

	public static String readStreamWithCharset(InputStream istr, String charset)
	{
		if(istr == null)
			return "";

		ByteArrayOutputStream ostr = new ByteArrayOutputStream();

		String result = "";
		try
		{
			// Reads one byte at a time until end of stream; the stream is not closed here, so the
			// caller still owns it.
			for(int value = 0; (value = istr.read()) != -1;)
			{
				ostr.write(value);
			}
			if(charset == null)
			{
				result = ostr.toString();
			}
			else
			{
				// An unknown charset throws UnsupportedEncodingException, which is an IOException,
				// so it ends in the catch and also yields an empty string.
				result = ostr.toString(charset);
			}
			return result;
		}
		catch(IOException e)
		{
			// a failed read yields an empty string
		}
		return result;
	}

	public static String matchGroup(String regex, String source)
	{
		return extractGroup(regex, source, false);
	}

	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	public static String nullToEmpty(String string)
	{
		return (string == null) ? "" : string;
	}

	// Trims ASCII whitespace/control chars and the ideographic space U+3000
	public static String trimWhitespace(String source)
	{

		int length = source.length();
		int start = 0;

		char[] chars = source.toCharArray();

		// Any char up to a space counts, including tabs and newlines. For two spaces, "ab" and a
		// trailing U+3000, start stops at 2 and length drops from 5 to 4, giving "ab"; an
		// all-blank string leaves start equal to length and gives an empty string.
		while(start < length
				&& (chars[start] <= ' ' || chars[start] == 0x3000))
		{
			start++;
		}

		while((start < length)
				&& (chars[length - 1] <= ' ' || chars[length - 1] == 0x3000))
		{
			length--;
		}
		// Returns the same instance when nothing was trimmed.
		return ((start > 0) || (length < source.length())) ? source.substring(
				start, length) : source;
	}

	public static boolean isEmail(String e)
	{
		Pattern emailPattern = Pattern
				.compile("^[a-z0-9A-Z]([-_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		return emailPattern.matcher(e).matches();
	}

	public static boolean isPhoneNumber(String p)
	{
		// Accepts exactly eleven digits starting with 1, such as "13800000000".
		Pattern phoneNumberPattern = Pattern.compile("^1\\d{10}$");
		return phoneNumberPattern.matcher(p).matches();
	}

	public static <T> String join(String separator, T[] values)
	{
		StringBuilder b = new StringBuilder();
		for(T v : values)
		{
			b.append(v).append(separator);
		}
		// Every value is followed by the separator, then the last one is cut off: join(",", [1,
		// 2]) builds "1,2," and returns "1,2"; no values give an empty string.
		return b.length() > 1 ? b.substring(0, b.length() - separator.length()) : "";
	}

	public static ArrayList<String> findAllGroups(String regex, String source)
	{
		return findAllMatchGroups(regex, source, false);
	}

	public static CharSequence highlight(String content, String keyword,
			String warpper)
	{
		StringBuffer buffer = new StringBuffer();
		// Builds content, then keyword in a red font tag, then the wrapper text, and parses it all
		// as HTML; keyword is inserted unescaped, so markup in it is interpreted.
		buffer.append(content)
				.append("<font size=5 color=#ff0000>")
				.append(keyword)
				.append("</font>").append(warpper);
		return Html.fromHtml(buffer.toString());
	}

	// Returns group 1 (or the whole match) of every match
	public static ArrayList<String> findAllMatchGroups(String regex,
			String source, boolean ignoreCase)
	{
		ArrayList<String> result = new ArrayList<String>();

		if(isEmpty(source))
			return result;

		Pattern pattern;
		if(patternCache.containsKey(regex + ignoreCase))
		{
			pattern = patternCache.get(regex + ignoreCase);
		}
		else
		{
			if(ignoreCase)
			{
				pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
				patternCache.put(regex + ignoreCase, pattern);
			}
			else
			{
				pattern = Pattern.compile(regex);
				patternCache.put(regex + ignoreCase, pattern);
			}
		}

		Matcher matcher = pattern.matcher(source);
		while(matcher.find())
		{
			// With a capturing group only group 1 is kept: "a(\d)" on "a1a2" gives ["1", "2"],
			// while "\d" alone gives the whole matches.
			if(matcher.groupCount() > 0)
			{
				result.add(matcher.group(1));
			}
			else
			{
				result.add(matcher.group());
			}

		}
		return result;
	}

	// Returns group 1 (or the whole match) of the first match
	public static String extractGroup(String regex, String source,
			boolean ignoreCase)
	{
		if(isEmpty(source))
			return "";

		Pattern pattern;
		// Case-sensitive patterns use the bare regex as key, the same key replaceRegex uses, so
		// both share one compiled Pattern.
		String key = ignoreCase ? regex + ignoreCase : regex;
		if(patternCache.containsKey(key))
		{
			pattern = patternCache.get(key);
		}
		else
		{
			if(ignoreCase)
			{
				pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
				patternCache.put(regex + ignoreCase, pattern);
			}
			else
			{
				pattern = Pattern.compile(regex);
				patternCache.put(regex, pattern);
			}
		}

		Matcher matcher = pattern.matcher(source);
		if(matcher.find())
		{
			if(matcher.groupCount() > 0)
			{
				return matcher.group(1);
			}
			else
			{
				return matcher.group();
			}
		}
		return "";
	}

	public static String replaceRegex(String source, String regex,
			String replace)
	{
		Pattern pattern;
		if(patternCache.containsKey(regex))
		{
			pattern = patternCache.get(regex);
		}
		else
		{
			pattern = Pattern.compile(regex);
			patternCache.put(regex, pattern);
		}
		// The replacement is not quoted, so $1 in it refers to group 1 of the regex.
		return pattern.matcher(source).replaceAll(replace);
	}
}
