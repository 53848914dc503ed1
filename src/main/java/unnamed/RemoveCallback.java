package unnamed;

/** ActionCallback under the name some screens use. */
public interface RemoveCallback extends ActionCallback {
}
