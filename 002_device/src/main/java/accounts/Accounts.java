package accounts;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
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
 * _users and groups under _groups by name, the administrator under _admin, and the sign-in
 * checks. One instance per method as the object model names it, e.g.
 * accounts.Accounts("verifyUser"); ("getLdapStatus") is a method of the administrator.
 * verifyUser and verifyLdapUser answer a map (state, and message on failure).
 */
public class Accounts extends OperationElem {
	private static final String NAME = "accounts";
	private final String _operation;

	public Accounts(ListElem args) {
		_operation = args.getChild(0).stringValue();
	}

	public Element eval(Element target, ListElem args) throws ObjectStoreException {
		String op = _operation;
		if (op.equals("GetAccounts"))
			return new StringElem(NAME);
		if (op.equals("getLdapStatus"))
			return target.hasChild("_ldapStatus") ? target.getChild("_ldapStatus") : BooleanElem.FALSE;
		if (op.equals("getAdmin"))
			return new StringElem(NAME + "._admin");
		if (op.equals("getUsers") || op.equals("getGroups"))
			return names(target, op.equals("getUsers") ? "_users" : "_groups");
		String login = args.getChild(0).stringValue();
		if (op.equals("getUser")) {
			if (!target.getChild("_users").hasChild(login))
				throw new NoSuchElementException("No such user: " + login);
			return new StringElem(NAME + "._users." + login);
		}
		if (op.equals("newUser")) {
			// (name[, password]): a user with no groups, folders or privileges yet
			Element user = ObjectStore.instantiate("User", ListElem.EMPTY_LIST);
			user.addChild("_name", new StringElem(login));
			user.addChild("_password", new StringElem(args.getNumChildren() > 1 ? args.getChild(1).stringValue() : ""));
			user.addChild("_lastLogin", new StringElem(""));
			user.addChild("_groups", new ListElem());
			user.addChild("_folders", new ListElem());
			user.addChild("_privileges", new MapElem());
			target.getChild("_users").addChild(login, user);
			return new StringElem(NAME + "._users." + login);
		}
		String password = args.getChild(1).stringValue();
		if (op.equals("verifyAdmin")) {
			String admin = NAME + "._admin";
			boolean ok = ObjectStore.callMethod(admin, "getName", new ListElem()).stringValue().equals(login)
				&& ObjectStore.callMethod(admin, "verifyPassword", new ListElem().add(password)).booleanValue();
			return ok ? BooleanElem.TRUE : BooleanElem.FALSE;
		}
		if (!target.getChild("_users").hasChild(login))
			return failed("login.error.invalid");
		boolean ok = op.equals("verifyLdapUser") ? ldapBind(login, password)
			: ObjectStore.callMethod(NAME + "._users." + login, "verifyPassword", new ListElem().add(password)).booleanValue();
		return ok ? new MapElem().add("state", BooleanElem.TRUE) : failed("login.error.invalid");
	}

	private static ListElem names(Element target, String child) {
		ListElem result = new ListElem();
		for (ElementIterator it = target.getChild(child).iterator(); it.hasNext();) {
			String name = it.nextName();
			it.next();
			result.add(NAME + "." + child + "." + name);
		}
		return result;
	}

	private static MapElem failed(String message) {
		MapElem m = new MapElem().add("state", BooleanElem.FALSE);
		m.addChild("message", new StringElem(message));
		return m;
	}

	/** A simple bind to the directory named by the settings ldap.url and ldap.userDn ({0} = login). */
	private static boolean ldapBind(String login, String password) {
		if (password.equals(""))
			return false;
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, Parameter.get("ldap.url", "ldap://127.0.0.1:389"));
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, java.text.MessageFormat.format(Parameter.get("ldap.userDn", "{0}"), new Object[] { login }));
		env.put(Context.SECURITY_CREDENTIALS, password);
		try {
			new InitialDirContext(env).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
