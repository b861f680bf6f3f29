package app.event;

/**
 * Accepts events of any type; the wildcard lets one publisher carry every Event2.
 */
public interface EventPublisher {

    /**
     * Publishes an event.
     * 
     * @param event
     *            The event to publish.
     * 
     */
    void publish(Event2<?> event);
}
