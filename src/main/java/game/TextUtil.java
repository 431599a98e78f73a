package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil {
	public static Vector cachedLines;
	public static String cachedText;

	public static final int drawWrapped(final Graphics graphics, final String s,
			final int n, final int n2, final int n3) {
		if (s == null) {
			return 0;
		}
		final int color = graphics.getColor();
		int n4 = 1;
		int n5 = n;
		int max = 0;
		new TextRun();
		if (TextUtil.cachedLines == null
				|| !s.equals(TextUtil.cachedText)) {
			TextUtil.cachedLines = TextRun.parseRuns(s);
		}
		TextUtil.cachedText = s;
		final Font font = graphics.getFont();
		final int n6 = font.getHeight();
		int n7 = n2;
		for (int size2 = TextUtil.cachedLines.size(), i = 0; i < size2; ++i) {
			graphics.setColor(color);
			final TextRun cc2 = (TextRun) TextUtil.cachedLines.elementAt(i);
			String text = cc2.text;
			final String colorCode = cc2.colorCode;
			if (colorCode != null) {
				graphics.setColor(bytesToInt(hexToBytes(colorCode)));
			} else {
				graphics.setColor(color);
			}
			if (text.indexOf("br") == 0) {
				text = text.substring(2, text.length());
				++n4;
				n5 = n;
				n7 += max;
			}
			while (text.length() > 0) {
				final String substring = text;
				if (substring.indexOf("tr") == 0) {
					text = substring.substring(2, substring.length());
					n5 += font.stringWidth(GameConfig.introTexts[3]);
					if (n5 > n + n3) {
						++n4;
						n5 = n;
						n7 += max;
					}
				} else {
					final String substring2 = substring.substring(0, 1);
					if (n6 > max) {
						max = n6;
					}
					final int stringWidth = font.stringWidth(substring2);
					if (stringWidth + n5 > n + n3) {
						++n4;
						n5 = n;
						n7 += max;
					}
					final int length = text.length();
					if (length > 0) {
						if (length == 1) {
							text = "";
						} else {
							text = text.substring(1);
						}
					}
					graphics.drawString(substring2, n5,
							n7, 20);
					n5 += stringWidth;
				}
			}
		}
		return n4;
	}

	public final static int drawWrappedOutlined(final Graphics graphics, final String s,
			final int n, final int n2, final int n3, final int n4, final int n5) {
		if (s == null) {
			return 0;
		}
		final int color = graphics.getColor();
		int n6 = 1;
		int n7 = n;
		int max = 0;
		new TextRun();
		if (TextUtil.cachedLines == null
				|| !s.equals(TextUtil.cachedText)) {
			TextUtil.cachedLines = TextRun.parseRuns(s);
		}
		TextUtil.cachedText = s;
		final Font font = graphics.getFont();
		final int n8 = font.getHeight();
		int n9 = n2;
		for (int size2 = TextUtil.cachedLines.size(), i = 0; i < size2; ++i) {
			graphics.setColor(color);
			final TextRun cc2 = (TextRun) TextUtil.cachedLines.elementAt(i);
			final String text = cc2.text;
			final String colorCode = cc2.colorCode;
			if (colorCode != null) {
				graphics.setColor(bytesToInt(hexToBytes(colorCode)));
			} else {
				graphics.setColor(color);
			}
			String substring2;
			if (text.indexOf("br") == 0) {
				substring2 = text.substring(2, text.length());
				++n6;
				n7 = n;
				n9 += max;
			} else {
				substring2 = text;
			}
			while (substring2.length() > 0) {
				String s4;
				if (substring2.indexOf("tr") == 0) {
					s4 = substring2.substring(2, substring2.length());
					n7 += font
							.stringWidth(GameConfig.introTexts[3]);
					if (n7 > n + n3) {
						++n6;
						n7 = n;
						n9 += max;
					}
				} else {
					final String substring3 = substring2.substring(0, 1);
					if (n8 > max) {
						max = n8;
					}
					final int stringWidth = font.stringWidth(substring3);
					if (stringWidth + n7 > n + n3) {
						++n6;
						n7 = n;
						n9 += max;
					}
					final int length = substring2.length();
					if (length > 0) {
						if (length == 1) {
							s4 = "";
						} else {
							s4 = substring2.substring(1);
						}
					} else {
						s4 = substring2;
					}
					drawOutline(graphics, substring3,
							n7, n9, n4, color, n5);
					n7 += stringWidth;
				}
				substring2 = s4;
			}
		}
		return n6;
	}

	public static final void drawOutline(final Graphics graphics,
										  final String s, final int n, final int n2, final int color, final int color2,
										  final int n3) {
		if (s == null || "".equals(s)) {
			return;
		}
		graphics.setColor(color);
		graphics.drawString(s, n - 1, n2, n3);
		graphics.drawString(s, n + 1, n2, n3);
		graphics.drawString(s, n, n2 - 1, n3);
		graphics.drawString(s, n, n2 + 1, n3);
		graphics.setColor(color2);
		graphics.drawString(s, n, n2, n3);
	}

	public static final int countLines(final String s, final int n) {
		if (s == null) {
			return 0;
		}
		int n2 = 1;
		int n3 = 0;
		final Font smallFont = GameConfig.smallFont;
		new TextRun();
		if (TextUtil.cachedLines == null
				|| !s.equals(TextUtil.cachedText)) {
			TextUtil.cachedLines = TextRun.parseRuns(s);
		}
		TextUtil.cachedText = s;
		for (int size2 = TextUtil.cachedLines.size(), i = 0; i < size2; ++i) {
			String text = ((TextRun) TextUtil.cachedLines.elementAt(i)).text;
			if (text.indexOf("br") == 0) {
				text = text.substring(2, text.length());
				if (n3 != 0 || n2 > 1) {
					++n2;
				}
				n3 = 0;
			}
			for (String s4 = null; text.length() > 0;) {
				final String s5 = text;
				if (s5.indexOf("tr") == 0) {
					s4 = s5.substring(2, s5.length());
					n3 += smallFont
							.stringWidth(GameConfig.introTexts[3]);
					if (n3 > 0 + n) {
						++n2;
						n3 = 0;
					}
					text = s4;
				} else {
					final int stringWidth = smallFont
							.stringWidth(s5.substring(0, 1));
					if (stringWidth + n3 > 0 + n) {
						++n2;
						n3 = 0;
					}
					final int length = text.length();
					if (length > 0) {
						if (length == 1) {
							text = "";
						} else {
							text = text.substring(1);
						}
					}
					n3 += stringWidth;
				}
			}
		}
		return n2;
	}

	public final static int bytesToInt(final byte[] array) {
		int n = 0;
		for (int i = 0; i < array.length; ++i) {
			n += (array[i] & 0xFF) << 8 * (3 - i);
		}
		return n;
	}

	public final static byte[] hexToBytes(final String s) {
		final byte[] array = new byte[s.length() / 2];
		final char[] charArray = s.toCharArray();
		for (int i = 0; i < array.length; ++i) {
			array[i] = (byte) (hexDigit(charArray[i * 2]) << 4 | hexDigit(charArray[i * 2 + 1]));
		}
		return array;
	}

	private static final byte hexDigit(final char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	public static final String[] splitString(final String s, final char c) {
		int n = 0;
		for (int n2 = 0, i = 0; i < s.length(); n2 = ++i) {
			if (s.charAt(n2) == c) {
				++n;
			}
		}
		if (n == 0) {
			final String[] array = new String[1];
			array[0] = s;
			return array;
		}
		final String[] array2 = new String[n + 1];
		int beginIndex = 0;
		int n4 = 0;
		for (int j = 0; j < s.length(); ++j) {
			if (s.charAt(j) == c) {
				array2[n4] = s.substring(beginIndex, j);
				++n4;
				beginIndex = j + 1;
			}
		}
		array2[n4] = s.substring(beginIndex);
		return array2;
	}

	public static final Vector splitToVector(final String s, final char c) {
		final Vector vector = new Vector();
		if (s == null || s.equals("") || s.equals("" + c)) {
			return vector;
		}
		int i = s.indexOf(c);
		if (i == -1) {
			vector.addElement(s);
		} else {
			final int length = s.length();
			int n = 0;
			while (n < length) {
				vector.addElement(s.substring(n, i));
				n = i + 1;
				if ((i = s.indexOf(c, n)) == -1) {
					i = length;
				}
			}
		}
		return vector;
	}

	public static final String replaceFirst(final String s, final String s2, final String s3) {
		final int index = s.indexOf(s2);
		if (index == -1) {
			return s;
		}
		final int n = index + s2.length();
		final StringBuffer sb = new StringBuffer();
		sb.append(s.substring(0, index));
		sb.append(s3);
		sb.append(s.substring(n, s.length()));
		return sb.toString();
	}

	public static final String replaceAll(String s, final String s2, final String s3) {
		int from = 0;
		int index;
		while (s2.length() > 0 && (index = s.indexOf(s2, from)) != -1) {
			s = s.substring(0, index) + replaceFirst(s.substring(index), s2, s3);
			from = index + s3.length();
		}
		return s;
	}

	public static final String decodeHtml(String substring) {
		if (substring == null) {
			return "";
		}
		final StringBuffer sb = new StringBuffer(50);
		final int index = substring.indexOf("<p>");
		final int index2 = substring.indexOf("</p>");
		if (index > -1 && index2 > index) {
			substring = substring.substring(index + 3, index2);
		}
		int i = 0;
		final int length = substring.length();
		while (i < substring.length()) {
			if (substring.startsWith("&#", i)) {
				int index3 = substring.indexOf(";", i);
				if (index3 < i + 2) {
					index3 = length + 1;
				}
				String substring2 = "";
				try {
					substring2 = substring.substring(i + 2, index3);
					sb.append((char) Integer.parseInt(substring2));
				} catch (Exception ex) {
					sb.append(substring2);
				}
				if (index3 < 1) {
					i = length;
				} else {
					i = index3 + 1;
				}
			} else if (substring.startsWith("&", i)) {
				int index4 = substring.indexOf(";", i);
				if (index4 < i + 2) {
					index4 = length;
				}
				try {
					final String substring3 = substring.substring(i + 1, index4);
					if (substring3.equals("amp")) {
						sb.append('&');
					} else if (substring3.equals("lt")) {
						sb.append('<');
					} else if (substring3.equals("gt")) {
						sb.append('>');
					} else {
						sb.append('&').append(substring3);
					}
				} catch (Exception ex2) {
					return substring;
				}
				if (index4 < 1) {
					i = length;
				} else {
					i = index4 + 1;
				}
			} else {
				sb.append(substring.charAt(i));
				++i;
			}
		}
		return sb.toString();
	}

	public static final String decodeHtmlBytes(final byte[] array) {
		return decodeHtml(new String(array, 0, array.length));
	}
}
