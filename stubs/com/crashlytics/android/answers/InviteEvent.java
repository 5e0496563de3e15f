// Stand-in for the Answers analytics Invite event (not served by any registry).
package com.crashlytics.android.answers;

public class InviteEvent extends AnswersEvent<InviteEvent> {
    public InviteEvent() { super("Invite"); }
    public InviteEvent putMethod(String v) { return put("method", v); }
}
