package app.proxy;

/**
 * Base of the app-wide singletons such as MainThreadHub.
 */
public abstract class AppBase {
}
