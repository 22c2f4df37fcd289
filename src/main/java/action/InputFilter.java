package action;

import eventManager.EventAdapterObject;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * An action's input filter: the script the web client stores with the action ("script" of its
 * filter) decides whether, and when, an event that matches the action's events and sources runs
 * the action's command. A script is a list of statements:
 * <pre>
 *   Distribute                   run the command; the script ends
 *   IfThen(condition) statement  the statement, when the condition holds
 *   WaitUntil(condition)         wait until the condition holds; the script ends if it never can
 *   { statements }               a block
 * </pre>
 * Conditions: EventDataIs("key","value") (a value of the event, e.g. state ACTIVE or name
 * DeviceAdded) and TimeIsAfter(seconds) (that long after the event came in). An action without a
 * script runs its command for every event.
 */
public class InputFilter {
	private final StreamTokenizer _in;
	private final List _statements = new ArrayList();

	/** Reads the script; IllegalArgumentException when it is not valid. */
	public InputFilter(String script) {
		_in = new StreamTokenizer(new StringReader(script));
		// After resetSyntax only letters and digits form words, so '.', '-' and '_' are single
		// tokens. That means TimeIsAfter(1.5) and TimeIsAfter(-5) are both rejected.
		_in.resetSyntax();
		_in.wordChars('a', 'z');
		_in.wordChars('A', 'Z');
		_in.wordChars('0', '9');
		_in.whitespaceChars(0, ' ');
		// Text inside double quotes becomes one token whose content is in sval. Only EventDataIs
		// accepts it.
		_in.quoteChar('"');
		for (int t = next(); t != StreamTokenizer.TT_EOF; t = next())
			_statements.add(statement(t));
	}

	/** A statement or a condition: its name and arguments (statements, conditions, strings, numbers). */
	private static final class Node {
		final String name;
		final List args = new ArrayList();

		Node(String name) {
			this.name = name;
		}
	}

	private int next() {
		try {
			return _in.nextToken();
		} catch (IOException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	private String word(int t) {
		if (t != StreamTokenizer.TT_WORD)
			throw new IllegalArgumentException("input filter: unexpected " + _in);
		return _in.sval;
	}

	private void expect(char c) {
		if (next() != c)
			throw new IllegalArgumentException("input filter: '" + c + "' expected, " + _in);
	}

	private Node statement(int t) {
		Node n;
		if (t == '{') {
			n = new Node("{");
			// An unclosed block reaches end of input, which word() rejects as unexpected.
			for (t = next(); t != '}'; t = next())
				n.args.add(statement(t));
			return n;
		}
		n = new Node(word(t));
		if (n.name.equals("Distribute"))
			return n;
		if (!n.name.equals("IfThen") && !n.name.equals("WaitUntil"))
			throw new IllegalArgumentException("input filter: unknown statement " + n.name);
		expect('(');
		n.args.add(condition());
		expect(')');
		if (n.name.equals("IfThen"))
			n.args.add(statement(next()));
		return n;
	}

	private Node condition() {
		Node n = new Node(word(next()));
		expect('(');
		if (n.name.equals("EventDataIs")) {
			for (int i = 0; i < 2; i++) {
				if (i == 1)
					expect(',');
				if (next() != '"')
					throw new IllegalArgumentException("input filter: a quoted text expected, " + _in);
				n.args.add(_in.sval);
			}
		} else if (n.name.equals("TimeIsAfter"))
			n.args.add(Long.valueOf(word(next())));
		else
			throw new IllegalArgumentException("input filter: unknown condition " + n.name);
		expect(')');
		return n;
	}

	/**
	 * Runs the script for an event that came in at the given time (waiting where it says so):
	 * true when it distributes the event, that is, when the command is to run.
	 */
	public boolean distributes(EventAdapterObject eao, long arrived) throws InterruptedException {
		// An empty script, or one that never reaches Distribute, gives null here and so false.
		return run(_statements, eao, arrived) == Boolean.TRUE;
	}

	/** TRUE distributed, FALSE the script ended without, null on to the next statement. */
	private Boolean run(List statements, EventAdapterObject eao, long arrived) throws InterruptedException {
		for (int i = 0; i < statements.size(); i++) {
			Node n = (Node) statements.get(i);
			Boolean result = null;
			if (n.name.equals("Distribute"))
				return Boolean.TRUE;
			if (n.name.equals("{"))
				result = run(n.args, eao, arrived);
			else if (n.name.equals("IfThen") && holds((Node) n.args.get(0), eao, arrived))
				result = run(n.args.subList(1, 2), eao, arrived);
			else if (n.name.equals("WaitUntil")) {
				Node c = (Node) n.args.get(0);
				if (c.name.equals("TimeIsAfter"))
					Thread.sleep(Math.max(0, arrived + 1000 * ((Long) c.args.get(0)).longValue() - System.currentTimeMillis()));
				else if (!holds(c, eao, arrived))
					return Boolean.FALSE;
			}
			if (result != null)
				return result;
		}
		return null;
	}

	private static boolean holds(Node c, EventAdapterObject eao, long arrived) {
		if (c.name.equals("TimeIsAfter"))
			return System.currentTimeMillis() >= arrived + 1000 * ((Long) c.args.get(0)).longValue();
		// The comparison is exact and case-sensitive, and a null event value throws
		// NullPointerException.
		return eao.getEventData(eao.getEventTypeName(), (String) c.args.get(0)).equals(c.args.get(1));
	}
}
