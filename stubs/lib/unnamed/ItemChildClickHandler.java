// Stands in for BaseRecyclerViewAdapterHelper 3's OnItemChildClickListener under a second name the app's files use.
package unnamed;

public interface ItemChildClickHandler extends ItemChildClickListener {
}
