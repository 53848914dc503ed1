// Stands in for androidx.lifecycle.Observer (lifecycle-livedata-core), which lifecycle-common 2.6.2 lacks.
package androidx.lifecycle;

public interface Observer<T> {
    void onChanged(T value);
}
