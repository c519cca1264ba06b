/*
 * Sends an SMS through the Twilio Messages API. It fills the template, encodes Body, From and To
 * as a form body, and posts it with HTTP Basic authentication built from the account SID and auth
 * token. Credentials, sender number and the account-specific path are read from AppConfig once, in
 * the constructor, while the host is read on every send. send returns false when encoding fails,
 * when the HTTP call yields no output or body, or when the status is anything but 201.
 * filterArguments passes arguments through unchanged.
 */
package io.garnozo.platform.core.impl.notification.sms;

import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.egress.ExternalHttpRequest;
import io.garnozo.platform.core.impl.request.http.HttpMethods;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.notification.sms.SmsSend;
import io.garnozo.platform.core.notification.sms.TwilioSmsService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.util.Strings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

@ServiceBinding(service = "default", value = TwilioSmsService.class)
public class TwilioSmsServiceImpl implements TwilioSmsService {

    private static final Logger LOGGER = Logger.getLogger(TwilioSmsServiceImpl.class);

    private static final String TWILIO_API_CONTENT_TYPE = "application/x-www-form-urlencoded";

    /**
     * Has no trailing slash because twilioSendMessagePath begins with one.
     */
    private static final String TWILIO_API_HOST = "https://api.twilio.com/2010-04-01";

    /**
     * Overrides TWILIO_API_HOST, e.g. "http://localhost:8092/2010-04-01" for a stand-in.
     */
    private static final String TWILIO_API_HOST_PROP = "io.garnozo.platform.notification.twilio.api.host";

    private final String accountSid;

    private final String authToken;

    private final String twilioFromPhoneNumber;

    private final String twilioSendMessagePath;

    public TwilioSmsServiceImpl() {
        // Credentials are loaded in every environment.
        accountSid = AppConfig.getString("io.garnozo.platform.notification.twilio.account.sid").get();
        authToken = AppConfig.getString("io.garnozo.platform.notification.twilio.auth.token").get();
        twilioFromPhoneNumber = AppConfig.getString("io.garnozo.platform.notification.twilio.phone.number").get();
        // The path embeds the SID; for example, SID abc gives /Accounts/abc/Messages.json. It is
        // null when no SID is configured.
        twilioSendMessagePath = accountSid != null
                ? String.format("/Accounts/%s/Messages.json", accountSid)
                : null;
    }

    /**
     * Fills the template message's named tokens from in.arguments; the template must be set.
     */
    protected String getFormattedMessage(SmsSend.In in) {
        return Strings.formatWithNamedTokens(
                in.smsTemplate.get().getMessage(),
                in.arguments.get());
    }

    // Builds a form-urlencoded body, skipping null values
    protected String getDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        // Entries come out in HashMap iteration order, which is unspecified. The & is written
        // before every written entry except the first, so skipped nulls leave no stray separator;
        // for example, {To=+15551234567, From=null} gives To=%2B15551234567.
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                if (first)
                    first = false;
                else
                    result.append("&");
                // UTF-8 is a charset every Java platform must support, so the declared
                // UnsupportedEncodingException is not expected from these calls.
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return result.toString();
    }

    @Override
    public boolean isHealthy(RequestContext rc) {
        return true;
    }

    @Override
    public boolean send(RequestContext rc, SmsSend.In in) {
        String messageBody = getFormattedMessage(in);
        String toPhoneNumber = in.toPhoneNumber.get();

        // Joined as sid:token and then Base64-encoded for the Basic Authorization header.
        String authHeaderValue = String.format("%s:%s", accountSid, authToken);
        // A null From is dropped by getDataString and not sent as an empty value.
        HashMap<String, String> externalRequestBody = new HashMap<String, String>() {
            {
                put("Body", messageBody);
                put("From", twilioFromPhoneNumber);
                put("To", toPhoneNumber);
            }
        };
        ExternalHttpRequest.In.Buildable externalReq = new ExternalHttpRequest.In.Buildable();
        // The configured or default host is joined directly to the account path, so an override
        // must also omit the trailing slash.
        externalReq.url.set(AppConfig.getString(TWILIO_API_HOST_PROP, TWILIO_API_HOST).get() + twilioSendMessagePath);
        try {
            externalReq.body.set(getDataString(externalRequestBody));
        } catch (UnsupportedEncodingException e) {
            LOGGER.error(rc, e, "Cannot set request body for Twilio SMS send API request");
            return false;
        }
        externalReq.referenceId.set(in.getReferenceId());
        externalReq.method.set(HttpMethods.POST);
        externalReq.headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(authHeaderValue.getBytes()));
        externalReq.headers.put("Content-Type", TWILIO_API_CONTENT_TYPE);
        Output<ExternalHttpRequest.Out> externalResp = InputHandler.handle(rc, externalReq);
        if (externalResp == null || externalResp.getBody() == null) {
            LOGGER.error(rc, "Twilio SMS send request failed");
            return false;
        }
        ExternalHttpRequest.Out externalRespInner = externalResp.getBody();
        // Only 201 counts as success; any other code, including 200, returns false.
        if (externalRespInner.getStatusCode() != 201) {
            LOGGER.error(rc, "Twilio send message API request failed");
            return false;
        }
        LOGGER.info(rc, "SMS successfully sent");
        return true;
    }

    @Override
    public ResourceExternal filterArguments(ResourceExternal arguments) {
        // Keeps every argument, so the send handler stores them all with the record.
        return arguments;
    }
}
