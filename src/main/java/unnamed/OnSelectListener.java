package unnamed;

/** An item picked from a list popup. */
public interface OnSelectListener {
    void onSelect(int position, String text);
}
