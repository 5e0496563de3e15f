// Stand-in for the Answers analytics LevelStart event (not served by any registry).
package com.crashlytics.android.answers;

public class LevelStartEvent extends AnswersEvent<LevelStartEvent> {
    public LevelStartEvent() { super("LevelStart"); }
    public LevelStartEvent putLevelName(String v) { return put("levelName", v); }
}
