/*
 * Carries the parameters of one network probe: a url for the HTTP probe, or a host with an
 * optional port and a timeout in milliseconds for the ping and socket probes. Each constructor
 * fills only its own fields; the rest keep null or 0.
 */
package kd.ai.gai.flow.network;

public class CheckBean {

    private String ipOrHostName;
    private int port;
    private String url;
    private int timeout;

    public CheckBean(String url) {
        this.url = url;
    }

    public CheckBean(String ipOrHostName, int timeout) {
        this.ipOrHostName = ipOrHostName;
        // Out-of-range timeouts become 60000: -1 or 90000 both give 60000, while 0 is kept.
        this.timeout = timeout >= 0 && timeout <= 60000 ? timeout : 60000;
    }

    public CheckBean(String ipOrHostName, int port, int timeout) {
        this.ipOrHostName = ipOrHostName;
        this.port = port;
        this.timeout = timeout >= 0 && timeout <= 60000 ? timeout : 60000;
    }

    public String getIpOrHostName() {
        return ipOrHostName;
    }

    public int getPort() {
        return port;
    }

    public String getUrl() {
        return url;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return "CheckBean{" + "ipOrHostName='" + ipOrHostName + '\'' +
                ", port=" + port +
                ", url='" + url + '\'' +
                ", timeout=" + timeout +
                '}';
    }

}
