package app.event;

import java.util.concurrent.Executor;

/**
 * Keys handlers by event Class. Handlers accept ? super T, so a handler written for a supertype
 * can subscribe under a subtype's Class; unsubscribe takes the same type and handler pair.
 */
public interface EventBus {

    /**
     * Registers a handler for events of the specified type.
     * 
     * @param type
     *            The type of event on which to listen.
     * @param handler
     *            The handler to register.
     * 
     */
    <T> void subscribe(Class<T> type, EventHandler<? super T> handler);

    /**
     * Registers a handler for events of the specified type, to be executed
     * on the given executor.
     * 
     * @param type
     *            The type of event on which to listen.
     * @param subscribeExecutor
     *            The executor to use for the handler.
     * @param handler
     *            The handler to register.
     * 
     */
    <T> void subscribe(Class<T> type, Executor subscribeExecutor,
            EventHandler<? super T> handler);

    /**
     * Removes a handler for events of the specified type.
     * 
     * @param type
     *            The type of event to unsubscribe.
     * @param handler
     *            The handler which will no longer receive events.
     * 
     */
    <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler);
}
