/*
 * Base behaviour for the characters on a map: the player (objMapId 1) and monsters, NPCs and
 * props, which differ by type and camp. It holds combat stats, AI distances, drop tables and an
 * ActionStateMachine whose state id and action param (direction) drive animation. Each tick,
 * onTick runs the state machine, the path finder, any pending state, the move controller and the
 * invincibility timer. A hit flows through receiveAttack or receiveSkill, which roll dodge,
 * compute damage, queue a popup and change hp, then handleDamage and applyDamage pick the reaction
 * state. Stats are loaded and read as string key/value pairs, and scripts named after the script
 * property run on init, on low hp and on death.
 */
package game;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MapActor extends SpriteNode {
	/**
	 * State ids handed to the state machine; getState and the safe-state and event checks compare
	 * against them.
	 */
	public static final int STATE_IDLE = 1;
	public static final int STATE_HURT = 20;
	public static final int STATE_SKILL = 4;
	public static final int STATE_BOOST = 5;
	public static final int STATE_THINK = 6;
	public static final int STATE_MOVE = 22;
	public static final int STATE_JUMP = 29;
	public static final int STATE_INACTIVE = 27;

	/**
	 * State id under which playBuffAction registers and enters its CounterAction.
	 */
	public static final byte ACTION_DODGE = 16;

	public Random random = new Random();
	/**
	 * Set by the first jump attack from the player; while it stays set, later jump hits on this
	 * actor are ignored in receiveAttack, and canEscape skips actors that have it.
	 */
	public boolean skipAttack;
	public boolean isPaused;
	/**
	 * A state id to apply on the next tick; -1 means none, and onTick resets it to -1 after
	 * applying it.
	 */
	public int pendingState = -1;
	public boolean isReady;
	public boolean loaded;
	public boolean doNothing;
	public boolean invincible;
	/**
	 * Millisecond timestamps; refreshInvincible keeps invincible on while either one is less than
	 * 30000 ms old.
	 */
	public long invincibleSince;
	public long bonusInvincibleSince;

	public int level = 0;
	public int exp = 0;
	public int nextExp;
	public int coin = 0;
	public boolean doubleExp;
	public int killCount;
	public int bonusKills;
	public int speed = 5;
	/**
	 * When hpTotal is still 0, setting hp through applyProperty also sets hpTotal, so the first hp
	 * value loaded becomes the maximum.
	 */
	public int hp = 0;
	public int hpBase = 0;
	public int hpTotal = 0;
	public int ap = 0;
	public int apBase = 0;
	public int dp = 0;
	public int dpBase = 0;
	public int sp = 0;
	public int mp = 0;
	public int mpBase = 0;

	public int mpTotal;
	public int hitRate;
	public int dodgeRateBase;
	public int dodgeRate;
	public int critRateBase;
	/**
	 * Percentage read from the attacker by rollCritical; its property key is attackRate.
	 */
	public int critRate;
	public int dieRate;
	public int counterRate;
	public int counterDamage;
	public int hpRegen;
	public int mpRegen;
	public int ignoreDefense;
	/**
	 * A second avoidance chance rolled in tryDodge after dodgeRate.
	 */
	public int stunned;

	public boolean floating;
	public int dropExp;
	public int dropMoneyRate;
	public int dropMoney;
	/**
	 * Two ints: [0] is the chance that anything drops at all, and [1] is how many items to drop.
	 */
	public int[] commonDropRate;
	/**
	 * Rows of {item id, chance} parsed from "id_chance|id_chance".
	 */
	public String[][] commonDropList;
	public int taskDropRate;
	public String[][] taskDropList;

	public MoveController moveController = new MoveController(this);
	public MovingSprite effect;
	public SkillConfig attackInfo;
	public boolean hasAttackInfo;
	public int camp;

	public ActionStateMachine stateMachine = new ActionStateMachine(this);
	public AiConfig behavior;
	public int seeDistance;
	public int nearDistance;
	public int farDistance;
	public int circleDistance;
	public int alertDistance;
	public int patrolDistance;
	public int followDistance;
	public int attackRange;
	public boolean isFleeing;
	public long lastHideTime;
	public int moveTargetX;
	public int moveTargetY;
	public Action pathFinder;
	public int aiType;
	public int aiParam;
	public int side = 0;
	/**
	 * Each element is int[3]: {signed damage, rise offset in pixels, style}; created lazily by
	 * addDamagePopup.
	 */
	public Vector damagePopups;
	public boolean isBusy;
	/**
	 * Set when the player hits an actor that has a path finder; paintHpBar shows the bar for 1500
	 * ms after it.
	 */
	public long lastHitMillis;
	public TimedAction expBar;
	public int isFly;
	public int isBack;
	public boolean hasBonus = false;
	public boolean isIdle = true;
	public Vector effectList = new Vector();
	public boolean hpLowTriggered = false;
	public String shadowId;
	public SpriteNode shadowSprite;
	public String dialogResId;
	public Image currentImage;
	public Image damageImageRed;
	public Image damageImageBlue;
	public Image damageImageGreen;
	public Image warningImage;
	public Image damageImageStun;
	public Image damageImageCombo;
	public int warningWidth;
	public int warningHalfHeight;
	public int warningOffsetA;
	public int warningOffsetB;
	/**
	 * 0 means no warning icon, 1 means a dodge or stun avoided the hit, and 2 means invincibility
	 * blocked it; paintDamagePopups animates it with warningOffsetA or warningOffsetB.
	 */
	public int warningMode;
	public SpriteNode invincibleAura;
	public SpriteNode invincibleShield;
	/**
	 * Pairs of ints parsed from "a_b|c_d".
	 */
	public int[][] callEnemys;
	public boolean hasAttacked;

	/**
	 * Rebuilds the actor after the base reset: its padding comes from the sprite bounds, the
	 * initModel hook runs, it faces 32, and it gets a fresh shadow sprite. Each damage image loads
	 * only while its field is null, so calling reset again reuses them. Last, it runs the onInit
	 * function of the "<script>_i" script with objMapId as the argument, and a script failure is
	 * only printed.
	 */
	public void reset() {
		super.reset();
		padding = spriteData.bounds;
		initModel();
		setDirection(32);
		shadowSprite = new SpriteNode();
		shadowSprite.applyProperty("afile", "sk_01_b");
		shadowSprite.actionId = 3;
		shadowSprite.reset();
		if (damageImageRed == null) {
			damageImageRed = ImageLoader.load("ui_n02", true);
		}
		if (damageImageBlue == null) {
			damageImageBlue = ImageLoader.load("ui_n01", true);
		}
		if (damageImageStun == null) {
			damageImageStun = ImageLoader.load("ui_n07", true);
		}
		if (damageImageCombo == null) {
			damageImageCombo = ImageLoader.load("ui_jyt", true);
			damageImageCombo.getWidth();
			damageImageCombo.getHeight();
		}
		if (damageImageGreen == null) {
			damageImageGreen = ImageLoader.load("ui_n05", true);
		}
		if (warningImage == null) {
			warningImage = ImageLoader.load("ui_wjz", true);
			warningWidth = warningImage.getWidth();
			warningHalfHeight = warningImage.getHeight() / 2;
		}
		Vector args = new Vector();
		args.addElement(new Integer(objMapId));
		if (script != null && !script.equals("")) {
			try {
				String scriptName = script + "_i";
				ScriptEngine engine = ScriptRunner.loadScript(scriptName);
				if (engine != null) {
					engine.nextLine();
					engine.invoke("onInit", args);
				}
			} catch (Exception e) {
				System.out.println("MapObject_小怪执行脚本错误_初始化");
			}
		}
	}

	/**
	 * releaseResources nulls stateMachine, so this and the other state accessors fall back to
	 * defaults instead of failing.
	 */
	public final int getState() {
		if (stateMachine == null) {
			return STATE_IDLE;
		}
		return stateMachine.stateId;
	}

	public final void setState(int stateId) {
		if (stateMachine == null) {
			return;
		}
		stateMachine.setState(stateId);
	}

	/**
	 * A direction packs two parts. The high nibble (0, 16, 32, 48) is the movement direction
	 * tested by clampMove, and the low bit is the horizontal facing, where 0 faces smaller x as
	 * isInAttackRange checks. The fallback 49 is 48 with facing bit 1.
	 */
	public final int getDirection() {
		if (stateMachine == null) {
			return 49;
		}
		return stateMachine.actionParam;
	}

	public final void changeState(int newState) {
		if (stateMachine == null) {
			return;
		}
		stateMachine.setState(newState);
	}

	/**
	 * Goes through setPendingAction, so the state machine applies the new direction instead of it
	 * being set at once.
	 */
	public final void setDirection(int direction) {
		if (stateMachine == null) {
			return;
		}
		stateMachine.setPendingAction(direction);
	}

	/**
	 * A negative argument leaves that part unchanged, so callers can change only the state or only
	 * the direction.
	 */
	public final void setStateAndDirection(int newState, int direction) {
		if (newState >= 0) {
			changeState(newState);
		}
		if (direction >= 0) {
			setDirection(direction);
		}
	}

	public final ActionState getActionByType(int type) {
		return stateMachine.findState(type);
	}

	public final ActionState getCurrentAction() {
		return stateMachine.findState(stateMachine.stateId);
	}

	public final void addAction(ActionState state) {
		stateMachine.addState(state);
	}

	/**
	 * The path finder runs after the state machine, and the pending state is applied after both,
	 * so a state requested during this tick takes effect before movement. Exceptions are printed
	 * and not rethrown, so the caller's loop carries on.
	 */
	public void onTick() {
		if (effect != null) {
			effect.onTick();
		}
		try {
			stateMachine.runState();
			if (pathFinder != null && !isPaused) {
				pathFinder.update();
			}
			if (pendingState >= 0) {
				changeState(pendingState);
				pendingState = -1;
			}
			moveController.update();
			updateCooldowns();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws in layers from back to front: the attack effect pass with last flag true, the shadow
	 * (skipped for type 50), the aura, the body, the shield, the attached effects, then the hp bar
	 * and popups while alive, the children, and a second effect pass with flag false. The hpTotal
	 * > 0 check also guards the division in paintHpBar.
	 */
	public void paintContent(Graphics graphics, int frameX, int frameY) {
		if (effect != null) {
			effect.frame.posX = getX();
			effect.frame.posY = getY();
			effect.frame.drawClipped(graphics, frameX, frameY, true, true, effect.frame.posY - frameY);
		}
		if (type != 50) {
			paintShadow(graphics, frameX, frameY);
		}
		paintInvincibleAura(graphics, frameX, frameY);
		frame.drawAt(graphics, frameX, frameY);
		paintInvincibleShield(graphics, frameX, frameY);
		paintEffects(graphics, frameX, frameY);
		if (hp > 0) {
			if (hpTotal > 0 && isInFightState()) {
				paintHpBar(graphics, frameX, frameY);
			}
			paintDamagePopups(graphics, frameX, frameY);
		}
		paintChild(graphics, frameX, frameY);
		if (effect != null) {
			effect.frame.drawClipped(graphics, frameX, frameY, true, false, effect.frame.posY - frameY);
		}
	}

	/**
	 * Steps the attack effect one frame per call while hasAttackInfo is set and it has not reached
	 * its last frame; after that it leaves attack state 7 through resetToIdle and drops the
	 * effect. Then it updates whichever action matches the current state.
	 */
	public final void refresh() {
		if (effect != null) {
			if (effect.getIndex() != effect.getCount() - 1 && hasAttackInfo) {
				effect.advance();
			} else {
				resetToIdle();
				effect = null;
			}
		}
		if (getCurrentAction() != null) {
			getCurrentAction().update();
		}
	}

	/**
	 * The fill is hp * 28 / hpTotal in integer maths; for example hp 50 of hpTotal 200 gives 7
	 * pixels. The colours are white (0xFFFFFF) for the frame and red (0xFF0000) for the fill.
	 */
	public final void paintHpBar(Graphics g, int frameX, int frameY) {
		if (System.currentTimeMillis() - lastHitMillis > 1500) {
			return;
		}
		int barWidth = 28;
		int barHeight = 3;
		int barX = getX() - barWidth / 2 - frameX;
		int barY = getY() - getFrameHeight() - getFootHeight() - 7 - frameY;
		g.setColor(16777215);
		g.drawRect(barX - 1, barY - 1, barWidth + 1, barHeight + 1);
		g.setColor(16711680);
		int filledWidth = hp * barWidth / hpTotal;
		g.fillRect(barX, barY, filledWidth, barHeight);
	}

	/**
	 * Popups use the red image for camp 1 and the blue image otherwise for style 0.
	 */
	public final void paintDamagePopups(Graphics g, int frameX, int frameY) {
		int popupX;
		if (damagePopups != null) {
			if (camp == 1) {
				currentImage = damageImageRed;
			} else {
				currentImage = damageImageBlue;
			}

			for (int i = 0; i < damagePopups.size(); i++) {
				int[] info = (int[]) damagePopups.elementAt(i);
				// Each paint raises a popup 4 px. Offsets 0, 4, …, 48 are drawn, so a popup shows
				// for 13 paints and is removed when its offset reaches 52.
				if (info[1] < 50) {
					info[1] += 4;
					int baseY = getY() - frame.getHeight() - frame.offsetY - 10;
					int centerX = getX();

					// Style 0 is plain damage, 1 uses the green image, 2 and 3 use the stun image,
					// and 4 draws the combo icon followed by the number.
					if (info[2] == 0) {
						popupX = centerX - frameX;
						int popupY = baseY - frameY - info[1];
						ArgUtil.drawCenteredNumber(g, popupX, popupY, currentImage, info[0]);
					} else if (info[2] == 1) {
						popupX = centerX - frameX;
						int popupY = baseY - frameY - info[1];
						ArgUtil.drawCenteredNumber(g, popupX, popupY, damageImageGreen, info[0]);
					} else if (info[2] == 2) {
						popupX = centerX - frameX;
						int popupY = baseY - frameY - info[1];
						ArgUtil.drawCenteredNumber(g, popupX, popupY, damageImageStun, info[0]);
					} else if (info[2] == 3) {
						popupX = centerX - frameX;
						int popupY = baseY - frameY - info[1];
						ArgUtil.drawCenteredNumber(g, popupX, popupY, damageImageStun, info[0]);
					} else if (info[2] == 4) {
						popupX = centerX - frameX;
						int popupY = baseY - frameY - info[1];
						ArgUtil.drawIconAndNumber(g, popupX, popupY, damageImageCombo, damageImageBlue, info[0]);
					}
				} else {
					damagePopups.removeElementAt(i);
					// Steps back after the removal so the element shifted into slot i is not
					// skipped.
					i--;
				}
			}
		}

		// The warning icon rises 4 px per paint using frame 0 for mode 1 and frame 1 for mode 2,
		// then resets its mode and offset once the offset reaches 50.
		if (warningMode == 1) {
			if (warningOffsetA < 50) {
				int warningDrawX = getX() - frameX - warningWidth / 2;
				int warningDrawY = getY() - frame.getHeight() - frame.offsetY - frameY - warningHalfHeight
						- warningOffsetA;
				ImageLoader.drawFrame(g, warningImage, warningDrawX,
						warningDrawY, 1, 2, 0, 0);
				warningOffsetA += 4;
			} else {
				warningMode = 0;
				warningOffsetA = 0;
			}
		}

		if (warningMode == 2) {
			if (warningOffsetB < 50) {
				int warningDrawX = getX() - frameX - warningWidth / 2;
				int warningDrawY = getY() - frame.getHeight() - frame.offsetY - frameY - warningHalfHeight
						- warningOffsetB;
				ImageLoader.drawFrame(g, warningImage, warningDrawX,
						warningDrawY, 1, 2, 0, 1);
				warningOffsetB += 4;
			} else {
				warningMode = 0;
				warningOffsetB = 0;
			}
		}
	}

	public final void paintShadow(Graphics g, int frameX, int frameY) {
		if (shadowSprite != null) {
			shadowSprite.setX(getX());
			shadowSprite.setY(getY());
			shadowSprite.paint(g, frameX, frameY);
		}
	}

	/**
	 * Keeps each attached effect on the actor's position; an effect is removed and released once
	 * its removed flag is set, and i is stepped back to keep the iteration aligned.
	 */
	public final void paintEffects(Graphics g, int frameX, int frameY) {
		for (int i = 0; i < effectList.size(); i++) {
			MapObject effect = (MapObject) effectList.elementAt(i);
			effect.setY(getY());
			effect.setX(getX());
			effect.paint(g, frameX, frameY);
			if (effect.removed) {
				effectList.removeElementAt(i);
				effect.releaseResources();
				i--;
			}
		}
	}

	/**
	 * Reads the critRate of the actor passed in, which every caller in this class passes as the
	 * attacker.
	 */
	public final boolean rollCritical(MapActor target) {
		if (ArgUtil.rollChance(target.critRate)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true when a hit must be ignored: hurt state; inactive state for the player, or for
	 * others while the player is not jumping (29); and the boost and skill states.
	 */
	public final boolean isInSafeState() {
		int currentState = getState();
		if (currentState == STATE_HURT || (currentState == STATE_INACTIVE && isPlayer())) {
			return true;
		}
		if (currentState == STATE_INACTIVE && GameStage.player.getState() != 29) {
			return true;
		}
		if (currentState == STATE_BOOST || currentState == STATE_SKILL) {
			return true;
		}
		return false;
	}

	/**
	 * Steps in order: ignore type-200 attackers and safe states, let a player jump attack land
	 * only once, record the attacker, then roll avoidance. Nothing in the order after recording
	 * changes hp until the damage is applied.
	 */
	public void receiveAttack(MapActor attacker) {
		if (attacker.type == 200) {
			return;
		}

		if (isInSafeState()) {
			return;
		}

		if (attacker.isPlayer() && attacker.getState() == STATE_JUMP) {
			if (skipAttack) {
				return;
			}
			skipAttack = true;
		}

		recordAttacker(attacker);

		if (tryDodge()) {
			return;
		}

		// On a counter roll the attacker gains counterDamage hp, capped at its hpTotal.
		if (ArgUtil.rollChance(attacker.counterRate)) {
			attacker.hp += attacker.counterDamage;
			if (attacker.hp > attacker.hpTotal) {
				attacker.hp = attacker.hpTotal;
			}
		}

		int defense = dp;
		if (ArgUtil.rollChance(attacker.ignoreDefense)) {
			defense = 0;
		}

		int attackPower = calcDamage(attacker);

		// Damage is at least 1 and is doubled on a crit, then negated because hp is increased by
		// it. For example, power 30 against dp 12 gives 18, and a crit gives -36.
		int damage = attackPower - defense;
		if (damage <= 0) {
			damage = 1;
		}

		int critMultiplier = 1;
		if (rollCritical(attacker)) {
			critMultiplier = 2;
		}

		int finalDamage = -damage * critMultiplier;

		// Only the player's crits shake the map, and only when no shake is already running.
		if (attacker == GameStage.player && critMultiplier == 2) {
			if (!GameStage.instance.stageMap.shakeActive) {
				GameStage.instance.stageMap.startShake(attacker.getCount(), 7);
			}
		}

		int critFlag = 0;
		if (critMultiplier == 2) {
			critFlag = 1;
		}
		addDamagePopup(finalDamage, critFlag);

		hp += finalDamage;

		if (attacker.isPlayer()) {
			GameStage.player.addComboHit();
		}

		handleDamage(attacker, finalDamage);
	}

	/**
	 * Player bonuses apply through ArgUtil.toPercent with factors 125 (jump), 160 (state 6) and
	 * 150 (combo step 4), and they stack when several hold. Java's % keeps the sign of nextInt, so
	 * the random factor runs from -7 to 7 and can lower the result as well as raise it.
	 */
	public final int calcDamage(MapActor attacker) {
		int basePower = attacker.ap;
		if (attacker.isPlayer()) {
			if (attacker.getState() == STATE_JUMP) {
				basePower = ArgUtil.toPercent(basePower * 125);
			}
			if (attacker.getState() == STATE_THINK) {
				basePower = ArgUtil.toPercent(basePower * 160);
			}
			if (GameStage.player.comboStep == 4) {
				basePower = ArgUtil.toPercent(basePower * 150);
			}
		}
		int randomPart = basePower * (random.nextInt() % 8);
		return basePower + ArgUtil.toPercent(randomPart);
	}

	/**
	 * Sets the facing opposite to the attacker's facing bit, so an attacker with facing 0 turns
	 * this actor to 49 and facing 1 turns it to 32.
	 */
	public final void playHitAnim(MapActor attacker) {
		if (attacker == null || stateMachine == null) {
			return;
		}
		int attackDir = attacker.getDirection() & 15;
		if (attackDir == 0) {
			setDirection(49);
		} else if (attackDir == 1) {
			setDirection(32);
		}
	}

	/**
	 * The branches are tried in order and each changes state only when that action is registered.
	 * State 20 is used when the attacker has hasAttacked set or this actor is dead, while in
	 * battle, or when a dead type 51. The second branch parses as (isInBattle && player state 6)
	 * || player state 39. Dead types 50/53 go to state 5, and anything not inactive goes to state
	 * 4. The hit spark always shows.
	 */
	public final void applyDamage(MapActor attacker, int finalDamage) {
		markBusy();

		if ((attacker.hasAttacked || hp <= 0) && isInBattle() || (hp <= 0 && type == 51)) {
			ActionState hurtAction = getActionByType(20);
			if (hurtAction != null) {
				playHitAnim(attacker);
				changeState(20);
			}
			attacker.hasAttacked = false;
		} else if (isInBattle() && GameStage.player.getState() == 6 || GameStage.player.getState() == 39) {
			ActionState hurtAction = getActionByType(20);
			if (hurtAction != null) {
				playHitAnim(attacker);
				changeState(20);
			}
		} else if ((type == 50 || type == 53) && hp <= 0) {
			ActionState deathAction = getActionByType(5);
			if (deathAction != null) {
				playHitAnim(attacker);
				changeState(5);
			}
		} else if (getState() != 27) {
			ActionState hurtAction = getActionByType(4);
			if (hurtAction != null) {
				playHitAnim(attacker);
				changeState(4);
			}
		}
		showHitSpark(camp);
	}

	/**
	 * The player and types 2 to 5 count as battle actors; isInFightState is the same set without
	 * the player.
	 */
	public final boolean isInBattle() {
		if (isPlayer() || type == 2 || type == 4 || type == 3 || type == 5) {
			return true;
		}
		return false;
	}

	/**
	 * Only attack types 8, 2, 3 and 6 test area collision; other types report no hit.
	 */
	public final boolean checkSkillHit(SpriteNode node) {
		if (attackInfo.type == 8 || attackInfo.type == 2 || attackInfo.type == 3 || attackInfo.type == 6) {
			return hitTargets(node);
		}
		return false;
	}

	/**
	 * Every visible sprite is cast to MapActor, so that list must hold only actors. Each
	 * targetable one that overlaps node receives the skill, so one call can hit several targets.
	 */
	public final boolean hitTargets(SpriteNode node) {
		boolean hit = false;
		Vector allTargets = GameStage.instance.stageMap.getVisibleSprites();
		for (int i = 0; i < allTargets.size(); i++) {
			MapActor target = (MapActor) allTargets.elementAt(i);
			if (isTargetable(target) && node.collidesWith(node, target)) {
				target.receiveSkill(this, attackInfo);
				hit = true;
			}
		}
		return hit;
	}

	/**
	 * firstPro decides the hit, and the base power is ap scaled by apCost through toPercent. Type
	 * 6 thrown skills add the item's attackPower, and other types add 1 on a hit.
	 */
	public void receiveSkill(MapActor attacker, SkillConfig skillConfig) {
		if (attacker.type == 200) {
			return;
		}
		if (isInSafeState()) {
			return;
		}
		recordAttacker(attacker);
		if (tryDodge()) {
			return;
		}
		int defense = dp;
		boolean hit = ArgUtil.rollChance(skillConfig.firstPro);
		int power = 0;
		if (hit) {
			power = ArgUtil.toPercent(attacker.ap * skillConfig.apCost);
		}
		if (skillConfig.type == 6) {
			if (skillConfig.usedItem != null) {
				power += skillConfig.usedItem.attackPower;
				if (skillConfig.usedItem.addBuffer != null && skillConfig.usedItem.addBuffer.length > 0) {
					ArgUtil.rollChance(skillConfig.usedItem.addBuffer[0]);
				}
				if (skillConfig.usedItem.deleteBuffer != null && skillConfig.usedItem.deleteBuffer.length > 0) {
					ArgUtil.rollChance(skillConfig.usedItem.deleteBuffer[0]);
				}
			}
		} else {
			if (hit) {
				power++;
			}
			ArgUtil.rollChance(skillConfig.secondPro);
			ArgUtil.rollChance(skillConfig.thirdPro);
		}
		// On a miss hp and popups are untouched, but handleDamage still runs with the unclamped
		// value, so the reaction animation can still play.
		int damage = power - defense;
		if (hit) {
			if (damage <= 0) {
				damage = 1;
			}
			int critMultiplier = rollCritical(attacker) ? 2 : 1;
			damage = -damage * critMultiplier;
			int critFlag = 0;
			if (critMultiplier == 2) {
				critFlag = 1;
			}
			addDamagePopup(damage, critFlag);
			hp += damage;
		}
		handleDamage(attacker, damage);
	}

	public final void handleDamage(MapActor attacker, int finalDamage) {
		// bosses run their script once when hp first drops below 30%
		if (type == 5 && !hpLowTriggered && hp < hpTotal * 30 / 100) {
			if (script != null) {
				try {
					String scriptName = script + "_d";
					ScriptRunner runner = ScriptRunner.loadScript(scriptName);
					if (runner != null) {
						runner.nextLine();
						runner.enqueueCall("onHP30", new Vector());
					}
				} catch (Exception e) {
					System.out.println("MapObject_NPC执行脚本错误onHP30");
				}
			}
			hpLowTriggered = true;
			return;
		}
		applyDamage(attacker, finalDamage);
	}

	public final void countKill() {
		if (hasBonus) {
			GameStage.player.bonusKills++;
		}
		GameStage.player.killCount++;
	}

	/**
	 * Type 5 needs a registered state-5 action, because its frame for the current facing sets the
	 * length of the slow motion and of the red and white flash. Then come the kill count (not for
	 * the player), exp doubled under doubleExp, drops, the onDie script with id and position, the
	 * box record for special types keyed "mapId_objMapId", and a task progress refresh.
	 */
	public void onDeath() {
		super.removed = true;
		if (type == 5) {
			short frameId = getActionByType(5).frameSeq[stateMachine.actionParam & 0xf];
			short frameCount = frame.getFrameCountOf(frameId);
			GameStage.instance.stageMap.startSlowMotion(frameCount, 4);
			GameStage.instance.stageMap.startFlash(frameCount * 4, 16711680, 16777215, false);
		}
		if (objMapId != 1) {
			countKill();
		}
		int rewardExp = this.dropExp;
		if (GameStage.player.doubleExp) {
			rewardExp = 2 * rewardExp;
		}
		GameStage.player.addExp(rewardExp);
		dropItems();
		if (script != null) {
			try {
				String scriptName = script + "_d";
				ScriptRunner runner = ScriptRunner.loadScript(scriptName);
				if (runner != null) {
					runner.nextLine();
					Vector args = new Vector();
					args.addElement(new Integer(objMapId));
					args.addElement(new Integer(getX()));
					args.addElement(new Integer(getY()));
					runner.enqueueCall("onDie", args);
				}
			} catch (Exception e) {
				System.out.println("MapObject_NPC执行脚本错误onDie");
			}
		}
		if (isSpecialType()) {
			GameStage.instance.stageMap.addBoxValue(GameStage.instance.stageMap.mapId + "_" + objMapId);
		}
		GameStage.instance.taskProgress.refresh();
	}

	/**
	 * Only leaves attack state 7, so other states survive the end of an effect.
	 */
	public final void resetToIdle() {
		if (stateMachine != null && stateMachine.stateId == 7) {
			changeState(1);
		}
	}

	/**
	 * Records the skill, then starts its display by showType. 2 plays a projectile stepped by
	 * refresh in state 7. 0 plays state 7 with a TriggerAction built lazily. 3 plays state 15 with
	 * a WaitAction timed by the skill speed. 1 only records.
	 */
	public final void startAttack(SkillConfig skillConfig) {
		hasAttackInfo = true;
		attackInfo = skillConfig;
		if (skillConfig.showType == 1) {
		} else if (skillConfig.showType == 2) {
			effect = createAttackEffect(skillConfig);
			if (effect != null && effect.frame != null) {
				effect.frame.setAction(getDirection() & 15);
				changeState(7);
			} else {
				effect = null;
			}
		} else if (skillConfig.showType == 0) {
			SpriteNode effectNode = createAttackEffect(skillConfig);
			// Type 1 skills go ahead even when no effect frame could be built.
			if (skillConfig.type == 1 || (effectNode != null && effectNode.frame != null)) {
				TriggerAction action = (TriggerAction) getActionByType(7);
				if (action == null) {
					action = new TriggerAction(this);
					addAction(action);
				}
				int startFrame = skillConfig.getTargetId(this);
				// Two frame ids, id + 1 and id, which onDeath shows being indexed by the facing
				// bit.
				action.frameSeq = new short[] {
						(short) (startFrame + 1),
						(short) startFrame
				};
				action.attackInfo = skillConfig;
				changeState(7);
			}
		} else if (skillConfig.showType == 3) {
			WaitAction action = (WaitAction) getActionByType(15);
			if (action == null) {
				action = new WaitAction(this);
				addAction(action);
			}
			int animId = skillConfig.reserved;
			action.frameSeq = new short[] {
					(short) (animId + 1),
					(short) animId
			};
			action.subState = skillConfig.speed;
			action.attackInfo = skillConfig;
			changeState(15);
		}
	}

	/**
	 * Thrown items (type 6) all share one animation file; other skills use their own. The node
	 * starts on the actor and is initialised with the owner and skill.
	 */
	public final MovingSprite createAttackEffect(SkillConfig skillConfig) {
		MovingSprite effectNode = new MovingSprite();
		if (skillConfig.type == 6) {
			effectNode.applyProperty("afile", Constants.thrownItemAfile);
		} else {
			effectNode.applyProperty("afile", skillConfig.afile);
		}
		effectNode.setX(getX());
		effectNode.setY(getY());
		effectNode.init(this, skillConfig);
		return effectNode;
	}

	/**
	 * State 10 is built once with a frame table chosen by actor kind; types not listed get none.
	 * Type 52 registers it but never enters it, and dead actors (state 5) are left alone.
	 */
	public final void startHurtAnim() {
		if (getState() == 5) {
			return;
		}
		IdleState reactAction = (IdleState) getActionByType(10);
		if (reactAction == null) {
			reactAction = new IdleState(this);
			if (type == 200) {
				reactAction.frameSeq = SkillEntry.indexPairs[0];
			} else if (type == 2 || type == 5) {
				reactAction.frameSeq = SkillEntry.indexPairs[0];
			} else if (isPlayer()) {
				reactAction.frameSeq = Player2.frameTable[2];
			}
			addAction(reactAction);
		}
		if (type != 52) {
			changeState(10);
			isIdle = false;
		}
	}

	public final void returnToIdle() {
		changeState(1);
		isIdle = true;
	}

	/**
	 * Reuses the state-9 Wanderer if present, refreshes its frames and range, and stores the point
	 * it was triggered from before entering state 9 directly.
	 */
	public final void showSpellEffect(int x, int y, boolean isAOE) {
		Wanderer action = (Wanderer) getActionByType(9);
		if (action == null) {
			action = new Wanderer(this);
			setHurtAction(action, isAOE);
			addAction(action);
		} else {
			setHurtAction(action, isAOE);
		}
		action.lastX = x;
		action.lastY = y;
		stateMachine.setState(9);
	}

	/**
	 * An area spell uses range 8 and the wider frame set; a single-target one uses range 5.
	 */
	public final void setHurtAction(Wanderer action, boolean isAOE) {
		if (isAOE) {
			action.range = 8;
			if (isPlayer()) {
				action.frameSeq = Player2.frameTable[4];
			} else {
				action.frameSeq = SkillEntry.indexPairs[3];
			}
		} else {
			action.range = 5;
			if (isPlayer()) {
				action.frameSeq = Player2.frameTable[3];
			} else {
				action.frameSeq = SkillEntry.indexPairs[1];
			}
		}
	}

	/**
	 * The same animId fills all four entries, so every index the action looks up shows that
	 * animation.
	 */
	public final void playBuffAction(int animId, int frameCount, boolean removeOwnerWhenDone, int duration) {
		CounterAction action = (CounterAction) getActionByType(16);
		if (action == null) {
			action = new CounterAction(this);
			addAction(action);
		}
		action.targetCount = frameCount;
		action.removeOwnerWhenDone = removeOwnerWhenDone;
		action.subState = duration;
		action.frameSeq = new short[] {
				(short) animId,
				(short) animId,
				(short) animId,
				(short) animId
		};
		changeState(ACTION_DODGE);
	}

	public final void setSkillState() {
		changeState(5);
	}

	/**
	 * Nulling stateMachine here is what the null checks in the state accessors guard against.
	 */
	public void releaseResources() {
		if (shadowSprite != null) {
			shadowSprite.releaseResources();
			shadowSprite = null;
		}
		if (stateMachine != null) {
			stateMachine.dispose();
			stateMachine = null;
		}
		if (effectList != null) {
			effectList.removeAllElements();
			effectList = null;
		}
		effect = null;
		super.releaseResources();
	}

	/**
	 * Adds one timed sprite per character, centred on centerX. For "-25" with width 8, the first
	 * is shifted by 8 * 3 / 2 - 8 / 2 = 8, giving x - 8, x, x + 8. A '-' uses frame 10 and each
	 * digit uses its own value as the frame.
	 */
	public final void showNumber(int centerX, int centerY, int footHeight, int number, int aid) {
		String numberStr = number + "";

		for (int i = 0; i < numberStr.length(); i++) {
			TimedAction numberEffect = new TimedAction();
			GameStage.instance.numberSprite.copyTo(numberEffect);
			numberEffect.applyProperty("aid", aid + "");

			if (i == 0) {
				centerX -= (numberEffect.getWidth() * numberStr.length() / 2 - numberEffect.getWidth() / 2);
				numberEffect.setX(centerX);
			} else {
				centerX += numberEffect.getWidth();
				numberEffect.setX(centerX);
			}

			numberEffect.setY(centerY);
			numberEffect.setFootHeight(footHeight);
			numberEffect.stepCount = 0;
			numberEffect.stepLimit = 3;
			numberEffect.position = 2;
			numberEffect.stepSize = 1;
			numberEffect.mode = 2;

			if (numberStr.charAt(i) == '-') {
				numberEffect.frame.setFrame(10);
			} else {
				numberEffect.frame.setFrame(ArgUtil.parseInt(numberStr.charAt(i) + "", 0));
			}

			GameStage.instance.stageMap.addObject(2, numberEffect);
		}
	}

	/**
	 * Returns each value as a string; the key attackRate reads critRate, and unknown keys go to
	 * the base class.
	 */
	public String getProperty(String key) {
		if (key.equals("lv")) {
			return level + "";
		} else if (key.equals("exp")) {
			return exp + "";
		} else if (key.equals("nextExp")) {
			return nextExp + "";
		} else if (key.equals("coin")) {
			return coin + "";
		} else if (key.equals("speed")) {
			return speed + "";
		} else if (key.equals("direction")) {
			return getDirection() + "";
		} else if (key.equals("hp")) {
			return hp + "";
		} else if (key.equals("hpTotal")) {
			return hpTotal + "";
		} else if (key.equals("hpBase")) {
			return hpBase + "";
		} else if (key.equals("ap")) {
			return ap + "";
		} else if (key.equals("apBase")) {
			return apBase + "";
		} else if (key.equals("dp")) {
			return dp + "";
		} else if (key.equals("dpBase")) {
			return dpBase + "";
		} else if (key.equals("mp")) {
			return mp + "";
		} else if (key.equals("hitRate")) {
			return hitRate + "";
		} else if (key.equals("dodgeRate")) {
			return dodgeRate + "";
		} else if (key.equals("dodgeRateBase")) {
			return dodgeRateBase + "";
		} else if (key.equals("attackRate")) {
			return critRate + "";
		} else if (key.equals("dieRate")) {
			return dieRate + "";
		} else if (key.equals("shadowID")) {
			return shadowId + "";
		} else if (key.equals("float")) {
			return floating + "";
		} else if (key.equals("aiType")) {
			return aiType + "";
		} else if (key.equals("aiParam")) {
			return aiParam + "";
		} else if (key.equals("dialogResID")) {
			return dialogResId;
		} else if (key.equals("isFly")) {
			return isFly + "";
		} else if (key.equals("isBack")) {
			return isBack + "";
		} else if (key.equals("dropExp")) {
			return dropExp + "";
		} else if (key.equals("dropMoneyRate")) {
			return dropMoneyRate + "";
		} else if (key.equals("dropMoney")) {
			return dropMoney + "";
		} else if (key.equals("commonDropRate")) {
			return commonDropRate + "";
		} else if (key.equals("commonDropList")) {
			return commonDropList + "";
		} else if (key.equals("taskDropRate")) {
			return taskDropRate + "";
		} else if (key.equals("taskDropList")) {
			return taskDropList + "";
		} else if (key.equals("callEnemys")) {
			return callEnemys + "";
		} else if (key.equals("patrolDistance")) {
			return patrolDistance + "";
		} else if (key.equals("followDistance")) {
			return followDistance + "";
		} else if (key.equals("seeDistance")) {
			return seeDistance + "";
		} else if (key.equals("nearDistance")) {
			return nearDistance + "";
		} else if (key.equals("farDistance")) {
			return farDistance + "";
		} else if (key.equals("circleDistance")) {
			return circleDistance + "";
		} else if (key.equals("alertDistance")) {
			return alertDistance + "";
		} else {
			return super.getProperty(key);
		}
	}

	/**
	 * Most numeric keys pass the current value as the default, so an unparsable value keeps the
	 * old one. The distance keys default to 0 instead.
	 */
	public void applyProperty(String key, String value) {
		if (key.equals("lv")) {
			level = ArgUtil.parseInt(value, level);
			return;
		}
		if (key.equals("exp")) {
			exp = ArgUtil.parseInt(value, exp);
			return;
		}
		if (key.equals("nextExp")) {
			nextExp = ArgUtil.parseInt(value, nextExp);
			return;
		}
		if (key.equals("coin")) {
			coin = ArgUtil.parseInt(value, coin);
			return;
		}
		if (key.equals("speed")) {
			speed = ArgUtil.parseInt(value, speed);
			return;
		}
		if (key.equals("doNothing")) {
			doNothing = ArgUtil.parseInt(value, 0) == 1;
			return;
		}
		// The value is shifted into the high nibble; 2 becomes 32 with facing 0, 3 becomes 49 with
		// facing bit 1, and -1 or bad input is ignored.
		if (key.equals("direction")) {
			int dir = ArgUtil.parseInt(value, -1);
			if (dir == -1) {
				return;
			}
			dir <<= 4;
			if (dir == 32) {
				dir |= 0;
			} else if (dir == 48) {
				dir |= 1;
			}
			setDirection(dir);
			return;
		}
		if (key.equals("hp")) {
			hp = ArgUtil.parseInt(value, hp);
			if (hpTotal == 0) {
				hpTotal = hp;
			}
			return;
		}
		if (key.equals("hpBase")) {
			hpBase = ArgUtil.parseInt(value, hpBase);
		} else if (key.equals("ap")) {
			ap = ArgUtil.parseInt(value, ap);
			if (apBase == 0) {
				apBase = ap;
			}
		} else if (key.equals("apBase")) {
			apBase = ArgUtil.parseInt(value, apBase);
		} else if (key.equals("dp")) {
			dp = ArgUtil.parseInt(value, dp);
			if (dpBase == 0) {
				dpBase = dp;
			}
		} else if (key.equals("dpBase")) {
			dpBase = ArgUtil.parseInt(value, dpBase);
		} else if (key.equals("sp")) {
			sp = ArgUtil.parseInt(value, sp);
		} else if (key.equals("mp")) {
			mp = ArgUtil.parseInt(value, mp);
			if (mpBase == 0) {
				mpBase = mp;
			}
		} else if (key.equals("mpBase")) {
			mpBase = ArgUtil.parseInt(value, mpBase);
		} else if (key.equals("hitRate")) {
			hitRate = ArgUtil.parseInt(value, hitRate);
		} else if (key.equals("dodgeRate")) {
			dodgeRate = ArgUtil.parseInt(value, dodgeRate);
		} else if (key.equals("dodgeRateBase")) {
			dodgeRateBase = ArgUtil.parseInt(value, dodgeRateBase);
		} else if (key.equals("attackRate")) {
			critRate = ArgUtil.parseInt(value, critRate);
		} else if (key.equals("dieRate")) {
			dieRate = ArgUtil.parseInt(value, dieRate);
		} else if (key.equals("skillList")) {
		} else if (key.equals("actionList")) {
		} else if (key.equals("bornBuffer")) {
		} else if (key.equals("immunityBuffer")) {
		} else if (key.equals("immunitySkill")) {
		} else if (key.equals("shadowID")) {
			shadowId = value;
		} else if (key.equals("float")) {
			floating = value.equals("1");
		} else if (key.equals("aiType")) {
			aiType = ArgUtil.parseInt(value, aiType);
		} else if (key.equals("aiParam")) {
			aiParam = ArgUtil.parseInt(value, aiParam);
		} else if (key.equals("dialogResID")) {
			dialogResId = value;
		} else if (key.equals("isFly")) {
			isFly = ArgUtil.parseInt(value, isFly);
		} else if (key.equals("isBack")) {
			isBack = ArgUtil.parseInt(value, isBack);
		} else if (key.equals("dropExp")) {
			dropExp = ArgUtil.parseInt(value, dropExp);
		} else if (key.equals("dropMoneyRate")) {
			dropMoneyRate = ArgUtil.parseInt(value, dropMoneyRate);
		} else if (key.equals("dropMoney")) {
			dropMoney = ArgUtil.parseInt(value, dropMoney);
		} else if (key.equals("commonDropRate")) {
			// A fresh two-slot array is set before the empty check, so an empty value leaves {0,
			// 0}. "30_2" gives {30, 2}, and "30" gives {30, 1}; an underscore at index 0 takes the
			// single-number path.
			commonDropRate = new int[2];
			if (value == null || "".equals(value)) {
				return;
			}
			if (value.indexOf("_") > 0) {
				commonDropRate = ArgUtil.splitInts(value, '_');
			} else {
				commonDropRate[0] = ArgUtil.parseInt(value, 0);
				commonDropRate[1] = 1; // 默认数量
			}
		} else if (key.equals("commonDropList")) {
			if (value == null || "".equals(value)) {
				return;
			}
			// A pair without an underscore leaves its row as nulls.
			String[] itemPairs = TextUtil.splitString(value, '|');
			if (itemPairs != null) {
				commonDropList = new String[itemPairs.length][2];
				for (int i = 0; i < itemPairs.length; i++) {
					String[] idRate = TextUtil.splitString(itemPairs[i], '_');
					if (idRate != null && idRate.length > 1) {
						commonDropList[i][0] = idRate[0];
						commonDropList[i][1] = idRate[1];
					}
				}
			}
		} else if (key.equals("taskDropRate")) {
			taskDropRate = ArgUtil.parseInt(value, taskDropRate);
		} else if (key.equals("taskDropList")) {
			taskDropList = null;
		} else if (key.equals("callEnemys")) {
			if (value == null || "".equals(value)) {
				return;
			}
			// Each entry must hold two numbers split by '_'.
			String[] monsterList = TextUtil.splitString(value, '|');
			callEnemys = new int[monsterList.length][2];
			for (int i = 0; i < monsterList.length; i++) {
				int[] pair = ArgUtil.splitInts(monsterList[i] + "", '_');
				callEnemys[i][0] = pair[0];
				callEnemys[i][1] = pair[1];
			}
		} else if (key.equals("patrolDistance")) {
			patrolDistance = ArgUtil.parseInt(value, 0);
		} else if (key.equals("followDistance")) {
			followDistance = ArgUtil.parseInt(value, 0);
		} else if (key.equals("seeDistance")) {
			seeDistance = ArgUtil.parseInt(value, 0);
		} else if (key.equals("nearDistance")) {
			nearDistance = ArgUtil.parseInt(value, 0);
		} else if (key.equals("farDistance")) {
			farDistance = ArgUtil.parseInt(value, 0);
		} else if (key.equals("circleDistance")) {
			circleDistance = ArgUtil.parseInt(value, 0);
		} else if (key.equals("alertDistance")) {
			alertDistance = ArgUtil.parseInt(value, 0);
		} else {
			super.applyProperty(key, value);
		}
	}

	/**
	 * Only camps 1 and 2 oppose each other; any other camp is hostile to nobody.
	 */
	public final boolean isHostileTo(MapActor other) {
		if (camp == 1) {
			if (other.camp == 2) {
				return true;
			}
			return false;
		}
		if (camp == 2) {
			if (other.camp == 1) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Camp 1 picks targets by type (2, 3, 4, 5, 51), while camp 2 picks any camp-1 actor.
	 */
	public final boolean isTargetable(MapActor target) {
		if (camp == 1) {
			if (target.type == 2 || target.type == 3 || target.type == 4 || target.type == 5 || target.type == 51) {
				return true;
			}
			return false;
		}
		if (camp == 2) {
			if (target.camp == 1) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * The bubble sits 3 px above the head; hiding removes every entry with the same file name and
	 * aid.
	 */
	public final void showDialogNpc(String dialogFile, int aid, boolean show) {
		if (show) {
			SpriteNode dialogSprite = new SpriteNode();
			dialogSprite.applyProperty("afile", dialogFile);
			dialogSprite.applyProperty("aid", aid + "");
			dialogSprite.reset();
			dialogSprite.setFootHeight(getFootHeight() + getHeight() + 3);
			dialogSprite.frame.setFrame(0);
			effectList.addElement(dialogSprite);
		} else {
			for (int i = 0; i < effectList.size(); i++) {
				SpriteNode dialogSprite = (SpriteNode) effectList.elementAt(i);
				if (dialogSprite.fileName.equals(dialogFile) && dialogSprite.actionId == aid) {
					effectList.removeElementAt(i);
					i--;
				}
			}
		}
	}

	public final void addEffect(MapObject effect) {
		effectList.addElement(effect);
	}

	/**
	 * Invulnerable types, and actors farther from the player than seeDistance, always pass.
	 * Otherwise the target must lie on the faced side, where x equal to this actor's counts as the
	 * side for facing 0.
	 */
	public final boolean isInAttackRange(int targetX, int targetY) {
		if (isInvulnerable() || !isNearPlayer()) {
			return true;
		}
		int selfX = getX();
		if ((stateMachine.actionParam & 15) == 0) {
			if (targetX <= selfX) {
				return true;
			}
			return false;
		}
		if (targetX > selfX) {
			return true;
		}
		return false;
	}

	/**
	 * Besides the facing side, the target must be within a vertical band of 20 px, or 40 for items
	 * 700 and 812.
	 */
	public final boolean canReachSkill(SkillConfig skillConfig, int targetX, int targetY) {
		if (isInvulnerable()) {
			return true;
		}
		int selfX = getX();
		int range = 20;
		switch (ArgUtil.parseInt(skillConfig.itemId, 0)) {
		case 700:
		case 812:
			range = 40;
			break;
		}
		if ((stateMachine.actionParam & 15) == 0) {
			if (targetX <= selfX && Math.abs(targetY - getY()) <= range) {
				return true;
			}
			return false;
		}
		if (targetX > selfX && Math.abs(targetY - getY()) <= range) {
			return true;
		}
		return false;
	}

	/**
	 * Caps the step by the gap in the movement direction; for example, direction 48 with
	 * targetRight 50, targetLeft 44 and distance 10 returns 6.
	 */
	public final int clampMove(int distance, int oldDir, int targetLeft, int targetTop, int targetRight, int targetBottom) {
		int dirType = oldDir & 240;
		if (dirType == 32) {
			if (targetLeft - targetRight < distance) {
				distance = targetLeft - targetRight;
			}
		} else if (dirType == 48) {
			if (targetRight - targetLeft < distance) {
				distance = targetRight - targetLeft;
			}
		} else if (dirType == 0) {
			if (targetTop - targetBottom < distance) {
				distance = targetTop - targetBottom;
			}
		} else if (dirType == 16 && targetBottom - targetTop < distance) {
			distance = targetBottom - targetTop;
		}
		return distance;
	}

	/**
	 * Equal x faces 32.
	 */
	public final int getDirectionTowards(int targetX, int targetY) {
		int selfX = getX();
		if (targetX > selfX) {
			return 49;
		}
		return 32;
	}

	public final boolean isPlayer() {
		if (objMapId == 1) {
			return true;
		}
		return false;
	}

	/**
	 * expBar must be set before this is called.
	 */
	public final void updateExpState() {
		if (expBar.progress >= expBar.threshold) {
			hasBonus = false;
		}
	}

	/**
	 * Code 512 subtype 1 switches to nextState (idle if missing), and subtype 2 sets
	 * nextDirection. Code 1024 subtype 3 with collideType 0 turns hurt into inactive and anything
	 * else into idle. Every 1024 event is then also passed to the path finder.
	 */
	public void onEvent(ParamMap event) {
		if (event.code == 512) {
			int subType = ArgUtil.parseInt(event.getParam("subType"), 0);
			if (subType == 1) {
				int nextState = ArgUtil.parseInt(event.getParam("nextState"), -1);
				if (nextState >= 0) {
					changeState(nextState);
					return;
				}
				changeState(1);
				return;
			}
			if (subType == 2) {
				int nextDirection = ArgUtil.parseInt(event.getParam("nextDirection"), -1);
				if (nextDirection >= 0) {
					setDirection(nextDirection);
					return;
				}
				return;
			}
			return;
		}
		if (event.code == 1024) {
			int subType = ArgUtil.parseInt(event.getParam("subType"), 0);
			if (subType == 3) {
				int collideType = ArgUtil.parseInt(event.getParam("collideType"), -1);
				if (collideType == 0) {
					if (getState() == STATE_HURT) {
						changeState(STATE_INACTIVE);
					} else {
						changeState(1);
					}
				}
			}
		}
		if (event.code == 1024 && pathFinder != null) {
			pathFinder.onEvent(event);
		}
	}

	/**
	 * Without a path finder the player is the target.
	 */
	public final MapActor getTarget() {
		if (pathFinder != null) {
			return pathFinder.target;
		}
		return GameStage.player;
	}

	public void initModel() {
	}

	public final void dropItems() {
		dropItemsRandomly();
		ArgUtil.rollChance(taskDropRate);
	}

	/**
	 * After the overall roll passes, it makes up to 500 passes over the list, rolling each item's
	 * chance until commonDropRate[1] rolls succeed. A missing item still counts, but a failed
	 * placement does not. For example, {30, 2} gives a 30% chance that anything drops, then at
	 * most two items.
	 */
	public final void dropItemsRandomly() {
		if (commonDropRate == null) {
			return;
		}
		if (ArgUtil.rollChance(commonDropRate[0])) {
			if (commonDropList != null) {
				int dropCount = 0;
				int passes = 0;
				while (dropCount < commonDropRate[1] && passes++ < 500) {
					for (int i = 0; i < commonDropList.length; i++) {
						if (ArgUtil.rollChance(ArgUtil.parseInt(commonDropList[i][1], 0))) {
							ItemInfo info = ShelfEntry.loadItem(commonDropList[i][0]);
							if (info == null) {
								System.out.println("物品:" + commonDropList[i][0] + "不存在...");
							}
							if (info != null) {
								PickupSprite dropSprite = new PickupSprite();
								dropSprite.item = info;
								// For several drops, each item tries up to 500 spots with offsets
								// from -39 to 39 around the actor and takes the first free,
								// unoccupied one, centred on its bounds; a single drop lands on
								// the actor.
								if (commonDropRate[1] != 1) {
									Bounds bounds = dropSprite.getPadding();
									int attempts = 0;
									while (true) {
										if (attempts >= 500) {
											break;
										}
										attempts++;
										bounds.x = (short) getX() + random.nextInt() % 40;
										bounds.y = (short) getY() + random.nextInt() % 40;
										if (GameMap.checkRect(bounds) == 0 && !dropSprite.isOccupied(bounds.x - dropSprite.getPadding().x, bounds.y - dropSprite.getPadding().y)) {
											dropSprite.setX(bounds.x + bounds.width / 2);
											dropSprite.setY(bounds.y + bounds.height / 2);
											break;
										}
									}
									if (attempts >= 500) {
										System.out.println("掉落物品分布失败");
										continue;
									}
								} else {
									dropSprite.setX(getX());
									dropSprite.setY(getY());
								}
								dropSprite.applyProperty("afile", Constants.dropAfile);
								dropSprite.applyProperty("aid", info.dropSpriteId + "");
								dropSprite.reset();
								// On map 1 with help enabled, drops get an extra marker child.
								if (GameStage.instance.stageMap.mapId == 1 && GameStage.player.helpEnabled) {
									dropSprite.addChild(Constants.dropMarkAfile, "5");
								}
								GameStage.instance.stageMap.addObjectSorted(2, dropSprite);
							}
							dropCount++;
							if (dropCount == commonDropRate[1]) {
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only hits from the player on actors with a path finder update lastHitMillis, so only those
	 * show the hp bar, and the player becomes their target.
	 */
	public final void recordAttacker(MapActor attacker) {
		if (attacker.objMapId == 1) {
			if (pathFinder != null) {
				lastHitMillis = System.currentTimeMillis();
				pathFinder.target = GameStage.player;
			}
		}
	}

	/**
	 * The spark frame is 2 for camp 1 and 1 otherwise.
	 */
	public final void showHitSpark(int camp) {
		TimedAction number = new TimedAction();
		GameStage.instance.skillSpriteA.copyTo(number);
		number.setX(getX());
		number.setY(getY());

		if (camp == 1) {
			number.setFrame(2);
		} else {
			number.setFrame(1);
		}

		number.frame.setFrame(0);
		GameStage.instance.stageMap.addObject(2, number);
	}

	public final void markBusy() {
		isBusy = true;
	}

	public final void markNotBusy() {
		isBusy = false;
	}

	/**
	 * The rise offset starts at 0; paintDamagePopups raises it and removes the popup.
	 */
	public final void addDamagePopup(int damage, int style) {
		if (damagePopups == null) {
			damagePopups = new Vector();
		}
		int[] popup = new int[3];
		popup[0] = damage;
		popup[1] = 0;
		popup[2] = style;

		damagePopups.addElement(popup);
	}

	/**
	 * Types 50 and 53 bypass the range checks and take the death path in applyDamage.
	 */
	public final boolean isInvulnerable() {
		if (type == 50 || type == 53) {
			return true;
		}
		return false;
	}

	public final boolean isInFightState() {
		if (type == 5 || type == 2 || type == 4 || type == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Probes with collision offset code 43 when facing 0 and 42 otherwise. It is true only when a
	 * colliding hostile actor without skipAttack is in the inactive state.
	 */
	public final boolean canEscape() {
		boolean isHidden = false;
		int dirType = getDirection() & 15;
		int stateValue;
		if (dirType == 0) {
			stateValue = 43;
		} else {
			stateValue = 42;
		}
		Vector allTargets = GameStage.instance.stageMap.getVisibleSprites();
		for (int i = 0; i < allTargets.size(); i++) {
			MapActor target = (MapActor) allTargets.elementAt(i);
			if (!target.skipAttack && isHostileTo(target)
					&& collidesWithOffset(this, (short) stateValue, target)) {
				if (target.getState() == 27) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Finds any hostile actor that is not inactive and overlaps this one vertically.
	 */
	public final boolean hasNearbyEnemy() {
		Vector allTargets = GameStage.instance.stageMap.getVisibleSprites();
		for (int i = 0; i < allTargets.size(); i++) {
			MapActor target = (MapActor) allTargets.elementAt(i);
			if (isHostileTo(target) && target.getState() != 27 && collidesVertically(this, target)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keys 1 and 6 switch to movement nibble 0 or 16 and carry a facing bit: 1 when coming from 48
	 * (and for key 1 also from 16), else 0. Keys 2 and 5 face 32 and 49. Each key does nothing if
	 * the high nibble already matches.
	 */
	public final void turnToLastKey() {
		int facingDir = getDirection() & 240;
		switch (GameStage.player.lastKey) {
		case 1:
			if (facingDir == 0) {
				break;
			} else if (facingDir == 32) {
				setDirection(0);
				break;
			} else {
				setDirection(1);
				break;
			}
		case 2:
			if (facingDir == 32) {
				break;
			} else {
				setDirection(32);
				break;
			}
		case 5:
			if (facingDir == 48) {
				break;
			} else {
				setDirection(49);
				break;
			}
		case 6:
			if (facingDir == 16) {
				break;
			} else if (facingDir == 48) {
				setDirection(17);
				break;
			} else {
				setDirection(16);
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Only monster-camp actors not already in the state are changed.
	 */
	public final void setStateForAll(int state) {
		Vector allTargets = GameStage.instance.stageMap.getVisibleSprites();
		for (int i = 0; i < allTargets.size(); i++) {
			MapActor target = (MapActor) allTargets.elementAt(i);
			if (!target.isMonsterCamp() || target.getState() == state) {
				continue;
			}
			target.setState(state);
		}
	}

	public final boolean isMonsterCamp() {
		if (type == 2 || type == 3 || type == 4 || type == 5) {
			return true;
		}
		return false;
	}

	/**
	 * Compares squared distances to avoid a square root; offsets 30 and 40 give 2500, which passes
	 * for seeDistance 50.
	 */
	public final boolean isNearPlayer() {
		int offsetX = Math.abs(getX() - GameStage.player.getX());
		int offsetY = Math.abs(getY() - GameStage.player.getY());
		if (offsetX * offsetX + offsetY * offsetY <= seeDistance * seeDistance) {
			return true;
		}
		return false;
	}

	/**
	 * Tests the target's padding against a square of side 2 * alertDistance centred on this actor.
	 */
	public final boolean isInHitRange(MapActor target) {
		Bounds targetBounds = target.getPadding();
		int x = targetBounds.x;
		int y = targetBounds.y;
		int width = targetBounds.width;
		int height = targetBounds.height;
		if (ArgUtil.intersects(x, y, width, height, getX() - alertDistance, getY() - alertDistance, 2 * alertDistance,
				2 * alertDistance)) {
			return true;
		}
		return false;
	}

	public final boolean canHitAt(SkillConfig skillConfig, int targetX, int targetY) {
		if (!skillConfig.considerDirection) {
			return true;
		}
		return canReachSkill(skillConfig, targetX, targetY);
	}

	/**
	 * Invincibility is checked before the dodge and stun rolls, and each avoidance sets the
	 * warning icon mode; a hit that lands sets the mode to 0.
	 */
	public final boolean tryDodge() {
		if (invincible) {
			warningMode = 2;
			return true;
		}
		if (ArgUtil.rollChance(dodgeRate)) {
			warningMode = 1;
			return true;
		}
		if (ArgUtil.rollChance(stunned)) {
			warningMode = 1;
			return true;
		}
		warningMode = 0;
		return false;
	}

	public final void resetTarget() {
		if (pathFinder == null) {
			return;
		}
		isFleeing = false;
		moveTargetX = -1;
		moveTargetY = -1;
		pathFinder.index = -1;
		lastHideTime = System.currentTimeMillis();
	}

	public void updateCooldowns() {
		refreshInvincible();
	}

	/**
	 * Both timestamps start at 0, so an actor begins vulnerable; a use at time t keeps it
	 * invincible until t + 30000.
	 */
	public final boolean refreshInvincible() {
		if (System.currentTimeMillis() - invincibleSince >= 30000 && System.currentTimeMillis() - bonusInvincibleSince >= 30000) {
			invincible = false;
			return false;
		}
		invincible = true;
		return true;
	}

	public final void paintInvincibleAura(Graphics g, int frameX, int frameY) {
		if (!invincible) {
			return;
		}
		if (invincibleAura == null) {
			invincibleAura = new SpriteNode();
			GameStage.instance.skillSpriteB.copyTo(invincibleAura);
			invincibleAura.setFrame(3);
		}
		invincibleAura.setX(getX());
		invincibleAura.setY(getY());
		invincibleAura.paint(g, frameX, frameY);
	}

	public final void paintInvincibleShield(Graphics g, int frameX, int frameY) {
		if (!invincible) {
			return;
		}
		if (invincibleShield == null) {
			invincibleShield = new SpriteNode();
			GameStage.instance.acrossSprite.copyTo(invincibleShield);
			invincibleShield.setFrame(2);
		}
		invincibleShield.setX(getX());
		invincibleShield.setY(getY());
		invincibleShield.paint(g, frameX, frameY);
	}

	/**
	 * Needs item 1711 in the shelf, enough mp, and 30000 ms plus the item's cooldown since the
	 * last use. It then consumes one item, spends mp and stamps the time; invincible turns on at
	 * the next refreshInvincible.
	 */
	public final void useFearlessPotion() {
		ItemInfo potionInfo = null;
		int mpCost = 0;
		int coolTime = 0;
		if (invincible) {
			return;
		}
		ShelfEntry pocketEntry = ShelfEntry.findById("1711");
		if (pocketEntry != null) {
			potionInfo = pocketEntry.item;
			mpCost = ((Item) potionInfo).mp;
			coolTime = ((Item) potionInfo).coolTime;
		}
		if (pocketEntry == null) {
			GameStage.player.showMessage("缺少无敌道具", 1);
			return;
		}
		if (mp < mpCost) {
			GameStage.player.showMessage("魔法不足", 1);
			return;
		}
		if (System.currentTimeMillis() - invincibleSince < 30000 + coolTime) {
			GameStage.player.showMessage("无敌冷却", 1);
			return;
		}
		ShelfEntry.adjustCount(pocketEntry, -1);
		mp -= mpCost;
		invincibleSince = System.currentTimeMillis();
	}

	/**
	 * Modes match the key codes in turnToLastKey: 1 and 6 keep the facing bit with movement nibble
	 * 0 or 16, 2 faces 32, and 5 faces 49.
	 */
	public final void setMoveState(int mode) {
		if (mode == 1) {
			setStateAndDirection(STATE_MOVE, ((getDirection() & 15) | 0));
		} else if (mode == 6) {
			setStateAndDirection(STATE_MOVE, ((getDirection() & 15) | 16));
		} else if (mode == 2) {
			setStateAndDirection(STATE_MOVE, 32);
		} else if (mode == 5) {
			setStateAndDirection(STATE_MOVE, 49);
		}
	}

	/**
	 * Scans all sprite nodes, not only visible ones, for a targetable actor with hp left.
	 */
	public final boolean hasDamagedEnemy() {
		Vector allTargets = GameStage.instance.stageMap.getSpriteNodes();
		for (int i = 0; i < allTargets.size(); i++) {
			MapActor target = (MapActor) allTargets.elementAt(i);
			if (isTargetable(target) && target.hp > 0) {
				return true;
			}
		}
		return false;
	}
}
