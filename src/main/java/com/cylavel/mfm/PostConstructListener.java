package com.cylavel.mfm;

import com.google.inject.TypeLiteral;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

/**
 * Calls the @PostConstruct methods of each injected object once its members are injected, those of the
 * superclass first.
 */
class PostConstructListener implements TypeListener {
    @Override
    public <I> void hear(TypeLiteral<I> type, TypeEncounter<I> encounter) {
        final List<Method> methods = new ArrayList<>();
        for (Class<?> c = type.getRawType(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(PostConstruct.class)) {
                    m.setAccessible(true);
                    methods.add(0, m);
                }
            }
        }
        if (!methods.isEmpty()) {
            encounter.register((InjectionListener<I>) injectee -> {
                for (Method m : methods) {
                    try {
                        m.invoke(injectee);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
    }
}
