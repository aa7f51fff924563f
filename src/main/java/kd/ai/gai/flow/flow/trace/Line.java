/*
 * One display line of a flow for the debugger, holding its text and indent level. Lines that can
 * hold a breakpoint also carry the executable and the command index (ip) within it. Attaching or
 * detaching a breakpoint notifies that command when it is a DebuggerAction.
 */
package kd.ai.gai.flow.flow.trace;

import kd.ai.gai.flow.debugger.DebuggerAction;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.model.AbstractExecutable;

/**
 * <pre>
 * 某行脚本
 *
 * </pre>
 */
public final class Line {
	private String text;

	/**
	 * Null for structural lines such as braces. FlowDebuggerResource refuses breakpoints on these
	 * lines.
	 */
	private AbstractExecutable executable;

	/**
	 * Index into the executable's commands, used as the key in the breakpoint map.
	 */
	private int ip;

	private int tab;
	
	private boolean is_breakpoint = false; // 是断点标记
	
	public Line(String text, int tab) {
		this.text = text;
		this.tab = tab;
	}
	
	public Line(String text, AbstractExecutable executable, int ip, int tab) {
		this.text = text;
		this.executable = executable;
		this.ip = ip;
		this.tab = tab;
	}

	public AbstractExecutable getExecutable() {
		return executable;
	}

	public int getIp() {
		return ip;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}

	public int getTab() {
		return tab;
	}
	
	public boolean isBreakpoint() {
		return is_breakpoint;
	}
	
	public void setBreakpoint(boolean flag) {
		this.is_breakpoint = flag;
	}
	
	void onAttachBreakpoint() {
		if (executable != null) {
			Command c = executable.getCommand(ip);
			if (c instanceof DebuggerAction) {
				((DebuggerAction)c).onAttachBreakpoint();
			}
		}
	}
	
	void onDetachBreakpoint() {
		if (executable != null) {
			Command c = executable.getCommand(ip);
			if (c instanceof DebuggerAction) {
				((DebuggerAction)c).onDetachBreakpoint();
			}
		}
	}
}
