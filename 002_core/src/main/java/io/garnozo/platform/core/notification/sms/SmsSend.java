/*
 * Holds the input for sending one SMS: a buildable parameter object with the recipient number, the
 * template resource, a reference id and external arguments. SmsService.send takes it as its
 * argument.
 */
package io.garnozo.platform.core.notification.sms;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceParam;

public interface SmsSend {
    static class In extends AbstractBuildable implements Input<SmsMessage> {
        /**
         * Type key that getInputType returns to identify this input class.
         */
        public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

        @Override
        public InputType<In> getInputType() {
            return REQUEST_TYPE;
        }

        /**
         * Each param gets this object as its owner.
         */
        public final StringParam toPhoneNumber = new StringParam(this);
        public final ResourceParam<SmsTemplate> smsTemplate = new ResourceParam<>(this);
        public final StringParam referenceId = new StringParam(this);
        /**
         * Arguments use a plain Param with no ParamConfig, unlike the data params of the
         * persistable create and update inputs.
         */
        public final Param<ResourceExternal> arguments = new Param<>(this);

        /**
         * Reads the current value of the referenceId param, so it changes whenever that param is
         * set.
         */
        public String getReferenceId() {
            return referenceId.get();
        }
    }
}
