package app;

/**
 * A screen that GameManager.register keeps under its id and lookup returns.
 */
public interface Screen {
}
