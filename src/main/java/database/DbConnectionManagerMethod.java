package database;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.ObjectElem;
import core.ObjectStoreException;
import core.OperationElem;

import java.sql.Connection;
import java.sql.SQLException;

import util.DbConnectionManager;

/**
 * The methods of the object model's dbConnectionManager over util.DbConnectionManager's pool (the
 * verb is the first constructor parameter): getConnection (url, user id, password) answers a
 * connection to that database (an ObjectElem), or raises ObjectStoreException when there is none;
 * freeConnection (connection, url, user id, password) gives it back to the pool.
 */
public class DbConnectionManagerMethod extends OperationElem
{
    private final String _verb;

    public Element eval(Element context, ListElem args) throws ObjectStoreException
    {
        // Argument positions depend on the verb. getConnection reads url, user and password from
        // 0..2. freeConnection has the connection at 0, so the same three move to 1..3. Any verb
        // other than freeConnection is treated as getConnection.
        String url = args.getChild(_verb.equals("getConnection") ? 0 : 1).stringValue();
        String user = args.getChild(_verb.equals("getConnection") ? 1 : 2).stringValue();
        String password = args.getChild(_verb.equals("getConnection") ? 2 : 3).stringValue();
        if (_verb.equals("freeConnection")) {
            DbConnectionManager.getInstance().freeConnection((Connection) args.getChild(0).objectValue(), url, user, password);
            return NullElem.getInstance();
        }
        try {
            return new ObjectElem(DbConnectionManager.getInstance().getConnection(url, user, password));
        } catch (SQLException e) {
            // The SQLException stays attached as the cause, and the message names only the url.
            throw new ObjectStoreException("No connection to " + url + ": " + e.getMessage(), e);
        }
    }

    public DbConnectionManagerMethod(ListElem params)
    {
        _verb = params.getChild(0).stringValue();
    }
}
