/*
 * Input for setting up a user's trace: the target user and how many minutes until the trace
 * expires. In reports TYPE as its input type. In.Buildable fills both values from parameters, and
 * PC_USER turns the raw user argument into a User.
 */
package io.garnozo.platform.core.logging;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.IntegerParam;
import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceParam;
import io.garnozo.platform.core.user.User;

public interface UserTraceConfigSet {

    interface In extends Input<UserTraceConfig> {

        InputType<In> TYPE = InputType.of(In.class);

        @Override
        default InputType<In> getInputType() {
            return TYPE;
        }

        User getUser();

        int getTraceExpiresInMinutes();

        class Buildable extends AbstractBuildable implements In {

            private static final ParamConfig<User> PC_USER = new ParamConfig.Builder<User>()
                    .setTypeClass(User.class)
                    .setParser((rc, o) -> {
                        // The literal "none" maps to User.NONE before any lookup. Every other
                        // value is resolved by filterUserByUsernameOrId.
                        if ("none".equals(o)) {
                            return User.NONE;
                        }
                        return User.filterUserByUsernameOrId(rc, o);
                    })
                    .build();

            /**
             * Public final parameters bound to this builder through the constructor argument; the
             * getters below read them.
             */
            public final ResourceParam<User> user = new ResourceParam<>(this, PC_USER);
            public final IntegerParam traceExpiresInMinutes = new IntegerParam(this);

            @Override
            public User getUser() {
                return user.get();
            }

            @Override
            public int getTraceExpiresInMinutes() {
                return traceExpiresInMinutes.get();
            }
        }
    }
}
