/*
 * Carries an event type plus named details; EventBus routes it by type, and handlers read the
 * details through getDetail.
 */
package api.events;

import java.util.Map;

public class CustomEvent {
	private final EventType type;
	private final Map<String, Object> details;

	public CustomEvent(EventType type, Map<String, Object> details) {
		this.type = type;
		this.details = details;
	}

	public EventType getType() {
		return type;
	}

	public Object getDetail(String name) {
		return details.get(name);
	}
}
