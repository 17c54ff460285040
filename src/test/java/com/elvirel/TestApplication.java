package com.elvirel;

import com.bumptech.glide.request.target.ViewTarget;
import com.elvirel.Util.Common.ElvirelApplication;

import java.lang.reflect.Field;

/**
 * The app's Application under Robolectric, which creates a new one for every test in the same
 * class loader: Glide's view-tag id, set once per process by the app, is cleared first.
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
        super.onCreate();
    }
}
