/*
 * Input describing one outgoing email whose output type is EmailMessage. It holds to, cc and bcc
 * address lists, a sender address, the template to render, a caller reference id and the template
 * arguments. The In interface declares only the read side; In.Buildable backs each getter with a
 * param registered on itself. Callers set the public params and then hand the object to
 * EmailService.sendEmail. Each getter returns its param's current value directly, with no defaults
 * and no checks.
 */
package io.garnozo.platform.core.notification.email;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.ListParam;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceParam;

import java.util.Collection;

public interface EmailSend {

        public interface In extends Input<EmailMessage> {

                /**
                 * One type key shared by every In implementation through the default getInputType.
                 */
                public static final InputType<In> TYPE = InputType.of(In.class);

                @Override
                default InputType<In> getInputType() {
                        return In.TYPE;
                }

                Collection<String> getToEmailAddresses();

                Collection<String> getCcEmailAddresses();

                Collection<String> getBccEmailAddresses();

                /**
                 * EmailTemplate also declares a sender address; this interface does not choose
                 * between the two.
                 */
                String getFromEmailAddress();

                /**
                 * Holds the template resource itself, unlike EmailMessage, which keeps only a
                 * template id.
                 */
                EmailTemplate getEmailTemplate();

                String getReferenceId();

                ResourceExternal getArguments();

                /**
                 * Settable implementation: every getter reads the matching public param, so a
                 * value set on a param is what the getter reports.
                 */
                public static class Buildable extends AbstractBuildable implements In {

                        /**
                         * The three address lists are ListParam<String>, and their getters expose
                         * them as Collection<String>.
                         */
                        public final ListParam<String> toEmailAddresses = new ListParam<>(this);
                        public final ListParam<String> ccEmailAddresses = new ListParam<>(this);
                        public final ListParam<String> bccEmailAddresses = new ListParam<>(this);
                        public final StringParam fromEmailAddress = new StringParam(this);
                        public final ResourceParam<EmailTemplate> emailTemplate = new ResourceParam<>(this);
                        public final StringParam referenceId = new StringParam(this);
                        /**
                         * A plain Param, because the arguments are a ResourceExternal rather than
                         * a string or a resource.
                         */
                        public final Param<ResourceExternal> arguments = new Param<>(this);

                        @Override
                        public Collection<String> getToEmailAddresses() {
                                return this.toEmailAddresses.get();
                        }

                        @Override
                        public Collection<String> getCcEmailAddresses() {
                                return this.ccEmailAddresses.get();
                        }

                        @Override
                        public Collection<String> getBccEmailAddresses() {
                                return this.bccEmailAddresses.get();
                        }

                        @Override
                        public String getFromEmailAddress() {
                                return this.fromEmailAddress.get();
                        }

                        @Override
                        public EmailTemplate getEmailTemplate() {
                                return this.emailTemplate.get();
                        }

                        @Override
                        public String getReferenceId() {
                                return this.referenceId.get();
                        }

                        @Override
                        public ResourceExternal getArguments() {
                                return this.arguments.get();
                        }

                }

        }

}
