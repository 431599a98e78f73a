/*
 * Runs a loaded script's calls to the host game: each queued call is handled on its own worker
 * thread, and invokeExternal maps its lower-cased name to a game action or query. Many actions
 * block that thread while a dialog, cutscene, camera pan or letterbox change runs. Before each
 * such wait, signal is set to the code and tag the call expects, and the game is triggered. The
 * thread then polls waitDone every 30 ms until onEvent sees a matching event from EventBus.
 * enterWait and exitWait register the runner with EventBus for those waits and remove it
 * afterwards; most other calls just read or write state on GameStage and its map objects.
 */
package game;

import java.util.Vector;

public final class ScriptRunner extends ScriptEngine implements Runnable {

    /**
     * Describes the event the worker is waiting for: its code plus optional tag params such as
     * "old" or "src". onEvent compares incoming events against it, and each wait sets it back to
     * code -1 with no params once it ends.
     */
    private ParamMap signal = new ParamMap();
    /**
     * Volatile so the polling loops see the true that onEvent writes; each wait clears it before
     * triggering the game so an earlier true cannot end the new wait.
     */
    private volatile boolean waitDone = false;
    /**
     * True while a worker thread is draining pendingCalls; it is read and written only inside the
     * two synchronized methods, so at most one worker runs per runner.
     */
    private boolean running = false;
    /**
     * Flat queue of alternating entries: a function name String followed by its params Vector.
     * enqueueCall always adds them as a pair and run always removes them as a pair.
     */
    private Vector pendingCalls = new Vector();
    /**
     * The choice dialog opened by showMessageChoiceForm, kept so closeMessageChoiceForm can hide
     * it later; it is null when no such dialog is tracked.
     */
    public MessageDialog messageForm;
    /**
     * The most recent option dialog from showChoiceGroupForm or showMapSellChoiceGroupForm; it is
     * replaced on each call.
     */
    public OptionDialog choiceGroupForm;
    /**
     * Static, so the last item panel opened by showItemInfo is shared across all runners.
     */
    public static ItemPanel itemInfoForm = null;

    // private constructor
    private ScriptRunner() {
    }

    /**
     * Matches names case-insensitively, so "ShowDlg" and "showdlg" hit the same branch. Query
     * names return their own String or Integer. Action names, the explicitly ignored names and
     * unknown names all fall through to the shared Integer 0 at the end. Several branches block
     * the calling thread until the game signals completion.
     */
    public final Object invokeExternal(String funcName, Vector params) {
        String name = funcName.toLowerCase();
        if ("println".equals(name)) {
            printLine(params);
        } else if ("continuegame".equals(name)) {
            continueGame(params);
        } else if ("breakgame".equals(name)) {
            breakGame(params);
        } else if ("showiteminfo".equals(name)) {
            showItemInfo(params);
        } else if ("buyform".equals(name)) {
            showBuyForm(params);
        } else if ("finishtasknotice".equals(name)) {
            showTaskFinishNotice();
        } else if ("playendmusic".equals(name)) {
            playEndMusic();
        } else if ("showtasknoice".equals(name)) {
            showTaskNotice(params);
        } else if ("setmapid".equals(name)) {
            setMapId(params);
        } else if ("isdooropen".equals(name)) {
            return isDoorOpen(params);
        } else if ("initopendoor".equals(name)) {
            initOpenDoor(params);
        } else if ("finishtask".equals(name)) {
            finishTask(params);
        } else if ("opendoor".equals(name)) {
            openDoor(params);
        } else if ("closedoor".equals(name)) {
            closeDoor(params);
        } else if ("hasenemy".equals(name)) {
            return hasEnemy();
        } else if ("deleteallenemyactor".equals(name)) {
            deleteAllEnemyActors();
        } else if ("gettaskstate".equals(name)) {
            return getTaskState(params);
        } else if ("releaseskill".equals(name)) {
            releaseSkill(params);
        } else if ("closemessagechoiceform".equals(name)) {
            closeMessageChoiceForm();
        } else if ("isobjexist".equals(name)) {
            return isObjExist(params);
        } else if ("setscriptvalue".equals(name)) {
            setScriptValue(params);
        } else if ("getscriptvalue".equals(name)) {
            return getScriptValue();
        } else if ("showdlg".equals(name)) {
            showDlg(params);
        } else if ("shownpcmenu".equals(name)) {
            showNpcMenu(params);
        } else if ("showmessage".equals(name)) {
            showMessage(params);
        } else if ("setactorview".equals(name)) {
            setActorView(params);
        } else if ("setview".equals(name)) {
            setView(params);
        } else if ("playcartoon".equals(name)) {
            playCartoon(params);
        } else if ("showeffect".equals(name)) {
            // ignored
        } else if ("showmessageform".equals(name)) {
            showMessageForm(params);
        } else if ("showmessagechoiceform".equals(name)) {
            showMessageChoiceForm(params);
        } else if ("showchoicegroupform".equals(name)) {
            showChoiceGroupForm(params);
        } else if ("showmapsellchoicegroupform".equals(name)) {
            showMapSellChoiceGroupForm(params);
        } else if ("showeffect_waitend".equals(name)) {
            // ignored
        } else if ("showactoreffect".equals(name)) {
            // ignored
        } else if ("showactoreffect_waitend".equals(name)) {
            // ignored
        } else if ("showverse".equals(name)) {
            // ignored
        } else if ("showverse_waitend".equals(name)) {
            // ignored
        } else if ("playcg".equals(name)) {
            playCg(params);
        } else if ("moveto".equals(name)) {
            moveTo(params);
        } else if ("moveto_waitend".equals(name)) {
            moveToWaitEnd(params);
        } else if ("playsound".equals(name)) {
            playSound(params);
        } else if ("starttime".equals(name)) {
            startTime(params);
        } else if ("worldchange".equals(name)) {
            changeWorld(params);
        } else if ("getactorcount".equals(name)) {
            return new Integer(getActorCount());
        } else if ("deleteactor".equals(name)) {
            deleteActor(params);
        } else if ("getvariable".equals(name)) {
            return new String(getVariable(params));
        } else if ("setvariable".equals(name)) {
            setVariable(params);
        } else if ("getstateindex".equals(name)) {
            return getStateIndex(params);
        } else if ("clearstateindex".equals(name)) {
            clearStateIndex(params);
        } else if ("getdialogmenuindex".equals(name)) {
            return getDialogMenuIndex(params);
        } else if ("setenemydied".equals(name)) {
            GameStage.instance.refreshMonsters();
        } else if ("setrandomvariable".equals(name)) {
            setRandomVariable(params);
        } else if ("setattribute".equals(name)) {
            setAttribute(params);
        } else if ("setstateanddirect".equals(name)) {
            setStateAndDirect(params);
        } else if ("getattribute".equals(name)) {
            return new String(getAttribute(params));
        } else if ("monsterdistribute".equals(name)) {
            GameStage.instance.spawnMonsterByArgs(params);
        } else if ("monsterdistributebyherolv".equals(name)) {
            GameStage.instance.spawnMonsterFromList(params);
        } else if ("spritedistribute".equals(name)) {
            GameStage.instance.spawnMonsterFromData(params);
        } else if ("monsterdistributeex".equals(name)) {
            GameStage.instance.spawnRandomMonsters(params);
        } else if ("strtoint".equals(name)) {
            return new Integer(strToInt(params));
        } else if ("inttostr".equals(name)) {
            return new String(intToStr(params));
        } else if ("waittime".equals(name)) {
            waitTime(params);
        } else if ("upgrade".equals(name)) {
            // The level count defaults to 1 both when no argument is given and when the first
            // argument does not parse; "upgrade 3" levels the player up by 3.
            int level = 1;
            if (params.size() > 0) {
                level = ArgUtil.parseInt(ArgUtil.getArg(params, 0), 1);
            }
            GameStage.player.levelUpBy(level);
        } else if ("setkeysprite".equals(name)) {
            setKeySprite(params);
        } else if ("disposekeysprite".equals(name)) {
            disposeKeySprite(params);
        } else if ("pass".equals(name)) {
            // ignored
        } else if ("dropobject".equals(name)) {
            // ignored
        } else if ("useobject".equals(name)) {
            // ignored
        } else if ("setaction".equals(name)) {
            setAction(params);
        } else if ("setdirection".equals(name)) {
            setDirection(params);
        } else if ("setactorstateflag".equals(name)) {
            setActorStateFlag(params);
        } else if ("setactordie".equals(name)) {
            setActorDie(params);
        } else if ("getattributebyname".equals(name)) {
            return new String(getAttributeByName(params));
        } else if ("end".equals(name)) {
            // Moves the stage to state 6 and restarts stage music; the script keeps running after
            // this call.
            GameStage.instance.setState(6);
            SoundPlayer.playStageMusic();
        } else if ("fillcolor".equals(name)) {
            if (params.size() > 0) {
                // Without an argument the overlay colour is left as it is; an unparsable argument
                // sets it to -1.
                GameStage.instance.overlayColor = ArgUtil.parseInt(ArgUtil.getArg(params, 0), -1);
            }
        } else if ("showhelp".equals(name)) {
            // The stage state is switched before showHelp blocks, so the help screen is active by
            // the time the worker starts waiting for code 256.
            GameStage.instance.setState(7);
            showHelp();
            return new Integer(0);
        } else if ("openshop".equals(name)) {
            // ignored
        } else if ("shake".equals(name)) {
            // Both shake arguments are fixed, so scripts cannot vary the shake.
            GameStage.instance.stageMap.startShake(8, 7);
        } else if ("passlevel".equals(name)) {
            // ignored
        }
        return new Integer(0);
    }

    /**
     * Sleeps the worker thread for the first argument in milliseconds; a missing or empty params
     * vector returns at once, and an unparsable value sleeps 0.
     */
    public final void waitTime(Vector params) {
        if (params == null || params.size() <= 0) {
            return;
        }
        int delay = ArgUtil.parseInt(ArgUtil.getArg(params, 0), 0);
        ArgUtil.sleep(delay);
    }

    /**
     * Concatenates all arguments with no separator, e.g. ("hp=", "12") prints "hp=12"; an empty
     * vector prints a blank line.
     */
    private final void printLine(Vector params) {
        String output = "";
        for (int i = 0; i < params.size(); i++) {
            output += ArgUtil.getArg(params, i);
        }
        System.out.println(output);
    }

    /**
     * Shared tail of a blocking wait: it clears waitDone, polls every 30 ms until onEvent sets it,
     * then resets signal so later events with the old code are ignored.
     */
    private final void awaitResume() {
        waitDone = false;
        while (!waitDone) {
            ArgUtil.sleep(30);
        }
        // Resetting code to -1 makes onEvent drop every event until the next wait sets a new code.
        signal.code = -1;
        signal.clearParams();
    }

    /**
     * signal.code must be set before awaitResume starts polling, or the resume event would not
     * match; exitWait runs last so the listener stays registered for the whole wait.
     */
    private final void showHelp() {
        enterWait(256);
        signal.code = 256;
        signal.clearParams();
        awaitResume();
        exitWait(256);
    }

    /**
     * The runner joins EventBus only when the inherited flags value is zero before this wait is
     * added, so nested or overlapping waits do not register it twice.
     */
    private final void enterWait(int code) {
        int activeWaits = flags;
        if (activeWaits == 0) {
            EventBus.addListener(this);
        }
        addFlag(code);
    }

    /**
     * Mirror of enterWait: the listener is removed only once flags reads zero again after this
     * code is removed.
     */
    private final void exitWait(int code) {
        removeFlag(code);
        int activeWaits = flags;
        if (activeWaits == 0) {
            EventBus.removeListener(this);
        }
    }

    /**
     * Shows a text panel for an object and blocks until the matching code-1 event with old="4"
     * arrives. It returns false without waiting when the object id does not parse or the text
     * argument is missing.
     */
    private final boolean showDlg(Vector params) {
        String objectId = ArgUtil.getArg(params, 0);
        String msgId = ArgUtil.getArg(params, 1);
        String text = ArgUtil.getArg(params, 2);
        String tail = "";
        // With exactly four params the fourth is used both as tail and as option; with five or
        // more, only tail takes it and option stays "-1". For example, (7, 2, "Hi", "3") gives
        // tail "3" and option 3.
        if (params.size() > 3) {
            tail = ArgUtil.getArg(params, 3);
        }
        String option = "-1";
        if (params.size() == 4) {
            option = ArgUtil.getArg(params, 3);
        }
        // -2 marks an unparsable object id, which leaves -1 free as a valid object index.
        int objectIndex = ArgUtil.parseInt(objectId, -2);
        int msgIndex = ArgUtil.parseInt(msgId, -1);
        if (objectIndex == -2 || text == null) {
            System.out.println("showDlg error");
            return false;
        }
        // The order matters: register, set the expected code and tag, clear waitDone, then open
        // the panel. An event fired as the panel opens is then already matched against the new
        // signal.
        enterWait(1);
        signal.code = 1;
        signal.clearParams();
        // showDlg, showMessage and playCg all wait on code 1, so this "old" tag is what lets
        // onEvent tell their completion events apart.
        signal.setParam("old", "4");
        waitDone = false;
        GameStage.instance.showTextPanel(objectIndex, msgIndex, text, ArgUtil.parseInt(option, -1), tail);
        while (!waitDone) {
            ArgUtil.sleep(30);
        }
        signal.code = -1;
        signal.clearParams();
        exitWait(1);
        return true;
    }

    /**
     * Like showDlg but opens a titled dialog and waits for old="5"; the mode comes from the fourth
     * argument and defaults to 0.
     */
    private final boolean showMessage(Vector params) {
        String objectId = ArgUtil.getArg(params, 0);
        String title = ArgUtil.getArg(params, 1);
        String text = ArgUtil.getArg(params, 2);
        String modeStr = ArgUtil.getArg(params, 3);
        int mode = ArgUtil.parseInt(modeStr, 0);
        int objectIndex = ArgUtil.parseInt(objectId, -2);
        if (objectIndex == -2 || text == null) {
            System.out.println("showMessage error");
            return false;
        }
        enterWait(1);
        signal.code = 1;
        signal.clearParams();
        signal.setParam("old", "5");
        waitDone = false;
        GameStage.instance.showDialog(objectIndex, title, text, mode);
        while (!waitDone) {
            ArgUtil.sleep(30);
        }
        signal.code = -1;
        signal.clearParams();
        exitWait(1);
        return true;
    }

    /**
     * Closes the letterbox first (switchMapMode(false) blocks until it is done) and only then
     * changes stage. A missing level id is therefore reported only after that wait.
     */
    public final void changeWorld(Vector params) {
        switchMapMode(false);
        String levelId = ArgUtil.getArg(params, 0);
        String startXStr = ArgUtil.getArg(params, 1);
        String startYStr = ArgUtil.getArg(params, 2);
        String directionStr = ArgUtil.getArg(params, 3);
        String optionStr = ArgUtil.getArg(params, 4);
        // Defaults when an argument does not parse: stage 1, start position (0,0), direction 3,
        // option 4.
        int stageIndex = ArgUtil.parseInt(levelId, 1);
        int startX = ArgUtil.parseInt(startXStr, 0);
        int startY = ArgUtil.parseInt(startYStr, 0);
        int direction = ArgUtil.parseInt(directionStr, 3);
        int option = ArgUtil.parseInt(optionStr, 4);
        if (levelId == null) {
            System.out.println("Worldchange error");
            return;
        }
        GameStage.instance.changeStage(stageIndex, startX, startY, direction, option);
    }

    /**
     * Plays the cartoon with the given object index and blocks until an event with code 8 arrives;
     * -1, the parse default, is rejected before any wait.
     */
    public final void playCartoon(Vector params) {
        String idStr = ArgUtil.getArg(params, 0);
        int objectIdx = ArgUtil.parseInt(idStr, -1);
        System.out.println(new StringBuffer().append("playCartoon idx=").append(objectIdx).toString());
        if (objectIdx == -1) {
            System.out.println("playCartoon error");
            return;
        }
        enterWait(8);
        signal.code = 8;
        signal.clearParams();
        waitDone = false;
        // A null actor is passed, so the cartoon is started by index alone.
        GameStage.instance.stageMap.showCartoon((MapActor) null, objectIdx);
        while (!waitDone) {
            ArgUtil.sleep(30);
        }
        signal.code = -1;
        signal.clearParams();
        exitWait(8);
    }

    /**
     * Opens the load dialog and waits for code 1 tagged old="3". The type defaults to 0, and only
     * a missing mode argument aborts.
     */
    private final void playCg(Vector params) {
        String typeStr = ArgUtil.getArg(params, 0);
        String modeStr = ArgUtil.getArg(params, 1);
        int typeIdx = ArgUtil.parseInt(typeStr, 0);
        if (modeStr == null) {
            System.out.println("playCg error");
            return;
        }
        enterWait(1);
        signal.code = 1;
        signal.clearParams();
        signal.setParam("old", "3");
        waitDone = false;
        GameStage.instance.showLoadDialog(typeIdx, modeStr);
        while (!waitDone) {
            ArgUtil.sleep(30);
        }
        signal.code = -1;
        signal.clearParams();
        exitWait(1);
    }

    /**
     * Pans the camera to a map object and blocks until the code-64 event. Id 0, the parse default,
     * is treated as an error, and a missing object returns false without waiting.
     */
    private final boolean setActorView(Vector params) {
        String targetId = ArgUtil.getArg(params, 0);
        String durationStr = ArgUtil.getArg(params, 1);
        int objectId = ArgUtil.parseInt(targetId, 0);
        int duration = ArgUtil.parseInt(durationStr, 0);
        if (objectId == 0) {
            System.out.println("setActorView error");
            return false;
        }
        MapObject obj = GameStage.instance.stageMap.getObjectById(objectId);
        if (obj == null) {
            return false;
        }
        // The pan target is the object position minus half the screen size, which centres it. With
        // the object at (500,300) and a 240x320 screen, the target is (380,140).
        int x = obj.getX() - GameConfig.screenWidth / 2;
        int y = obj.getY() - GameConfig.screenHeight / 2;
        enterWait(64);
        signal.code = 64;
        signal.clearParams();
        waitDone = false;
        GameStage.camera.panToId(objectId, x, y, duration);
        while (!waitDone) {
            ArgUtil.sleep(30);
        }
        signal.code = -1;
        signal.clearParams();
        exitWait(64);
        return true;
    }

    /**
     * Same wait as setActorView but with explicit map coordinates; missing coordinates parse to 0,
     * giving a target of minus half the screen size.
     */
    private final void setView(Vector params) {
        String xStr = ArgUtil.getArg(params, 0);
        String yStr = ArgUtil.getArg(params, 1);
        String durStr = ArgUtil.getArg(params, 2);
        int x = ArgUtil.parseInt(xStr, 0) - GameConfig.screenWidth / 2;
        int y = ArgUtil.parseInt(yStr, 0) - GameConfig.screenHeight / 2;
        int duration = ArgUtil.parseInt(durStr, 0);
        enterWait(64);
        signal.code = 64;
        signal.clearParams();
        waitDone = false;
        GameStage.camera.panTo(x, y, duration);
        while (!waitDone) {
            ArgUtil.sleep(30);
        }
        signal.code = -1;
        signal.clearParams();
        exitWait(64);
    }

    /**
     * Needs an object id other than 0, a key and a value. Id 1 is sent to the player directly, and
     * any other id is looked up on the stage map; an id with no object does nothing.
     */
    public static final void setAttribute(Vector params) {
        String targetId = ArgUtil.getArg(params, 0);
        String key = ArgUtil.getArg(params, 1);
        String value = ArgUtil.getArg(params, 2);
        int objectId = ArgUtil.parseInt(targetId, 0);
        if (objectId == 0 || key == null) {
            System.out.println("setAttribute error");
            return;
        }
        if (value == null) {
            System.out.println("setAttribute error");
            return;
        }
        // The player is handled before the map lookup, so id 1 never reaches getObjectById here.
        if (objectId == 1) {
            GameStage.player.applyProperty(key, value);
            return;
        }
        MapObject obj = GameStage.instance.stageMap.getObjectById(objectId);
        if (obj != null) {
            obj.applyProperty(key, value);
        }
    }

    /**
     * Returns "1" when the object is on the map and not flagged removed, else "0". Objects marked
     * by deleteActor or deleteAllEnemyActors can therefore report "0" while still present.
     */
    public final String isObjExist(Vector params) {
        String objectId = ArgUtil.getArg(params, 0);
        int objIdx = ArgUtil.parseInt(objectId, 0);
        // Id 0 is only logged; the lookup still runs and the usual "0" or "1" is returned.
        if (objIdx == 0) {
            System.out.println("isObjExist error");
        }
        MapObject obj = GameStage.instance.stageMap.getObjectById(objIdx);
        if (obj == null || obj.removed) {
            return "0";
        }
        return "1";
    }

    /**
     * Sets facing first and then state on a map actor. The state defaults to 1 and the direction
     * to 0 when their arguments do not parse. An id of -1 is logged but still looked up.
     */
    public static final void setStateAndDirect(Vector params) {
        String targetId = ArgUtil.getArg(params, 0);
        String stateStr = ArgUtil.getArg(params, 1);
        String directionStr = ArgUtil.getArg(params, 2);
        int objectId = ArgUtil.parseInt(targetId, 0);
        int direction = ArgUtil.parseInt(directionStr, 0);
        int state = ArgUtil.parseInt(stateStr, 1);
        if (objectId == 0 || stateStr == null) {
            System.out.println("setAttribute error");
            return;
        }
        if (objectId == -1) {
            System.out.println("can't find the objMapId");
        }
        MapActor actor = (MapActor) GameStage.instance.stageMap.getObjectById(objectId);
        if (actor != null) {
            actor.setDirection(direction);
            actor.changeState(state);
        }
    }

    /**
     * Id 1 reads from the player and other ids read from map objects; a bad id, missing key or
     * missing object all return an empty string.
     */
    public static final String getAttribute(Vector params) {
        String targetId = ArgUtil.getArg(params, 0);
        String key = ArgUtil.getArg(params, 1);
        int objectId = ArgUtil.parseInt(targetId, 0);
        if (objectId == 0 || key == null) {
            System.out.println("getAttribute error");
            return "";
        }
        if (objectId == 1) {
            return GameStage.player.getProperty(key);
        }
        MapObject obj = GameStage.instance.stageMap.getObjectById(objectId);
        if (obj != null) {
            return obj.getProperty(key);
        }
        return "";
    }

    /**
     * Looks the object up by name rather than id; a null or empty name and a null key both return
     * an empty string.
     */
    public static final String getAttributeByName(Vector params) {
        String objectName = ArgUtil.getArg(params, 0);
        String key = ArgUtil.getArg(params, 1);
        if (objectName == null || objectName.equals("")) {
            System.out.println("getAttribute error");
            return "";
        }
        if (key == null) {
            System.out.println("getAttribute error");
            return "";
        }
        MapObject obj = GameStage.instance.stageMap.getObjectByName(objectName);
        if (obj != null) {
            return obj.getProperty(key);
        }
        return "";
    }

    /**
     * With only a sound id the sound plays with a count of 1. Once a second argument is present
     * its parsed value is used, falling back to -1 when it does not parse.
     */
    public static final void playSound(Vector params) {
        String soundId = ArgUtil.getArg(params, 0);
        int loopCount = 1;
        if (params.size() > 1) {
            loopCount = ArgUtil.parseInt(ArgUtil.getArg(params, 1), -1);
        }
        SoundPlayer.play(soundId, loopCount);
    }

    /**
     * Hands the id to the map's markObjectDeleted; id 0, the parse default, is rejected.
     */
    public static final void deleteActor(Vector params) {
        String targetId = ArgUtil.getArg(params, 0);
        int objectId = ArgUtil.parseInt(targetId, 0);
        if (objectId == 0) {
            System.out.println("deleteActor error");
            return;
        }
        GameStage.instance.stageMap.markObjectDeleted(objectId);
    }

    /**
     * Starts the actor's movement or effect toward (x,y) and returns at once. includeSelf is true
     * only when exactly four params are given and the fourth is "1".
     */
    public static final void moveTo(Vector params) {
        String targetId = ArgUtil.getArg(params, 0);
        String targetX = ArgUtil.getArg(params, 1);
        String targetY = ArgUtil.getArg(params, 2);
        boolean includeSelf = false;
        if (params.size() == 4) {
            includeSelf = "1".equals(ArgUtil.getArg(params, 3));
        }
        int objectId = ArgUtil.parseInt(targetId, -1);
        int x = ArgUtil.parseInt(targetX, 0);
        int y = ArgUtil.parseInt(targetY, 0);
        if (objectId == -1) {
            return;
        }
        MapActor actor = (MapActor) GameStage.instance.stageMap.getObjectByIdCached(objectId, true);
        if (actor != null) {
            actor.showSpellEffect(x, y, includeSelf);
        }
    }

    /**
     * Blocking version of moveTo: it waits for a code-2 event whose "src" equals the id argument.
     * A missing actor returns before any wait.
     */
    public final void moveToWaitEnd(Vector params) {
        String targetId = ArgUtil.getArg(params, 0);
        String targetX = ArgUtil.getArg(params, 1);
        String targetY = ArgUtil.getArg(params, 2);
        boolean includeSelf = false;
        if (params.size() == 4) {
            includeSelf = "1".equals(ArgUtil.getArg(params, 3));
        }
        int objectId = ArgUtil.parseInt(targetId, -1);
        int x = ArgUtil.parseInt(targetX, 0);
        int y = ArgUtil.parseInt(targetY, 0);
        if (objectId == -1) {
            return;
        }
        MapActor actor = (MapActor) GameStage.instance.stageMap.getObjectByIdCached(objectId, true);
        if (actor == null) {
            return;
        }
        enterWait(2);
        signal.code = 2;
        signal.clearParams();
        // The tag is the raw argument text, not the parsed int, so onEvent matches only an event
        // carrying exactly the same string.
        signal.setParam("src", targetId);
        waitDone = false;
        actor.showSpellEffect(x, y, includeSelf);
        while (!waitDone) {
            ArgUtil.sleep(30);
        }
        signal.code = -1;
        signal.clearParams();
        exitWait(2);
    }

    /**
     * Adds a map timer; negative indices, including the -1 parse default, are rejected. The start
     * defaults to 0 and the loop count to 1.
     */
    public static final void startTime(Vector params) {
        String timerId = ArgUtil.getArg(params, 0);
        String startTime = ArgUtil.getArg(params, 1);
        String cycles = ArgUtil.getArg(params, 2);
        int timerIndex = ArgUtil.parseInt(timerId, -1);
        int start = ArgUtil.parseInt(startTime, 0);
        int loops = ArgUtil.parseInt(cycles, 1);
        if (timerIndex < 0) {
            System.out.println("startTime error");
            return;
        }
        GameStage.instance.stageMap.addTimer(timerIndex, start, loops);
    }

    /**
     * Reads named game variables as strings; booleans come back as "1" or "0", and unknown keys
     * return an empty string. Not every key setVariable accepts can be read back here, and
     * choiceSure and choiceGroupIndex are read-only.
     */
    public static final String getVariable(Vector params) {
        String key = ArgUtil.getArg(params, 0);
        if (key == null) {
            System.out.println("getVariable error");
            return "";
        }
        if (key.equals("firstLevel")) {
            return GameStage.firstLevel + "";
        } else if (key.equals("drawhp")) {
            return GameStage.instance.showHud ? "1" : "0";
        } else if (key.equals("exechelp")) {
            if (GameStage.player.helpEnabled) {
                return "1";
            }
            return "0";
        } else if (key.equals("helpid")) {
            return GameStage.player.helpStage + "";
        } else if (key.equals("choiceSure")) {
            // Returns the static flag on MessageDialog, so the value is shared by all dialogs
            // rather than tied to one form.
            if (MessageDialog.purchasing) {
                return "1";
            }
            return "0";
        } else if (key.equals("choiceGroupIndex")) {
            // This is how a script reads the result after showChoiceGroupForm or
            // showMapSellChoiceGroupForm returns.
            return OptionDialog.selected + "";
        } else if (key.equals("mainVar")) {
            return GameStage.instance.mainVar + "";
        }
        return "";
    }

    /**
     * Builds an NPC menu from a comma-separated list of ints such as "2,5,7" at (x,y), where x and
     * y default to -1. A bad NPC id, a missing NPC or a null split result abort quietly.
     */
    public static final void showNpcMenu(Vector params) {
        int npcId = ArgUtil.parseInt(ArgUtil.getArg(params, 0), -1);
        String menuData = ArgUtil.getArg(params, 1);
        int x = ArgUtil.parseInt(ArgUtil.getArg(params, 2), -1);
        int y = ArgUtil.parseInt(ArgUtil.getArg(params, 3), -1);
        if (npcId == -1) {
            return;
        }
        MapNpc npc = (MapNpc) GameStage.instance.stageMap.getObjectById(npcId);
        if (npc == null) {
            return;
        }
        int[] entries = ArgUtil.splitInts(menuData, ',');
        if (entries == null) {
            return;
        }
        npc.createSprite(entries, x, y);
    }

    /**
     * Returns the NPC's actionState as text, or "-1" when the id does not parse or no object has
     * it; clearStateIndex resets the same field to 0.
     */
    public static final String getStateIndex(Vector params) {
        int npcId = ArgUtil.parseInt(ArgUtil.getArg(params, 0), -1);
        if (npcId == -1) {
            return "-1";
        }
        MapNpc npc = (MapNpc) GameStage.instance.stageMap.getObjectById(npcId);
        if (npc == null) {
            return "-1";
        }
        return npc.actionState + "";
    }

    /**
     * Returns the NPC's pendingEvent as text, with the same "-1" fallbacks as getStateIndex.
     */
    public static final String getDialogMenuIndex(Vector params) {
        int npcId = ArgUtil.parseInt(ArgUtil.getArg(params, 0), -1);
        if (npcId == -1) {
            return "-1";
        }
        MapNpc npc = (MapNpc) GameStage.instance.stageMap.getObjectById(npcId);
        if (npc == null) {
            return "-1";
        }
        return npc.pendingEvent + "";
    }

    /**
     * Sets the NPC's actionState to 0, so a later getStateIndex returns "0".
     */
    public static final void clearStateIndex(Vector params) {
        int npcId = ArgUtil.parseInt(ArgUtil.getArg(params, 0), -1);
        if (npcId == -1) {
            return;
        }
        MapNpc npc = (MapNpc) GameStage.instance.stageMap.getObjectById(npcId);
        if (npc == null) {
            return;
        }
        npc.actionState = 0;
    }

    /**
     * Shows a message dialog tied to the NPC's sprite and returns straight away. Unlike the choice
     * forms it does not block and does not wait for any event.
     */
    public static final void showMessageForm(Vector params) {
        int npcId = ArgUtil.parseInt(ArgUtil.getArg(params, 0), -1);
        String content = ArgUtil.getArg(params, 1);
        if (npcId == -1) {
            return;
        }
        MapNpc npc = (MapNpc) GameStage.instance.stageMap.getObjectById(npcId);
        if (npc == null) {
            return;
        }
        Widget form = new MessageDialog(npc.sprite, 11, "", content);
        form.textIndex = 3;
        form.setButtons(-1, 1);
        form.show();
    }

    /**
     * Opens a full-width choice dialog, records it in messageForm, and blocks until the code-2048
     * event. Either closeMessageChoiceForm or the dialog itself can end the choice.
     */
    public final boolean showMessageChoiceForm(Vector params) {
        String title = ArgUtil.getArg(params, 0);
        messageForm = new MessageDialog(null, 17, "", title, GameConfig.screenWidth, 100);
        messageForm.setButtons(0, 1);
        enterWait(2048);
        signal.code = 2048;
        signal.clearParams();
        waitDone = false;
        messageForm.show();
        while (!waitDone) {
            ArgUtil.sleep(30);
        }
        signal.code = -1;
        signal.clearParams();
        exitWait(2048);
        return true;
    }

    /**
     * The first param is the title and each later param becomes one option, in order. ("Pick",
     * "A", "B") gives two options, A and B, and the call blocks until the code-262144 event.
     */
    public final boolean showChoiceGroupForm(Vector params) {
        String title = ArgUtil.getArg(params, 0);
        String[] entries = new String[params.size() - 1];
        int index = 0;
        for (int i = 1; i < params.size(); i++) {
            entries[index] = ArgUtil.getArg(params, i);
            index++;
        }
        choiceGroupForm = new OptionDialog(title, entries, 1);
        enterWait(262144);
        signal.code = 262144;
        signal.clearParams();
        waitDone = false;
        choiceGroupForm.show();
        while (!waitDone) {
            ArgUtil.sleep(30);
        }
        signal.code = -1;
        signal.clearParams();
        exitWait(262144);
        return true;
    }

    /**
     * Same wait as showChoiceGroupForm, but the first param is an NPC id instead of a title. It
     * returns false without showing anything when the id, the NPC or its item info is missing.
     */
    public final boolean showMapSellChoiceGroupForm(Vector params) {
        String buyerId = ArgUtil.getArg(params, 0);
        int objectId = ArgUtil.parseInt(buyerId, -1);
        if (objectId == -1) {
            return false;
        }
        MapNpc npc = (MapNpc) GameStage.instance.stageMap.getObjectById(objectId);
        if (npc == null) {
            return false;
        }
        ItemInfo info = getMapObjectInfo(objectId);
        if (info == null) {
            return false;
        }
        // The title is the mapSellMemo of the item behind the NPC's first common drop, as resolved
        // by getMapObjectInfo.
        String title = info.mapSellMemo;
        String[] entries = new String[params.size() - 1];
        int index = 0;
        for (int i = 1; i < params.size(); i++) {
            entries[index] = ArgUtil.getArg(params, i);
            index++;
        }
        choiceGroupForm = new OptionDialog(title, entries, 1);
        enterWait(262144);
        signal.code = 262144;
        signal.clearParams();
        waitDone = false;
        choiceGroupForm.show();
        while (!waitDone) {
            ArgUtil.sleep(30);
        }
        signal.code = -1;
        signal.clearParams();
        exitWait(262144);
        return true;
    }

    /**
     * Starts the letterbox effect and waits for it. showUI=true waits on code 65536 and false on
     * 131072, so only the event for the requested direction ends the wait. It always returns true.
     */
    public final boolean switchMapMode(boolean showUI) {
        GameStage.instance.letterboxing = true;
        GameStage.instance.letterboxClosing = showUI;
        int signalCode = 65536;
        if (!showUI) {
            signalCode = 131072;
        }
        enterWait(signalCode);
        signal.code = signalCode;
        signal.clearParams();
        waitDone = false;
        while (!waitDone) {
            ArgUtil.sleep(30);
        }
        signal.code = -1;
        signal.clearParams();
        exitWait(signalCode);
        return true;
    }

    /**
     * Hides and forgets the tracked choice dialog; a second call does nothing because the field is
     * cleared.
     */
    public final void closeMessageChoiceForm() {
        if (messageForm != null) {
            messageForm.hide();
            messageForm = null;
        }
    }

    /**
     * Writes named game variables. An unknown key is ignored silently, while a null key or value
     * is logged. Integer values that do not parse fall back per key, for example firstLevel keeps
     * its current value.
     */
    public static final void setVariable(Vector params) {
        String key = ArgUtil.getArg(params, 0);
        String value = ArgUtil.getArg(params, 1);
        if (key == null || value == null) {
            System.out.println("setvariable error");
            return;
        }
        if (key.equals("firstLevel")) {
            // Using the current value as the default means an unparsable text leaves firstLevel
            // unchanged.
            GameStage.firstLevel = ArgUtil.parseInt(value, GameStage.firstLevel);
        } else if (key.equals("drawhp")) {
            // Any positive number turns the HUD on; 0, negatives and unparsable text turn it off.
            GameStage.instance.showHud = ArgUtil.parseInt(value, 0) > 0;
        } else if (key.equals("exechelp")) {
            if ("1".equals(value)) {
                GameStage.player.helpEnabled = true;
            } else {
                GameStage.player.helpEnabled = false;
            }
        } else if (key.equals("helpid")) {
            GameStage.player.helpStage = ArgUtil.parseInt(value, 0);
        } else if (key.equals("isHeroFirst")) {
            GameStage.instance.autoScroll = ArgUtil.parseInt(value, 0) == 1;
        } else if (key.equals("taskId")) {
            GameStage.instance.taskProgress.currentTask = ArgUtil.parseInt(value, -1);
        } else if (key.equals("mainVar")) {
            GameStage.instance.mainVar = ArgUtil.parseInt(value, -1);
        }
        return;
    }

    /**
     * Arguments are (name, max, min), with max before min. -1 cannot be used as a bound, because
     * it is also the parse-failure value. ("mainVar", "10", "3") stores randomBetween(3, 10)
     * through setVariable.
     */
    public static final void setRandomVariable(Vector params) {
        String varName = ArgUtil.getArg(params, 0);
        String maxStr = ArgUtil.getArg(params, 1);
        String minStr = ArgUtil.getArg(params, 2);
        if (varName == null || maxStr == null || minStr == null) {
            System.out.println("SetRandomvariable error");
            return;
        }
        int maxVal = ArgUtil.parseInt(maxStr, -1);
        int minVal = ArgUtil.parseInt(minStr, -1);
        if (maxVal == -1) {
            System.out.println("SetRandomvariable error");
            return;
        }
        if (minVal == -1) {
            System.out.println("SetRandomvariable error");
            return;
        }
        if (maxVal < minVal) {
            System.out.println("SetRandomvariable error");
            return;
        }
        // Routed through setVariable, so only keys that method knows have any effect, and the
        // number is passed on as text.
        Vector result = new Vector();
        result.addElement(varName);
        result.addElement(ArgUtil.randomBetween(minVal, maxVal) + "");
        setVariable(result);
    }

    /**
     * Returns the stage map's object count.
     */
    public static final int getActorCount() {
        return GameStage.instance.stageMap.getObjectCount();
    }

    /**
     * With an actor id, only that actor is stopped. With no params, all camp-3 actors and the
     * player are stopped, the camera is halted, input is locked, and the call blocks until the
     * letterbox closes. continueGame undoes this.
     */
    public final void breakGame(Vector params) {
        if (GameStage.player != null) {
            GameStage.player.cancelAction();
        }
        if (params.size() > 0) {
            String actorObjId = ArgUtil.getArg(params, 0);
            int objIndex = ArgUtil.parseInt(actorObjId, -1);
            if (objIndex == -1) {
                return;
            }
            MapActor actor = (MapActor) GameStage.instance.stageMap.getObjectById(objIndex);
            if (actor != null) {
                actor.startHurtAnim();
            }
            return;
        }
        // Actors are stopped before the letterbox wait, so nothing moves while the bars come in.
        stopAllActors();
        GameStage.player.startHurtAnim();
        GameStage.camera.stop();
        GameStage.instance.inputLocked = true;
        switchMapMode(true);
    }

    /**
     * Calls startHurtAnim on each actor the map returns for camp 3. A null list is skipped by the
     * loop condition.
     */
    public static final void stopAllActors() {
        Vector allies = GameStage.instance.stageMap.getActorsByCamp(3);
        for (int i = 0; allies != null && i < allies.size(); i++) {
            // Each actor has its own try, so one failing entry is logged and the rest are still
            // stopped.
            try {
                MapActor actor = (MapActor) allies.elementAt(i);
                actor.startHurtAnim();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counterpart of stopAllActors: it returns the camp-3 actors to idle, with no per-actor error
     * handling.
     */
    public static final void resumeAllActors() {
        Vector allies = GameStage.instance.stageMap.getActorsByCamp(3);
        for (int i = 0; allies != null && i < allies.size(); i++) {
            MapActor actor = (MapActor) allies.elementAt(i);
            actor.returnToIdle();
        }
    }

    /**
     * Always waits for the letterbox to open first. With an actor id it only idles that actor;
     * otherwise it refocuses the camera, sets stage state 1, idles allies and the player, and
     * unlocks input.
     */
    public final void continueGame(Vector params) {
        switchMapMode(false);
        if (params.size() > 0) {
            String actorObjId = ArgUtil.getArg(params, 0);
            int objIndex = ArgUtil.parseInt(actorObjId, -1);
            if (objIndex == -1) {
                return;
            }
            MapActor actor = (MapActor) GameStage.instance.stageMap.getObjectById(objIndex);
            if (actor != null) {
                actor.returnToIdle();
            }
            return;
        }
        GameStage.camera.focusOn(GameStage.player);
        GameStage.instance.setState(1);
        resumeAllActors();
        GameStage.player.returnToIdle();
        GameStage.instance.inputLocked = false;
    }

    /**
     * Returns -1 when the argument is missing or does not parse.
     */
    public static final int strToInt(Vector params) {
        String str = ArgUtil.getArg(params, 0);
        return ArgUtil.parseInt(str, -1);
    }

    /**
     * Returns the argument text unchanged, or an empty string when it is missing.
     */
    public static final String intToStr(Vector params) {
        String value = ArgUtil.getArg(params, 0);
        if (value == null) {
            return "";
        }
        return value;
    }

    /**
     * Plays an action on an actor, with loops defaulting to 1 and the flag true only for "1".
     * Calls without a valid action or id are ignored.
     */
    public static final void setAction(Vector params) {
        String actorObjId = ArgUtil.getArg(params, 0);
        String actionStr = ArgUtil.getArg(params, 1);
        String loopStr = ArgUtil.getArg(params, 2);
        String flagStr = ArgUtil.getArg(params, 3);
        int objIndex = ArgUtil.parseInt(actorObjId, -1);
        int action = ArgUtil.parseInt(actionStr, -1);
        int loops = ArgUtil.parseInt(loopStr, 1);
        int flag = ArgUtil.parseInt(flagStr, 0);
        if (action == -1 || objIndex == -1) {
            return;
        }
        try {
            MapActor actor = (MapActor) GameStage.instance.stageMap.getObjectById(objIndex);
            actor.playBuffAction(action, loops, flag == 1, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to setting the action on the animator directly
            try {
                MapActor actor = (MapActor) GameStage.instance.stageMap.getObjectById(objIndex);
                actor.frame.setAction(action);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Any exception, including one caused by a missing object or an object that is not an actor,
     * is dropped silently.
     */
    public static final void setDirection(Vector params) {
        String actorObjId = ArgUtil.getArg(params, 0);
        String directionStr = ArgUtil.getArg(params, 1);
        int objIndex = ArgUtil.parseInt(actorObjId, -1);
        int direction = ArgUtil.parseInt(directionStr, -1);
        if (direction == -1 || objIndex == -1) {
            return;
        }
        try {
            MapActor actor = (MapActor) GameStage.instance.stageMap.getObjectById(objIndex);
            actor.setDirection(direction);
        } catch (Exception ex) {
        }
    }

    /**
     * Calls setSkillState on the actor; failures are dropped silently, as in setDirection.
     */
    public static final void setActorDie(Vector params) {
        String actorObjId = ArgUtil.getArg(params, 0);
        int objIndex = ArgUtil.parseInt(actorObjId, -1);
        if (objIndex == -1) {
            return;
        }
        try {
            MapActor actor = (MapActor) GameStage.instance.stageMap.getObjectById(objIndex);
            actor.setSkillState();
        } catch (Exception ex) {
        }
    }

    /**
     * An empty data-file argument is replaced by Constants.keySpriteAfile, but a missing (null)
     * argument is passed through as it is.
     */
    public static final void setKeySprite(Vector params) {
        int actorObjId = ArgUtil.parseInt(ArgUtil.getArg(params, 0), -1);
        String dataFile = ArgUtil.getArg(params, 1);
        if ("".equals(dataFile)) {
            dataFile = Constants.keySpriteAfile;
        }
        String animName = ArgUtil.getArg(params, 2);
        if (actorObjId == -1) {
            return;
        }
        SpriteNode node = (MapActor) GameStage.instance.stageMap.getObjectById(actorObjId);
        if (node == null) {
            return;
        }
        node.addChild(dataFile, animName);
    }

    /**
     * Removes the child sprite that setKeySprite attached to the actor; a bad id or missing object
     * does nothing.
     */
    public static final void disposeKeySprite(Vector params) {
        int actorObjId = ArgUtil.parseInt(ArgUtil.getArg(params, 0), -1);
        if (actorObjId == -1) {
            return;
        }
        SpriteNode node = (MapActor) GameStage.instance.stageMap.getObjectById(actorObjId);
        if (node == null) {
            return;
        }
        node.removeChild();
    }

    /**
     * Returns "1" or "0" depending on player.hasDamagedEnemy.
     */
    public final String hasEnemy() {
        if (GameStage.player.hasDamagedEnemy()) {
            return "1";
        }
        return "0";
    }

    /**
     * Passes the animation file and id to showDialogNpc, with show true only for "1". An
     * unparsable animation id becomes -1, and failures are dropped silently.
     */
    public static final void setActorStateFlag(Vector params) {
        String objectIdStr = ArgUtil.getArg(params, 0);
        String animFile = ArgUtil.getArg(params, 1);
        String animIdStr = ArgUtil.getArg(params, 2);
        String showStr = ArgUtil.getArg(params, 3);
        int id = ArgUtil.parseInt(objectIdStr, -1);
        if (id == -1) {
            return;
        }
        int animId = ArgUtil.parseInt(animIdStr, -1);
        boolean show = "1".equals(showStr);
        try {
            MapActor actor = (MapActor) GameStage.instance.stageMap.getObjectById(id);
            actor.showDialogNpc(animFile, animId, show);
        } catch (Exception ex) {
        }
    }

    /**
     * Sets GameStage.instance.stageId to the parsed value without loading anything; an unparsable
     * argument gives 1.
     */
    public final void setMapId(Vector params) {
        String stageIndex = ArgUtil.getArg(params, 0);
        int stage = ArgUtil.parseInt(stageIndex, 1);
        GameStage.instance.stageId = stage;
    }

    /**
     * Worker loop started by enqueueCall. It drains name/params pairs in FIFO order until
     * hasPendingCall finds the queue empty and clears running.
     */
    public final void run() {
        while (hasPendingCall()) {
            try {
                String funcName = (String) pendingCalls.elementAt(0);
                Vector params = (Vector) pendingCalls.elementAt(1);
                // Index 0 is removed twice because the first removal shifts the params entry down
                // to index 0.
                pendingCalls.removeElementAt(0);
                pendingCalls.removeElementAt(0);
                // An exception from one call is printed, and the loop goes on with the next queued
                // call.
                invoke(funcName, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // the worker's last look at the queue, locked against enqueueCall so a call queued meanwhile is not left behind
    private final synchronized boolean hasPendingCall() {
        return running = pendingCalls.size() > 0;
    }

    /**
     * Always parses a fresh runner from the script resource and never uses the cache.
     */
    public static final ScriptRunner loadScript(String scriptName) {
        return loadScriptCached(scriptName, false);
    }

    /**
     * With useCache, the first load stores the runner under the script name, and later calls
     * return that same instance, so its state and queue are shared.
     */
    public static final ScriptRunner loadScriptCached(String scriptName, boolean useCache) {
        if (useCache) {
            NodeHolder node = (NodeHolder) ItemCache.getInstance().fetch(scriptName);
            if (node != null) {
                return node.runner;
            }
        }
        // A missing or empty resource returns null, and callers such as runEventScript check for
        // that.
        byte[] data = ResourceLoader.getInstance().readBytes(4, scriptName);
        if (data == null || data.length <= 0) {
            return null;
        }
        ScriptRunner runner = new ScriptRunner();
        String code = "";
        try {
            // If decoding fails, the error is printed and an empty code string is still passed to
            // addLine.
            code = new String(data, "utf-8");
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Script:Code").append(e.getMessage()).toString());
        }
        runner.addLine(code);
        if (useCache) {
            NodeHolder holder = new NodeHolder();
            holder.runner = runner;
            ItemCache.getInstance().store(scriptName, holder);
        }
        return runner;
    }

    /**
     * Queues a call and starts a worker thread only when none is running. Because the method is
     * synchronized with hasPendingCall, a call queued as the worker finishes either gets drained
     * by it or starts a new thread.
     */
    public final synchronized void enqueueCall(String funcName, Vector params) {
        pendingCalls.addElement(funcName);
        pendingCalls.addElement(params);
        // running is set before start so a second enqueue that arrives right away does not start a
        // second thread.
        if (!running) {
            running = true;
            Thread thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Ends the current wait when an event's code matches signal.code. Codes 1, 2, 16 and 4 also
     * need a matching tag parameter (old, src, id, idx). Any other code matches on the code alone,
     * so a wait set to -1 ignores all events.
     */
    public final void onEvent(ParamMap event) {
        if (signal.code != event.code) {
            return;
        }
        // Code 1 is shared by showDlg ("4"), showMessage ("5") and playCg ("3"), so the tag must
        // match as well.
        if (event.code == 1) {
            String msg = event.getParam("old");
            String pattern = signal.getParam("old");
            if (msg.equals(pattern)) {
                waitDone = true;
                return;
            }
            return;
        }
        if (event.code == 2) {
            String src = event.getParam("src");
            String expected = signal.getParam("src");
            if (src.equals(expected)) {
                waitDone = true;
            }
            return;
        }
        if (event.code == 16) {
            String objId = event.getParam("id");
            String expectedId = signal.getParam("id");
            if (objId.equals(expectedId)) {
                waitDone = true;
            }
            return;
        }
        if (event.code == 4) {
            String idx = event.getParam("idx");
            String expectedIdx = signal.getParam("idx");
            if (idx.equals(expectedIdx)) {
                waitDone = true;
            }
            return;
        }
        // After the guard at the top this always holds, so every other code ends the wait as soon
        // as it is received.
        if (event.code == signal.code) {
            waitDone = true;
        }
    }

    public final String toString() {
        return "script";
    }

    /**
     * Loads a fresh, uncached runner, calls nextLine on it, and queues one call, which runs on the
     * runner's own worker thread. A missing script or any exception is only logged.
     */
    public static final void runEventScript(String scriptName, String funcName, Vector params) {
        try {
            ScriptRunner runner = loadScript(scriptName);
            if (runner != null) {
                runner.nextLine();
                runner.enqueueCall(funcName, params);
            } else {
                System.out.println("事件处理失败");
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("调用指定脚本方法错误").append(ex.getMessage()).toString());
        }
    }

    /**
     * Returns GameStage.instance.scriptValue as text.
     */
    public final String getScriptValue() {
        return GameStage.instance.scriptValue + "";
    }

    /**
     * Stores the parsed integer, with 0 for unparsable input.
     */
    public final void setScriptValue(Vector params) {
        String newVal = ArgUtil.getArg(params, 0);
        int val = ArgUtil.parseInt(newVal, 0);
        GameStage.instance.scriptValue = val;
    }

    /**
     * Starts the player's attack with the skill loaded for the id (default 0), then pauses the
     * script 200 ms. An unknown skill returns with no pause.
     */
    public final void releaseSkill(Vector params) {
        String skillId = ArgUtil.getArg(params, 0);
        int id = ArgUtil.parseInt(skillId, 0);
        SkillConfig skill = SkillConfig.loadById(id);
        if (skill == null) {
            return;
        }
        GameStage.player.startAttack(skill);
        // Builds a one-element params vector so the pause goes through waitTime, just as a script
        // "waittime 200" would.
        Vector delayParams = new Vector();
        delayParams.addElement("200");
        waitTime(delayParams);
    }

    /**
     * Returns the task's state from taskProgress as text; a missing or unparsable id asks for task
     * 0.
     */
    public final String getTaskState(Vector params) {
        String taskId = ArgUtil.getArg(params, 0);
        int id = ArgUtil.parseInt(taskId, 0);
        return GameStage.instance.taskProgress.getState(id) + "";
    }

    /**
     * Parses every param as a door id, with 0 for unparsable text, and sets them as the linked
     * doors. An empty vector sets an empty list.
     */
    public final void initOpenDoor(Vector params) {
        if (params == null) {
            return;
        }
        int[] ids = new int[params.size()];
        for (int i = 0; i < ids.length; i++) {
            String text = ArgUtil.getArg(params, i);
            ids[i] = ArgUtil.parseInt(text, 0);
        }
        GameStage.instance.taskProgress.setLinked(ids);
    }

    /**
     * Passes the task index and state, both defaulting to 0, to applyReward.
     */
    public final void finishTask(Vector params) {
        String taskId = ArgUtil.getArg(params, 0);
        String taskState = ArgUtil.getArg(params, 1);
        int taskIndex = ArgUtil.parseInt(taskId, 0);
        int stateVal = ArgUtil.parseInt(taskState, 0);
        GameStage.instance.taskProgress.applyReward(taskIndex, stateVal);
    }

    /**
     * Returns "1" when taskProgress reports the door open, otherwise "0".
     */
    public final String isDoorOpen(Vector params) {
        String doorId = ArgUtil.getArg(params, 0);
        int id = ArgUtil.parseInt(doorId, 0);
        boolean opened = GameStage.instance.taskProgress.isDoorOpen(id);
        if (opened) {
            return "1";
        }
        return "0";
    }

    /**
     * With ids it unlocks exactly those doors; with no params it unlocks the doors set by
     * initOpenDoor.
     */
    public final void openDoor(Vector params) {
        if (params.size() > 0) {
            int[] ids = new int[params.size()];
            for (int i = 0; i < ids.length; i++) {
                String text = ArgUtil.getArg(params, i);
                ids[i] = ArgUtil.parseInt(text, 0);
            }
            GameStage.instance.taskProgress.unlockAll(ids);
        } else {
            GameStage.instance.taskProgress.unlockLinked();
        }
    }

    /**
     * Mirror of openDoor, using lockAll or lockLinked.
     */
    public final void closeDoor(Vector params) {
        if (params.size() > 0) {
            int[] ids = new int[params.size()];
            for (int i = 0; i < ids.length; i++) {
                String text = ArgUtil.getArg(params, i);
                ids[i] = ArgUtil.parseInt(text, 0);
            }
            GameStage.instance.taskProgress.lockAll(ids);
        } else {
            GameStage.instance.taskProgress.lockLinked();
        }
    }

    /**
     * Flags every sprite node the player can target as removed instead of taking it off the map,
     * then unlocks the linked doors.
     */
    public final void deleteAllEnemyActors() {
        Vector actors = GameStage.instance.stageMap.getSpriteNodes();
        for (int i = 0; i < actors.size(); i++) {
            MapActor actor = (MapActor) actors.elementAt(i);
            if (GameStage.player.isTargetable(actor)) {
                actor.removed = true;
            }
        }
        GameStage.instance.taskProgress.unlockLinked();
    }

    /**
     * Sets the current task (an unparsable id becomes -1) and then opens a TaskPopup.
     */
    public static final void showTaskNotice(Vector params) {
        String taskId = ArgUtil.getArg(params, 0);
        int id = ArgUtil.parseInt(taskId, -1);
        GameStage.instance.taskProgress.setTask(id);
        TaskPopup popup = new TaskPopup(1);
        popup.show();
    }

    /**
     * Plays the fixed end track with a loop count of -1.
     */
    public final void playEndMusic() {
        String musicName = "so_m703";
        SoundPlayer.play(musicName, -1);
    }

    /**
     * Needs taskProgress and at least two task strings, though only the first is shown, followed
     * by a suffix, through the player's message display.
     */
    public static final void showTaskFinishNotice() {
        if (GameStage.instance.taskProgress == null) {
            return;
        }
        String[] info = GameStage.instance.taskProgress.getTaskText();
        if (info == null || info.length < 2) {
            return;
        }
        String noticeMsg = info[0];
        GameStage.player.showMessage(noticeMsg + " 任务完成", 2);
    }

    /**
     * Decorates the item behind the map object and opens it in a shared static ItemPanel; a
     * missing object or drop list does nothing.
     */
    public static final void showItemInfo(Vector params) {
        String objId = ArgUtil.getArg(params, 0);
        int id = ArgUtil.parseInt(objId, -1);
        ItemInfo info = getMapObjectInfo(id);
        if (info == null) {
            return;
        }
        info.hasFlag = true;
        info.tempIndex = id;
        // Tags the item with "<mapId>_<objectId>". For example, map 3 and object 12 give "3_12".
        info.extraText = GameStage.instance.stageMap.mapId + "_" + id;
        itemInfoForm = new ItemPanel(null, info, 5);
        itemInfoForm.show();
    }

    /**
     * Resolves a map NPC to the item whose id is in the first column of its first common drop
     * entry. It returns null when there is no object or no drop list.
     */
    public static final ItemInfo getMapObjectInfo(int objMapId) {
        MapActor npc = (MapNpc) GameStage.instance.stageMap.getObjectById(objMapId);
        if (npc == null) {
            return null;
        }
        String[][] drops = npc.commonDropList;
        if (drops == null) {
            return null;
        }
        String itemId = drops[0][0];
        ItemInfo info = Equipment.loadById(itemId);
        return info;
    }

    /**
     * Decorates the item the same way as showItemInfo, then shows a non-blocking purchase dialog.
     * A script can read the outcome afterwards with getvariable choiceSure.
     */
    public static final void showBuyForm(Vector params) {
        String itemId = ArgUtil.getArg(params, 0);
        int id = ArgUtil.parseInt(itemId, -1);
        ItemInfo info = getMapObjectInfo(id);
        if (info == null) {
            return;
        }
        info.hasFlag = true;
        info.tempIndex = id;
        info.extraText = GameStage.instance.stageMap.mapId + "_" + id;
        // formatPurchase combines the marked-up prompt with the item's moneyPrice to build the
        // dialog text.
        Widget form = new MessageDialog(null, 13, "", ArgUtil.formatPurchase("确定购买|c:0xf00909|ds: " + info.name + " |ds:?|ds:br", info.moneyPrice), info);
        form.textIndex = 8;
        form.setButtons(0, 1);
        form.show();
    }
}
