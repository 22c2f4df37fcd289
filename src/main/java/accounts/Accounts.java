package accounts;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.directory.InitialDirContext;

import util.Parameter;

/**
 * The accounts container (global "accounts", answered by the rule GetAccounts): its users under
 * _users by name (a renamed user keeps its key) and groups under _groups as group1, group2, ...,
 * the administrator under _admin, and the sign-in
 * checks. One instance per method as the object model names it, e.g.
 * accounts.Accounts("verifyUser"); ("getLdapStatus") is a method of the administrator.
 * verifyUser and verifyLdapUser answer a map (state, and message on failure). newUser/newGroup,
 * removeUser/removeGroup and renameUser/renameGroup tell the accounts' observers (event of the
 * same name; data the object name, for a rename (object name, name)); ("GetGroupName") is a rule.
 */
public class Accounts extends OperationElem {
	private static final String NAME = "accounts";
	private final String _operation;

	public Accounts(ListElem args) {
		_operation = args.getChild(0).stringValue();
	}

	public Element eval(Element target, ListElem args) throws ObjectStoreException {
		String op = _operation;
		// The order matters. Operations needing no argument are answered before argument 0 is read
		// at 354, and those needing one before argument 1 is read at 396.
		if (op.equals("GetAccounts"))
			return new StringElem(NAME);
		if (op.equals("getLdapStatus"))
			return target.hasChild("_ldapStatus") ? target.getChild("_ldapStatus") : BooleanElem.FALSE;
		if (op.equals("getAdmin"))
			return new StringElem(NAME + "._admin");
		if (op.equals("getUsers") || op.equals("getGroups"))
			return names(target, op.equals("getUsers") ? "_users" : "_groups");
		if (op.equals("GetGroupName"))
			return ObjectStore.callMethod(args.getChild(0).stringValue(), "getName", new ListElem());
		String login = args.getChild(0).stringValue();
		if (op.equals("getUser")) {
			// Looked up by the stored _name, not by key, so a renamed user is found under its new
			// name.
			String key = find(target.getChild("_users"), login);
			if (key == null)
				throw new NoSuchElementException("No such user: " + login);
			return new StringElem(NAME + "._users." + key);
		}
		if (op.equals("removeUser") || op.equals("removeGroup")) {
			// (object name): it leaves its groups (a group: its users drop it), then goes
			ObjectStore.callMethod(login, op.equals("removeUser") ? "_unregisterGroups" : "_unregisterUsers", new ListElem());
			// The key is the last part of the object name, for example "accounts._groups.group2"
			// gives "group2".
			target.getChild(op.equals("removeUser") ? "_users" : "_groups").removeChild(login.substring(login.lastIndexOf('.') + 1));
			ObjectStore.callMethod(target, "notifyObservers", new ListElem().add(op).add(login));
			return NullElem.getInstance();
		}
		if (op.equals("newUser") || op.equals("newGroup")) {
			// (name[, password]): a user or group with no groups/users, folders or privileges yet;
			// a user is kept under its name, a group under group1, group2, ... (the first free key)
			boolean isUser = op.equals("newUser");
			Element user = ObjectStore.instantiate(isUser ? "User" : "Group", ListElem.EMPTY_LIST);
			user.addChild("_name", new StringElem(login));
			if (isUser) {
				user.addChild("_password", new StringElem(args.getNumChildren() > 1 ? args.getChild(1).stringValue() : ""));
				user.addChild("_lastLogin", new StringElem(""));
			}
			user.addChild(isUser ? "_groups" : "_users", new ListElem());
			user.addChild("_folders", new ListElem());
			user.addChild("_privileges", new MapElem());
			Element list = target.getChild(isUser ? "_users" : "_groups");
			String base = isUser ? login : "group", key = isUser ? login : "group1";
			// For example, with group1 and group2 present a new group gets group3. A second user
			// "ann" is kept under "ann2", and find then answers whichever "ann" iteration meets
			// first.
			for (int i = 2; list.hasChild(key); i++)
				key = base + i;
			list.addChild(key, user);
			String name = NAME + (isUser ? "._users." : "._groups.") + key;
			ObjectStore.callMethod(target, "notifyObservers", new ListElem().add(op).add(name));
			return new StringElem(name);
		}
		if (op.equals("renameUser") || op.equals("renameGroup")) {
			// (object name, name)
			ObjectStore.callMethod(login, "setName", new ListElem().add(args.getChild(1)));
			ObjectStore.callMethod(target, "notifyObservers", new ListElem().add(op).add(new ListElem().add(login).add(args.getChild(1))));
			return NullElem.getInstance();
		}
		String password = args.getChild(1).stringValue();
		if (op.equals("setAdmin")) {
			ObjectStore.callMethod(NAME + "._admin", "setName", new ListElem().add(login));
			ObjectStore.callMethod(NAME + "._admin", "setPassword", new ListElem().add(password));
			return NullElem.getInstance();
		}
		if (op.equals("verifyAdmin")) {
			String admin = NAME + "._admin";
			// The password is checked only when the name matches.
			boolean ok = ObjectStore.callMethod(admin, "getName", new ListElem()).stringValue().equals(login)
				&& ObjectStore.callMethod(admin, "verifyPassword", new ListElem().add(password)).booleanValue();
			return ok ? BooleanElem.TRUE : BooleanElem.FALSE;
		}
		String key = find(target.getChild("_users"), login);
		// An unknown name gets the same message as a wrong password.
		if (key == null)
			return failed("login.error.invalid");
		// For LDAP the user must still exist here, but the password is checked by the directory,
		// not against the stored one.
		boolean ok = op.equals("verifyLdapUser") ? ldapBind(login, password)
			: ObjectStore.callMethod(NAME + "._users." + key, "verifyPassword", new ListElem().add(password)).booleanValue();
		return ok ? new MapElem().add("state", BooleanElem.TRUE) : failed("login.error.invalid");
	}

	private static ListElem names(Element target, String child) {
		ListElem result = new ListElem();
		for (ElementIterator it = target.getChild(child).iterator(); it.hasNext();) {
			String name = it.nextName();
			// next must follow nextName to move on. The names come in the container's iteration
			// order.
			it.next();
			result.add(NAME + "." + child + "." + name);
		}
		return result;
	}

	/** The key of the user named login (a renamed user keeps its key), or null. */
	private static String find(Element users, String login) {
		for (ElementIterator it = users.iterator(); it.hasNext();) {
			String key = it.nextName();
			if (it.next().getChild("_name").stringValue().equals(login))
				return key;
		}
		return null;
	}

	private static MapElem failed(String message) {
		MapElem m = new MapElem().add("state", BooleanElem.FALSE);
		m.addChild("message", new StringElem(message));
		return m;
	}

	/** A simple bind to the directory named by the settings ldap.url and ldap.userDn ({0} = login). */
	private static boolean ldapBind(String login, String password) {
		// An LDAP simple bind with an empty password can succeed as an unauthenticated bind, which
		// would accept any login.
		if (password.equals(""))
			return false;
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, Parameter.get("ldap.url", "ldap://127.0.0.1:389"));
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		// For example, the pattern "uid={0},ou=people" with login "bob" gives "uid=bob,ou=people".
		// Apostrophes in the pattern are MessageFormat quotes.
		env.put(Context.SECURITY_PRINCIPAL, java.text.MessageFormat.format(Parameter.get("ldap.userDn", "{0}"), new Object[] { login }));
		env.put(Context.SECURITY_CREDENTIALS, password);
		try {
			// The accepted bind is the whole check; the context is closed at once. An unreachable
			// server counts as a refusal.
			new InitialDirContext(env).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
