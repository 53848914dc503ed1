// Stand-in for AndroidX's androidx.collection.SimpleArrayMap (utilcode's LogUtils keeps its formatters in one).
package androidx.collection;

import java.util.HashMap;
import java.util.Map;

public class SimpleArrayMap<K, V> {
    private final Map<K, V> map = new HashMap<>();

    public V get(Object key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }
}
