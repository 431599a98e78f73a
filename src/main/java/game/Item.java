/*
 * Holds an item's definition, with combat fields added on top of ItemInfo. The item is filled from
 * a data table, written to and read from binary streams, and rendered into display text. parse
 * queries the table row for an id and feeds each column name and value into applyProperty, which
 * sets the matching field or hands the key to the parent. save and load handle the same fields in
 * one fixed order after the parent's data, so the two must change together.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * 道具定义类，包含飞镖、炸雷、技能道具等道具属性。
 */
public final class Item extends ItemInfo {
   public int backType;
   public boolean canAcross;
   public boolean isHitDown;
   public int path;
   public long effectTime;
   public int attackPower;
   public int mp;
   /**
    * Only the first two entries are kept by save and load; a shorter or null array is saved as
    * absent.
    */
   public int[] addBuffer;
   public int[] deleteBuffer;
   public int skillID;
   public int coolTime;
   public int speed;

   /**
    * 应用道具属性
    * @param key 字段名
    * @param value 字段值
    */
   public final void applyProperty(String key, String value) {
      if (key.equals("backType")) {
         this.backType = ArgUtil.parseInt(value, 0);
      } else if (key.equals("isHitDown")) {
         // Flags come from integer columns, and any non-zero value sets them true.
         this.isHitDown = ArgUtil.parseInt(value, 0) != 0;
      } else if (key.equals("canAcross")) {
         this.canAcross = ArgUtil.parseInt(value, 0) != 0;
      } else if (key.equals("path")) {
         this.path = ArgUtil.parseInt(value, 0);
      } else if (key.equals("effectTime")) {
         this.effectTime = ArgUtil.parseLong(value, 0L);
      } else if (key.equals("hp")) {
         this.attackPower = ArgUtil.parseInt(value, 0);
      } else if (key.equals("mp")) {
         this.mp = ArgUtil.parseInt(value, 0);
      } else if (key.equals("addBuffer")) {
         // Parsed by splitting the value on underscores.
         this.addBuffer = ArgUtil.splitInts(value, '_');
      } else if (key.equals("deleteBuffer")) {
         this.deleteBuffer = ArgUtil.splitInts(value, '_');
      } else if (key.equals("coolTime")) {
         this.coolTime = ArgUtil.parseInt(value, 0);
      } else if (key.equals("speed")) {
         this.speed = ArgUtil.parseInt(value, 0);
      } else if (key.equals("skillID")) {
         this.skillID = ArgUtil.parseInt(value, 0);
      } else {
         // Any other key is passed to ItemInfo's handler.
         super.applyProperty(key, value);
      }
   }

   public static final Item parse(String id) {
      // A single condition: the id column must equal the given id.
      String[][] conditions = new String[][]{{"id", "", "=", id, "", ""}};
      Item item = new Item();
      String tablePath = ShelfEntry.getTablePath(id);
      if ("".equals(tablePath)) {
         System.out.println("未能获得字段名称");
      }

      Vector rows;
      // The result needs a header row of column names at index 0 and a data row at index 1; a null
      // result or fewer than two rows gives null.
      if ((rows = ArgUtil.query(tablePath, conditions, 1)) != null && rows.size() >= 2) {
         String[] names = (String[])rows.elementAt(0);
         String[] values = (String[])rows.elementAt(1);
         if (names != null && values != null) {
            // Loops over the values, so names must have at least as many entries as values.
            for(int i = 0; i < values.length; ++i) {
               item.applyProperty(names[i], values[i]);
            }

            return item;
         } else {
            System.out.println("道具" + id + "可能不存在!");
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * 保存道具数据到流
    * @param out 输出流
    */
   public final void save(DataOutputStream out) {
      try {
         // The parent's fields go first, and load reads them back from the same position.
         super.save(out);
         out.writeInt(this.backType);
         out.writeBoolean(this.canAcross);
         out.writeBoolean(this.isHitDown);
         out.writeInt(this.path);
         out.writeLong(this.effectTime);
         out.writeInt(this.attackPower);
         out.writeInt(this.mp);
         // Each buffer array is written as a count of 2 followed by its first two values, or as a
         // single 0 when it is null or shorter than two.
         if (this.addBuffer != null && this.addBuffer.length >= 2) {
            out.writeInt(2);
            out.writeInt(this.addBuffer[0]);
            out.writeInt(this.addBuffer[1]);
         } else {
            out.writeInt(0);
         }

         if (this.deleteBuffer != null && this.deleteBuffer.length >= 2) {
            out.writeInt(2);
            out.writeInt(this.deleteBuffer[0]);
            out.writeInt(this.deleteBuffer[1]);
         } else {
            out.writeInt(0);
         }

         out.writeInt(this.skillID);
         out.writeInt(this.coolTime);
         out.writeInt(this.speed);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * 从流中读取道具数据
    * @param in 输入流
    */
   public final void load(DataInputStream in) {
      try {
         super.load(in);
         this.backType = in.readInt();
         this.canAcross = in.readBoolean();
         this.isHitDown = in.readBoolean();
         this.path = in.readInt();
         this.effectTime = in.readLong();
         this.attackPower = in.readInt();
         this.mp = in.readInt();
         // A positive count means two ints follow, matching the count of 2 that save writes; on 0
         // the array keeps its current value.
         if (in.readInt() > 0) {
            this.addBuffer = new int[2];
            this.addBuffer[0] = in.readInt();
            this.addBuffer[1] = in.readInt();
         }

         if (in.readInt() > 0) {
            this.deleteBuffer = new int[2];
            this.deleteBuffer[0] = in.readInt();
            this.deleteBuffer[1] = in.readInt();
         }

         this.skillID = in.readInt();
         this.coolTime = in.readInt();
         this.speed = in.readInt();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * 获取描述文本缓冲区
    * @param mode 显示模式
    * @return 描述文本
    */
   public final StringBuffer getDescBuffer(int mode) {
      // A fresh buffer is built on each call and also stored in descBuffer; each segment ends with
      // a pipe.
      this.descBuffer = new StringBuffer();
      if (this.name != null) {
         this.descBuffer.append("ds:" + this.name + "|");
      }

      if (this.attackPower > 0) {
         this.descBuffer.append("ds:br攻击力:" + this.attackPower + "|");
      }

      // Mode 1 adds the sell price; mode 4 adds the coin price, plus a fixed entry when a money
      // price is set; any other mode adds no price.
      if (mode == 1) {
         if (this.sellPrice > 0) {
            this.descBuffer.append("ds:br出售价格:" + this.sellPrice + "两|");
         }
      } else if (mode == 4) {
         if (this.coinPrice > 0) {
            this.descBuffer.append("ds:br价格:" + this.coinPrice + "两|");
         }

         if (this.moneyPrice > 0) {
            this.descBuffer.append("ds:br价格:0元|");
         }
      }

      if (super.memo != null && !"".equals(super.memo)) {
         this.descBuffer.append("ds:br" + super.memo + "|");
      }

      return this.descBuffer;
   }

   /**
    * 获取名称文本缓冲区
    * @param mode 显示模式
    * @return 名称文本
    */
   public final StringBuffer getNameBuffer(int mode) {
      // Same layout as getDescBuffer, except that it starts from typeName instead of the name and
      // ends with desc instead of memo.
      this.nameBuffer = new StringBuffer();
      if (this.typeName != null && !"".equals(this.typeName)) {
         this.nameBuffer.append("ds:br" + this.typeName + "|");
      }

      if (this.attackPower > 0) {
         this.nameBuffer.append("ds:br攻击力:" + this.attackPower + "|");
      }

      if (mode == 1) {
         if (this.sellPrice > 0) {
            this.nameBuffer.append("ds:br出售价格:" + this.sellPrice + "两|");
         }
      } else if (mode == 4) {
         if (this.coinPrice > 0) {
            this.nameBuffer.append("ds:br价格:" + this.coinPrice + "两|");
         }

         if (this.moneyPrice > 0) {
            this.nameBuffer.append("ds:br价格:0元|");
         }
      }

      if (this.desc != null && !"".equals(this.desc)) {
         this.nameBuffer.append("ds:brtrtr" + this.desc + "|");
      }

      return this.nameBuffer;
   }

   public final String getTypeName() {
      String label = "";
      // Maps types 10, 15 and 17 to a label; any other type returns an empty string.
      switch(this.type) {
         case 10:
            label = "飞镖";
            break;
         case 15:
            label = "炸雷";
            break;
         case 17:
            label = "技能道具";
      }

      return label;
   }
}
