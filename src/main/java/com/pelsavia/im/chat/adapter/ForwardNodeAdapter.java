package com.pelsavia.im.chat.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.contact.bean.FirstNode;
import com.pelsavia.imsdk.contact.bean.SecondNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.ImageLoader;

/**
 * The contact picker's sections: each section's header (FirstNode) followed by its rows
 * (SecondNode) when it is expanded, in one list. A chat listed in several sections is selected in
 * all of them; with singleChoice, selecting one drops the others.
 */
public class ForwardNodeAdapter extends BaseQuickAdapter<BaseNode, BaseViewHolder> {
    public interface OnNodeClickListener {
        void onSecondNodeClick(BaseNode node);

        void onFirstNodeClick(FirstNode node);

        /** The chats selected now, each once, in list order. */
        void onSelectionChanged(List<SecondNode> selected);
    }

    private final boolean singleChoice;
    private OnNodeClickListener listener;

    public ForwardNodeAdapter(boolean singleChoice) {
        super(R.layout.item_forward_node);
        this.singleChoice = singleChoice;
        setOnItemClickListener((adapter, view, position) -> {
            BaseNode node = getItem(position);
            if (listener == null) {
                return;
            }
            if (node instanceof FirstNode) {
                listener.onFirstNodeClick((FirstNode) node);
            } else {
                listener.onSecondNodeClick(node);
            }
        });
    }

    public void setOnNodeClickListener(OnNodeClickListener listener) {
        this.listener = listener;
    }

    /** Adds sections, each followed by its rows when expanded. */
    @Override
    public void addData(Collection<? extends BaseNode> nodes) {
        List<BaseNode> flat = new ArrayList<>();
        for (BaseNode node : nodes) {
            flat.add(node);
            if (node instanceof FirstNode && ((FirstNode) node).isExpanded()) {
                flat.addAll(node.getChildNode());
            }
        }
        super.addData(flat);
    }

    @Override
    protected void convert(BaseViewHolder holder, BaseNode node) {
        boolean header = node instanceof FirstNode;
        holder.setGone(R.id.tv_title, !header);
        holder.setGone(R.id.area_row, header);
        if (header) {
            FirstNode section = (FirstNode) node;
            holder.setText(R.id.tv_title, section.getTitle());
            holder.setBackgroundResource(R.id.iv_select, section.isSelected() ? R.drawable.sel_check_on : R.drawable.sel_check_off);
            return;
        }
        SecondNode row = (SecondNode) node;
        holder.setText(R.id.tv_name, row.getNickNameOrRemark());
        holder.setBackgroundResource(R.id.iv_select, row.isSelected() ? R.drawable.sel_check_on : R.drawable.sel_check_off);
        holder.itemView.setAlpha(row.isStatusDisabled() ? 0.4f : 1f);
        ImageLoader.getInstance().load(row.getAvatar())
                .placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar)
                .into((ImageView) holder.getView(R.id.iv_avatar));
    }

    /** Selects or deselects the chat of node in every section that lists it. */
    public void setNodeSelected(SecondNode node, boolean selected) {
        for (BaseNode item : getData()) {
            if (item instanceof SecondNode) {
                SecondNode row = (SecondNode) item;
                if (row.equals(node)) {
                    row.setSelected(selected);
                } else if (selected && singleChoice) {
                    row.setSelected(false);
                }
            }
        }
    }

    /** Selects the chats given (a pre-selection) and tells the listener. */
    public void setDefaultSelected(List<SecondNode> nodes) {
        for (SecondNode node : nodes) {
            setNodeSelected(node, true);
        }
        notifySelectionChanged();
    }

    public List<SecondNode> getSelectedNodes() {
        List<SecondNode> selected = new ArrayList<>();
        for (BaseNode item : getData()) {
            if (item instanceof SecondNode && ((SecondNode) item).isSelected() && !selected.contains(item)) {
                selected.add((SecondNode) item);
            }
        }
        return selected;
    }

    /** Tells the listener the selection and redraws the list. */
    public void notifySelectionChanged() {
        if (listener != null) {
            listener.onSelectionChanged(getSelectedNodes());
        }
        notifyDataSetChanged();
    }

    /** The position of the header of the section node is listed in (this very row); -1 when it is not listed. */
    public int findParentNode(BaseNode node) {
        List<BaseNode> data = getData();
        int at = -1;
        for (int i = 0; i < data.size() && at < 0; i++) {
            if (data.get(i) == node) {
                at = i;
            }
        }
        while (at >= 0 && !(data.get(at) instanceof FirstNode)) {
            at--;
        }
        return at;
    }
}
