package web.rules;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

/**
 * Rules SetCurrentUser(name, password) and GetCurrentUser of the calling session: the object
 * name of the user signed in (accounts._users.NAME) is kept in the session object as
 * _currentUser; the administrator signs in with none (no current user means no restrictions).
 * SetCurrentUser answers a map (state) and throws on a wrong name or password.
 * GetCurrentUser throws when no user has signed in to the session.
 */
public class CurrentUser extends OperationElem {
    private final boolean _set;

    public CurrentUser(ListElem args) {
        // Only "set" selects SetCurrentUser. Any other first argument gives GetCurrentUser.
        _set = args.getChild(0).stringValue().equals("set");
    }

    public Element eval(Element target, ListElem args) throws ObjectStoreException {
        Element session = ObjectStore.getObject(ObjectStore.callRule("GetCurrentSession", new ListElem()).stringValue());
        if (!_set) {
            if (!session.hasChild("_currentUser"))
                throw new NoSuchElementException("No user has signed in to this session");
            return session.getChild("_currentUser");
        }
        String name = args.getChild(0).stringValue();
        ListElem login = new ListElem().add(name).add(args.getChild(1).stringValue());
        String accounts = ObjectStore.callRule("GetAccounts", new ListElem()).stringValue();
        Element result;
        Element user = null;
        try {
            // The password check uses LDAP or local accounts according to the administrator's LDAP
            // status.
            user = ObjectStore.callMethod(accounts, "getUser", new ListElem().add(name));
            String admin = ObjectStore.callMethod(accounts, "getAdmin", new ListElem()).stringValue();
            boolean ldap = ObjectStore.callMethod(admin, "getLdapStatus", new ListElem()).booleanValue();
            result = ObjectStore.callMethod(accounts, ldap ? "verifyLdapUser" : "verifyUser", login);
        } catch (NoSuchElementException notAUser) {
            result = new MapElem().add("state", ObjectStore.callMethod(accounts, "verifyAdmin", login));
            if (!result.getChild("state").booleanValue())
                result.addChild("message", new StringElem("login.error.invalid"));
        }
        // On failure, the verify result's message becomes the exception text.
        if (!result.getChild("state").booleanValue())
            throw new ObjectStoreException(result.getChild("message").stringValue());
        // The previous user is removed only after the sign-in succeeds, so a failed attempt keeps
        // the earlier user.
        if (session.hasChild("_currentUser"))
            session.removeChild("_currentUser");
        if (user != null)
            session.addChild("_currentUser", user);
        return result;
    }
}
