/*
 * Runs SavedStateController end to end with a hand-driven LifecycleRegistry. One owner registers a
 * recreatable class and a provider, then saves. A fresh owner restores that bundle and must
 * recreate the class only on ON_CREATE, keep the provider's data for its own next save, and refuse
 * registration or restore at the wrong moment.
 */
package app.savedstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedStateControllerTest {
    /** What a caller hands in: a lifecycle owner that keeps its registry. */
    static class Owner implements StateOwner {
        /**
         * Declared before controller, so getLifecycle already returns it while the controller is
         * being built with this owner.
         */
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
        final SavedStateController controller = new SavedStateController(this);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        @Override
        public RestartRegistry getRegistry() {
            return controller.registry;
        }
    }

    /**
     * Static and shared by the tests. Recreated appends the owner it is handed, so the list's size
     * counts recreations.
     */
    static final List<StateOwner> recreatedFor = new ArrayList<>();

    static class Recreated implements RestartRegistry.AutoRecreatable {
        /**
         * Because this constructor is private, Recreator can reach it only through setAccessible.
         */
        private Recreated() {
        }

        @Override
        public void onRecreated(StateOwner owner) {
            recreatedFor.add(owner);
        }
    }

    static class NoDefaultConstructor implements RestartRegistry.AutoRecreatable {
        /**
         * The only constructor takes an argument, so there is no no-argument constructor to
         * recreate the class with.
         */
        NoDefaultConstructor(int unused) {
        }

        @Override
        public void onRecreated(StateOwner owner) {
        }
    }

    @Test
    public void savedClassesAreRecreatedAfterRestore() {
        Owner first = new Owner();
        first.controller.performRestore(null);
        // Moving to STARTED dispatches ON_START. Without that, registerRecreatable is refused, as
        // the misuse test shows.
        first.lifecycle.setCurrentState(Lifecycle.State.STARTED);
        first.controller.registry.registerRecreatable(Recreated.class);
        Bundle provided = new Bundle();
        provided.putString("value", "kept");
        first.controller.registry.providers.putIfAbsent("provider", () -> provided);
        Bundle saved = new Bundle();
        first.controller.performSave(saved);

        Owner second = new Owner();
        second.controller.performRestore(saved);
        // Restoring alone recreates nothing. The class is built only once ON_CREATE is dispatched,
        // and it receives the second owner.
        assertTrue(recreatedFor.isEmpty());
        second.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        assertEquals(1, recreatedFor.size());
        assertEquals(second, recreatedFor.get(0));
        Bundle resaved = new Bundle();
        second.controller.performSave(resaved);
        // The second owner registered no provider, yet the first owner's provider output is
        // written out again under the registry's key.
        assertEquals("kept", resaved.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key").getBundle("provider").getString("value"));
    }

    @Test
    public void misuseIsRefused() {
        Owner owner = new Owner();
        owner.controller.performRestore(null);
        owner.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        IllegalArgumentException noConstructor = assertThrows(IllegalArgumentException.class,
                () -> owner.controller.registry.registerRecreatable(NoDefaultConstructor.class));
        assertTrue(noConstructor.getMessage().contains("NoDefaultConstructor"));
        // Dropping from RESUMED to CREATED dispatches ON_STOP, which withdraws permission to
        // register.
        owner.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        assertThrows(IllegalStateException.class, () -> owner.controller.registry.registerRecreatable(Recreated.class));
        assertThrows(IllegalStateException.class, () -> owner.controller.performRestore(null));

        Owner twice = new Owner();
        twice.controller.performRestore(null);
        // A second restore is refused even while the owner is still in its initial state.
        assertThrows(IllegalStateException.class, () -> twice.controller.performRestore(null));
    }
}
