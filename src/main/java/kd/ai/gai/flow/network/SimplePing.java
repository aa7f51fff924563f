/*
 * Reachability probe: resolves the host once, then calls InetAddress.isReachable five times with
 * the bean's timeout, writing a header with the resolved address and one localized line per
 * attempt with its duration. The result is a success whenever resolution and the loop complete,
 * even if all five attempts failed; per-attempt outcomes appear only in the message. Exceptions
 * such as an unknown host give a failed result carrying the error text.
 */
package kd.ai.gai.flow.network;

import java.net.InetAddress;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.misc.StringUtil;

public class SimplePing implements CheckNetwork {

    protected static final SimplePing INSTANCE = new SimplePing();

    private SimplePing() {
    }

    /**
     * Attempt count; each may wait the full timeout, so with the default 60000 ms an unreachable
     * host blocks for about five minutes.
     */
    private static final int MAX_NUM = 5;

    @Override
    public CheckResult check(CheckBean checkBean) {
        if (StringUtil.isEmpty(checkBean.getIpOrHostName())) {
            throw new IscBizException(ResManager.loadKDString("ip或域名为空", "SimplePing_0",
                    "isc-iscb-util"));
        }
        final long start = System.currentTimeMillis();
        return executeSimple(checkBean, start);
    }

    private CheckResult executeSimple(CheckBean checkBean, long start) {
        try {
            // Resolved once, so all attempts target the same address and name lookup time falls
            // outside the per-attempt spans.
            final InetAddress inetAddress = InetAddress.getByName(checkBean.getIpOrHostName());
            final StringBuilder sb = new StringBuilder();
            final String hostAddress = inetAddress.getHostAddress();
            sb.append(String.format(ResManager.loadKDString("%s 的 Ping 统计信息:", "SimplePing_7",
                    "isc-iscb-util"), hostAddress)).append("\r\n");
            for (int i = 1; i <= MAX_NUM; i++) {
                final long eachStart = System.currentTimeMillis();
                final boolean reachable = inetAddress.isReachable(checkBean.getTimeout());
                final long span = System.currentTimeMillis() - eachStart;
                if (reachable) {
                    final String fmt = ResManager.loadKDString("第 %1$s 次 PING %2$s 成功，耗时：%3$sms", "SimplePing_4",
                            "isc-iscb-util");
                    sb.append(String.format(fmt, i, hostAddress, span));
                } else {
                    final String fmt = ResManager.loadKDString("第 %1$s 次 PING %2$s 失败，耗时：%3$sms", "SimplePing_5",
                            "isc-iscb-util");
                    sb.append(String.format(fmt, i, hostAddress, span));
                }
                sb.append("\r\n");
            }
            return new CheckResult(true, sb.toString(), start);
        } catch (Exception e) {
            return new CheckResult(false, CheckNetWorkUtil.toString(e), start);
        }
    }

}
