/*
 * XInject walks the target's class chain from its own class up to, but not including, Object. In
 * each class it first sets every @BindView field to the view found under root by the field's name.
 * It then gives each view named in an @OnClick a listener that calls the method reflectively with
 * the clicked view. Ids come from idOf, which resolves a name to an id resource in the context's
 * package.
 */
package com.ixrovio.library.inject;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Binds @BindView fields and @OnClick methods of a target (and its superclasses) to the views of
 * a root view, by id name in the app package.
 */
public class XInject {

    private static final XInject INSTANCE = new XInject();

    public static XInject getInstance() {
        return INSTANCE;
    }

    public void inject(final Object target, View root) {
        Context context = root.getContext();
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (!field.isAnnotationPresent(BindView.class)) continue;
                View view = root.findViewById(idOf(context, field.getName()));
                // A name with no view under root leaves the field as it was, and no error is
                // raised.
                if (view == null) continue;
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (final Method method : cls.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) continue;
                method.setAccessible(true);
                // Classes are walked subclass first, so a superclass @OnClick on the same id sets
                // its listener last and replaces the subclass's listener.
                for (String name : onClick.ids()) {
                    View view = root.findViewById(idOf(context, name));
                    if (view == null) continue;
                    view.setOnClickListener(v -> {
                        try {
                            // An exception thrown inside the method arrives as
                            // InvocationTargetException and is rethrown wrapped in
                            // IllegalStateException on the click.
                            method.invoke(target, v);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                }
            }
        }
    }

    /**
     * getIdentifier returns 0 for a name that has no id resource.
     */
    static int idOf(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
