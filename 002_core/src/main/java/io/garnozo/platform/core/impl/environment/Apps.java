/*
 * Lists the platform's built-in applications, and each constant also serves as a User. Ids come
 * from the application resource type, and credentials and URLs come from AppConfig. Client id and
 * secret are read eagerly while the enum initializes. Base URLs and the authentication provider
 * are computed on first access through SupplyOnce and then reused. A static block indexes the apps
 * by client id for valueOfClientId.
 */
package io.garnozo.platform.core.impl.environment;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.application.ApplicationManager;
import io.garnozo.platform.core.authentication.AuthenticationProvider;
import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.impl.authentication.RynsS2SAuthenticationProviderImpl;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public interface Apps {

    ResourceType RT = ResourceTypes.APPLICATION;

    enum Enum implements Application, User {
        ryns_platform    ("1", "rpt"),
        shared_web       ("2.1", "rsw"),
        registry         ("3", "rra"),
        authentication   ("4", "ran"),
        identity         ("5", "ria"),
        authorization    ("6", "raz"),
        gateway          ("7", "rgw")
        ;

        final public static Map<String, Enum> BY_CLIENT_ID = new HashMap<>();

        private final String                            id, code, clientId, clientSecret;
        private final SupplyOnce<String>                externalBaseUrl, internalBaseUrl;
        private final SupplyOnce<AuthenticationProvider> authenticationProvider;

        Enum(String id, String code) {
            // Every config key below is built from this derived id rather than from the short
            // number, for example "<id>.clientId".
            this.id                  = RT.getResourceId(id);
            this.code                = code;
            this.externalBaseUrl     = SupplyOnce.withSupplier(() -> baseUrl(this.id, "external"));
            this.internalBaseUrl     = SupplyOnce.withSupplier(() -> baseUrl(this.id, "internal"));
            // Read during enum initialization, so AppConfig must be able to answer before
            // Apps.Enum is first touched.
            this.clientId            = AppConfig.getString(this.id + ".clientId").get();
            this.clientSecret        = AppConfig.getString(this.id + ".clientSecret").get();
            // Deferred because resolving the provider asks ApplicationManager for the current
            // application, which is only consulted on first use.
            this.authenticationProvider = SupplyOnce.withSupplier(() -> authenticationProvider(this));

        }

        static {
            // Apps with a null or empty client id are left out. If two apps share a client id, the
            // later constant in values() order overwrites the earlier one.
            for(Enum app : values())
                if (!Strings.isNullOrEmpty(app.clientId))
                    BY_CLIENT_ID.put(app.clientId, app);
        }

        /**
         * Only the current application builds its own S2S provider, keyed by the hex form of its
         * id. Any other app returns the current app's provider. That call fills the current app's
         * own SupplyOnce through the first branch, so every app shares one provider.
         */
        private static AuthenticationProvider authenticationProvider(Enum app) {
            return switch(app) {
                default -> {
                    var currentApp = Optional2.ofNullSafeCast(ApplicationManager.currentApplication(SimpleRequestContext.NC), Enum.class);
                    if (Objects.equals(app, currentApp.get())) {
                        yield RynsS2SAuthenticationProviderImpl.builder(ResourceTypes.AUTHN_PROVIDERS_RYNS_S2S, Strings.toHexString(app.getId()))
                            .setApp(Utils.castOrNull(ApplicationManager.currentApplication(SimpleRequestContext.NC), Enum.class))
                            .setName(app.name())
                            .build();
                    }
                    else
                        yield currentApp.map(Enum::getAuthenticationProvider).get();
                }
            };
        }

        /**
         * Tries "<id>.<prefix>.baseUrl" first and falls back to "<id>.baseUrl" when that value is
         * null or empty. For example, getExternalBaseUrl looks up "<id>.external.baseUrl" and then
         * "<id>.baseUrl".
         */
        private static String baseUrl(String id, String prefix) {
            String url = AppConfig.getString(id + "." + prefix + ".baseUrl").get();
            if (!Strings.isNullOrEmpty(url)) return url;

            return AppConfig.getString(id + ".baseUrl").get();
        }

        @Override public String      getId() { return id; }
        @Override public String      getName() { return name(); }
        public String                getExternalBaseUrl() { return this.externalBaseUrl.get(); }
        public String                getInternalBaseUrl() { return this.internalBaseUrl.get(); }
        public String                getClientId() { return clientId; }
        public String                getClientSecret() { return clientSecret; }
        /**
         * Triggers the lazy provider resolution and returns its id through Resource.idOrNull.
         */
        @Override public String      getAuthenticationProviderId() { return Resource.idOrNull(authenticationProvider.get()); }
        public AuthenticationProvider getAuthenticationProvider() { return authenticationProvider.get(); }
        @Override public String      getSlug() { return name(); }
        /**
         * As a User, the app's user name is its client id.
         */
        @Override public String      getUserName() { return clientId; }
        @Override public String      getCode() { return code; }

        /**
         * Returns null for an unknown client id, including the ids of apps skipped by the static
         * block.
         */
        public static Enum valueOfClientId(String clientId) { return BY_CLIENT_ID.get(clientId); }


        /**
         * No app constant is ever reported as disabled.
         */
        @Override public boolean     isDisabled() { return false; }
    }

}
