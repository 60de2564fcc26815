package com.yandex.metrica;

/**
 * Stand-in for Yandex Metrica's config (the analytics library is not served by Maven Central).
 */
public class YandexMetricaConfig {
    final String apiKey;

    private YandexMetricaConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {
        private final String apiKey;

        Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        /**
         * This stub ignores both crash-reporting flags, which Yandex Metrica uses to switch crash
         * reports on or off.
         */
        public Builder withCrashReporting(boolean enabled) {
            return this;
        }

        public Builder withNativeCrashReporting(boolean enabled) {
            return this;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(apiKey);
        }
    }
}
