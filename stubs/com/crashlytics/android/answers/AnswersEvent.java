// Stand-in for the Answers analytics event base (not served by any registry): a name and ordered attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    private final String name;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    protected AnswersEvent(String name) { this.name = name; }

    @SuppressWarnings("unchecked")
    protected T put(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    public T putCustomAttribute(String key, String value) { return put(key, value); }

    public T putCustomAttribute(String key, Number value) { return put(key, value); }

    /** `name {key=value, ...}` in the order the attributes were put. */
    @Override
    public String toString() { return name + " " + attributes; }
}
