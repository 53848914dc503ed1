package com.pelsavia.live;

import unnamed.LiveAbilityManager;

/** The app's side of the live screens, which are not part of this app. */
public class LiveAbilityListenerImpl implements LiveAbilityManager.OnLiveAbilityListener {
}
