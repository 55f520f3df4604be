/*
 * Sends each SWT event through an ordered list of handlers on the one shared instance, stopping at
 * the first that returns true. List order is priority, so insertEventHandler at index 0 goes ahead
 * of every pushed handler.
 */
package api.input;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Event;

/*
 * Offers each input event to its handlers in order, until one takes it.
 */
public class InputMultiplexer implements IEventHandler {

	private static final InputMultiplexer instance = new InputMultiplexer();

	private final List<IEventHandler> handlers = new ArrayList<>();

	public static InputMultiplexer getInstance() {
		return instance;
	}

	@Override
	public boolean handle(Event event) {
		for (IEventHandler handler : handlers) {
			if (handler.handle(event))
				return true;
		}
		// False when no handler takes the event, including an empty list.
		return false;
	}

	public void pushEventHandler(IEventHandler handler) {
		handlers.add(handler);
	}

	public void insertEventHandler(IEventHandler handler, int index) {
		handlers.add(index, handler);
	}

	public void removeEventHandler(IEventHandler handler) {
		handlers.remove(handler);
	}
}
