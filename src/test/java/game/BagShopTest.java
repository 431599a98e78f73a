package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

// The game menu's bag and shop as the player drives them, with the emulator's key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6/-7 left/right soft keys, 51 the digit 3.
public class BagShopTest {
	private GameStage stage;
	private Player2 hero;

	@Before
	public void newGame() {
		stage = Phone.startGame(true);
		hero = GameStage.player;
		// Tests read the last toast, so a message left by an earlier test must not carry over.
		Widget.toastText = null;
	}

	// the left soft key opens the menu on its status sheet; left from there is the shop
	private InventoryPanel openShop() {
		Phone.keys(-6);
		InventoryPanel menu = (InventoryPanel) stage.top();
		Phone.keys(-3, -2);
		assertEquals(4, menu.mode);
		return menu;
	}

	// shop slot index, fire, 购买, fire: the amount dialog
	private TradeDialog buyDialog(InventoryPanel menu, String id) {
		int index = 0;
		// The id must be in the shop; otherwise the index runs past the end of the Vector.
		while (!((ItemInfo) menu.shopItems.elementAt(index)).itemId.equals(id))
			index++;
		// One right key per slot from the first ware.
		for (int i = 0; i < index; i++)
			Phone.keys(-4);
		Phone.keys(-5);
		assertTrue(stage.top() instanceof ItemPanel);
		Phone.keys(-2, -5);
		return (TradeDialog) stage.top();
	}

	// right from the status sheet is the bag; down leaves the tabs; right to the slot; fire opens the item's menu
	private ItemPanel openBagSlot(int slot) {
		Phone.keys(-6, -4, -2);
		for (int i = 0; i < slot; i++)
			Phone.keys(-4);
		Phone.keys(-5);
		return (ItemPanel) stage.top();
	}

	/**
	 * Sums every entry for the id, since one item can occupy several bag entries.
	 */
	private int bagCount(String id) {
		int n = 0;
		for (int i = 0; i < hero.items.size(); i++) {
			ShelfEntry e = (ShelfEntry) hero.items.elementAt(i);
			if (e.item.itemId.equals(id))
				n += e.count;
		}
		return n;
	}

	@Test
	public void buyingASwordThenEquippingItRaisesTheAttack() {
		InventoryPanel menu = openShop();
		assertEquals(4, menu.shopItems.size());
		buyDialog(menu, "112");
		Phone.keys(-5);
		assertEquals("购买成功!", Widget.toastText);
		// A new game has 12 coins (see aFullBagRefuses); the sword costs 10, leaving 2.
		assertEquals(2, hero.coin);
		assertEquals(1, bagCount("112"));
		// Closes the dialogs and the menu, one right soft key at a time.
		Phone.keys(-6, -7, -7, -7);
		assertNull(stage.top());

		int ap = hero.ap;
		// The sword just bought is the last bag entry.
		int slot = hero.items.size() - 1;
		ItemPanel panel = openBagSlot(slot);
		assertEquals("铁剑", panel.item.name);
		Phone.keys(-2, -5, -5);
		assertEquals("装备成功!", Widget.toastText);
		assertEquals("112", hero.weapon.itemId);
		// Equipping swaps: the sword leaves the bag, the worn 111 returns to it, and ap rises by
		// 10.
		assertEquals(ap + 10, hero.ap);
		assertEquals(0, bagCount("112"));
		assertEquals(1, bagCount("111"));
	}

	@Test
	public void sellingGivesCoins() {
		ItemPanel panel = openBagSlot(0);
		assertEquals("2301", panel.item.itemId);
		Phone.keys(-2, -2, -2, -5);
		assertTrue(stage.top() instanceof TradeDialog);
		// Right raises the amount from 1 to 2: ten potions become eight and 12 coins become 14,
		// one coin each.
		Phone.keys(-4, -5);
		assertEquals("获得2银两!", Widget.toastText);
		assertEquals(14, hero.coin);
		assertEquals(8, bagCount("2301"));
		assertTrue(stage.top() instanceof InventoryPanel);
	}

	@Test
	public void usingAPotionRaisesHp() {
		hero.hp = 100;
		openBagSlot(0);
		Phone.keys(-2, -5, -5);
		assertEquals("使用成功!", Widget.toastText);
		// The potion restores 30 percent of hpTotal, rounded down by integer division; one of the
		// ten is used up.
		assertEquals(100 + hero.hpTotal * 30 / 100, hero.hp);
		assertEquals(9, bagCount("2301"));
	}

	@Test
	public void tooFewCoinsRefuses() {
		// One coin short of the sword's 10.
		hero.coin = 9;
		buyDialog(openShop(), "112");
		Phone.keys(-5);
		assertEquals("银两不足!", Widget.toastText);
		assertEquals(9, hero.coin);
		assertEquals(0, bagCount("112"));
	}

	@Test
	public void aFullBagRefuses() {
		// Fills every free bag entry with 211 so the purchase has nowhere to go.
		while (hero.items.size() < hero.bagCapacity)
			hero.collectItem(ShelfEntry.loadItem("211"), 1, 1);
		int size = hero.items.size();
		buyDialog(openShop(), "112");
		Phone.keys(-5);
		assertEquals("包裹已满!", Widget.toastText);
		assertEquals(12, hero.coin);
		assertEquals(size, hero.items.size());
	}

	// the shop, then the bag and up through the hero's gear to the sword, then the shop again: fire offers the shop's first ware
	@Test
	public void backInTheShopFireOffersTheShopsWare() {
		Phone.keys(-6, -3, -4, -4, -2, -1, -1, -1, -1, -1, -3, -3, -5);
		assertEquals("金创药", ((ItemPanel) stage.top()).item.name);
	}

	// keys move the highlight from the bag up to the gear's lowest slot; a tap on the sword only highlights it, a second tap opens it
	@Test
	public void aTapOnGearFirstHighlightsIt() {
		Phone.keys(-6, -4, -2, -1);
		InventoryPanel menu = (InventoryPanel) stage.top();
		// One pixel inside the top-left corner of the first gear slot.
		int x = menu.slotX0 + 1, y = menu.slotRow0Y + 1;
		Phone.canvas().pointerPressed(x, y);
		Phone.canvas().pointerReleased(x, y);
		assertSame(menu, stage.top());
		assertEquals(0, menu.equipFocus);
		Phone.canvas().pointerPressed(x, y);
		Phone.canvas().pointerReleased(x, y);
		assertEquals("木剑", ((ItemPanel) stage.top()).item.name);
	}

	@Test
	public void releasingTheKeyStopsTheMapScrolling() {
		Phone.keys(51);
		InventoryPanel map = (InventoryPanel) stage.top();
		assertEquals(3, map.mode);
		Phone.keys(-2);
		int x = map.mapX;
		// Pressed on the canvas rather than through Phone.keys so the key stays down across
		// frames: two frames scroll the map by 45 in all.
		Phone.canvas().keyPressed(-4);
		Phone.frame();
		Phone.frame();
		assertEquals(x - 45, map.mapX);
		Phone.canvas().keyReleased(-4);
		Phone.frame();
		Phone.frame();
		// Once the key is up, further frames must not move the map.
		assertEquals(x - 45, map.mapX);
	}

	@Test
	public void aRecordWithoutTypeNameOrMemoKeepsTheNextInPlace() throws Exception {
		ItemInfo bare = ShelfEntry.loadItem("1101");
		// A record with these fields null must still save so that the one after it is read from
		// the right offset.
		bare.typeName = null;
		bare.memo = null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		new ShelfEntry(bare).save(out);
		new ShelfEntry(ShelfEntry.loadItem("2301")).save(out);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		new ShelfEntry().load(in);
		ShelfEntry next = new ShelfEntry();
		next.load(in);
		assertEquals("2301", next.item.itemId);
		assertEquals(30, ((Potion) next.item).hpRestore);
	}
}
