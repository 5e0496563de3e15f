// Stand-in for the Answers analytics Rating event (not served by any registry).
package com.crashlytics.android.answers;

public class RatingEvent extends AnswersEvent<RatingEvent> {
    public RatingEvent() { super("Rating"); }
    public RatingEvent putRating(int v) { return put("rating", v); }
    public RatingEvent putContentName(String v) { return put("contentName", v); }
}
