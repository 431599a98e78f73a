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
  
  public void applyProperty(String paramString1, String paramString2) {
    if ("id".equals(paramString1)) {
      this.itemId = paramString2;
      return;
    } 
    if (paramString1.equals("lv")) {
      this.level = ArgUtil.parseInt(paramString2, 0);
      return;
    } 
    if (paramString1.equals("addTop")) {
      this.addTop = ArgUtil.parseInt(paramString2, 0);
      if (this.addTop <= 0) {
        this.addTop = 1;
        return;
      } 
      return;
    } 
    if (paramString1.equals("pickNum")) {
      this.pickNum = ArgUtil.parseInt(paramString2, 0);
      return;
    } 
    if (paramString1.equals("buyNum")) {
      this.buyNum = ArgUtil.parseInt(paramString2, 0);
      return;
    } 
    if ("useLv".equals(paramString1)) {
      this.useLevel = ArgUtil.parseInt(paramString2, 0);
      return;
    } 
    if ("name".equals(paramString1)) {
      this.name = paramString2;
      return;
    } 
    if ("type".equals(paramString1)) {
      this.type = ArgUtil.parseInt(paramString2, 0);
      this.typeName = getTypeName();
      return;
    } 
    if ("mapSellMemo".equals(paramString1)) {
      this.mapSellMemo = paramString2;
      return;
    } 
    if ("subType".equals(paramString1)) {
      this.subType = ArgUtil.parseInt(paramString2, 0);
      return;
    } 
    if ("moneyPrice".equals(paramString1)) {
      this.moneyPrice = ArgUtil.parseInt(paramString2, 0);
      return;
    } 
    if ("coinPrice".equals(paramString1)) {
      this.coinPrice = ArgUtil.parseInt(paramString2, 0);
      return;
    } 
    if ("sellPrice".equals(paramString1)) {
      this.sellPrice = ArgUtil.parseInt(paramString2, 0);
      return;
    } 
    if ("desc".equals(paramString1)) {
      this.desc = paramString2;
      return;
    } 
    if ("canSell".equals(paramString1)) {
      this.canSell = (ArgUtil.parseInt(paramString2, 0) == 1);
      return;
    } 
    if ("canBuy".equals(paramString1)) {
      this.canBuy = ((ArgUtil.parseInt(paramString2, 0) > 0));
      return;
    } 
    if ("canDrop".equals(paramString1)) {
      this.canDrop = (ArgUtil.parseInt(paramString2, 0) == 1);
      return;
    } 
    if (paramString1.equals("dropSpriteID")) {
      this.dropSpriteId = ArgUtil.parseInt(paramString2, 0);
      return;
    } 
    if (paramString1.equals("isPickNotice")) {
      this.isPickNotice = (ArgUtil.parseInt(paramString2, 0) == 1);
      return;
    } 
    if (paramString1.equals("isDisappear")) {
      this.isDisappear = (ArgUtil.parseInt(paramString2, 0) == 1);
      return;
    } 
    if (paramString1.equals("iconID")) {
      this.iconId = ArgUtil.parseInt(paramString2, 0);
      return;
    } 
    if (paramString1.equals("memo"))
      this.memo = paramString2; 
  }
  
  public void reset() {}
  
  public String getTypeName() {
    return "";
  }
  
  public void save(DataOutputStream paramDataOutputStream) {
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
    try {
      paramDataOutputStream.writeUTF(this.itemId);
      paramDataOutputStream.writeUTF(this.name);
      paramDataOutputStream.writeUTF(this.typeName);
      paramDataOutputStream.writeUTF(this.desc);
      paramDataOutputStream.writeInt(this.type);
      paramDataOutputStream.writeInt(this.subType);
      paramDataOutputStream.writeInt(this.level);
      paramDataOutputStream.writeInt(this.useLevel);
      paramDataOutputStream.writeInt(this.buyNum);
      paramDataOutputStream.writeInt(this.pickNum);
      paramDataOutputStream.writeInt(this.addTop);
      paramDataOutputStream.writeBoolean(this.isDisappear);
      paramDataOutputStream.writeInt(this.moneyPrice);
      paramDataOutputStream.writeInt(this.coinPrice);
      paramDataOutputStream.writeInt(this.sellPrice);
      paramDataOutputStream.writeInt(this.iconId);
      paramDataOutputStream.writeBoolean(this.canSell);
      paramDataOutputStream.writeBoolean(this.canBuy);
      paramDataOutputStream.writeBoolean(this.canDrop);
      paramDataOutputStream.writeInt(this.dropSpriteId);
      paramDataOutputStream.writeBoolean(this.isPickNotice);
      paramDataOutputStream.writeUTF(this.memo);
      paramDataOutputStream.writeUTF(this.mapSellMemo);
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  public void load(DataInputStream paramDataInputStream) {
    try {
      this.itemId = paramDataInputStream.readUTF();
      this.name = paramDataInputStream.readUTF();
      this.typeName = paramDataInputStream.readUTF();
      this.desc = paramDataInputStream.readUTF();
      this.type = paramDataInputStream.readInt();
      this.subType = paramDataInputStream.readInt();
      this.level = paramDataInputStream.readInt();
      this.useLevel = paramDataInputStream.readInt();
      this.buyNum = paramDataInputStream.readInt();
      this.pickNum = paramDataInputStream.readInt();
      this.addTop = paramDataInputStream.readInt();
      this.isDisappear = paramDataInputStream.readBoolean();
      this.moneyPrice = paramDataInputStream.readInt();
      this.coinPrice = paramDataInputStream.readInt();
      this.sellPrice = paramDataInputStream.readInt();
      this.iconId = paramDataInputStream.readInt();
      this.canSell = paramDataInputStream.readBoolean();
      this.canBuy = paramDataInputStream.readBoolean();
      this.canDrop = paramDataInputStream.readBoolean();
      this.dropSpriteId = paramDataInputStream.readInt();
      this.isPickNotice = paramDataInputStream.readBoolean();
      this.memo = paramDataInputStream.readUTF();
      this.mapSellMemo = paramDataInputStream.readUTF();
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  public StringBuffer getDescBuffer(int paramInt) {
    return null;
  }
  
  public StringBuffer getNameBuffer(int paramInt) {
    return null;
  }
}
