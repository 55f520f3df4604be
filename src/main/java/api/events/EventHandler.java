/*
 * Receives fired events; subscribe registers this handler on the shared EventBus.
 */
package api.events;

public interface EventHandler {
	public void handle(CustomEvent event);

	public default void subscribe(EventType type) {
		EventBus.getInstance().subscribe(type, this);
	}
}
