/*
 * Hosts the chat-history search as tabs over a ViewPager. Two static starters put different sets
 * of extras on the intent. initView reads every flag, with false as the default for each one, and
 * hands them with the tab titles to PageAdapter.
 */
package com.pelsavia.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.PageAdapter;
import com.pelsavia.im.chat.databinding.ActivityChatHistoryBinding;

import java.util.Arrays;

/**
 * 查找聊天内容 - 搜索主页面
 */
public class ChatHistoryActivity extends BaseActivity<ActivityChatHistoryBinding> {

    public String chatId;
    public String avatar;
    public PageAdapter pageAdapter;
    public boolean isContactDisabled;
    public boolean isGroupHistory;
    public boolean isFileHelperHistory;
    public boolean isCloseSearchUser;

    /**
     * Sets only the file-helper flag, so the group, contact-disabled and close-search-user flags
     * read as false.
     */
    public static void start(Context context, String chatId, String avatar, boolean isFileHelperHistory) {
        Intent intent = new Intent(context, ChatHistoryActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("avatar", avatar);
        intent.putExtra("isFileHelperHistory", isFileHelperHistory);
        context.startActivity(intent);
    }

    /**
     * Does not set isFileHelperHistory, so that flag reads as false here.
     */
    public static void startWithOptions(Context context, String chatId, String avatar, boolean isGroupHistory, boolean isContactDisabled, boolean isCloseSearchUser) {
        Intent intent = new Intent(context, ChatHistoryActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("avatar", avatar);
        intent.putExtra("isGroupHistory", isGroupHistory);
        intent.putExtra("isContactDisabled", isContactDisabled);
        intent.putExtra("isCloseSearchUser", isCloseSearchUser);
        context.startActivity(intent);
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClick);
    }

    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.chat_history_title));

        chatId = getIntent().getStringExtra("chatId");
        avatar = getIntent().getStringExtra("avatar");
        isGroupHistory = getIntent().getBooleanExtra("isGroupHistory", false);
        isContactDisabled = getIntent().getBooleanExtra("isContactDisabled", false);
        isFileHelperHistory = getIntent().getBooleanExtra("isFileHelperHistory", false);
        isCloseSearchUser = getIntent().getBooleanExtra("isCloseSearchUser", false);

        String[] chatHistoryTabArr = getResources().getStringArray(R.array.chat_history_tab);
        // The tab titles come from the chat_history_tab string array, and every page gets the same
        // chat id, avatar and flags.
        pageAdapter = new PageAdapter(getSupportFragmentManager(), Arrays.asList(chatHistoryTabArr), chatId, avatar, isGroupHistory, isContactDisabled, isFileHelperHistory, isCloseSearchUser);
        mBinding.chatHistoryVp.setAdapter(pageAdapter);
        // Links the tab strip to the pager, so tab titles follow the adapter's pages.
        mBinding.chatHistoryTab.setupWithViewPager(mBinding.chatHistoryVp);
    }
}
