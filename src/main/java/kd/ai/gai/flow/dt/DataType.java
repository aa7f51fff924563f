package kd.ai.gai.flow.dt;

/**
 * 数据类型接口。
 */
public interface DataType {

    /**
     * 窄化数据，并返回规范化和'严格'的内部值。
     *
     * @param outerValue 外部值。
     * @return 规范化的内部值。
     */
    Object narrow(Object outerValue);

    /**
     * 返回用于保存的内部值。
     *
     * @param innerValue 内部值
     * @return 用于保存的值
     */
    Object forSave(Object innerValue);

    /**
     * Converts an inner value into the form used for JSON output.
     */
    Object forJson(Object innerValue);
}
