/*
 * Signals a cancelled task with a message only; it is also a HandledException and an
 * IscBizException.
 */
package kd.ai.gai.flow.except;

public class TaskCancelException extends UneatableException {

    private static final long serialVersionUID = 1L;

    public TaskCancelException(String message) {
        super(message);
    }

}
