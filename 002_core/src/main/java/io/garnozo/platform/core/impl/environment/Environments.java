/*
 * Fixed catalog of deployment environments. Each environment has an id derived from the
 * ENVIRONMENT resource type, the ids of its database servers, and flags for production, preview,
 * dev and test.
 */
package io.garnozo.platform.core.impl.environment;

import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.environment.Environment;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.resource.ResourceType;

import java.util.Collection;
import java.util.List;

public interface Environments {

    ResourceType RT = ResourceTypes.ENVIRONMENT;

    enum Enum implements Environment {
        /**
         * Each constant points at DEFAULT_DB by id. Reading getId here initializes
         * DatabaseServers.Enum first.
         */
        DEV_LOCAL    ("1", List.of(DatabaseServers.Enum.DEFAULT_DB.getId())),
        PROD         ("2", List.of(DatabaseServers.Enum.DEFAULT_DB.getId())),
        PREVIEW      ("3", List.of(DatabaseServers.Enum.DEFAULT_DB.getId())),
        QA           ("4", List.of(DatabaseServers.Enum.DEFAULT_DB.getId())),
        DEV          ("5", List.of(DatabaseServers.Enum.DEFAULT_DB.getId()));


        final private String                    id;
        final private Collection<String>        databaseServerIds;
        /**
         * Read once at class initialization and defaults to false when the key is absent.
         */
        final static  private boolean           APP_IS_TEST_ENV =
            AppConfig.getBoolean("io.garnozo.platform.init.environment.is.test.enabled", false).get();

        Enum(String id, Collection<String> databaseServerIds) {
            this.id = RT.getResourceId(id);
            this.databaseServerIds = databaseServerIds;
        }

        @Override public String              getId() { return this.id; }
        @Override public boolean             isProduction() { return this == PROD; }
        @Override public boolean             isPreview() { return this == PREVIEW; }
        /**
         * Both DEV_LOCAL and DEV count as dev.
         */
        @Override public boolean             isDev() { return this == DEV_LOCAL || this == DEV; }
        /**
         * True for any environment except PROD when the config flag is on. For example, QA with
         * the flag off gives false, PREVIEW with it on gives true, and PROD always gives false.
         */
        @Override public boolean             isTest() { return this != PROD && APP_IS_TEST_ENV; }
        @Override public String              getName() { return name(); }
        public Collection<String>            getDatabaseServerIds() { return this.databaseServerIds; }
    }
}
