package api.events;

public enum EventType {
	TRANSFORM_OP // switches the transform tool; detail "op" is an ObjectController.OPERATION
}
