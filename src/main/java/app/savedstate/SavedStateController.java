package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import java.util.Iterator;
import java.util.Map;

/**
 * Controller for a {@link StateOwner}.
 * <p>
 * It is used to perform the restoring and saving operations for
 * {@link RestartRegistry}.
 */
public final class SavedStateController {
    public final RestartRegistry registry;
    public final StateOwner owner;

    /**
     * Each controller creates its own registry for the given owner.
     */
    public SavedStateController(StateOwner owner) {
        this.owner = owner;
        registry = new RestartRegistry();
    }

    /**
     * Restores the state that was previously saved by this object.
     * It must only be called once, while the owner's lifecycle is still initializing.
     *
     * @param state The previously saved state.
     */
    public void performRestore(Bundle state) {
        final Lifecycle lifecycle = owner.getLifecycle();
        // Restoring is allowed only while the lifecycle is still INITIALIZED. Any later state
        // throws.
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's "
                    + "initialization stage");
        }

        lifecycle.addObserver(new Recreator(owner));

        if (registry.restored) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        // A null state leaves restoredState null, so performSave then writes only the providers'
        // bundles.
        if (state != null) {
            registry.restoredState = state.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
        }
        lifecycle.addObserver(new SaveAllowedObserver(registry));
        // This is set last, so a second call throws at the restored check.
        registry.restored = true;
    }

    /**
     * Saves the restored state together with the state of every registered provider.
     *
     * @param outBundle The Bundle to save the state.
     */
    public void performSave(Bundle outBundle) {
        // Restored entries are copied first, so a provider saving under the same key overwrites
        // the restored bundle.
        Bundle components = new Bundle();
        if (registry.restoredState != null) {
            components.putAll(registry.restoredState);
        }
        Iterator<Map.Entry<String, RestartRegistry.StateProvider>> iterator = registry.providers.iteratorWithAdditions();
        while (iterator.hasNext()) {
            Map.Entry<String, RestartRegistry.StateProvider> entry = iterator.next();
            components.putBundle(entry.getKey(), entry.getValue().saveState());
        }
        // This is the same key performRestore reads, so the saved bundle is found again on
        // restore.
        outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", components);
    }
}
