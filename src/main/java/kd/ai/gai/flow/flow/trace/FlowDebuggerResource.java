/*
 * Debugger view of one flow. Lines are built lazily by the chosen LineCollector and cached, and
 * breakpoints are kept per executable as a map from command index to 1-based line number. The
 * debugger attaches and detaches by line number, while FlowDebuggerTrace looks up by the current
 * execution's definition and command index, so both directions share one map.
 */
package kd.ai.gai.flow.flow.trace;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.debugger.DebuggableResource;
import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.i.model.AbstractExecutable;

/**
 * <pre>
 * 单个流程定义的调试资源，维护脚本行与断点
 *
 * </pre>
 */
public class FlowDebuggerResource implements DebuggableResource {
	private Flow flow;
	private LineCollector collector;
	private List<Line> lines;
	/**
	 * Maps executable to (ip -> line). It stays null until the first breakpoint is attached.
	 */
	private Map<AbstractExecutable, Map<Integer, Integer>> breakpoints;

	public FlowDebuggerResource(Flow flow, LineCollector collector) {
		this.flow = flow;
		this.collector = collector;
	}

	@Override
	public String getResourceId() {
		return flow.getId();
	}

	@Override
	public String getLine(int line) {
		List<Line> lines = getLines();
		
		// Line numbers are 1-based, and each tab level becomes two spaces. For example, a line at
		// tab 3 gets six leading spaces.
		Line e = lines.get(line - 1);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < e.getTab(); i++) {
			s.append("  ");
		}
		s.append(e.getText());
		
		return s.toString();
	}

	private List<Line> getLines() {
		List<Line> lines = this.lines;

		if (lines == null) {
			lines = collector.collectLines(flow);
			// A hint line with no executable is appended once, after the collected lines. It is
			// therefore always the last line and cannot take a breakpoint.
			lines.add(new Line(ResManager.loadKDString("// 在“表达式”输入 #vars 查询流程变量列表", "FlowDebuggerResource_1", "isc-iscb-util"), 0));
			this.lines = lines;
		}

		return lines;
	}

	@Override
	public int getLineCount() {
		return getLines().size();
	}

	@Override
	public Set<Integer> collectBreakpoints() {
		if (breakpoints == null) {
			return Collections.emptySet();
		}

		HashSet<Integer> breakpoints = new HashSet<>();
		// Merges the line numbers from every executable into one set.
		for (Map<Integer, Integer> s : this.breakpoints.values()) {
			breakpoints.addAll(s.values());
		}

		return breakpoints;
	}

	@Override
	public boolean attachBreakpoint(int line) {
		List<Line> lines = getLines();

		Line c = lines.get(line - 1);
		AbstractExecutable e = c.getExecutable();
		// Lines without an executable, such as closing braces or the hint line, are refused before
		// any state changes.
		if (e == null) {
			return false;
		}
		
		c.onAttachBreakpoint();

		Map<AbstractExecutable, Map<Integer, Integer>> breakpoints = this.breakpoints;
		if (breakpoints == null) {
			breakpoints = this.breakpoints = new HashMap<AbstractExecutable, Map<Integer, Integer>>();
		}
		Map<Integer, Integer> s = breakpoints.get(e);
		if (s == null) {
			s = new HashMap<Integer, Integer>();
			breakpoints.put(e, s);
		}

		// Attaching the same line twice overwrites the same ip entry, leaving one entry.
		s.put(c.getIp(), line);
		
		return true;
	}

	@Override
	public void detachBreakpoint(int line) {
		Map<AbstractExecutable, Map<Integer, Integer>> breakpoints = this.breakpoints;
		if (breakpoints == null) {
			return;
		}

		List<Line> lines = getLines();
		Line c = lines.get(line - 1);
		
		c.onDetachBreakpoint();

		Map<Integer, Integer> s = breakpoints.get(c.getExecutable());
		if (s != null) {
			s.remove(c.getIp());
		}
	}

	public boolean hasBreakpoint(Execution e) {
		Map<AbstractExecutable, Map<Integer, Integer>> breakpoints = this.breakpoints;
		if (breakpoints == null) {
			return false;
		}
		
		Map<Integer, Integer> s = breakpoints.get(e.getDefine());
		if (s == null) {
			return false;
		}
		
		// A hit needs both the same definition object and the same command index.
		return s.containsKey(e.getIp());
	}

	public int getLine(Execution e) {
		Map<Integer, Integer> lines = breakpoints.get(e.getDefine());
		if (lines == null) {
			return 0;
		}
		
		Integer line = lines.get(e.getIp());
		return line == null ? 0 : line;
	}
	
	public void attachBreakpoint(FlowRuntime runtime) {
		List<Line> lines = getLines();
		
		if (!runtime.isSuspended()) {
			Object nextDefine = runtime.getNext().getDefine();
			int index = 0;
			for (Line line : lines) {
				index++;
				// Matches by identity, and index stays 1-based. If nothing matches, index ends at
				// the line count, which is the hint line, and attach refuses it.
				if (line.getExecutable() == nextDefine) {
					break;
				}
			}
			
			attachBreakpoint(index);
			return;
		}
		
		// When the runtime is suspended, every line is attached. Lines without an executable are
		// skipped through the false return.
		for (int i = 1, j = lines.size(); i <= j; i++) {
			attachBreakpoint(i);
		}
	}
}
