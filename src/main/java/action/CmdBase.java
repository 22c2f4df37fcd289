package action;

import core.Element;
import core.MapElem;

import eventManager.EventAdapterObject;

import logging.Severity;
import logging.log;

/**
 * Base of an action's command (e-mail, native command, event to an event server). A command is
 * built from the map the web client stores (its "type" names the class in this package);
 * exec() expands the ${type.action|source|event.key} keywords for an event and hands a copy to
 * the action service, which calls execute() on its own thread.
 */
public abstract class CmdBase {
	protected String _actionName = "";
	protected String _actionDescription = "";
	protected String _actionNotes = "";

	public abstract MapElem makeMapElem();

	public abstract boolean validate();

	public abstract void exec(String eventName, EventAdapterObject eao);

	public abstract void execute();

	public abstract Element externalize();

	/** The command of a stored action, or null if it has none or its class cannot be built. */
	public static CmdBase create(MapElem command, MapElem action) {
		if (!command.hasChild("type"))
			return null;
		// The action's description and notes are added to a clone of the command map, and the
		// clone goes to the constructor.
		MapElem m = (MapElem) command.clone();
		m.add("actionDescription", action.getChild("desc").stringValue());
		m.add("actionNotes", action.getChild("notes").stringValue());
		try {
			// The type must name a class of this package with a public constructor taking a
			// MapElem. Any failure is logged and gives null.
			return (CmdBase) Class.forName("action." + m.getChild("type").stringValue())
				.getConstructor(new Class[] { MapElem.class }).newInstance(new Object[] { m });
		} catch (Exception e) {
			log.write("action", Severity.ERROR, "CmdBase.create() - " + m.getChild("type").stringValue(), e);
			return null;
		}
	}

	/** True when every ${...} in the value names a keyword (a name with a dot) and is closed. */
	public boolean keywordValidate(String value) {
		// "${source.host}" passes, while "${host}" and an unclosed "${a.b" fail.
		int start = 0;
		while ((start = value.indexOf("${", start)) != -1) {
			int end = value.indexOf('}', start + 2);
			if (end == -1 || value.substring(start + 2, end).indexOf('.') == -1)
				return false;
			start = end + 1;
		}
		return true;
	}

	/**
	 * Replaces each ${TYPE.action|source|event.KEY} (or ${action|source|event.KEY}) in the text
	 * with its value for this event.
	 *
	 * @param quote put values that hold blanks in double quotes (for a command line)
	 * @param oneLine turn line breaks in values into blanks (for a command line)
	 */
	public String keywordReplace(String text, EventAdapterObject eao, String eventName, boolean quote, boolean oneLine) {
		StringBuffer sb = new StringBuffer();
		int start, pos = 0;
		// An unclosed "${" stops the loop, and the text from there on is copied unchanged.
		while ((start = text.indexOf("${", pos)) != -1 && text.indexOf('}', start) != -1) {
			int end = text.indexOf('}', start);
			String key = text.substring(start + 2, end);
			// A keyword without a type gets a leading dot so it splits like the typed form. For
			// example, "source.host" becomes ".source.host", giving the parts "", "source" and
			// "host".
			if (key.matches("(action|source|event)\\..*"))
				key = "." + key; // ${source.KEY}: a keyword of any event type
			// The limit of 3 keeps later dots in the key, so "${event.a.b}" reads key "a.b". Fewer
			// than three parts give an empty value.
			String[] parts = key.split("\\.", 3);
			String value = "";
			// Any middle word other than action or source reads data of this event's own type,
			// whatever TYPE the keyword names.
			if (parts.length == 3 && parts[1].equals("action"))
				value = parts[2].equals("name") ? _actionName : parts[2].equals("description") ? _actionDescription
						: parts[2].equals("notes") ? _actionNotes : "";
			else if (parts.length == 3 && parts[1].equals("source"))
				value = eao.getEventSourceProxy().getEventData(null, parts[2]);
			else if (parts.length == 3)
				value = eao.getEventSourceProxy().getEventData(eao.getEventType().getEventTypeName(), parts[2]);
			// Line breaks go before quoting, so a quoted value stays on one line.
			if (oneLine)
				value = value.replace('\r', ' ').replace('\n', ' ');
			if (quote && value.indexOf(' ') != -1)
				value = "\"" + value + "\"";
			sb.append(text, pos, start).append(value);
			pos = end + 1;
		}
		return sb.append(text.substring(pos)).toString();
	}

	/** Counts a run of this command's action for an active event. */
	public void incrementActionCount(String eventName, EventAdapterObject eao) {
		ActionService.getActionService().incrementActionCount(_actionName);
	}
}
