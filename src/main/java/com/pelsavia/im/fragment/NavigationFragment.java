package com.pelsavia.im.fragment;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelsavia.base.fragment.BaseFragment;

import chat.cekrpqgi.yvaol830c9.R;
import cn.pelsavia.im.databinding.FragmentNavigationBinding;

/**
 * The bottom bar: the four tabs in order (messages, contacts, discovery, mine), the unread and
 * friend-request badges and whether discovery shows. What is set before the view exists shows when it does.
 */
public class NavigationFragment extends BaseFragment<FragmentNavigationBinding> {
    /** Hears a tab checked, and a tap on the tab already checked. */
    public interface OnTabCheckListener {
        void onCheckedChanged(RadioGroup group, int checkedId);

        void onTabClicked(RadioGroup radioGroup, int checkId);
    }

    public static final int[] TABS = {R.id.rb_msg, R.id.rb_contact, R.id.rb_discovery, R.id.rb_mine};
    public OnTabCheckListener listener;
    public int unreadCount;
    public int friendApplyCount;
    public boolean discoveryVisible;
    /** The tab the last check went to, until the tap that made it is handled. */
    private int justChecked;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_navigation;
    }

    @Override
    public void initView() {
        binding.rgTab.check(R.id.rb_msg);
        show();
    }

    @Override
    public void initListeners() {
        binding.rgTab.setOnCheckedChangeListener((group, checkedId) -> {
            justChecked = checkedId;
            if (listener != null) {
                listener.onCheckedChanged(group, checkedId);
            }
        });
        for (int id : TABS) {
            setOnClick(binding.rgTab.findViewById(id), v -> {
                if (justChecked != v.getId() && listener != null) {
                    listener.onTabClicked(binding.rgTab, v.getId());
                }
                justChecked = 0;
            });
        }
    }

    public void setOnTabCheckListener(OnTabCheckListener listener) {
        this.listener = listener;
    }

    /** Checks the tab at index (0-3) as if tapped. */
    public void checkTab(int index) {
        if (binding != null) {
            binding.rgTab.check(TABS[index]);
            justChecked = 0;
        }
    }

    public void setUnreadCount(int count) {
        unreadCount = count;
        show();
    }

    public void setFriendApplyCount(int count) {
        friendApplyCount = count;
        show();
    }

    public void setDiscoveryVisible(boolean visible) {
        discoveryVisible = visible;
        show();
    }

    private void show() {
        if (binding == null) {
            return;
        }
        badge(binding.tvMsgBadge, unreadCount);
        badge(binding.tvContactBadge, friendApplyCount);
        binding.rbDiscovery.setVisibility(discoveryVisible ? View.VISIBLE : View.GONE);
    }

    private static void badge(TextView badge, int count) {
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
