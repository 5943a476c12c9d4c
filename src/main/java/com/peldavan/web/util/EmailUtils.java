/*
 * Builds and sends SMTP e-mail through JavaMail, reading the server host and credentials from
 * PropertyManager on every send. The two shorter email overloads wrap their recipients in lists
 * and pass null CC and BCC lists to the full overload, which builds the session and the message.
 * getAddresses turns each list into an InternetAddress array, drops null entries, and returns null
 * when nothing usable is left. When all three arrays are null, the message is not sent and only a
 * warning is logged.
 */
package com.peldavan.web.util;

import com.peldavan.lhsd.util.PropertyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class EmailUtils
{

    private static final Logger logger = LogManager.getLogger(EmailUtils.class);
    
    /**
     * Property keys under which the SMTP settings are looked up in PropertyManager.
     */
    public static final String SMTP_HOST_PROPERTY = "smtp.host";
    public static final String SMTP_PROTOCOL_PROPERTY = "smtp.protocol";
    public static final String SMTP_USER_PROPERTY = "smtp.user";
    public static final String SMTP_PASS_PROPERTY = "smtp.pass";

    /**
     * Sends e-mail
     * @param fromEmailAddress
     * @param toEmailAddress
     * @param title
     * @param body
     * @throws javax.mail.MessagingException
     */
    public static void email(String  fromEmailAddress, 
                             String toEmailAddress, 
                             String title, 
                             String body,
                             boolean isHTML) throws MessagingException
    {
        // A null toEmailAddress still produces a one-element list. getAddresses then skips it and
        // returns null, and because CC and BCC are null as well, nothing is sent and only a
        // warning is logged.
        List  toList = new ArrayList();
        List  ccList = null;
        List bccList = null;
        toList.add(toEmailAddress);
        email(fromEmailAddress, toList, ccList, bccList, title, body, isHTML);
    }

    public static void email(String  fromEmailAddress, 
                             List    toEmailAddresses, 
                             String  title, 
                             String  body,
                             boolean isHTML) throws MessagingException
    {
        List  ccList = null;
        List bccList = null;
        email(fromEmailAddress, toEmailAddresses, ccList, bccList, title, body, isHTML);
    }
    /**
     * Sends e-mail
     * @param fromEmailAddress
     * @param toEmailAddresses
     * @param ccEmailAddresses
     * @param bccEmailAddresses
     * @param title
     * @param body
     * @throws javax.mail.MessagingException
     */
    public static void email(String  fromEmailAddress,
                             List    toEmailAddresses,
                             List    ccEmailAddresses,
                             List    bccEmailAddresses,
                             String  title,
                             String  body,
                             boolean isHTML) throws MessagingException
    {
        PropertyManager pm = PropertyManager.getInstance();

        // Properties rejects null values, so the host, user and pass properties must all be set,
        // or setProperty throws NullPointerException before any message is built.
        Properties emailProps = new Properties();
        //SMTP mailing host
        emailProps.setProperty("mail.smtp.host", pm.getProperty(SMTP_HOST_PROPERTY));
        //Transport protocol
        emailProps.setProperty("mail.transport.protocol", "smtp");
        //Mail user name
        emailProps.setProperty("mail.user", pm.getProperty(SMTP_USER_PROPERTY));
        //Mail user password
        emailProps.setProperty("mail.password", pm.getProperty(SMTP_PASS_PROPERTY));

        // A new session is built on each call, so the settings are read again from PropertyManager
        // each time rather than cached here.
        Session mySession = Session.getInstance(emailProps, null);
    
        mySession.setDebug(false); // You may want to change this for production runs
    
        //Create a new MimeMessage object (using the Session created above)
        Message msg = new MimeMessage(mySession);
        
      //Set From: address
        InternetAddress addressFrom = new InternetAddress(fromEmailAddress);

        //Set To address(es)
        InternetAddress[] addressTo = getAddresses(toEmailAddresses);
        
        //Set CC address(es)
        InternetAddress[] addressCc = getAddresses(ccEmailAddresses);
        
        //Set BCC address(es)
        InternetAddress[] addressBcc = getAddresses(bccEmailAddresses);

        // The From address has already been parsed above, so a malformed sender throws
        // AddressException even when there are no recipients. When all three arrays are null, the
        // method returns without sending and without throwing.
        if (addressTo==null &&
            addressCc==null &&
            addressBcc==null)
        {
            logger.warn("No addresses found for email titled:[" +title+ "]");
        }
        else
        {
            msg.setFrom(addressFrom);
            // Each recipient type is set only when its array exists, so an empty or all-null list
            // leaves that header out of the message.
            if (addressTo != null) msg.setRecipients(Message.RecipientType.TO, addressTo);
            if (addressCc != null) msg.setRecipients(Message.RecipientType.CC, addressCc);
            if (addressBcc != null) msg.setRecipients(Message.RecipientType.BCC, addressBcc);
        
            msg.addHeader("MyHeaderName", "myHeaderValue"); // You can add any header you want
        
            msg.setSubject(title);
            // isHTML only chooses the MIME type; the body string is passed on unchanged in both
            // cases.
            if (isHTML==true)
            {
                msg.setContent(body, "text/html"); // For a HTML email
            }
            else
            {
                msg.setContent(body, "text/plain"); // For a Text email
            }
            // Sends through the session's configured host and passes any MessagingException up to
            // the caller.
            Transport.send(msg);
        }            
    }

    /**
     * @param emailAddresses
     * @return the non-null addresses, or null if there are none
     * @throws javax.mail.internet.AddressException
     */
    private static InternetAddress[] getAddresses(List emailAddresses) throws AddressException
    {
        // Stays null for a null list, an empty list, or a list whose entries are all null.
        InternetAddress[] addressTo = null;
        if (emailAddresses != null)
        {
            int nonNullAddresses = 0;
            for (int i=0; i<emailAddresses.size(); i++)
            {
                if (emailAddresses.get(i)!=null)
                {
                    nonNullAddresses++;
                }                
            }
            if (nonNullAddresses > 0)
            {
                addressTo = new InternetAddress[nonNullAddresses];
                int index=0;
            		// The second pass advances index only on non-null entries, so the example
            		// above yields a two-element array with no null slots.
            		for (int i=0; i<emailAddresses.size(); i++)
            		{
                    if (emailAddresses.get(i)!=null)
                    {
                        // Each entry must be a String, or the cast throws ClassCastException. A
                        // malformed address makes the constructor throw AddressException, which
                        // aborts the whole send.
                        addressTo[index] = new InternetAddress((String)emailAddresses.get(i));
                        logger.info("Addresses: "+addressTo[index]);
            			        index++;
                    }
                }
            }
        }
        return addressTo;
    }
}
