/*
 * Keeps one copy-on-write list of listeners per command number in a concurrent map. A listener may
 * be registered under several commands, and unregister removes it from every command's list.
 */
package com.android.common;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers numbered commands to the listeners registered for them, on the sender's thread.
 */
public class EventBus {
    public interface EventListener {
        void onReceiveEvent(int command, Object... args);
    }

    private final Map<Integer, List<EventListener>> listeners = new ConcurrentHashMap<>();

    public void register(EventListener listener, int... commands) {
        for (int command : commands) {
            List<EventListener> list = listeners.get(command);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                listeners.put(command, list);
            }
            // A repeat registration for the same command is skipped, so one send calls that
            // listener once.
            if (!list.contains(listener))
                list.add(listener);
        }
    }

    public void unregister(EventListener listener) {
        for (List<EventListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public void send(int command, Object... args) {
        List<EventListener> list = listeners.get(command);
        if (list == null) return;
        // Because the list is copy-on-write, listeners may register or unregister during a send
        // without disturbing this walk.
        for (EventListener listener : list) {
            try {
                listener.onReceiveEvent(command, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
