/*
 * Outcome of one probe: a success flag, an optional message (response body, ping log or error
 * text) and the elapsed milliseconds.
 */
package kd.ai.gai.flow.network;

public class CheckResult {

    private boolean success;
    private String msg;
    private long timespan;

    public CheckResult(boolean success, long startTime) {
        this.success = success;
        // Elapsed time is fixed at construction, so the result must be built right after the probe
        // ends, from a System.currentTimeMillis start.
        this.timespan = System.currentTimeMillis() - startTime;
    }

    public CheckResult(boolean success, String msg, long startTime) {
        this.success = success;
        this.msg = msg;
        this.timespan = System.currentTimeMillis() - startTime;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public long getTimespan() {
        return timespan;
    }

    @Override
    public String toString() {
        return "CheckResult{" + "success=" + success +
                ", msg='" + msg + '\'' +
                ", timespan=" + timespan +
                '}';
    }
}
