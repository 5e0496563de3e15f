// Stand-in for the Answers analytics ContentView event (not served by any registry).
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {
    public ContentViewEvent() { super("ContentView"); }
    public ContentViewEvent putContentName(String v) { return put("contentName", v); }
}
