// Stand-in for the Pollfish SDK (not the real SDK): the init parameters.
package com.pollfish.builder;

public class Params {
    private final Builder builder;

    private Params(Builder builder) {
        this.builder = builder;
    }

    /**
     * In this stub these settings reach only this log text, while the Pollfish SDK acts on them,
     * such as releaseMode choosing live or test surveys.
     */
    @Override
    public String toString() {
        return "key=" + builder.apiKey + " rewardMode=" + builder.rewardMode + " releaseMode=" + builder.releaseMode
                + " requestUUID=" + builder.requestUUID + " clickId=" + builder.clickId;
    }

    public static class Builder {
        private final String apiKey;
        private boolean rewardMode;
        private boolean releaseMode;
        private String requestUUID;
        private String clickId;

        public Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder rewardMode(boolean rewardMode) {
            this.rewardMode = rewardMode;
            return this;
        }

        public Builder releaseMode(boolean releaseMode) {
            this.releaseMode = releaseMode;
            return this;
        }

        public Builder requestUUID(String requestUUID) {
            this.requestUUID = requestUUID;
            return this;
        }

        public Builder clickId(String clickId) {
            this.clickId = clickId;
            return this;
        }

        public Params build() {
            return new Params(this);
        }
    }
}
