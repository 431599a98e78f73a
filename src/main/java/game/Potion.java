/*
 * Consumable item that reads its effects from key/value properties and stores them as a fixed run
 * of ints after the ItemInfo fields. It builds pipe-separated tooltip text and applies its effects
 * to GameStage.player when used. applyProperty fills the fields, and save and load must keep the
 * same field order so that a saved item reads back field for field. use reads the same fields to
 * change the player's current hp and mp and base stats.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Potion
extends ItemInfo {
    public int hpRestore;
    public int mpRestore;
    public int expGain;
    public int hpMaxBonus;
    public int apBonus;
    public int dpBonus;
    /**
     * Parsed by ArgUtil.splitInts with '_' as the separator. Save and load keep only the first two
     * entries.
     */
    public int[] addBuffers;
    public int[] removeBuffers;
    public int coolTime;

    @Override
    public final void applyProperty(String key, String value) {
        if (key.equals("hp")) {
            this.hpRestore = ArgUtil.parseInt(value, 0);
        } else if (key.equals("mp")) {
            this.mpRestore = ArgUtil.parseInt(value, 0);
        } else if (key.equals("exp")) {
            this.expGain = ArgUtil.parseInt(value, 0);
        } else if (key.equals("addHpTotal")) {
            this.hpMaxBonus = ArgUtil.parseInt(value, 0);
        } else if (key.equals("apBase")) {
            this.apBonus = ArgUtil.parseInt(value, 0);
        } else if (key.equals("dpBase")) {
            this.dpBonus = ArgUtil.parseInt(value, 0);
        } else if (key.equals("addBuffer")) {
            this.addBuffers = ArgUtil.splitInts(value, '_');
        } else if (key.equals("deleteBuffer")) {
            this.removeBuffers = ArgUtil.splitInts(value, '_');
        } else if (key.equals("coolTime")) {
            this.coolTime = ArgUtil.parseInt(value, 0);
        } else {
            super.applyProperty(key, value);
        }
    }

    @Override
    public final void save(DataOutputStream out) {
        // After the superclass fields come six ints. Then, for each buffer list, a count of 2 or
        // 0, with two ints following when the count is 2. coolTime comes last. load reads the same
        // order.
        try {
            super.save(out);
            out.writeInt(this.hpRestore);
            out.writeInt(this.mpRestore);
            out.writeInt(this.expGain);
            out.writeInt(this.hpMaxBonus);
            out.writeInt(this.apBonus);
            out.writeInt(this.dpBonus);
            // A null list or one with fewer than two entries is written as count 0, so it loads
            // back without that list. A three-entry list is saved as its first two entries.
            if (this.addBuffers != null && this.addBuffers.length >= 2) {
                out.writeInt(2);
                out.writeInt(this.addBuffers[0]);
                out.writeInt(this.addBuffers[1]);
            } else {
                out.writeInt(0);
            }
            if (this.removeBuffers != null && this.removeBuffers.length >= 2) {
                out.writeInt(2);
                out.writeInt(this.removeBuffers[0]);
                out.writeInt(this.removeBuffers[1]);
            } else {
                out.writeInt(0);
            }
            out.writeInt(this.coolTime);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void load(DataInputStream in) {
        try {
            super.load(in);
            this.hpRestore = in.readInt();
            this.mpRestore = in.readInt();
            this.expGain = in.readInt();
            this.hpMaxBonus = in.readInt();
            this.apBonus = in.readInt();
            this.dpBonus = in.readInt();
            // Any positive count means two ints follow. With a count of 0 the field keeps whatever
            // array it already held.
            if (in.readInt() > 0) {
                this.addBuffers = new int[2];
                this.addBuffers[0] = in.readInt();
                this.addBuffers[1] = in.readInt();
            }
            if (in.readInt() > 0) {
                this.removeBuffers = new int[2];
                this.removeBuffers[0] = in.readInt();
                this.removeBuffers[1] = in.readInt();
            }
            this.coolTime = in.readInt();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String getTypeName() {
        return "\u836f\u6c34";
    }

    /**
     * Builds a fresh pipe-separated text on each call, one "ds:" segment per shown value, and
     * stores it in descBuffer before returning it. Only positive stats appear, so a potion with
     * only hpRestore 30 yields the name segment plus one restore segment ending in "30%|".
     * coolTime and expGain are never shown.
     */
    @Override
    public final StringBuffer getDescBuffer(int priceType) {
        this.descBuffer = new StringBuffer();
        if (this.name != null) {
            this.descBuffer.append(new StringBuffer().append("ds:").append(this.name).append("|").toString());
        }
        if (this.hpMaxBonus > 0) {
            this.descBuffer.append(new StringBuffer().append("ds:br\u8840\u91cf\u4e0a\u9650:+").append(this.hpMaxBonus).append("|").toString());
        }
        if (this.apBonus > 0) {
            this.descBuffer.append(new StringBuffer().append("ds:br\u57fa\u7840\u653b\u51fb\u529b:+").append(this.apBonus).append("|").toString());
        }
        if (this.dpBonus > 0) {
            this.descBuffer.append(new StringBuffer().append("ds:br\u57fa\u7840\u9632\u5fa1\u529b:+").append(this.dpBonus).append("|").toString());
        }
        if (this.hpRestore > 0) {
            this.descBuffer.append(new StringBuffer().append("ds:br\u8865\u8840:").append(this.hpRestore).append("%|").toString());
        }
        if (this.mpRestore > 0) {
            this.descBuffer.append(new StringBuffer().append("ds:br\u8865\u9b54\u6cd5:").append(this.mpRestore).append("%|").toString());
        }
        // priceType 1 shows the sell price. priceType 4 shows the coin price and, when moneyPrice
        // is positive, a fixed segment. Any other priceType shows no price.
        if (priceType == 1) {
            if (this.sellPrice > 0) {
                this.descBuffer.append(new StringBuffer().append("ds:br\u51fa\u552e\u4ef7\u683c:").append(this.sellPrice).append("\u4e24|").toString());
            }
        } else if (priceType == 4) {
            if (this.coinPrice > 0) {
                this.descBuffer.append(new StringBuffer().append("ds:br\u4ef7\u683c:").append(this.coinPrice).append("\u4e24|").toString());
            }
            if (this.moneyPrice > 0) {
                this.descBuffer.append("ds:br\u4ef7\u683c:0\u5143|");
            }
        }
        if (this.memo != null && !"".equals(this.memo)) {
            this.descBuffer.append(new StringBuffer().append("ds:br").append(this.memo).append("|").toString());
        }
        return this.descBuffer;
    }

    @Override
    public final StringBuffer getNameBuffer(int priceType) {
        this.nameBuffer = new StringBuffer();
        if (this.typeName != null && !"".equals(this.typeName)) {
            this.nameBuffer.append(new StringBuffer().append("ds:br").append(this.typeName).append("|").toString());
        }
        if (this.hpMaxBonus > 0) {
            this.nameBuffer.append(new StringBuffer().append("ds:br\u8840\u91cf\u4e0a\u9650:+").append(this.hpMaxBonus).append("|").toString());
        }
        if (this.apBonus > 0) {
            this.nameBuffer.append(new StringBuffer().append("ds:br\u57fa\u7840\u653b\u51fb\u529b:+").append(this.apBonus).append("|").toString());
        }
        if (this.dpBonus > 0) {
            this.nameBuffer.append(new StringBuffer().append("ds:br\u57fa\u7840\u9632\u5fa1\u529b:+").append(this.dpBonus).append("|").toString());
        }
        if (this.hpRestore > 0) {
            this.nameBuffer.append(new StringBuffer().append("ds:br\u8865\u8840:").append(this.hpRestore).append("%|").toString());
        }
        if (this.mpRestore > 0) {
            this.nameBuffer.append(new StringBuffer().append("ds:br\u8865\u9b54\u6cd5:").append(this.mpRestore).append("%|").toString());
        }
        if (priceType == 1) {
            if (this.sellPrice > 0) {
                this.nameBuffer.append(new StringBuffer().append("ds:br\u51fa\u552e\u4ef7\u683c:").append(this.sellPrice).append("\u4e24|").toString());
            }
        } else if (priceType == 4) {
            if (this.coinPrice > 0) {
                this.nameBuffer.append(new StringBuffer().append("ds:br\u4ef7\u683c:").append(this.coinPrice).append("\u4e24|").toString());
            }
            if (this.moneyPrice > 0) {
                this.nameBuffer.append("ds:br\u4ef7\u683c:0\u5143|");
            }
        }
        if (this.desc != null && !"".equals(this.desc)) {
            this.nameBuffer.append(new StringBuffer().append("ds:brtrtr").append(this.desc).append("|").toString());
        }
        return this.nameBuffer;
    }

    /**
     * Applies every positive effect to GameStage.player, then calls recalcStats, even when nothing
     * changed.
     */
    @Override
    public final void use() {
        // hp and mp restore amounts are percentages of the maximum
        if (this.hpRestore > 0) {
            // The product hpTotal × hpRestore goes through ArgUtil.toPercent, e.g. 500 × 20 =
            // 10000. The cap uses hpTotal as read here, before hpBase changes further down and
            // before recalcStats runs.
            GameStage.player.hp += ArgUtil.toPercent(GameStage.player.hpTotal * this.hpRestore);
            if (GameStage.player.hp > GameStage.player.hpTotal) {
                GameStage.player.hp = GameStage.player.hpTotal;
            }
        }
        if (this.mpRestore > 0) {
            GameStage.player.mp += ArgUtil.toPercent(GameStage.player.mpTotal * this.mpRestore);
            if (GameStage.player.mp > GameStage.player.mpTotal) {
                GameStage.player.mp = GameStage.player.mpTotal;
            }
        }
        if (this.expGain > 0) {
            GameStage.player.addExp(this.expGain);
        }
        if (this.hpMaxBonus > 0) {
            // Base values are raised permanently here, and recalcStats runs once after all
            // changes.
            GameStage.player.hpBase += this.hpMaxBonus;
        }
        if (this.apBonus > 0) {
            GameStage.player.apBase += this.apBonus;
        }
        if (this.dpBonus > 0) {
            GameStage.player.dpBase += this.dpBonus;
        }
        GameStage.player.recalcStats();
    }
}
