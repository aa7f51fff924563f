/*
 * Static entry points that pass a CheckBean to the shared ping, socket-connect or HTTP probe and
 * return its CheckResult, plus a helper that turns a throwable into the message text of failed
 * results.
 */
package kd.ai.gai.flow.network;

import java.io.UnsupportedEncodingException;

import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.misc.ErrorSerializer;

public class CheckNetWorkUtil {

    public static CheckResult ping(CheckBean checkBean) {
        return SimplePing.INSTANCE.check(checkBean);
    }

    public static CheckResult telnet(CheckBean checkBean) {
        return SimpleTelnet.INSTANCE.check(checkBean);
    }

    public static CheckResult curl(CheckBean checkBean) {
        return SimpleCurl.INSTANCE.check(checkBean);
    }

    public static String toString(Throwable e) {
        final String s = ErrorSerializer.REF.get().toString(e);
        try {
            // Encodes and decodes as UTF-8, a charset every JVM must support.
            return new String(s.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            throw new IscBizException(e1);
        }
    }

}
