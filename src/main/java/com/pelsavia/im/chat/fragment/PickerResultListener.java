/*
 * Passes a non-empty image picker result to LikeEmojiFragment.uploadSelectedMedia; a cancel does
 * nothing.
 */
package com.pelsavia.im.chat.fragment;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

final class PickerResultListener implements OnResultCallbackListener<LocalMedia> {

	private final LikeEmojiFragment fragment;

	public PickerResultListener(LikeEmojiFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(ArrayList<LocalMedia> result) {
		// The check comes first because uploadSelectedMedia reads index 0.
		if (result == null || result.isEmpty()) {
			return;
		}
		fragment.uploadSelectedMedia(result);
	}

	@Override
	public void onCancel() {
	}
}
