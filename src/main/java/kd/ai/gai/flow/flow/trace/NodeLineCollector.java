/*
 * Flattens a flow into debugger lines at node granularity. The root becomes a title line wrapped
 * in braces. Each other node contributes at most one line, followed by the lines of any subflows
 * it calls and then by its children. Non-root nodes emit no braces, so nesting shows only through
 * the indent.
 */
package kd.ai.gai.flow.flow.trace;

import java.util.ArrayList;
import java.util.List;

import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.i.adapter.Ready;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.c.DebuggerBreakpoint;
import kd.ai.gai.flow.flow.core.i.c.composite.CallSubFlow;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;

/**
 * <pre>
 * 为调试器收集脚本行
 *
 * </pre>
 */
public class NodeLineCollector {
	public static List<Line> collectLines(Flow flow) {
		List<Line> lines = new ArrayList<Line>();
		collectLines((NodeImpl) flow.getRoot(), 0, lines);

		return lines;
	}

	private static void collectLines(NodeImpl node, int tab, List<Line> lines) {
		if (node.getParent() == null) {
			// The title line points at the root node with command index 0, so a breakpoint there
			// matches the root's first command.
			lines.add(new Line(node.getFlow().getTitle() + " {", node, 0, tab));
			collectChildrenLines(node, tab + 1, lines);
			lines.add(new Line("}", tab));
		} else {
			collectCommandLines(node, tab, lines);
			collectSubFlowLines(node, tab + 1, lines);
			collectChildrenLines(node, tab + 1, lines);
		}
	}

	private static void collectCommandLines(NodeImpl node, int tab, List<Line> lines) {
		for (int i = 0, j = node.getCommandCount(); i < j; i++) {
			Command cmd = node.getCommand(i);
			// A DebuggerBreakpoint command is used first. Only if none exists does the first Ready
			// command supply the line, and a node with neither gets no line.
			if (cmd instanceof DebuggerBreakpoint) {
				String text = node.getTitle() + "@" + node.getId() + ";";
				lines.add(new Line(text, node, i, tab));
				return;
			}
		}

		for (int i = 0, j = node.getCommandCount(); i < j; i++) {
			Command cmd = node.getCommand(i);
			if (cmd instanceof Ready) {
				String text = node.getTitle() + "@" + node.getId() + ";";
				lines.add(new Line(text, node, i, tab));
				return;
			}
		}
	}

	private static void collectChildrenLines(NodeImpl node, int tab, List<Line> lines) {
		for (String id : node.getGraph().wfsVisit()) {
			NodeImpl child = node.getFlow().getNode(id);
			collectLines(child, tab, lines);
		}
	}

	private static void collectSubFlowLines(NodeImpl node, int tab, List<Line> lines) {
		for (int i = 0, j = node.getCommandCount(); i < j; i++) {
			Command cmd = node.getCommand(i);
			if (cmd instanceof CallSubFlow) {
				// The subflow is loaded with no execution, and a null flow is skipped. A subflow
				// root without a parent goes through the title-line branch again.
				Flow flow = ((CallSubFlow) cmd).getLoader().getFlow(null);
				if (flow != null) {
					collectLines((NodeImpl) flow.getRoot(), tab, lines);
				}
			}
		}
	}
}
