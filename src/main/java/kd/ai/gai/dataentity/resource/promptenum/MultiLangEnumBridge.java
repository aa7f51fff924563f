package kd.ai.gai.dataentity.resource.promptenum;

public class MultiLangEnumBridge {

    private String message ;
    /**
     * Only message is kept; key and obj are ignored.
     */
    public MultiLangEnumBridge (String message , String key, String obj) {
        this.message = message;
    }
    public String loadKDString ( ) {
        return this.message;
    }
}
