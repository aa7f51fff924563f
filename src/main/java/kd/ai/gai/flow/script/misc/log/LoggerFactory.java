package kd.ai.gai.flow.script.misc.log;

import java.util.logging.Level;

import kd.ai.gai.flow.script.misc.Const;

/**
 * Logger factory. The default writes to java.util.logging, debug at level FINE; REF.set swaps in another one.
 */
public class LoggerFactory {

	public static final Const<LoggerFactory> REF = new Const<LoggerFactory>(new LoggerFactory());

	public Logger getLogger(Class<?> c) {
		final java.util.logging.Logger log = java.util.logging.Logger.getLogger(c.getName());
		return message -> log.log(Level.FINE, message);
	}
}
