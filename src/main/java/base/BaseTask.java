package base;

/** The tasks' common base. */
public abstract class BaseTask {
}
