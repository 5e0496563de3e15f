// Stand-in for the Answers analytics SignUp event (not served by any registry).
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {
    public SignUpEvent() { super("SignUp"); }
    public SignUpEvent putMethod(String v) { return put("method", v); }
    public SignUpEvent putSuccess(boolean v) { return put("success", v); }
}
