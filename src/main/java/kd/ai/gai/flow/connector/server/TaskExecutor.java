/*
 * Tasks are submitted through INSTANCE, a Const that wraps a single DefaultTaskExecutor.
 */
package kd.ai.gai.flow.connector.server;

import kd.ai.gai.flow.script.misc.Const;

public interface TaskExecutor {
    Const<TaskExecutor> INSTANCE = new Const<>(new DefaultTaskExecutor());

    void execute(Runnable task);
}
