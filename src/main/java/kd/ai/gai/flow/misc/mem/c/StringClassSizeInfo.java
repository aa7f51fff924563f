/*
 * Estimates the memory of a CharSequence for ObjectSizeCalculator as the instance's shallow size,
 * the shallow size of an empty char array, and two bytes per character rounded with
 * OBJECT_PADDING. Nothing inside is visited further, so each string is counted as a leaf.
 */
package kd.ai.gai.flow.misc.mem.c;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.misc.mem.ClassSizeInfo;
import kd.ai.gai.flow.misc.mem.ObjectSizeCalculator;

/**
 * {@link String}类型通用内存大小信息。
 *
 */
public class StringClassSizeInfo implements ClassSizeInfo {

    private final long fixedObjectSize;

    private final Class<?> clazz;

    public StringClassSizeInfo(Class<?> clazz) {
        if (CharSequence.class.isAssignableFrom(clazz)) {
            this.clazz = clazz;
            this.fixedObjectSize = new DefaultClassSizeInfo(clazz).getObjectSize()
                    + new DefaultClassSizeInfo(char[].class).getObjectSize();
        } else {
            throw new IllegalArgumentException(String.format(ResManager.loadKDString("类（%s）不是字符串类型。",
                    "StringClassSizeInfo_2", "isc-iscb-util"), clazz.getName()));
        }
    }

    @Override
    public void visit(Object obj, ObjectSizeCalculator calc, int level) {
        CharSequence s = (CharSequence) obj;
        // Shifting the length left by one counts two bytes per char, so a 5-character value gives
        // 10 before rounding with roundTo.
        long charArraySize = ObjectSizeCalculator.roundTo(s.length() << 1, ObjectSizeCalculator.OBJECT_PADDING);
        calc.increaseSize(this.fixedObjectSize + charArraySize);
    }

    @Override
    public Class<?> forClass() {
        return this.clazz;
    }

}
