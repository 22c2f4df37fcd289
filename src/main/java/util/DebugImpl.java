package util;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
  A Debugging assistance class.

  <p>
	<dl>
		<dt><b>Description:</b></dt>
		<dd>This is a utility class that simplifies tracing &amp; debugging.</dd>
  </p>
  <p>
    <dl>
        <dt><b>Trace Properties:</b></dt>
        <dd>
			Tracing properties are loaded from a file (default is debug.properties). A key is traced
            when its value is "on".

            <p>

            The name of the properties file can be changed by using the system property "debug.properties".
            Keys that start with "_" are dropped after loading; they are only read again to get key
            descriptions. The following is an example properties file:

<pre>
# Tracing & Debugging Properties

#
# This is the key used if others are not specified
#
# A key can have a description in a property named
# _trace.key.name.desc=(description text)
#
trace.key.default=on
_trace.key.default.desc=This is the description text.

#
# The log key is always on
#
trace.key.log=on

#
# Default trace.host & trace.port
#
# trace.host=webserver
# trace.port=9999

# Sample Keys
trace.key.epay=on

</pre>
            </dd>
        </p>
    </dl>

    <p>
    <dl>
        <dt><b>Testing:</b></dt>
		<dd>
		By default when Debug is run it looks for the default debug.properties files. However in testing
        and interactive use you can add properties to the System properties at invocation time.
        </dd>

<pre>
java -Dtrace.key.sample=on  whateverClass
</pre>
	</p>
*/
public class DebugImpl extends Debug {

    private static String DEFAULT_KEY = "default";
    private static String KEY_PREFIX = "trace.key.";
    private static boolean _traceEnabled;
    private static PrintWriter _out = null;
    private static Properties properties;
    private static String _host = null;
    private static int _port = -1;
    private static Class debugImplClass;

    /**
     * Turns all tracing on or off at once. When off, _traceEnabled(key) returns false for every
     * key, including "log".
     */
    public void _setEnabled( boolean enable ) {
        _traceEnabled = enable;
    }

	/**
		<p>
		<dl>
			<dd>Sets a key to turn on/off. If it does not exist, it creates it.</dd>
		</dl>
	*/
    public void _setTraceKey( String key, String value ) {

        // Keys are stored with the "trace.key." prefix, so callers pass only the short name. An
        // existing value is replaced.
        properties.put(KEY_PREFIX + key, value);

    }

	/**
		<p>
		<dl>
			<dd>Removes a key. It doesn't really remove it, it just sets it to 'deferred'.</dd>
		</dl>
	*/
    public void _removeTraceKey( String key ) {

        // Lookup treats a "deferred" value like a missing one and falls back to the parent key. So
        // removing "epay.order" makes it follow whatever "epay" is set to.
        properties.put(KEY_PREFIX + key , "deferred" );

    }

	/**
		<p>
		<dl>
			<dd>Returns the current list of keys.</dd>
		</dl>
	*/
    public Vector _getKeys() {
        Vector v = new Vector();
        LinkedList list = new LinkedList();

        // propertyNames also includes names from the System properties defaults, so -D trace keys
        // are listed too.
        Enumeration e = properties.propertyNames();
        while (e.hasMoreElements()) {
            String thisKey = (String)e.nextElement();
            if (thisKey.startsWith(KEY_PREFIX))
                list.add(thisKey);
        }

        // Keys are sorted so the list comes out in a stable order rather than hash order.
        Collections.sort(list);
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            String thisKey = (String)it.next();

            String value = properties.getProperty(thisKey);
            v.addElement(thisKey + " = " + value);
        }

        return v;
    }

    public Enumeration _enumerateKeysWithDesc() {
        Vector v = new Vector();
        Properties descs = new Properties();
        String propertyFile = "debug.properties";

        try {
            // If the file cannot be loaded, descs stays empty and every description below is null.
            descs.load(ResourceLoader.getResourceAsStream(System.getProperty("debug.properties", propertyFile)));
        } catch( Exception e ) {
        }

        Enumeration e = properties.propertyNames();
        while (e.hasMoreElements()) {
            String thisKey = (String)e.nextElement();
            if (thisKey.startsWith(KEY_PREFIX)) {
                // Adds three entries per key, always in the order short name, value, description.
                // The description is null when none exists.
                v.add(thisKey.substring(KEY_PREFIX.length()));
                v.add(properties.getProperty(thisKey));
                v.add(descs.getProperty("_" + thisKey + ".desc"));
            }
        }

        return v.elements();
    }

    public String _getHost() {
        return _host;
    }

    public int _getPort() {
        return _port;
    }

    public void _setHost( String host ) {
        _host = host;
    }

    public void _setPort( int port ) {
        _port = port;
    }

    static {
        // The system property "debug.properties" can override this resource name.
        String propertyFile = "debug.properties";

        try {
            /**
                Get the property from the system properties file.
            */
            propertyFile = System.getProperty("debug.properties", propertyFile);

            /**
                Create an in memory properties object we can add to.
            */
            properties = new Properties(System.getProperties());

        } catch (SecurityException e) {
            // Without access to the System properties, only the file's keys are used.
            properties = new Properties();
        }

        try {
            // A missing or unreadable file only prints a stack trace, and startup goes on with the
            // defaults.
            properties.load(ResourceLoader.getResourceAsStream(propertyFile));
        } catch (Exception e) {
                e.printStackTrace();
        }

        //---------------------------------------------------------------------
        // Here we are removing the keys that are used to describe keys. They
        // should not get added to the final list.
        //---------------------------------------------------------------------

        Enumeration propertyNamesEnumerator = properties.propertyNames();
        // propertyNames collects its own table of names, so removing entries during this walk does
        // not disturb it. remove only affects this object's own entries; a "_" name that comes
        // from the System defaults stays visible.
        while (propertyNamesEnumerator.hasMoreElements()) {
            String propertyName = (String)propertyNamesEnumerator.nextElement();
            if (propertyName.startsWith("_")) {
                properties.remove(propertyName);
            }
        }

        //---------------------------------------------------------------------
        // Add the default key if it doesn't already exist; the log key is
        // always on.
        //---------------------------------------------------------------------

        if (properties.getProperty(KEY_PREFIX + DEFAULT_KEY) == null) {
            // Ensures a lookup of the default key always ends at a value.
            properties.put(KEY_PREFIX + DEFAULT_KEY, "on");
        }

        // Forced on even if the file says otherwise, so require, ensure and invariant failures,
        // which dump under "log", are always written.
        properties.put(KEY_PREFIX + "log", "on");

        //---------------------------------------------------------------------
        // Setup the output stream.
        //---------------------------------------------------------------------

        OutputStream traceOut = null;
        /**
            First check if we should send the trace information to a server.
        */
        _host = properties.getProperty("trace.host");
        if (_host != null) {
            // The port is only read when trace.host is set, and it defaults to 9999.
            _port = Integer.parseInt(properties.getProperty("trace.port", "9999"));

            try {
                // A failed connection only logs to systemErr. Output then falls back to the file
                // or to systemErr.
                Socket socket = new Socket(InetAddress.getByName(_host), _port);
                traceOut = socket.getOutputStream();
            } catch (Exception ex) {
                systemErr.println("Failed to connect to trace host: " + _host + "(" + _port + ")");
            }
        }

        /**
            Send the trace information to our own file?
        */
        try {
            // Parameter may be absent at runtime. In that case the NoClassDefFoundError below is
            // caught and no trace file is used.
            String trace_fileName = Parameter.get("trace.fileName", "granite.trace");
            if (trace_fileName != null) {
                try {
                    // Opened in append mode, so each run adds to the same file after its own start
                    // banner.
                    FileOutputStream traceFile = new FileOutputStream(trace_fileName, true);
                    // If the socket and the file both opened, every write goes to both.
                    traceOut = (traceOut == null) ? (OutputStream)traceFile : new TeeOutputStream(traceOut, traceFile);
                } catch (Exception ex) {
                    systemErr.println("Failed to open trace file: " + trace_fileName);
                }
            }
        } catch (NoClassDefFoundError err) {
            /**
                The Parameter class is not available.
            */
        }

        /**
            Did we have any success?
        */
        if (traceOut == null) {
            /**
                NO. Default to using System.err
            */
            traceOut = (OutputStream) systemErr;
        } else {
            /**
                Check if we should send it to the console.
            */
            Class cls = (debugImplClass != null) ? debugImplClass
                                                 : (debugImplClass = classForName("util.DebugImpl"));

            // The console copy is only set up for classes loaded by classLoader.FileClassLoader.
            // Other loaders keep only the socket and/or file output.
            String clsName = cls.getClassLoader().getClass().getName();
            if (clsName.equals("classLoader.FileClassLoader")) {
                /**
                    Loaded by the FileClassLoader: copy whatever is written
                    to System.out & System.err into the trace output too.
                */
                try {
                    // Autoflush is on, so console output reaches the trace file line by line.
                    System.setErr(new PrintStream(new TeeOutputStream(traceOut, (OutputStream)systemErr), true));
                    System.setOut(new PrintStream(new TeeOutputStream(traceOut, (OutputStream)systemOut), true));
                } catch (SecurityException e) {
                }

                /**
                    If you don't want to send the data to the console, then
                    set the trace.console=false in your properties file.
                */
                if (new Boolean(properties.getProperty("trace.console", "true")).booleanValue()) {
                    // Tees to systemErr, not to the System.err installed above. The trace output
                    // is therefore already included in that stream's destination and is not copied
                    // into the trace again.
                    traceOut = new TeeOutputStream(traceOut, systemErr);
                }
            }
        }

        /**
            Setup the PrintWriter to output to traceOut.
        */
        _out = new PrintWriter(traceOut, true);

        //---------------------------------------------------------------------
        // Put out the starting time & date of tracing.
        //---------------------------------------------------------------------
        _out.println("--------------------------------------------------------");
        // Written before trace.disable is read, so this banner appears even when tracing is
        // disabled.
        _out.println("Granite Tracing Started: " + Calendar.getInstance().getTime());
        _out.println("--------------------------------------------------------");

        //---------------------------------------------------------------------
        // Determine if tracing is on/off.
        //---------------------------------------------------------------------
        _traceEnabled = !new Boolean(properties.getProperty("trace.disable", "false")).booleanValue();
    }

    public void _TRACE( Object fn, Object msg ) {
        print(DEFAULT_KEY,
              Thread.currentThread().getName() + ": " + fn.toString(),
              msg);
    }

    public void _TRACE( Object msg ) {
        print(DEFAULT_KEY,
              Thread.currentThread().getName(),
              msg);
    }

    public void _TRACE( String key, Object msg ) {
        print(key,
              Thread.currentThread().getName() + ": " + key,
              msg);
    }

    private void print( String key, String fn, Object msg ) {
        if (traceEnabled(key)) {
            /**
                NOTE:
                The message is split at line breaks and each line is
                written with its own prefix.
            */
            if (msg != null) {
                // Both \n and \r are delimiters and empty tokens are skipped. So "a\r\nb" prints
                // two lines, blank lines vanish, and an empty message prints nothing.
                StringTokenizer tkns = new StringTokenizer(msg.toString(), "\n\r");
                while (tkns.hasMoreTokens()) {
                    _out.println(fn + ": " + tkns.nextToken());
                }
            }
            else {
                _out.println(fn + ": " + "null");
            }
        }
    }

    /**
        <dd>Write the printStack output to the output stream.</dd>

        @param exception An exception that was thrown.
    */
    public void _DUMP( Throwable exception ) {
        if (traceEnabled(DEFAULT_KEY)) {
            /**
                NOTE:
                Print the exception's 'toString()' message & then
                write the stack trace.
            */
            Debug.TRACE(DEFAULT_KEY, exception.toString());
            // The header goes through Debug.TRACE, while the stack trace goes straight to _out.
            exception.printStackTrace(_out);
        }
    }

    public void _DUMP( String key, Throwable exception ) {
        if (traceEnabled(key)) {
            /**
                NOTE:
                Print the exception's 'toString()' message & then
                    write the stack trace.
            */
            Debug.TRACE(key, exception.toString());
            exception.printStackTrace(_out);
        }
    }

    public boolean _traceEnabled( String key ) {
        String value;
        // The prefix is added here, so callers pass short keys such as "epay.order".
        key = KEY_PREFIX + key;

        try {
            if (_traceEnabled) {
                /**
                    The properties object has the System properties as its
                    defaults, so a single 'get' checks both.
                */

                /**
                    Get the property associated with the key that was passed
                    in. If we find it, break out of the loop and check its
                    value. Otherwise, we peel the complete key back segment
                    by segment.
                */

                do {
                   // Walks up the dotted key until a value other than "deferred" is found. For
                   // example, "trace.key.epay.order" falls back to "trace.key.epay" and stops
                   // there because it is "on". A key with no parent, such as "trace.key.x" when
                   // unset, strips to "trace.key". The loop then ends with value null, the call
                   // throws, and the method returns false. Lookup never falls back to the default
                   // key.
                   value = properties.getProperty(key);
                   if (value == null || value.equals("deferred")) {
                        /**
                            Strip off the right-most segment.
                        */
                        key = key.substring(0, key.lastIndexOf('.'));
                        continue; // loop again.
                   }
                   else {
                        /**
                            Found one! Bail out of the loop.
                        */
                        break;
                   }
                } while (key.length() > KEY_PREFIX.length());

                /**
                    Determine whether tracing for this key is turned on or off.
                */
                return (value.equals("on")) ? true : false;
            }
        } catch(Exception e) {
            /**
                No usable key was found, so swallow it!
            */
        }

        // Reached when tracing is disabled or no value was found.
        return false;
    }

    public void _require( String message, boolean expression ) {
        if (!expression) {
            // The Error is dumped under "log", which is always on, before it is thrown. Callers
            // cannot catch it as an Exception.
            Error error = new Error("Precondition Error: " + message);
            Debug.DUMP("log", error);
            throw error;
        }
    }

    public void _require( boolean expression ) { require("None", expression); }

    public void _ensure( String message, boolean expression ) {
        if (!expression) {
            Error error = new Error("Postcondition Error: " + message);
            Debug.DUMP("log", error);
            throw error;
        }
    }

    public void _ensure( boolean expression ) { require("None", expression); }

    public void _invariant( String message, boolean expression ) {
        if (!expression) {
            Error error = new Error("Invariant Error: " + message);
            Debug.DUMP("log", error);
            throw error;
        }
    }

    /**
        All of the above tracing & debugging is sent to an output stream.
        Ths method lets you set the output PrintWriter object.
    */
    public void _setPrintWriter( PrintWriter out ) {
        _out = out;
    }

    /**
        Wait until a character in the String is pressed.
    */
    public int _waitForInput( String prompt ) {
        int c = -1;

        /**
            System.in is cleared afterwards, so extra keys pressed are not
            left over for the next read.
        */
        try {
            /**
                Read keys until we match one or the input ends.
            */
            while ( ((c = System.in.read()) != -1)  && (prompt.indexOf(c) == -1));
        } catch(NullPointerException e) {
            /**
                Errors end the wait.
            */
        } catch(Exception e) {
        } finally {
            try {
                // Discards any keys typed after the match, so the next read does not see them.
                System.in.skip(System.in.available());
            } catch(Exception e) {
            }
        }

        return c;
    }

    /**
        Prints a line to System.out and a line to System.err.
    */
    public static void main( String[] args ) {

        System.out.println("System.out");
        System.err.println("System.err");
    }

    static Class classForName(String className) {
        try {
            // Turns the checked exception into an Error, so this can be used in a static
            // initializer.
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
