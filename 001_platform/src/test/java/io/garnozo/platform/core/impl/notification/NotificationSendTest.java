/*
 * Starts the program, launches a stub process per service through StubProcess, and points that
 * service's base URL system property at it, so the real send handlers talk to the stub. Each stub
 * is given an output file under the JUnit temp dir, and the tests compare that file's JSON lines
 * with the expected messages. A second stub started with a different credential makes the next
 * send fail and leaves its own file uncreated. The email test also reads the stored message back
 * through the admin email-message route.
 */
package io.garnozo.platform.core.impl.notification;

import io.garnozo.platform.common.AdminRoutesTest;
import io.garnozo.platform.common.init.StartedProgram;
import io.garnozo.platform.common.init.StubProcess;
import io.garnozo.platform.core.impl.notification.email.EmailTemplateImpl;
import io.garnozo.platform.core.impl.notification.sms.SmsTemplateImpl;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.notification.email.EmailMessage;
import io.garnozo.platform.core.notification.email.EmailSend;
import io.garnozo.platform.core.notification.email.EmailTemplate;
import io.garnozo.platform.core.notification.sms.SmsSend;
import io.garnozo.platform.core.notification.sms.SmsTemplate;
import io.garnozo.platform.core.notification.sms.TwilioSmsService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.resource.ResourceExternalMap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Email through SendGridEmailServiceImpl (the EmailService of the test settings) and SMS through
 * TwilioSmsServiceImpl, each to its stand-in in stubs/, whose base URL setting the test sets.
 */
class NotificationSendTest {

    /**
     * These are the system properties the two services read their base URL from; standIn
     * overwrites them each time it starts a stub.
     */
    private static final String SENDGRID_HOST = "io.garnozo.platform.core.notification.email.sendgrid.SendGridEmailService.apiHost";
    private static final String TWILIO_HOST = "io.garnozo.platform.notification.twilio.api.host";

    @TempDir
    Path dir;

    @Test
    void emailThroughSendGridToTwoRecipients() throws Exception {
        StartedProgram.start();
        RequestContext rc = SimpleRequestContext.nc();
        EmailTemplate template = EmailTemplateImpl.builder(ResourceTypes.NOTIFICATION_EMAIL_TEMPLATE, "test")
                .setFromEmailAddress("noreply@example.com").setSubject("Hello ${name}").setBody("<p>Code ${code}</p>").build();
        // The key and outbox path are the stub's arguments; the later run with another-key fails,
        // so the key given here must match what the service sends.
        standIn(SENDGRID_HOST, "/v3/", "SendGridStandIn.java", "test-sendgrid-key", dir.resolve("outbox").toString());

        Output<EmailMessage> sent = InputHandler.handle(rc, email(template));
        assertTrue(Output.isSuccess(sent), Output.loggableResponseCodes(sent));
        String mail = ",\"from\":\"noreply@example.com\",\"subject\":\"Hello Ann\",\"type\":\"text/html\","
                + "\"value\":\"\\u003cp\\u003eCode 42\\u003c/p\\u003e\"}";
        assertEquals(List.of("{\"to\":\"ann@example.com\"" + mail, "{\"to\":\"bob@example.com\"" + mail),
                Files.readAllLines(dir.resolve("outbox")));

        // The stored message's id is URL-encoded and looked up through the admin route with an
        // authenticated request, and the page must list the second recipient.
        String id = sent.getBody().getId();
        HttpResponse<String> read = HttpClient.newHttpClient().send(
                AdminRoutesTest.request("email-message?id=" + AdminRoutesTest.enc(id), true).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, read.statusCode(), read.body());
        assertTrue(read.body().contains("bob@example.com"), read.body());

        standIn(SENDGRID_HOST, "/v3/", "SendGridStandIn.java", "another-key", dir.resolve("other").toString());
        // The same input now fails against the stub with the other key, and that stub's output
        // file never comes into being.
        assertTrue(Output.isFailure(InputHandler.handle(rc, email(template))));
        assertFalse(Files.exists(dir.resolve("other")));
    }

    @Test
    void smsThroughTwilioAndWithNoSmsService() throws Exception {
        StartedProgram.start();
        RequestContext rc = SimpleRequestContext.nc();
        SmsTemplate template = SmsTemplateImpl.builder(ResourceTypes.NOTIFICATION_SMS_TEMPLATE, "test")
                .setMessage("Your code is ${code}").build();
        // The stub takes an account id, an auth token and an output path, in that order.
        standIn(TWILIO_HOST, "/2010-04-01", "TwilioStandIn.java", "ACtest", "test-twilio-token", dir.resolve("sms").toString());
        // Calling the service directly yields a plain boolean instead of an Output, so it works
        // even though no SmsService is configured.
        TwilioSmsService twilio = TwilioSmsService.get(rc);
        assertTrue(twilio.send(rc, sms(template)));
        // The from number is not in the input, so it comes from the settings; ${code} is filled
        // with 42.
        assertEquals(List.of("{\"account_sid\":\"ACtest\",\"from\":\"+15550001111\",\"to\":\"+15551234567\",\"body\":\"Your code is 42\"}"),
                Files.readAllLines(dir.resolve("sms")));

        standIn(TWILIO_HOST, "/2010-04-01", "TwilioStandIn.java", "ACtest", "another-token", dir.resolve("other").toString());
        // With a stub expecting another token, send reports failure by returning false instead of
        // throwing.
        assertFalse(twilio.send(rc, sms(template)));

        // The test settings name no SmsService.
        assertTrue(Output.isFailure(InputHandler.handle(rc, sms(template))));
    }

    /**
     * Starts the stand-in and points the base URL setting at it.
     */
    private static void standIn(String urlKey, String path, String javaFileName, String... args) throws Exception {
        // StubProcess.start returns the stub's port, and the API path is appended so the property
        // holds the full base URL.
        System.setProperty(urlKey, "http://localhost:" + StubProcess.start(javaFileName, args) + path);
    }

    /**
     * Both recipients share one template and the same name and code arguments.
     */
    private static EmailSend.In email(EmailTemplate template) {
        EmailSend.In.Buildable in = new EmailSend.In.Buildable();
        in.toEmailAddresses.set(List.of("ann@example.com", "bob@example.com"));
        in.emailTemplate.set(template);
        in.arguments.set(new ResourceExternalMap(Map.of("name", "Ann", "code", "42")));
        return in;
    }

    /**
     * A single recipient, with only the code argument filled.
     */
    private static SmsSend.In sms(SmsTemplate template) {
        SmsSend.In in = new SmsSend.In();
        in.toPhoneNumber.set("+15551234567");
        in.smsTemplate.set(template);
        in.arguments.set(new ResourceExternalMap(Map.of("code", "42")));
        return in;
    }
}
