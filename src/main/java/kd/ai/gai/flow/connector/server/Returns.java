/*
 * A result sink shared by producer and consumer; HAS_MORE and INVOCATION_ID are the keys that
 * DefaultReturns puts into map results.
 */
package kd.ai.gai.flow.connector.server;

import java.util.Map;

public interface Returns {
    String HAS_MORE = "$has_more";
    String INVOCATION_ID = "$id";
    String KEEP_WAITING = "$keep-waiting";

    String getId();

    void setResult(Object result);

    void setResult(Map<String, Object> result, boolean hasMore);

    Object getResult();
}
