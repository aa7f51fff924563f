/*
 * Base for data types whose values are collections of one element type; subclasses supply only the
 * concrete collection through newCollection. The narrow method builds a collection from null, a
 * "json:" string, an Iterable, an array or a single value. The forJson and forSave methods map
 * each element through the element type's own conversion into an ArrayList, and forSave serialises
 * that list behind the "json:" prefix that narrow checks for.
 */
package kd.ai.gai.flow.dt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.misc.Json;

public abstract class AbstractCollectionDataType implements CollectionDataType {
    private DataType elementType;

    /**
     * Nested collection types are rejected here, so getElementType never returns a
     * CollectionDataType.
     */
    protected AbstractCollectionDataType(final DataType elementType) {
        if (elementType instanceof CollectionDataType) {
            throw new UnsupportedOperationException("Element type is collection.");
        }
        this.elementType = elementType;
    }

    @Override
    public final DataType getElementType() {
        return this.elementType;
    }

    @Override
    public final Object narrow(Object outerValue) {
        if (outerValue == null) {
            return null;
        }

        // Only strings starting with "json:", the prefix forSave writes, are handed to
        // Json.toObject; other strings go to the element type as a single value.
        if (outerValue instanceof String) {
            if (((String)outerValue).startsWith("json:")) {
                outerValue = Json.toObject((String)outerValue);
            }
        }

        final Collection<Object> list = this.newCollection();
        // Iterable and array elements are added as they are, without being narrowed here.
        if (outerValue instanceof Iterable) {
            final Iterator<?> it = ((Iterable<?>)outerValue).iterator();
            while (it.hasNext()) {
                list.add(it.next());
            }
        } else if (outerValue instanceof Object[]) {
            for (final Object v : (Object[])outerValue) {
                list.add(v);
            }
        } else {
            // A scalar is narrowed by the element type, and a null result yields an empty
            // collection rather than null.
            final Object value = this.getElementType().narrow(outerValue);
            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }

    @Override
    public Object forJson(final Object innerValue) {
        if (innerValue == null) {
            return null;
        }

        // A non-Collection inner value fails here with ClassCastException.
        final Collection<?> c = (Collection<?>)innerValue;
        final ArrayList<Object> list = new ArrayList<Object>(c.size());
        for (final Object o : c) {
            list.add(this.elementType.forJson(o));
        }
        return list;
    }

    protected abstract Collection<Object> newCollection();

    @Override
    public Object forSave(final Object innerValue) {
        if (innerValue == null) {
            return null;
        }

        final Collection<?> c = (Collection<?>)innerValue;
        final ArrayList<Object> list = new ArrayList<Object>(c.size());
        for (final Object o : c) {
            list.add(this.elementType.forSave(o));
        }
        // Saved form is the "json:" prefix followed by the JSON of the per-element saved values.
        return "json:" + Json.toString(list);
    }

    @Override
    public String toString() {
        // Throws for any subclass that does not override it; ListType does.
        throw new UnsupportedOperationException(ResManager.loadKDString("子类应该覆盖toString()方法！", "AbstractCollectionDataType_0", "isc-iscb-util"));
    }
}
