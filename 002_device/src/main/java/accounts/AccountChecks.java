package accounts;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.directory.InitialDirContext;

import util.Parameter;

/**
 * The sign-in checks of the accounts container, one instance per method as the object model
 * names it: accounts.AccountChecks("verifyUser"), ("verifyLdapUser"), ("verifyAdmin") on the
 * accounts object, ("getLdapStatus") on the admin object.
 * verifyUser and verifyLdapUser answer a map (state, and message on failure).
 */
public class AccountChecks extends OperationElem {
	private final String _operation;

	public AccountChecks(ListElem args) {
		_operation = args.getChild(0).stringValue();
	}

	public Element eval(Element target, ListElem args) throws ObjectStoreException {
		if (_operation.equals("getLdapStatus"))
			return target.hasChild("_ldapStatus") ? target.getChild("_ldapStatus") : BooleanElem.FALSE;
		String login = args.getChild(0).stringValue();
		String password = args.getChild(1).stringValue();
		if (_operation.equals("verifyAdmin")) {
			String admin = ObjectStore.callMethod(target, "getAdmin", new ListElem()).stringValue();
			boolean ok = ObjectStore.callMethod(admin, "getName", new ListElem()).stringValue().equals(login)
				&& ObjectStore.callMethod(admin, "verifyPassword", new ListElem().add(password)).booleanValue();
			return ok ? BooleanElem.TRUE : BooleanElem.FALSE;
		}
		String user;
		try {
			user = ObjectStore.callMethod(target, "getUser", new ListElem().add(login)).stringValue();
		} catch (ObjectStoreException e) {
			return failed("login.error.invalid");
		}
		boolean ok = _operation.equals("verifyLdapUser") ? ldapBind(login, password)
			: ObjectStore.callMethod(user, "verifyPassword", new ListElem().add(password)).booleanValue();
		return ok ? new MapElem().add("state", BooleanElem.TRUE) : failed("login.error.invalid");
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
