/*
 * Sends mail through EmailUtils to a GreenMail SMTP server on port 25 and reads back what that
 * server received. Each test starts and stops its own server, and the settings are reloaded from
 * the shipped file first. The cases are a single plain-text recipient, HTML sent to to, cc and bcc
 * lists containing a null, and calls with no address at all.
 */
package com.peldavan.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.peldavan.web.TestSettings;

import java.util.Arrays;
import java.util.Collections;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EmailUtilsTest {

    /**
     * A new server for each test instance, so the received messages start empty in every test.
     */
    private final GreenMail smtp = new GreenMail(new ServerSetup(25, "localhost", "smtp"));

    @Before
    public void start() throws Exception {
        // With no arguments, load copies the shipped settings unchanged and loads them, which
        // undoes changes made by other tests.
        TestSettings.load();
        smtp.start();
    }

    @After
    public void stop() {
        smtp.stop();
    }

    @Test
    public void sendsToOneAddress() throws Exception {
        EmailUtils.email("app@company.example", "pat@company.example", "Hello", "Text body", false);
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("Hello", mails[0].getSubject());
        assertTrue(mails[0].getContentType().startsWith("text/plain"));
        assertEquals("pat@company.example", mails[0].getAllRecipients()[0].toString());
    }

    @Test
    public void sendsHtmlToToCcAndBccSkippingNulls() throws Exception {
        EmailUtils.email("app@company.example", Arrays.asList("a@company.example", null, "b@company.example"),
            Collections.singletonList("c@company.example"), Collections.singletonList("d@company.example"),
            "Report", "<b>Body</b>", true);
        MimeMessage[] mails = smtp.getReceivedMessages();
        // The null in the to list is skipped, and GreenMail keeps one copy per recipient: two to,
        // one cc and one bcc give four.
        assertEquals(4, mails.length);
        assertEquals(2, mails[0].getRecipients(Message.RecipientType.TO).length);
        assertEquals("c@company.example", mails[0].getRecipients(Message.RecipientType.CC)[0].toString());
        assertTrue(mails[0].getContentType().startsWith("text/html"));
    }

    @Test
    public void noAddressSendsNothing() throws Exception {
        // The cast picks the single-address overload. A null address and an empty list are both
        // expected to send nothing.
        EmailUtils.email("app@company.example", (String) null, "Nobody", "Body", false);
        EmailUtils.email("app@company.example", Collections.emptyList(), "Nobody", "Body", false);
        assertEquals(0, smtp.getReceivedMessages().length);
    }
}
