/*
 * Hooks for logging a flow run's start, each executed step and its end, all at debug level, with a
 * default implementation reachable through REF.
 */
package kd.ai.gai.flow.flow.core;

import kd.ai.gai.flow.script.misc.Const;
import kd.ai.gai.flow.script.misc.log.LoggerFactory;

public interface ProfileLogger {

	Const<ProfileLogger> REF = new Const<ProfileLogger>(new ProfileLogger() {

		// The logger is looked up once, when this anonymous instance is created.
		private kd.ai.gai.flow.script.misc.log.Logger log = LoggerFactory.REF.get().getLogger(ProfileLogger.class);

		public void logBegin(FlowRuntime script) {
			log.debug("---------process begin, id=" + script.getId() + "--------------");
		}

		// The output text goes on a new line after the end banner.
		public void logEnd(FlowRuntime script, String output) {
			log.debug("---------process end, id=" + script.getId() + "--------------\r\n" + output);
		}

		// A failed step logs the same message with " failed!" appended, still at debug level.
		public void logExecute(Execution exe, String message, boolean success) {
			if (success) {
				log.debug(message);
			} else {
				log.debug(message + " failed!");
			}
		}
	});

	void logBegin(FlowRuntime script);

	void logExecute(Execution exe, String message, boolean success);

	void logEnd(FlowRuntime script, String output);

}
