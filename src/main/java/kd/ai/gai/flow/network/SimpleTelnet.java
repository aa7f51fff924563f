/*
 * TCP port probe: connects a plain socket to host and port within the bean's timeout and reports
 * only whether the connection was made, plus elapsed time. No data is sent; the socket is closed
 * in the finally block once created, and a close failure is only logged.
 */
package kd.ai.gai.flow.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.db.DbUtil;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.misc.StringUtil;

public class SimpleTelnet implements CheckNetwork {

    protected static final SimpleTelnet INSTANCE = new SimpleTelnet();

    private SimpleTelnet() {
    }

    @Override
    public CheckResult check(CheckBean checkBean) {
        if (StringUtil.isEmpty(checkBean.getIpOrHostName())) {
            throw new IscBizException(ResManager.loadKDString("ip或域名为空", "SimpleTelnet_0",
                    "isc-iscb-util"));
        }
        // Only positive ports pass here; a port above 65535 makes InetSocketAddress throw, which
        // becomes a failed result.
        if (checkBean.getPort() <= 0) {
            throw new IscBizException(ResManager.loadKDString("网络端口不合法", "SimpleTelnet_1",
                    "isc-iscb-util"));
        }
        final long start = System.currentTimeMillis();
        Socket socket = null;
        try {
            socket = new Socket();
            // This constructor resolves the host name, so lookup time and lookup failures count in
            // the result.
            final InetSocketAddress address = new InetSocketAddress(checkBean.getIpOrHostName(), checkBean.getPort());
            socket.connect(address, checkBean.getTimeout());
            return new CheckResult(true, start);
        } catch (Exception e) {
            return new CheckResult(false, CheckNetWorkUtil.toString(e), start);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignore) {
                    DbUtil.getLogger().error("kd.ai.gai.flow.network.SimpleTelnet.check(CheckBean)", ignore);
                }
            }
        }
    }
}
