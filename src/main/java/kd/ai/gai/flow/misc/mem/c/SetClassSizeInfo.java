/*
 * Estimates the memory of a HashSet, LinkedHashSet or TreeSet (or a subclass) for
 * ObjectSizeCalculator by treating the set as a wrapper around its backing map. The fixed part
 * adds the set's shallow size to the shallow size of the matching map class, and each element adds
 * the same entry overhead that MapClassSizeInfo uses for that map kind. visit charges both, then
 * passes each element back to the calculator one level deeper.
 */
package kd.ai.gai.flow.misc.mem.c;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.misc.mem.ClassSizeInfo;
import kd.ai.gai.flow.misc.mem.ObjectSizeCalculator;

/**
 * {@link Set}类型通用内存大小信息。
 *
 */
public class SetClassSizeInfo implements ClassSizeInfo {

    private final long fixedObjectSize;

    private final long elementExtObjectSize;

    private final Class<?> clazz;

    public SetClassSizeInfo(Class<?> clazz) {
        // Any Set implementation outside these three families is rejected with an
        // IllegalArgumentException naming the class.
        if (HashSet.class.isAssignableFrom(clazz) || LinkedHashSet.class.isAssignableFrom(clazz)
                || TreeSet.class.isAssignableFrom(clazz)) {
            this.clazz = clazz;
            this.fixedObjectSize = getFixedObjectSize(clazz);
            this.elementExtObjectSize = getElementExtObjectSize(clazz);
        } else {
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("类（%s）不是支持的Set类型。", "SetClassSizeInfo_2",
                    "isc-iscb-util"), clazz.getName()));
        }
    }

    @Override
    public Class<?> forClass() {
        return this.clazz;
    }

    @Override
    public void visit(Object obj, ObjectSizeCalculator calc, int level) {
        Set<?> c = (Set<?>) obj;
        // Unlike the map version there is no empty-set shortcut: an empty set still adds the fixed
        // size and runs checkLevel, with zero entry cost.
        calc.increaseSize(c.size() * this.elementExtObjectSize + this.fixedObjectSize);
        visitComponents(c, calc, level + 1);
    }

    private void visitComponents(Set<?> c, ObjectSizeCalculator calc, int level) {
        calc.checkLevel(level);
        for (Object e : c) {
            calc.visit(e, level);
        }
    }

    private long getElementExtObjectSize(Class<?> clazz) {
        // The LinkedHashSet test must come first because a LinkedHashSet also matches the HashSet
        // default; the three-reference size at the end therefore serves plain HashSet and its
        // other subclasses.
        if (LinkedHashSet.class.isAssignableFrom(clazz)) {
            // 额外的entry包括2个对象头，5个引用，1个整数。
            return (ObjectSizeCalculator.OBJECT_HEADER_SIZE << 1)
                    + ObjectSizeCalculator.REFERENCE_SIZE * 5
                    + ObjectSizeCalculator.getPrimitiveFieldSize(int.class);
        }
        if (TreeSet.class.isAssignableFrom(clazz)) {
            // 额外的entry包括2个对象头，5个引用，1个布尔型。
            return (ObjectSizeCalculator.OBJECT_HEADER_SIZE << 1)
                    + ObjectSizeCalculator.REFERENCE_SIZE * 5
                    + ObjectSizeCalculator.getPrimitiveFieldSize(boolean.class);
        }
        // 额外的entry包括2个对象头，3个引用，1个整数。
        return (ObjectSizeCalculator.OBJECT_HEADER_SIZE << 1)
                + ObjectSizeCalculator.REFERENCE_SIZE * 3
                + ObjectSizeCalculator.getPrimitiveFieldSize(int.class);
    }

    /**
     * Set and backing map are charged together, for example a TreeSet costs the shallow TreeSet
     * plus the shallow TreeMap; the LinkedHashSet test again precedes the HashMap default.
     */
    private long getFixedObjectSize(Class<?> clazz) {
        long objectSize = new DefaultClassSizeInfo(clazz).getObjectSize();
        if (LinkedHashSet.class.isAssignableFrom(clazz)) {
            objectSize += new DefaultClassSizeInfo(LinkedHashMap.class).getObjectSize();
        } else if (TreeSet.class.isAssignableFrom(clazz)) {
            objectSize += new DefaultClassSizeInfo(TreeMap.class).getObjectSize();
        } else {
            objectSize += new DefaultClassSizeInfo(HashMap.class).getObjectSize();
        }
        // One more object header and one reference are added on top of the set and map shells,
        // whichever branch was taken.
        objectSize += ObjectSizeCalculator.OBJECT_HEADER_SIZE
                + ObjectSizeCalculator.REFERENCE_SIZE;
        return objectSize;
    }

}
