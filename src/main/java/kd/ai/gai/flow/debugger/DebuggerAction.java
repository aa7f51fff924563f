/*
 * Callbacks a debugger runs before attaching or detaching breakpoints.
 */
package kd.ai.gai.flow.debugger;

public interface DebuggerAction {
    /**
     * 在挂接断点前执行此方法。
     */
    void onAttachBreakpoint();

    /**
     * 在取消断点前执行此方法。
     */
    void onDetachBreakpoint();
}
