/*
 * Text value with optional per-language variants, filled in through a mutable builder and then
 * frozen into an immutable implementation. Variants are keyed by language id. A lookup for a null
 * language, or for a language with no variant, falls back to the default text, and get returns
 * that default too.
 */
package io.garnozo.platform.core.i18n;

import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Value;

import java.util.HashMap;
import java.util.Map;

public interface I18nText extends Value<String> {
    String getText(Language language);

    static I18nText of(String text) {
        return new I18nText.Builder().setText(text).build();
    }

    class Builder {
        private String text;
        /**
         * Keyed by Language.getId; setting the same language twice keeps the later text.
         */
        private final Map<String, String> texts = new HashMap<>();

        public I18nText build() {
            return new Impl(this);
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setText(Language language, String text) {
            this.texts.put(language.getId(), text);
            return this;
        }

        private static class Impl implements I18nText {
            private final String text;
            private final Map<String, String> texts;

            private Impl(I18nText.Builder builder) {
                this.text = builder.text;
                // Map.copyOf snapshots the entries, so later builder calls don't change an already
                // built text. It throws on a null key or value, so setText with a null text for a
                // language makes build fail.
                this.texts = Map.copyOf(builder.texts);
            }

            @Override
            public String getText(Language language) {
                // Example: with default "Hi" and a variant stored under id "fr", the language with
                // that id gets its variant, while any other language or null gets "Hi".
                return Optional2.ofNullSafe(language)
                        .map(l -> this.texts.get(l.getId()))
                        .orElse(this.text);
            }

            @Override
            public String get() {
                return this.text;
            }
        }
    }

}
