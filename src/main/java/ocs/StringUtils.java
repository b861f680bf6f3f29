/*
 * Static, stateless string helpers built around a few shared primitives: blank detection through
 * isBlank, bounds-checked substrings through substringRangeOr, and leading-character stripping
 * through stripLeading, which the splitting, padding and number-parsing methods build on. Most
 * methods turn null or blank input into an empty string, an empty array or a caller-supplied
 * default instead of throwing. The numeric parsers swallow parse failures the same way. Literal
 * markers, separators, patterns and fallbacks come from TextCodec.decode and CountdownTimer.decode
 * at call time rather than being written inline. No fields are kept, so the methods need no
 * particular call order.
 */
package ocs;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({"UseValueOf", "DefaultLocale"})
public class StringUtils {
	// Tests an int code against ASCII '0'..'9' only, so other Unicode digits return false.
	public static boolean isDigit(int c) {
		return c >= '0' && c <= '9';
	}

	// 65..90 and 97..122 are the ASCII ranges A-Z and a-z, so accented and non-Latin letters
	// return false.
	public static boolean isLetter(int c) {
		return (c > 64 && c < 91) || (c > 96 && c < 123);
	}

	/**
	 * Consider that s = "a_!b1-3c.", invoking this method returns "ab13c".
	 *
	 * @return a string, which includes only letters and digits.
	 */
	public static String filterAlphanumeric(String s) {
		// Blank input, including whitespace-only text, gives length 0 and therefore "" without any
		// scan. Letters and digits are the ASCII ranges checked by isLetter and isDigit, so "é1"
		// gives "1".
		int length = isBlank(s) ? 0 : s.length();
		String acc = "";

		for (int i = 0; i < length; i++) {
			char c = s.charAt(i);
			if (isLetterChar(c) || isDigitChar(c)) {
				acc = acc + c;
			}
		}

		return nullToEmpty(acc);
	}

	public static boolean isLetterChar(char c) {
		return isLetter((int) c);
	}

	public static boolean isDigitChar(char c) {
		return isDigit((int) c);
	}

	/**
	 * Returns true if text is null or text is empty or text consists only of blank characters.
	 */
	public static boolean isBlank(String text) {
		// trim() removes every char up to U+0020, so text made only of control characters also
		// counts as blank.
		return text == null || text.equals("") || text.trim().equals("");
	}

	public static boolean toBoolean(String s) {
		if (isBlank(s)) {
			return false;
		}

		String text = s.trim();

		// Boolean(String) is true only for "true" in any letter case, so "yes" or "1" give false.
		return new Boolean(text).booleanValue();
	}

	/**
	 * Cuts s to maxLegnth - 1 characters and appends a marker when it is longer than maxLegnth.
	 */
	public static String abbreviate(String s, int maxLegnth) {
		// Example: "abcdef" with maxLegnth 4 keeps "abc" and appends the decoded marker. A string
		// of exactly maxLegnth characters is returned unchanged.
		if (s == null) {
			return "";
		}

		if (s.length() > maxLegnth) {
			return (s.substring(0, maxLegnth - 1)) + CountdownTimer.decode("");
		}

		return s;
	}

	// Delegates without truncation, so "12.5" fails Integer.parseInt and returns defaultValue.
	public static int toIntOr(String text_higiene, int defaultValue) {
		return toIntOrTruncated(text_higiene, defaultValue, false);
	}

	// Demo entry point that splits the same decoded text twice. The first split is character-set
	// tokenizing, which drops empty tokens and does not trim. The second is literal-delimiter
	// splitting, which trims each piece. Each value is printed between decoded affixes.
	public static void main(String args[]) {
		String text = TextCodec.decode("");

		System.out.println(CountdownTimer.decode(""));
		String[] values = StringUtils.tokenize(text, TextCodec.decode(""));//not trim

		for (int i = 0; i < values.length; i++) {
			System.out.println(CountdownTimer.decode("") + values[i] + TextCodec.decode(""));
		}

		System.out.println(CountdownTimer.decode(""));
		values = StringUtils.splitTrimmed(text, TextCodec.decode(""));//trim

		for (int i = 0; i < values.length; i++) {
			System.out.println(CountdownTimer.decode("") + values[i] + TextCodec.decode(""));
		}
	}

	/**
	 * Keeps the characters whose width (1 for ASCII, 2 otherwise) still fits into maxWidth
	 * and appends a marker when any character was dropped.
	 */
	public static String truncateToWidth(String s, int maxWidth) {
		// Width is counted per UTF-16 char: a char below U+0080 counts 1, any other counts 2. A
		// char that does not fit is skipped but scanning continues, so "a中b" with maxWidth 2 gives
		// "ab" plus the marker. The marker itself is not counted against maxWidth.
		if (!isNotBlank(s)) {
			return "";
		}
		if (maxWidth <= 0) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		char[] chars = s.toCharArray();
		int width = 0;
		for (int i = 0; i < chars.length; i++) {
			int next = (chars[i] < '\u0080' ? 1 : 2) + width;
			if (next <= maxWidth) {
				buffer.append(chars[i]);
				width = next;
			}
		}
		if (buffer.length() < s.length()) {
			buffer.append(TextCodec.decode(""));
		}
		return buffer.toString();
	}

	/**
	 * Cuts s into count pieces of the given width; pieces out of range are empty.
	 */
	public static String[] splitFixedWidth(String s, int width, int count) {
		// A width below 1 is forced to 1, and each piece is bounded by substringRangeOr. So
		// "abcdefg" with width 3 and count 4 gives "abc", "def", "g" and "", because the fourth
		// start, 9, is past length 7. A null s gives count empty strings.
		if (width <= 0) {
			width = 1;
		}
		if (count <= 0) {
			return new String[0];
		}

		String[] parts = new String[count];
		for (int i = 0; i < count; i++) {
			parts[i] = substringRangeOr(s, i * width, s == null ? 0 : Math.min((i + 1) * width, s.length()), "");
		}
		return parts;
	}

	public static boolean isNotBlank(String text) {
		return !isBlank(text);
	}

	// Any null argument yields true, because the delegate treats null as unequal to everything,
	// null included.
	public static boolean notEqualsTrimmedIgnoreCase(String text1, String text2) {
		return ! equalsTrimmedIgnoreCase(text1, text2);
	}

	public static boolean equalsTrimmedIgnoreCase(String text1, String text2) {
		return equalsOptional(text1, text2, false, true /*trim*/, true /*ignoreCase*/);
	}

	// With nullIsAllowed false, any null operand gives false even when both are null. With it
	// true, two nulls are equal and a single null never equals a string. Trimming is applied
	// before the exact or case-insensitive comparison.
	public static boolean equalsOptional(String text1, String text2, boolean nullIsAllowed, boolean trimOn, boolean ignoreCaseOn) {
		if (nullIsAllowed != true) {
			if (text1 == null || text2 == null) {
				return false;
			}//endif
		}//endif

		if (nullIsAllowed == true) {
			if (text1 == null && text2 == null) {
				return true;
			}//endif

			if (text1 == null && text2 != null) {
				return false;
			}

			if (text1 != null && text2 == null) {
				return false;
			}//endif
		}//endif


		if (text1 == null) {
			text1 = "";
		}
		if (text2 == null) {
			text2 = "";
		}

		if (trimOn) {
			text1 = text1.trim();
			text2 = text2.trim();
		}

		if (ignoreCaseOn) {
			return text1.equalsIgnoreCase(text2);
		} else {
			return text1.equals(text2);
		}
	}


	// Whitespace-only original text returns "" rather than itself. Matching is literal and
	// non-overlapping, and the scan resumes after each replaced occurrence, so "aaa" with pattern
	// "aa" and replacement "b" gives "ba".
	public static String replaceAll(String original, String pattern, String replacement) {
		if (original == null || original.trim().equals("")) {
			return "";
		}
		if (pattern == null || pattern.equals("")) {
			return original;
		}
		if (replacement == null) {
			replacement = "";
		}
		int length = original.length();
		int pos = 0;
		StringBuffer buffer = new StringBuffer();
		int nextIndex = original.indexOf(pattern, pos);
		for (; nextIndex >= 0; nextIndex = original.indexOf(pattern, pos)) {
			buffer.append(original.substring(pos, nextIndex));
			buffer.append(replacement);
			pos = nextIndex + pattern.length();
		}
		// After the loop pos never exceeds length, so the remaining tail, possibly empty, is
		// always appended.
		if (pos <= length) {
			buffer.append(original.substring(pos, length));
		}
		return buffer.toString();
	}

	// Every character of delimiterTokens is a separate delimiter, and runs of delimiters produce
	// no empty tokens: "a,,b;c" with ",;" gives a, b, c. Tokens keep their surrounding spaces. A
	// whitespace-only delimiter string returns the whole untrimmed text as one element.
	public static String[] tokenize(String text, String delimiterTokens) {
		if (text == null || text.trim().equals("")) {
			return new String[0];
		}

		if (delimiterTokens == null || delimiterTokens.trim().equals("")) {
			return new String[]{text};
		}

		StringTokenizer tokenizer = new StringTokenizer(text, delimiterTokens);

		List<String> tokens = new ArrayList<String>();
		try {
			while (tokenizer.hasMoreElements()) {
				tokens.add(tokenizer.nextToken());
			}//endwhile

			int size = tokens.size();
			String[] array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = tokens.get(i);
			}
			return array;
		} catch (Exception e) {
		}

		// Reached only if tokenizing throws; any tokens collected so far are discarded.
		return new String[0];
	}

	// Unlike tokenize, the delimiter is matched as one whole trimmed string, and empty pieces
	// between adjacent delimiters are kept.
	public static String[] splitTrimmed(String text, String delimiterText) {
		if(isBlank(text)) {
			return new String[0];
		}

		if(isBlank(delimiterText)) {
			return new String[]{text};
		}

		String delimiterText0 = delimiterText.trim();
		// The presence check runs on the untrimmed text, and when the delimiter is absent the text
		// is returned untrimmed.
		if(text.indexOf(delimiterText0) == -1) {
			return new String[]{text};
		}


		String text0 = text.trim();

		List<String> returnsList = new ArrayList<String>();

		int pos = 0;
		int nextIndex = text0.indexOf(delimiterText0, pos);
		// Example: " a , ,b " with "," is trimmed to "a , ,b" and yields "a", "" and "b". A
		// trailing delimiter adds a final "".
		for (; nextIndex >= 0;) {
			returnsList.add(nullToEmpty(text0.substring(pos, nextIndex)).trim());//trim

			pos = nextIndex + delimiterText0.length();
			nextIndex = text0.indexOf(delimiterText0, pos);
		}
		if (pos <= text0.length()) {
			returnsList.add(nullToEmpty(text0.substring(pos, text0.length())).trim());//trim
		}

		int size = returnsList.size();
		String[] returns = new String[size];
		for (int i = 0; i < size; i++) {
			returns[i] = returnsList.get(i);
		}
		return returns;
	}

	// Pads the tokenize result with "" up to length. Surplus tokens are concatenated onto the last
	// slot with no separator, so "a b c d" with " " and length 2 gives "a" and "bcd".
	public static String[] tokenizeFixed(String text, String delimiterTokens, int length) {
		if (length <= 0) {
			return new String[0];
		}

		String[] xxx = tokenize(text, delimiterTokens);

		String[] returns = new String[length];

		int h = 0;
		for (int i=0; i<length; i++) {
			if(h >= xxx.length) {
				returns[i] = "";
			} else {
				returns[i] = xxx[h++];
			}//endif
		}//endfor
			
		for (;h<xxx.length;) {
			returns[length-1] += xxx[h++];
		}//endfor

		return returns;
	}

	// Same padding as tokenizeFixed but over splitTrimmed, and pieces beyond length are dropped
	// instead of merged.
	public static String[] splitPadded(String text, String delimiterText, int length) {
		if (length <= 0) {
			return new String[0];
		}

		String[] xxx = splitTrimmed(text, delimiterText);

		String[] returns = new String[length];

		int h = 0;
		for (int i=0; i<length; i++) {
			if(h >= xxx.length) {
				returns[i] = "";
			} else {
				returns[i] = xxx[h++];
			}//endif
		}//endfor

		return returns;
	}

	// A null delimiter returns the untrimmed text alone. An empty delimiter string makes
	// StringTokenizer return the whole text as one token, which is then trimmed. Blank tokens are
	// skipped and kept tokens are trimmed.
	public static List<String> splitToList(String text, String delimiterTokens) {
		if (isBlank(text)) {
			return new ArrayList<String>(0);
		}

		if (delimiterTokens == null) {
			List<String> single = new ArrayList<String>();
			single.add(text);
			return single;
		}

		StringTokenizer tokenizer = new StringTokenizer(text, delimiterTokens);
		List<String> tokens = new ArrayList<String>();
		try {
			while (tokenizer.hasMoreElements()) {
				String token = tokenizer.nextToken();
				if (isNotBlank(token)) {
					tokens.add(token.trim());
				}
			}
		} catch (Exception e) {
			// Any tokenizer failure discards the collected tokens and returns an empty list.
			tokens = new ArrayList<String>(0);
		}
		return tokens;
	}

	/**
	 * <p>
	 * 毕竟不知道是否为null
	 * </p>
	 * <pre>
	 * StringUtils.trimSafe(null)          = ""
	 * StringUtils.trimSafe("")            = ""
	 * StringUtils.trimSafe("     ")       = ""
	 * StringUtils.trimSafe("abc")         = "abc"
	 * StringUtils.trimSafe("    abc    ") = "abc"
	 * </pre>
	 *
	 * @param s 要判断是否为Null的字符串
	 * @return 空字符串或者s.trim()
	 */
	public static String trimSafe(String s) {
		if (s == null) {
			return "";
		}
		return s.trim();
	}

	// Leading zeros are stripped before parsing, so "007.5" parses as "7.5" and "0.5" as ".5". An
	// input made only of zeros makes stripLeading return null, and the decoded fallback is parsed
	// instead. Any parse failure returns fixedValue.
	public static double toDoubleOr(String str, double fixedValue) {
		if (isBlank(str)) {
			return fixedValue;
		}//endif


		try {
			String text = str.trim();

			String lll = stripLeading(text, '0');
			if (isBlank(lll)) {
				lll = CountdownTimer.decode("");
			}

			return Double.parseDouble(lll);
		} catch (Exception e) {
			return fixedValue;
		}
	}

	public static float toFloatOr(String str, float fixedValue) {
		if (isBlank(str)) {
			return fixedValue;
		}

		try {
			String lll = stripLeading(str.trim(), '0');
			if (isBlank(lll)) {
				lll = CountdownTimer.decode("");
			}

			return Float.parseFloat(lll);
		} catch (Exception e) {
			return fixedValue;
		}
	}

	/**
	 * Replaces every line feed in str; type selects the replacement (0, 1 or 2).
	 */
	public static String convertLineBreaks(String str, int type) throws Exception {
		// Each type value runs its own loop, so a type other than 0, 1 or 2 returns an unchanged
		// copy of str. Type 1 writes two decoded pieces per line feed. A null str throws inside
		// the try, the trace is printed, and "" is returned.
		try {
			int lengthstr = str.length();
			StringBuffer strbuffer = new StringBuffer(lengthstr);

			if (type == 0) {
				for (int lop = 0; lop <= lengthstr - 1; lop++) {
					if (str.charAt(lop) == '\n') {
						strbuffer.append(TextCodec.decode(""));
					} else {
						strbuffer.append(str.charAt(lop));
					}
				}
			}

			if (type == 1) {
				for (int lop = 0; lop <= lengthstr - 1; lop++) {
					if (str.charAt(lop) == '\n') {
						strbuffer.append(CountdownTimer.decode(""));
						strbuffer.append(TextCodec.decode(""));
					} else {
						strbuffer.append(str.charAt(lop));
					}
				}
			}//endif

			if (type == 2) {
				for (int lop = 0; lop <= lengthstr - 1; lop++) {
					if (str.charAt(lop) == '\n') {
						strbuffer.append(CountdownTimer.decode(""));
					} else {
						strbuffer.append(str.charAt(lop));
					}
				}

			}

			return strbuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}


	// There are twelve rows, and row k holds k + 1 decoded entries. So valid calls need 0 <= depth
	// <= 11 and 0 <= n <= depth; anything else throws ArrayIndexOutOfBoundsException. The whole
	// table is decoded again on every call.
	public static String tableEntry(int depth, int n) {
		String[][] ss = new String[][]{
				{TextCodec.decode("")},
				{CountdownTimer.decode(""), TextCodec.decode("")},
				{CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode("")},
				{TextCodec.decode(""), CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode("")},
				{TextCodec.decode(""), CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode(""),
						TextCodec.decode("")},
				{CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode(""), TextCodec.decode(""),
						CountdownTimer.decode(""), TextCodec.decode("")},
				{CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode(""), TextCodec.decode(""),
						CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode("")},
				{TextCodec.decode(""), CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode(""),
						TextCodec.decode(""), CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode("")},
				{TextCodec.decode(""), CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode(""),
						TextCodec.decode(""), CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode(""),
						TextCodec.decode("")},
				{CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode(""), TextCodec.decode(""),
						CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode(""), TextCodec.decode(""),
						CountdownTimer.decode(""), TextCodec.decode("")},
				{CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode(""), TextCodec.decode(""),
						CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode(""), TextCodec.decode(""),
						CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode("")},
				{TextCodec.decode(""), CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode(""),
						TextCodec.decode(""), CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode(""),
						TextCodec.decode(""), CountdownTimer.decode(""), TextCodec.decode(""), CountdownTimer.decode("")},
		};

		return ss[depth][n];
	}


	/**
	 * Wraps every element with two decoded affixes, concatenates them and drops the last character.
	 */
	public static String joinArray(String[] array) {
		// The final cut removes only the last character of the last suffix. An empty array gives
		// "" because Math.max keeps the end index at 0.
		String str = "";
		for (String xx : array) {
			str += TextCodec.decode("") + xx + CountdownTimer.decode("");
		}
		str = str.substring(0, Math.max(0, str.length() - 1));
		return str;
	}

	// A decoded separator follows every element, and one character is then cut, which drops the
	// trailing separator when that separator is a single character. An empty array yields "".
	public static String joinPlain(String[] array) {
		String str = "";
		for (String xx : array) {
			str += xx + TextCodec.decode("");
		}
		str = str.substring(0, Math.max(0, str.length() - 1));
		return str;
	}

	// Characters are handled from the end: the last char is XORed with 71, the one before with 65,
	// and so on alternately. So the key used at index 0 depends on parity: length 3 uses 71, 65,
	// 71 from index 0, while length 2 uses 65, 71. The output keeps the input length.
	public static String xorDecode(String content) {
		int length = content.length();
		char[] charout = new char[length];

		// walks backwards, alternating the two xor keys
		int i = length - 1;
		while (i >= 0) {
			charout[i] = (char) (content.charAt(i) ^ 71);
			int prev = i - 1;
			if (prev < 0) {
				break;
			}
			i = prev - 1;
			charout[prev] = (char) (content.charAt(prev) ^ 65);
		}

		return new String(charout);
	}

	// Candidates are tested in order, and the first non-blank one is returned untrimmed. A null
	// array, no arguments or only blank candidates give "".
	public static String firstNonBlank(String... candidates) {
		if (candidates == null || candidates.length <= 0) {
			return "";
		}

		String xxxx = null;

		for (String ele : candidates) {
			if (isNotBlank(ele)) {
				xxxx = ele;
				break;
			}
		}


		if(isNotBlank(xxxx)) {
			return xxxx;
		}


		return "";
	}

	// Blank text returns null without compiling the regex. Otherwise only the first match is
	// returned, and an invalid regex throws PatternSyntaxException.
	public static String findRegexMatch(String text, String regex) {
		if (!isBlank(text)) {
			Matcher matcher = Pattern.compile(regex).matcher(text);

			if (matcher.find()) {
				return matcher.group();
			}//endif
		}//endif

		return null;
	}

	// Long.parseLong throws NumberFormatException for null text, decimals or surrounding spaces,
	// and nothing here catches it.
	public static String formatLong(String text) {
		DecimalFormat formatter = new DecimalFormat(CountdownTimer.decode(""));

		return formatter.format(Long.parseLong(text));
	}

	// First tries the first decoded pattern and parses its whole match. If that finds nothing, a
	// match of the second pattern gets a decoded suffix appended before parsing. Blank text or no
	// match returns 0.0, but a match that Double.parseDouble rejects still throws.
	public static double extractDouble(String text) {
		if (!isBlank(text)) {
			String match = findRegexMatch(text, TextCodec.decode(""));
			if (!isBlank(match)) {
				return Double.parseDouble(match);
			}

			String partial = findRegexMatch(text, CountdownTimer.decode(""));
			if (!isBlank(partial)) {
				return Double.parseDouble(partial + TextCodec.decode(""));
			}
		}

		return 0.0;
	}

	// "hello" with count 2 gives "hel". A count larger than the length gives "" instead of
	// throwing.
	public static String dropLast(String s, int count) {
		int end = s.length() - count;
		if (end < 0) {
			return "";
		}
		return s.substring(0, end);
	}

	// {1, 2, 3} becomes 1, 2 and 3 joined by the decoded separator, with none after the last
	// value. An empty array gives "".
	public static String joinInts(int[] row) {
		if(row == null) {
			return "";
		}

		String acc = "";

		for(int i=0;i<row.length;i++) {
			acc += row[i] + "";
			if(i < row.length - 1) {
				acc += CountdownTimer.decode("");
			}//endif
		}//endfor

		return acc;
	}

	// A beginIndex equal to the length is allowed and returns "".
	public static String substringOrDefault(String s, int beginIndex, String defaultText) {
		if(s == null || beginIndex < 0 || beginIndex > s.length()) {
			return defaultText;
		}//endif


		try {
			return s.substring(beginIndex);
		}catch(Exception e) {
			return defaultText;
		}
	}

	// Each index is checked against 0..length on its own, so a beginIndex greater than endIndex
	// passes the check. It then throws in substring, and the catch returns defaultText.
	public static String substringRangeOr(String s, int beginIndex, int endIndex, String defaultText) {
		if(s == null || beginIndex < 0 || beginIndex > s.length() || endIndex < 0 || endIndex > s.length()) {
			return defaultText;
		}//endif


		try {
			return s.substring(beginIndex, endIndex);
		}catch(Exception e) {
			return defaultText;
		}
	}

	/**
	 * Takes the longest piece from beginIndex whose byte length fits into maxBytes.
	 */
	public static String substringByBytes(String s, int beginIndex, int maxBytes) {
		// Byte length uses the platform default charset. The first candidate ends at beginIndex +
		// maxBytes; past the string end, substringRangeOr falls back to the full tail. end then
		// shrinks one char at a time until the byte count fits, so "abc" from 0 with maxBytes 5
		// returns "abc" at once. A null s or a negative beginIndex returns s unchanged.
		if (s != null && beginIndex >= 0) {
			if (beginIndex > s.length()) {
				return "";
			}

			int end = beginIndex + maxBytes;
			String part;
			for (part = substringRangeOr(s, beginIndex, end, s.substring(beginIndex));
			     part != null && part.getBytes().length > maxBytes;
			     part = substringRangeOr(s, beginIndex, end, s.substring(beginIndex))) {
				end--;
			}
			return part;
		}
		return s;
	}

	/**
	 * Cuts s after the character at which its byte length reaches twice maxChars
	 * and appends a marker; shorter strings are returned unchanged.
	 */
	public static String truncateByBytes(String s, int maxChars) {
		// The limit is maxChars * 2 bytes in the default charset, and the kept text includes the
		// character that reaches or crosses it. Example: "abcdef" with maxChars 2 has 6 bytes,
		// more than 4, so it keeps "abcd" and appends the marker.
		int length = s.getBytes().length;
		int limit = maxChars * 2;
		if (length > limit) {
			String acc = "";
			int bytes = 0;
			for (int i = 0; i < s.length(); i++) {
				acc = acc + s.substring(i, i + 1);
				bytes += s.substring(i, i + 1).getBytes().length;
				if (bytes >= limit) {
					break;
				}
			}
			return acc + CountdownTimer.decode("");
		}
		return s;
	}

	public static int byteLength(String s) {
		// Whitespace-only strings count as 0 even though they have bytes; any other text is
		// measured in the default charset.
		return !isBlank(s) ? s.getBytes().length : 0;
	}


	// Blank input delegates to byteLength and returns 0 without using charsetName. An unknown
	// charset name throws UnsupportedEncodingException.
	public static int byteLengthInCharset(String s, String charsetName) throws UnsupportedEncodingException {
		if (isBlank(s)) {
			return byteLength(s);
		}

		return s.getBytes(charsetName).length;
	}

	// With toBeTruncated set, "12.7" is cut to "12" before parsing, and a string starting with '.'
	// is replaced by decoded text. The dot is searched before trimming, so "  12.7" becomes "  12"
	// and still parses. Leading zeros are then stripped, so "0042" parses as 42, and input made
	// only of zeros parses the decoded fallback. Any failure returns fixedValue.
	public static int toIntOrTruncated(String str, int fixedValue, boolean toBeTruncated) {
		if (isBlank(str)) {
			return fixedValue;
		}//endif

		try {
			if (toBeTruncated) {
				int dot = str.indexOf('.');
				if (dot == 0) {
					str = TextCodec.decode("");
				} else if (dot > 0) {
					// dot lies strictly inside the string here, so the range 0..dot is always
					// valid and the decoded default is not used.
					str = substringRangeOr(str, 0, dot, CountdownTimer.decode(""));
				}
			}

			String lll = stripLeading(str.trim(), '0');

			return Integer.parseInt(isBlank(lll) ? TextCodec.decode("") : lll);
		} catch (Exception e) {
			return fixedValue;
		}
	}


	public static long toLongOr(String str, long fixedValue) {
		return toLongOrTruncated(str, fixedValue, false);
	}

	// Same steps as toIntOrTruncated, but parsing a long, so values beyond the int range are
	// accepted.
	public static long toLongOrTruncated(String str, long fixedValue, boolean toBeTruncated) {
		if (isBlank(str)) {
			return fixedValue;
		}//endif


		try {
			if (toBeTruncated) {
				int dot = str.indexOf('.');
				if (dot == 0) {
					str = TextCodec.decode("");
				} else if (dot > 0) {
					str = substringRangeOr(str, 0, dot, CountdownTimer.decode(""));
				}
			}

			String lll = stripLeading(str.trim(), '0');

			return Long.parseLong(isBlank(lll) ? TextCodec.decode("") : lll);
		} catch (Exception e) {
			return fixedValue;
		}
	}

	/**
	 * Returns text without its leading xchar characters, or null when it consists of xchar only.
	 */
	public static String stripLeading(String text, char xchar) {
		// Null and "" are returned as they are. For "0042" with '0', the first index not holding
		// '0' is 2, which gives "42". The number parsers test the result with isBlank, which
		// covers the null case.
		if (text == null || text.length() <= 0) {
			return text;
		}//endif

		int leastCharIndex = -1;

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);

			if (c != xchar) {
				leastCharIndex = i;//此字符不是xchar
				break;
			}//endif
		}//endfor


		String part1 = null;
		if (leastCharIndex >= 0) {
			part1 = text.substring(leastCharIndex);

			return part1;
		} else {
			return part1;
		}
	}

	// Removes the prefix repeatedly, but never when that would leave only the prefix or less. So
	// "ababab" with "ab" gives "ab", and "ab" itself stays "ab".
	public static String stripRepeatedPrefix(String s, String prefix) {
		if (s != null && s.length() > 0 && prefix != null && prefix.length() > 0) {
			while (s.length() > prefix.length() && s.startsWith(prefix)) {
				if (s.length() > prefix.length()) {
					s = s.substring(prefix.length());
				}
			}
		}
		return s;
	}

	public static char charAtOr(String s, int index, char defaultChar) {
		if (s == null) {
			return defaultChar;
		}
		if (index >= 0 && index < s.length()) {
			return s.charAt(index);
		}
		return defaultChar;
	}

	// Both strings are lower-cased with the default locale, which is what the class-level
	// DefaultLocale suppression covers.
	public static int indexOfIgnoreCase(String s, String part, int fromIndex) {
		return s.toLowerCase().indexOf(part.toLowerCase(), fromIndex);
	}

	/**
	 * Returns the first position at which any of the candidates occurs; on a tie the longer candidate wins.
	 */
	public static int indexOfAny(String s, String[] candidates, int fromIndex) {
		// A fromIndex at or past the end returns -1, and a negative one is clamped to 0. Null or
		// blank candidates count as not found. Example: "abcd" with {"b", "bc"} finds both at 1,
		// picks "bc" as best, and returns 1.
		if (s != null && candidates != null && candidates.length > 0 && fromIndex < s.length()) {
			if (fromIndex < 0) {
				fromIndex = 0;
			}

			int[] positions = new int[candidates.length];
			int best = 0;
			for (int i = 0; i < candidates.length; i++) {
				if (candidates[i] != null && !candidates[i].trim().equals("")) {
					positions[i] = s.indexOf(candidates[i], fromIndex);
				} else {
					positions[i] = -1;
				}

				// && binds tighter than ||, so best moves to i when the current best is unfound.
				// It also moves when candidate i is found no later and is either strictly earlier
				// or longer at the same position.
				if (positions[best] == -1
						|| positions[i] >= 0 && positions[i] <= positions[best]
						&& (positions[i] != positions[best] || candidates[i].length() > candidates[best].length())) {
					best = i;
				}
			}
			return positions[best];
		}
		return -1;
	}

	/**
	 * Brings s to the given length: shorter text is padded with padChar, longer text is cut when
	 * truncate is set or rejected when strict is set.
	 */
	public static String fitToLength(String s, int length, char padChar, boolean trim, boolean strict, boolean truncate) {
		// Example: "ab" with length 4 and padChar '0' gives "ab00". When neither truncate nor
		// strict is set, a longer string is returned unchanged. truncate takes priority over
		// strict.
		if (s == null) {
			s = "";
		}
		if (trim) {
			s = s.trim();
		}

		if (s.length() >= length) {
			if (truncate) {
				if (s.length() != length) {
					s = s.substring(0, length);
				}
			} else if (strict && s.length() > length) {
				// The message combines decoded text with the requested length and the actual
				// length.
				throw new IllegalArgumentException(CountdownTimer.decode("") + length + TextCodec.decode("") + s.length());
			}
		} else {
			StringBuffer buffer = new StringBuffer(length);
			buffer.append(s);
			while (buffer.length() < length) {
				buffer.append(padChar);
			}
			s = buffer.toString();
		}

		if (s != null) {
			return s;
		}
		return "";
	}

	/**
	 * Trims every public non-final String field of o in place.
	 */
	public static Object trimStringFields(Object o) {
		// Only the public fields returned by getClass().getFields() are touched, inherited ones
		// included. Null values fail the instanceof test and are skipped. Any reflection failure
		// prints the trace and returns null, and fields already trimmed stay changed.
		if (o == null) {
			return null;
		}

		try {
			Field[] fields = o.getClass().getFields();
			for (int i = 0; i < fields.length; i++) {
				Object value = fields[i].get(o);
				if (value instanceof String && !Modifier.isFinal(fields[i].getModifiers())) {
					String trimmed = ((String) value).trim();
					fields[i].set(o, trimmed);
				}
			}
			return o;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// True for blank text, or for trimmed text that differs, ignoring case, from the decoded
	// marker.
	public static boolean isBlankOrNotMarker(String text) {
		if(isBlank(text)) {
			return true;
		}

		String s = text.trim();
		return ! s.equalsIgnoreCase(CountdownTimer.decode(""));
	}

	// Exact negation of equalsOptional, so the null rules flip too: with nullIsAllowed false, any
	// null operand gives true.
	public static boolean notEqualsOptional(String text1,
	                                        String text2,
	                                        boolean nullIsAllowed,
	                                        boolean trimOn,
	                                        boolean ignoreCaseOn) {
		return ! equalsOptional(text1, text2, nullIsAllowed, trimOn, ignoreCaseOn);
	}

	public static String nullToEmpty(String s) {
		if (s == null) {
			return "";
		} else {
			return s;
		}
	}

	// Lower-cases first, so each word ends up as one capital followed by lower case.
	public static String toPascalCase(String text) {
		if (text == null || text.trim().equals("")) {
			return "";
		}

		return capitalizeWords(text, false/*keepCase*/);
	}
	
	// Tokens are split on each character of a decoded delimiter set and joined with those
	// delimiters removed. With keepCase false a token "wORLD" becomes "World"; with keepCase true
	// it becomes "WORLD".
	public static String capitalizeWords(String s, boolean keepCase) {
		if(s == null || s.trim().equals("")) {
			return "";
		}
		
		String x = s.trim();
		if(!keepCase) {
			x = x.toLowerCase();
		}

		StringBuilder sb = new StringBuilder(x.length());
		StringTokenizer st = new StringTokenizer(x, TextCodec.decode(""));
		while (st.hasMoreTokens()) {
			String tok = st.nextToken();
			// Grab first char, make upper
			sb.append(Character.toUpperCase(tok.charAt(0)));
			if (tok.length() > 1) {
				sb.append(tok.substring(1));
			}//endif
		}//endwhile

		return sb.toString();
	}
}
