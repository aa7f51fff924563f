/*
 * Estimates the memory an object graph holds by walking it from visit. Each object is counted
 * once, by identity, and null and ObjectSizeIgnored objects are skipped. The ClassSizeInfo picked
 * and cached per class in getClassSizeInfo adds the object's own size through increaseSize and
 * calls visit back with level + 1 for each object it refers to. The class infos are shared by all
 * calculators, while visited and size belong to one walk, so one calculator serves one
 * measurement.
 */
package kd.ai.gai.flow.misc.mem;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.misc.mem.c.DefaultClassSizeInfo;
import kd.ai.gai.flow.misc.mem.c.MapClassSizeInfo;
import kd.ai.gai.flow.misc.mem.c.SetClassSizeInfo;
import kd.ai.gai.flow.misc.mem.c.StringClassSizeInfo;

/**
 * 估算对象图的内存大小（按64位JVM、压缩指针计）。每个对象只计一次，ObjectSizeIgnored的对象不计。
 *
 */
public class ObjectSizeCalculator {

    /**
     * Object header bytes on a 64-bit JVM with compressed class pointers.
     */
    public static final int OBJECT_HEADER_SIZE = 12;

    public static final int REFERENCE_SIZE = 4;

    public static final int OBJECT_PADDING = 8;

    /**
     * Deepest level of the object graph that is walked.
     */
    public static final int MAX_LEVEL = 1000;

    private static final Map<Class<?>, ClassSizeInfo> infos = new ConcurrentHashMap<>();

    private final Map<Object, Object> visited = new IdentityHashMap<>();

    private long size;

    public static long getPrimitiveFieldSize(Class<?> type) {
        if (type == long.class || type == double.class) {
            return 8;
        }
        if (type == int.class || type == float.class) {
            return 4;
        }
        if (type == char.class || type == short.class) {
            return 2;
        }
        if (type == byte.class || type == boolean.class) {
            return 1;
        }
        // Every non-primitive type is held as a reference, so it costs REFERENCE_SIZE.
        return REFERENCE_SIZE;
    }

    public static long roundTo(long value, long multiple) {
        // Rounds up to the next multiple: roundTo(20, 8) is (20 + 7) / 8 * 8 = 24, while
        // roundTo(24, 8) stays 24.
        return (value + multiple - 1) / multiple * multiple;
    }

    public void increaseSize(long size) {
        this.size += size;
    }

    public long getSize() {
        return size;
    }

    public void checkLevel(int level) {
        // Each level is one more nested visit call, so this bound also keeps the recursion off a
        // stack overflow.
        if (level > MAX_LEVEL) {
            throw new IscBizException(String.format(ResManager.loadKDString("对象的层次超过了%s层，无法计算其内存大小。", "ObjectSizeCalculator_1",
                    "isc-iscb-util"), MAX_LEVEL));
        }
    }

    public void visit(Object obj, int level) {
        // IdentityHashMap.put returns the previous value, which is non-null for an object already
        // seen, so shared and cyclic references are counted once and the walk ends.
        if (obj == null || obj instanceof ObjectSizeIgnored || visited.put(obj, obj) != null) {
            return;
        }
        getClassSizeInfo(obj.getClass()).visit(obj, this, level);
    }

    private static ClassSizeInfo getClassSizeInfo(Class<?> clazz) {
        ClassSizeInfo info = infos.get(clazz);
        if (info == null) {
            if (Map.class.isAssignableFrom(clazz)) {
                info = new MapClassSizeInfo(clazz);
            } else if (HashSet.class.isAssignableFrom(clazz) || TreeSet.class.isAssignableFrom(clazz)) {
                info = new SetClassSizeInfo(clazz);
            } else if (CharSequence.class.isAssignableFrom(clazz)) {
                info = new StringClassSizeInfo(clazz);
            } else {
                info = new DefaultClassSizeInfo(clazz);
            }
            // Two threads may build an info for the same class at once; the later put replaces the
            // earlier one under the same key.
            infos.put(info.forClass(), info);
        }
        return info;
    }
}
