/*
 * Chooses how a flow is flattened into debugger lines. COMMAND_LINE gives one line per command,
 * and NODE_LINE gives at most one line per node.
 */
package kd.ai.gai.flow.flow.trace;

import java.util.List;

import kd.ai.gai.flow.flow.core.Flow;

/**
 * <pre>
 * 行收集器
 *
 * </pre>
 */
public enum LineCollector {
	/**
	 * 行
	 */
	COMMAND_LINE {
		@Override
		public List<Line> collectLines(Flow flow) {
			return CommandLineCollector.collectLines(flow);
		}
	},

	/**
	 * 节点级
	 */
	NODE_LINE {
		@Override
		public List<Line> collectLines(Flow flow) {
			return NodeLineCollector.collectLines(flow);
		}
	},
	
	;

	/**
	 * 收集流程定义
	 * @param flow 流程定义
	 */
	public abstract List<Line> collectLines(Flow flow);
}
