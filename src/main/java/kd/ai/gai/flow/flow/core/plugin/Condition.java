package kd.ai.gai.flow.flow.core.plugin;

import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.VariableScope;

/**
 * 条件
 */
public interface Condition {
	
	/** 永远都是正确的 */
	Condition TRUE = new Condition(){
		// Ignores the execution entirely; the result is fixed.
		public boolean test(Execution e) {
			return true;
		}
		// Nothing to compile; the constants hold no variables.
		public void compile(VariableScope scope) {
		}
	};

	/** 永远都是错误的 */
	Condition FALSE = new Condition(){
		// Ignores the execution entirely; the result is fixed.
		public boolean test(Execution e) {
			return false;
		}
		public void compile(VariableScope scope) {
		}
	};

	/**
	 * 测试一个条件是否成立
	 * @param e 执行实例
	 * @return 结果
	 */
	public boolean test(Execution e);

	/**
	 * 编译条件变量
	 * @param scope 变量域
	 */
	public void compile(VariableScope scope);
}
