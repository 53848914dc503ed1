/*
 * Compares two lists of collected stickers for RecyclerView's DiffUtil. It treats two stickers as
 * the same item when their ids match. It treats their content as unchanged when both the thumbnail
 * and content URLs match. Both lists are held by reference and must not change while the diff
 * runs.
 */
package com.pelsavia.im.chat.utils;

import androidx.recyclerview.widget.DiffUtil;

import com.pelsavia.im.chat.bean.StickersBean;

import java.util.List;
import java.util.Objects;

/** How the collected stickers changed: the same sticker by id, the same look by its images. */
public class MyLikeEmojiListDiffCallBack extends DiffUtil.Callback {
    private final List<StickersBean> oldList;
    private final List<StickersBean> newList;

    public MyLikeEmojiListDiffCallBack(List<StickersBean> oldList, List<StickersBean> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Objects.equals makes two null ids count as the same item.
        return Objects.equals(oldList.get(oldItemPosition).getId(), newList.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        StickersBean a = oldList.get(oldItemPosition);
        StickersBean b = newList.get(newItemPosition);
        // Both URLs must match, so a new thumbnail alone marks the row as changed.
        return Objects.equals(a.getThumbUrl(), b.getThumbUrl()) && Objects.equals(a.getContentUrl(), b.getContentUrl());
    }
}
