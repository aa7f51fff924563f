/*
 * Unchecked error whose localized message gives elapsed and allowed run time in seconds, both
 * passed in milliseconds.
 */
package kd.ai.gai.flow.script;

import kd.ai.gai.dataentity.resource.ResManager;

public class TimeoutException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TimeoutException(long executeTime, long timeout) {
        // Elapsed time keeps fractions while the limit divides as a long, so 2500 and 1500 print
        // as 2.5 and 1.
        super(String.format(ResManager.loadKDString("该脚本执行时间异常，执行时间为：%1$s秒，超过默认系统参数配置的最大执行时间：%2$s秒。","TimeoutException_3", "isc-iscb-util"), executeTime / 1000D, timeout/1000));
    }

}
