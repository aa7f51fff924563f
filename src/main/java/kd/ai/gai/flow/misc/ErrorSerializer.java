package kd.ai.gai.flow.misc;

import java.io.PrintWriter;
import java.io.StringWriter;

import kd.ai.gai.flow.script.misc.Const;

/**
 * Turns an error into text. The default gives its stack trace with causes; REF.set swaps in
 * another one.
 */
public class ErrorSerializer {

    public static final Const<ErrorSerializer> REF = new Const<ErrorSerializer>(new ErrorSerializer());

    public String toString(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
