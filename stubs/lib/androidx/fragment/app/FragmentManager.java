// Stands in for androidx.fragment.app.FragmentManager: holds an activity's fragments, runs committed transactions and moves each fragment with the activity's lifecycle.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity host;
    private final List<Fragment> added = new ArrayList<>();
    private final List<Runnable> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    FragmentManager(FragmentActivity host) {
        this.host = host;
        host.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            for (Fragment fragment : new ArrayList<>(added)) {
                moveToState(fragment, hostLevel());
            }
        });
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment fragment : added) {
            if (tag != null && tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Runs on any thread here; the library throws IllegalStateException when this is called off
     * the host's main thread.
     */
    public boolean executePendingTransactions() {
        boolean ran = !pending.isEmpty();
        while (!pending.isEmpty()) {
            pending.remove(0).run();
        }
        return ran;
    }

    void enqueue(Runnable ops) {
        pending.add(ops);
        handler.post(this::executePendingTransactions);
    }

    void add(int containerId, Fragment fragment, String tag) {
        if (fragment.added) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        fragment.added = true;
        fragment.containerId = containerId;
        // A given tag simply overwrites the fragment's old one here; the library throws
        // IllegalStateException when a fragment's existing tag would change.
        if (tag != null) {
            fragment.tag = tag;
        }
        added.add(fragment);
        moveToState(fragment, hostLevel());
    }

    void replace(int containerId, Fragment fragment) {
        for (Fragment old : new ArrayList<>(added)) {
            if (old.containerId == containerId) {
                moveToState(old, 0);
                added.remove(old);
            }
        }
        add(containerId, fragment, null);
    }

    void setHidden(Fragment fragment, boolean hidden) {
        if (fragment.hidden == hidden) {
            return;
        }
        fragment.hidden = hidden;
        if (fragment.view != null) {
            fragment.view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        fragment.onHiddenChanged(hidden);
    }

    private int hostLevel() {
        switch (host.getLifecycle().getCurrentState()) {
            case CREATED:
                return 2;
            case STARTED:
                return 3;
            case RESUMED:
                return 4;
            default:
                return 0;
        }
    }

    private void moveToState(Fragment f, int target) {
        while (f.state < target) {
            if (f.state == 0) {
                f.host = host;
                // No saved state is ever handed over here: onCreate and onCreateView always get
                // null, whereas the library passes the saved bundle when the activity is
                // re-created.
                f.onCreate(null);
                f.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            } else if (f.state == 1) {
                createView(f);
            } else if (f.state == 2) {
                f.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
            } else {
                f.onResume();
                f.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            }
            f.state++;
        }
        while (f.state > target) {
            if (f.state == 4) {
                f.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                f.onPause();
            } else if (f.state == 3) {
                f.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            } else if (f.state == 2) {
                f.onDestroyView();
                if (f.view != null && f.view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) f.view.getParent()).removeView(f.view);
                }
                f.view = null;
            } else {
                f.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
                f.onDestroy();
                f.host = null;
            }
            f.state--;
        }
    }

    private void createView(Fragment f) {
        ViewGroup container = null;
        if (f.containerId != 0) {
            container = host.findViewById(f.containerId);
            if (container == null) {
                throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.containerId) + " for fragment " + f);
            }
        }
        View view = f.onCreateView(LayoutInflater.from(host), container, null);
        f.view = view;
        if (view != null) {
            if (container != null) {
                container.addView(view);
            }
            if (f.hidden) {
                view.setVisibility(View.GONE);
            }
            f.onViewCreated(view, null);
        }
    }
}
