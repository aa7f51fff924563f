package kd.ai.gai.flow.debugger;

import kd.ai.gai.flow.script.context.Context;

/**
 * State handed to coordinator callbacks: an id for this runtime, the resource being run and its
 * execution context.
 */
public interface DebuggableRuntime {
    /**
     * 当前运行时的唯一标识。
     *
     * @return 当前运行时的唯一标识。
     */
    String getId();

    /**
     * 获取当前调试资源。
     *
     * @return 当前调试资源。
     */
    DebuggableResource getResource();

    /**
     * 获取执行上下文。
     *
     * @return 执行上下文。
     */
    Context getContext();
}
