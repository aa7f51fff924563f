/*
 * A HandledException subtype with no added state, in which every constructor delegates directly.
 * In the cause-only form, the message comes from the cause.
 */
package kd.ai.gai.flow.except;

public class UneatableException extends HandledException {

    private static final long serialVersionUID = 1L;

    public UneatableException(String message) {
        super(message);
    }

    public UneatableException(String message, Throwable cause) {
        super(message, cause);
    }

    public UneatableException(Throwable cause) {
        super(cause);
    }

}
