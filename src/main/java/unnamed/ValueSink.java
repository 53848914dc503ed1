package unnamed;

/** Accepts one value. */
public interface ValueSink<V> {
    void accept(V value);
}
