/*
 * Lists the outcomes a traced item can have: S success, F failure and Q revoked, each with a
 * localized label and a display color. getLabel and getColor look up the constant by name with
 * valueOf, which throws for unknown names. TraceManager itself only assigns S or F.
 */
package kd.ai.gai.flow.trace;

import kd.ai.gai.dataentity.resource.promptenum.MultiLangEnumBridge;

public enum TraceState {

	S {
		@Override
		protected String label() {
			return new MultiLangEnumBridge("成功", "TraceState_0", "isc-iscb-util").loadKDString();
		}

		@Override
		protected String color() {
			return "green";
		}
	},
	F {
		@Override
		protected String label() {
			return new MultiLangEnumBridge("失败", "TraceState_1", "isc-iscb-util").loadKDString();
		}

		@Override
		protected String color() {
			return "red";
		}
	},
	Q {
		@Override
		protected String label() {
			return new MultiLangEnumBridge("撤销", "TraceState_2", "isc-iscb-util").loadKDString();
		}

		@Override
		protected String color() {
			return "gray";
		}
	};

	protected abstract String label();

	protected abstract String color();

	public static String getLabel(String name) {
		return valueOf(name).label();
	}

	public static String getColor(String name) {
		return valueOf(name).color();
	}

}
