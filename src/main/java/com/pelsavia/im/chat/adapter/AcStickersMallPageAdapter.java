/*
 * Supplies the pages of a sticker-shop view pager, one page per title, each a StickersMallFragment
 * built for the same chat id. The title list sets both the page count and the tab labels.
 */
package com.pelsavia.im.chat.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelsavia.im.chat.fragment.StickersMallFragment;

import java.util.List;

public class AcStickersMallPageAdapter extends FragmentPagerAdapter {

    public String chatId;
    public final List<String> titles;

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position 0 gets fragment mode 0 and every other position gets mode 1, so a third title
        // would show a second mode-1 page.
        if (position == 0)
            return StickersMallFragment.newInstance(0,chatId);
        else
            return StickersMallFragment.newInstance(1,chatId);
    }

    public AcStickersMallPageAdapter(@NonNull FragmentManager fm, List<String> titles, String chatId) {
        super(fm);
        this.titles = titles;
        this.chatId = chatId;
    }
}
