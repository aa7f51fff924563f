/*
 * Applying the feature registers the eight HTTP native functions with the engine, and every call
 * of apply registers fresh instances.
 */
package kd.ai.gai.flow.script.misc;

import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.core.Feature;

/**
 * The eight HTTP functions of the full engine.
 */
public class HttpFunctions implements Feature {

	@Override
	public void apply(LifeScriptEngine engine) {
		engine.register(new HttpGet());
		engine.register(new HttpPost());
		engine.register(new HttpAccess());
		engine.register(new HttpAccess2());
		engine.register(new HttpInvoke());
		engine.register(new HttpDownloadFile());
		engine.register(new HttpUploadFile());
		engine.register(new HttpUploadFileX());
	}
}
