package unnamed;

/** Holds the listener of the call provider the boot config names; the call screens are not part of this app. */
public class CallAbilityManager {
    private static final CallAbilityManager INSTANCE = new CallAbilityManager();

    /** What a call provider offers to the call screens. */
    public interface OnCallAbilityListener {
    }

    public OnCallAbilityListener listener;

    public static CallAbilityManager getInstance() {
        return INSTANCE;
    }

    public void bindOnCallAbilityListener(OnCallAbilityListener listener) {
        this.listener = listener;
    }
}
