/*
 * Holds shared names and texts: record store names, resource paths of data tables and images, UI
 * label arrays that other code indexes by position, and task text rows. Every field is public,
 * static and not final, so any code can reassign them at run time.
 */
package game;

public final class Constants {
	public static String mapSaveName = "mapdata";
	public static String SAVE_RECORD = "player";
	public static String SETTINGS_RECORD = "settings";
	public static String taskStoreName = "task";

	/**
	 * ArgUtil.loadRows reads these paths as UTF-8 tab-separated text, and ArgUtil.getFilePath
	 * returns the monster and NPC ones.
	 */
	public static String monsterTable = "/res/monster.png";
	public static String npcTable = "/res/npc.png";
	public static String SKILL_TABLE = "/res/skill.png";
	public static String LEVEL_TABLE = "/res/level.png";
	public static String PATH_EQUIPMENT = "/res/equip.png";
	public static String PATH_POTION = "/res/potion.png";
	public static String PATH_ITEM = "/res/item.png";
	public static String PATH_ITEM_INFO = "/res/iteminfo.png";

	public static String arrowAfile = "ui_jt_b";
	public static String thrownItemAfile = "sk_03_b";
	public static String dropAfile = "drop_b";
	public static String dropMarkAfile = "ui_jt_b";
	public static String keySpriteAfile = "ui_jt_b";
	public static String PUSH_HANDLER = "onPush";

	/**
	 * ArgUtil.drawButtonBar indexes this array, so entries must keep their positions.
	 */
	public static String[] labels = {"确定", "返回", "菜单", "系统", "是", "否", "选择", "关闭", "交易"};
	public static String[] titles = {"提示", "选择", "设置", "对话", "帮助", "关于", "系统", "任务", "购买", "提示"};
	public static String[] primaryLabels = {"对话", "交易", "任务", "离开"};
	public static String[] secondaryLabels = {"商城", "充值商城", "存档", "设置", "帮助", "退出", "双倍经验", "连升5级", "20000游戏币", "扩充包裹"};
	public static String[] actionNames = {"购买", "使用", "装备", "绑定", "丢弃", "卸载", "返回", "", "出售"};

	/**
	 * Each row holds a numeric string, a title and a description.
	 */
	public static String[][] taskTexts = {
		{"1", "初入平南", "去找村长谈谈。"},
		{"11", "清剿山贼", "打败村外的山贼。"},
		{"21", "回报村长", "回去告诉村长。"},
		{"31", "前往平南府", "穿过东门前往平南府。"},
		{"43", "打开宝箱", "找到并打开宝箱。"},
		{"51", "推开木箱", "把木箱推到空地上。"},
		{"61", "夜林", "穿过夜林。"},
		{"71", "夜营", "潜入夜营。"},
		{"81", "将军营", "打败将军营的守卫。"},
		{"91", "山贼洞", "打败山贼头领。"}
	};
}
