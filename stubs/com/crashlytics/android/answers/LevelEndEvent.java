// Stand-in for the Answers analytics LevelEnd event (not served by any registry).
package com.crashlytics.android.answers;

public class LevelEndEvent extends AnswersEvent<LevelEndEvent> {
    public LevelEndEvent() { super("LevelEnd"); }
    public LevelEndEvent putLevelName(String v) { return put("levelName", v); }
    public LevelEndEvent putScore(int v) { return put("score", v); }
    public LevelEndEvent putSuccess(boolean v) { return put("success", v); }
}
