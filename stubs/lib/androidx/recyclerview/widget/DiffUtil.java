// Stands in for androidx.recyclerview.widget.DiffUtil: the removals, insertions and changes that turn an old list into a new one.
package androidx.recyclerview.widget;

import java.util.ArrayList;
import java.util.List;

public class DiffUtil {
    private DiffUtil() {
    }

    /** Moves come out as a removal and an insertion, which gives the same list. */
    public static DiffResult calculateDiff(Callback callback, boolean detectMoves) {
        int n = callback.getOldListSize();
        int m = callback.getNewListSize();
        // common[i][j]: longest run of same items shared by old[i..] and new[j..]
        int[][] common = new int[n + 1][m + 1];
        boolean[][] same = new boolean[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                same[i][j] = callback.areItemsTheSame(i, j);
                common[i][j] = same[i][j] ? common[i + 1][j + 1] + 1 : Math.max(common[i + 1][j], common[i][j + 1]);
            }
        }
        List<int[]> updates = new ArrayList<>();
        int i = 0;
        int j = 0;
        int at = 0;
        while (i < n || j < m) {
            if (i < n && j < m && same[i][j]) {
                if (!callback.areContentsTheSame(i, j)) {
                    updates.add(new int[] {DiffResult.CHANGE, at});
                }
                i++;
                j++;
                at++;
            } else if (j < m && (i == n || common[i][j + 1] >= common[i + 1][j])) {
                updates.add(new int[] {DiffResult.INSERT, at});
                j++;
                at++;
            } else {
                updates.add(new int[] {DiffResult.REMOVE, at});
                i++;
            }
        }
        return new DiffResult(updates);
    }

    public abstract static class Callback {
        public abstract int getOldListSize();

        public abstract int getNewListSize();

        public abstract boolean areItemsTheSame(int oldItemPosition, int newItemPosition);

        public abstract boolean areContentsTheSame(int oldItemPosition, int newItemPosition);
    }

    public static class DiffResult {
        static final int REMOVE = 0;
        static final int INSERT = 1;
        static final int CHANGE = 2;
        private final List<int[]> updates;

        DiffResult(List<int[]> updates) {
            this.updates = updates;
        }

        /** Positions count from the list as the updates before have left it. */
        public void dispatchUpdatesTo(RecyclerView.Adapter adapter) {
            for (int[] update : updates) {
                if (update[0] == REMOVE) {
                    adapter.notifyItemRemoved(update[1]);
                } else if (update[0] == INSERT) {
                    adapter.notifyItemInserted(update[1]);
                } else {
                    adapter.notifyItemChanged(update[1]);
                }
            }
        }
    }
}
