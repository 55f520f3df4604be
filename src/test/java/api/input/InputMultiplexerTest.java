/*
 * Checks that the shared InputMultiplexer offers an event to its handlers in list order, stops at
 * the first one that returns true, and returns false once no handler is left.
 */
package api.input;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

class InputMultiplexerTest {

	@Test
	void offersAnEventInOrderUntilAHandlerTakesIt() {
		List<String> calls = new ArrayList<>();
		// List.add returns true, so "&& false" records the call and still declines the event.
		IEventHandler passes = event -> calls.add("passes") && false;
		IEventHandler takes = event -> calls.add("takes");
		IEventHandler last = event -> calls.add("last");
		IEventHandler first = event -> calls.add("first") && false;
		InputMultiplexer multiplexer = InputMultiplexer.getInstance();

		multiplexer.pushEventHandler(passes);
		multiplexer.pushEventHandler(takes);
		multiplexer.pushEventHandler(last);
		multiplexer.insertEventHandler(first, 0);
		multiplexer.removeEventHandler(passes);

		assertTrue(multiplexer.handle(new Event()));
		// After the insert at 0 and the removal, the order is first, takes, last, and takes
		// consumes the event before last is reached.
		assertEquals(List.of("first", "takes"), calls);

		multiplexer.removeEventHandler(first);
		multiplexer.removeEventHandler(takes);
		multiplexer.removeEventHandler(last);
		assertFalse(multiplexer.handle(new Event()));
	}
}
