/*
 * Business exception created by error entries through innerCreate, which uses the three-argument
 * constructor so that getCode returns codes like CONNECTION_FAILURE@DatabaseError. The other
 * constructors put ISC_BIZ_EXCEPTION in the ErrorCode and leave code null. Messages and data go
 * through StringUtil.trim with a limit of 8000.
 */
package kd.ai.gai.flow.except;

import kd.ai.gai.exception.ErrorCode;
import kd.ai.gai.exception.KDException;
import kd.ai.gai.flow.misc.StringUtil;

public class IscBizException extends KDException {

    private static final long serialVersionUID = 1L;

    private String code;
    private String data;

    public IscBizException() {
        super(new ErrorCode("ISC_BIZ_EXCEPTION", ""));
    }

    public IscBizException(String message) {
        super(new ErrorCode("ISC_BIZ_EXCEPTION", StringUtil.trim(message, 8000)));
    }

    public IscBizException(String code, String message, Throwable cause) {
        super(cause, new ErrorCode(code, StringUtil.trim(message, 8000)));
        this.code = code;
    }

    public IscBizException(String message, Throwable cause) {
        super(cause, new ErrorCode("ISC_BIZ_EXCEPTION", StringUtil.trim(message, 8000)));
    }

    public IscBizException(Throwable cause) {
        super(cause, new ErrorCode("ISC_BIZ_EXCEPTION", ""));
    }

    /**
     * Data is set once and cannot be replaced, so a later call after a value was stored throws.
     */
    public void setData(String data) {
        if (this.data == null) {
            this.data = StringUtil.trim(data, 8000);
        } else {
            throw new UnsupportedOperationException("DATA IS NOT NULL.");
        }
    }

    public String getData() {
        return this.data;
    }

    public String getCode() {
        return code;
    }
}
