// Stand-in for the Answers analytics Share event (not served by any registry).
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent<ShareEvent> {
    public ShareEvent() { super("Share"); }
    public ShareEvent putMethod(String v) { return put("method", v); }
    public ShareEvent putContentName(String v) { return put("contentName", v); }
    public ShareEvent putContentType(String v) { return put("contentType", v); }
    public ShareEvent putContentId(String v) { return put("contentId", v); }
}
