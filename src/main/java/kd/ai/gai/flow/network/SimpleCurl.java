/*
 * HTTP probe: reads the bean's url through NetUtil.httpRead with charset utf-8 and returns that
 * content as the message, or the serialized exception as a failed result.
 */
package kd.ai.gai.flow.network;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.misc.NetUtil;
import kd.ai.gai.flow.misc.StringUtil;

public class SimpleCurl implements CheckNetwork {

    /**
     * Only instance, reached through CheckNetWorkUtil.curl.
     */
    protected static final SimpleCurl INSTANCE = new SimpleCurl();

    private SimpleCurl() {
    }

    @Override
    public CheckResult check(CheckBean checkBean) {
        // Validation runs before timing, so an empty url throws instead of yielding a failed
        // result.
        if (StringUtil.isEmpty(checkBean.getUrl())) {
            throw new IscBizException(ResManager.loadKDString("url不能为空", "SimpleCurl_0",
                    "isc-iscb-util"));
        }
        final long start = System.currentTimeMillis();
        try {
            final String content = NetUtil.httpRead(checkBean.getUrl(), "utf-8");
            return new CheckResult(true, content, start);
        } catch (Exception e) {
            return new CheckResult(false, CheckNetWorkUtil.toString(e), start);
        }

    }
}
