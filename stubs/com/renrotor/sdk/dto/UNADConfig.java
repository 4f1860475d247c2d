// Stand-in for the ad SDK (com.renrotor.sdk) start options.
package com.renrotor.sdk.dto;

public class UNADConfig {
    private final boolean personalRecommandDisabled;
    private final boolean debug;

    private UNADConfig(boolean personalRecommandDisabled, boolean debug) {
        this.personalRecommandDisabled = personalRecommandDisabled;
        this.debug = debug;
    }

    public static class Builder {
        private boolean personalRecommandDisabled;
        private boolean debug;

        public Builder disablePersonalRecommand(boolean disable) {
            personalRecommandDisabled = disable;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public UNADConfig build() {
            return new UNADConfig(personalRecommandDisabled, debug);
        }
    }
}
