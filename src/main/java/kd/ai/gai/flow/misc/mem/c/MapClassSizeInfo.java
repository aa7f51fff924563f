/*
 * Estimates the memory a Map instance occupies for ObjectSizeCalculator: the map's own shallow
 * size plus a per-entry overhead picked by map type, after which each key and value is handed back
 * to the calculator. The constructor computes both sizes once per class, so visit only multiplies
 * the entry overhead by the current entry count. visit casts its argument to Map without further
 * checks.
 */
package kd.ai.gai.flow.misc.mem.c;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.misc.mem.ClassSizeInfo;
import kd.ai.gai.flow.misc.mem.ObjectSizeCalculator;

/**
 * {@link Map}类型通用内存大小信息。
 *
 */
public class MapClassSizeInfo implements ClassSizeInfo {

    private final long fixedObjectSize;

    private final long elementExtObjectSize;

    private final Class<?> clazz;

    public MapClassSizeInfo(Class<?> clazz) {
        // Only Map types are accepted; any other class gets an IllegalArgumentException naming it,
        // with the message text loaded through ResManager.
        if (Map.class.isAssignableFrom(clazz)) {
            this.clazz = clazz;
            this.fixedObjectSize = new DefaultClassSizeInfo(clazz).getObjectSize();
            this.elementExtObjectSize = getElementExtObjectSize(clazz);
        } else {
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("类（%s）不是Map类型。", "MapClassSizeInfo_2",
                    "isc-iscb-util"), clazz.getName()));
        }
    }

    @Override
    public Class<?> forClass() {
        return this.clazz;
    }

    @Override
    public void visit(Object obj, ObjectSizeCalculator calc, int level) {
        Map<?, ?> m = (Map<?, ?>) obj;
        int length = m.size();
        // An empty map adds only its fixed size and skips the component walk, so checkLevel is not
        // called for it.
        if (length == 0) {
            calc.increaseSize(this.fixedObjectSize);
        } else {
            // For example, 3 entries add 3 times the entry overhead plus the fixed size, then keys
            // and values are visited one level deeper.
            calc.increaseSize(length * this.elementExtObjectSize + this.fixedObjectSize);
            visitComponents(m, calc, level + 1);
        }
    }

    private void visitComponents(Map<?, ?> m, ObjectSizeCalculator calc, int level) {
        calc.checkLevel(level);
        for (Map.Entry<?, ?> e : m.entrySet()) {
            calc.visit(e.getKey(), level);
            calc.visit(e.getValue(), level);
        }
    }

    private long getElementExtObjectSize(Class<?> clazz) {
        // LinkedHashMap is tested before the fallback because it is also a HashMap; shifting the
        // header size left by one doubles it, and any Map that is neither LinkedHashMap nor
        // TreeMap gets the three-reference entry size.
        if (LinkedHashMap.class.isAssignableFrom(clazz)) {
            // 额外的entry包括2个对象头，5个引用，1个整数。
            return (ObjectSizeCalculator.OBJECT_HEADER_SIZE << 1)
                    + ObjectSizeCalculator.REFERENCE_SIZE * 5
                    + ObjectSizeCalculator.getPrimitiveFieldSize(int.class);
        }
        if (TreeMap.class.isAssignableFrom(clazz)) {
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

}
