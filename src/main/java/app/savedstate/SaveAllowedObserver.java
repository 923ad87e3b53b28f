/*
 * Toggles the registry's saveAllowed flag from lifecycle events: ON_START sets it, ON_STOP clears
 * it, and every other event leaves it unchanged, so the flag follows the owner's started span.
 */
package app.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Allows saving, and so registering recreatable classes, from ON_START until ON_STOP.
 */
public final class SaveAllowedObserver implements LifecycleEventObserver {
    private final RestartRegistry registry;

    public SaveAllowedObserver(RestartRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            registry.saveAllowed = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            registry.saveAllowed = false;
        }
    }
}
