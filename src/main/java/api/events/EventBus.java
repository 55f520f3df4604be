package api.events;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/*
 * Where handlers subscribe to a type of event, and through which a CustomEvent is fired to them.
 */
public class EventBus {

	private static final EventBus instance = new EventBus();

	private final Map<EventType, List<EventHandler>> subscribers = new EnumMap<>(EventType.class);

	public static EventBus getInstance() {
		return instance;
	}

	public void subscribe(EventType type, EventHandler handler) {
		subscribers.computeIfAbsent(type, key -> new ArrayList<>()).add(handler);
	}

	public void fire(CustomEvent event) {
		for (EventHandler handler : subscribers.getOrDefault(event.getType(), List.of())) {
			handler.handle(event);
		}
	}
}
