/*
 * Draws and measures simple markup text, and provides string helpers. drawWrapped,
 * drawWrappedOutlined and countLines share one cache: TextRun.parseRuns splits the markup into
 * runs, and the result is reused while the same string is passed again. A run may carry a hex
 * colour, and a run beginning with "br" starts a new line. Wherever the remaining text begins with
 * "tr", the pen advances by the width of GameConfig.introTexts[3]. Other text is laid out one
 * character at a time and wraps when the next character would pass x + maxWidth.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil {
	/**
	 * Shared by all three layout methods; cachedText is the markup that cachedLines was parsed
	 * from.
	 */
	public static Vector cachedLines;
	public static String cachedText;

	/**
	 * Returns the number of lines used, counting from 1. lineHeight stays 0 until the first
	 * character, so a "br" before any character does not move penY. After the last run, g keeps
	 * that run's colour rather than the entry colour.
	 */
	public static final int drawWrapped(final Graphics g, final String markup,
			final int x, final int y, final int maxWidth) {
		if (markup == null) {
			return 0;
		}
		final int color = g.getColor();
		int lineCount = 1;
		int penX = x;
		int lineHeight = 0;
		if (TextUtil.cachedLines == null
				|| !markup.equals(TextUtil.cachedText)) {
			TextUtil.cachedLines = TextRun.parseRuns(markup);
		}
		TextUtil.cachedText = markup;
		final Font font = g.getFont();
		final int fontHeight = font.getHeight();
		int penY = y;
		for (int runCount = TextUtil.cachedLines.size(), i = 0; i < runCount; ++i) {
			g.setColor(color);
			final TextRun run = (TextRun) TextUtil.cachedLines.elementAt(i);
			String text = run.text;
			final String colorCode = run.colorCode;
			if (colorCode != null) {
				g.setColor(bytesToInt(hexToBytes(colorCode)));
			} else {
				g.setColor(color);
			}
			if (text.indexOf("br") == 0) {
				text = text.substring(2, text.length());
				++lineCount;
				penX = x;
				penY += lineHeight;
			}
			while (text.length() > 0) {
				final String rest = text;
				if (rest.indexOf("tr") == 0) {
					text = rest.substring(2, rest.length());
					penX += font.stringWidth(GameConfig.introTexts[3]);
					if (penX > x + maxWidth) {
						++lineCount;
						penX = x;
						penY += lineHeight;
					}
				} else {
					final String ch = rest.substring(0, 1);
					if (fontHeight > lineHeight) {
						lineHeight = fontHeight;
					}
					final int stringWidth = font.stringWidth(ch);
					// For example, with x 0, maxWidth 100, penX 95 and a 10-pixel character, 105 >
					// 100, so the character moves to the next line at penX 0.
					if (stringWidth + penX > x + maxWidth) {
						++lineCount;
						penX = x;
						penY += lineHeight;
					}
					final int length = text.length();
					if (length > 0) {
						if (length == 1) {
							text = "";
						} else {
							text = text.substring(1);
						}
					}
					g.drawString(ch, penX,
							penY, 20);
					penX += stringWidth;
				}
			}
		}
		return lineCount;
	}

	/**
	 * Lays text out the same way as drawWrapped, but each character is drawn through drawOutline
	 * with the given anchor. The fill colour passed is the colour g held on entry, and drawOutline
	 * sets it after the run's colour.
	 */
	public final static int drawWrappedOutlined(final Graphics g, final String markup,
			final int x, final int y, final int maxWidth, final int outlineColor, final int anchor) {
		if (markup == null) {
			return 0;
		}
		final int color = g.getColor();
		int lineCount = 1;
		int penX = x;
		int lineHeight = 0;
		if (TextUtil.cachedLines == null
				|| !markup.equals(TextUtil.cachedText)) {
			TextUtil.cachedLines = TextRun.parseRuns(markup);
		}
		TextUtil.cachedText = markup;
		final Font font = g.getFont();
		final int fontHeight = font.getHeight();
		int penY = y;
		for (int runCount = TextUtil.cachedLines.size(), i = 0; i < runCount; ++i) {
			g.setColor(color);
			final TextRun run = (TextRun) TextUtil.cachedLines.elementAt(i);
			final String text = run.text;
			final String colorCode = run.colorCode;
			if (colorCode != null) {
				g.setColor(bytesToInt(hexToBytes(colorCode)));
			} else {
				g.setColor(color);
			}
			String rest;
			if (text.indexOf("br") == 0) {
				rest = text.substring(2, text.length());
				++lineCount;
				penX = x;
				penY += lineHeight;
			} else {
				rest = text;
			}
			while (rest.length() > 0) {
				String next;
				if (rest.indexOf("tr") == 0) {
					next = rest.substring(2, rest.length());
					penX += font
							.stringWidth(GameConfig.introTexts[3]);
					if (penX > x + maxWidth) {
						++lineCount;
						penX = x;
						penY += lineHeight;
					}
				} else {
					final String ch = rest.substring(0, 1);
					if (fontHeight > lineHeight) {
						lineHeight = fontHeight;
					}
					final int stringWidth = font.stringWidth(ch);
					if (stringWidth + penX > x + maxWidth) {
						++lineCount;
						penX = x;
						penY += lineHeight;
					}
					final int length = rest.length();
					if (length > 0) {
						if (length == 1) {
							next = "";
						} else {
							next = rest.substring(1);
						}
					} else {
						next = rest;
					}
					drawOutline(g, ch,
							penX, penY, outlineColor, color, anchor);
					penX += stringWidth;
				}
				rest = next;
			}
		}
		return lineCount;
	}

	/**
	 * Draws the string in outlineColor offset one pixel left, right, up and down, then in
	 * textColor on top, leaving g set to textColor. A null or empty string draws nothing.
	 */
	public static final void drawOutline(final Graphics g,
										  final String str, final int x, final int y, final int outlineColor, final int textColor,
										  final int anchor) {
		if (str == null || "".equals(str)) {
			return;
		}
		g.setColor(outlineColor);
		g.drawString(str, x - 1, y, anchor);
		g.drawString(str, x + 1, y, anchor);
		g.drawString(str, x, y - 1, anchor);
		g.drawString(str, x, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(str, x, y, anchor);
	}

	/**
	 * Measures the way drawWrapped lays out, without drawing, always using GameConfig.smallFont.
	 * Here a "br" adds a line only after something has been placed or a line was already added, so
	 * markup starting with "br" still counts as 1.
	 */
	public static final int countLines(final String markup, final int maxWidth) {
		if (markup == null) {
			return 0;
		}
		int lineCount = 1;
		int lineWidth = 0;
		final Font smallFont = GameConfig.smallFont;
		if (TextUtil.cachedLines == null
				|| !markup.equals(TextUtil.cachedText)) {
			TextUtil.cachedLines = TextRun.parseRuns(markup);
		}
		TextUtil.cachedText = markup;
		for (int runCount = TextUtil.cachedLines.size(), i = 0; i < runCount; ++i) {
			String text = ((TextRun) TextUtil.cachedLines.elementAt(i)).text;
			if (text.indexOf("br") == 0) {
				text = text.substring(2, text.length());
				if (lineWidth != 0 || lineCount > 1) {
					++lineCount;
				}
				lineWidth = 0;
			}
			for (String next = null; text.length() > 0;) {
				final String rest = text;
				if (rest.indexOf("tr") == 0) {
					next = rest.substring(2, rest.length());
					lineWidth += smallFont
							.stringWidth(GameConfig.introTexts[3]);
					if (lineWidth > 0 + maxWidth) {
						++lineCount;
						lineWidth = 0;
					}
					text = next;
				} else {
					final int stringWidth = smallFont
							.stringWidth(rest.substring(0, 1));
					if (stringWidth + lineWidth > 0 + maxWidth) {
						++lineCount;
						lineWidth = 0;
					}
					final int length = text.length();
					if (length > 0) {
						if (length == 1) {
							text = "";
						} else {
							text = text.substring(1);
						}
					}
					lineWidth += stringWidth;
				}
			}
		}
		return lineCount;
	}

	/**
	 * Packs bytes big-endian from the top byte down, so "00102030" through hexToBytes gives
	 * 0x00102030. Fewer than four bytes fill only the high bytes.
	 */
	public final static int bytesToInt(final byte[] bytes) {
		int value = 0;
		for (int i = 0; i < bytes.length; ++i) {
			value += (bytes[i] & 0xFF) << 8 * (3 - i);
		}
		return value;
	}

	/**
	 * Uses two characters per byte, so an odd final character is ignored. Only 0-9 and uppercase
	 * A-F are recognised; any other character maps to -1 in hexDigit.
	 */
	public final static byte[] hexToBytes(final String hex) {
		final byte[] bytes = new byte[hex.length() / 2];
		final char[] chars = hex.toCharArray();
		for (int i = 0; i < bytes.length; ++i) {
			bytes[i] = (byte) (hexDigit(chars[i * 2]) << 4 | hexDigit(chars[i * 2 + 1]));
		}
		return bytes;
	}

	private static final byte hexDigit(final char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * Counts the separators first to size the array. Every separator splits, so "a,,b" gives a, an
	 * empty string and b, and a trailing separator yields a trailing empty string.
	 */
	public static final String[] splitString(final String s, final char separator) {
		int count = 0;
		for (int pos = 0, i = 0; i < s.length(); pos = ++i) {
			if (s.charAt(pos) == separator) {
				++count;
			}
		}
		if (count == 0) {
			final String[] single = new String[1];
			single[0] = s;
			return single;
		}
		final String[] parts = new String[count + 1];
		int beginIndex = 0;
		int partIndex = 0;
		for (int j = 0; j < s.length(); ++j) {
			if (s.charAt(j) == separator) {
				parts[partIndex] = s.substring(beginIndex, j);
				++partIndex;
				beginIndex = j + 1;
			}
		}
		parts[partIndex] = s.substring(beginIndex);
		return parts;
	}

	/**
	 * Null, empty or a lone separator gives an empty vector. A leading separator produces a
	 * leading empty string, but a trailing one adds nothing: "a,b," gives a and b.
	 */
	public static final Vector splitToVector(final String s, final char separator) {
		final Vector parts = new Vector();
		if (s == null || s.equals("") || s.equals("" + separator)) {
			return parts;
		}
		int end = s.indexOf(separator);
		if (end == -1) {
			parts.addElement(s);
		} else {
			final int length = s.length();
			int start = 0;
			while (start < length) {
				parts.addElement(s.substring(start, end));
				start = end + 1;
				if ((end = s.indexOf(separator, start)) == -1) {
					end = length;
				}
			}
		}
		return parts;
	}

	public static final String replaceFirst(final String s, final String target, final String replacement) {
		final int index = s.indexOf(target);
		if (index == -1) {
			return s;
		}
		final int end = index + target.length();
		final StringBuffer sb = new StringBuffer();
		sb.append(s.substring(0, index));
		sb.append(replacement);
		sb.append(s.substring(end, s.length()));
		return sb.toString();
	}

	/**
	 * Scanning resumes after the inserted replacement, so it is never rescanned: replacing "a"
	 * with "ba" in "aa" gives "baba". An empty target returns s unchanged.
	 */
	public static final String replaceAll(String s, final String target, final String replacement) {
		int from = 0;
		int index;
		while (target.length() > 0 && (index = s.indexOf(target, from)) != -1) {
			s = s.substring(0, index) + replaceFirst(s.substring(index), target, replacement);
			from = index + replacement.length();
		}
		return s;
	}

	/**
	 * Keeps only the text between the first <p> and </p> when both appear in that order. "&#"
	 * followed by a decimal code and ";" becomes that character. &amp;, &lt; and &gt; are decoded;
	 * other named entities are kept as "&" plus the name, without the ";".
	 */
	public static final String decodeHtml(String html) {
		if (html == null) {
			return "";
		}
		final StringBuffer sb = new StringBuffer(50);
		final int pStart = html.indexOf("<p>");
		final int pEnd = html.indexOf("</p>");
		if (pStart > -1 && pEnd > pStart) {
			html = html.substring(pStart + 3, pEnd);
		}
		int i = 0;
		final int length = html.length();
		while (i < html.length()) {
			if (html.startsWith("&#", i)) {
				int semicolon = html.indexOf(";", i);
				// With no ";" at least two characters on, the end index lies past the string, so
				// substring throws and nothing is appended. i then moves past the end, so the rest
				// of the text is dropped.
				if (semicolon < i + 2) {
					semicolon = length + 1;
				}
				String code = "";
				try {
					code = html.substring(i + 2, semicolon);
					sb.append((char) Integer.parseInt(code));
				} catch (Exception ex) {
					sb.append(code);
				}
				if (semicolon < 1) {
					i = length;
				} else {
					i = semicolon + 1;
				}
			} else if (html.startsWith("&", i)) {
				// With no ";", the entity runs to the end of the string and is appended as text.
				int semicolon = html.indexOf(";", i);
				if (semicolon < i + 2) {
					semicolon = length;
				}
				try {
					final String entity = html.substring(i + 1, semicolon);
					if (entity.equals("amp")) {
						sb.append('&');
					} else if (entity.equals("lt")) {
						sb.append('<');
					} else if (entity.equals("gt")) {
						sb.append('>');
					} else {
						sb.append('&').append(entity);
					}
				} catch (Exception ex2) {
					return html;
				}
				if (semicolon < 1) {
					i = length;
				} else {
					i = semicolon + 1;
				}
			} else {
				sb.append(html.charAt(i));
				++i;
			}
		}
		return sb.toString();
	}

	/**
	 * Decodes the bytes with the platform default charset.
	 */
	public static final String decodeHtmlBytes(final byte[] bytes) {
		return decodeHtml(new String(bytes, 0, bytes.length));
	}
}
