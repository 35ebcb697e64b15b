/*
 * Stand-in for the SMS service the code names "txSMS" (SmsService.instance()), a text-message
 * gateway that cannot be reached here. It sends nothing: it keeps each message it is asked to send
 * (phone and text) so that the codes sent to phones can be read back, and reports success when the
 * message has a phone and a text.
 */
package cn.fenrovex.agp.stubs.sms;

import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.service.core.SmsService;
import cn.fenrovex.agp.service.model.sms.MobileMessageArgument;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Service;

@Service("txSMS")
public class TxSmsService implements SmsService {

    private static final List<MobileMessageArgument> sent = new CopyOnWriteArrayList<>();

    /** The messages sent so far, oldest first. */
    public static List<MobileMessageArgument> sent() {
        return sent;
    }

    @Override
    public MobileBoolean sendMessage(MobileMessageArgument args) {
        if (args == null || args.getPhone() == null || args.getPhone().isEmpty()
                || args.getContent() == null || args.getContent().isEmpty()) {
            return new MobileBoolean(false);
        }
        sent.add(args);
        return new MobileBoolean(true);
    }
}
