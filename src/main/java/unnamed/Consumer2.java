package unnamed;

/** Accepts one value. */
public interface Consumer2<V> {
    void accept(V value);
}
