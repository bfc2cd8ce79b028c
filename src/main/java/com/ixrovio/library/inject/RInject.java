/*
 * RInject walks the target's class chain up to Object. For each @BindRes field it converts the
 * field name, looks that name up in the application's package under the annotation's type, and
 * writes the id with setInt.
 */
package com.ixrovio.library.inject;

import com.ixrovio.library.app.BaseApp;

import java.lang.reflect.Field;

/**
 * Fills @BindRes int fields with the id of the resource named by the field in snake_case
 * (itemGender -> R.layout.item_gender).
 */
public class RInject {

    private static final RInject INSTANCE = new RInject();

    public static RInject getInstance() {
        return INSTANCE;
    }

    public void inject(Object target) {
        BaseApp app = BaseApp.getInstance();
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                BindRes bindRes = field.getAnnotation(BindRes.class);
                if (bindRes == null) continue;
                // An underscore goes before each capital that follows a lowercase letter or digit,
                // and then the whole name is lowercased, so activityMain2Top becomes
                // activity_main2_top.
                String name = field.getName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
                try {
                    field.setAccessible(true);
                    // getIdentifier gives 0 for a missing resource, so an unknown name leaves the
                    // field set to 0.
                    field.setInt(target, app.getResources().getIdentifier(name, bindRes.type(), app.getPackageName()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
