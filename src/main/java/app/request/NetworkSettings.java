package app.request;

/** The network settings of a session; nothing is set on it yet. */
public class NetworkSettings {
}
