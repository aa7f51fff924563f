package kd.ai.gai.dataentity.resource.promptenum;

public class MultiLangEnumBridge {

    private String message ;
    /**
     * Only message is kept; key and project are ignored.
     */
    public MultiLangEnumBridge (String message , String key, String project) {
        this.message = message;
    }
    public String loadKDString ( ) {
        return this.message;
    }
}
