package kd.ai.gai.flow.debugger;

import java.util.Set;

/**
 * A script source the debugger can inspect. All line numbers here are 1-based, and getResourceId
 * is the unique identifier of the resource.
 */
public interface DebuggableResource {

    /**
     * 资源的唯一标识。
     *
     * @return 唯一标识。
     */
    String getResourceId();

    /**
     * 在指定行挂接断点。
     * <p>
     * 由于脚本解析的限制，不是所有的行都可以挂接断点。如果挂接成功，将返回<code>true</code>；
     * 如果挂接不成功，将返回<code>false</code>。
     *
     * @param line 要挂接的行号，基于1。
     * @return 如果挂接成功，将返回<code>true</code>；否则， 返回<code>false</code>。
     */
    boolean attachBreakpoint(int line);

    /**
     * 在指定行取消断点。
     *
     * @param line 要取消的断点行号，基于1。
     */
    void detachBreakpoint(int line);

    /**
     * 收集所有的断点。
     *
     * @return 断点行号（基于1）。
     */
    Set<Integer> collectBreakpoints();

    /**
     * 获取指定行的代码。
     *
     * @param line 行号（基于1）。
     * @return 获取的代码行。
     */
    String getLine(int line);

    /**
     * 获取代码行数。
     *
     * @return 代码行数。
     */
    int getLineCount();
}
