package kd.ai.gai.flow.flow.core.plugin;

import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.VariableScope;

/**
 * 追加处理扩展，{@link Application#NOP NOP} 为无操作扩展
 */
public interface Application {
    /** 无操作扩展 */
    Application NOP = new Application() {
        // Stateless, so this one shared instance can serve every caller; compile and invoke have
        // no effect.
        public void compile(VariableScope scope) {
        }

        public void invoke(Execution e) {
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
     * 运行时调用扩展
     * @param e 执行实例
     */
    public void invoke(Execution e);
}
