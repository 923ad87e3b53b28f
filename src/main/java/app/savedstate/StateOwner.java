package app.savedstate;

import androidx.lifecycle.LifecycleOwner;

/**
 * Owner of a {@link RestartRegistry}.
 */
public interface StateOwner extends LifecycleOwner {

    /**
     * Each owner exposes its registry through this method.
     */
    RestartRegistry getRegistry();
}
