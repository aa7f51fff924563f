package kd.ai.gai.flow.script.feature.tool.collection;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Util {

    /**
     * Iterates an Iterable or any array; any other value is a sequence of itself alone.
     */
    public static Iterator<?> getIterator(Object src) {
        if (src instanceof Iterable) {
            return ((Iterable<?>) src).iterator();
        }
        if (src != null && src.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(src); i++) {
                list.add(Array.get(src, i));
            }
            return list.iterator();
        }
        return Collections.singleton(src).iterator();
    }

    /**
     * The builders' arguments: a lone collection or array stands for its elements, so asList([1,
     * 2]) equals asList(1, 2); otherwise the arguments themselves.
     */
    public static Object[] prepare(Object[] args) {
        if (args.length == 1 && (args[0] instanceof Collection || args[0] != null && args[0].getClass().isArray())) {
            List<Object> list = new ArrayList<>();
            getIterator(args[0]).forEachRemaining(list::add);
            return list.toArray();
        }
        return args;
    }

    public static Object[] excludeNulls(Object[] a) {
        List<Object> list = new ArrayList<>(a.length);
        for (Object o : a) {
            if (o != null) {
                list.add(o);
            }
        }
        return list.toArray();
    }
}
