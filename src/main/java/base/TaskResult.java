package base;

/** A background result handed to the UI thread; value is null when the work failed. */
public final class TaskResult {
	public final Object value;

	public TaskResult(Object value) {
		this.value = value;
	}
}
