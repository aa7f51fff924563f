package kd.ai.gai.dataentity.resource;

/**
 *@Description : mock
 */
public class ResManager {
    /**
     * Returns str as given; key, project and params are ignored, so placeholders stay unformatted.
     */
    public static String loadKDString(String str ,String key ,String project,Object... params){
        return str;
    }
}
