package app.savedstate;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.arch.core.internal.SafeIterableMap;

import app.strings.TextBuilders;

/**
 * Registry of saved state providers for a {@link StateOwner}.
 */
@SuppressLint("RestrictedApi")
public final class RestartRegistry {
    public SafeIterableMap<String, StateProvider> providers = new SafeIterableMap<>();
    // Whether recreatable components may still be registered.
    public boolean saveAllowed = true;

    public Recreator.SavedStateProvider recreator;

    // Set once the saved state has been restored.
    public boolean restored;
    public Bundle restoredState;

    /**
     * A component that contributes a bundle when the state of the owner is saved.
     */
    public interface StateProvider {
        /**
         * @return a bundle containing the state.
         */
        Bundle saveState();
    }

    /**
     * A component with a no-argument constructor that can be instantiated via reflection
     * when its owner is recreated.
     */
    public interface AutoRecreatable {
        /**
         * @param owner the owner for which this component was recreated
         */
        void onRecreated(StateOwner owner);
    }

    /**
     * Registers a component class to be recreated together with the owner.
     *
     * @param klass {@link Class} of an {@link AutoRecreatable} component with a no-argument constructor
     * @throws IllegalStateException if registrations are no longer allowed
     * @throws IllegalArgumentException if klass doesn't have a no-argument constructor
     */
    public void registerRecreatable(Class<? extends RestartRegistry.AutoRecreatable> klass) {
        // Registrations are refused once saveAllowed is false, with a message naming
        // onSaveInstanceState.
        if (!saveAllowed) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }

        // The recreator is created on the first registration and reused afterwards, so later
        // classes are added to the same instance.
        if (recreator == null) {
            recreator = new Recreator.SavedStateProvider(this);
        }

        // This only checks that a no-argument constructor exists. getDeclaredConstructor also
        // finds a non-public one.
        try {
            klass.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(TextBuilders.newBuilder("Class").append(klass.getSimpleName())
                    .append(" must have default constructor in order to be automatically recreated").toString(), e);
        }
        // The class is recorded by its name, not as a Class object.
        recreator.classes.add(klass.getName());
    }
}
