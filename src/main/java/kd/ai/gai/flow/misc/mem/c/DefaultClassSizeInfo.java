/*
 * Sizes any object that has no more specific ClassSizeInfo. The constructor works out once per
 * class the shallow size, the header plus each instance field up the superclass chain, padded, and
 * it collects the reference fields it can open by reflection. visit adds that size and recurses
 * into those fields. Arrays are sized on each call from their length. When a reference field
 * cannot be opened, the class is marked closed, and an Iterable instance is then walked through
 * its elements, which are counted like a reference array.
 */
package kd.ai.gai.flow.misc.mem.c;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.misc.mem.ClassSizeInfo;
import kd.ai.gai.flow.misc.mem.ObjectSizeCalculator;

/**
 * 一般类型的内存大小信息：对象头加上各实例字段，按对齐补齐，并访问引用字段所指的对象。
 * 数组按元素计。字段不能反射读取的Iterable（如JDK的集合）按元素引用计，并访问其元素。
 *
 */
public class DefaultClassSizeInfo implements ClassSizeInfo {

    private final Class<?> clazz;

    /**
     * The shallow size; for an array, the size of an empty one.
     */
    private final long objectSize;

    private final List<Field> referenceFields = new ArrayList<>();

    /**
     * True when some reference field could not be made accessible, so its contents cannot be
     * reached by reflection.
     */
    private boolean closed;

    public DefaultClassSizeInfo(Class<?> clazz) {
        this.clazz = clazz;
        if (clazz.isArray()) {
            // An empty array: roundTo(12 + 4 + 0, 8) = 16. visit computes the real size per
            // instance.
            this.objectSize = arraySize(0, 0);
            return;
        }
        // For example, a class with one int and one reference field gives 12 + 4 + 4 = 20, padded
        // to 24.
        long size = ObjectSizeCalculator.OBJECT_HEADER_SIZE;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Static fields belong to the class, not to each instance.
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                size += ObjectSizeCalculator.getPrimitiveFieldSize(f.getType());
                if (!f.getType().isPrimitive()) {
                    // From Java 9 this fails for fields of modules that are not open, such as most
                    // JDK collections.
                    if (f.trySetAccessible()) {
                        referenceFields.add(f);
                    } else {
                        closed = true;
                    }
                }
            }
        }
        this.objectSize = ObjectSizeCalculator.roundTo(size, ObjectSizeCalculator.OBJECT_PADDING);
    }

    public long getObjectSize() {
        return objectSize;
    }

    @Override
    public Class<?> forClass() {
        return clazz;
    }

    @Override
    public void visit(Object obj, ObjectSizeCalculator calc, int level) {
        if (clazz.isArray()) {
            Class<?> type = clazz.getComponentType();
            int length = Array.getLength(obj);
            calc.increaseSize(arraySize(length, ObjectSizeCalculator.getPrimitiveFieldSize(type)));
            if (!type.isPrimitive()) {
                // Checked once before the loop, as every element sits one level down.
                calc.checkLevel(level + 1);
                for (int i = 0; i < length; i++) {
                    calc.visit(Array.get(obj, i), level + 1);
                }
            }
            return;
        }
        calc.increaseSize(objectSize);
        calc.checkLevel(level + 1);
        for (Field f : referenceFields) {
            try {
                calc.visit(f.get(obj), level + 1);
            } catch (IllegalAccessException e) {
                throw D.e(e);
            }
        }
        // For a closed collection, its elements are reached through iteration instead of its
        // hidden fields.
        if (closed && obj instanceof Iterable) {
            long count = 0;
            for (Object e : (Iterable<?>) obj) {
                count++;
                calc.visit(e, level + 1);
            }
            // Counts a reference slot per element: 3 elements give 12 + 4 + 12 = 28, padded to 32.
            calc.increaseSize(arraySize(count, ObjectSizeCalculator.REFERENCE_SIZE));
        }
    }

    /**
     * An array: the header, its length and the elements, padded.
     */
    private static long arraySize(long length, long elementSize) {
        // The 4 bytes hold the length; for example, int[5] gives 12 + 4 + 20 = 36, padded to 40.
        return ObjectSizeCalculator.roundTo(ObjectSizeCalculator.OBJECT_HEADER_SIZE + 4 + length * elementSize,
                ObjectSizeCalculator.OBJECT_PADDING);
    }
}
