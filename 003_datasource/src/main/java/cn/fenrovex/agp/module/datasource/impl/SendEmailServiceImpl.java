/*
 * Sends an HTML email using SMTP settings that are read once from the default configuration and
 * kept in a static SmtpConfig. sendEmail gets those settings from getSmtpConfig and rejects the
 * call when they are incomplete. It copies the server, port, credentials and any proxy settings
 * into an EMailUtils.MailSenderInfo, then adds the recipients, subject and body from the
 * EmailArgument. EMailUtils.sendHtmlMail's result is wrapped in a MobileBoolean, and any exception
 * it throws becomes an AppException.
 */
package cn.fenrovex.agp.module.datasource.impl;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.core.util.EMailUtils;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.EmailService;
import cn.fenrovex.agp.service.model.email.EmailArgument;

import org.springframework.stereotype.Service;

@Service
public class SendEmailServiceImpl implements EmailService {

    /**
     * 默认邮件主题，如果未提供主题，将使用此值
     */
    private static final String Subject = "新邮件";

    /**
     * SMTP设置
     */
    private static SmtpConfig smtpConfig = null;

    public MobileBoolean sendEmail(EmailArgument arg) {
        SmtpConfig config = getSmtpConfig();

        // getSmtpConfig already substitutes the login name for a blank from address, so in
        // practice this throws exactly when the login name is blank.
        if (StringUtils.isBlank(config.getSmtpFromEmail()) || StringUtils.isBlank(config.getSmtpLoginName()))
            throw new AppException("未配置SMTP信息！");

        EMailUtils.MailSenderInfo mailInfo = new EMailUtils.MailSenderInfo();
        mailInfo.setMailServerHost(config.getSmtpServer());
        mailInfo.setMailServerPort(String.valueOf(config.getSmtpPort()));
        // smtpValidate starts as true and getSmtpConfig never changes it, so the shared config
        // passes true here; a null value would leave MailSenderInfo's own default.
        if(config.getSmtpValidate() != null)
            mailInfo.setValidate(config.getSmtpValidate());
        mailInfo.setFromAddress(config.getSmtpFromEmail());
        mailInfo.setUserName(config.getSmtpLoginName());
        mailInfo.setPassword(config.getSmtpPassword());

        // Proxy settings are applied only when the flag converts to true; getSmtpConfig fills none
        // of the proxy fields.
        if (Convert.toBoolean(config.getIsSmtpUseProxyServer())) {
            mailInfo.setProxySet(true);
            mailInfo.setProxyHost(config.getSmtpProxyServer());
            mailInfo.setProxyPort(config.getSmtpProxyPort());
            // A non-null proxy user id replaces the SMTP login name and password set above, so
            // MailSenderInfo carries the proxy account instead.
            if(config.getSmtpProxyUserId()!= null)
            {
                mailInfo.setUserName(config.getSmtpProxyUserId());
                mailInfo.setPassword(config.getSmtpProxyPassword());
            }
        }

        // Recipients arrive as one comma-separated string, e.g. "a,b" becomes a two-item list;
        // when blank, no recipient list is set at all.
        if(!StringUtils.isBlank(arg.getMails()))
            mailInfo.setToAddress(StringUtils.spiltToList(arg.getMails(),','));
        mailInfo.setSubject(StringUtils.isBlank(arg.getSubject())?Subject:arg.getSubject());

        mailInfo.setContent(arg.getContent());
        try {
            // A thrown exception is wrapped with the message 邮件发送失败, and the original exception is
            // kept as the cause.
            return new MobileBoolean(EMailUtils.sendHtmlMail(mailInfo));
        } catch (Exception e) {
            throw new AppException("邮件发送失败", e);
        }
    }

    /**
     * Builds the shared SmtpConfig from the mail.smtp.* keys on the first call and returns that
     * same instance on every later call. Only the server, port, login name, password and from
     * address are read.
     */
    private static SmtpConfig getSmtpConfig()
    {
        if(smtpConfig == null)
        {
            ConfigManager.IConfiguration config = ConfigManager.defaultConfig();
            smtpConfig = new SmtpConfig();
            smtpConfig.setSmtpServer(config.get("mail.smtp.server"));
            smtpConfig.setSmtpPort(Convert.toInteger(config.get("mail.smtp.port")));
            smtpConfig.setSmtpLoginName(config.get("mail.smtp.loginName"));
            smtpConfig.setSmtpPassword(config.get("mail.smtp.password"));
            smtpConfig.setSmtpFromEmail(config.get("mail.smtp.fromEmail"));
            if(StringUtils.isBlank(smtpConfig.getSmtpFromEmail()))
                smtpConfig.setSmtpFromEmail(smtpConfig.getSmtpLoginName());
        }
        return smtpConfig;
    }

    public static class SmtpConfig {
        private String smtpServer;
        private Integer smtpPort;
        private String smtpLoginName;
        private String smtpPassword;
        private Boolean smtpValidate = true;
        private String smtpFromEmail;
        private Boolean isSmtpUseProxyServer;
        private String smtpProxyServer;
        private Integer smtpProxyPort;
        private String smtpProxyUserId;
        private String smtpProxyPassword;

        public String getSmtpServer() {
            return smtpServer;
        }

        public Integer getSmtpPort() {
            return smtpPort;
        }

        public String getSmtpLoginName() {
            return smtpLoginName;
        }

        public String getSmtpPassword() {
            return smtpPassword;
        }

        public Boolean getSmtpValidate() {
            return smtpValidate;
        }

        public String getSmtpFromEmail() {
            return smtpFromEmail;
        }

        public Boolean getIsSmtpUseProxyServer() {
            return isSmtpUseProxyServer;
        }

        public String getSmtpProxyServer() {
            return smtpProxyServer;
        }

        public Integer getSmtpProxyPort() {
            return smtpProxyPort;
        }

        public String getSmtpProxyUserId() {
            return smtpProxyUserId;
        }

        public String getSmtpProxyPassword() {
            return smtpProxyPassword;
        }

        public void setSmtpServer(String smtpServer) {
            this.smtpServer = smtpServer;
        }

        public void setSmtpPort(Integer smtpPort) {
            this.smtpPort = smtpPort;
        }

        public void setSmtpLoginName(String smtpLoginName) {
            this.smtpLoginName = smtpLoginName;
        }

        public void setSmtpPassword(String smtpPassword) {
            this.smtpPassword = smtpPassword;
        }

        public void setSmtpValidate(Boolean smtpValidate) {
            this.smtpValidate = smtpValidate;
        }

        public void setSmtpFromEmail(String smtpFromEmail) {
            this.smtpFromEmail = smtpFromEmail;
        }

        public void setIsSmtpUseProxyServer(Boolean isSmtpUseProxyServer) {
            this.isSmtpUseProxyServer = isSmtpUseProxyServer;
        }

        public void setSmtpProxyServer(String smtpProxyServer) {
            this.smtpProxyServer = smtpProxyServer;
        }

        public void setSmtpProxyPort(Integer smtpProxyPort) {
            this.smtpProxyPort = smtpProxyPort;
        }

        public void setSmtpProxyUserId(String smtpProxyUserId) {
            this.smtpProxyUserId = smtpProxyUserId;
        }

        public void setSmtpProxyPassword(String smtpProxyPassword) {
            this.smtpProxyPassword = smtpProxyPassword;
        }
    }
}
