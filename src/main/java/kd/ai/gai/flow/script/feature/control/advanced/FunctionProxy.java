/*
 * Lets a function be called before its declaration. While reading, the name after 'function' is
 * bound to a proxy in the parse context, and once the function is built the proxy is pointed at
 * it.
 */
package kd.ai.gai.flow.script.feature.control.advanced;

import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.core.QName;

/**
 * 函数调用代理
 */
public final class FunctionProxy implements NativeFunction {

    private String _name;
    private NativeFunction impl;

    FunctionProxy(String name) {
        this._name = name;
    }

    @Override
    public String name() {
        return _name;
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        // Forwards to the implementation set by postHandle.
        return this.impl.call(ctx, args);
    }

    public static Object preHandle(Map<String, Object> context, List<Object> buffer, Object element) {
        if (element instanceof Identifier && buffer.size() > 0) {
            // element 为 Identifier 且 buffer 非空, buffer 是已读入的语句元素序列
            Object prior = buffer.get(buffer.size() - 1);
            if (prior instanceof FunctionBuilder) {
                // element 该表达式是一个函数声明
                String name = ((Identifier) element).name();
                // The proxy is stored under the function's name in the parse context, where
                // postHandle looks for it.
                FunctionProxy functionProxy = new FunctionProxy(name);
                context.put(name, functionProxy);
                // 不直接使用 proxy 做映射名
                element = new QName(name);
            }
        }
        // 直接返回该元素,或返回封装值
        return element;
    }

    static void postHandle(Map<String, Object> context, NativeFunction impl) {
        // 检查上下文存在该函数,若存在则赋值
        FunctionProxy proxy = (FunctionProxy) context.get(impl.name());
        if (proxy != null) {
            proxy.impl = impl;
        }
    }

    @Override
    public String toString() {
        return _name + "()";
    }
}
