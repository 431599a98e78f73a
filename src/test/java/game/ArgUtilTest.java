/*
 * Checks ArgUtil.query against a test table resource and TextRun.parseRuns against a markup
 * string. A query gives a Vector of String[] with the header row first and then each matching row.
 * No match, an unknown column or a missing resource gives null instead of an empty Vector. Each
 * condition is a six-string row, and the tests vary its second and sixth fields.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

public class ArgUtilTest {
	private static final String TABLE = "/res/querytest.png";

	@Test
	public void queryGivesHeaderThenMatchingRows() {
		Vector rows = ArgUtil.query(TABLE, new String[][]{{"canBuy", "", "=", "1", "", ""}}, 1);
		// The header plus two matching rows make 3.
		assertEquals(3, rows.size());
		assertArrayEquals(new String[]{"id", "name", "type", "canBuy"}, (String[]) rows.elementAt(0));
		assertEquals("111", ((String[]) rows.elementAt(1))[0]);
		assertEquals("2301", ((String[]) rows.elementAt(2))[0]);
	}

	@Test
	public void queryJoinsConditionsWithAndOrOr() {
		Vector and = ArgUtil.query(TABLE, new String[][]{{"canBuy", "1", "=", "1", "", ""}, {"type", "1", "=", "01", "", ""}}, 1);
		assertEquals(2, and.size());
		assertEquals("木剑", ((String[]) and.elementAt(1))[1]);
		Vector or = ArgUtil.query(TABLE, new String[][]{{"id", "", "=", "211", "", "1"}, {"id", "", "=", "2301", "", "1"}}, 3);
		// The header plus one row for each of the two ids.
		assertEquals(3, or.size());
	}

	@Test
	public void textCompareIsExactAndNoMatchIsNull() {
		assertNull(ArgUtil.query(TABLE, new String[][]{{"type", "", "=", "01", "", ""}}, 1));
		assertNull(ArgUtil.query(TABLE, new String[][]{{"nosuch", "", "=", "1", "", ""}}, 1));
		assertNull(ArgUtil.query("/res/missing.png", new String[][]{{"id", "", "=", "1", "", ""}}, 1));
	}

	@Test
	public void parseRunsSplitsMarkupAndColoursOnlyTheNextRun() {
		Vector runs = TextRun.parseRuns("确定购买|c:0xf00909|ds: 木剑 |ds:?");
		// A c: part makes no run of its own, so four parts give three runs.
		assertEquals(3, runs.size());
		TextRun first = (TextRun) runs.elementAt(0), red = (TextRun) runs.elementAt(1), last = (TextRun) runs.elementAt(2);
		assertEquals("确定购买", first.text);
		assertNull(first.colorCode);
		assertEquals(" 木剑 ", red.text);
		assertEquals("00F00909", red.colorCode);
		// The stored code parses back to the RGB value that was written.
		assertEquals(0xF00909, TextUtil.bytesToInt(TextUtil.hexToBytes(red.colorCode)));
		assertEquals("?", last.text);
		assertNull(last.colorCode);
	}
}
