package unnamed;

/** What this build of the app offers at all; AppConfig's switches then turn it on for the user. */
public class FeatureFlags {
    /** The envelope entry of the chat input bar. */
    public static boolean envelopeEnabled;
}
