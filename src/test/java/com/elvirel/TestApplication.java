package com.elvirel;

import com.bumptech.glide.request.target.ViewTarget;
import com.elvirel.Util.Common.ElvirelApplication;

import java.lang.reflect.Field;

/**
 * The app's Application under Robolectric, which creates a new one for every test in the same
 * class loader: Glide's view-tag id, set once per process by the app, and nineoldandroids' running
 * animations are cleared first.
 */
public class TestApplication extends ElvirelApplication {

    @Override
    public void onCreate() {
        try {
            for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
                Field field = ViewTarget.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, name.equals("tagId") ? null : false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // nineoldandroids keeps its running animations in static lists of the thread; one left over by an
        // earlier test (whose frame message the looper reset dropped) would keep later ones from any frame.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        super.onCreate();
    }
}
