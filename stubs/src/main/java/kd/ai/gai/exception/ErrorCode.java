package kd.ai.gai.exception;

import java.io.Serializable;

/**
 * Stand-in for the platform's error code class (outside code that no registry serves): a code and its
 * message. The field {@code message} is declared here, since script code rewrites it by reflection.
 */
public class ErrorCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;
    private String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
