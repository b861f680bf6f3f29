/*
 * Holds an event's payload together with its Class, both final and set once by the constructor;
 * EventPublisher.publish takes it and EventHandler.handle receives it.
 */
package app.event;

import h7.f0_2;

public class Event2<T> {

    private final T payload;
    private final Class<T> type;

    public Event2(Class<T> type, T payload) {
        this.type = f0_2.checkNotNull(type);
        this.payload = f0_2.checkNotNull(payload);
    }

    public T getPayload() {
        return payload;
    }

    public Class<T> getType() {
        return type;
    }

    @Override public String toString() {
        return String.format("Event{type: %s, payload: %s}", type, payload);
    }
}
