package api.input;

import org.eclipse.swt.widgets.Event;

public interface IEventHandler {
	// returns true when the event is taken, so that no later handler gets it
	public boolean handle(Event event);
}
