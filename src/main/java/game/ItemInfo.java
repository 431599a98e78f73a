/*
 * Item definition filled from string key and value pairs by applyProperty, and stored or restored
 * with save and load in one fixed binary order. Subclasses can supply getTypeName, use and the
 * name and description buffers; here these return empty or null. type and typeName move together:
 * setting type recomputes typeName, and both are saved.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

public class ItemInfo extends BitFlags {
  public String itemId;
  
  public String name;
  
  public int type;
  
  public int subType;
  
  public int level;
  
  public int useLevel;
  
  public String desc;
  
  public String memo;
  
  public int iconId;
  
  public int dropSpriteId;
  
  public boolean canBuy;
  
  public int moneyPrice;
  
  public int coinPrice;
  
  /**
   * buyNum, pickNum and addTop start at 1; an explicit property can still set buyNum or pickNum to
   * 0.
   */
  public int buyNum = 1;
  
  public boolean canSell;
  
  public int sellPrice;
  
  public String mapSellMemo = "";
  
  public boolean canDrop;
  
  public boolean isPickNotice;
  
  public boolean isDisappear;
  
  public int pickNum = 1;
  
  public int addTop = 1;
  
  public StringBuffer descBuffer;
  
  public StringBuffer nameBuffer;
  
  public int tempIndex;
  
  public String typeName;
  
  public String extraText;
  
  public boolean hasFlag;
  
  public ItemInfo() {
    new Hashtable();
  }
  
  /**
   * Keys are matched exactly and unknown keys are ignored. Every numeric key passes 0 as the
   * parseInt fallback, unlike MapObject, which passes the current value.
   */
  public void applyProperty(String key, String value) {
    if ("id".equals(key)) {
      this.itemId = value;
      return;
    } 
    if (key.equals("lv")) {
      this.level = ArgUtil.parseInt(value, 0);
      return;
    } 
    if (key.equals("addTop")) {
      this.addTop = ArgUtil.parseInt(value, 0);
      // addTop is kept at least 1: a value of 0 or -2 becomes 1.
      if (this.addTop <= 0) {
        this.addTop = 1;
        return;
      } 
      return;
    } 
    if (key.equals("pickNum")) {
      this.pickNum = ArgUtil.parseInt(value, 0);
      return;
    } 
    if (key.equals("buyNum")) {
      this.buyNum = ArgUtil.parseInt(value, 0);
      return;
    } 
    if ("useLv".equals(key)) {
      this.useLevel = ArgUtil.parseInt(value, 0);
      return;
    } 
    if ("name".equals(key)) {
      this.name = value;
      return;
    } 
    if ("type".equals(key)) {
      this.type = ArgUtil.parseInt(value, 0);
      // Calls the overridable getTypeName after type is stored, so a subclass can derive the name
      // from the new type.
      this.typeName = getTypeName();
      return;
    } 
    if ("mapSellMemo".equals(key)) {
      this.mapSellMemo = value;
      return;
    } 
    if ("subType".equals(key)) {
      this.subType = ArgUtil.parseInt(value, 0);
      return;
    } 
    if ("moneyPrice".equals(key)) {
      this.moneyPrice = ArgUtil.parseInt(value, 0);
      return;
    } 
    if ("coinPrice".equals(key)) {
      this.coinPrice = ArgUtil.parseInt(value, 0);
      return;
    } 
    if ("sellPrice".equals(key)) {
      this.sellPrice = ArgUtil.parseInt(value, 0);
      return;
    } 
    if ("desc".equals(key)) {
      this.desc = value;
      return;
    } 
    if ("canSell".equals(key)) {
      // canSell, canDrop, isPickNotice and isDisappear need exactly 1, while canBuy accepts any
      // positive value, so "2" sets canBuy but leaves canSell false.
      this.canSell = (ArgUtil.parseInt(value, 0) == 1);
      return;
    } 
    if ("canBuy".equals(key)) {
      this.canBuy = ((ArgUtil.parseInt(value, 0) > 0));
      return;
    } 
    if ("canDrop".equals(key)) {
      this.canDrop = (ArgUtil.parseInt(value, 0) == 1);
      return;
    } 
    if (key.equals("dropSpriteID")) {
      this.dropSpriteId = ArgUtil.parseInt(value, 0);
      return;
    } 
    if (key.equals("isPickNotice")) {
      this.isPickNotice = (ArgUtil.parseInt(value, 0) == 1);
      return;
    } 
    if (key.equals("isDisappear")) {
      this.isDisappear = (ArgUtil.parseInt(value, 0) == 1);
      return;
    } 
    if (key.equals("iconID")) {
      this.iconId = ArgUtil.parseInt(value, 0);
      return;
    } 
    if (key.equals("memo"))
      this.memo = value; 
  }
  
  public void use() {}
  
  public String getTypeName() {
    return "";
  }
  
  public void save(DataOutputStream out) {
    // writeUTF throws NullPointerException on a null string, so missing text fields are replaced
    // with empty strings first; this also changes the object's own fields.
    if (this.itemId == null)
      this.itemId = ""; 
    if (this.name == null)
      this.name = ""; 
    if (this.desc == null)
      this.desc = ""; 
    if (this.typeName == null)
      this.typeName = ""; 
    if (this.memo == null)
      this.memo = ""; 
    // The write order is the record format and must stay identical to load; an exception midway is
    // only printed, leaving a partly written record.
    try {
      out.writeUTF(this.itemId);
      out.writeUTF(this.name);
      out.writeUTF(this.typeName);
      out.writeUTF(this.desc);
      out.writeInt(this.type);
      out.writeInt(this.subType);
      out.writeInt(this.level);
      out.writeInt(this.useLevel);
      out.writeInt(this.buyNum);
      out.writeInt(this.pickNum);
      out.writeInt(this.addTop);
      out.writeBoolean(this.isDisappear);
      out.writeInt(this.moneyPrice);
      out.writeInt(this.coinPrice);
      out.writeInt(this.sellPrice);
      out.writeInt(this.iconId);
      out.writeBoolean(this.canSell);
      out.writeBoolean(this.canBuy);
      out.writeBoolean(this.canDrop);
      out.writeInt(this.dropSpriteId);
      out.writeBoolean(this.isPickNotice);
      out.writeUTF(this.memo);
      out.writeUTF(this.mapSellMemo);
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  public void load(DataInputStream in) {
    try {
      // Reads the fields in save's order; if reading fails, fields read so far hold the new values
      // and the rest keep their previous ones.
      this.itemId = in.readUTF();
      this.name = in.readUTF();
      this.typeName = in.readUTF();
      this.desc = in.readUTF();
      this.type = in.readInt();
      this.subType = in.readInt();
      this.level = in.readInt();
      this.useLevel = in.readInt();
      this.buyNum = in.readInt();
      this.pickNum = in.readInt();
      this.addTop = in.readInt();
      this.isDisappear = in.readBoolean();
      this.moneyPrice = in.readInt();
      this.coinPrice = in.readInt();
      this.sellPrice = in.readInt();
      this.iconId = in.readInt();
      this.canSell = in.readBoolean();
      this.canBuy = in.readBoolean();
      this.canDrop = in.readBoolean();
      this.dropSpriteId = in.readInt();
      this.isPickNotice = in.readBoolean();
      this.memo = in.readUTF();
      this.mapSellMemo = in.readUTF();
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  public StringBuffer getDescBuffer(int mode) {
    return null;
  }
  
  public StringBuffer getNameBuffer(int mode) {
    return null;
  }
}
