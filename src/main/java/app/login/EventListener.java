package app.login;

/** What the game hands in to hear of the SDK's events. */
public interface EventListener {
    void onRequestTimeout(int actionCode, String url);
}
