/*
 * Restores registered objects after a restart in two halves that share KEY and CLASSES_KEY.
 * SavedStateProvider writes the names of the registered AutoRecreatable classes into the saved
 * Bundle. Recreator observes the owner's lifecycle and reads those names back from the registry's
 * restoredState on ON_CREATE, builds each class through its no-argument constructor and calls
 * onRecreated with the owner. The restored state must already be in the registry when ON_CREATE is
 * dispatched.
 */
package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Recreates the {@link RestartRegistry.AutoRecreatable} classes saved for an owner once its
 * lifecycle is created, and hands each the owner.
 */
public final class Recreator implements LifecycleEventObserver {
    static final String KEY = "app.savedstate.Recreator";
    static final String CLASSES_KEY = "classes_to_restore";

    private final StateOwner owner;

    public Recreator(StateOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event != Lifecycle.Event.ON_CREATE) {
            return;
        }
        // Removing itself first makes recreation run at most once per owner, even if ON_CREATE
        // were dispatched again.
        source.getLifecycle().removeObserver(this);
        Bundle restoredState = owner.getRegistry().restoredState;
        Bundle bundle = restoredState == null ? null : restoredState.getBundle(KEY);
        if (bundle == null) {
            return;
        }
        // The entry is consumed, so this class list is not read a second time from the same
        // restored state.
        restoredState.remove(KEY);
        ArrayList<String> classes = bundle.getStringArrayList(CLASSES_KEY);
        if (classes == null) {
            return;
        }
        for (String className : classes) {
            reflectiveNew(className);
        }
    }

    private void reflectiveNew(String className) {
        Class<? extends RestartRegistry.AutoRecreatable> clazz;
        try {
            // Passing false loads the class without running its static initializers. asSubclass
            // throws ClassCastException, which is not caught here, when the named class is not an
            // AutoRecreatable.
            clazz = Class.forName(className, false, Recreator.class.getClassLoader())
                    .asSubclass(RestartRegistry.AutoRecreatable.class);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Class " + className + " wasn't found", e);
        }
        RestartRegistry.AutoRecreatable newInstance;
        try {
            Constructor<? extends RestartRegistry.AutoRecreatable> constructor = clazz.getDeclaredConstructor();
            // Allows a private no-argument constructor to be used, as the test's Recreated class
            // has.
            constructor.setAccessible(true);
            newInstance = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to instantiate " + className, e);
        }
        // Receives the owner given to this Recreator, not the lifecycle source.
        newInstance.onRecreated(owner);
    }

    /**
     * Saves the names of the registered classes under {@link #KEY}.
     */
    public static final class SavedStateProvider implements RestartRegistry.StateProvider {
        public final Set<String> classes = new LinkedHashSet<>();

        public SavedStateProvider(RestartRegistry registry) {
            // putIfAbsent keeps whichever provider was registered under KEY first, and a later
            // instance is not installed.
            registry.providers.putIfAbsent(KEY, this);
        }

        @Override
        public Bundle saveState() {
            Bundle bundle = new Bundle();
            // The set drops duplicates and keeps insertion order, so classes are recreated in the
            // order they were first registered.
            bundle.putStringArrayList(CLASSES_KEY, new ArrayList<>(classes));
            return bundle;
        }
    }
}
