package api.input;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Event;

public interface MouseEventHandler extends IEventHandler {
	public boolean mouseDown(MouseEvent e);

	public boolean mouseUp(MouseEvent e);

	public boolean mouseMove(MouseEvent e);

	public boolean mouseDoubleClick(MouseEvent e);

	public boolean mouseScrolled(MouseEvent e);

	public boolean mouseDragged(MouseEvent e);

	// hands SWT's mouse events to the methods above; a handler that follows a drag calls mouseDragged from mouseMove
	@Override
	public default boolean handle(Event event) {
		return switch (event.type) {
			case SWT.MouseDown -> mouseDown(new MouseEvent(event));
			case SWT.MouseUp -> mouseUp(new MouseEvent(event));
			case SWT.MouseMove -> mouseMove(new MouseEvent(event));
			case SWT.MouseDoubleClick -> mouseDoubleClick(new MouseEvent(event));
			case SWT.MouseWheel -> mouseScrolled(new MouseEvent(event));
			default -> false;
		};
	}
}
