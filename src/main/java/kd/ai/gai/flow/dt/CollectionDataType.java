/*
 * A data type whose values hold elements of one type.
 */
package kd.ai.gai.flow.dt;

public interface CollectionDataType extends DataType {
    DataType getElementType();
}
