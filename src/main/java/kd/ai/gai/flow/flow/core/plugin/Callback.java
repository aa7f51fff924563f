package kd.ai.gai.flow.flow.core.plugin;

import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.VariableScope;

/**
 * 回调处理，{@link Callback#NOP NOP} 为无操作扩展
 */
public interface Callback {
    /** 无操作扩展 */
    Callback NOP = new Callback() {
        // Stateless shared instance; nothing to compile.
        public void compile(VariableScope scope) {
        }

        // Returns true, so the no-op callback never reports a failed result.
        public boolean inject(Execution e, Object args) {
            return true;
        }

        @Override
        public String toString() {
            // Braces mark the no-op in debug and log output.
            return "{NOP}";
        }
    };

    /**
     * 编译扩展
     * @param scope 变量域
     */
    public void compile(VariableScope scope);

    /**
     * 响应回调
     * @param e 执行实例
     * @param args 回调参数
     * @return 处理结果
     */
    public boolean inject(Execution e, Object args);
}
