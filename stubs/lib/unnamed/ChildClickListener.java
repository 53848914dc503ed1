// Stands in for BaseRecyclerViewAdapterHelper 3's OnItemChildClickListener under a third name the app's files use.
package unnamed;

public interface ChildClickListener extends ItemChildClickListener {
}
