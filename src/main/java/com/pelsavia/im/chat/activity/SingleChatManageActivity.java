/*
 * Shows and edits the settings of a one-to-one chat: the name, avatar and role label, the pin and
 * do-not-disturb switches, and entries for chat history, a new group, deleting history and
 * complaints. initView reads the launch extras, fills the header and calls loadFriendDetail. That
 * method fetches the friend record, stores it locally, aligns the conversation's pin time and DND
 * flag, and passes the local record to showContact. showContact sets each switch before its
 * listener is attached 500 ms later, so the initial state sends no update. A successful history
 * clear sets isChanged, which finish reports as RESULT_OK.
 */
package com.pelsavia.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.activity.complain.ComplainActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.view.custom.CustomPopup;
import com.pelsavia.base.view.custom.button.SwitchButton;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.databinding.ActivitySingleChatManageBinding;
import com.pelsavia.imsdk.contact.activity.ContactDetailActivity;
import com.pelsavia.imsdk.contact.api.FriendDetailApi;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.model.ContactEntity;
import com.pelsavia.imsdk.db.greendao.ConversationEntity;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ActivityRouter;
import unnamed.AppSession;
import unnamed.ChatOperations;
import unnamed.ClockUtils;
import unnamed.ConversationCallback;
import unnamed.ConversationManager;
import unnamed.ConversationNotifier;
import unnamed.ContactSyncer;
import unnamed.DialogBuilder;
import unnamed.ErrorMapper;
import unnamed.EventBus;
import unnamed.GsonHelper;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.ImageLoader;
import unnamed.RequestHolder;
import unnamed.RoleManager;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class SingleChatManageActivity extends BaseActivity<ActivitySingleChatManageBinding> {

    /**
     * Extra keys shared by both intent builders and initView; a key renamed on one side alone
     * makes initView read null or false.
     */
    private static final String EXTRA_CHAT_ID = "chatId";
    private static final String EXTRA_NICK_NAME = "nickName";
    private static final String EXTRA_AVATAR = "avatar";
    private static final String EXTRA_IS_DISABLED = "isDisabled";
    private static final String EXTRA_IS_FILE_HELPER = "isFileHelper";

    /**
     * UID of the logged-in user, set in initView; every local contact read or write here is scoped
     * to it.
     */
    public String myUid;
    public String chatId;
    public String nickName;
    public String avatar;
    public boolean isDisabled;
    public boolean isFileHelper;
    /**
     * Becomes true after a successful history clear and is never reset; finish reads it.
     */
    public boolean isChanged = false;

    /**
     * Leaves out the file-helper extra, so initView reads isFileHelper as false.
     */
    public static Intent newIntent(Context context, String chatId, String nickName, String avatar, boolean isDisabled) {
        Intent intent = new Intent(context, SingleChatManageActivity.class);
        intent.putExtra(EXTRA_CHAT_ID, chatId);
        intent.putExtra(EXTRA_NICK_NAME, nickName);
        intent.putExtra(EXTRA_AVATAR, avatar);
        intent.putExtra(EXTRA_IS_DISABLED, isDisabled);
        return intent;
    }

    /**
     * Same as newIntent plus the file-helper flag, which hides the info and no-prompt rows and
     * changes the history entry.
     */
    public static Intent newIntentWithFileHelper(Context context, String chatId, String nickName, String avatar, boolean isDisabled, boolean isFileHelper) {
        Intent intent = new Intent(context, SingleChatManageActivity.class);
        intent.putExtra(EXTRA_CHAT_ID, chatId);
        intent.putExtra(EXTRA_NICK_NAME, nickName);
        intent.putExtra(EXTRA_AVATAR, avatar);
        intent.putExtra(EXTRA_IS_DISABLED, isDisabled);
        intent.putExtra(EXTRA_IS_FILE_HELPER, isFileHelper);
        return intent;
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.chat_manage_setting_title));
        chatId = getIntent().getStringExtra(EXTRA_CHAT_ID);
        nickName = getIntent().getStringExtra(EXTRA_NICK_NAME);
        avatar = getIntent().getStringExtra(EXTRA_AVATAR);
        // Missing boolean extras default to false.
        isDisabled = getIntent().getBooleanExtra(EXTRA_IS_DISABLED, false);
        isFileHelper = getIntent().getBooleanExtra(EXTRA_IS_FILE_HELPER, false);
        myUid = UserManager.getInstance().getLoginModel().getUserUID();
        mBinding.chatManageNameTv.setText(nickName);
        if (isDisabled) {
            mBinding.singleManageAvatar.setImageResource(R.drawable.ic_contact_disabled);
        } else {
            ImageLoader.getInstance().load(avatar).placeholder(R.mipmap.default_avatar).circleCrop(true).into(mBinding.singleManageAvatar);
        }
        mBinding.chatManagerCreateGroupIv.setVisibility(isDisabled ? View.GONE : View.VISIBLE);
        if (isFileHelper) {
            mBinding.singleManageInfoLayout.setVisibility(View.GONE);
            mBinding.singleChatManagerNoPromtLayout.setVisibility(View.GONE);
            mBinding.divider.setVisibility(View.GONE);
            // With the rows above hidden, the pin row's background is swapped to the bottom-item
            // drawable.
            mBinding.singleChatManagerUpTop.setBackgroundResource(R.drawable.bg_item_bottom);
        }
        // Hidden only when the stored setting is exactly the string "false"; any other value, null
        // included, shows the entry. The "updateChatUpFile" observer reapplies the same rule when
        // that event arrives.
        mBinding.chatDeleteHistoryTv.setVisibility("false".equals(UserManager.getInstance().getShowDeleteHistory()) ? View.GONE : View.VISIBLE);
        EventBus.getInstance().with("updateChatUpFile").observe(this, msg -> {
            mBinding.chatDeleteHistoryTv.setVisibility("false".equals(UserManager.getInstance().getShowDeleteHistory()) ? View.GONE : View.VISIBLE);
        });
        // Runs last because the request needs chatId and myUid, which are set above.
        loadFriendDetail();
    }

    /**
     * The loading dialog shown here is hidden only by the delayed runnable in showContact, which
     * both the success and failure paths reach.
     */
    public final void loadFriendDetail() {
        showLoadingDialog("");
        HttpManager.postAsync(this, new FriendDetailApi()
                .setFriendUserUid(chatId)
                .setUserUid(myUid), new HttpCallback<HttpData<ContactEntity>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<ContactEntity> data) {
                if (data.getData() != null) {
                    ContactEntity contact = data.getData();
                    // The user type comes from the launch flag, not from the server. A file-helper
                    // contact also gets the localized file-helper name in place of its nickname.
                    contact.setUserType(isFileHelper ? 1 : 0);
                    if (contact.isUserFileHelper()) {
                        contact.setNickname(StringUtils.getString(R.string.contact_file_helper));
                    }
                    contact.generatePy();
                    ContactDaoManager.getInstance().insertOrReplace(myUid, contact);
                    // For a non-system contact, a full contact sync runs if the local store has no
                    // group matching the contact's ugUuid.
                    if (!contact.isUserTypeSystem()) {
                        // 检查是否有相应的分组数据
                        if (!ContactDaoManager.getInstance().hasSubset(UserManager.getInstance().getLoginModel().getUserUID(), contact.getUgUuid())) {
                            ContactSyncer.sync(UserManager.getInstance().getLoginModel().getUserUID());
                        }
                    }
                    // 设置缓存
                    ConversationManager.getInstance().setDnd(chatId, contact.getMsgNoPromt() == 1);
                    // 校正pinnTime
                    ConversationEntity conversationEntity = ConversationManager.getInstance().getConversation(chatId);
                    // Pin time is 0 unless the server says msgTop == 1. If pinned and the local
                    // pin time is already positive, it is kept, which holds the order among pinned
                    // chats. If pinned and the local time is 0 or less, the current time is used
                    // instead. Example: server msgTop 1 with local pinnedTime 0 gives
                    // ClockUtils.now().
                    if (null != conversationEntity) {
                        long pinnTime = 0;
                        if (contact.getMsgTop() == 1) {
                            if (conversationEntity.getPinnedTime() <= 0) {
                                pinnTime = ClockUtils.now();
                            } else {
                                pinnTime = conversationEntity.getPinnedTime();
                            }
                        }
                        ConversationManager.getInstance().setPinnedTime(chatId, pinnTime);
                    }
                }
                // The screen is always filled from the local store, so when the response carries
                // no data it shows the previously cached contact, or null if none exists.
                ContactEntity localContact = ContactDaoManager.getInstance().getFriend(myUid, chatId);
                showContact(localContact);
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                // The switch values of the cached contact are overwritten in memory from the
                // conversation: pinned if the pin time is above 0, and DND from isDnd. This method
                // does not write them back.
                ContactEntity localContact = ContactDaoManager.getInstance().getFriend(myUid, chatId);
                if (localContact != null) {
                    ConversationEntity conversationEntity = ConversationManager.getInstance().getConversation(chatId);
                    if (null != conversationEntity) {
                        localContact.setMsgTop(conversationEntity.getPinnedTime() > 0 ? 1 : 0);
                        localContact.setMsgNoPromt(conversationEntity.isDnd() ? 1 : 0);
                    }
                }
                showContact(localContact);
            }
        });
    }

    /**
     * Fills the switches and role label from friend, which may be null. The runnable is posted
     * before the null check, so the listeners are bound and the dialog hidden on every path.
     */
    public final void showContact(ContactEntity friend) {
        // 初始化更新按钮 (with a stored contact or without one)
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bindNoPromptListener();
                bindTopSwitchListener();
                hideDialog();
            }
        }, 500);
        // With no contact both switches show off, and the role label keeps its current state.
        if (friend == null) {
            mBinding.singleTopSwitch.setChecked(false);
            mBinding.singleNoPromt.setChecked(false);
            return;
        }

        mBinding.singleTopSwitch.setChecked(friend.getMsgTop() == 1);// topSwitch switch
        mBinding.singleNoPromt.setChecked(friend.getMsgNoPromt() == 1);// no promt switch
        // 显示角色
        String roleName = "";
        // Roles 1 and 2 always get the Chinese role name. Role 0 picks by device language, so "zh"
        // gives getRoleName and "en" gives getRoleNameEn. Every other role value gets the English
        // name.
        int role = RoleManager.getInstance().getRole();
        if (role == 1 || role == 2) {
            roleName = friend.getRoleName();
        } else if (role == 0) {
            String language = Locale.getDefault().getLanguage();
            if ("zh".equals(language)) {
                roleName = friend.getRoleName();
            } else {
                roleName = friend.getRoleNameEn();
            }

        } else {
            roleName = friend.getRoleNameEn();
        }
        // A null or empty role name hides the label.
        if (!TextUtils.isEmpty(roleName)) {
            mBinding.tvRoleName.setVisibility(View.VISIBLE);
            mBinding.tvRoleName.setText(roleName);
        } else {
            mBinding.tvRoleName.setVisibility(View.GONE);
        }
    }

    /**
     * Called from showContact's delayed runnable and again after a failed update has reverted the
     * switch.
     */
    public final void bindNoPromptListener() {
        mBinding.singleNoPromt.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                updateNoPromptSetting(isChecked);
            }
        });
    }

    public final void bindTopSwitchListener() {
        mBinding.singleTopSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                updateTopSetting(isChecked);
            }
        });
    }

    public final void unbindNoPromptListener() {
        mBinding.singleNoPromt.setOnCheckedChangeListener(null);
    }

    public final void unbindTopSwitchListener() {
        mBinding.singleTopSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * On success the new value is mirrored into the local contact row. On failure the mapped error
     * is shown and the switch is set back to !noPrompt.
     */
    public final void updateNoPromptSetting(boolean noPrompt) {
        showLoadingDialog("");
        AppSession.getInstance().setChatNoPrompt(chatId, noPrompt, new ConversationCallback() {
            @Override
            public void onSuccess(ConversationEntity conversation) {
                // 更新通讯录的数据
                ContactDaoManager.getInstance().updateMsgNoPromt(myUid, chatId, noPrompt ? 1 : 0);
                hideDialog();
            }

            @Override
            public void onFail(int code, String message) {
                hideDialog();
                ToastUtils.show(ErrorMapper.getInstance().getMessage(code, message));
                // Detaching first stops the revert below from calling updateNoPromptSetting again
                // and looping on requests.
                unbindNoPromptListener();
                mBinding.singleNoPromt.setChecked(!noPrompt);
                bindNoPromptListener();
            }
        });
    }

    public final void updateTopSetting(boolean top) {
        showLoadingDialog("");
        AppSession.getInstance().setChatTop(chatId, top, new ConversationCallback() {
            @Override
            public void onSuccess(ConversationEntity conversation) {
                // Unlike the no-prompt path, success also broadcasts the changed conversation
                // through ConversationNotifier.
                ContactDaoManager.getInstance().updateMsgTop(myUid, chatId, top ? 1 : 0);
                hideDialog();
                ConversationNotifier.notifyChanged(conversation);
            }

            @Override
            public void onFail(int code, String message) {
                hideDialog();
                ToastUtils.show(ErrorMapper.getInstance().getMessage(code, message));
                unbindTopSwitchListener();
                mBinding.singleTopSwitch.setChecked(!top);
                bindTopSwitchListener();
            }
        });
    }

    private void onAvatarClick(View view) {
        ContactDetailActivity.start(this, chatId);
    }

    private void onCreateGroupClick(View view) {
        // The group screen is resolved by class name through the router. This chat's id is
        // pre-invited as a JSON array, e.g. ["u1"] for chatId "u1".
        Intent intent = ActivityRouter.createIntent("com.pelsavia.imsdk.contact.activity.ContactInviteNewActivity");
        ArrayList<String> contactIds = new ArrayList<>();
        contactIds.add(chatId);
        intent.putExtra("invitedContactIds", GsonHelper.getInstance().toJson(contactIds));
        startActivity(intent);
    }

    private void onChatHistoryClick(View view) {
        // The file-helper chat opens history through start, while other chats also pass isDisabled
        // through startWithOptions.
        if (isFileHelper) {
            ChatHistoryActivity.start(this, chatId, avatar, true);
        } else {
            ChatHistoryActivity.startWithOptions(this, chatId, avatar, false, isDisabled, true);
        }
    }

    private void onDeleteHistoryClick(View view) {
        // The dialog cannot be cancelled, and history is cleared only from the confirm callback.
        CustomPopup customPopup = new CustomPopup(this, "", getResources().getString(R.string.chat_manage_delete_history));
        new DialogBuilder.Builder(this).setCancelable(false).setCustomPopup(customPopup).show();
        customPopup.setOnConfirmClickListener(() -> {
            clearHistory();
        });
    }

    private void onComplaintClick(View view) {
        ComplainActivity.start(this, chatId, "0");
    }

    private void clearHistory() {
        AppSession.getInstance().clearChatHistory(chatId, 0, new ClearHistoryListener());
    }

    private class ClearHistoryListener implements ChatOperations.ResultListener {
        @Override
        public void onResult(boolean isSuccess) {
            // Picks the success or failure toast from isSuccess.
            String message = getString(R.string.chat_manage_clear_success);
            if (!isSuccess) {
                message = getString(R.string.chat_manage_clear_failure);
            }
            // A failed clear after a successful one leaves the flag set.
            isChanged = isChanged || isSuccess;
            ToastUtils.show(message);
        }
    }

    @Override
    public void onEvent() {
        // Binds each clickable view to its handler, and the back arrow goes through finish so the
        // result is set.
        click(mIvLeftBack, this::onBackClick);
        click(mBinding.singleManageAvatar, this::onAvatarClick);
        click(mBinding.chatManagerCreateGroupIv, this::onCreateGroupClick);
        click(mBinding.chatHistoryTv, this::onChatHistoryClick);
        click(mBinding.chatDeleteHistoryTv, this::onDeleteHistoryClick);
        click(mBinding.chatComplaintTv, this::onComplaintClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void finish() {
        // RESULT_OK is returned only when a history clear succeeded. Otherwise the result is left
        // unset.
        if (isChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
