package kd.ai.gai.flow.except;

/**
 * 
 * 业务异常基类。
 * 
 */
public class HandledException extends IscBizException {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 7806283605836198260L;

    /**
     * 构造函数。
     *  
     * @param message 消息
     * 
     */
    public HandledException(String message) {
        super(message);
    }

    /**
     * 构造函数。
     * 
     * @param message 消息
     * @param e 原因
     * 
     */
    public HandledException(String message, Throwable e) {
        super(message, e);
    }

    /**
     * 构造函数。
     * 
     * @param e 原因
     * 
     */
    public HandledException(Throwable e) {
        // A null cause throws NullPointerException. The cause's message, possibly null, becomes
        // this message.
        super(e.getMessage(), e);
    }

}
