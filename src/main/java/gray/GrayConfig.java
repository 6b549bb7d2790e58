package gray;

/** Whether requests go to the gray (pre-release) servers. */
public class GrayConfig {
    public static GrayConfig config = new GrayConfig();

    public boolean enabled;
}
