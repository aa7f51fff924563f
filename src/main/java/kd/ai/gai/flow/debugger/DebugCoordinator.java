package kd.ai.gai.flow.debugger;

import java.util.Set;

import kd.ai.gai.flow.script.misc.Const;

/**
 * 调试协调器。
 */
public interface DebugCoordinator {
    /**
     * Default instance that reports logging and debugging as disabled and does nothing in info and
     * handleBreakpoint.
     */
    Const<DebugCoordinator> REF = new Const<>(new DebugCoordinator() {

        @Override
        public boolean isLoggerEnabled() {
            return false;
        }

        @Override
        public boolean isDebuggerEnabled() {
            return false;
        }

        @Override
        public void info(final DebuggableRuntime runtime, final int line, final Object value) {
        }

        @Override
        public void handleBreakpoint(final DebuggableRuntime runtime, final int line, final Set<Integer> breakpoints) {
        }
    });

    /**
     * 是否记录日志。
     *
     * @return 是否记录日志。
     */
    boolean isLoggerEnabled();

    /**
     * 是否使能调试。
     *
     * @return 是否使能调试。
     */
    boolean isDebuggerEnabled();

    /**
     * 当用户记录日志时调用此方法。
     *
     * @param runtime 当前运行时。
     * @param line    代码行号。
     * @param message 要记录的日志。
     */
    void info(DebuggableRuntime runtime, int line, Object message);

    /**
     * 处理断点等待。
     *
     * @param runtime     当前运行时。
     * @param line        断点行号。
     * @param breakpoints 断点行号集合。
     */
    void handleBreakpoint(DebuggableRuntime runtime, int line, Set<Integer> breakpoints);
}
