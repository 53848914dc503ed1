package unnamed;

/** ActionCallback under the name some screens use. */
public interface OperationCallback extends ActionCallback {
}
