/*
 * Turns key and pointer input into the hero's movement, attacks, potion use and interactions, and
 * turns incoming hits and skills into damage, knock-down and anger. It also feeds pickups into a
 * bag bounded by bagCapacity and levels the hero up from a level table. The input handlers share
 * pressFlags, lastKey, heldDirection, comboSlotSelected, pendingDirection and the repeat-press
 * timer, so handleKey, releaseDirection and the pointer methods depend on each other's updates.
 * Derived stats come from recalcStats, which must run after base stats or equipment change.
 * saveGame and loadGame write and read one fixed field sequence in a record store.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * paintContent draws the hero with its effects and speech bubble, and updateCooldowns advances the
 * time-based state (combo reset, attack repeat, combo-hit window, invincibility). Item, equipment,
 * skill and level data are looked up through ShelfEntry, Equipment, SkillConfig and ArgUtil.query.
 */
public final class Player2 extends MapActor {
    static {
        new Vector();
    }
    /**
     * Bag entries as ShelfEntry objects. addItemAmount writes an entry back at index
     * entry.tabSlot, so each entry's tabSlot must match its position here. saveGame stores them in
     * this order.
     */
    public Vector items;
    /**
     * Maximum number of bag entries. A new entry is refused with -2 when size + 1 would exceed it,
     * so with capacity 12 the twelfth entry fits and the thirteenth does not.
     */
    public int bagCapacity;
    /**
     * Snapshot of comboIndex taken when startSpecialAttack begins an attack, before comboIndex
     * advances.
     */
    public int comboStep = 0;
    public boolean helpEnabled;
    /**
     * Tutorial progress; setHelpStage lets stages 1, 4, 5 and 7 be entered only from 0, 3, 4 and 6
     * respectively.
     */
    public int helpStage;
    /**
     * Row of JumpState.jumpFrames the next special attack plays; it cycles 0 to 4 and drops back
     * to 0 after 250 ms without an attack.
     */
    public int comboIndex;
    /**
     * hitCount and hitWindowStart drive checkHitStreak's five-hits-in-ten-seconds rule; a start of
     * 0 means no window is open yet.
     */
    public int hitCount;
    public long hitWindowStart;
    public int damageTaken;
    /**
     * PickupSprite objects waiting to be collected. pickUpItem takes only the first one per call,
     * and failed pickups stay queued.
     */
    public Vector pendingPickups = new Vector();
    public ItemInfo pickupTarget;
    /**
     * MapScene objects; processPendingTasks only examines element 0.
     */
    public Vector pendingTasks = new Vector();
    /**
     * MapNpc2 chests that are interacted with on the action key and removed once their open flag
     * is set.
     */
    public Vector nearbyChests = new Vector();
    /**
     * Bitmask of pressed direction keys: key 1 sets 0x2, key 6 sets 0x4, key 2 sets 0x8, key 5
     * sets 0x10. Bits accumulate until clearFlags, and tryUseSkill only matches when exactly one
     * bit is set.
     */
    public int pressFlags;
    /**
     * Last of the four direction keys pressed (1, 6, 2 or 5). onPointerDragged compares it with
     * pendingDirection to avoid re-sending the same key.
     */
    public int lastKey;
    /**
     * First direction key still held since the last release, or -1 when none is held.
     */
    public int heldDirection;
    /**
     * While true, resumeAttack re-sends the action key 8 on every updateCooldowns call; resetState
     * and cancelAction clear it.
     */
    public boolean actionPending;
    public int anger;
    /**
     * Key and time used by isRepeatPress; -1 means no key is armed.
     */
    public int lastKeyCode;
    public long lastKeyTime;
    /**
     * Start time of the current combo-hit window, with 0 meaning none; comboHits counts hits since
     * then.
     */
    public long comboHitStartTime;
    public int comboHits;
    /**
     * Key code derived from the last pointer press: 1, 2, 5 or 6 for a direction, 8 for the action
     * key, -1 for none.
     */
    public int pendingDirection;
    /**
     * Set the first time anger reaches 100. Nothing in this class clears it, so sendGameEvent runs
     * at most once per instance.
     */
    public boolean angerTriggered;
    /**
     * Four equipment slots. recalcStats adds the bonuses of each non-null one on top of the base
     * stats.
     */
    public Equipment weapon;
    public Equipment clothes;
    public Equipment shoes;
    public Equipment accessory;
    /**
     * Quick slots. useHealPotion and useMagicPotion consume from these before searching the bag; a
     * slot is set to null when its count reaches 0.
     */
    public ShelfEntry healingPotion;
    public ShelfEntry magicPotion;
    public ShelfEntry spareItem;
    public boolean hasRevived;
    public boolean hasRedKey;
    public boolean enabledFlag;
    /**
     * Bubble text. It is shown for 2000 ms after messageTime, with messageWidth measured in
     * GameConfig.smallFont and bubbleHeight taken from the lazily loaded bubbleImage.
     */
    public String message;
    public long messageTime;
    public int messageWidth;
    public int bubbleHeight;
    public Image bubbleImage;
    public MapScene currentTask;
    public int unusedCount, unusedIndex;
    /**
     * Loaded on first use from skill ids 800 and 600; a failed load leaves the field null and is
     * retried on the next cast.
     */
    public SkillConfig throwSkill;
    public SkillConfig ultimateSkill;
    /**
     * Each row is assigned as the frameSeq of one action in initModel; row 44 is given to two
     * different actions.
     */
    public static final short frameTable[][] = {
            {2, 1}, {4, 3}, {6, 5}, {8, 7},
            {10, 9}, {12, 11}, {14, 13}, {16, 15},
            {18, 17}, {20, 19}, {22, 21}, {24, 23},
            {26, 25}, {28, 27}, {30, 29}, {32, 31},
            {34, 33}, {36, 35}, {38, 37}, {40, 39},
            {42, 41}, {44, 43}, {46, 45}, {48, 47},
            {50, 49}, {52, 51}, {54, 53}, {56, 55},
            {58, 57}, {60, 59}, {62, 61}, {64, 63},
            {66, 65}, {68, 67}, {70, 69}, {72, 71},
            {74, 73}, {76, 75}, {78, 77}, {80, 79},
            {82, 81}, {84, 83}, {86, 85}, {88, 87},
            {90, 89}, {92, 91}, {94, 93}, {96, 95}
    };
    /**
     * Time the last special attack started, 0 before the first one; resetComboIfIdle measures
     * idleness from it.
     */
    public long lastActionTime;
    /**
     * Most recent direction key from trackDirection, or 8 after resetAttackTimer, or -1 initially;
     * releaseDirection uses it to decide which key to resume.
     */
    public int comboSlotSelected;

    public Player2() {
        this.items = new Vector();
        new Vector(4);
        new Vector();
        new Random();
        // The -1 sentinels mean no held key, no selection and no pointer direction; the input
        // methods test for them.
        this.heldDirection = -1;
        this.comboSlotSelected = -1;
        this.comboHitStartTime = 0L;
        this.comboHits = 0;
        this.pendingDirection = -1;
        // Registers the hero for EventBus dispatch; onEvent handles code 8192 itself and passes
        // other codes to MapActor.
        EventBus.addListener(this);
        this.addFlag(8192);
        this.camp = 1;
        this.objMapId = 1;
    }

    public final void initBuffs() {
        // Each slot is filled from its Equipment id, and recalcStats then folds the bonuses into
        // the totals. The recalcStats call has to come last, because applyTo adds onto values that
        // recalcStats first resets from the bases.
        this.weapon = Equipment.loadById("111");
        this.clothes = Equipment.loadById("211");
        this.shoes = Equipment.loadById("311");
        this.accessory = Equipment.loadById("411");
        this.recalcStats();
    }

    public final void newGame() {
        // reset runs first so the fields set below are not overwritten by it.
        super.reset();
        this.helpEnabled = true;
        this.helpStage = 0;
        // hpTotal is replaced by hpBase (plus equipment) when recalcStats runs in levelUp and
        // initBuffs, and hp is refilled by restoreHpMp. The 500 values only survive if levelUp
        // returns early.
        this.hp = 500;
        this.hpTotal = 500;
        coin = 12;
        this.bagCapacity = 12;
        this.critRateBase = 15;
        this.dodgeRateBase = 12;
        this.name = GameConfig.heroName;
        this.speed = 10;
        this.dialogResId = "ui_lzh_b";
        this.id = 1;
        // Mode 2 applies the level-table row for level + 1 without the level-up effect or the
        // state change that mode 1 triggers.
        this.levelUp(2);
        this.initBuffs();
        // Direction 49 has high nibble 0x30, the facing that key 5 turns to, and the one
        // tryUseSkill pairs with press bit 0x10.
        this.setDirection(49);
        this.changeState(1);
        this.initStartItems();
    }

    public final void initStartItems() {
        // Four starting stacks go straight through ShelfEntry.add; no bag-capacity check is made
        // here.
        ShelfEntry hpPotions = new ShelfEntry();
        hpPotions.item = ShelfEntry.loadItem("2301");
        hpPotions.count = 10;
        ShelfEntry mpPotions = new ShelfEntry();
        mpPotions.item = ShelfEntry.loadItem("2401");
        mpPotions.count = 10;
        ShelfEntry fearlessPills = new ShelfEntry();
        fearlessPills.item = ShelfEntry.loadItem("1711");
        fearlessPills.count = 2;
        ShelfEntry.add(hpPotions);
        ShelfEntry.add(mpPotions);
        ShelfEntry.add(fearlessPills);
        ShelfEntry skillCharms = new ShelfEntry();
        skillCharms.item = ShelfEntry.loadItem("1701");
        skillCharms.count = 10;
        ShelfEntry.add(skillCharms);
    }

    public final void initModel() {
        // Registers every action the hero can enter, each bound to one frameTable row. JumpState
        // instead takes its own jumpFrames[0], which startSpecialAttack later swaps for
        // jumpFrames[comboIndex] on the action found under type 8.
        TimerAction timerAction = new TimerAction(this);
        timerAction.frameSeq = frameTable[2];
        this.addAction(timerAction);
        WakeUpTask wakeUpTask = new WakeUpTask(this);
        wakeUpTask.frameSeq = frameTable[3];
        this.addAction(wakeUpTask);
        ShieldAction shieldAction = new ShieldAction(this);
        shieldAction.frameSeq = frameTable[4];
        this.addAction(shieldAction);
        ModeEffect modeEffect = new ModeEffect(this);
        modeEffect.frameSeq = frameTable[5];
        this.addAction(modeEffect);
        FireAction fireAction = new FireAction(this);
        fireAction.frameSeq = frameTable[6];
        this.addAction(fireAction);
        ResetAction resetAction = new ResetAction(this);
        resetAction.frameSeq = frameTable[7];
        this.addAction(resetAction);
        ReviveBehavior reviveBehavior = new ReviveBehavior(this);
        reviveBehavior.frameSeq = frameTable[44];
        this.addAction(reviveBehavior);
        JumpState actionState = new JumpState(this);
        actionState.frameSeq = actionState.jumpFrames[0];
        this.addAction(actionState);
        AggroTask aggroTask = new AggroTask(this);
        aggroTask.frameSeq = frameTable[28];
        this.addAction(aggroTask);
        PassiveState passiveState = new PassiveState(this);
        passiveState.frameSeq = frameTable[12];
        this.addAction(passiveState);
        DelayedEffect delayedEffect = new DelayedEffect(this);
        delayedEffect.frameSeq = frameTable[42];
        this.addAction(delayedEffect);
        PotionBarAction potionBarAction = new PotionBarAction(this);
        potionBarAction.frameSeq = frameTable[40];
        this.addAction(potionBarAction);
        SpinAction spinAction = new SpinAction(this);
        spinAction.frameSeq = frameTable[41];
        this.addAction(spinAction);
        ToggleAction toggleAction = new ToggleAction(this);
        toggleAction.frameSeq = frameTable[47];
        this.addAction(toggleAction);
        Effect effectAction = new Effect(this);
        effectAction.frameSeq = frameTable[32];
        this.addAction(effectAction);
        StandAction standAction = new StandAction(this);
        standAction.frameSeq = frameTable[45];
        this.addAction(standAction);
        ProximityAction proximityAction = new ProximityAction(this);
        proximityAction.frameSeq = frameTable[43];
        this.addAction(proximityAction);
        InputDelayState inputDelayState = new InputDelayState(this);
        inputDelayState.frameSeq = frameTable[44];
        this.addAction(inputDelayState);
        ChaseState chaseState = new ChaseState(this);
        chaseState.frameSeq = frameTable[33];
        this.addAction(chaseState);
    }

    public final void resetComboIfIdle() {
        // lastActionTime 0 means no attack yet, so nothing resets. Otherwise an attack started at
        // t followed by a check at t + 300 ms resets comboIndex to 0, and the next special attack
        // plays the first frame set again.
        if (this.lastActionTime > 0L && System.currentTimeMillis() - this.lastActionTime > 250L) {
            this.comboIndex = 0;
        }

    }

    public final void paintContent(Graphics g, int offsetX, int offsetY) {
        // The attached effect is positioned on the hero and drawn twice: once before the hero's
        // layers and once after them, with only the fifth drawClipped argument changed. Later
        // draws cover earlier ones, so the bubble drawn last sits on top.
        if (super.effect != null) {
            super.effect.frame.posX = this.getX();
            super.effect.frame.posY = this.getY();

            super.effect.frame.drawClipped(g, offsetX, offsetY, true, true, effect.frame.posY - offsetY);
        }
        this.paintShadow(g, offsetX, offsetY);
        this.paintHpBar(g, offsetX, offsetY);
        this.frame.drawAt(g, offsetX, offsetY);
        this.paintInvincibleShield(g, offsetX, offsetY);
        this.paintInvincibleAura(g, offsetX, offsetY);
        this.paintEffects(g, offsetX, offsetY);
        this.paintDamagePopups(g, offsetX, offsetY);
        if (super.effect != null) {
            super.effect.frame.drawClipped(g, offsetX, offsetY, true, false, effect.frame.posY - offsetY);
        }
        this.paintBubble(g, offsetX, offsetY);
    }

    public final void onRelease(int keyCode, int direction) {
        // releaseDirection may re-send a key through handleKey before resetState clears all press
        // flags and sets heldDirection back to -1; reversing the two calls would make the re-sent
        // key see cleared state.
        this.releaseDirection(direction);
        this.resetState();
    }

    public final void handleKey(int key, int keyCode) {
        // Input is ignored while the hero is not selectable or the stage has locked input.
        if (this.selectable && !GameStage.instance.inputLocked) {
            // Evaluated before trackDirection so repetition is judged on the previous key, not the
            // one being recorded now.
            boolean repeated = this.isRepeatPress(key);
            int state = this.getState();
            this.trackDirection(key);
            // An attack limited with limitType 1 is cancelled by any key press.
            if (this.attackInfo != null && this.hasAttackInfo && this.attackInfo.limitType == 1) {
                this.hasAttackInfo = false;
            }
            if (key == 1) {
                this.pressFlags |= 0x2;
                this.lastKey = 1;
            } else if (key == 6) {
                this.pressFlags |= 0x4;
                this.lastKey = 6;
            } else if (key == 2) {
                this.pressFlags |= 0x8;
                this.lastKey = 2;
            } else if (key == 5) {
                this.pressFlags |= 0x10;
                this.lastKey = 5;
            }
            // isIdleState is false only for states 1, 2 and 18. In every other state the key is
            // handed to the running action's onEvent, and the movement code below is skipped.
            if (isIdleState(state)) {
                this.getCurrentAction().onEvent(keyCode, key);
            } else {
                // tryUseSkill is called before the repeat test, so its help-stage side effect
                // happens on the first matching press too. After the attack, the repeat timer is
                // cleared so a third press starts a new pair.
                if (this.tryUseSkill(this.pressFlags) && repeated) {
                    this.playAttackAnim(key);
                    this.lastKeyTime = 0L;
                    this.lastKeyCode = -1;
                } else if (key == 1) {
                    // Keys 1 and 6 replace the high nibble of the direction (0x00 or 0x10) and
                    // keep the low nibble; for example, direction 49 (0x31) with key 1 becomes
                    // 0x01.
                    this.setStateAndDirection(2, 0x0 | (this.getDirection() & 0xf));
                } else if (key == 6) {
                    this.setStateAndDirection(2, 0x10 | (this.getDirection() & 0xf));
                } else if (key == 2) {
                    // Keys 2 and 5 first turn the hero to 32 or 49, and only move on a press made
                    // while already facing that way.
                    if (this.getDirection() == 32) {
                        this.setStateAndDirection(2, 32);
                    } else {
                        this.setDirection(32);
                    }
                } else if (key == 5) {
                    if (this.getDirection() == 49) {
                        this.setStateAndDirection(2, 49);
                    } else {
                        this.setDirection(49);
                    }
                } else if (key == 8) {
                    this.attackNearest();
                } else {
                    handleMenuKey(keyCode);
                }

            }
        }
    }

    public final void handleMenuKey(int keyCode) {

        // The key codes match the MIDP Canvas constants KEY_STAR (42), KEY_NUM1 (49), KEY_NUM3
        // (51), KEY_NUM7 (55), KEY_NUM9 (57) and KEY_POUND (35).
        if (keyCode == 42) {
            this.useHealPotion();
        } else if (keyCode == 49) {
            this.fireAction();
        } else if (keyCode == 51) {
            this.openMenu();
        } else if (keyCode == 55) {
            this.castThrowSkill();
        } else if (keyCode == 57) {
            this.castUltimate();
        } else if (keyCode == 35) {
            this.useMagicPotion();
        }
    }

    // true when the same key is pressed again within one second
    public final boolean isRepeatPress(int key) {
        // A first press or a different key arms the timer and returns false. Because a true result
        // does not refresh lastKeyTime, the one-second window runs from the arming press: presses
        // at 0 and 800 ms give true, while a press at 1200 ms gives false and re-arms.
        if (this.lastKeyCode == -1 || this.lastKeyCode != key) {
            this.lastKeyTime = System.currentTimeMillis();
            this.lastKeyCode = key;
            return false;
        }
        final long now = System.currentTimeMillis();
        if (now - this.lastKeyTime > 1000L) {
            this.lastKeyTime = System.currentTimeMillis();
            this.lastKeyCode = key;
            return false;
        }
        return true;
    }

    public final boolean tryUseSkill(int pressed) {
        boolean isPerformSkill = false;
        // Only the high nibble of the direction counts; 0x00, 0x10, 0x20 and 0x30 pair with press
        // bits 0x2, 0x4, 0x8 and 0x10. For example, facing 49 (0x30) with pressFlags 0x10
        // succeeds, while 0x18 (two keys held) fails.
        final int facing = this.getDirection() & 0xf0;

        if (pressed == 2 && facing == 0) {
            isPerformSkill = true;
        } else if (pressed == 4 && facing == 0x10) {
            isPerformSkill = true;
        } else if (pressed == 8 && facing == 0x20) {
            isPerformSkill = true;
        } else if (pressed == 16 && facing == 0x30) {
            isPerformSkill = true;
        }


        if (isPerformSkill) {
            // Advances the tutorial only when it is at stage 0; at other stages setHelpStage
            // ignores the call.
            this.setHelpStage(1);
            return true;
        } else {
            return false;
        }
    }

    public final void clearFlags(int mask) {
        // With mask -1 every press bit and lastKey become 0. heldDirection is reset whatever the
        // mask is.
        this.pressFlags &= ~mask;
        this.lastKey &= ~mask;
        this.heldDirection = -1;
    }

    public final void resetState() {
        this.actionPending = false;
        this.clearFlags(-1);
    }

    public final void fireAction() {
        this.useFearlessPotion();
    }

    public final void castThrowSkill() {
        if (null == this.throwSkill) {
            this.throwSkill = SkillConfig.loadById(800);
        }
        // A castSkill result above 0 starts the attack; 0 or below leaves the hero as it is.
        if (this.throwSkill != null && this.throwSkill.castSkill(this) > 0) {
            this.startAttack(this.throwSkill);
        }
    }

    public final void castUltimate() {
        if (null == this.ultimateSkill) {
            this.ultimateSkill = SkillConfig.loadById(600);
        }
        if (this.ultimateSkill != null && this.ultimateSkill.castSkill(this) > 0) {
            this.startAttack(this.ultimateSkill);
            // Running the help script here is tied to tutorial stage 7, which setHelpStage only
            // enters from stage 6.
            if (this.helpEnabled && this.helpStage == 7) {
                this.runHelpScript();
            }
        }
    }

    public final void useHealPotion() {
        System.out.println("补血");
        // The order is: a full bar shows a message and consumes nothing, then the quick slot is
        // used, then the first bag entry of type 23.
        if (this.hp == this.hpTotal) {
            this.showMessage("血为满状态", 1);
            return;
        }
        Potion potion = null;
        if (null != this.healingPotion) {
            potion = (Potion) this.healingPotion.item;
            // The restore is a percentage of hpTotal, as the message shows, while hp is clamped
            // back to hpTotal.
            this.hp += ArgUtil.toPercent(hpTotal * potion.hpRestore);
            if (this.hp > this.hpTotal) {
                this.hp = this.hpTotal;
            }
            --this.healingPotion.count;
            if (this.healingPotion.count <= 0) {
                this.healingPotion = null;
            }
            this.showMessage("成功补血" + potion.hpRestore + "%", 1);
            return;
        }
        ShelfEntry entry = ShelfEntry.findByType(23);
        if (entry == null) {
            this.showMessage("无补血药", 1);
            return;
        }
        potion = (Potion) entry.item;
        this.hp += ArgUtil.toPercent(hpTotal * potion.hpRestore);
        if (this.hp > this.hpTotal) {
            this.hp = this.hpTotal;
        }
        // Bag stock goes through ShelfEntry.adjustCount, while the quick slot above is decremented
        // in place.
        ShelfEntry.adjustCount(entry, -1);
        this.showMessage("成功补血" + potion.hpRestore + "%", 1);
    }

    public final void useMagicPotion() {
        System.out.println("补魔法");
        // Mirrors useHealPotion for magic points: quick slot first, then a bag entry of type 24,
        // with mp clamped to mpTotal.
        if (this.mp == this.mpTotal) {
            this.showMessage("魔法为满状态", 1);
            return;
        }
        Potion potion = null;
        if (null != this.magicPotion) {
            potion = (Potion) this.magicPotion.item;
            this.mp += ArgUtil.toPercent(mpTotal * potion.mpRestore);
            if (this.mp > this.mpTotal) {
                this.mp = this.mpTotal;
            }
            --this.magicPotion.count;
            if (this.magicPotion.count <= 0) {
                this.magicPotion = null;
            }
            this.showMessage("成功补魔法" + potion.mpRestore + "%", 1);
            return;
        }
        ShelfEntry entry = ShelfEntry.findByType(24);
        if (entry == null) {
            this.showMessage("无补魔法药", 1);
            return;
        }
        potion = (Potion) entry.item;
        this.mp += ArgUtil.toPercent(mpTotal * potion.mpRestore);
        if (this.mp > this.mpTotal) {
            this.mp = this.mpTotal;
        }
        ShelfEntry.adjustCount(entry, -1);
        this.showMessage("成功补魔法" + potion.mpRestore + "%", 1);
    }

    public final void openMenu() {
        // A new panel is built on every press.
        InventoryPanel panel = new InventoryPanel(3);
        panel.show();
    }

    public final void attackNearest() {
        // Priority order: nothing before the map is initialized, then queued tasks, pickups and
        // chests, then state 29 when canEscape holds and no enemy is near, then an attack if an
        // enemy is near, then an NPC interaction, and finally an attack anyway.
        if (!GameStage.instance.stageMap.initialized) {
            return;
        }
        if (this.processPendingTasks()) {
            return;
        }
        if (this.canEscape() && !this.hasNearbyEnemy()) {
            this.changeState(29);
            return;
        }

        if (this.hasNearbyEnemy()) {
            this.startSpecialAttack();
            return;
        }
        // 获取地图对象遍历找到可交互对象 //并触发动作交互
        GameStage.instance.stageMap.getVisibleInLayer(3);
        Vector sprites = GameStage.instance.stageMap.getVisibleSprites();
        for (int i = 0; sprites != null && i < sprites.size(); ++i) {
            MapObject object = (MapObject) sprites.elementAt(i);
            // Objects of type 54 are cast to MapNpc as well. The first triggerClick that returns
            // true ends the search, and if none does the hero attacks.
            if (object.type == 54 || (object.type == 200 && ((MapNpc) object).canInteract())) {
                if (((MapNpc) object).triggerClick()) {
                    return;
                }
            }
        }
        this.startSpecialAttack();
    }

    public final boolean processPendingTasks() {
        int i = 0;
        // 判断当前任务
        if (this.pendingTasks.size() > 0) {
            // The first task is acted on only when it is within attack range; out of range,
            // control falls through to pickups and chests.
            this.currentTask = (MapScene) this.pendingTasks.elementAt(0);
            if (this.isInAttackRange(this.currentTask.getX(), this.currentTask.getY())) {

                this.currentTask.fireEvent(Constants.PUSH_HANDLER, "10");
                this.changeState(32);
                return true;
            }
        }

        //处理拾取任务
        if (this.pendingPickups.size() > 0) {
            this.pickUpItem();
            // Returns true even when the pickup fails, so the key press is still treated as
            // consumed.
            return true;
        }
        if (this.nearbyChests.size() > 0) {
            // Each chest is interacted with once per call. Removing an opened chest shifts the
            // rest left, so i is stepped back to avoid skipping one. True is returned whenever the
            // list was non-empty.
            for (i = 0; i < this.nearbyChests.size(); ++i) {
                final MapNpc2 chest = (MapNpc2) this.nearbyChests.elementAt(i);
                chest.interact();
                if (chest.open) {
                    this.nearbyChests.removeElementAt(i);
                    --i;
                }
            }
            return true;
        }
        return false;
    }

    public final void pickUpItem() {
        this.changeState(25);// 拾取状态
        int i = 0;
        // Only element 0 is handled per call, so one press collects one item.
        if (i < this.pendingPickups.size()) {
            final PickupSprite sprite = (PickupSprite) this.pendingPickups.elementAt(i);
            this.pickupTarget = sprite.item;
            // Results above 0 remove the sprite from the queue and flag it collected. A result of
            // 1 (stored in the bag) shows the name and count; 2 (applied at once) relies on
            // collectItem's popup instead.
            final int pick = this.collectItem(this.pickupTarget, 1, 2);
            if (pick > 0) {
                if (pick == 1) {
                    this.showMessage(this.pickupTarget.name + "x" + this.pickupTarget.pickNum, 1);
                }
                this.pendingPickups.removeElementAt(i);
                sprite.collected = true;
            } else if (pick == -2) {
                this.showMessage("包裹已满", 1);
            } else {
                this.showMessage("拾取失败", 1);
            }
        }
    }

    // 拾取道具
    public final int collectItem(ItemInfo item, int amount, int mode) {
        // Return codes: -1 for null, -2 when the bag is full, 2 when the item is used up on the
        // spot, and 1 otherwise.
        if (item == null) {
            return -1;
        }
        // An id that does not parse becomes -1 before the equipment test.
        final int typeId = ArgUtil.parseInt(item.itemId, -1);
        if (ShelfEntry.isEquipmentId(typeId)) {// 装备
            if (this.items.size() + 1 > this.bagCapacity) {
                return -2;
            }
            final ShelfEntry entry = new ShelfEntry();
            entry.item = (Equipment) item;
            entry.count = amount;
            ShelfEntry.add(entry);
            return 1;
        }
        // 物品按配置 addtop pickNum 规则拾取
        int itemClass = ShelfEntry.classifyType(item.itemId);
        if (itemClass == 2) {// 药品
            Potion potion = (Potion) item;
            if (potion.type == 20) {// 补血
                if (potion.hpRestore > 0) {
                    // Picked-up potions restore a flat hpRestore or mpRestore, unlike the
                    // percentage used by useHealPotion. A type-20 potion with hpRestore 0 still
                    // returns 2.
                    this.hp += potion.hpRestore;
                    if (this.hp > this.hpTotal) {
                        this.hp = this.hpTotal;
                    }
                    this.addDamagePopup(potion.hpRestore, 2);
                }
                return 2;
            }
            if (potion.type == 21) {// mp
                this.mp += potion.mpRestore;
                if (this.mp > this.mpTotal) {
                    this.mp = this.mpTotal;
                }
                this.addDamagePopup(potion.mpRestore, 3);
                return 2;
            }
            // Other potion types are stacked in the bag, with mode picking buyNum, pickNum or
            // amount as the quantity.
            return this.addItemAmount(potion, amount, mode);
        }
        if (itemClass == 3) {
            return this.addItemAmount(item, amount, mode);
        }
        if (itemClass == 4 && item.type == 18) {
            // Coins add pickNum and show a popup of kind 4; nothing enters the bag.
            this.coin += item.pickNum;
            this.addDamagePopup(item.pickNum, 4);
            return 2;
        }
        return 1;
    }

    public final void startSpecialAttack() {
        // Sets actionPending, so updateCooldowns keeps re-sending key 8 through resumeAttack until
        // the input is released.
        this.resetAttackTimer();
        JumpState comboState;
        (comboState = (JumpState) this.getActionByType(8)).pendingJump = -1;
        // 跳转到第n个技能帧
        this.comboStep = this.comboIndex;
        // The JumpState is unlocked, its pending jump cleared and its frames switched to
        // jumpFrames[comboIndex], so jumpFrames needs at least five rows. comboIndex then advances
        // 0, 1, 2, 3, 4 and back to 0; at 4 that row plays and the next attack starts from 0.
        comboState.locked = false;
        comboState.frameSeq = comboState.jumpFrames[this.comboIndex];
        this.lastActionTime = System.currentTimeMillis();
        this.changeState(8);
        if (this.comboIndex < 4) {
            ++this.comboIndex;
        } else {
            this.comboIndex = 0;
        }
    }

    public final void playAttackAnim(int key) {
        // The key argument is not used. Entering state 3 is what lets a repeated pointer tap in
        // onPointerPressed become the action key.
        this.changeState(3);
    }

    public final void receiveAttack(final MapActor attacker) {
        // No damage is taken in state 5, while input is locked, or while isInSafeState holds.
        if (this.getState() == 5) {
            return;
        }
        if (GameStage.instance.inputLocked) {
            return;
        }
        if (this.isInSafeState()) {
            return;
        }
        // 怒气值
        this.addAnger(2);
        if (this.tryDodge()) {
            return;
        }
        // The roll uses the attacker's own counterRate, and it heals the attacker by its
        // counterDamage, clamped to its hpTotal.
        if (ArgUtil.rollChance(attacker.counterRate)) {
            // 恢复攻击者
            attacker.hp += attacker.counterDamage;
            if (attacker.hp > attacker.hpTotal) {
                attacker.hp = attacker.hpTotal;
            }
        }
        int defense = this.dp;
        if (ArgUtil.rollChance(attacker.ignoreDefense)) {
            defense = 0;
        }
        // 怪物攻击力-防御力 = 伤害
        int damage = this.calcDamage(attacker) - defense;
        if (damage <= 0) {
            damage = 1;
        }
        final int multiplier = this.rollCritical(attacker) ? 2 : 1;
        damage *= multiplier;
        damage = -damage;
        this.damageTaken += Math.abs(damage);
        this.addDamagePopup(damage, multiplier == 2 ? 1 : 0);
        this.hp += damage;
        this.onHitFinished(attacker, null);
    }

    public final void receiveSkill(final MapActor attacker, final SkillConfig skill) {

        // Unlike receiveAttack, no state-5 or input-lock check is made and no anger is added.
        if (this.isInSafeState()) {
            return;
        }
        // 闪避几率
        if (this.tryDodge()) {
            return;
        }

        int defense = this.dp;
        int damage = 0;
        // firstPro decides whether the skill hits; hp changes only on a hit, but onHitFinished
        // still runs on a miss.
        final boolean hit = ArgUtil.rollChance(skill.firstPro);
        if (hit) {
            // 攻击倍数*攻击力=级别伤害
            damage = ArgUtil.toPercent(attacker.ap * skill.apCost);
        }

        // Type-6 skills add their used item's attackPower even on a miss; other types add 1 only
        // on a hit.
        if (skill.type == 6) {
            if (skill.usedItem != null) {
                damage += skill.usedItem.attackPower;
                if (skill.usedItem.addBuffer != null && skill.usedItem.addBuffer.length > 0) {
                    ArgUtil.rollChance(skill.usedItem.addBuffer[0]);
                }
                if (skill.usedItem.deleteBuffer != null && skill.usedItem.deleteBuffer.length > 0 && ArgUtil.rollChance(skill.usedItem.deleteBuffer[0])) {
                    ;
                }
            }

        } else {
            if (hit) {
                ++damage;
            }
            ArgUtil.rollChance(skill.secondPro);
            ArgUtil.rollChance(skill.thirdPro);
        }

        // Defense is subtracted before the minimum of 1 is applied, so a hit always removes at
        // least 1 hp, or 2 when critical.
        damage -= defense;
        if (hit) {
            if (damage <= 0) {
                damage = 1;
            }
            final int multiplier = this.rollCritical(attacker) ? 2 : 1;
            damage *= multiplier;
            damage = -damage;
            this.damageTaken += Math.abs(damage);
            this.addDamagePopup(damage, multiplier == 2 ? 1 : 0);
            this.hp += damage;
        }


        this.onHitFinished(attacker, skill);
    }


    public final void onHitFinished(final MapActor attacker, final SkillConfig skill) {
        // hp is clamped to 0 before the checks. checkHitStreak runs on every call, even when the
        // hero is already at 0 hp, so the streak counter always advances.
        this.showHitSpark(this.camp);
        if (this.hp <= 0) {
            this.hp = 0;
        }

        boolean knockDown = false;
        if (this.checkHitStreak()) {
            // A fifth hit inside the ten-second window or 0 hp leads to state 20. Otherwise a
            // flying skill leads to state 20 and anything else to state 4. Each state change
            // happens only when an action of that type is registered; if not, the hero's state is
            // left unchanged.
            knockDown = true;
        }
        if (this.hp <= 0) {
            knockDown = true;
        }

        if (!knockDown) {
            if (skill != null) {
                // 技能被击中
                if (skill.flying) {// 飞行
                    if (this.getActionByType(20) != null) {// 死亡
                        this.playHitAnim(attacker);
                        this.changeState(20);
                    }
                } else if (this.getActionByType(4) != null) {
                    this.playHitAnim(attacker);
                    changeState(4);
                }

                return;
            } else if (this.getActionByType(4) != null) {
                this.playHitAnim(attacker);
                changeState(4);
                return;
            }
        } else if (this.getActionByType(20) != null) {
            this.playHitAnim(attacker);
            this.changeState(20);
        }
    }


    public final void onDeath() {
        this.changeState(20);// 播放死亡动画
    }

    public final void reviveSelf() {
        // Posts a message, refills hp and mp, and enters state 38; MessageDialog.returnToMenu is
        // cleared first.
        GameStage.instance.messageQueue.addElement("成功复活!");
        MessageDialog.returnToMenu = false;
        this.restoreHpMp();
        this.changeState(38);
    }

    public final void levelUpBy(int levels) {

        int i = 0;
        // Only the last step uses mode 1, so the effect and state changes appear once. For
        // example, levels = 3 runs modes 2, 2, 1.
        while (i < levels) {
            if (i == levels - 1) {
                this.levelUp(1);
            } else {
                this.levelUp(2);
            }
            ++i;
        }
    }

    public final void levelUp(final int mode) {
        // In mode 1, setStateForAll(20) runs before the level-60 cap check, so it happens even at
        // the cap.
        if (mode == 1) {
            this.setStateForAll(20);
        }
        if (this.level >= 60) {
            return;
        }
        final int nextLevel = this.level + 1;
        final String[][] query = {{"lv", "", "=", nextLevel + "", "", ""}};
        // The query result holds column names in row 0 and values for lv = level + 1 in row 1;
        // fewer than two rows leaves the hero unchanged. Each column goes through applyProperty,
        // then stats are recalculated and hp and mp refilled.
        final Vector levelTables = ArgUtil.query(Constants.LEVEL_TABLE, query, 1);
        if (levelTables == null || levelTables.size() < 2) {
            return;
        }
        final String[] names = (String[]) levelTables.elementAt(0);
        final String[] data = (String[]) levelTables.elementAt(1);
        for (int i = 0; i < data.length; ++i) {
            this.applyProperty(names[i], data[i]);
        }

        this.recalcStats();
        this.restoreHpMp();
        if (mode == 1) {
            TimedAction levelUpEffect = new TimedAction();
            GameStage.instance.skillSpriteA.copyTo(levelUpEffect);
            levelUpEffect.setX(this.getX());
            levelUpEffect.setY(this.getY());
            levelUpEffect.threshold = 5;
            this.addEffect(levelUpEffect);

            if (!super.invincible) {
                // bonusInvincibleSince is set 25000 ms in the past, so any elapsed-time check
                // against it starts 25 seconds in. It is skipped while already invincible.
                this.bonusInvincibleSince = System.currentTimeMillis() - 25000L;
            }
        }
    }

    public final void addAnger(final int amount) {
        this.anger += amount;
        // Anger is capped at 100. The first time it reaches the cap, the game script event fires;
        // for example, 98 + 2 triggers it. Negative amounts are not floored.
        if (this.anger >= 100) {
            this.anger = 100;
            if (!this.angerTriggered) {
                this.sendGameEvent();
                this.angerTriggered = true;
            }
        }
    }

    public final String getProperty(final String key) {
        return super.getProperty(key);
    }

    public final void applyProperty(final String key, final String val) {
        // nextExp keeps its old value when the text does not parse. anger is added through
        // addAnger rather than assigned, so a level-table row can trigger the script event.
        if (key.equals("nextExp")) {
            this.nextExp = ArgUtil.parseInt(val, this.nextExp);
        } else if (key.equals("anger")) {
            this.addAnger(ArgUtil.parseInt(val, 0));
        } else {
            super.applyProperty(key, val);
        }
    }

    public final void saveGame() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The write order below is the save format; loadGame reads the same sequence, so any
            // field added, removed or reordered here must change there too. Optional objects are
            // written as a boolean presence flag followed by their own save data.
            dos.writeInt(this.id);
            // A null name is replaced by "" so writeUTF has a value to write; shadowId is written
            // as "" when null.
            if (this.name == null) {
                this.name = "";
            }
            dos.writeUTF(this.name);
            dos.writeUTF(this.fileName);
            dos.writeUTF(this.shadowId == null ? "" : this.shadowId);
            dos.writeInt(this.exp);
            dos.writeInt(this.nextExp);
            dos.writeInt(this.level);
            dos.writeInt(this.anger);
            dos.writeInt(this.getX());
            dos.writeInt(this.getY());

            dos.writeInt(this.getFootHeight());
            dos.writeInt(this.padding.height);
            dos.writeInt(this.padding.width);
            dos.writeInt(this.padding.x);
            dos.writeInt(this.padding.y);

            dos.writeInt(this.getState());
            dos.writeInt(this.getDirection());
            dos.writeInt(this.speed);
            dos.writeInt(this.hpBase);
            dos.writeInt(this.hpTotal);
            dos.writeInt(this.hp);
            dos.writeInt(this.mpBase);

            dos.writeInt(this.mpTotal);
            dos.writeInt(this.mp);
            dos.writeInt(this.ap);
            dos.writeInt(this.apBase);
            dos.writeInt(this.dp);
            dos.writeInt(this.dpBase);
            dos.writeBoolean(this.hasRevived);
            dos.writeInt(this.hitRate);
            dos.writeInt(this.critRate);
            dos.writeInt(this.critRateBase);
            dos.writeInt(this.dodgeRate);
            dos.writeInt(this.dodgeRateBase);
            dos.writeInt(this.counterRate);
            dos.writeInt(this.counterDamage);
            dos.writeInt(this.hpRegen);
            dos.writeInt(this.mpRegen);
            dos.writeInt(this.ignoreDefense);
            dos.writeInt(this.stunned);
            dos.writeInt(this.coin);
            dos.writeInt(this.bagCapacity);

            // 背包道具
            dos.writeInt(this.items.size());
            for (int i = 0; i < this.items.size(); ++i) {
                ShelfEntry sItem = (ShelfEntry) this.items.elementAt(i);
                sItem.save(dos);
            }

            if (this.weapon != null) {
                dos.writeBoolean(true);
                this.weapon.save(dos);
            } else {
                dos.writeBoolean(false);
            }

            if (this.clothes != null) {
                dos.writeBoolean(true);
                this.clothes.save(dos);
            } else {
                dos.writeBoolean(false);
            }

            if (this.shoes != null) {
                dos.writeBoolean(true);
                this.shoes.save(dos);
            } else {
                dos.writeBoolean(false);
            }

            if (this.accessory != null) {
                dos.writeBoolean(true);
                this.accessory.save(dos);
            } else {
                dos.writeBoolean(false);
            }

            if (this.healingPotion != null) {
                dos.writeBoolean(true);
                this.healingPotion.save(dos);
            } else {
                dos.writeBoolean(false);
            }

            if (this.magicPotion != null) {
                dos.writeBoolean(true);
                this.magicPotion.save(dos);
            } else {
                dos.writeBoolean(false);
            }

            if (this.spareItem != null) {
                dos.writeBoolean(true);
                this.spareItem.save(dos);
            } else {
                dos.writeBoolean(false);
            }

            dos.flush();
            // The record is updated in place first, and created with save only when update reports
            // failure. Any exception is printed and the save is abandoned.
            boolean ret = SaveStore.update(Constants.SAVE_RECORD, baos.toByteArray());
            if (!ret) {
                SaveStore.save(Constants.SAVE_RECORD, baos.toByteArray());
            }
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadGame() {
        byte[] data = SaveStore.load(Constants.SAVE_RECORD);
        // With no stored record the hero keeps its current state.
        if (data == null) {
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // The id is narrowed through a short cast.
            this.id = (short) dis.readInt();
            this.name = dis.readUTF();
            this.fileName = dis.readUTF();
            this.shadowId = dis.readUTF();
            this.exp = dis.readInt();
            this.nextExp = dis.readInt();
            this.level = dis.readInt();
            this.anger = dis.readInt();


            this.setX(dis.readInt());
            this.setY(dis.readInt());

            this.setFootHeight(dis.readInt());
            this.padding.height = (short) dis.readInt();
            this.padding.width = (short) dis.readInt();
            this.padding.x = (short) dis.readInt();
            this.padding.y = (short) dis.readInt();

            // reset runs after the position and padding are read and before changeState, so the
            // hero re-enters its states from a clean base.
            super.reset();
            int state = dis.readInt();
            // Whatever state was saved, the hero resumes in state 1; a saved direction of 0
            // becomes 49.
            if (state != 1) {
                state = 1;
            }
            this.changeState(state);
            int dir = dis.readInt();
            if (dir == 0) {
                dir = 49;
            }
            this.setDirection(dir);

            this.speed = dis.readInt();


            this.hpBase = dis.readInt();
            this.hpTotal = dis.readInt();
            this.hp = dis.readInt();


            this.mpBase = dis.readInt();
            this.mpTotal = dis.readInt();
            this.mp = dis.readInt();

            this.ap = dis.readInt();
            this.apBase = dis.readInt();
            this.dp = dis.readInt();
            this.dpBase = dis.readInt();
            this.hasRevived = dis.readBoolean();
            this.hitRate = dis.readInt();
            this.critRate = dis.readInt();
            this.critRateBase = dis.readInt();
            this.dodgeRate = dis.readInt();
            this.dodgeRateBase = dis.readInt();
            this.counterRate = dis.readInt();
            this.counterDamage = dis.readInt();
            this.hpRegen = dis.readInt();
            this.mpRegen = dis.readInt();
            this.ignoreDefense = dis.readInt();
            this.stunned = dis.readInt();
            coin = dis.readInt();
            this.bagCapacity = dis.readInt();

            // 背包道具
            final int size = dis.readInt();
            // The bag is emptied before the stored entries are re-added through ShelfEntry.add.
            this.items.removeAllElements();
            for (int i = 0; i < size; i++) {
                ShelfEntry entry = new ShelfEntry();
                entry.load(dis);
                ShelfEntry.add(entry);
            }


            // A false flag skips the slot and leaves the current field as it was.
            final boolean hasA = dis.readBoolean();
            if (hasA) {
                this.weapon = new Equipment();
                this.weapon.load(dis);
            }

            final boolean hasB = dis.readBoolean();
            if (hasB) {
                this.clothes = new Equipment();
                this.clothes.load(dis);
            }
            final boolean hasC = dis.readBoolean();
            if (hasC) {
                this.shoes = new Equipment();
                this.shoes.load(dis);
            }
            final boolean hasD = dis.readBoolean();
            if (hasD) {
                this.accessory = new Equipment();
                this.accessory.load(dis);
            }
            final boolean hasHealing = dis.readBoolean();
            if (hasHealing) {
                this.healingPotion = new ShelfEntry();
                this.healingPotion.load(dis);
            }

            final boolean hasMagic = dis.readBoolean();
            if (hasMagic) {
                this.magicPotion = new ShelfEntry();
                this.magicPotion.load(dis);
            }
            final boolean hasSp = dis.readBoolean();
            if (hasSp) {
                this.spareItem = new ShelfEntry();
                this.spareItem.load(dis);
            }
            // Recomputes hpTotal, mpTotal, ap, dp and the rates from the loaded bases and
            // equipment, overwriting the derived values just read.
            this.recalcStats();

            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onPointerPressed(int px, int py) {
        if (!this.selectable) {
            return;
        }
        // Candidates are visible sprites plus type-200 objects from layer 2, sorted by y so they
        // can be tested front to back.
        Vector sorted = new Vector();
        Vector objects = GameStage.instance.stageMap.getVisibleSprites();
        for (int i = 0; objects != null && i < objects.size(); i++) {
            this.insertSortedByY(sorted, (MapObject) objects.elementAt(i));
        }
        Vector layerObjects = GameStage.instance.stageMap.getVisibleInLayer(2);
        for (int i = 0; layerObjects != null && i < layerObjects.size(); i++) {
            if (((MapObject) layerObjects.elementAt(i)).type == 200) {
                this.insertSortedByY(sorted, (MapObject) layerObjects.elementAt(i));
            }
        }
        // front-most objects (largest y) are tested first
        for (int i = sorted.size() - 1; i >= 0; i--) {
            MapActor actor = (MapActor) sorted.elementAt(i);
            // The hit box is centred on x, and its top edge is y - height - footHeight.
            if (ArgUtil.inRect(px, py, actor.getX() - actor.getWidth() / 2,
                    actor.getY() - actor.getHeight() - actor.getFootHeight(), actor.getWidth(), actor.getHeight())) {
                // A friendly type-200 object in attack range is treated as an action-key press;
                // out of range, the hero only turns toward it. Any other friendly object runs
                // processPendingTasks. A hostile one is attacked only when collidesVertically
                // holds; otherwise the next candidate is tested.
                if (!this.isHostileTo(actor)) {
                    if (actor.type == 200) {
                        if (this.isInAttackRange(actor.getX(), actor.getY())) {
                            this.pendingDirection = 8;
                            this.handleKey(8, 0);
                            return;
                        }
                        this.setDirection(this.getDirectionTowards(actor.getX(), actor.getY()));
                        return;
                    }
                    this.processPendingTasks();
                    return;
                }
                if (collidesVertically(this, actor)) {
                    this.setDirection(this.getDirectionTowards(actor.getX(), actor.getY()));
                    this.pendingDirection = 8;
                    this.handleKey(8, 0);
                    return;
                }
            }
        }
        // With no object hit, the tap's offset from the hero picks a direction, with the larger
        // axis winning. Left gives 2, below gives 6, right gives 5, above gives 1. For example, dx
        // -10, dy 4 gives 2, and dx 3, dy -9 gives 1. A tap exactly on the hero (dx = dy = 0)
        // falls into the last branch and returns.
        int previous = this.pendingDirection;
        int dx = px - this.getX();
        int dy = py - this.getY();
        if (dx < 0 && Math.abs(dx) >= Math.abs(dy)) {
            this.pendingDirection = 2;
        } else if (dy > 0 && Math.abs(dx) <= Math.abs(dy)) {
            this.pendingDirection = 6;
        } else if (dx > 0 && Math.abs(dx) >= Math.abs(dy)) {
            this.pendingDirection = 5;
        } else {
            if (dy >= 0 || Math.abs(dx) > Math.abs(dy)) {
                return;
            }
            this.pendingDirection = 1;
        }
        // tapping the same direction again while in state 3 fires
        if (this.getState() == 3 && previous == this.pendingDirection) {
            this.pendingDirection = 8;
        }
        this.handleKey(this.pendingDirection, 0);
    }

    public final void onPointerDragged(int px, int py) {
        // lastKey only ever holds 1, 2, 5 or 6, so a pendingDirection of 8 is re-sent on every
        // drag event inside the map.
        if (GameStage.instance.isPointInMap(px, py) && this.lastKey != this.pendingDirection) {
            this.handleKey(this.pendingDirection, 0);
        }
    }

    public final void onPointerReleased(int px, int py) {
        // Turns the pointer release into a key release for the stored direction, then clears it so
        // later drags send nothing.
        if (this.pendingDirection >= 0) {
            this.onRelease(0, this.pendingDirection);
            this.pendingDirection = -1;
        }
    }

    // binary insertion keeping the vector ordered by y
    public final void insertSortedByY(Vector vector, MapObject obj) {
        // An empty vector skips the loop and inserts at 0. Equal y values are inserted before the
        // match. Example with ys 10, 20, 30: inserting 25 ends with mid 2 at 30 and inserts there,
        // giving 10, 20, 25, 30. Inserting 35 ends past the last element and appends.
        int low = 0;
        int high = vector.size() - 1;
        int mid = 0;
        MapObject current = null;
        int y = obj.getY();
        int currentY = 0;
        while (low <= high) {
            mid = (low + high) / 2;
            currentY = (current = (MapObject) vector.elementAt(mid)).getY();
            if (y == currentY) {
                break;
            }
            if (y > currentY) {
                low = mid + 1;
                continue;
            }
            high = mid - 1;
        }
        if (current == null) {
            vector.insertElementAt(obj, mid);
            return;
        }
        if (y <= currentY) {
            vector.insertElementAt(obj, mid);
            return;
        }
        if (mid == vector.size() - 1) {
            vector.addElement(obj);
            return;
        }
        vector.insertElementAt(obj, mid + 1);
    }

    public final void recalcStats() {
        // Each derived stat is reset to its base, and equipment-only stats are zeroed, before each
        // equipped piece adds its bonus. Calling this repeatedly does not stack bonuses. hp and mp
        // are not clamped here.
        this.hpTotal = this.hpBase;
        this.mpTotal = this.mpBase;
        this.ap = this.apBase;
        this.dp = this.dpBase;
        this.dodgeRate = this.dodgeRateBase;
        this.critRate = this.critRateBase;
        this.counterRate = 0;
        this.counterDamage = 0;
        this.hpRegen = 0;
        this.mpRegen = 0;
        this.ignoreDefense = 0;
        this.stunned = 0;
        if (this.weapon != null) {
            this.weapon.applyTo(this);
        }
        if (this.clothes != null) {
            this.clothes.applyTo(this);
        }
        if (this.shoes != null) {
            this.shoes.applyTo(this);
        }
        if (this.accessory != null) {
            this.accessory.applyTo(this);
        }
    }

    public final void restoreHpMp() {
        this.hp = this.hpTotal;
        this.mp = this.mpTotal;
    }

    public final void addExp(int amount) {
        // At level 60 experience is ignored. Only one threshold is crossed per call: exp 90 with
        // nextExp 100 plus 30 leaves exp 20 and levels up once, with levelUp possibly loading a
        // new nextExp.
        if (this.level >= 60) {
            return;
        }
        this.exp += amount;
        if (this.nextExp <= this.exp) {
            this.exp -= this.nextExp;
            this.levelUp(1);
        }
    }

    public final void onEvent(ParamMap event) {
        if (event.code == 8192) {
            // Regeneration applies on ticks where num % 5 == 1 (1, 6, 11 and so on), adds the flat
            // regen amount, clamps to the total and shows the gain above the hero.
            int num = ArgUtil.parseInt(event.getParam("num"), 0);
            if (this.hpRegen > 0 && num % 5 == 1 && this.hp < this.hpTotal) {
                this.hp += this.hpRegen;
                if (this.hp > this.hpTotal) {
                    this.hp = this.hpTotal;
                }
                this.showNumber(this.getX(), this.getY(), this.getFootHeight() + this.getHeight() + 10, this.hpRegen, 2);
            }
            if (this.mpRegen > 0 && num % 5 == 1 && this.mp < this.mpTotal) {
                this.mp += this.mpRegen;
                if (this.mp > this.mpTotal) {
                    this.mp = this.mpTotal;
                }
                this.showNumber(this.getX(), this.getY(), this.getFootHeight() + this.getHeight() + 10, this.mpRegen, 2);
                return;
            }
        } else {
            super.onEvent(event);
        }
    }

    public final void addComboHit() {
        // The window opens at the first hit and stays open until endComboHitsIfTimedOut sees 3000
        // ms pass.
        if (this.comboHitStartTime == 0L) {
            this.comboHitStartTime = System.currentTimeMillis();
        }
        this.comboHits++;
    }

    public final void endComboHitsIfTimedOut() {
        // With no window open (start time 0) the difference is huge, so the reset path runs and
        // leaves the already-cleared values unchanged.
        if (System.currentTimeMillis() - this.comboHitStartTime < 3000L) {
            return;
        }
        this.comboHits = 0;
        this.comboHitStartTime = 0L;
    }

    private final void sendGameEvent() {
        try {
            ScriptRunner script;
            // Loads the "game" script, advances it one line and queues a gameEvent call with
            // argument 1; exceptions are swallowed.
            if ((script = ScriptRunner.loadScript("game")) != null) {
                script.nextLine();
                Vector args = new Vector();
                args.addElement(new Integer(1));
                script.enqueueCall("gameEvent", args);
            } else {
                System.out.println("事件处理失败");
            }
        } catch (Exception e) {
        }
    }

    public final void resetAttackTimer() {
        if (!this.actionPending) {
            this.actionPending = true;
        }
        // Marks the action key as the latest selection, which makes releaseDirection skip its
        // direction-swap branch.
        this.comboSlotSelected = 8;
    }

    public final void resumeAttack() {
        if (!this.actionPending) {
            return;
        }
        // keyCode -1 matches none of the menu codes, so only the key value 8 matters.
        this.handleKey(8, -1);
    }

    public final void trackDirection(int direction) {
        // Only direction keys count. Every press updates comboSlotSelected, but heldDirection
        // keeps the first key until it is cleared.
        if (direction == 2 || direction == 5 || direction == 1 || direction == 6) {
            this.comboSlotSelected = direction;
            if (this.heldDirection == -1) {
                this.heldDirection = direction;
            }
        }
    }

    public final void releaseDirection(int direction) {
        if (direction == 2 || direction == 5 || direction == 1 || direction == 6) {
            // Releasing the held key while a different direction was pressed after it makes that
            // newer key the held one and re-sends it. For example, holding 2, pressing 5, then
            // releasing 2 re-sends 5. Releasing any other key re-sends the held direction, if
            // there is one.
            if (this.comboSlotSelected != 8 && direction == this.heldDirection) {
                if (this.comboSlotSelected == this.heldDirection) {
                    this.heldDirection = -1;
                    return;
                }
                this.lastKeyCode = this.heldDirection;
                this.lastKeyTime = System.currentTimeMillis();
                this.heldDirection = this.comboSlotSelected;
                this.handleKey(this.comboSlotSelected, -1);
                return;
            }
            if (this.heldDirection == -1) {
                return;
            }
            this.handleKey(this.heldDirection, -1);
        }
    }

    public final void cancelAction() {
        // Also stops resumeAttack from repeating key 8.
        this.actionPending = false;
        this.heldDirection = -1;
        this.resetState();
    }

    public final void resetForStage() {
        // Drops all queued tasks, chests and pickups, and cancels held input, so nothing from the
        // previous stage carries over.
        this.pendingTasks.removeAllElements();
        this.nearbyChests.removeAllElements();
        this.pendingPickups.removeAllElements();
        this.currentTask = null;
        this.cancelAction();
    }

    public final void onChestPurchased() {
        this.hasRedKey = true;
    }

    public final boolean isIdleState(int state) {
        boolean result = true;
        // States 1, 2 and 18 return false and every other state returns true; handleKey routes
        // keys to the current action on true.
        switch (state) {
            case 1:
            case 2:
            case 18:
                result = false;
                break;
            default:
                break;
        }
        return result;
    }

    public final void setHelpStage(int stage) {
        if (!this.helpEnabled) {
            return;
        }
        // Example: at stage 3, setHelpStage(4) succeeds, but setHelpStage(5) is ignored until
        // stage 4. Stages other than 1, 4, 5 and 7 are set without a check. Entering 5 or 7 runs
        // the help script.
        if (stage == 1) {
            if (this.helpStage != 0) {
                return;
            }
        } else if (stage == 4) {
            if (this.helpStage != 3) {
                return;
            }
        } else if (stage == 5) {
            if (this.helpStage != 4) {
                return;
            }
        } else if (stage == 7 && this.helpStage != 6) {
            return;
        }
        this.helpStage = stage;
        if (this.helpStage == 5 || this.helpStage == 7) {
            this.runHelpScript();
        }
    }

    public final void runHelpScript() {
        ScriptRunner.runEventScript("help_script", "helpEvent", new Vector());
    }

    public final void paintBubble(final Graphics g, final int contentOffsetX, final int contentOffsetY) {
        if (this.message == null) {
            return;
        }
        // A message expires 2000 ms after showMessage and is cleared on the next paint.
        if (this.message != null && System.currentTimeMillis() - this.messageTime > 2000L) {
            this.message = null;
            return;
        }
        if (this.bubbleImage == null) {
            this.bubbleImage = ImageLoader.load("ui_akuang2", true);
            this.bubbleImage.getWidth();
            this.bubbleHeight = this.bubbleImage.getHeight();
        }
        // The bubble is 24 pixels wider than the text, and as tall as the larger of the font and
        // the image height plus 10. It is centred on the hero's x and placed just above the top of
        // its frame.
        final int bubbleWidth = this.messageWidth + 24;
        int bubbleHeight = (GameConfig.fontHeight < this.bubbleHeight) ? this.bubbleHeight : GameConfig.fontHeight;
        bubbleHeight += 10;
        final int bx = this.getX() - contentOffsetX - bubbleWidth / 2;
        final int by = this.getY() - this.frame.getHeight() - this.frame.offsetY - contentOffsetY - bubbleHeight;
        ArgUtil.drawPanel(g, this.bubbleImage, bx, by, bubbleWidth, bubbleHeight, 13948828);
        g.setColor(15730953);
        // Anchor 20 is Graphics.TOP | LEFT (16 + 4), so the computed point is the text's top-left
        // corner, centring it within the bubble.
        g.drawString(this.message, bx + bubbleWidth / 2 - this.messageWidth / 2, by + bubbleHeight / 2 - GameConfig.fontHeight / 2, 20);
    }

    public final void showMessage(final String text, final int mode) {
        // null or empty text is ignored and any current bubble stays.
        if (text == null || "".equals(text)) {
            return;
        }
        this.message = text;
        this.messageWidth = GameConfig.smallFont.stringWidth(this.message);
        this.messageTime = System.currentTimeMillis();
    }

    public final boolean checkHitStreak() {
        // The first call opens a ten-second window. Hits at 0, 2, 4, 6 and 8 s make the fifth
        // return true and restart the count. A hit arriving after the window has expired resets
        // the window and is not counted.
        if (this.hitWindowStart == 0L) {
            this.hitWindowStart = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() - this.hitWindowStart < 10000L) {
            ++this.hitCount;
            if (this.hitCount == 5) {
                this.hitWindowStart = System.currentTimeMillis();
                this.hitCount = 0;
                return true;
            }
        } else {
            this.hitWindowStart = System.currentTimeMillis();
            this.hitCount = 0;
        }
        return false;
    }

    public final void updateCooldowns() {
        // resetComboIfIdle, resumeAttack, endComboHitsIfTimedOut and refreshInvincible are the
        // hero's timer-driven steps.
        this.resetComboIfIdle();
        this.resumeAttack();
        this.endComboHitsIfTimedOut();
        this.refreshInvincible();
    }

    public final int addItemAmount(ItemInfo item, int amount, int source) {
        int count = 0;
        // Source 1 uses buyNum, 2 uses pickNum and 3 uses amount; any other source adds 0.
        if (source == 1) {
            count = item.buyNum;
        } else if (source == 2) {
            count = item.pickNum;
        } else if (source == 3) {
            count = amount;
        }
        ShelfEntry entry = ShelfEntry.findById(item.itemId);
        if (entry != null) {

            // Example: addTop 99, a stack of 95 and 10 more gives leftAmount 4, fills the stack to
            // 99 and puts 6 into a new entry. A full bag refuses the whole amount with -2 and
            // leaves the stack unchanged.
            if (entry.count + count > item.addTop) {
                // 单组重叠上限
                if (this.items.size() + 1 > this.bagCapacity) {
                    return -2;
                }
                int leftAmount = item.addTop - entry.count;
                entry.count = item.addTop;
                this.items.setElementAt(entry, entry.tabSlot);
                // 在原物品栏重叠后,后台再生成一组
                final ShelfEntry overflow = new ShelfEntry();
                overflow.item = item;
                overflow.count = count - leftAmount;
                ShelfEntry.add(overflow);
                return 1;
            } else {
                entry.count += count;
                this.items.setElementAt(entry, entry.tabSlot);
                return 1;
            }
        } else {
            if (this.items.size() + 1 > this.bagCapacity) {
                return -2;
            }
            final ShelfEntry newEntry = new ShelfEntry();// 物品栏新增
            newEntry.item = item;
            newEntry.count = count;
            ShelfEntry.add(newEntry);
        }
        return 1;
    }

    public final void addGold(final int amount) {
        // Negative amounts spend coins, and the total is floored at 0.
        this.coin += amount;
        if (this.coin < 0) {
            this.coin = 0;
        }
    }


    public final void saveSettings() {
        try {
            // The store is opened and closed around the single sound flag, using update first and
            // save as a fallback, like saveGame.
            SaveStore.open();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(SoundPlayer.enabled);
            dos.flush();
            boolean ret = SaveStore.update(Constants.SETTINGS_RECORD, baos.toByteArray());
            if (!ret) {
                SaveStore.save(Constants.SETTINGS_RECORD, baos.toByteArray());
            }
            dos.close();
            baos.close();
            SaveStore.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadSettings() {

        try {
            // With no settings record, SoundPlayer.enabled keeps its current value.
            SaveStore.open();
            byte[] data = SaveStore.load(Constants.SETTINGS_RECORD);
            if (data == null) {
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            SoundPlayer.enabled = dis.readBoolean();
            dis.close();
            bais.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
