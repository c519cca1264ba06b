package io.garnozo.platform.core.config;

/** Represents additional sources for configurations */
public interface ConfigSource {
    /**
     * This is a name identifying the source. No lookup method is declared here.
     */
    public String getName();
}
