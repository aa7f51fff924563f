/*
 * List-valued data type that builds its narrowed values in a TypedArray over the element type. Its
 * text form is "List(" plus the element type's text plus ")".
 */
package kd.ai.gai.flow.dt;

import java.util.Collection;

public final class ListType extends AbstractCollectionDataType {
    public ListType(final DataType elementType) {
        super(elementType);
    }

    @Override
    protected Collection<Object> newCollection() {
        return new TypedArray(this.getElementType());
    }

    @Override
    public String toString() {
        return "List(" + this.getElementType() + ")";
    }
}
