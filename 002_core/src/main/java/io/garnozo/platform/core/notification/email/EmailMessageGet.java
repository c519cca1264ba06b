/*
 * Handler that fetches a single email message by id and returns it as a one-element collection.
 * doValidate flags an id that is null or empty. doProcess looks the message up through the
 * EmailMessageManager bound to the request context. A missing message, or a RynsException from the
 * lookup, becomes a failure response code; otherwise the body is set and a success code is added.
 */
package io.garnozo.platform.core.notification.email;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Strings;

import java.util.Collection;
import java.util.List;

public interface EmailMessageGet {

        public static class In extends AbstractBuildable implements Input<Collection<EmailMessage>> {

                public static final InputType<In> TYPE = InputType.of(In.class);

                @Override
                public InputType<In> getInputType() {
                        return In.TYPE;
                }

                /**
                 * The only input field; doValidate treats it as required.
                 */
                public final StringParam id = new StringParam(this);

        }

        @HandlerBinding(In.class)
        public static class Handler implements SimpleHandler<In, Collection<EmailMessage>> {

                @Override
                public void doValidate(final RequestContext rc, final In in, final Output.Buildable<Collection<EmailMessage>> response) {
                        // A null id and an empty id both count as missing, and the field is
                        // reported under the name "id".
                        if (Strings.isNullOrEmpty(in.id.get())) {
                                response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "id");
                        }
                }

                @Override
                public void doProcess(final RequestContext rc, final In in, final Output.Buildable<Collection<EmailMessage>> out) {

                        final String emailMessageId = in.id.get();
                        final EmailMessageManager emailMessageManager = EmailMessageManager.get(rc);

                        try {
                                final EmailMessage emailMessage = emailMessageManager.getResource(rc, emailMessageId);
                                // A null lookup result means no message has this id; returning
                                // early leaves the body unset and adds no success code.
                                if (emailMessage == null) {
                                        out.addFailureResponseCode(rc, in, "emailMessage with id %s does not exist", emailMessageId);
                                        return;
                                }

                                // The output type is a collection, so the single message is
                                // wrapped in an immutable list; List.of would reject null, which
                                // the check above already rules out.
                                out.body.set(List.of(emailMessage));
                                out.addSuccessResponseCode(rc, in);

                        } catch (final RynsException e) {
                                // Lookup errors are not rethrown: they become a failure response
                                // code that carries the exception message.
                                out.addFailureResponseCode(rc, in, e.getMessage());
                        }

                }

        }

}
