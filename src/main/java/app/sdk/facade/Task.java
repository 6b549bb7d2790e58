package app.sdk.facade;

/** A background task of the login flow. */
public interface Task {
}
