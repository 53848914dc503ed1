package com.pelsavia.im.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileTypes;
import unnamed.ImageLoader;

/**
 * The file selector's list: one row per group (its title over its files); a tap on a file ticks
 * or unticks it, and the listener hears every change of the selection.
 */
public class FileSelectorAdapter extends BaseQuickAdapter<BaseNode, BaseViewHolder> {
    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    /** A group of files under a title. */
    public static class GroupNode extends BaseNode {
        private String title;
        private List<BaseNode> childNode = new ArrayList<>();

        public void setTitle(String title) {
            this.title = title;
        }

        public void setChildNode(List<BaseNode> childNode) {
            this.childNode = childNode;
        }

        @Override
        public List<BaseNode> getChildNode() {
            return childNode;
        }
    }

    /** One file: a local video (with its thumbnail) or a file received in the chat. */
    public static class FileItem extends BaseNode {
        private boolean received;
        private String name;
        private String path;
        private long size;
        private long time;
        private String thumbPath;
        private boolean selected;

        public void setReceived(boolean received) {
            this.received = received;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }

        @Override
        public List<BaseNode> getChildNode() {
            return null;
        }
    }

    private final OnSelectionChangedListener listener;

    public FileSelectorAdapter(OnSelectionChangedListener listener) {
        super(R.layout.item_file_selector_group);
        this.listener = listener;
    }

    /** The ticked files, in list order. */
    public List<FileItem> getSelectedItems() {
        List<FileItem> selected = new ArrayList<>();
        for (BaseNode group : getData()) {
            for (BaseNode child : group.getChildNode()) {
                if (child instanceof FileItem && ((FileItem) child).selected) {
                    selected.add((FileItem) child);
                }
            }
        }
        return selected;
    }

    @Override
    protected void convert(BaseViewHolder holder, BaseNode item) {
        holder.setText(R.id.tv_group_title, ((GroupNode) item).title);
        LinearLayout files = holder.getView(R.id.ll_files);
        files.removeAllViews();
        for (BaseNode child : item.getChildNode()) {
            FileItem file = (FileItem) child;
            View row = LayoutInflater.from(files.getContext()).inflate(R.layout.item_file_selector_file, files, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(file.name);
            ((TextView) row.findViewById(R.id.tv_size)).setText(ConvertUtils.byte2FitMemorySize(file.size, 2));
            ImageView icon = row.findViewById(R.id.iv_icon);
            if (file.thumbPath != null && !file.received) {
                ImageLoader.getInstance().load(file.thumbPath, true).into(icon);
            } else {
                icon.setImageResource(FileTypes.getIconResource(file.name));
            }
            CheckBox check = row.findViewById(R.id.cb_select);
            check.setChecked(file.selected);
            row.setOnClickListener(v -> {
                file.selected = !file.selected;
                check.setChecked(file.selected);
                listener.onSelectionChanged();
            });
            files.addView(row);
        }
    }
}
