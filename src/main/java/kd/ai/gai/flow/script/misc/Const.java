package kd.ai.gai.flow.script.misc;

/**
 * A replaceable global reference: the default is given at creation and set swaps in another one.
 */
public class Const<T> {

	private volatile T value;

	public Const(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
