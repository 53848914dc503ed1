/*
 * Builds the history pager's pages from the values given to the constructor. Page 0 is the text
 * history fragment and every other position is the media one. The page count comes from the title
 * list, so its length decides how many pages exist. FragmentPagerAdapter calls getItem only when
 * it holds no fragment for a position, and each new fragment gets the values kept here.
 */
package com.pelsavia.im.chat.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelsavia.im.chat.fragment.MediaMsgHistoryFragment;
import com.pelsavia.im.chat.fragment.TextMsgHistoryFragment;

import java.util.List;

/** The chat history's tabs: its text messages, then its pictures and videos; one tab a title. */
public class PageAdapter extends FragmentPagerAdapter {
    private final List<String> titles;
    private final String chatId;
    private final String avatar;
    private final boolean groupHistory;
    private final boolean contactDisabled;
    private final boolean fileHelperHistory;
    private final boolean closeSearchUser;

    public PageAdapter(FragmentManager fm, List<String> titles, String chatId, String avatar, boolean groupHistory,
                       boolean contactDisabled, boolean fileHelperHistory, boolean closeSearchUser) {
        super(fm);
        this.titles = titles;
        this.chatId = chatId;
        this.avatar = avatar;
        this.groupHistory = groupHistory;
        this.contactDisabled = contactDisabled;
        this.fileHelperHistory = fileHelperHistory;
        this.closeSearchUser = closeSearchUser;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return TextMsgHistoryFragment.newInstance(chatId, avatar, groupHistory, contactDisabled, fileHelperHistory, closeSearchUser);
        }
        // Every position after 0 gets a media fragment, which receives no avatar, contactDisabled
        // or fileHelperHistory. With three titles, positions 1 and 2 would both be media pages.
        return MediaMsgHistoryFragment.newInstance(chatId, groupHistory, closeSearchUser);
    }

    @Override
    public int getCount() {
        // The count follows titles, not the two fragment kinds.
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
