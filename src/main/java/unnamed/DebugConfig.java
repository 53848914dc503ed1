package unnamed;

/** Set from the settings' "debug": HTTP then goes direct to the server, past any system proxy. */
public class DebugConfig {
    public static boolean isDebug;
}
