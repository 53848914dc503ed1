/*
 * Shows a group's pinned messages as a vertical ViewPager2 with one single-line text page per
 * message, beside a vertical column of indicator dots, plus an icon that opens GroupUpTopActivity
 * for the group. Nothing is shown until setData accepts a group id, a non-empty message list and a
 * click callback. Once it does, setData builds the page adapter and the indicator adapter from
 * that list. The page-change callback registered in the constructor keeps the dots in step: each
 * selected page marks one dot and scrolls the dot list to it. Tapping a page reports that page's
 * position to the callback.
 */
package com.pelsavia.im.chat.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ConvertUtils;
import com.pelsavia.base.view.custom.LinkMovementCustomMethod;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.activity.GroupUpTopActivity;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.MsgTextParser;
import unnamed.TextEmojiFilter;

/**
 * 置顶消息展示view
 */
public class GroupUpTopView extends FrameLayout {

    /**
     * 指示器最多展示10个
     */
    public final int maxIndicators = 10;

    public ViewPager2 viewPager;
    public RecyclerView indicatorRecycler;
    public IndicatorAdapter indicatorAdapter;
    /**
     * The list given to setData, stored as the same reference; the page adapter reads it each time
     * it counts or binds a page.
     */
    public List<MsgBean> msgList;

    /**
     * Null until setData accepts a call; the pin icon passes whatever is stored here to
     * GroupUpTopActivity.
     */
    public String groupId;
    /**
     * Receives the adapter position of a tapped page, which is the message's index in msgList.
     */
    public Function1<Integer, Unit> itemClickListener;

    public GroupUpTopView(Context context) {
        this(context, null);
    }

    /**
     * Inflation must come before initPager, because initPager uses the viewPager found during
     * inflation.
     */
    public GroupUpTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initPager();
    }

    public final void initPager() {
        this.viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Ignores page callbacks that arrive before setData has created the indicator
                // adapter.
                if (indicatorAdapter == null) {
                    return;
                }
                // Maps a page to a dot when there are more messages than dots: with 13 messages
                // there are 10 dots, so page 12 lights dot 2. With 10 messages or fewer, the
                // position is used as is.
                int realPosition = position % indicatorAdapter.getItemCount();
                indicatorAdapter.setSelected(realPosition);
                indicatorRecycler.scrollToPosition(realPosition);
            }
        });
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_group_up_top, this, true);
        viewPager = findViewById(R.id.viewPager);
        indicatorRecycler = findViewById(R.id.indicatorRecyclerView);

        // The icon responds before setData too, and the group id it passes is then null.
        findViewById(R.id.iv_up_top).setOnClickListener(view -> {
            onUpTopClick(context, view);
        });
    }

    private void onUpTopClick(Context context, View view) {
        // 点击跳转到置顶展示页面
        GroupUpTopActivity.start(context, groupId);
    }

    public void setData(String groupId, List<MsgBean> msgList, Function1<Integer, Unit> itemClick) {
        // Any null or empty argument makes the call a no-op, leaving the earlier data, adapters
        // and listener in place.
        if (groupId == null || groupId.isEmpty() || msgList == null || msgList.isEmpty() || itemClick == null) {
            return;
        }
        this.groupId = groupId;
        this.msgList = msgList;
        this.itemClickListener = itemClick;
        // Every accepted call builds a fresh page adapter and a fresh indicator adapter, so the
        // dot selection starts again at the first dot.
        initPagerAdapter();
        initIndicator();
    }

    public final void initPagerAdapter() {
        viewPager.setAdapter(new RecyclerView.Adapter<MsgViewHolder>() {
            @NonNull
            @Override
            public MsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each page is a plain TextView that fills the pager, with its text pinned to the
                // bottom and cut with an ellipsis at the end of one line.
                final TextView txt = new TextView(parent.getContext());
                txt.setTextSize(14);
                txt.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2E3033));
                txt.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
                txt.setGravity(Gravity.BOTTOM);
                txt.setSingleLine();
                txt.setEllipsize(TextUtils.TruncateAt.END);
                txt.setPadding(0, 0, ConvertUtils.dp2px(15), ConvertUtils.dp2px(5));
                txt.setFilters(new InputFilter[]{new TextEmojiFilter(getContext(), 22)});
                txt.setMovementMethod(LinkMovementCustomMethod.getInstance());
                return new MsgViewHolder(txt);
            }

            private void onItemClick(MsgViewHolder holder, View v) {
                if (itemClickListener != null) {
                    // The layout position equals the message index here because the page count is
                    // exactly msgList.size().
                    itemClickListener.invoke(holder.getLayoutPosition());
                }
            }

            @Override
            public void onBindViewHolder(@NonNull MsgViewHolder holder, int position) {
                MsgBean data = msgList.get(position);
                // A new parser turns the message into display text on every bind.
                CharSequence text = new MsgTextParser(0).parse(data);
                final TextView txt = (TextView) holder.itemView;
                txt.setText(text);
                // Set on each bind. The position is read from the holder when the page is clicked,
                // not captured here.
                txt.setOnClickListener(v -> {
                    onItemClick(holder, v);
                });
            }

            @Override
            public int getItemCount() {
                return msgList.size();
            }
        });
    }

    public final void initIndicator() {
        indicatorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Caps the dots at maxIndicators: 3 messages give 3 dots and 25 give 10. setData has
        // already ruled out an empty list, so the count is at least 1.
        int indicatorCount = Math.min(msgList.size(), maxIndicators);
        indicatorAdapter = new IndicatorAdapter(indicatorCount);
        indicatorRecycler.setAdapter(indicatorAdapter);
    }

    /**
     * Draws count dots, one of them selected; the view calls setSelected from its page callback.
     */
    public static class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.IndicatorViewHolder> {

        public final int count;

        /**
         * Index of the dot drawn with the selected shape; it starts at 0 to match the first page.
         */
        public int selectedIndex = 0;

        public IndicatorAdapter(int count) {
            this.count = count;
        }

        @NonNull
        @Override
        public IndicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final ImageView iv = new ImageView(parent.getContext());
            // Sizes the dots from the parent's measured height so that up to five fit. A 100 px
            // tall list with 8 dots gives 20 px per dot and scrolls for the rest, while 3 dots get
            // 33 px each. count is at least 1 as built by initIndicator, so the divisor is not
            // zero.
            int height = parent.getMeasuredHeight();
            // 默认显示5个item的高度
            int itemHeight = height / Math.min(count, 5);
            iv.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
            iv.setPadding(0, ConvertUtils.dp2px(0.5f), 0, ConvertUtils.dp2px(0.5f));
            return new IndicatorViewHolder(iv);
        }

        @Override
        public void onBindViewHolder(@NonNull IndicatorViewHolder holder, int position) {
            final ImageView iv = (ImageView) holder.itemView;
            iv.setImageResource(position == selectedIndex ? R.drawable.shape_indicator_dot_selected : R.drawable.shape_indicator_dot_normal);
        }

        /**
         * Redraws only the previously selected dot and the new one; selecting the same dot twice
         * just redraws it.
         */
        public void setSelected(int position) {
            int last = selectedIndex;
            selectedIndex = position;
            notifyItemChanged(last);
            notifyItemChanged(selectedIndex);
        }

        @Override
        public int getItemCount() {
            return count;
        }

        public static class IndicatorViewHolder extends RecyclerView.ViewHolder {

            public IndicatorViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    public static class MsgViewHolder extends RecyclerView.ViewHolder {

        public MsgViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
