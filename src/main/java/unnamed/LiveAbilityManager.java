package unnamed;

/** Holds the live-streaming listener; the live screens are not part of this app. */
public class LiveAbilityManager {
    private static final LiveAbilityManager INSTANCE = new LiveAbilityManager();

    /** What the live screens call back. */
    public interface OnLiveAbilityListener {
    }

    public OnLiveAbilityListener listener;

    public static LiveAbilityManager getInstance() {
        return INSTANCE;
    }

    public void bindOnLiveAbilityListener(OnLiveAbilityListener listener) {
        this.listener = listener;
    }
}
