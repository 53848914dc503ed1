package com.pelsavia.im.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.bean.BigEmojiPackage;
import com.pelsavia.im.chat.bean.EmojiBean;
import com.pelsavia.im.chat.bean.EmojiPackage;
import com.pelsavia.im.chat.bean.StickersBean;

import java.util.List;

import unnamed.ImageEffects;
import unnamed.ImageLoader;

/** The emoji panel's pages, one a package: the emoji grid with its delete key, or a package's stickers. */
public class EmojiFragmentAdapter extends RecyclerView.Adapter<EmojiFragmentAdapter.PageHolder> {

    public interface OnEmojiClickListener {
        void onStickerClick(StickersBean stickersBean);

        void onEmojiClick(View view, EmojiBean emojiBean);

        void onDeleteClick();
    }

    /** A sticker chosen on a page that picks its own. */
    public interface AdapterListener {
        void onStickerSelected(StickersBean bean);
    }

    public final AppCompatActivity activity;
    public final OnEmojiClickListener listener;
    public final List<EmojiPackage> packages;

    public EmojiFragmentAdapter(AppCompatActivity activity, OnEmojiClickListener listener, List<EmojiPackage> packages) {
        this.activity = activity;
        this.listener = listener;
        this.packages = packages;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return packages.get(position).type;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout page = new FrameLayout(parent.getContext());
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageHolder(page);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        EmojiPackage emojiPackage = packages.get(position);
        FrameLayout page = (FrameLayout) holder.itemView;
        page.removeAllViews();
        RecyclerView grid = new RecyclerView(page.getContext());
        if (emojiPackage instanceof BigEmojiPackage) {
            grid.setLayoutManager(new GridLayoutManager(page.getContext(), 4));
            StickerAdapter stickers = new StickerAdapter(((BigEmojiPackage) emojiPackage).stickers);
            stickers.setOnItemClickListener((adapter, view, at) -> listener.onStickerClick(stickers.getItem(at)));
            grid.setAdapter(stickers);
        } else {
            grid.setLayoutManager(new GridLayoutManager(page.getContext(), 8));
            QuickEmojiAdapter emojis = new QuickEmojiAdapter(emojiPackage.emojis);
            emojis.setOnItemClickListener((adapter, view, at) -> {
                EmojiBean emoji = emojis.getItem(at);
                if (emoji.itemType == EmojiBean.TYPE_DELETE) {
                    listener.onDeleteClick();
                } else {
                    listener.onEmojiClick(view, emoji);
                }
            });
            grid.setAdapter(emojis);
        }
        page.addView(grid);
    }

    public void refreshPage(int position) {
        notifyItemChanged(position);
    }

    public void refreshPages() {
        notifyDataSetChanged();
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        public PageHolder(View itemView) {
            super(itemView);
        }
    }

    /** A package's stickers, by their thumbnails. */
    static class StickerAdapter extends BaseQuickAdapter<StickersBean, BaseViewHolder> {
        StickerAdapter(List<StickersBean> stickers) {
            super(R.layout.item_emoji_sticker, stickers);
        }

        @Override
        protected void convert(BaseViewHolder holder, StickersBean item) {
            ImageView image = holder.getView(R.id.iv_sticker);
            ImageLoader.getInstance().load(ImageEffects.getDownloadUrl(item.getThumbUrl())).placeholder(R.drawable.error_image_icon).error(R.drawable.error_image_icon).into(image);
        }
    }
}
