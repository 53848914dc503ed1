/*
 * Edits one text value for a group chat in one of two modes chosen by the isChangeGroupName extra:
 * the group name, or a group nickname. initView reads the extras and sets up the title and save
 * button. onEvent fills the input and attaches a watcher that updates the counter and, depending
 * on the mode, either toggles the save button or strips single quotes. Saving calls the matching
 * AppSession update. On success it returns the saved text under "content" with RESULT_OK, which
 * GroupInfoActivity reads.
 */
package com.pelsavia.im.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.databinding.ActivityGroupNickBinding;

import unnamed.AppSession;
import unnamed.ErrorMapper;
import unnamed.OperationCallback;
import unnamed.ToastUtils;
import unnamed.UserManager;

/**
 * desc   : 群昵称
 */
public class GroupNickActivity extends BaseActivity<ActivityGroupNickBinding> {

    public String chatId;
    /**
     * Initial text; in group-name mode it is also the baseline the watcher compares against to
     * decide whether saving is offered.
     */
    public String content;
    public boolean isChangeGroupName = false;

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        content = getIntent().getStringExtra("content");
        isChangeGroupName = getIntent().getBooleanExtra("isChangeGroupName", false);
        showRightTv(true);
        mTvRightSubTitle.setBackgroundResource(R.drawable.selector_title_right_btn);
        mTvRightSubTitle.setTextColor(ContextCompat.getColor(this, R.color.color_ffffff_ffffff));
        setRightTvText(getString(R.string.menu_save));
        setRightTvTextSize(14);
        // Both modes enable the button, but group-name mode then hides it until the text differs
        // from the initial value.
        mTvRightSubTitle.setEnabled(true);
        if (isChangeGroupName) {
            setTitle(getString(R.string.group_change_name));
            mBinding.noticeTitle.setText(getString(R.string.group_name_tips));
            mTvRightSubTitle.setVisibility(View.GONE);
        } else {
            setTitle(getString(R.string.group_nick_title));
        }
    }

    public static void start(Activity activity, String chatId, String content, boolean isChangeGroupName) {
        Intent intent = new Intent(activity, GroupNickActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("content", content);
        intent.putExtra("isChangeGroupName", isChangeGroupName);
        // Uses 102, the code GroupInfoActivity.onActivityResult checks before reading "content".
        activity.startActivityForResult(intent, 102);
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClick);
        click(mTvRightSubTitle, this::onSaveClick);
        if (!TextUtils.isEmpty(content) && content.length() > 0) {
            // The text is set before the watcher is attached, so the initial value neither shows
            // the button nor passes through the quote filter.
            mBinding.nicknameInput.setText(content);
            // The counter shows the current length against the fixed value "30".
            mBinding.noticeCount.setText(getResources().getString(R.string.group_notice_count, content.length() + "", "30"));
        } else {
            mBinding.noticeCount.setText(getResources().getString(R.string.group_notice_count, "0", "30"));
        }
        mBinding.nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = s.toString();
                int length = keyword.length();
                if (isChangeGroupName) {
                    // Example: with initial text "Team", typing "Team2" shows the button, and
                    // deleting back to "Team" or to empty hides it again.
                    if (length > 0 && !TextUtils.equals(content, keyword)) {
                        mTvRightSubTitle.setVisibility(View.VISIBLE);
                    } else {
                        mTvRightSubTitle.setVisibility(View.GONE);
                    }
                } else {
                    // start and count mark the inserted range, so this is only the newly typed or
                    // pasted text; pasting "a'b" at index 2 gives start 2, count 3, and checks
                    // "a'b".
                    String charSequence = s.subSequence(start, start + count).toString();
                    // 新输入的文字含英文单引号时将其去除
                    if (!TextUtils.isEmpty(charSequence)
                            && charSequence.contains("'")) {
                        String msg = s.toString();
                        msg = msg.replaceAll("'", "");
                        // Every quote in the whole text is removed, not just the new ones, and the
                        // cursor moves to the end. This setText fires the watcher again, which
                        // finds no quote and only updates the counter.
                        mBinding.nicknameInput.setText(msg);
                        mBinding.nicknameInput.setSelection(mBinding.nicknameInput.getText().length());
                    }
                }
                // Reads the input's live length rather than s, so after the removal above it
                // counts the cleaned text.
                mBinding.noticeCount.setText(getResources().getString(R.string.group_notice_count, mBinding.nicknameInput.length() + "", "30"));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void onSaveClick(View view) {
        String nickname = mBinding.nicknameInput.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            // An empty input falls back to the login nickname; in group-name mode the button is
            // hidden while the text is empty, so this path is reached only in nickname mode.
            nickname = UserManager.getInstance().getLoginModel().getNickname();
        }
        saveNickname(nickname);
    }

    private void onBackClick(View view) {
        finish();
    }

    public final void saveNickname(String nickname) {
        // If the fallback nickname is also empty, nothing is sent and the screen stays open.
        if (!TextUtils.isEmpty(nickname)) {
            showLoadingDialog("");
            if (isChangeGroupName) {
                // The two branches differ only in the AppSession method called; both return the
                // saved text and close on success.
                AppSession.getInstance().updateGroupName(chatId, nickname, new OperationCallback() {
                    @Override
                    public void onSuccess() {
                        hideDialog();
                        ToastUtils.show(getResources().getString(R.string.save_success));
                        Intent intent = new Intent();
                        intent.putExtra("content", nickname);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        hideDialog();
                        // On failure the screen stays open with the text intact so the user can
                        // retry.
                        ToastUtils.show(ErrorMapper.getInstance().getMessage(code, msg));
                    }
                });
            } else {
                AppSession.getInstance().updateGroupNick(chatId, nickname, new OperationCallback() {
                    @Override
                    public void onSuccess() {
                        hideDialog();
                        ToastUtils.show(getResources().getString(R.string.save_success));
                        Intent intent = new Intent();
                        intent.putExtra("content", nickname);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        hideDialog();
                        ToastUtils.show(ErrorMapper.getInstance().getMessage(code, msg));
                    }
                });
            }
        }
    }
}
