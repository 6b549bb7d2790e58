package app.sdk.facade;

/** Extra information the game attaches to the signed-in user; nothing reads it yet. */
public class ActionInfo {
}
