/*
 * Map actor whose three skill ids pick rows from the skill table and whose maType chooses an AI
 * behavior. Properties are set through applyProperty. reset then loads the skill rows, starts the
 * AI helper, sets camp 2 and enters state 1, so the ids must be applied before reset for loadRows
 * to see them. initModel registers the action states, each with a two-entry frame sequence taken
 * from indexPairs.
 */
package game;

import java.util.Vector;

public final class SkillEntry extends MapActor {
    public String skill1Id;
    public String skill2Id;
    public String skill3Id;
    public int logicId;
    public Vector rows;
    public int maType;
    /**
     * Entry k is {2k + 2, 2k + 1}, e.g. indexPairs[25] is {52, 51}. initModel picks entries by
     * position.
     */
    public static final short[][] indexPairs = new short[][]{{2, 1}, {4, 3}, {6, 5}, {8, 7}, {10, 9}, {12, 11}, {14, 13}, {16, 15}, {18, 17}, {20, 19}, {22, 21}, {24, 23}, {26, 25}, {28, 27}, {30, 29}, {32, 31}, {34, 33}, {36, 35}, {38, 37}, {40, 39}, {42, 41}, {44, 43}, {46, 45}, {48, 47}, {50, 49}, {52, 51}, {54, 53}, {56, 55}, {58, 57}};

    public SkillEntry() {
        this.logicId = 0;
    }

    /**
     * super.reset runs only after the rows and the AI helper are set up and camp is set.
     * changeState(1) runs last.
     */
    public final void reset() {
        this.loadRows();
        this.initHandler();
        this.camp = 2;
        super.reset();
        this.changeState(1);
    }

    public final void applyProperty(String name, String value) {
        if (name.equals("skill1ID")) {
            this.skill1Id = value;
        } else if (name.equals("skill2ID")) {
            this.skill2Id = value;
        } else if (name.equals("skill3ID")) {
            this.skill3Id = value;
        } else if (name.equals("logicID")) {
            this.logicId = ArgUtil.parseInt(value, 0);
        } else if (name.equals("maType")) {
            // maType passes 2 to ArgUtil.parseInt as its fallback. The behavior is rebuilt from it
            // each time this key is applied.
            this.maType = ArgUtil.parseInt(value, 2);
            this.behavior = AiConfig.loadByType(this.maType, this);
        } else {
            super.applyProperty(name, value);
        }
    }

    /**
     * logicID is returned as its decimal text. maType is not handled here and goes to the
     * superclass.
     */
    public final String getProperty(String name) {
        if (name.equals("skill1ID")) {
            return this.skill1Id;
        }
        if (name.equals("skill2ID")) {
            return this.skill2Id;
        }
        if (name.equals("skill3ID")) {
            return this.skill3Id;
        }
        if (name.equals("logicID")) {
            return new StringBuffer().append(this.logicId).append("").toString();
        }
        return super.getProperty(name);
    }

    public final void loadRows() {
        this.rows = new Vector();
        // Null ids become empty strings, so every query row holds only non-null values.
        if (this.skill1Id == null) {
            this.skill1Id = "";
        }
        if (this.skill2Id == null) {
            this.skill2Id = "";
        }
        if (this.skill3Id == null) {
            this.skill3Id = "";
        }
        // One query row per skill id, each matching the id column with "=". The three rows are
        // passed with a count of 3.
        String[] firstQuery = new String[]{"id", "", "=", this.skill1Id, "", "1"};
        String[] secondQuery = new String[]{"id", "", "=", this.skill2Id, "", "1"};
        String[] thirdQuery = new String[]{"id", "", "=", this.skill3Id, "", "1"};
        String[][] queries = new String[][]{firstQuery, secondQuery, thirdQuery};
        Vector result;
        // the first row holds the column names, the following rows the values
        if ((result = ArgUtil.query(Constants.SKILL_TABLE, queries, 3)) != null && result.size() > 1) {
            // Each value is applied under the column name at the same position, so the header
            // decides which SkillConfig property each value sets.
            String[] header = (String[])result.elementAt(0);
            for (int i = 1; i < result.size(); ++i) {
                SkillConfig skillConfig = new SkillConfig();
                String[] values = (String[])result.elementAt(i);
                for (int j = 0; j < values.length; ++j) {
                    skillConfig.applyProperty(header[j], values[j]);
                }
                this.rows.addElement(skillConfig);
            }
        }
    }

    /**
     * Two CreatureController instances are registered, with stateIds 2 and 40 and frame sequences
     * indexPairs[1] and indexPairs[2]. Several other states also share indexPairs[0] or
     * indexPairs[1].
     */
    public final void initModel() {
        ActionState action;
        (action = new TimerState(this)).frameSeq = indexPairs[0];
        this.addAction(action);
        ActionState state = new CreatureController(this);
        ((ActionState)state).stateId = 2;
        state.frameSeq = indexPairs[1];
        this.addAction((ActionState)state);
        (action = new IdleState(this)).frameSeq = indexPairs[0];
        this.addAction(action);
        (action = new RestAction(this)).frameSeq = indexPairs[25];
        this.addAction(action);
        (action = new DelayedEffect(this)).frameSeq = indexPairs[21];
        this.addAction(action);
        (action = new TriggerAction(this)).frameSeq = indexPairs[9];
        this.addAction(action);
        (action = new ChaseBehavior(this)).frameSeq = indexPairs[6];
        this.addAction(action);
        (action = new Wanderer(this)).frameSeq = indexPairs[1];
        this.addAction(action);
        (action = new IdleAction(this)).frameSeq = indexPairs[1];
        this.addAction(action);
        (action = new ProximityAction(this)).frameSeq = indexPairs[22];
        this.addAction(action);
        (action = new InputDelayState(this)).frameSeq = indexPairs[23];
        this.addAction(action);
        state = new CreatureController(this);
        ((ActionState)state).stateId = 40;
        state.frameSeq = indexPairs[2];
        this.addAction((ActionState)state);
    }

    public final void initHandler() {
        // When doNothing is set, no AI helper is created and pathFinder keeps its earlier value.
        if (super.doNothing) {
            return;
        }
        this.pathFinder = new MonsterAi(this);
        if (this.pathFinder != null) {
            this.pathFinder.execute();
        }
    }
}
