/*
 * Stand-in for the event integration client library of an event server (see TECAgent): an event
 * and its text.
 */
package com.tivoli.tec.eif;

import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

/** An event for an event server: a class name and named slots. */
public class TECEvent {
	private String _className = "EVENT";
	private final Map _slots = new LinkedHashMap();

	public void setClassName(String className) {
		_className = className;
	}

	public void setSlot(String name, String value) {
		_slots.put(name, value == null ? "" : value);
	}

	/** The event's text, "CLASS;slot=value;...;END"; quoted: each value in single quotes. */
	public String toString(boolean quoted) {
		StringBuffer sb = new StringBuffer(_className).append(';');
		for (Iterator it = _slots.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			String value = (String) e.getValue();
			sb.append(e.getKey()).append('=').append(quoted ? "'" + value.replace("'", "''") + "'" : value).append(';');
		}
		return sb.append("END").toString();
	}

	public String toString() {
		return toString(false);
	}
}
