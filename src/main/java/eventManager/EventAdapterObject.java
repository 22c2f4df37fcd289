package eventManager;

import java.util.Map;

/**
 * One event as the actions see it: the source it came from (a device reference), its type name
 * (e.g. "PrinterDSA.PaperJam") and its data, keyed "source.NAME" and "event.NAME"
 * (event.state is ACTIVE or CLEARED). It is its own source proxy and event type.
 */
public class EventAdapterObject {
	private final String _source;
	private final String _eventTypeName;
	/**
	 * The map is held as passed in, so later changes to it show through getEventData.
	 */
	private final Map _data;

	public EventAdapterObject(String source, String eventTypeName, Map data) {
		_source = source;
		_eventTypeName = eventTypeName;
		_data = data;
	}

	public String getSource() {
		return _source;
	}

	/**
	 * The object is its own proxy and event type.
	 */
	public EventAdapterObject getEventSourceProxy() {
		return this;
	}

	public EventAdapterObject getEventType() {
		return this;
	}

	public String getEventTypeName() {
		return _eventTypeName;
	}

	/** A value of the event (eventType given) or, with a null type, of the source; "" if unknown. */
	public String getEventData(String eventType, String key) {
		// Any non-null eventType selects the "event." prefix, and its value is otherwise ignored.
		// getEventData("x", "state") reads "event.state".
		Object value = _data.get((eventType == null ? "source." : "event.") + key);
		return value == null ? "" : value.toString();
	}
}
