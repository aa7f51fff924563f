package kd.ai.gai.flow.except;

/**
 * 连接异常。
 * 
 * 
 */
public class ConnectionException extends RuntimeException {

    /**
     * 序列化版本唯一标识
     */
    private static final long serialVersionUID = 2752259504941057674L;

    /**
     * 
     * 构造函数。
     * 
     * @param message 异常信息
     * 
     */
    public ConnectionException(String message) {
        super(message);
    }

    /**
     * 
     * 构造函数。
     * 
     * @param msg 异常信息
     * @param e 异常
     * 
     */
    public ConnectionException(String msg, Throwable e) {
        super(msg, e);
    }

    /**
     * 
     * 构造函数。
     * 
     * @param e 异常
     * 
     */
    public ConnectionException(Throwable e) {
        // A null cause throws NullPointerException. The cause's message, possibly null, becomes
        // this message.
        super(e.getMessage(), e);
    }

}
