/* Stand-in for AndroidEventBus's EventBus, written from this app's calls. */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Delivers posted events to the {@link Subscriber} methods of registered objects. A method
 * receives an event when its tag equals the posted tag ({@link #DEFAULT_TAG} when none is given)
 * and the event is an instance of its parameter type (primitive parameters take their boxed
 * values, so a posted Integer reaches an int parameter). Delivery runs on the main thread: at once
 * when posting from it, else posted to it.
 */
public final class EventBus {
    public static final String DEFAULT_TAG = "default_tag";

    private static final EventBus DEFAULT = new EventBus();

    private final Map<Object, List<Method>> mSubscribers = new IdentityHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** Registers the subscriber methods of the object and of its superclasses. */
    public void register(Object subscriber) {
        if (subscriber == null) return;
        List<Method> methods = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = subscriber.getClass(); c != null && !isSystemClass(c); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.isAnnotationPresent(Subscriber.class) || m.getParameterTypes().length != 1) continue;
                // An overriding method is found first; the overridden one would call it again.
                if (!seen.add(m.getName() + "(" + m.getParameterTypes()[0].getName() + ")")) continue;
                m.setAccessible(true);
                methods.add(m);
            }
        }
        synchronized (mSubscribers) {
            mSubscribers.put(subscriber, methods);
        }
    }

    /** Registers like {@link #register}; this app posts no sticky events to hand over. */
    public void registerSticky(Object subscriber) {
        register(subscriber);
    }

    public void unregister(Object subscriber) {
        synchronized (mSubscribers) {
            mSubscribers.remove(subscriber);
        }
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(final Object event, final String tag) {
        if (event == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            mMainHandler.post(() -> deliver(event, tag));
        }
    }

    private void deliver(Object event, String tag) {
        List<Object> targets = new ArrayList<>();
        List<Method> calls = new ArrayList<>();
        synchronized (mSubscribers) {
            for (Map.Entry<Object, List<Method>> entry : mSubscribers.entrySet()) {
                for (Method m : entry.getValue()) {
                    if (m.getAnnotation(Subscriber.class).tag().equals(tag)
                            && boxed(m.getParameterTypes()[0]).isInstance(event)) {
                        targets.add(entry.getKey());
                        calls.add(m);
                    }
                }
            }
        }
        for (int i = 0; i < calls.size(); i++) {
            Object target = targets.get(i);
            synchronized (mSubscribers) {
                // An earlier subscriber of this event may have unregistered this one.
                if (!mSubscribers.containsKey(target)) continue;
            }
            try {
                calls.get(i).invoke(target, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            }
        }
    }

    private static boolean isSystemClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }
}
