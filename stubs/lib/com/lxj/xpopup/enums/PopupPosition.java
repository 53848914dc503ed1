// Stand-in for XPopup's PopupPosition: which side of its anchor an attached popup opens on.
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Top, Bottom
}
