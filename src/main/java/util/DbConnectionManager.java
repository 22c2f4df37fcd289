/*
 * Keeps one shared manager that pools JDBC connections per URL, user and password and caches
 * prepared statements per connection. Callers take a connection with getConnection, obtain
 * statements through getPreparedStatement and hand the connection back with freeConnection using
 * the same three strings. A pooled connection is revalidated when reused after its validation time
 * has passed. Counters track the connections created and the statements cached. Every public
 * manager method is synchronized, and the inner pool has no locking of its own; it is reached from
 * within those methods.
 */
package util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DbConnectionManager
{
	static
	{
		SingletonRegistry.register( DbConnectionManager.class );
	}

	private static DbConnectionManager _connectionManager = null;

	/**
	 * Maps each Connection to a Hashtable from SQL text to its cached PreparedStatement.
	 */
	private Hashtable _connections = new Hashtable();
	private Hashtable _pools = new Hashtable();
	/**
	 * The number of extra connection attempts made after a timeout error. A negative value
	 * rethrows at once.
	 */
	private int _timeoutRetries = 0;
	private int _numConnections = 0;
	private int _numPreparedStatements = 0;

	/**
	 * A closed connection is invalid. An open one is probed by creating and closing a Statement,
	 * and if that fails the connection is closed here and reported invalid.
	 */
	private boolean isConnectionValid( Connection connection )
	{
		boolean valid = true;
		try
		{
			if ( connection.isClosed() )
			{
				valid = false;
			}
			else
			{
				try
				{
					Statement stmt = connection.createStatement();
					stmt.close();
				}
				catch ( SQLException ex4 )
				{
					try
					{
						connection.close();
					}
					catch ( SQLException ex2 )
					{}
					valid = false;
				}
			}
		}
		catch ( SQLException ex1 )
		{
			valid = false;
		}
		return valid;
	}

	public static synchronized DbConnectionManager getInstance()
	{
		if ( _connectionManager == null )
		{
			_connectionManager = new DbConnectionManager();
		}
		return _connectionManager;
	}
	
	public synchronized Connection getConnection( String URL, String User, String Passwd ) throws SQLException
	{
		// Joins URL, user and password with backslashes, so each distinct combination gets its own
		// pool, created on first request.
		String key = URL + "\\" + User + "\\" + Passwd; 
		ConnectionPool Pool = (ConnectionPool)_pools.get( key );
		if ( Pool == null )
		{
			Pool = new ConnectionPool();
			_pools.put( key, Pool );
		}
		return Pool.getConnection( URL, User, Passwd );
	}

	public synchronized void freeConnection(Connection conn, String URL, String User, String Passwd)
	{
		String key = URL + "\\" + User + "\\" + Passwd; 
		ConnectionPool pool = (ConnectionPool)_pools.get(key);
		// The key must match an earlier getConnection call; otherwise pool is null and this throws
		// NullPointerException.
		pool.putConnection( conn );
	}

	public synchronized int getConnectionTimeout()
	{
		// The login timeout is the JVM-wide DriverManager setting, so it is shared by all pools.
		return DriverManager.getLoginTimeout();
	}

	public synchronized void setConnectionTimeout( int seconds )
	{
		DriverManager.setLoginTimeout( seconds );
	}

	public synchronized int getConnectionRetries()
	{
		return _timeoutRetries;
	}

	public synchronized void setConnectionRetries( int maxTries )
	{
		_timeoutRetries = maxTries;
	}
	
	/**
	 * Statements are cached by exact SQL text, so the same SQL on the same connection returns the
	 * same object. The counter grows only when a new one is created.
	 */
	public synchronized PreparedStatement getPreparedStatement( Connection con, String sql ) throws SQLException
	{
		Hashtable ht = (Hashtable)_connections.get( con );
		if ( ht == null )
		{
			ht = new Hashtable();
			_connections.put( con, ht );
		}
		PreparedStatement ps = (PreparedStatement)ht.get( sql );
		if ( ps == null )
		{
			ps = con.prepareCall( sql );
			_numPreparedStatements++;
			ht.put( sql, ps );
		}
		return ps;
	}
	
	public synchronized void closePreparedStatements( Connection con )
	{
		Hashtable ht = (Hashtable)_connections.remove( con );
		if ( ht != null )
		{
			for ( Enumeration e = ht.keys(); e.hasMoreElements(); )
			{
				PreparedStatement ps = (PreparedStatement)ht.get( (String)e.nextElement() );
				if ( ps != null )
				{
					try
					{
						// The counter is decremented before close, so a statement whose close
						// fails is still counted out.
						_numPreparedStatements--;
						ps.close();
					}
					catch ( SQLException ex )
					{}
				}
			}
			ht.clear();
		}
	}

	public synchronized int getNumConnections()
	{
		return _numConnections;
	}

	public synchronized int getNumPreparedStatements()
	{
		return _numPreparedStatements;
	}

	/**
	 * Only idle connections held in the pools are closed. The pool map is cleared, so later
	 * requests build new pools.
	 */
	public synchronized void shutdown()
	{
		for ( Enumeration e = _pools.elements(); e.hasMoreElements(); )
		{
			ConnectionPool cp = (ConnectionPool)e.nextElement();
			cp.shutdown();
		}
		_pools.clear();
	}

	private DbConnectionManager()
	{}

    private class ConnectionPool
    {
        /**
         * In seconds. A configured "databaseWriter.connectionValidationInterval" overrides it, and
         * the value is multiplied by 1000 to get milliseconds.
         */
        private final static int DEF_VALIDATE_INTERVAL = 300;

        private Vector connections = new Vector();
        private Hashtable validateAfter = new Hashtable();

        public Connection getConnection(String URL, String User, String Passwd) throws SQLException
        {
            Connection con = null;
            if (connections.size() > 0)
            {
                // Idle connections are reused in the order they were returned, oldest first.
                con = (Connection) connections.elementAt(0);
                connections.removeElementAt( 0 );
                Long earliestDate = (Long)validateAfter.get( con );
                long currentDate = System.currentTimeMillis();
                // The deadline is pushed forward before the check. With the default 300 seconds,
                // the next check comes 300000 ms later.
                if ( earliestDate < currentDate )
                {	//	connection might be held for too long to be ok
                	Debug.TRACE( "objectModel.services.database", 
                		new StringBuffer( "Validate connection: " ).append( con ).toString() );
                    validateAfter.put( con, new Long( currentDate 
                       + Parameter.get( "databaseWriter.connectionValidationInterval", DEF_VALIDATE_INTERVAL ) * 1000 ) );
                	if ( !isConnectionValid( con ) )
                	{
				        //	the connection is broken, remove it
				    	closePreparedStatements( con );
				        try
				        {
					        con.close();
				        }
				        catch( SQLException ex ) {}
			            _numConnections--;
                		// For a broken connection, this recursive call takes the next idle
                		// connection or creates a new one.
                		con = getConnection( URL, User, Passwd );
                	}
                }
            }
            else

            {
                int numTries = 0;
                try
                {
                	Debug.TRACE( "objectModel.services.database", 
                			new StringBuffer( "Create connection for: " ).append( URL ).toString() );
                    con = DriverManager.getConnection(URL, User, Passwd);
                    _numConnections++;
                }
                catch (SQLException e)
                {
                    String msg = e.getMessage().toLowerCase();
                    // Retries happen only when the message contains "timeout", in any case. With
                    // retries set to 2, there are up to three attempts in all. If every attempt
                    // fails, the original exception is rethrown.
                    if (_timeoutRetries < 0)
                    {
                    	throw e;
                    }
                    boolean success = false;
                    int pos = msg.indexOf("timeout");
                    if ( pos >= 0 )
                    {
                        while ((numTries++ < _timeoutRetries) && !success)
                        {
                            try
                            {
                                con = DriverManager.getConnection(URL, User, Passwd);
                                _numConnections++;
                                success = true;
                            }
                            catch (SQLException se)
                            {
                                success = false;
                            }
                        }
                    }
                    if ( !success )
					{
                        throw e;
                	}
                }
                //	we do not have auto-commit: the user has to call explicitly commit()
                con.setAutoCommit( false );
                //	set tha date of next validation
                validateAfter.put( con, new Long( System.currentTimeMillis()
                        + Parameter.get( "databaseWriter.connectionValidationInterval", DEF_VALIDATE_INTERVAL ) * 1000 ) );
            }
            return con;
        }

        public void putConnection( Connection con )
		{
			// A returned connection goes to the end of the queue.
			connections.addElement(con);
		}

        /**
         * Closes every idle connection together with its cached statements, then forgets them and
         * their validation times.
         */
        public void shutdown()
        {
            for ( Enumeration e = connections.elements(); e.hasMoreElements(); )
            {
                Connection con = (Connection)e.nextElement();
                closePreparedStatements( con );
                try
                {
                    con.close();
                }
                catch (SQLException e1)
                {
                }
            }
            connections.clear();
            validateAfter.clear();
        }
    }

}
