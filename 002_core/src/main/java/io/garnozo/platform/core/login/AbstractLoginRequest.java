/*
 * Base for login request inputs. It carries the application being logged into and a referrer
 * string, both registered as hidden parameters on this buildable. Subclasses inherit the two
 * params and read their values through the getters.
 */
package io.garnozo.platform.core.login;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.resource.ResourceParam;

public abstract class AbstractLoginRequest extends AbstractBuildable {

        /**
         * Reuses the application-by-id lookup config with a "hidden" UI hint added; being static,
         * one config is shared by every request instance.
         */
        private static final ParamConfig<Application> HIDDEN_APP_ID = new ParamConfig.Builder<>(Application.PC_APPLICATION_BY_ID).setUiHint("hidden").build();

        /**
         * Resolved from an application id through HIDDEN_APP_ID; getApplication returns whatever
         * the param currently holds.
         */
        public final ResourceParam<Application> application = new ResourceParam<>(this, HIDDEN_APP_ID);
        public final StringParam referrer = new StringParam(this, StringParam.HIDDEN_INPUT);

        public Application getApplication() {
                return application.get();
        }

        public String getReferrer() {
                return referrer.get();
        }

}
