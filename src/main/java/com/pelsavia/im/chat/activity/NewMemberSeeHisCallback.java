/*
 * Rolls back the new-member history switch when its server update fails, and closes the activity's
 * loading dialog on either outcome. The captured checked value is the one that was sent, so
 * failure sets the switch to its negation with the listener detached, which keeps the rollback
 * from sending another request.
 */
package com.pelsavia.im.chat.activity;

import com.pelsavia.im.chat.R;

import unnamed.ActionCallback;
import unnamed.ErrorMapper;
import unnamed.ToastUtils;

public class NewMemberSeeHisCallback implements ActionCallback {

    private final GroupChatManageActivity activity;
    private final boolean checked;

    public NewMemberSeeHisCallback(GroupChatManageActivity activity, boolean checked) {
        this.activity = activity;
        this.checked = checked;
    }

    @Override
    public void onSuccess() {
        ToastUtils.show(R.string.set_success);
        activity.hideDialog();
    }

    @Override
    public void onFail(int code, String desc) {
        activity.hideDialog();
        ToastUtils.show(ErrorMapper.getInstance().getMessage(code, desc));
        activity.unbindNewMemberSeeHisListener();
        activity.mBinding.sbNewMemberSeeHis.setChecked(!checked);
        activity.bindNewMemberSeeHisListener();
    }
}
