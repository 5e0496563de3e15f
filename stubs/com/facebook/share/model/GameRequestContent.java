// Stand-in for the Facebook SDK (game requests, not rebuilt): what a game request sends.
package com.facebook.share.model;

public final class GameRequestContent {
    private final String message;
    private final String to;
    private final String title;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        to = builder.to;
        title = builder.title;
    }

    public String getMessage() {
        return message;
    }

    /** Comma-separated recipient ids, or null when none were named. */
    public String getTo() {
        return to;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String message;
        private String to;
        private String title;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
