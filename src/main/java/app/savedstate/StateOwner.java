package app.savedstate;

import a.i.h;

/**
 * Owner of a {@link RestartRegistry}.
 */
public interface StateOwner extends h {

    /**
     * Each owner exposes its registry through this method.
     */
    RestartRegistry getRegistry();
}
