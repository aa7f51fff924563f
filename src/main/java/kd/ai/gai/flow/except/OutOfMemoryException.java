package kd.ai.gai.flow.except;

/**
 * Raised when a script context holds more memory than memory control allows. A script's catch
 * block runs but does not stop it.
 */
public class OutOfMemoryException extends IscBizException {

    private static final long serialVersionUID = 1L;

    public OutOfMemoryException(String message) {
        super(message);
    }
}
