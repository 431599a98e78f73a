/*
 * Global static settings shared by the game. They cover text tables, fonts, device flags, level
 * and map tables, and screen-layout sizes. The fonts and map tables are filled once by the static
 * initializer when the class loads. The layout sizes stay zero until layoutScreen runs, and it
 * needs screenWidth and screenHeight set first.
 */
package game;

import javax.microedition.lcdui.Font;

public final class GameConfig {

	  public static final String[] introTexts = {
		  "跳过", "按任意键开始游戏", "我们的故事从这里开始了...", "宽"
	  };
	  public static int level = 2;
	  public static final int[] keyOrder = {4, 2, 0, 5, 1};
	  public static final int[] keyIndices = {13, 1, 7, 9, 14};
	  /**
	   * Each row holds three ints. In every row but the first two, the second and third values
	   * form an ascending pair.
	   */
	  public static int[][] levelRanges = {
		  {201, 5, 9}, {206, 5, 9}, {211, 5, 9}, {216, 5, 9}, {221, 11, 15}, {226, 11, 15}
		  , {231, 16, 20}, {236, 16, 20}, {241, 21, 25}, {246, 26, 30}, {251, 26, 35}, {261, 26, 35}
		  , {271, 36, 40}, {276, 36, 40}, {281, 41, 45}, {286, 41, 45}, {291, 46, 50}, {296, 46, 50}
		  , {301, 46, 50}, {306, 51, 55}, {311, 51, 55}, {316, 56, 60}, {321, 56, 60}
	  };
	  public static int tileSize;
	  public static int viewWidth;
	  public static int screenWidth;
	  public static int screenHeight;
	  public static int dialogTextWidth;
	  public static int panelWidth;
	  public static int panelLeft;
	  public static int textX;
	  public static int textWidth;
	  /**
	   * TradeDialog uses this as its height, and textWidth as its width.
	   */
	  public static int tradeDialogHeight = 120;
	  public static int minHeight = 80;
	  public static int panelBoxWidth;
	  public static int optionDialogWidth;
	  public static int boxHeight;
	  public static int boxX;
	  public static int boxY;
	  public static String heroName = "追魂";
	  public static String creditsText = "<名    称>:傲世豪侠之江山美人\n<类    型>:动作类\n<版权所有>:示例软件工作室\n<版本号>:V1.0\n<客服电话>:4000000000,010-00000000.\n<客服邮箱>:support@studio.example";
	  public static final String[] helpTexts = {
		  "按2、4、6、8键进行移动", "按5键进行攻击", "按1键无敌", "按3键查看地图", "按7键投掷飞镖", "按9键施展全屏必杀", "按*键补血药", "按#键补蓝药", "迷路的时候,按3键翻开地图来查看自己的位置,以及目标路线", "将拾取的不同暗器,装备在投掷快捷栏中,可以投掷不同的效果道具", "游戏中有些建筑是可以击碎的,会触发隐藏关卡", "在特殊关卡内使用潜行暗杀可以一击杀死毫无防备的敌人", "要时时注意保存进度哦"
	  };
	  public static final Font smallFont;
	  public static int fontHeight;
	  public static int fontWidth;
	  public static final Font largeFont;
	  public static boolean hasKeyRepeat;
	  public static boolean hasTouch;
	  public static boolean smsSupported;
	  public static final int[][] mapNodes;
	  public static final String[] mapNodeNames;
	  public static final int[][] mapHorizontalLinks;
	  public static final int[][] mapVerticalLinks;

	  private GameConfig() {
	  }

	  /**
	   * Derives every panel size from the screen size, so calling it again after a resolution
	   * change recomputes all of them. For example, 240x320 gives panelBoxWidth 192,
	   * optionDialogWidth 220, boxHeight 240, textX 162, textWidth 182, boxX 24, boxY 40,
	   * viewWidth 208, dialogTextWidth 200 and panelLeft 24. The boxes come out centred because
	   * half the box is subtracted from half the screen.
	   */
	  public static final void layoutScreen() {
	      panelBoxWidth = screenWidth * 4 / 5;
	      optionDialogWidth = screenWidth - 20;
	      boxHeight = screenHeight * 3 / 4;
	      textX = panelBoxWidth - 30;
	      textWidth = panelBoxWidth - 10;
	      boxX = screenWidth / 2 - panelBoxWidth / 2;
	      boxY = screenHeight / 2 - boxHeight / 2;
	      tileSize = 16;
	      viewWidth = screenWidth - tileSize * 2;
	      dialogTextWidth = screenWidth * 5 / 6;
	      panelWidth = panelBoxWidth;
	      panelLeft = screenWidth / 2 - panelWidth / 2;
	   }

	   public static final boolean isRelease() {
	      return !"1".equals("2");
	   }

	  static {
		  // These are MIDP Font constants: the system face, plain style and small size. The large
		  // font below differs only in size.
		  smallFont = Font.getFont(0, 0, 8);
		  fontHeight = smallFont.getHeight();
		  // Measured on a single full-width character, which gives a per-glyph width for wide
		  // text.
		  fontWidth = smallFont.stringWidth("宽");
		  largeFont = Font.getFont(0, 0, 16);
		  hasKeyRepeat = true;
		  hasTouch = false;
		  smsSupported = true;
		  // There are 27 rows of five ints, and mapNodeNames lines up with them by index. Each row
		  // whose last value is -1 has an empty name, and each row ending in 0 has a name.
		  mapNodes = new int[][]{
			  {1, 1, 1, 2, 0}, {4, 1, 0, 4, 0}, {1, 2, 2, 1, 0}, {2, 2, 10, 1, 0}, {3, 2, 11, 1, 0}, {4, 2, 12, 1, 0}
			  , {5, 2, 13, 1, 0}, {6, 2, 14, 3, 0}, {7, 2, 0, 0, -1}, {8, 2, 0, 4, 0}, {9, 2, 0, 0, -1}, {14, 2, 0, 4, 0}
			  , {1, 3, 0, 4, 0}, {8, 3, 41, 1, 0}, {9, 3, 31, 1, 0}, {10, 3, 51, 1, 0}, {11, 3, 52, 1, 0}, {12, 3, 53, 3, 0}
			  , {13, 3, 72, 1, 0}, {14, 3, 70, 1, 0}, {15, 3, 85, 3, 0}, {8, 4, 0, 0, -1}, {10, 4, 0, 4, 0}, {8, 5, 0, 0, -1}
			  , {9, 5, 42, 1, 0}, {10, 5, 0, 0, -1}, {11, 5, 47, 3, 0}
		  };
		  mapNodeNames = new String[]{
			  "演武场", "【平南府】", "诏谕台", "前庭", "前院", "中庭", "内院", "后院", "", "【雪莲村】", "", "【军政处】"
			  , "【大内】", "西郊2", "雪莲村", "夜林2", "夜营", "将军营", "兵工厂", "军政处", "太后殿", "", "【山贼洞】", ""
			  , "山贼洞", "", "腹地"
		  };
		  // Each link is three ints. They are kept apart from the vertical links below.
		  mapHorizontalLinks = new int[][]{
			  {1, 9, 2}, {8, 15, 3}, {8, 11, 5}
		  };
		  mapVerticalLinks = new int[][]{
			  {1, 1, 2}, {8, 3, 5}, {9, 2, 3}
		  };
	  }
}
