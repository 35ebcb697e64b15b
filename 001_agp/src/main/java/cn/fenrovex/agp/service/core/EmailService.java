/*
 * Declares sending an email, with the outcome wrapped in a MobileBoolean.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.service.model.email.EmailArgument;

public interface EmailService {
    MobileBoolean sendEmail(EmailArgument emailArg);
}
