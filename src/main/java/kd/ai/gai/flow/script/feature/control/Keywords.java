package kd.ai.gai.flow.script.feature.control;

import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.core.Feature;
import kd.ai.gai.flow.script.feature.control.advanced.Debug;
import kd.ai.gai.flow.script.feature.control.advanced.DebugBuilder;
import kd.ai.gai.flow.script.feature.control.advanced.Eval;
import kd.ai.gai.flow.script.feature.control.advanced.Eval2;
import kd.ai.gai.flow.script.feature.control.advanced.FunctionBuilder;
import kd.ai.gai.flow.script.feature.control.advanced.Lamda;
import kd.ai.gai.flow.script.feature.control.advanced.Synchronized;
import kd.ai.gai.flow.script.feature.control.decision.Switch;
import kd.ai.gai.flow.script.feature.control.err.Catch;
import kd.ai.gai.flow.script.feature.control.err.Finally;
import kd.ai.gai.flow.script.feature.control.err.Try;
import kd.ai.gai.flow.script.feature.control.err.TryCatchFinallyAnalyzer;
import kd.ai.gai.flow.script.feature.control.loop.Break;
import kd.ai.gai.flow.script.feature.control.loop.Continue;
import kd.ai.gai.flow.script.feature.control.loop.For;
import kd.ai.gai.flow.script.feature.control.loop.ForEach;
import kd.ai.gai.flow.script.feature.control.loop.OnChanged;
import kd.ai.gai.flow.script.feature.control.loop.RangeConstructor;
import kd.ai.gai.flow.script.feature.control.loop.Return;
import kd.ai.gai.flow.script.feature.control.loop.Throw;

/**
 * The control keywords: loops, ranges, break/continue/return, throw, try/catch/finally, functions,
 * lambdas, eval/eval2, on_changed, synchronized, the value switch and #debug/#when.
 */
public class Keywords implements Feature {

    @Override
    public void apply(LifeScriptEngine engine) {
        engine.register(new For());
        engine.register(new ForEach());
        engine.register(new RangeConstructor());
        engine.register(new Break());
        engine.register(new Continue());
        engine.register(new Return());
        engine.register(new Throw());
        engine.register(new OnChanged());

        engine.register(Try.KEYWORD);
        engine.register(Catch.KEYWORD);
        engine.register(Finally.KEYWORD);
        engine.register(new TryCatchFinallyAnalyzer());

        engine.register(new FunctionBuilder());
        engine.register(new Lamda());
        engine.register(new Eval());
        engine.register(new Eval2());
        engine.register(new Synchronized());
        engine.register(new Switch());
        engine.register(new Debug());
        engine.register(DebugBuilder.WHEN);
    }
}
