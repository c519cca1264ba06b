/*
 * Language resource with two values, a display name and a language code. Callers get a Builder for
 * a resource type and instance id, set both values, and call build. build copies the values into
 * final fields, and JavaResource takes whatever it needs from the same builder.
 */
package io.garnozo.platform.core.impl.i18n;

import io.garnozo.platform.core.i18n.Language;
import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.resource.ResourceType;

public class LanguageImpl extends JavaResource implements Language {

    private final String name;
    private final String language;

    public static Builder builder(ResourceType resourceType, String instanceId) {
        return new Builder(resourceType, instanceId);
    }

    /**
     * This constructor is private, so instances come only from Builder.build. Any value never set
     * on the builder arrives here as null.
     */
    private LanguageImpl(Builder builder) {
        super(builder);
        this.name = builder.name;
        this.language = builder.language;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    public static class Builder extends JavaResource.Builder {
        private String name;
        private String language;

        /**
         * This is private too, so static builder() is the only way to start one.
         */
        private Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        @Override
        public LanguageImpl build() {
            return new LanguageImpl(this);
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Languages stores two-letter codes such as "en", "zh" and "es" here.
         */
        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }
    }
}
