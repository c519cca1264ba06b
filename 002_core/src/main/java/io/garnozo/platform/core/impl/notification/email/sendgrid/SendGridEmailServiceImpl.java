/*
 * Sends an HTML email through the SendGrid v3 mail-send API by building a JSON payload from the
 * request and posting it through the platform's external HTTP handler. The API key comes from
 * configuration through a SupplyOnce holder. The host can be overridden by a configuration
 * property that is read on each call. sendEmail returns false without contacting the API when no
 * key is configured. It also returns false when the HTTP call yields no output or body, or when
 * the status is anything but 202, and true otherwise.
 */
package io.garnozo.platform.core.impl.notification.email.sendgrid;

import io.garnozo.platform.core.egress.ExternalHttpRequest;
import io.garnozo.platform.core.impl.notification.email.BaseEmailServiceImpl;
import io.garnozo.platform.core.impl.request.http.HttpMethods;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.notification.email.EmailSend;
import io.garnozo.platform.core.notification.email.sendgrid.SendGridEmailService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.util.JsonUtils;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@ServiceBinding(service = "default", value = SendGridEmailService.class)
public class SendGridEmailServiceImpl extends BaseEmailServiceImpl implements SendGridEmailService {

    private static final Logger LOGGER = Logger.getLogger(SendGridEmailServiceImpl.class);

    private static final String SENDGRID_API_KEY_PROP =
            SendGridEmailService.class.getName() + ".apiKey";

    /**
     * The lookup passes null as the default, so a missing property gives null, which sendEmail
     * treats the same as an empty key.
     */
    private static final SupplyOnce<String> SENDGRID_API_KEY_SUPPLIER =
            SupplyOnce
                    .withSupplier(
                            () -> RynsConfiguration
                                    .get()
                                    .getProperty(SENDGRID_API_KEY_PROP, null));

    private static final String SENDGRID_API_CONTENT_TYPE = "application/json";

    private static final String SENDGRID_API_HOST = "https://api.sendgrid.com/v3/";

    /**
     * Overrides SENDGRID_API_HOST, e.g. "http://localhost:8091/v3/" for a stand-in.
     */
    private static final String SENDGRID_API_HOST_PROP =
            SendGridEmailService.class.getName() + ".apiHost";

    private static final String SENDGRID_API_MAIL_SEND_PATH = "mail/send";

    @Override
    public boolean sendEmail(RequestContext rc, EmailSend.In in) {
        // A missing or empty key stops here, before any payload is built, so no HTTP request is
        // made.
        String sendgridApiKey = SENDGRID_API_KEY_SUPPLIER.get();
        if (Strings.isNullOrEmpty(sendgridApiKey)) {
            LOGGER.warn(rc, "SendGrid.send was called, but SendGrid API key not configured.");
            return false;
        }
        // One personalization block holds every recipient, so all addresses get the same message;
        // for example, two addresses a and b give {"to":[{"email":a},{"email":b}]}. The (Object)
        // cast makes each map a Map<String, Object> so it fits the payload. Map.of throws
        // NullPointerException on a null address.
        List<Map<String, Object>> personalizations =
            List.of(Map.of("to",
                in.getToEmailAddresses().stream()
                    .map(e -> Map.of("email", (Object) e))
                    .collect(Collectors.toList())));
        Map<String, Object> from = Map.of("email", (Object) getFromEmailAddress(in));
        // The body is sent only as text/html. Because Map.of rejects null values, a null body here
        // or a null subject below throws instead of sending.
        List<Object> content =
            List.of(Map.of("type", "text/html", "value", getBody(rc, in)));
        Map<String, Object> body = Map.of(
            "personalizations", personalizations,
            "from", from,
            "subject", getSubject(rc, in),
            "content", content);

        ExternalHttpRequest.In.Buildable externalReq = new ExternalHttpRequest.In.Buildable();
        externalReq.referenceId.set(in.getReferenceId());
        // Unlike the key, the host property is read on every call.
        externalReq.url.set(RynsConfiguration.get().getProperty(SENDGRID_API_HOST_PROP, SENDGRID_API_HOST)
                + SENDGRID_API_MAIL_SEND_PATH);
        externalReq.body.set(JsonUtils.toJsonString(body));
        externalReq.method.set(HttpMethods.POST);
        externalReq.headers.put("Authorization", String.format("Bearer %s", sendgridApiKey));
        externalReq.headers.put("Content-Type", SENDGRID_API_CONTENT_TYPE);
        // InputHandler dispatches to whatever handler is bound for ExternalHttpRequest.In; a null
        // output or a null body is treated as a failed request.
        Output<ExternalHttpRequest.Out> externalResp = InputHandler.handle(rc, externalReq);
        if (externalResp == null || externalResp.getBody() == null) {
            LOGGER.error(rc, "Email send request failed");
            return false;
        }
        ExternalHttpRequest.Out externalRespInner = externalResp.getBody();
        // Only 202 counts as success; any other code, including 200, returns false.
        if (externalRespInner.getStatusCode() != 202) {
            LOGGER.error(rc, "Sendgrid API request failed");
            return false;
        }
        LOGGER.info(rc, "Sendgrid email successfully sent");
        return true;
    }
}
