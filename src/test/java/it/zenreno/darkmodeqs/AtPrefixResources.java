/*
 * Shadows Resources.getIdentifier so that one leading '@' is removed before the real lookup runs.
 * For example, "@string/app_name" becomes "string/app_name", while names without '@' pass through
 * unchanged.
 */
package it.zenreno.darkmodeqs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host fix, not app code: Android's resource lookup skips a leading '@' in a name given to
 * getIdentifier ("@string/app_name"), as WebZoomController relies on; Robolectric's port of that
 * lookup does not, so this shadow drops it first.
 */
@Implements(Resources.class)
public class AtPrefixResources extends ShadowResources {
    @RealObject
    private Resources realResources;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        // A null name throws NullPointerException here.
        String plain = name.startsWith("@") ? name.substring(1) : name;
        // The @Direct reflector calls the real framework method and skips this shadow, so the call
        // does not recurse back into it.
        return reflector(DirectResources.class, realResources).getIdentifier(plain, defType, defPackage);
    }

    @ForType(Resources.class)
    interface DirectResources {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
