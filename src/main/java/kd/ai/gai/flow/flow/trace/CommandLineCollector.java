/*
 * Flattens a flow definition into indented pseudo-source lines for the debugger, with one line per
 * command. The flow title line wraps its root node. Each node emits a header, its command lines,
 * the trees of any subflows it calls, its child nodes, and a closing brace. Only command lines
 * carry a node and a command index, so only they can take breakpoints.
 */
package kd.ai.gai.flow.flow.trace;

import java.util.ArrayList;
import java.util.List;

import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.c.composite.CallSubFlow;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;

/**
 * <pre>
 * 为调试器收集脚本行
 *
 * </pre>
 */
public class CommandLineCollector {
	/**
	 * @param flow 流程定义
	 * @return 源码
	 */
	public static List<Line> collectLines(Flow flow) {
		List<Line> lines = new ArrayList<Line>();
		collectLines(flow, 0, lines);

		return lines;
	}

	private static void collectLines(Flow flow, int tab, List<Line> lines) {
		lines.add(new Line(flow.getTitle() + " {", tab));
		collectLines((NodeImpl) flow.getRoot(), tab + 1, lines);
		lines.add(new Line("}", tab));
	}

	private static void collectLines(NodeImpl node, int tab, List<Line> lines) {
		lines.add(new Line(node + "::" + node.getId() + " {", tab));
		// Commands sit two levels deeper than the node header, while subflows and children sit one
		// level deeper. For example, a root at tab 1 has its commands at tab 3 and its children at
		// tab 2.
		collectCommandLines(node, tab + 2, lines);
		collectSubFlowLines(node, tab + 1, lines);
		collectChildrenLines(node, tab + 1, lines);
		lines.add(new Line("}", tab));
	}

	private static void collectCommandLines(NodeImpl node, int tab, List<Line> lines) {
		int commandCount = node.getCommandCount();
		for (int i = 0; i < commandCount; i++) {
			Command cmd = node.getCommand(i);
			lines.add(new Line(cmd + ";", node, i, tab));
		}
	}

	private static void collectChildrenLines(NodeImpl node, int tab, List<Line> lines) {
		for (String id : node.getGraph().wfsVisit()) {
			NodeImpl child = node.getFlow().getNode(id);
			collectLines(child, tab, lines);
		}
	}

	private static void collectSubFlowLines(NodeImpl node, int tab, List<Line> lines) {
		int commandCount = node.getCommandCount();
		for (int i = 0; i < commandCount; i++) {
			Command cmd = node.getCommand(i);
			if (cmd instanceof CallSubFlow){
				try {
					// The subflow is loaded with no execution. Any exception from loading or
					// collecting skips that subflow and adds no lines for it.
					Flow flow = ((CallSubFlow)cmd).getLoader().getFlow(null);
					collectLines(flow, tab, lines);
				} catch (Exception e) {
				}
			}
		}
	}
}
