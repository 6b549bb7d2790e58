package app.sdk.facade;

/** Extra information the game attaches to the signed-in user. */
public class ActionInfo {
    public String action;
    public String extra;
}
