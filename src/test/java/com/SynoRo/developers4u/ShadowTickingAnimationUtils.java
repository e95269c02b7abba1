package com.SynoRo.developers4u;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.animation.AnimationUtils;
import java.time.Duration;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Test-only shadow: every read of the animation clock first advances Robolectric's paused clock
 * by 1 ms, then calls the real AnimationUtils code. Busy-waits on the animation clock therefore
 * terminate, deterministically and on the main thread. Enable with
 * {@code @Config(shadows = ShadowTickingAnimationUtils.class)} or in robolectric.properties
 * ({@code shadows=com.SynoRo.developers4u.ShadowTickingAnimationUtils}).
 */
@Implements(AnimationUtils.class)
public class ShadowTickingAnimationUtils {

    @Implementation
    protected static long currentAnimationTimeMillis() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        return reflector(AnimationUtilsReflector.class).currentAnimationTimeMillis();
    }

    @ForType(AnimationUtils.class)
    interface AnimationUtilsReflector {
        @Static
        @Direct
        long currentAnimationTimeMillis();
    }
}
