package com.pelsavia.imsdk.contact.bean;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.ArrayList;
import java.util.List;

/** A section of the contact picker (0 recent chats, 1 a friend subset, 2 groups): its title and its rows. */
public class FirstNode extends BaseNode {
    private int type;
    private String title;
    private boolean selected;
    private boolean expanded = true;
    private boolean showChiled = true;
    private List<BaseNode> childNode = new ArrayList<>();

    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }

    public void setChildNode(List<BaseNode> childNode) {
        this.childNode = childNode == null ? new ArrayList<>() : childNode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Selected: every row of the section is. */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Expanded: its rows are listed under it. */
    public boolean isExpanded() {
        return expanded && showChiled;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setShowChiled(boolean showChiled) {
        this.showChiled = showChiled;
    }
}
