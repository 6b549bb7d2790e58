/*
 * Holds the app's id, key, secret, channel and preferred type, and picks the online server (the
 * default) or the debug server.
 */
package app.sdk.facade;

/** What the game gives SdkFacade.init. */
public class Environment {
    public long appId;
    public String appKey;
    public String appSecret;
    public String channelId;
    public int preferType;
    public Domain domain = Domain.DOMAIN_ONLINE;

    public enum Domain {
        DOMAIN_ONLINE, DOMAIN_DEBUG
    }
}
