/*
 * Adapts a parsed Program to the DebuggerAction callbacks by delegating to two static helpers that
 * work on any Program. Attaching probes lines from the first onward and stops after three succeed;
 * detaching clears every line the program reports.
 */
package kd.ai.gai.flow.debugger;

import kd.ai.gai.flow.script.parser.Program;

public final class InlineScriptDebuggerAction implements DebuggerAction {
    private final Program program;

    public InlineScriptDebuggerAction(final Program program) {
        this.program = program;
    }

    @Override
    public void onAttachBreakpoint() {
        InlineScriptDebuggerAction.onAttachBreakpoint(this.program);
    }

    @Override
    public void onDetachBreakpoint() {
        InlineScriptDebuggerAction.onDetachBreakpoint(this.program);
    }

    /**
     * 在前三个可挂接断点的行上挂接断点。
     *
     * @param program 要挂接断点的程序。
     */
    public static void onAttachBreakpoint(final Program program) {
        // The count starts at 1, so it reaches 4 on the third successful attach and the loop
        // stops. Lines the program refuses are skipped without being counted.
        int count = 1;
        for (int line = 1; line <= program.getLineCount(); line++) {
            if (!program.attachBreakpoint(line)) {
                continue;
            }
            if (++count > 3) {
                break;
            }
        }
    }

    public static void onDetachBreakpoint(final Program program) {
        // Each line that collectBreakpoints reports is detached in turn.
        for (final Integer line : program.collectBreakpoints()) {
            program.detachBreakpoint(line);
        }
    }
}
