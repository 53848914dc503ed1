package com.pelsavia.call;

import unnamed.CallAbilityManager;
import unnamed.CallListener;

/** Makes the listener of the call provider the boot config names (sourceName, sourceId). */
public class CallAbilityFactory {
    public static final CallAbilityFactory INSTANCE = new CallAbilityFactory();

    /** A provider's listener: the session hears calls through it, the call screens reach the provider through it. */
    public static class ProviderListener extends CallListener implements CallAbilityManager.OnCallAbilityListener {
        public final String sourceName;
        public final long sourceId;

        ProviderListener(String sourceName, long sourceId) {
            super(0);
            this.sourceName = sourceName;
            this.sourceId = sourceId;
        }
    }

    public CallAbilityManager.OnCallAbilityListener getCallAbilityListener(String sourceName, long sourceId) {
        return new ProviderListener(sourceName, sourceId);
    }
}
