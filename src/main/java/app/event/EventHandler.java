package app.event;

/**
 * Receives only events whose type parameter matches the type it handles.
 */
public interface EventHandler<T> {

    /**
     * Handles an event of the subscribed type.
     * 
     * @param event
     *            The event that occurred.
     * 
     */
    void handle(Event2<T> event);
}
