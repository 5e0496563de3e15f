// Stand-in for the Answers analytics Login event (not served by any registry).
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {
    public LoginEvent() { super("Login"); }
    public LoginEvent putMethod(String v) { return put("method", v); }
    public LoginEvent putSuccess(boolean v) { return put("success", v); }
}
