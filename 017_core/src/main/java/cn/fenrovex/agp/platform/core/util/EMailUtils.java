/*
 * Sends one HTML e-mail over SMTP. MailSenderInfo carries the server, account, recipients and
 * content, and its getProperties turns them into javax.mail session properties. sendHtmlMail
 * builds a Session from those properties, fills a MimeMessage with a single HTML body part and
 * hands it to Transport.send. Login is added only when validate is set. The port chooses between
 * implicit SSL and STARTTLS, and the proxy fields optionally route the connection through SOCKS.
 */
package cn.fenrovex.agp.platform.core.util;

import cn.fenrovex.agp.platform.utils.StringUtils;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Sends e-mail over SMTP (javax.mail).
 */
public class EMailUtils {

    /**
     * Server, account and content of one mail.
     */
    public static class MailSenderInfo {
        private String mailServerHost;
        /**
         * Held as text; in getProperties a blank value or the literal "null" becomes 25.
         */
        private String mailServerPort = "25";
        private String fromAddress;
        /**
         * Each entry is trimmed and parsed as an InternetAddress, and all of them go on the To
         * line.
         */
        private List<String> toAddress;
        private String userName;
        private String password;
        /**
         * When true, mail.smtp.auth is on and sendHtmlMail logs in with userName and password.
         */
        private boolean validate = false;
        private String subject;
        private String content;
        /**
         * The proxy fields take effect only when this is true and proxyHost is not blank.
         */
        private boolean proxySet;
        private String proxyHost;
        /**
         * When null, no SOCKS port property is set.
         */
        private Integer proxyPort;

        /**
         * The javax.mail session properties of this mail.
         */
        Properties getProperties() {
            Properties p = new Properties();
            p.put("mail.transport.protocol", "smtp");
            p.put("mail.smtp.host", mailServerHost);
            p.put("mail.smtp.port", StringUtils.isBlank(mailServerPort) || "null".equals(mailServerPort) ? "25" : mailServerPort);
            p.put("mail.smtp.auth", validate ? "true" : "false");
            // Compares the stored field, not the defaulted value. 465 or 994 switch on implicit
            // SSL; any other value, blank included, asks for STARTTLS.
            if ("465".equals(mailServerPort) || "994".equals(mailServerPort)) {
                p.put("mail.smtp.ssl.enable", "true");
            } else {
                p.put("mail.smtp.starttls.enable", "true");
            }
            if (proxySet && !StringUtils.isBlank(proxyHost)) {
                // mail.smtp.socks.host sends the SMTP connection through a SOCKS proxy.
                p.put("mail.smtp.socks.host", proxyHost);
                if (proxyPort != null)
                    p.put("mail.smtp.socks.port", String.valueOf(proxyPort));
            }
            return p;
        }

        public String getMailServerHost() {
            return mailServerHost;
        }

        public void setMailServerHost(String mailServerHost) {
            this.mailServerHost = mailServerHost;
        }

        public String getMailServerPort() {
            return mailServerPort;
        }

        public void setMailServerPort(String mailServerPort) {
            this.mailServerPort = mailServerPort;
        }

        public String getFromAddress() {
            return fromAddress;
        }

        public void setFromAddress(String fromAddress) {
            this.fromAddress = fromAddress;
        }

        public List<String> getToAddress() {
            return toAddress;
        }

        public void setToAddress(List<String> toAddress) {
            this.toAddress = toAddress;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public boolean isValidate() {
            return validate;
        }

        /**
         * Takes a Boolean so that null means false instead of failing on unboxing.
         */
        public void setValidate(Boolean validate) {
            this.validate = validate != null && validate;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isProxySet() {
            return proxySet;
        }

        public void setProxySet(boolean proxySet) {
            this.proxySet = proxySet;
        }

        public String getProxyHost() {
            return proxyHost;
        }

        public void setProxyHost(String proxyHost) {
            this.proxyHost = proxyHost;
        }

        public Integer getProxyPort() {
            return proxyPort;
        }

        public void setProxyPort(Integer proxyPort) {
            this.proxyPort = proxyPort;
        }
    }

    /**
     * Sends the content as an HTML mail; true when the server accepted it. Errors of the mail
     * server are thrown as MessagingException.
     */
    public static boolean sendHtmlMail(MailSenderInfo info) throws MessagingException {
        // Without validate, no Authenticator is passed and no login is attempted.
        Authenticator authenticator = null;
        if (info.isValidate()) {
            // Read once into finals that the anonymous Authenticator captures, so setter calls
            // after this point do not change this mail.
            final String user = info.getUserName();
            final String pass = info.getPassword();
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, pass);
                }
            };
        }
        // Session.getInstance builds a new session from these properties on each call, not the
        // shared default one.
        Session session = Session.getInstance(info.getProperties(), authenticator);
        MimeMessage message = new MimeMessage(session);
        // A malformed sender throws AddressException, a MessagingException, before the recipients
        // are checked.
        message.setFrom(new InternetAddress(info.getFromAddress()));
        List<String> to = info.getToAddress();
        // A null or empty list is refused before any connection is made.
        if (to == null || to.isEmpty())
            throw new MessagingException("No recipient");
        InternetAddress[] addresses = new InternetAddress[to.size()];
        for (int i = 0; i < to.size(); i++)
            addresses[i] = new InternetAddress(to.get(i).trim());
        message.setRecipients(Message.RecipientType.TO, addresses);
        // The subject is encoded as UTF-8 so that non-ASCII text survives in the header.
        message.setSubject(info.getSubject(), StandardCharsets.UTF_8.name());
        message.setSentDate(new Date());
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart html = new MimeBodyPart();
        // Null content becomes an empty body; the part is declared as UTF-8 HTML.
        html.setContent(info.getContent() == null ? "" : info.getContent(), "text/html; charset=utf-8");
        multipart.addBodyPart(html);
        message.setContent(multipart);
        // Transport.send connects, sends and closes, and throws on any refusal, so this method
        // either returns true or throws.
        Transport.send(message);
        return true;
    }
}
