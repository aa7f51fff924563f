/*
 * Combines a statement's TryPart, CatchPart and FinallyPart elements into one
 * TryCatchFinallyEvaluator. analyze finds the first TryPart, then searches after it for a catch
 * and a finally, stopping at any later try. It checks that these sit directly in order and
 * analyzes each part's block. It then either returns the evaluator or splices it into a rebuilt
 * statement and analyzes that again, so later try groups are handled too. A statement with no
 * TryPart is returned unchanged.
 */
package kd.ai.gai.flow.script.feature.control.err;

import javax.script.ScriptException;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.script.core.Analyzer;
import kd.ai.gai.flow.script.core.Statement;

public class TryCatchFinallyAnalyzer implements Analyzer {
    @Override
    public Object analyze(Statement statement) throws ScriptException {
        int tryIndex = findTryPart(statement);
        if (tryIndex < 0) {
            return statement;
        }
        int catchIndex = findCatchPart(statement, tryIndex);
        int finallyIndex = findFinallyPart(statement, tryIndex);
        checkIndex(tryIndex, catchIndex, finallyIndex);
        Object tryPart = ((TryPart) statement.get(tryIndex)).analyze();
        CatchEvaluator catchPart = catchIndex < 0 ? null : ((CatchPart) statement.get(catchIndex)).analyze();
        Object finallyPart = finallyIndex < 0 ? null : ((FinallyPart) statement.get(finallyIndex)).analyze();
        TryCatchFinallyEvaluator e = new TryCatchFinallyEvaluator(tryPart, catchPart, finallyPart);
        // The statement is replaced outright only when try is first and finally is last; for [try,
        // catch] finallyIndex is -1, so the splice path builds a one-element statement, and
        // re-analysis returns it because it holds no TryPart.
        if (tryIndex == 0 && finallyIndex == statement.length() - 1) {
            return e;
        }
        Object[] buffer = copyElements(statement, tryIndex, catchIndex, finallyIndex, e);
        // The recursion ends because each pass replaces one TryPart with an evaluator.
        return analyze(statement.reconstruct(buffer));
    }

    private void checkIndex(int tryIndex, int catchIndex, int finallyIndex) throws ScriptException {
        // The accepted layouts are try-catch, try-finally and try-catch-finally, each part
        // directly after the previous one; anything else throws a ScriptException.
        if (catchIndex < 0) {
            if (finallyIndex < 0) {
                throw new ScriptException(ResManager.loadKDString("try没有对应的catch或finally！", "TryCatchFinallyAnalyzer_0", "isc-iscb-util"));
            }
            if (finallyIndex != tryIndex + 1) {
                throw new ScriptException(ResManager.loadKDString("finally不在try之后！", "TryCatchFinallyAnalyzer_1", "isc-iscb-util"));
            }
        } else {
            if (catchIndex != tryIndex + 1) {
                throw new ScriptException(ResManager.loadKDString("catch不在try之后！", "TryCatchFinallyAnalyzer_2", "isc-iscb-util"));
            }
            if (finallyIndex >= 0 && finallyIndex != catchIndex + 1) {
                throw new ScriptException(ResManager.loadKDString("finally不在catch之后！", "TryCatchFinallyAnalyzer_3", "isc-iscb-util"));
            }
        }
    }

    private Object[] copyElements(Statement statement, int tryIndex, int catchIndex, int finallyIndex, TryCatchFinallyEvaluator e) {
        int start = tryIndex;
        // last is the group's final index; for example, with length 6 and try at 1, catch at 2 and
        // finally at 3, the buffer holds 6-3+1=4 slots: element 0, the evaluator, then elements 4
        // and 5.
        int last = Math.max(finallyIndex, catchIndex);
        Object[] buffer = new Object[statement.length() - last + start];
        for (int i = 0; i < start; i++) {
            buffer[i] = statement.get(i);
        }
        buffer[start] = e;
        int i = last + 1;
        int j = start + 1;
        while (i < statement.length()) {
            buffer[j] = statement.get(i);
            i++;
            j++;
        }
        return buffer;
    }

    private int findTryPart(Statement statement) {
        for (int i = 0; i < statement.length(); i++) {
            if (statement.get(i) instanceof TryPart) {
                return i;
            }
        }
        return -1;
    }

    private int findCatchPart(Statement statement, int tryIndex) {
        // The search returns -1 on meeting another TryPart, so a catch that belongs to a later try
        // is not taken for this one.
        for (int i = tryIndex + 1; i < statement.length(); i++) {
            Object e = statement.get(i);
            if (e instanceof CatchPart) {
                return i;
            }
            if (e instanceof TryPart) {
                return -1;
            }
        }
        return -1;
    }

    private int findFinallyPart(Statement statement, int tryIndex) {
        // The search stops at a later TryPart for the same reason as findCatchPart.
        for (int i = tryIndex + 1; i < statement.length(); i++) {
            Object e = statement.get(i);
            if (e instanceof FinallyPart) {
                return i;
            }
            if (e instanceof TryPart) {
                return -1;
            }
        }
        return -1;
    }

    @Override
    public int priority() {
        return -3;
    }
}
