package unnamed;

/**
 * The app's feature switches. Each *Switch is set from the user's role authority; each *Shown is
 * the value last announced on the event bus, so a change is announced once.
 */
public class AppConfig {
    public static boolean fileHelperSwitch;
    public static boolean fileHelperShown;
    public static boolean translateSwitch;
    public static boolean translateShown;
    public static boolean walletSwitch;
    public static boolean walletShown;
    public static boolean redPackSwitch;
    public static boolean redPackShown;
    public static boolean pointsRedemptionSwitch;
    public static boolean pointsRedemptionShown;
    /** Pinning messages in a group; nothing switches it off. */
    public static boolean groupUpTopEnabled = true;
    /** The envelope entry of the chat input bar; nothing switches it on. */
    public static boolean envelopeEnabled;
}
