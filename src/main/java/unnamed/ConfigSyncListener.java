package unnamed;

/** Hears that the server's config changed. */
public interface ConfigSyncListener {
    void onConfigChanged();
}
