// Stand-in for XPopup's OnSelectListener: told which item of a list popup was picked.
package com.lxj.xpopup.interfaces;

/** An item picked from a list popup. */
public interface OnSelectListener {
    void onSelect(int position, String text);
}
