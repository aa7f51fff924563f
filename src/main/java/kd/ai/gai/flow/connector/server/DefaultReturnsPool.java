/*
 * Keeps a static registry from id to Returns so that a result can be fetched by id. create
 * registers a fresh DefaultReturns; getResult looks up the id and blocks in its getResult, or
 * throws IscBizException when the id is absent.
 */
package kd.ai.gai.flow.connector.server;

import java.util.HashMap;
import java.util.Map;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.except.IscBizException;

@Deprecated
public class DefaultReturnsPool {
    private static final Map<String, Returns> pool = new HashMap<>();

    public DefaultReturnsPool() {
    }

    public static synchronized Returns create() {
        Returns returns = new DefaultReturns();
        pool.put(returns.getId(), returns);
        return returns;
    }

    public static Object getResult(String id) {
        // Only the lookup is synchronized; the blocking getResult runs outside the class lock, so
        // other ids can be created or removed while this call waits.
        Returns returns = getReturns(id);
        if (returns != null) {
            return returns.getResult();
        } else {
            throw new IscBizException(String.format(ResManager.loadKDString("任务（%s）不存在，服务器可能重启过，请重试任务。", "DefaultReturnsPool_2", "isc-iscb-util"), id));
        }
    }

    private static synchronized Returns getReturns(String id) {
        return pool.get(id);
    }

    public static synchronized void remove(String id) {
        pool.remove(id);
    }
}
