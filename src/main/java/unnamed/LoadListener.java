/*
 * Receives LoadMessage updates and a completion notification.
 */
package unnamed;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Internal
public interface LoadListener {
    void onUpdate(@NotNull LoadMessage message);
    void onComplete();
}
