package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.ThreadUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one event bus: a channel per key. A channel keeps its last value, and hands each
 * value, on the main thread, to every observer whose owner is started (one started later gets the
 * latest value it has not had); an observer goes when its owner is destroyed.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private final Map<String, Channel<Object>> channels = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public Channel<Object> with(String key) {
        return channels.computeIfAbsent(key, k -> new Channel<>());
    }

    @SuppressWarnings("unchecked")
    public <T> Channel<T> with(String key, Class<T> type) {
        return (Channel<T>) with(key);
    }

    public static class Channel<T> {
        private final List<Binding> bindings = new CopyOnWriteArrayList<>();
        private T value;
        private int version;

        /** On the main thread. */
        public void setValue(T value) {
            this.value = value;
            version++;
            for (Binding binding : bindings) {
                binding.deliver();
            }
        }

        public void postValue(T value) {
            ThreadUtils.runOnUiThread(() -> setValue(value));
        }

        /** Binds an observer to owner's lifecycle; on the main thread. */
        public void observe(LifecycleOwner owner, Observer<? super T> observer) {
            Binding binding = new Binding(owner, observer);
            bindings.add(binding);
            owner.getLifecycle().addObserver(binding);
            binding.deliver();
        }

        private class Binding implements LifecycleEventObserver {
            final LifecycleOwner owner;
            final Observer<? super T> observer;
            int seen;

            Binding(LifecycleOwner owner, Observer<? super T> observer) {
                this.owner = owner;
                this.observer = observer;
            }

            void deliver() {
                if (seen < version && owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    seen = version;
                    observer.onChanged(value);
                }
            }

            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    bindings.remove(this);
                    owner.getLifecycle().removeObserver(this);
                } else {
                    deliver();
                }
            }
        }
    }
}
