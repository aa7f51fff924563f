package kd.ai.gai.flow.script.feature.control.advanced;

import java.util.Set;

/**
 * Elements that can hold breakpoints, each addressed by its source line.
 */
public interface Debuggable {

    /**
     * 启用一个断点, line 行必须存在 Debuggable 元素
     * @return true if enabled
     */
    boolean attachBreakpoint(int line);

    /**
     * 取消一个断点
     */
    void detachBreakpoint(int line);

    /**
     * 收集当前对象可定位的断点
     */
    void collectBreakpoints(Set<Integer> breakpoints);

    /**
     * 当前元素所表示的行
     */
    int line();
}
