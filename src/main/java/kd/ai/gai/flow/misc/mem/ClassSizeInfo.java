/*
 * Per-class sizing strategy that ObjectSizeCalculator caches and calls back.
 */
package kd.ai.gai.flow.misc.mem;

/**
 * 某类对象的内存大小信息：计算对象自身的大小，并访问其引用的对象。
 *
 */
public interface ClassSizeInfo {

    Class<?> forClass();

    void visit(Object obj, ObjectSizeCalculator calc, int level);
}
