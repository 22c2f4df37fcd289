/*
 * Runs an interactive, line-based console over the object store and the device services.
 * processInput prints the working path as a prompt, reads one line and hands it to executeCommand.
 * executeCommand matches the first word against command names by prefix, then either edits the
 * element tree, calls methods and rules through a CoreSession, configures and starts service
 * tasks, or loads a Command class by name. The state shared across commands is the working path
 * _pwd, the session and observer, the service elements looked up on first use with their flags,
 * and the static writer-parameter maps. A database command rebuilds those maps, and each service's
 * setup subcommand later sends them; getElement turns map(, list(, int( and bool( token runs into
 * typed values for many commands.
 */
package purple;

import com.dranotia.ctt.translator.impl.NpaTranslatorImpl;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.Events;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NotSupportedException;
import core.NullElem;
import core.ObjectElem;
import core.ObjectStore;
import core.StringElem;
import core.TaskScheduler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TreeSet;

import logging.LogCatState;
import logging.Severity;
import logging.log;

import services.alertBasedServices.QueueWriterThread;
import services.discovery.CommandLine;

import util.DbConnectionManager;
import util.Debug;
import util.Parameter;
import util.Parse;
import util.PersistentQueue;
import util.StringComparator;

/**
 * One instance owns one session, one observer and one working path. Commands from its reader run
 * one after another on the caller's thread, and no field here is synchronized.
 */
public final class InputProcessor
{
    /**
     * Start path and the target of home. Like every value _pwd takes, it ends with a period so a
     * child name can be appended directly: _HOME + "abc" gives
     * root.globals.deviceFactory.devices.abc.
     */
    private final static String _HOME = "root.globals.deviceFactory.devices.";
    /**
     * Working path shown in the prompt and used to resolve relative names. cd and home replace it,
     * and cd appends a trailing period whenever the new value lacks one.
     */
    private String _pwd = _HOME;
    /**
     * When true, quit and exit call shutdown and end the process. When false they only make
     * executeCommand return false, which ends processInput's loop.
     */
    private boolean isConsole;
    /**
     * Supplies command lines and also the numeric choice read by the interactive cd menu, so both
     * compete for the same input stream.
     */
    private BufferedReader in;
    private final PrintWriter out;
    /**
     * Stays null if requestSession throws in the constructor or in releasesession. Commands that
     * use it then throw NullPointerException, which processInput prints as a command error before
     * prompting again.
     */
    private CoreSession coreSession = null;
    /**
     * Receives every event this console subscribes to. removeObserver must be given this same
     * instance to undo an earlier addObserver.
     */
    private CoreObserver observer = null;
    /**
     * Handles the discover command and supplies its help line. It is built last in the constructor
     * because it receives this.
     */
    private final CommandLine discoveryCommandLine;

    /**
     * Service elements fetched from the service manager the first time their command runs, then
     * reused for the life of the instance. Each pairs with one of the boolean flags below.
     */
    private Element _piService = null;
    private Element _siService = null;
    private Element _psService = null;
    private Element _jaService = null;
    private Element _vcService = null;
    private Element _dsService = null;
    private Element _jafdService = null;
    private Element _dpService = null;
    private Element _flashService = null;
    private Element _fileDownloadService = null;

    // Indicators used to support the creation of the other default observers.
    private boolean databaseWriterObserverInitialized = false;
    /**
     * Each flag turns true only after its service lookup and every addObserver call have returned,
     * so a failure part-way is retried on the next use of that command.
     * databaseWriterObserverInitialized, declared just above, is shared by six service commands,
     * so the writer's _updated event is subscribed once per instance. releasesession does not
     * reset any of these flags.
     */
    private boolean printerInventoryInitialized = false;
    private boolean supplyInventoryInitialized = false;
    private boolean printerStatisticsInitialized = false;
    private boolean jobAccountingInitialized = false;
    private boolean variableChangeInitialized = false;
    private boolean deviceStatusInitialized = false;
    private boolean jobAccountingFromDiskInitialized = false;
    private boolean devicePolicyInitialized = false;
    private boolean flashInitialized = false;
    private boolean fileDownloadInitialized = false;

    // The parameters used by the setup action of the other default services.
    private static Element _paramMapGetWriterData = null;
    /**
     * Both maps are static, so a database setup in any instance changes what every instance's
     * later service setup sends. The Get map holds only name=writerData, while the Set map adds a
     * data entry with writerName and writerParams.
     */
    private static Element _paramMapSetWriterData = null;

    /**
     * Package prefix for the JDBC-ODBC bridge driver class name. It is chosen once per JVM in the
     * static block from the java.vendor property.
     */
    private static String dbDriverClassNamePrepend;

    /**
     * Builds the default writer parameters at class load: first the Get map, then the Set map as
     * its clone plus a data map for an ODBC-bridged writer with empty credentials. A service setup
     * therefore has parameters to send even before any database command runs.
     */
    static
    {
        // Only an exact match with the vendor string checked here selects the com.ms prefix. Any
        // other vendor gets sun, giving sun.jdbc.odbc.JdbcOdbcDriver as the driver class.
        if ( System.getProperty( "java.vendor" ).equals( "Microsoft Corp." ) )
        {
            dbDriverClassNamePrepend = "com.ms";
        }
        else
        {
            dbDriverClassNamePrepend = "sun";
        }

        _paramMapGetWriterData = new MapElem();
        // Every Configure Get or Test call that should name the stored writer passes this
        // one-entry map.
        _paramMapGetWriterData.addChild( "name", new StringElem( "writerData" ) );

        // Cloning carries name=writerData into the Set map, so only data has to be added. The Get
        // map itself never receives a data entry.
        _paramMapSetWriterData = (Element)_paramMapGetWriterData.clone();
        Element dataMap = new MapElem();
        _paramMapSetWriterData.addChild( "data", dataMap );
        // writerName identifies which writer the service should configure, and writerParams holds
        // the connection settings nested one level deeper.
        dataMap.addChild( "writerName", new StringElem( "_DatabaseWriter" ) );
        Element writerParamsMap = new MapElem();
        dataMap.addChild( "writerParams", writerParamsMap );
        writerParamsMap.addChild( "type", new StringElem( "Access" ) );
        // The driver class is built from the vendor prefix, so the same map names a different
        // package on different JVMs.
        writerParamsMap.addChild( "dbDriverClassName", new StringElem( dbDriverClassNamePrepend + ".jdbc.odbc.JdbcOdbcDriver" ) );
        writerParamsMap.addChild( "url", new StringElem( "jdbc:odbc:GraniteAccess" ) );
        // User id and password are empty strings rather than missing, so every key the writer may
        // read is present.
        writerParamsMap.addChild( "userId", new StringElem( "" ) );
        writerParamsMap.addChild( "userPassword", new StringElem( "" ) );
    }

    /**
     * Console default: standard input and a writer over Debug.systemOut with auto-flush on
     * println, with quit allowed to end the process.
     */
    public InputProcessor()
    {
        this( true, new BufferedReader( new InputStreamReader( System.in ) ),
              new PrintWriter( Debug.systemOut, true ) );
    }

    /**
     * Each setup step has its own catch, so a failed session or observer still lets the console
     * start. The affected field simply stays null.
     */
    public InputProcessor( boolean isConsole, BufferedReader in, PrintWriter out )
    {
        this.isConsole = isConsole;
        this.in = in;
        this.out = out;

        try
        {
            // The session is requested with an empty string argument, and the same call is
            // repeated by releasesession.
            coreSession = CoreServiceImpl.getInstance().requestSession( "" );
        }
        catch ( Exception e )
        {
        }

        try
        {
            // The observer writes events to the same writer as command output, so event text
            // appears between prompts.
            observer = new MyCoreObserver( out );
        }
        catch ( Exception e )
        {
        }

        // Created after in and out are set, because CommandLine is handed this and may read them
        // through getOut.
        discoveryCommandLine = new CommandLine( this );
    }

    /**
     * Read-eval loop. It returns at end of input or when executeCommand returns false. Exceptions
     * from one command are printed and the loop continues, while an Error is logged and rethrown.
     */
    public void processInput()
    {
        try
        {
            String commandLine = null;
            // Becomes false only when quit or exit runs without console mode.
            boolean proceed = true;

            while ( proceed )
            {
                try
                {
                    // The prompt is the working path in brackets on a new line, such as
                    // [root.globals.deviceFactory.devices.]. The flush is needed because print
                    // does not trigger the writer's line-based auto-flush.
                    out.print( "\n[" + _pwd + "]" );

                    out.flush();

                    // Blocks until a full line arrives; the cd menu later reads from the same
                    // reader.
                    commandLine = in.readLine();

                    // readLine returns null at end of stream, which ends the loop through the
                    // finally block that releases the session.
                    if ( commandLine == null )
                    {
                        return;
                    }

                    // Trimming means a line of only spaces counts as empty and is skipped.
                    commandLine = commandLine.trim();

                    // Blank lines just print the prompt again without parsing.
                    if ( commandLine.length() != 0 )
                    {
                        // Start processing the command.
                        proceed = executeCommand( commandLine, _pwd );
                    }
                }
                catch ( Exception e )
                {
                    // Reports only the first word of the failing line, then the stack trace, and
                    // the loop goes on to the next prompt.
                    StringTokenizer st = new StringTokenizer( commandLine );
                    out.println( "Error processing command: " + st.nextToken() );
                    e.printStackTrace( out );
                }
            }
        }
        catch ( Error e )
        {
            // Errors are traced and dumped through Debug before being rethrown, so they are not
            // treated as an ordinary failed command.
            Debug.TRACE( "Error in processing input" );
            Debug.DUMP( "log", e );

            // Rethrowing still runs the finally below, so the session is released before the Error
            // leaves this method.
            throw e;
        }
        finally
        {
            // Runs on end of input, on quit or exit outside console mode, and on a rethrown Error.
            // The console quit path calls System.exit inside executeCommand, and finally blocks do
            // not run after System.exit.
            if ( coreSession != null )
            {
                try
                {
                    // A failing release is ignored so that it cannot hide the reason the loop
                    // ended.
                    coreSession.releaseSession();
                }
                catch ( Exception e )
                {
                }
            }
        }
    }

    /**
     * Dispatches one line. Tokens come from Parse.graniteCommandLine; the first is the command and
     * every branch reads its arguments from the same enumeration, so a missing argument shows up
     * as NoSuchElementException. currentPwd is a parameter rather than a read of _pwd so that
     * forEach can run a command against each child path. Returns false only for quit and exit.
     */
    private boolean executeCommand( String commandLine, String currentPwd ) throws Exception
    {
        boolean proceed = true;
        // Every branch below consumes further tokens from e in order, and tokens left over after a
        // branch finishes are ignored.
        Enumeration e = Parse.graniteCommandLine( commandLine );
        // command keeps the case as typed, because the last branch uses it as a class name.
        String command = e.nextElement().toString();
        // Matching is by prefix and the first branch that matches wins, so the order of branches
        // decides abbreviations. d reaches database, de reaches delete, dev reaches devices, and
        // devicep is needed for devicepolicy. e reaches exit before events, so events needs ev; l
        // reaches log before ls; me reaches memory, so method needs met.
        String operation = command.toLowerCase();

        // The typed word must be the start of ? or help, so h selects help and home needs ho or
        // the explicit hm.
        if ( "?".startsWith( operation ) || "help".startsWith(operation) )
        {
            printHelp();
        }
        else if ("addchild".startsWith(operation))
        {
            // The path goes through three steps: one trailing period is dropped, a name not
            // starting with root. is prefixed with currentPwd, and the result is split at its last
            // period. With currentPwd root.globals.deviceFactory.devices. and argument foo., the
            // parent is root.globals.deviceFactory.devices and the child name is foo.
            String elementPath = e.nextElement().toString();

            // Without this, a trailing period would make the child name after the last period
            // empty.
            if ( elementPath.endsWith( "." ) )
            {
                elementPath = elementPath.substring( 0,
                        elementPath.lastIndexOf( "." ) );
            }

            // A relative name is joined without adding a period, which relies on currentPwd always
            // ending in one.
            if ( !elementPath.startsWith( "root." ) )
            {
                elementPath = currentPwd + elementPath;
            }

            // getElement consumes the following tokens to build one typed value, so addchild x
            // int( 5 ) adds an integer child rather than the string 5.
            getElementUsingConsolePath(
                    elementPath.substring( 0, elementPath.lastIndexOf( "." ) ) )
                    .addChild(
                            elementPath.substring( elementPath.lastIndexOf(
                                    "." ) + 1 ), getElement( e ) );
        }
        else if ( "addobserver".startsWith( operation ) )
        {
            String objectPath = e.nextElement().toString();
            // Both arguments are required; a missing one throws NoSuchElementException before any
            // observer is added.
            String eventName = e.nextElement().toString();

            // Session paths are relative to root.globals. Under
            // root.globals.deviceFactory.devices. the argument abc becomes
            // deviceFactory.devices.abc. Outside root.globals the argument is used exactly as
            // typed.
            if ( currentPwd.startsWith( "root.globals." ) )
            {
                objectPath = currentPwd.substring( "root.globals.".length() )
                        + objectPath;
            }

            // The shared observer receives the events and prints them through MyCoreObserver.
            coreSession.addObserver( objectPath, eventName, observer );
        }
        else if ( "cd".startsWith( operation ) )
        {
            try
            {
                // With no argument, nextElement throws and the interactive menu in the catch block
                // runs instead.
                String nextPath = e.nextElement().toString();

                // Each dot after the first moves up one level, because each pass strips one dot
                // and goes up once until a single dot remains. So .. goes up one level, ... two
                // and .... three.
                while ( nextPath.startsWith( ".." ) )
                {
                    // Trim the second period.
                    nextPath = nextPath.substring( 1 );

                    // Chop the end of the path.
                    try
                    {
                        // A path ending in |name|. was built by the menu for a name containing
                        // periods. This branch removes the whole bracketed name instead of cutting
                        // at its inner periods. For root.a.|x.y|. the character at length-2 is |,
                        // the opening | is found before it, and cutting after the period before
                        // that | gives root.a..
                        if ( '|' == _pwd.charAt( _pwd.length() - 2 ) )
                        {
                            int length = _pwd.length();
                            // The search starts at length-3 to skip the closing | at length-2 and
                            // find the opening one.
                            int index = _pwd.lastIndexOf( '|', length - 3 );

                            // Remove _pwd up to the element before the last
                            // period preceding the index
                            _pwd = _pwd.substring( 0, _pwd.lastIndexOf( ".",
                                    index ) + 1 );
                        }
                        else
                        {
                            // Plain case: cut after the period that precedes the trailing one, so
                            // root.globals.deviceFactory.devices. becomes
                            // root.globals.deviceFactory.. Going up from a path that is too short
                            // makes charAt or substring throw StringIndexOutOfBoundsException, and
                            // the empty catch below leaves _pwd as it was.
                            int index = _pwd.lastIndexOf( ".", _pwd.length() - 2 );
                            _pwd = _pwd.substring( 0, index + 1 );
                        }
                    }
                    catch ( StringIndexOutOfBoundsException sioobe )
                    {
                    }
                }

                // If the next path is moving up, chop the leading period and
                // fall through.
                if ( nextPath.startsWith( "." ) )
                {
                    // After the up-moves a single leading dot remains and is dropped, so cd ..
                    // leaves an empty name, and cd .x appends x.
                    nextPath = nextPath.substring( 1 );
                }

                // An absolute path replaces _pwd. Any other name is appended, even after up-moves,
                // so cd ..foo goes to the sibling foo. Relative names are resolved against the
                // field _pwd, not the currentPwd argument.
                if ( nextPath.startsWith( "root." ) )
                {
                    _pwd = nextPath;
                }
                else
                {
                    _pwd += nextPath;
                }

                // Keeps every working path ending in a period, so cd root.globals yields
                // root.globals..
                if ( !_pwd.endsWith( "." ) )
                {
                    _pwd += ".";
                }
            }
            catch ( NoSuchElementException nsee )
            {
                // There is no command line argument.
                // Start the menu selection process.
                Element currentElement = getElementUsingConsolePath( currentPwd );
                // Builds a numbered menu of the distinct child names at the current location. A
                // name already in the list is skipped, then the names are sorted with
                // StringComparator.
                LinkedList l = new LinkedList();

                // Get the contents of the current location.
                ElementIterator ei = currentElement.iterator( true );

                // The loop advances with ei.next() after reading nextName; without that call
                // hasNext would never change.
                while ( ei.hasNext() )
                {
                    String name = ei.nextName();

                    // Checks the list before adding, so each name appears once in the menu.
                    if ( !l.contains( name ) )
                    {
                        l.add( name );
                    }

                    ei.next();
                }

                // Sort the element names.
                Collections.sort( l, new StringComparator() );

                // Display the menu
                int index = 0;
                // The numbers start at 0 and match the list positions, so the number typed is used
                // directly as an index into l.
                Iterator li = l.iterator();

                while ( li.hasNext() )
                {
                    out.println( "   " + index++ + " - " + li.next() );
                }

                try
                {
                    // Prompt for the selection
                    out.print( "   >" );
                    // The flush is needed because print does not auto-flush, and the reply is read
                    // from the same reader as commands.
                    out.flush();

                    // Non-numeric input, an out-of-range number or a failed read is swallowed by
                    // the catch below, and _pwd stays unchanged.
                    String option = (String)l.get( Integer.parseInt( in.readLine() ) );

                    // A name containing a period is wrapped in | markers so the .. logic above can
                    // remove it as a whole. Choosing x.y under root.a. gives root.a.|x.y|..
                    if ( option.indexOf( '.' ) >= 0 )
                    {
                        _pwd = currentPwd + "|" + option + "|" + ".";
                    }
                    else
                    {
                        // A plain name is appended with a period, keeping the trailing-period
                        // rule.
                        _pwd = currentPwd + option + ".";
                    }
                }
                catch ( Exception eee )
                {
                }
            }
        }
        else if ( "database".startsWith( operation ) )
        {
            // database only edits the static writer parameters. Nothing reaches a service until
            // that service's setup subcommand sends _paramMapSetWriterData.
            String subCommand = e.nextElement().toString();

            // Subcommands are compared ignoring case but not by prefix, so setup and writeQueues
            // must be typed in full.
            if ( subCommand.equalsIgnoreCase( "setup" ) )
            {
                // The type keyword is matched ignoring case. The positional arguments after it
                // differ by type, as the help text for database lists.
                String databaseType = e.nextElement().toString();

                // Construct a default set action parameter map.
                _paramMapSetWriterData = (Element)_paramMapGetWriterData.clone();
                Element dataMap = new MapElem();
                _paramMapSetWriterData.addChild( "data", dataMap );
                dataMap.addChild( "writerName", new StringElem( "_DatabaseWriter" ) );
                Element writerParamsMap = new MapElem();
                dataMap.addChild( "writerParams", writerParamsMap );

                // This type requires an address, which is placed into a thin-driver URL with a
                // fixed port and database name. User id and password are optional and positional,
                // so a password can only be given after a user id.
                if ( databaseType.equalsIgnoreCase( "oracle" ) )
                {
                    writerParamsMap.addChild( "type", new StringElem( "Oracle" ) );
                    writerParamsMap.addChild( "dbDriverClassName", new StringElem( "oracle.jdbc.driver.OracleDriver" ) );

                    // Defaults used when the optional user and password tokens are absent.
                    String userId = "mtdba";
                    String password = "PASSWORD_PLACEHOLDER";

                    try
                    {
                        // The address token is inserted as given; it is not checked for format.
                        String ipAddress = e.nextElement().toString();

                        // Prefix the ip address.
                        writerParamsMap.addChild( "url", new StringElem( "jdbc:oracle:thin:@" + ipAddress + ":1521:orcl" ) );
                    }
                    catch ( NoSuchElementException nsee )
                    {
                        // A missing address ends the command; processInput prints the message with
                        // a stack trace.
                        throw new Exception( "Unable to determine the IP address for the " + databaseType + " database." );
                    }

                    try
                    {
                        // Only NoSuchElementException is caught, so running out of tokens keeps
                        // the default while any other failure propagates.
                        userId = e.nextElement().toString();
                    }
                    catch ( NoSuchElementException nsee )
                    {
                        // Use the default user.
                    }

                    writerParamsMap.addChild( "userId", new StringElem( userId ) );

                    try
                    {
                        // Read only after the user id, so database setup <type> <ip> <pw> would
                        // take the password token as the user id.
                        password = e.nextElement().toString();
                    }
                    catch ( NoSuchElementException nsee )
                    {
                        // Use the default password.
                    }

                    writerParamsMap.addChild( "userPassword", new StringElem( password ) );
                }
                else if ( databaseType.equalsIgnoreCase( "access" ) )
                {
                    // ODBC-bridged type: only the data source name may be given, and both
                    // credentials are always empty strings.
                    writerParamsMap.addChild( "type", new StringElem( "Access" ) );
                    writerParamsMap.addChild( "dbDriverClassName", new StringElem( dbDriverClassNamePrepend + ".jdbc.odbc.JdbcOdbcDriver" ) );

                    // Default data source name when no fourth token is given.
                    String dataSourceName = "GraniteAccess";

                    try
                    {
                        // Any single token is accepted as the data source name and is appended
                        // after jdbc:odbc:.
                        dataSourceName = e.nextElement().toString();
                    }
                    catch ( NoSuchElementException nsee )
                    {
                        // Use the default data source name.
                    }

                    // The URL is the bridge scheme plus the name, for example jdbc:odbc:MyDsn for
                    // the token MyDsn.
                    writerParamsMap.addChild( "url", new StringElem( "jdbc:odbc:" + dataSourceName ) );
                    writerParamsMap.addChild( "userId", new StringElem( "" ) );
                    writerParamsMap.addChild( "userPassword", new StringElem( "" ) );
                }
                else if ( databaseType.equalsIgnoreCase( "sqlserver" ) )
                {
                    // Takes data source name, user id and password in that order, each optional;
                    // the defaults below fill in whichever are missing. The driver class uses the
                    // same vendor-based prefix as the ODBC-bridged type.
                    writerParamsMap.addChild( "type", new StringElem( "SqlServer" ) );
                    writerParamsMap.addChild( "dbDriverClassName", new StringElem( dbDriverClassNamePrepend + ".jdbc.odbc.JdbcOdbcDriver" ) );
                    String dataSourceName = "GraniteSQL";
                    try
                    {
                        dataSourceName = e.nextElement().toString();
                    }
                    catch ( NoSuchElementException nsee )
                    {
                        // Use the default data source name.
                    }
                    writerParamsMap.addChild( "url", new StringElem( "jdbc:odbc:" + dataSourceName ) );

                    String userId = "nato";
                    String userPassword = "PASSWORD_PLACEHOLDER";

                    try
                    {
                        // A user id can only be given after a data source name because the tokens
                        // are positional.
                        userId = e.nextElement().toString();
                    }
                    catch ( NoSuchElementException nsee )
                    {
                        // Use the default user id.
                    }

                    writerParamsMap.addChild( "userId", new StringElem( userId ) );

                    try
                    {
                        // Like the user id, the password is read by position and kept as typed.
                        userPassword = e.nextElement().toString();
                    }
                    catch ( NoSuchElementException nsee )
                    {
                        // Use the default password.
                    }

                    writerParamsMap.addChild( "userPassword", new StringElem( userPassword ) );
                }
                else if ( databaseType.equalsIgnoreCase( "csv" ) )
                {
                    // The file-based type has no driver, URL or credentials, only an output
                    // directory.
                    writerParamsMap.addChild( "type", new StringElem( "CSV" ) );

                    String outputDir;

                    try
                    {
                        // With no directory token the relative path . is used.
                        outputDir = e.nextElement().toString();
                    }
                    catch ( NoSuchElementException nsee )
                    {
                        outputDir = ".";
                    }

                    // The directory string is passed as is; it is not checked here for existence.
                    writerParamsMap.addChild( "directory", new StringElem( outputDir ) );
                }
                else
                {
                    // Unknown types stop the command with an error message.
                    throw new Exception( "Unknown database type: " + databaseType );
                }
            }
            else if ( subCommand.equalsIgnoreCase( "writeQueues" ) )
            {
                // Calls QueueWriterThread.writeQueues directly; any further tokens are ignored.
                QueueWriterThread.writeQueues();
            }
            else
            {
                // Unknown database actions are reported as text instead of being thrown.
                out.println( "Error: Database action not recognized: " + subCommand );
            }
        }
        else if ( "delete".startsWith( operation ) )
        {
            // Uses the same normalization as addchild: one trailing period dropped, relative names
            // prefixed with currentPwd, then a split at the last period into parent path and child
            // name.
            String elementPath = e.nextElement().toString();

            if ( elementPath.endsWith( "." ) )
            {
                elementPath = elementPath.substring( 0,
                        elementPath.lastIndexOf( "." ) );
            }

            if ( !elementPath.startsWith( "root." ) )
            {
                elementPath = currentPwd + elementPath;
            }

            try
            {
                // If the parent lookup or the removal throws core.NoSuchElementException, the
                // catch retries with the part of the path after currentPwd as a child of the
                // current element. That lets a name containing periods, such as x.y under the
                // current location, be removed as one child.
                getElementUsingConsolePath(
                        elementPath.substring( 0, elementPath.lastIndexOf( "." ) ) )
                        .removeChild(
                                elementPath.substring(
                                        elementPath.lastIndexOf( "." ) + 1 ) );
            }
            catch (core.NoSuchElementException nsee)
            {
                // Fall back to removing the child relative to the current location.
                getElementUsingConsolePath(currentPwd).removeChild(elementPath.substring(currentPwd.length()));
            }
        }
        else if ( "devices".startsWith( operation ) )
        {
            // If user literally entered "devices" only. No more arguments.
            if ( !e.hasMoreElements() )
            {
                // List every device with its addresses and name.
                Element e1 = ObjectStore.callRule( "GetDevices", ListElem.EMPTY_LIST );
                // GetDevices with an empty parameter list returns device paths. Each path is
                // resolved with ObjectStore.getObject and queried through its getName and
                // getAddresses methods.
                ElementIterator ei = e1.iterator();

                // TreeSet sorts the output lines as strings and drops exact duplicates. Because
                // each line starts with its address list, devices are ordered by address text.
                TreeSet ts = new TreeSet();
                String name = "";

                while ( ei.hasNext() )
                {
                    // Each entry of the rule's result is read as a path string.
                    String path = ei.next().stringValue();
                    // name is the segment after the last period of the path, so devices.abc gives
                    // abc.
                    int pos = path.lastIndexOf( "." );
                    if ( pos != -1 )
                    {
                        name = path.substring( pos + 1 );
                    }
                    Element device = ObjectStore.getObject( path );
                    // getName is called with no parameters through ObjectStore rather than through
                    // the session.
                    String tmpName = ObjectStore.callMethod( device, "getName", ListElem.EMPTY_LIST ).stringValue();

                    String addresses = "";
                    // getAddresses returns a collection whose entries each carry a type child
                    // naming the address kind.
                    Element eTmp = ObjectStore.callMethod( device, "getAddresses", ListElem.EMPTY_LIST );
                    ElementIterator eiTmp = eTmp.iterator();

                    // Each address is followed by a comma, and the last comma is removed below, so
                    // two IP addresses a and b give <a,b>.
                    while ( eiTmp.hasNext() )
                    {
                        Element address = eiTmp.next();
                        // type selects which child holds the address text.
                        String addressType = address.getChild( "type" ).stringValue();
                        if ( addressType.equals( "IP" ) )
                        {
                            addresses += address.getChild( "ipAddress" ).stringValue();
                        }
                        else if ( addressType.equals( "IPX" ) )
                        {
                            addresses += address.getChild( "ipxAddress" ).stringValue();
                        }
                        else
                        {
                            // Unknown types are printed to System.out, not to this instance's
                            // writer.
                            System.out.println( "Unknown type: " + addressType );
                        }

                        addresses += ",";
                    }
                    // Trims only the last comma; a device without addresses gives <>.
                    if ( addresses.endsWith( "," ) )
                    {
                        addresses = addresses.substring( 0, addresses.length() - 1 );
                    }
                    // Line format: <addresses>, two spaces, the last path segment, two spaces, the
                    // getName result.
                    ts.add( "<" + addresses + ">" + "  " + name + "  " + tmpName );
                }

                // The TreeSet iterates in sorted order, so the printout is sorted.
                Iterator i = ts.iterator();
                while ( i.hasNext() )
                {
                    out.println( (String)i.next() );
                }
            }

            // Print the number of devices in the ObjectStore.
            Element e1 = ObjectStore.callRule( "GetNumberOfDevices", ListElem.EMPTY_LIST );
            // The count line is printed whether or not arguments were given, so devices with any
            // argument prints only the count.
            out.println( "# of devices: " + e1.intValue() );
        }
        else if ( "devicepolicy".startsWith( operation ) )
        {
            // Every service command reads its subcommand first and compares it with
            // equalsIgnoreCase, unlike log, trace and parameter, which use prefixes.
            String subCmd = e.nextElement().toString();

            // Look up the service and observe it.
            if ( !devicePolicyInitialized )
            {
                // GetService is called by name on the serviceManager object. The ObjectStore name
                // of the returned element is what the later session calls address.
                _dpService = ObjectStore.callMethod( "serviceManager", "GetService", new ListElem().add( "DevicePolicy" ) );
                // status, taskStatus and progress are subscribed so MyCoreObserver prints task
                // updates as they are delivered.
                coreSession.addObserver( ObjectStore.getName( _dpService ), "status", observer );
                coreSession.addObserver( ObjectStore.getName( _dpService ), "taskStatus", observer );
                coreSession.addObserver( ObjectStore.getName( _dpService ), "progress", observer );
                devicePolicyInitialized = true;
            }

            // Taken from the cached element each time, so every later subcommand addresses the
            // service found on first use.
            String serviceName = ObjectStore.getName( _dpService );

            // Each branch wraps its work so a failure prints a short context message and then
            // rethrows to processInput for the stack trace.
            if ( subCmd.equalsIgnoreCase( "list" ) )
            {
                // Configure takes the action name as the first list item and, for most actions, a
                // parameter map as the second; List takes none.
                try
                {
                    // List command
                    Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "List" ) );

                    // List all of the device policy.
                    out.println( "Device Policy List:" );

                    int count = 0;

                    // The result is a map keyed by policy id. Each value is read for policyName,
                    // policyType and policyDescription, and policies are numbered from 0 in
                    // iteration order.
                    ElementIterator arrayElementIterator = result.iterator();
                    while ( arrayElementIterator.hasNext() )
                    {
                        // Get the name of the array element.
                        String name = arrayElementIterator.nextName();
                        Element policyMapElem = arrayElementIterator.next();

                        // count only labels the printout; the id shown is the map key.
                        out.println( "Policy " + count + ":" );
                        out.println( "\tId: " + name );
                        out.println( "\tName: " + policyMapElem.getChild( "policyName" ).stringValue() );
                        out.println( "\tType: " + policyMapElem.getChild( "policyType" ).stringValue() );
                        out.println( "\tDescription: " + policyMapElem.getChild( "policyDescription" ).stringValue() );

                        count += 1;
                    }
                }
                catch ( Exception excep )
                {
                    out.println( "Error: Listing device policies." );
                    // Rethrowing after the message means processInput prints the stack trace and
                    // then the next prompt.
                    throw excep;
                }
            }
            else if ( subCmd.equalsIgnoreCase( "set" ) )
            {
                try
                {
                    MapElem p = new MapElem();

                    // name is required. A missing token throws here, and the catch below prints
                    // the error and rethrows it.
                    p.addChild( "name", new StringElem( e.nextElement().toString() ) );

                    // Data can be specified.
                    try
                    {
                        // Any exception while parsing the data value, including running out of
                        // tokens, substitutes a default policy map with empty settings. So set
                        // <name> alone creates a policy of type Printer.
                        p.addChild( "data", getElement( e ) );
                    }
                    catch ( Exception nsee )
                    {
                        // NOTE: The default policy created is type "Printer".
                        Element data = new MapElem();
                        // Default policy fields: type and description both Printer, with an empty
                        // settings map.
                        data.addChild( "policyType", new StringElem( "Printer" ) );
                        data.addChild( "policyDescription", new StringElem( "Printer" ) );
                        data.addChild( "settings", new MapElem() );

                        p.addChild( "data", data );
                    }

                    // Set command
                    coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                }
                catch ( Exception excep )
                {
                    out.println( "Error: Adding a device policy." );
                    throw excep;
                }
            }
            else if ( subCmd.equalsIgnoreCase( "get" ) )
            {
                try
                {
                        // Get returns the stored policy data, printed as an element tree under the
                        // given label.
                        MapElem p = new MapElem();

                        p.addChild( "name", new StringElem( e.nextElement().toString() ) );

                        // Get command
                        Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Get" ).add( p ) );

                        // Display the results.
                        result.print( out, "Device Policy Data" );
                }
                catch ( Exception excep )
                {
                    out.println( "Error: Getting a device policy." );
                    throw excep;
                }
            }
            else if ( subCmd.equalsIgnoreCase( "remove" ) )
            {
                try
                {
                    MapElem p = new MapElem();

                    // Only the name is needed; removing a name that does not exist is left to the
                    // service to report.
                    p.addChild( "name", new StringElem( e.nextElement().toString() ) );

                    // Remove command
                    coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Remove" ).add( p ) );
                }
                catch ( Exception excep )
                {
                    out.println( "Error: Removing a device policy." );
                    throw excep;
                }
            }
            else if ( subCmd.equalsIgnoreCase( "removeAll" ) )
            {
                try
                {
                    // RemoveAll takes no parameter map, only the action name.
                    coreSession.callMethod( serviceName, "Configure", new ListElem().add( "RemoveAll" ) );
                }
                catch ( Exception excep )
                {
                    out.println( "Error: Removing all device policies." );
                    throw excep;
                }
            }
            else if ( subCmd.equalsIgnoreCase( "rename" ) )
            {
                try
                {
                    MapElem p = new MapElem();

                    // rename and copy build the same map: name is the existing policy and saveAs
                    // the new name.
                    p.addChild( "name", new StringElem( e.nextElement().toString() ) );

                    p.addChild( "saveAs", new StringElem( e.nextElement().toString() ) );

                    // Rename command
                    coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Rename" ).add( p ) );
                }
                catch ( Exception excep )
                {
                    out.println( "Error: Renaming a device policy." );
                    throw excep;
                }
            }
            else if ( subCmd.equalsIgnoreCase( "copy" ) )
            {
                try
                {
                    MapElem p = new MapElem();

                    p.addChild( "name", new StringElem( e.nextElement().toString() ) );

                    // Both tokens are required, so a missing new name throws before Configure is
                    // called.
                    p.addChild( "saveAs", new StringElem( e.nextElement().toString() ) );

                    // Copy command
                    coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Copy" ).add( p ) );
                }
                catch ( Exception excep )
                {
                    out.println( "Error: Copying a device policy." );
                    throw excep;
                }
            }
            else if ( subCmd.equalsIgnoreCase( "listDevicePolicyTypes" ) )
            {
                try
                {
                    // ListDevicePolicyTypes command
                    Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "ListDevicePolicyTypes" ) );

                    // List all of the device policy types.
                    out.println( "Supported Device Policy Types:" );

                    // The result is iterated as a list of type names and printed one per line.
                    ElementIterator arrayElementIterator = result.iterator();
                    while ( arrayElementIterator.hasNext() )
                    {
                        Element policyTypeElem = arrayElementIterator.next();
                        out.println( policyTypeElem.stringValue() );
                    }
                }
                catch ( Exception excep )
                {
                    out.println( "Error: Listing device policy types." );
                    throw excep;
                }
            }
            else if ( subCmd.equalsIgnoreCase( "getSettingInfoByType" ) )
            {
                try
                {
                    // Unlike the other actions, GetSettingInfoByType receives a list holding the
                    // type string, not a map.
                    ListElem p = new ListElem();

                    // Only the first token is sent; a type name with spaces would need to come
                    // from the tokenizer as one token.
                    p.add( new StringElem( e.nextElement().toString() ) );

                    // GetSettingInfoByType command
                    Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "GetSettingInfoByType" ).add( p ) );

                    result.print( out, "Device Policy Setting Information" );
                }
                catch ( Exception excep )
                {
                    out.println( "Error: Getting setting information by type." );
                    throw excep;
                }
            }
            else if ( subCmd.equalsIgnoreCase( "alterPolicy" ) )
            {
                // alterPolicy is a read-modify-write: Get fetches the policy, the remaining tokens
                // are written into its settings map, and Set stores the changed data under the
                // same name.
                try
                {
                    MapElem p = new MapElem();

                    p.addChild( "name", new StringElem( e.nextElement().toString() ) );

                    // Get command
                    Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Get" ).add( p ) );

                    String setting;
                    ListElem settingVal = new ListElem();

                    // The tokens are parsed with getElement so values can be typed, then taken in
                    // name/value pairs. alterPolicy P a int( 5 ) b x sets a to the integer 5 and b
                    // to the string x.
                    while ( e.hasMoreElements() )
                    {
                        settingVal.add( getElement( e ) );
                    }

                    // The arguments are read as setting name / value pairs.
                    Element settingMap = result.getChild( "settings" );
                    // Iterates the flat list built above rather than the token stream.
                    ElementIterator ei = settingVal.iterator();
                    while ( ei.hasNext() )
                    {
                        setting = ei.next().stringValue();
                        // ei.next() is called twice per pass: first the setting name, then its
                        // value.
                        settingMap.addChild( setting, ei.next() );
                    }

                    // The whole fetched map goes back as data, so every field Get returned besides
                    // settings is sent back unchanged.
                    p.addChild( "data", result );

                    // Set command
                    coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                }
                catch ( Exception excep )
                {
                    out.println( "Error: Altering existing device policy." );
                    throw excep;
                }
            }
            else if ( subCmd.equalsIgnoreCase( "applyAll" ) )
            {
                try
                {
                    MapElem p = new MapElem();

                    // The apply actions send policyId plus a printerSelection map.
                    p.addChild( "policyId", new StringElem( e.nextElement().toString() ) );

                    MapElem mapElem = new MapElem();
                    // typeName all with a null typeData targets every device.
                    mapElem.addChild( "typeName", new StringElem( "all" ) );
                    mapElem.addChild( "typeData", NullElem.getInstance() );
                    p.addChild( "printerSelection", mapElem );

                    // Add a unique taskId for this task.
                    Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                    // Each run gets its own id from GetUniqueId before Control is called.
                    p.addChild( "taskId", taskId );

                    // Apply the policy to all devices.
                    Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( new ListElem().add( "ApplyPolicy" ).add( p ) ) );

                    // Control takes Run followed by a nested list of the task name ApplyPolicy and
                    // its map; the result printed is what Control returns.
                    result.print( out, "Application Results" );
                }
                catch ( Exception excep )
                {
                    out.println( "Error: Applying a device policy to all devices." );
                    throw excep;
                }
            }
            else if ( subCmd.equalsIgnoreCase( "applyDevice" ) )
            {
                try
                {
                    MapElem p = new MapElem();

                    // Policy name
                    p.addChild( "policyId", new StringElem( e.nextElement().toString() ) );

                    MapElem mapElem = new MapElem();

                    // deviceIdList selection: every remaining token is one device, and no devices
                    // gives an empty list rather than an error.
                    mapElem.addChild( "typeName", new StringElem( "deviceIdList" ) );

                    // Device Name
                    ListElem deviceNameList = new ListElem();
                    // Device names are added as plain strings without getElement parsing.
                    while ( e.hasMoreElements() )
                    {
                        String deviceName = e.nextElement().toString();
                        deviceNameList.add( deviceName );
                    }
                    mapElem.addChild( "typeData", deviceNameList );

                    p.addChild( "printerSelection", mapElem );

                    // Add a unique taskId for this task.
                    Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                    p.addChild( "taskId", taskId );

                    // Apply the policy to the specified devices.
                    Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( new ListElem().add( "ApplyPolicy" ).add( p ) ) );

                    result.print( out, "Application Results" );
                }
                catch ( Exception excep )
                {
                    out.println( "Error: Applying a device policy to the specified devices." );
                    throw excep;
                }
            }
            else if ( subCmd.equalsIgnoreCase( "applyFolder" ) )
            {
                try
                {
                    MapElem p = new MapElem();

                    // Policy name
                    p.addChild( "policyId", new StringElem( e.nextElement().toString() ) );

                    MapElem mapElem = new MapElem();

                    // The folderList selection works like applyDevice, but each remaining token
                    // names a folder.
                    mapElem.addChild( "typeName", new StringElem( "folderList" ) );

                    // Folder Name
                    ListElem folderNameList = new ListElem();
                    while ( e.hasMoreElements() )
                    {
                        String folderName = e.nextElement().toString();
                        folderNameList.add( folderName );
                    }
                    // An empty folder list is sent as is when no folder tokens follow.
                    mapElem.addChild( "typeData", folderNameList );

                    p.addChild( "printerSelection", mapElem );

                    // Add a unique taskId for this task.
                    Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                    p.addChild( "taskId", taskId );

                    // Apply the policy to the devices in the specified folders.
                    Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( new ListElem().add( "ApplyPolicy" ).add( p ) ) );

                    result.print( out, "Application Results" );
                }
                catch ( Exception excep )
                {
                    out.println( "Error: Applying a device policy to the specified devices." );
                    throw excep;
                }
            }
            else if ( subCmd.equalsIgnoreCase( "generate" ) )
            {
                try
                {
                    // generate builds a new policy from one device. Its name is the first token,
                    // its type is copied from the device element's category child, and its
                    // description is empty.
                    MapElem p = new MapElem();

                    // Policy name
                    p.addChild( "policyName", new StringElem( e.nextElement().toString() ) );

                    // Device ID
                    String deviceId = e.nextElement().toString();
                    // The second token is used as an ObjectStore path to fetch the device, and the
                    // same string becomes the only entry of the deviceIdList selection.
                    Element device = ObjectStore.getObject( deviceId );
                    // The category child element itself is added, not a copy of its text.
                    p.addChild( "policyType", device.getChild( "category" ) );

                    p.addChild( "policyDescription", new StringElem( "" ) );

                    MapElem mapElem = new MapElem();

                    mapElem.addChild( "typeName", new StringElem( "deviceIdList" ) );

                    // Device ID
                    ListElem deviceIdList = new ListElem();
                    // Only one device is used; tokens after the device id are ignored.
                    deviceIdList.add( deviceId );

                    mapElem.addChild( "typeData", deviceIdList );

                    p.addChild( "printerSelection", mapElem );

                    // Generate the policy from the specified device.
                    coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( new ListElem().add( "GeneratePolicy" ).add( p ) ) );
                }
                catch ( Exception excep )
                {
                    out.println( "Error: Generating a device policy from the specified device." );
                    throw excep;
                }
            }
            else if ( subCmd.equalsIgnoreCase( "checkDevice" ) )
            {
                try
                {
                    MapElem p = new MapElem();

                    // Policy ID
                    p.addChild( "policyId", new StringElem( e.nextElement().toString() ) );

                    MapElem mapElem = new MapElem();

                    mapElem.addChild( "typeName", new StringElem( "deviceIdList" ) );

                    ListElem deviceIdList = new ListElem();

                    // At least one token after the policy id is required. Flags are recognized
                    // only in this order: dontCheckCache first, reApplyPolicy first or second.
                    // checkDevice P dontCheckCache reApplyPolicy d1 sets both flags for device d1,
                    // while checkDevice P reApplyPolicy dontCheckCache d1 treats dontCheckCache as
                    // a device ID.
                    String nextElem = e.nextElement().toString();

                    // Get the optional ignoreCacheData or reApplyPolicy flag.
                    if ( nextElem.equals( "dontCheckCache" ) )
                    {
                        // Flags are compared with equals, so dontcheckcache in another case is
                        // taken as a device ID.
                        p.addChild( "ignoreCacheData", BooleanElem.TRUE );
                    }
                    else if ( nextElem.equals( "reApplyPolicy" ) )
                    {
                        // reApplyPolicy in the first position leaves the second position to hold
                        // only a device ID.
                        p.addChild( "reApplyPolicy", BooleanElem.TRUE );
                    }
                    else
                    {
                        // Device ID
                        deviceIdList.add( nextElem );
                    }

                    // Determine if a third parameter was specified.
                    if ( e.hasMoreElements() )
                    {
                        // The second position may only hold reApplyPolicy. Anything else,
                        // including dontCheckCache, is taken as a device ID.
                        nextElem = e.nextElement().toString();

                        // Get the optional reApplyPolicy flag.
                        if ( nextElem.equals( "reApplyPolicy" ) )
                        {
                            p.addChild( "reApplyPolicy", BooleanElem.TRUE );
                        }
                        else
                        {
                            // Device ID
                            deviceIdList.add( nextElem );
                        }
                    }

                    // Grab all devices id's specified.
                    while ( e.hasMoreElements() )
                    {
                        // Every remaining token is a device ID, with no flag checks.
                        nextElem = e.nextElement().toString();

                        // Device ID
                        deviceIdList.add( nextElem );
                    }

                    // The list may be empty when only flags were given.
                    mapElem.addChild( "typeData", deviceIdList );

                    p.addChild( "printerSelection", mapElem );

                    // Add a unique taskId for this task.
                    Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                    // The task id is added after the selection and flags, just before the call.
                    p.addChild( "taskId", taskId );

                    // Check the conformance of the specified devices.
                    Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( new ListElem().add( "CheckConformance" ).add( p ) ) );

                    // Control takes Run with the nested action CheckConformance.
                    result.print( out, "checkDevice Results" );
                }
                catch ( Exception excep )
                {
                    out.println( "Error: Comparing a device policy to the settings in the specified devices." );
                    throw excep;
                }
            }
            else if ( subCmd.equalsIgnoreCase( "checkFolder" ) )
            {
                try
                {
                    MapElem p = new MapElem();

                    // Policy ID
                    p.addChild( "policyId", new StringElem( e.nextElement().toString() ) );

                    MapElem mapElem = new MapElem();

                    mapElem.addChild( "typeName", new StringElem( "folderList" ) );

                    ListElem folderList = new ListElem();

                    // Same positional flag rules as checkDevice, with folder names in place of
                    // device IDs.
                    String nextElem = e.nextElement().toString();

                    // Get the optional ignoreCacheData or reApplyPolicy flag.
                    if ( nextElem.equals( "dontCheckCache" ) )
                    {
                        p.addChild( "ignoreCacheData", BooleanElem.TRUE );
                    }
                    else if ( nextElem.equals( "reApplyPolicy" ) )
                    {
                        p.addChild( "reApplyPolicy", BooleanElem.TRUE );
                    }
                    else
                    {
                        // Folder Name
                        folderList.add( nextElem );
                    }

                    // Determine if a third parameter was specified.
                    if ( e.hasMoreElements() )
                    {
                        nextElem = e.nextElement().toString();

                        // Get the optional reApplyPolicy flag.
                        if ( nextElem.equals( "reApplyPolicy" ) )
                        {
                            p.addChild( "reApplyPolicy", BooleanElem.TRUE );
                        }
                        else
                        {
                            // Folder Name
                            folderList.add( nextElem );
                        }
                    }

                    // Grab all folder names specified.
                    while ( e.hasMoreElements() )
                    {
                        nextElem = e.nextElement().toString();

                        // Folder Name
                        folderList.add( nextElem );
                    }

                    mapElem.addChild( "typeData", folderList );

                    p.addChild( "printerSelection", mapElem );

                    // Add a unique taskId for this task.
                    Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                    p.addChild( "taskId", taskId );

                    // Check the conformance of the devices in the specified folders.
                    Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( new ListElem().add( "CheckConformance" ).add( p ) ) );

                    // The folder check reuses the checkDevice label for its printout.
                    result.print( out, "checkDevice Results" );
                }
                catch ( Exception excep )
                {
                    out.println( "Error: Comparing a device policy to the settings in the devices in specified folders." );
                    throw excep;
                }
            }
            else if ( subCmd.equalsIgnoreCase( "checkAll" ) )
            {
                try
                {
                    MapElem p = new MapElem();

                    // Policy ID
                    p.addChild( "policyId", new StringElem( e.nextElement().toString() ) );

                    MapElem mapElem = new MapElem();

                    // all with a null typeData checks every device.
                    mapElem.addChild( "typeName", new StringElem( "all" ) );
                    mapElem.addChild( "typeData", NullElem.getInstance() );

                    p.addChild( "printerSelection", mapElem );

                    // Add the optional reApplyPolicy and ignoreCacheData flags.
                    while ( e.hasMoreElements() )
                    {
                        // Flags may come in any order and number, but only reApplyPolicy is
                        // compared. Any other token, not just dontCheckCache, sets
                        // ignoreCacheData.
                        String nextElem = e.nextElement().toString();

                        if ( nextElem.equals( "reApplyPolicy" ) )
                        {
                            p.addChild( "reApplyPolicy", BooleanElem.TRUE );
                        }
                        else
                        {
                            // Repeated tokens set the same key to TRUE again.
                            p.addChild( "ignoreCacheData", BooleanElem.TRUE );
                        }
                    }

                    // Add a unique taskId for this task.
                    Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                    p.addChild( "taskId", taskId );

                    // Check the conformance of all devices.
                    Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( new ListElem().add( "CheckConformance" ).add( p ) ) );

                    // Printed under the same label as the device and folder checks.
                    result.print( out, "checkDevice Results" );
                }
                catch ( Exception excep )
                {
                    out.println( "Error: Comparing a device policy to the settings in all the devices in granite." );
                    throw excep;
                }
            }
            else
            {
                out.println( "Error: Device policy action not recognized: " + subCmd );
            }
        }
        else if ( "devicestatus".startsWith( operation ) )
        {
            // The service command names come from serviceManager lookups. Each command's
            // subcommands are listed in printHelp.
            String subCmd = e.nextElement().toString();

            // Look up the service and observe it.
            if ( !deviceStatusInitialized )
            {
                // Besides the service's status event, the database writer is observed once per
                // instance under the shared flag.
                _dsService = ObjectStore.callMethod( "serviceManager", "GetService", new ListElem().add( "DeviceStatus" ) );
                coreSession.addObserver( ObjectStore.getName( _dsService ), "status", observer );

                // Observe the database writer
                if ( !databaseWriterObserverInitialized )
                {
                    // Skipped when another service command has already subscribed the writer.
                    coreSession.addObserver( "databaseWriter", "_updated", observer );
                    databaseWriterObserverInitialized = true;
                }

                deviceStatusInitialized = true;
            }

            // Recomputed from the cached service element for every command.
            String serviceName = ObjectStore.getName( _dsService );

            // Requires a preceding database setup only if non-default writer parameters are
            // wanted; otherwise the static defaults are sent.
            if ( subCmd.equalsIgnoreCase( "setup" ) )
            {
                // Test
                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Test" ).add( _paramMapSetWriterData ) );
                // setup first tests _paramMapSetWriterData, and an ERROR state stops before Set,
                // so nothing is stored. Otherwise it stores with Set, reads back with Get, and
                // tests again with the Get map, which names writerData instead of passing new
                // data.
                String status = result.getChild( "state" ).stringValue();

                if ( status.equals( "ERROR" ) )
                {
                    // Thrown to processInput, which prints it with the first word of the line.
                    throw new Exception( "Database not accessible." );
                }
                else
                {
                    // Set
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( _paramMapSetWriterData ) );

                    // Get
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Get" ).add( _paramMapGetWriterData ) );

                    // Test
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Test" ).add( _paramMapGetWriterData ) );
                    // Only the state child of this last Test is checked; any state other than
                    // ERROR counts as success.
                    String status2 = result.getChild( "state" ).stringValue();

                    if ( status2.equals( "ERROR" ) )
                    {
                        throw new Exception( "Database not accessible." );
                    }
                }
            }
            else if ( subCmd.equalsIgnoreCase( "onAll" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                // Printer selection is changed through Configure Set with name printerSelection.
                // typeName all enables every device, none disables every device, and typeData is
                // an empty list for both.
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                data.addChild( "typeName", new StringElem( "all" ) );
                // typeData is an empty list here, where run tasks elsewhere send a null element
                // for all.
                data.addChild( "typeData", new ListElem() );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                // Configure returns a boolean element that chooses between the success and failure
                // messages; a failed change is printed, not thrown.
                if ( result.booleanValue() )
                {
                    out.println( "Device Status is on for all devices." );
                }
                else
                {
                    out.println( "Device Status failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "offAll" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // none is the typeName the code sends to turn the service off everywhere.
                data.addChild( "typeName", new StringElem( "none" ) );
                data.addChild( "typeData", new ListElem() );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Device Status is off for all devices." );
                }
                else
                {
                    out.println( "Device Status failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "onPrt" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // The typeName tells the service how to treat the listed IDs. Each token after
                // onPrt becomes one device ID, and with no tokens an empty list is sent.
                data.addChild( "typeName", new StringElem( "addDeviceIdList" ) );
                ListElem deviceIdList = new ListElem();
                // IDs are taken as plain strings with no getElement parsing.
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }
                data.addChild( "typeData", deviceIdList );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Device Status is on for the specified devices." );
                }
                else
                {
                    out.println( "Device Status failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "offPrt" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // Same request shape as onPrt; only the typeName differs.
                data.addChild( "typeName", new StringElem( "removeDeviceIdList" ) );
                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }
                data.addChild( "typeData", deviceIdList );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Device Status is off for the specified devices." );
                }
                else
                {
                    out.println( "Device Status failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "absoluteList" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // absoluteDeviceIdList uses the onPrt shape with its own typeName and prints the
                // onPrt success text.
                data.addChild( "typeName", new StringElem( "absoluteDeviceIdList" ) );
                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }
                data.addChild( "typeData", deviceIdList );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Device Status is on for the specified devices." );
                }
                else
                {
                    out.println( "Device Status failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "stateAll" ) )
            {
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "allDevices" ) );
                // Is Active with name allDevices and a null data element asks about every device.
                p.addChild( "data", NullElem.getInstance() );

                // The result is a map whose keys are printed as paths and whose values are read as
                // booleans, one line per entry.
                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Is Active" ).add( p ) );
                boolean state = true;

                // Get the state information from the result map.
                ElementIterator ei = result.iterator();
                while ( ei.hasNext() )
                {
                    String path = ei.nextName();
                    // state only holds the current entry's value; its initial true is never
                    // printed.
                    state = ei.next().booleanValue();

                    out.println( "Device Status state, " + path + " = " + state );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "statePrt" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                // statePrt narrows the query: name deviceIdList with the given IDs as data. No IDs
                // sends an empty list.
                p.addChild( "name", new StringElem( "deviceIdList" ) );
                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }
                // Unlike the Set requests, the ID list is the data itself, not nested under
                // typeData.
                p.addChild( "data", deviceIdList );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Is Active" ).add( p ) );
                boolean state = true;

                // Get the state information from the result map.
                ElementIterator ei = result.iterator();
                while ( ei.hasNext() )
                {
                    String path = ei.nextName();
                    state = ei.next().booleanValue();

                    out.println( "Device Status state, " + path + " = " + state );
                }
            }
            else
            {
                // Unknown subcommands print an error instead of throwing.
                out.println( "Error: Device status action not recognized: " + subCmd );
            }
        }
        else if ( "discover".startsWith( operation ) )
        {
            // All remaining tokens go to the discovery command line unchanged.
            discoveryCommandLine.processDiscover(e);
        }
        else if ( "find".startsWith( operation ) )
        {
            String address = e.nextElement().toString();

            // The address is compared with the hostName, ipAddress and ipxAddress of every entry
            // of getAddresses. The arguments are laid out in postfix order (operand, operand,
            // operator), so the list reads hostName == address || ipAddress == address, then ||
            // ipxAddress == address.
            Element devices = coreSession.callRule( "GetDevices",
                    new ListElem().add( "getAddresses.*.hostName" ).add( address ).add( "==" ).add( "getAddresses.*.ipAddress" ).add( address ).add( "==" ).add( "||" ).add( "getAddresses.*.ipxAddress" ).add( address ).add( "==" ).add( "||" ) );

            // Print the devices found.
            devices.print( out, "found" );
        }
        else if ( "flash".startsWith( operation ) )
        {
            // flash, filedownload, devicepolicy and printerstatistics watch task events but not
            // the database writer.
            String subCmd = e.nextElement().toString();

            // Look up the service and observe it.
            if ( !flashInitialized )
            {
                // The service is looked up under the name Flash.
                _flashService = ObjectStore.callMethod( "serviceManager", "GetService", new ListElem().add( "Flash" ) );

                // status, taskStatus and progress events of the flash service are printed as they
                // arrive.
                coreSession.addObserver( ObjectStore.getName( _flashService ), "status", observer );
                coreSession.addObserver( ObjectStore.getName( _flashService ), "taskStatus", observer );
                coreSession.addObserver( ObjectStore.getName( _flashService ), "progress", observer );

                flashInitialized = true;
            }

            // Taken from the cached element so stop addresses the same service as runOnPrt.
            String serviceName = ObjectStore.getName( _flashService );

            if ( subCmd.equalsIgnoreCase( "runOnPrt" ) )
            {
                // Build the task map of device name / firmware file pairs.
                MapElem tasks = new MapElem();

                // Arguments come in pairs of device name and firmware file; an odd count makes the
                // second nextElement throw, and no task starts. Each device maps to a one-item
                // list, so runOnPrt d1 f1 d2 f2 gives d1=[f1] and d2=[f2].
                while ( e.hasMoreElements() )
                {
                    String deviceName = e.nextElement().toString();
                    String firmwareFileName = e.nextElement().toString();
                    tasks.addChild( deviceName, new ListElem().add( firmwareFileName ) );
                }

                // Add a unique taskId for this task.
                Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                // The run map holds only taskId and the device-to-file data.
                MapElem mapElem = new MapElem();
                mapElem.addChild( "taskId", taskId );
                mapElem.addChild( "data", tasks );

                // The task id is printed so it can be passed to flash stop.
                out.println( "Starting Flash, taskId=" + taskId.stringValue() );

                // Unlike the device policy and statistics services, Control here takes Run and the
                // task map directly, without a nested action name.
                Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( mapElem ) );
                result.print( out, "Flashing Results" );
            }
            else if ( subCmd.equalsIgnoreCase( "stop" ) )
            {
                // stop prints the service status before and after the Stop call, so the effect of
                // the call is visible.
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "flashService: currentStatus = " + currentStatus );

                // The task id is sent as the string typed, wrapped in a one-item list.
                String taskIdString = e.nextElement().toString();
                out.println( "Stopping flash task = " + taskIdString );

                // Stop task
                coreSession.callMethod( serviceName, "Control", new ListElem().add( "Stop" ).add( new ListElem().add( taskIdString ) ) );

                // The second status read happens right after Stop returns.
                s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String newStatus = s.stringValue();
                out.println( "flashService: newStatus = " + newStatus );
            }
            else
            {
                // Unknown flash actions print an error instead of throwing.
                out.println( "Error: Flash action not recognized: " + subCmd );
            }
        }
        else if ( "filedownload".startsWith( operation ) )
        {
            String subCmd = e.nextElement().toString();

            // Look up the service and observe it.
            if ( !fileDownloadInitialized )
            {
                // The service is looked up under the name FileDownload.
                _fileDownloadService = ObjectStore.callMethod( "serviceManager", "GetService", new ListElem().add( "FileDownload" ) );

                coreSession.addObserver( ObjectStore.getName( _fileDownloadService ), "status", observer );
                coreSession.addObserver( ObjectStore.getName( _fileDownloadService ), "taskStatus", observer );
                coreSession.addObserver( ObjectStore.getName( _fileDownloadService ), "progress", observer );

                fileDownloadInitialized = true;
            }

            String serviceName = ObjectStore.getName( _fileDownloadService );

            if ( subCmd.equalsIgnoreCase( "runOnPrt" ) )
            {
                // The status read here is only printed; it does not decide whether the task runs.
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "fileDownloadService: currentStatus = " + currentStatus );

                ListElem devices = new ListElem();
                // Devices come as one comma-separated token, so d1,d2,d3 gives three IDs.
                // StringTokenizer skips empty fields, so d1,,d2 gives two.
                String deviceList = e.nextElement().toString();

                StringTokenizer deviceListTokens = new StringTokenizer( deviceList, "," );
                while ( deviceListTokens.hasMoreTokens() )
                {
                    // Each ID is stored as a plain string in the list.
                    devices.add( deviceListTokens.nextToken() );
                }

                // Create the files list for the task map

                ListElem files = new ListElem();
                Element file = null;

                // Every token after the device list is a file spec; with none, an empty files list
                // is sent.
                while ( e.hasMoreElements() )
                {
                    file = new MapElem();
                    String fileName = e.nextElement().toString();
                    // Each token is one file as name,method[,location]. Fewer than two fields
                    // makes nextToken throw NoSuchElementException, which ends the command.
                    // a.bin,m1,dir gives name a.bin, method m1 and location dir.
                    StringTokenizer fileDetails = new StringTokenizer( fileName, "," );

                    file.addChild( "name", new StringElem( fileDetails.nextToken() ) );
                    file.addChild( "method", new StringElem( fileDetails.nextToken() ) );

                    try
                    {
                        // A missing third field is skipped, and any fields after the third are
                        // ignored.
                        file.addChild( "location", new StringElem( fileDetails.nextToken() ) );
                    }
                    catch ( Exception excep )
                    {
                        // Location is an optional parameter
                    }
                    // A fresh map is made for each file, so entries do not share state.
                    files.add( file );
                }

                // Build the map to execute the runOnPrt task
                MapElem mapElem = new MapElem();
                MapElem printerSelection = new MapElem();

                // The request nests devices and files together under printerSelection.typeData
                // instead of sending them as separate keys.
                mapElem.addChild( "printerSelection", printerSelection );
                printerSelection.addChild( "typeName", new StringElem( "deviceIdList" ) );
                MapElem typeData = new MapElem();
                // typeData is a map holding both lists, unlike other services where typeData is
                // the ID list itself.
                typeData.addChild( "devices", devices );
                typeData.addChild( "files", files );
                printerSelection.addChild( "typeData", typeData );

                // The request is printed before the taskId is added, so the printout shows only
                // printerSelection.
                mapElem.print( out, "This is how GFD interface looks :" );

                // Add a unique taskId for this task.
                Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                // GetUniqueId is called after the printout, just before Run.
                mapElem.addChild( "taskId", taskId );

                out.println( "Starting fileDownload, taskId=" + taskId.stringValue() );

                // Start the task
                Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( mapElem ) );
                // Control takes Run and the map directly, like flash.
                result.print( out, "File Download Results" );
            }
            else if ( subCmd.equalsIgnoreCase( "runOnFolder" ) )
            {
                // The status read here is only printed, as in runOnPrt.
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "fileDownloadService: currentStatus = " + currentStatus );

                ListElem folders = new ListElem();
                // Same as runOnPrt, except the first token lists folders and the selection
                // typeName is folderList with a folders key.
                String folderList = e.nextElement().toString();

                StringTokenizer folderListTokens = new StringTokenizer( folderList, "," );
                while ( folderListTokens.hasMoreTokens() )
                {
                    // Folder names are split on commas just like device IDs.
                    folders.add( folderListTokens.nextToken() );
                }

                // Create the files list for the task map

                ListElem files = new ListElem();
                Element file = null;

                while ( e.hasMoreElements() )
                {
                    file = new MapElem();
                    String fileName = e.nextElement().toString();
                    StringTokenizer fileDetails = new StringTokenizer( fileName, "," );

                    file.addChild( "name", new StringElem( fileDetails.nextToken() ) );
                    file.addChild( "method", new StringElem( fileDetails.nextToken() ) );

                    try
                    {
                        file.addChild( "location", new StringElem( fileDetails.nextToken() ) );
                    }
                    catch ( Exception excep )
                    {
                        // Location is an optional parameter
                    }
                    files.add( file );
                }

                // Build the map to execute the runOnFolder task
                MapElem mapElem = new MapElem();
                MapElem printerSelection = new MapElem();

                mapElem.addChild( "printerSelection", printerSelection );
                // folderList tells the service that typeData.folders holds folder names.
                printerSelection.addChild( "typeName", new StringElem( "folderList" ) );
                MapElem typeData = new MapElem();
                typeData.addChild( "folders", folders );
                typeData.addChild( "files", files );
                printerSelection.addChild( "typeData", typeData );

                // Printed before the taskId is added, as in runOnPrt.
                mapElem.print( out, "This is how GFD interface looks :" );

                // Add a unique taskId for this task.
                Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                mapElem.addChild( "taskId", taskId );

                out.println( "Starting fileDownload, taskId=" + taskId.stringValue() );

                // Start the task
                Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( mapElem ) );
                result.print( out, "File Download Results" );
            }
            else if ( subCmd.equalsIgnoreCase( "all" ) )
            {
                // The status read here is only printed.
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "fileDownloadService: currentStatus = " + currentStatus );

                // Create the files list for the task map
                ListElem files = new ListElem();
                Element file = null;

                // all has no target token: every token is a file spec, and the selection typeName
                // all carries only files in typeData.
                while ( e.hasMoreElements() )
                {
                    file = new MapElem();
                    String fileName = e.nextElement().toString();
                    StringTokenizer fileDetails = new StringTokenizer( fileName, "," );

                    file.addChild( "name", new StringElem( fileDetails.nextToken() ) );
                    file.addChild( "method", new StringElem( fileDetails.nextToken() ) );

                    try
                    {
                        file.addChild( "location", new StringElem( fileDetails.nextToken() ) );
                    }
                    catch ( Exception excep )
                    {
                        // Location is an optional parameter
                    }
                    files.add( file );
                }

                // Build the map to execute the runAll task
                MapElem mapElem = new MapElem();

                MapElem printerSelection = new MapElem();
                mapElem.addChild( "printerSelection", printerSelection );
                // typeData holds only files, since no devices or folders are named.
                printerSelection.addChild( "typeName", new StringElem( "all" ) );
                MapElem typeData = new MapElem();
                typeData.addChild( "files", files );
                printerSelection.addChild( "typeData", typeData );

                mapElem.print( out, "This is how GFD interface looks :" );

                // Add a unique taskId for this task.
                Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                mapElem.addChild( "taskId", taskId );

                out.println( "Starting fileDownload, taskId=" + taskId.stringValue() );

                // Start the task
                Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( mapElem ) );
                result.print( out, "File Download Results" );

            }
            else if ( subCmd.equalsIgnoreCase( "stop" ) )
            {
                // Same stop sequence as flash: status, Stop with the task id, status again.
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "fileDownloadService: currentStatus = " + currentStatus );

                String taskIdString = e.nextElement().toString();
                out.println( "Stopping fileDownload task = " + taskIdString );

                // Stop task
                coreSession.callMethod( serviceName, "Control", new ListElem().add( "Stop" ).add( new ListElem().add( taskIdString ) ) );

                s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String newStatus = s.stringValue();
                out.println( "fileDownloadService: newStatus = " + newStatus );
            }
            else
            {
                out.println( "Error: fileDownload action not recognized: " + subCmd );
            }
        }
        else if ( "foreach".startsWith( operation ) )
        {
            // The subcommand is lowercased and checked by prefix against six names. forEach dir 2
            // runs dir 2 once for each child of the current location.
            String subCommand = e.nextElement().toString().toLowerCase();

            // These six are the commands that act on a path relative to currentPwd, so running
            // them per child makes sense.
            if ("addobserver".startsWith(subCommand) ||
                "delete".startsWith(subCommand) ||
                "dir".startsWith(subCommand) ||
                "method".startsWith(subCommand) ||
                "print".startsWith(subCommand) ||
                "removeobserver".startsWith(subCommand))
            {
                // Children are listed as in the cd menu: distinct names sorted with
                // StringComparator.
                Element currentElement = getElementUsingConsolePath(currentPwd);
                LinkedList l = new LinkedList();

                // Get the contents of the current location.
                ElementIterator ei = currentElement.iterator(true);

                while (ei.hasNext())
                {
                    // Names are deduplicated because the listing loop may yield a name already
                    // added.
                    String name = ei.nextName();

                    if(!l.contains(name))
                    {
                        l.add(name);
                    }

                    ei.next();
                }

                // Sort the element names.
                Collections.sort(l, new StringComparator());

                // Starts at -1 because the pre-increment below prints 0 for the first item.
                int index = -1;

                // Strip the "forEach" keyword to get the command to repeat.
                commandLine = commandLine.substring(commandLine.indexOf(' ') + 1);

                // commandLine now holds everything after the first space, so the repeated command
                // is parsed again from text for each child; forEach method getName becomes method
                // getName.
                Iterator li = l.iterator();

                while (li.hasNext())
                {
                    // item is a child name, not a full path.
                    String item = (String)li.next();

                    // A numbered banner separates each child's output.
                    out.println( "\n=====> " + ++index + " - " + item );

                    // Each child runs with currentPwd plus the child name and a period as its
                    // working path. A failure is printed and the loop goes on to the next child.
                    try
                    {
                        // Execute the command
                        executeCommand(commandLine, currentPwd + item + ".");
                    }
                    catch (Exception insideE)
                    {
                        // Only the stack trace is printed; the loop continues with the next child.
                        insideE.printStackTrace( out );
                    }
                }
            }
            else
            {
                // Unsupported subcommands are reported and nothing is run.
                out.println("\"" + subCommand + "\" is not supported by the \"forEach\" command.");
            }
        }
        else if ( "gc".startsWith( operation ) )
        {
            // Only requests a collection; System.gc does not guarantee that one happens.
            System.gc();
        }
        else if (("home".startsWith(operation)) || ("hm".startsWith(operation)))
        {
            // Resets the working path; any text after the word is ignored.
            _pwd = _HOME;
        }
        else if ( "jobaccounting".startsWith( operation ) )
        {
            // As in the other service commands, the subcommand is compared in full ignoring case.
            String subCmd = e.nextElement().toString();

            // Look up the service and observe it.
            if ( !jobAccountingInitialized )
            {
                // The service is looked up under the name JobAccounting.
                _jaService = ObjectStore.callMethod( "serviceManager", "GetService", new ListElem().add( "JobAccounting" ) );

                // Only the status event is observed; this service's subcommands start no tasks.
                coreSession.addObserver( ObjectStore.getName( _jaService ), "status", observer );

                // Observe the database writer
                if ( !databaseWriterObserverInitialized )
                {
                    // Skipped when another service command has already subscribed the writer.
                    coreSession.addObserver( "databaseWriter", "_updated", observer );
                    databaseWriterObserverInitialized = true;
                }

                jobAccountingInitialized = true;
            }

            // Recomputed from the cached element for each command.
            String serviceName = ObjectStore.getName( _jaService );

            // Same Test, Set, Get, Test sequence as devicestatus setup, using the shared static
            // writer maps.
            if ( subCmd.equalsIgnoreCase( "setup" ) )
            {
                // Test
                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Test" ).add( _paramMapSetWriterData ) );
                // ERROR in the state child stops setup before Set.
                String status = result.getChild( "state" ).stringValue();

                if ( status.equals( "ERROR" ) )
                {
                    throw new Exception( "Database not accessible." );
                }
                else
                {
                    // Set
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( _paramMapSetWriterData ) );

                    // Get
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Get" ).add( _paramMapGetWriterData ) );

                    // Test
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Test" ).add( _paramMapGetWriterData ) );
                    String status2 = result.getChild( "state" ).stringValue();

                    if ( status2.equals( "ERROR" ) )
                    {
                        throw new Exception( "Database not accessible." );
                    }
                }
            }
            else if ( subCmd.equalsIgnoreCase( "onAll" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                data.addChild( "typeName", new StringElem( "all" ) );
                data.addChild( "typeData", new ListElem() );

                // The boolean result picks the message, as for devicestatus.
                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Job Accounting is on for all devices." );
                }
                else
                {
                    out.println( "Job Accounting failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "onAllNotFromDisk" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // allNotFromDisk and offAllFromDisk are further typeName values for this service;
                // the request shape matches onAll.
                data.addChild( "typeName", new StringElem( "allNotFromDisk" ) );
                data.addChild( "typeData", new ListElem() );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Job Accounting is on for all devices that do not support Job Accounting From Disk." );
                }
                else
                {
                    out.println( "Job Accounting failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "offAllFromDisk" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // offAllFromDisk turns off the devices the success message names, using the same
                // request shape as offAll.
                data.addChild( "typeName", new StringElem( "offAllFromDisk" ) );
                data.addChild( "typeData", new ListElem() );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Job Accounting is off for all devices that support Job Accounting From Disk." );
                }
                else
                {
                    out.println( "Job Accounting failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "offAll" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // none disables all devices, as for the other services.
                data.addChild( "typeName", new StringElem( "none" ) );
                data.addChild( "typeData", new ListElem() );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Job Accounting is off for all devices." );
                }
                else
                {
                    out.println( "Job Accounting failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "onPrt" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // Each remaining token is one device ID; none sends an empty list.
                data.addChild( "typeName", new StringElem( "addDeviceIdList" ) );
                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }
                data.addChild( "typeData", deviceIdList );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Job Accounting is on for the specified devices." );
                }
                else
                {
                    out.println( "Job Accounting failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "offPrt" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // removeDeviceIdList with the listed IDs; same shape as onPrt.
                data.addChild( "typeName", new StringElem( "removeDeviceIdList" ) );
                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }
                data.addChild( "typeData", deviceIdList );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Job Accounting is off for the specified devices." );
                }
                else
                {
                    out.println( "Job Accounting failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "absoluteList" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // absoluteDeviceIdList with the listed IDs; prints the onPrt success text.
                data.addChild( "typeName", new StringElem( "absoluteDeviceIdList" ) );
                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }
                data.addChild( "typeData", deviceIdList );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Job Accounting is on for the specified devices." );
                }
                else
                {
                    out.println( "Job Accounting failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "stateAll" ) )
            {
                MapElem p = new MapElem();
                // Query over all devices with a null data element.
                p.addChild( "name", new StringElem( "allDevices" ) );
                p.addChild( "data", NullElem.getInstance() );

                // Prints one line per entry of the returned map, keyed by path.
                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Is Active" ).add( p ) );
                boolean state = true;

                // Get the state information from the result map.
                ElementIterator ei = result.iterator();
                while ( ei.hasNext() )
                {
                    String path = ei.nextName();
                    state = ei.next().booleanValue();

                    out.println( "Job Accounting state, " + path + " = " + state );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "statePrt" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                // Query limited to the listed IDs, sent as the data list.
                p.addChild( "name", new StringElem( "deviceIdList" ) );
                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }
                p.addChild( "data", deviceIdList );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Is Active" ).add( p ) );
                boolean state = true;

                // Get the state information from the result map.
                ElementIterator ei = result.iterator();
                while ( ei.hasNext() )
                {
                    String path = ei.nextName();
                    state = ei.next().booleanValue();

                    out.println( "Job Accounting state, " + path + " = " + state );
                }
            }
            else
            {
                // Unknown actions print an error instead of throwing.
                out.println( "Error: Job accounting action not recognized: " + subCmd );
            }
        }
        else if ( "jobaccountingfromdisk".startsWith( operation ) )
        {
            // jobaccountingfromdisk needs at least jobaccountingf to be reached, because
            // jobaccounting is matched first.
            String subCmd = e.nextElement().toString();

            // Look up the service and observe it.
            if ( !jobAccountingFromDiskInitialized )
            {
                // This service has both on/off selections like jobaccounting and run tasks like
                // the inventory services, so it observes task events and the database writer.
                _jafdService = ObjectStore.callMethod( "serviceManager", "GetService", new ListElem().add( "JobAccountingFromDisk" ) );

                // Task events are needed because all, runOnPrt and runOnFolder start tasks.
                coreSession.addObserver( ObjectStore.getName( _jafdService ), "status", observer );
                coreSession.addObserver( ObjectStore.getName( _jafdService ), "taskStatus", observer );
                coreSession.addObserver( ObjectStore.getName( _jafdService ), "progress", observer );

                // Observe the database writer
                if ( !databaseWriterObserverInitialized )
                {
                    // Skipped when another service command has already subscribed the writer.
                    coreSession.addObserver( "databaseWriter", "_updated", observer );
                    databaseWriterObserverInitialized = true;
                }

                jobAccountingFromDiskInitialized = true;
            }

            // Taken from the cached element so stop and run address the same service.
            String serviceName = ObjectStore.getName( _jafdService );

            // Same setup sequence as the other writer-backed services.
            if ( subCmd.equalsIgnoreCase( "setup" ) )
            {
                // Test
                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Test" ).add( _paramMapSetWriterData ) );
                String status = result.getChild( "state" ).stringValue();

                if ( status.equals( "ERROR" ) )
                {
                    throw new Exception( "Database not accessible." );
                }
                else
                {
                    // Set
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( _paramMapSetWriterData ) );

                    // Get
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Get" ).add( _paramMapGetWriterData ) );

                    // Test
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Test" ).add( _paramMapGetWriterData ) );
                    String status2 = result.getChild( "state" ).stringValue();

                    if ( status2.equals( "ERROR" ) )
                    {
                        throw new Exception( "Database not accessible." );
                    }
                }
            }
            else if ( subCmd.equalsIgnoreCase( "all" ) )
            {
                // Get the current status of the JobAccountingFromDiskService
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                // The status read here is only printed.
                String currentStatus = s.stringValue();
                out.println( "jobAccountingFromDiskService: currentStatus = " + currentStatus );

                // Build the map to execute the runAll task
                MapElem mapElem = new MapElem();
                // A run over all devices sends typeName all with a null typeData, where the on/off
                // subcommands send an empty list.
                MapElem pSelection = new MapElem();

                mapElem.addChild( "printerSelection", pSelection );
                // all with a null typeData means every device.
                pSelection.addChild( "typeName", new StringElem( "all" ) );
                pSelection.addChild( "typeData", NullElem.getInstance() );

                // Add a unique taskId for this task.
                Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                // The task id is added after the selection.
                mapElem.addChild( "taskId", taskId );

                // Printed so the id can be given to stop.
                out.println( "Starting JobAccountingFromDisk, taskId=" + taskId.stringValue() );

                // Start the task
                Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( mapElem ) );
                // Control takes Run and the task map directly.
                result.print( out, "Job Accounting From Disk Results" );
            }
            else if ( subCmd.equalsIgnoreCase( "runOnPrt" ) )
            {
                // Get the current status of the JobAccountingFromDiskService
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "jobAccountingFromDiskService: currentStatus = " + currentStatus );

                // Each remaining token is a device ID. Unlike filedownload, IDs are separate
                // tokens, not one comma-separated token.
                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }

                // Build the task map
                MapElem mapElem = new MapElem();
                MapElem pSelection = new MapElem();

                mapElem.addChild( "printerSelection", pSelection );
                // deviceIdList selection with the IDs as typeData.
                pSelection.addChild( "typeName", new StringElem( "deviceIdList" ) );
                pSelection.addChild( "typeData", deviceIdList );

                // Add a unique taskId for this task.
                Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                mapElem.addChild( "taskId", taskId );

                out.println( "Starting JobAccountingFromDisk, taskId=" + taskId.stringValue() );

                // Start the task
                Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( mapElem ) );
                result.print( out, "Job Accounting From Disk Results" );
            }
            else if ( subCmd.equalsIgnoreCase( "runOnFolder" ) )
            {
                // Get the current status of the JobAccountingFromDiskService
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "jobAccountingFromDiskService: currentStatus = " + currentStatus );

                ListElem folderList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    folderList.add( e.nextElement().toString() );
                }

                // Build the task map
                MapElem mapElem = new MapElem();
                MapElem pSelection = new MapElem();

                mapElem.addChild( "printerSelection", pSelection );
                // folderList selection with each remaining token as one folder.
                pSelection.addChild( "typeName", new StringElem( "folderList" ) );
                pSelection.addChild( "typeData", folderList );

                // Add a unique taskId for this task.
                Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                mapElem.addChild( "taskId", taskId );

                out.println( "Starting JobAccountingFromDisk, taskId=" + taskId.stringValue() );

                // Start the task
                Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( mapElem ) );
                result.print( out, "Job Accounting From Disk Results" );
            }
            else if ( subCmd.equalsIgnoreCase( "stop" ) )
            {
                // Same stop sequence as the other task services.
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "jobAccountingFromDiskService: currentStatus = " + currentStatus );

                // The task id is required; a missing token throws before Stop is sent.
                String taskIdString = e.nextElement().toString();
                out.println( "Stopping JAFD task = " + taskIdString );

                // Stop task
                coreSession.callMethod( serviceName, "Control", new ListElem().add( "Stop" ).add( new ListElem().add( taskIdString ) ) );

                // Get the current status of the JobAccountingFromDiskService
                s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                // The status after Stop is read and printed.
                String newStatus = s.stringValue();
                out.println( "jobAccountingFromDiskService: newStatus = " + newStatus );
            }
            else if ( subCmd.equalsIgnoreCase( "onAll" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                // The on/off subcommands use Configure Set with printerSelection, as in
                // jobaccounting.
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                data.addChild( "typeName", new StringElem( "all" ) );
                data.addChild( "typeData", new ListElem() );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );

                // The boolean result picks the message.
                if ( result.booleanValue() )
                {
                    out.println( "Job Accounting From Disk is on for all devices." );
                }
                else
                {
                    out.println( "Job Accounting From Disk failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "offAll" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                data.addChild( "typeName", new StringElem( "none" ) );
                data.addChild( "typeData", new ListElem() );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Job Accounting From Disk is off for all devices." );
                }
                else
                {
                    out.println( "Job Accounting From Disk failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "onPrt" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // addDeviceIdList with every remaining token as a device ID.
                data.addChild( "typeName", new StringElem( "addDeviceIdList" ) );
                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }
                data.addChild( "typeData", deviceIdList );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );

                if ( result.booleanValue() )
                {
                    out.println( "Job Accounting From Disk is on for the specified devices." );
                }
                else
                {
                    out.println( "Job Accounting From Disk failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "offPrt" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // removeDeviceIdList with the listed IDs.
                data.addChild( "typeName", new StringElem( "removeDeviceIdList" ) );
                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }
                data.addChild( "typeData", deviceIdList );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Job Accounting From Disk is off for the specified devices." );
                }
                else
                {
                    out.println( "Job Accounting From Disk failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "stateAll" ) )
            {
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "allDevices" ) );
                p.addChild( "data", NullElem.getInstance() );

                // Is Active over all devices, printed one line per entry.
                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Is Active" ).add( p ) );
                boolean state = true;

                // Get the state information from the result map.
                ElementIterator ei = result.iterator();
                while ( ei.hasNext() )
                {
                    String path = ei.nextName();
                    state = ei.next().booleanValue();

                    out.println( "Job Accounting From Disk state, " + path + " = " + state );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "statePrt" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                // Is Active limited to the listed IDs.
                p.addChild( "name", new StringElem( "deviceIdList" ) );
                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }
                p.addChild( "data", deviceIdList );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Is Active" ).add( p ) );
                boolean state = true;

                // Get the state information from the result map.
                ElementIterator ei = result.iterator();
                while ( ei.hasNext() )
                {
                    String path = ei.nextName();
                    state = ei.next().booleanValue();

                    out.println( "Job Accounting From Disk state, " + path + " = " + state );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "absoluteList" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // absoluteDeviceIdList with the listed IDs.
                data.addChild( "typeName", new StringElem( "absoluteDeviceIdList" ) );
                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }
                data.addChild( "typeData", deviceIdList );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );

                if ( result.booleanValue() )
                {
                    out.println( "Job Accounting From Disk is on for the specified devices." );
                }
                else
                {
                    out.println( "Job Accounting From Disk failed to change state." );
                }
            }
            else
            {
                // Unknown actions print an error instead of throwing.
                out.println( "Error: Job accounting from disk action not recognized: " + subCmd );
            }
        }
        else if ( "variablechange".startsWith( operation ) )
        {
            // variablechange has the same subcommands as devicestatus: setup, on/off selections
            // and state queries, but no run tasks.
            String subCmd = e.nextElement().toString();

            // Look up the service and observe it.
            if ( !variableChangeInitialized )
            {
                // The service is looked up under the name VariableChange.
                _vcService = ObjectStore.callMethod( "serviceManager", "GetService", new ListElem().add( "VariableChange" ) );

                // Only the status event is observed.
                coreSession.addObserver( ObjectStore.getName( _vcService ), "status", observer );

                // Observe the database writer
                if ( !databaseWriterObserverInitialized )
                {
                    // Skipped when another service command has already subscribed the writer.
                    coreSession.addObserver( "databaseWriter", "_updated", observer );
                    databaseWriterObserverInitialized = true;
                }

                variableChangeInitialized = true;
            }

            // Taken from the cached element.
            String serviceName = ObjectStore.getName( _vcService );

            if ( subCmd.equalsIgnoreCase( "setup" ) )
            {
                // Test
                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Test" ).add( _paramMapSetWriterData ) );
                // ERROR from the first Test stops setup before anything is stored.
                String status = result.getChild( "state" ).stringValue();

                if ( status.equals( "ERROR" ) )
                {
                    throw new Exception( "Database not accessible." );
                }
                else
                {
                    // Set
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( _paramMapSetWriterData ) );

                    // Get
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Get" ).add( _paramMapGetWriterData ) );

                    // Test
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Test" ).add( _paramMapGetWriterData ) );
                    String status2 = result.getChild( "state" ).stringValue();

                    if ( status2.equals( "ERROR" ) )
                    {
                        throw new Exception( "Database not accessible." );
                    }
                }
            }
            else if ( subCmd.equalsIgnoreCase( "onAll" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // all enables the service on every device.
                data.addChild( "typeName", new StringElem( "all" ) );
                data.addChild( "typeData", new ListElem() );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Variable Change is on for all devices." );
                }
                else
                {
                    out.println( "Variable Change failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "offAll" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // none disables it on every device.
                data.addChild( "typeName", new StringElem( "none" ) );
                data.addChild( "typeData", new ListElem() );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Variable Change is off for all devices." );
                }
                else
                {
                    out.println( "Variable Change failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "onPrt" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // addDeviceIdList with every remaining token as a device ID.
                data.addChild( "typeName", new StringElem( "addDeviceIdList" ) );
                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }
                data.addChild( "typeData", deviceIdList );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Variable Change is on for the specified devices." );
                }
                else
                {
                    out.println( "Variable Change failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "offPrt" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // removeDeviceIdList with the listed IDs.
                data.addChild( "typeName", new StringElem( "removeDeviceIdList" ) );
                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }
                data.addChild( "typeData", deviceIdList );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Variable Change is off for the specified devices." );
                }
                else
                {
                    out.println( "Variable Change failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "absoluteList" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "printerSelection" ) );
                Element data = new MapElem();
                p.addChild( "data", data );
                // absoluteDeviceIdList with the listed IDs.
                data.addChild( "typeName", new StringElem( "absoluteDeviceIdList" ) );
                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }
                data.addChild( "typeData", deviceIdList );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
                if ( result.booleanValue() )
                {
                    out.println( "Variable Change is on for the specified devices." );
                }
                else
                {
                    out.println( "Variable Change failed to change state." );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "stateAll" ) )
            {
                MapElem p = new MapElem();
                p.addChild( "name", new StringElem( "allDevices" ) );
                p.addChild( "data", NullElem.getInstance() );

                // Is Active over all devices with a null data element.
                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Is Active" ).add( p ) );
                boolean state = true;

                // Get the state information from the result map.
                ElementIterator ei = result.iterator();
                while ( ei.hasNext() )
                {
                    String path = ei.nextName();
                    state = ei.next().booleanValue();

                    out.println( "Variable Change state, " + path + " = " + state );
                }
            }
            else if ( subCmd.equalsIgnoreCase( "statePrt" ) )
            {
                // Create the parameters
                MapElem p = new MapElem();
                // Is Active limited to the listed IDs.
                p.addChild( "name", new StringElem( "deviceIdList" ) );
                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }
                p.addChild( "data", deviceIdList );

                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Is Active" ).add( p ) );
                boolean state = true;

                // Get the state information from the result map.
                ElementIterator ei = result.iterator();
                while ( ei.hasNext() )
                {
                    String path = ei.nextName();
                    state = ei.next().booleanValue();

                    out.println( "Variable Change state, " + path + " = " + state );
                }
            }
            else
            {
                // Unknown actions print an error instead of throwing.
                out.println( "Error: Variable change action not recognized: " + subCmd );
            }
        }
        else if ( "log".startsWith( operation ) )
        {
            // log subcommands and severity words are lowercased and prefix-matched. s reaches
            // state, so severity needs se, and log se w sets WARNING.
            String subCmd = e.nextElement().toString().toLowerCase();

            if ( "state".startsWith( subCmd ) )
            {
                // The enabled flag and the severity level are printed before the category list.
                out.println( "Enabled:  " + log.isLoggingEnabled() );
                out.println( "Severity: " + log.currentSeverityLevel() );
                out.println( "Categories:" );

                // Get the existing category table
                Enumeration catEnum = log.enumerateCategories();
                LinkedList ll = new LinkedList();

                // The enumeration is read two items per pass, a category name and its state,
                // giving lines such as name = state, which are then sorted as strings.
                while ( catEnum.hasMoreElements() )
                {
                    ll.add( catEnum.nextElement() + " = " + catEnum.nextElement() );
                }

                // Sort the categories
                Collections.sort( ll );

                Iterator i = ll.iterator();
                while ( i.hasNext() )
                {
                    // Each sorted line is indented by three spaces.
                    out.println( "   " + (String)i.next() );
                }
            }
            else if ( "on".startsWith( subCmd ) )
            {
                // Simply enable logging
                log.enable();
            }
            else if ( "off".startsWith( subCmd ) )
            {
                // Simply disable logging
                log.disable();
            }
            else if ( "severity".startsWith( subCmd ) )
            {
                // Get the severity level
                String level = e.nextElement().toString().toLowerCase();

                // c, e, w and i are enough. Any word that is not the start of one of the four
                // names throws.
                if ( "critical".startsWith( level ) )
                {
                    log.setSeverityLevel( Severity.CRITICAL );
                }
                else if ( "error".startsWith( level ) )
                {
                    log.setSeverityLevel( Severity.ERROR );
                }
                else if ( "warning".startsWith( level ) )
                {
                    log.setSeverityLevel( Severity.WARNING );
                }
                else if ( "information".startsWith( level ) )
                {
                    log.setSeverityLevel( Severity.INFORMATION );
                }
                else
                {
                    throw new Exception( "Invalid logging severity!" );
                }
            }
            else if ( "category".startsWith( subCmd ) )
            {
                // Get the category to modify
                String category = e.nextElement().toString();

                // Get the new state
                String state = e.nextElement().toString();

                // The state word is not lowercased, so ON or Off fail the prefix test and throw. o
                // matches on before off is tried.
                if ( "on".startsWith( state ) )
                {
                    // The category name is passed exactly as typed.
                    log.setCategoryStatus( category, LogCatState.ON );
                }
                else if ( "off".startsWith( state ) )
                {
                    log.setCategoryStatus( category, LogCatState.OFF );
                }
                else if ( "deferred".startsWith( state ) )
                {
                    log.setCategoryStatus( category, LogCatState.DEFERRED );
                }
                else
                {
                    // Thrown when the state word is the start of none of the three names.
                    throw new Exception( "Invalid category state" );
                }
            }
            else if ( "system".startsWith( subCmd ) )
            {
                // Get the new state of the system category.
                String state = e.nextElement().toString();

                // system passes a null category to setCategoryStatus and accepts only on and off.
                if ( "on".startsWith( state ) )
                {
                    // null is the category argument used for the system category.
                    log.setCategoryStatus( null, LogCatState.ON );
                }
                else if ( "off".startsWith( state ) )
                {
                    log.setCategoryStatus( null, LogCatState.OFF );
                }
                else
                {
                    throw new Exception( "Invalid category state for the \"system\" category" );
                }
            }
            else
            {
                // Any other log subcommand throws.
                throw new Exception( "Invalid logging sub command!" );
            }
        }
        else if ( "memory".startsWith( operation ) )
        {
            // NumberFormat uses the default locale's grouping, so 1048576 prints as 1,048,576 in a
            // locale that groups with commas.
            out.println( "   Total Memory = " + NumberFormat.getNumberInstance().format( Runtime.getRuntime().totalMemory() ) );
            // Free memory is read separately from total memory, so the two values come from
            // slightly different moments.
            out.println( "   Free Memory  = " + NumberFormat.getNumberInstance().format( Runtime.getRuntime().freeMemory() ) );
        }
        else if ( "method".startsWith( operation ) )
        {
            // The object path and method name are plain tokens. Each remaining argument is parsed
            // with getElement, so method x m int( 3 ) passes an integer.
            String objectPath = e.nextElement().toString();
            String meth = e.nextElement().toString();
            ListElem params = new ListElem();

            while ( e.hasMoreElements() )
            {
                // Each call consumes the tokens of one value, so a map( … ) argument counts as one
                // parameter.
                params.add( getElement( e ) );
            }

            // Session paths are relative to root.globals. An absolute root.globals. prefix is
            // stripped; otherwise the part of the working path below root.globals is prepended, so
            // in root.globals.a. the command method b f calls f on a.b.
            if ( objectPath.startsWith( "root.globals." ) )
            {
                objectPath = objectPath.substring( "root.globals.".length() );
            }
            else if ( currentPwd.startsWith( "root.globals." ) )
            {
                // Outside root.globals the path is passed as typed.
                objectPath = currentPwd.substring( "root.globals.".length() )
                        + objectPath;
            }

            // The return value is printed under the label result.
            coreSession.callMethod( objectPath, meth, params ).print( out,
                    "result" );

        }
        else if ( "print".startsWith( operation ) || "dir".startsWith( operation ) || "ls".startsWith( operation ) )
        {
            // The defaults are the current path and depth 1.
            Element currentElement = getElementUsingConsolePath( currentPwd );
            String path = currentPwd;
            int depth = 1;

            try
            {
                // Up to two optional arguments: an element name and a depth.
                for ( int i = 0; i < 2; i++ )
                {
                    // Up to two tokens in either order: a number sets the depth and anything else
                    // sets the path. dir foo 3 and dir 3 foo both print foo three levels deep, and
                    // a second path token replaces the first.
                    String element = e.nextElement().toString();

                    try
                    {
                        // Integer.parseInt accepts a leading minus sign, so a negative depth is
                        // passed on as is.
                        depth = Integer.parseInt( element );
                    }
                    catch ( NumberFormatException nfe )
                    {
                        // Only names starting with root are absolute; others are appended to
                        // currentPwd without an extra period.
                        if ( element.startsWith( "root" ) )
                        {
                            path = element;
                        }
                        else
                        {
                            // currentPwd ends in a period, so the joined path is well formed.
                            path = currentPwd + element;
                        }

                        // The element is looked up at once, so a bad name throws before anything
                        // is printed.
                        currentElement = getElementUsingConsolePath( path );
                    }
                }
            }
            catch ( NoSuchElementException nsee )
            {
                // Fewer than two arguments were given.
            }

            ObjectStore.print( out, "   ", path, currentElement, depth );
        }
        else if ( "printkeys".startsWith( operation ) )
        {
            // Prints the trace keys collection through its string form.
            out.println( Debug.getKeys() );
        }
        else if ( "printproperties".startsWith( operation ) )
        {
            try
            {
                String prop = e.nextElement().toString();
                // With a name, prints that one system property, or null when unset. Without a
                // name, lists all properties to out.
                out.println( prop + "=" + System.getProperties().get( prop ) );
            }
            catch ( NoSuchElementException nsee )
            {
                // The missing argument is detected by the NoSuchElementException from nextElement.
                System.getProperties().list( out );
            }
        }
        else if ( "quit".startsWith( operation ) || "exit".startsWith( operation ) )
        {
            // In console mode the process ends here; otherwise only this console's loop stops.
            if ( isConsole )
            {
                // Shut down and exit the process.
                this.shutdown();

                // System.exit does not return, so processInput's finally block never runs on this
                // path.
                System.exit( 0 );
            }

            // else don't exit.

            // Setting proceed to false will cause the user interface while loop
            // in processInput() to terminate and return.
            proceed = false;
        }
        else if ( "reload".startsWith( operation ) )
        {
            // A subcommand token is required; a missing one throws.
            String subCommand = e.nextElement().toString();

            // Only the exact lowercase word ctl is acted on; any other subcommand does nothing.
            if ( subCommand.equals( "ctl" ) )
            {
                // Reinitialize the NPA parser.
                NpaTranslatorImpl.initializeParser();
            }
        }
        else if ( "releasesession".startsWith( operation ) )
        {
            // Each step has its own catch, so a failed release still lets a new session be
            // requested. The service flags stay true, so service commands do not register their
            // observers again on the new session.
            try
            {
                coreSession.releaseSession();
            }
            catch ( Exception excep )
            {
                // Catch any runtime exception to avoid shutting down the CLM.
            }

            try
            {
                // If this throws, coreSession keeps the released session.
                coreSession = CoreServiceImpl.getInstance().requestSession( "" );
            }
            catch ( Exception excep)
            {
                // Catch any runtime exception to avoid shutting down the CLM.
            }

            try
            {
                // If this throws, observer keeps its earlier instance.
                observer = new MyCoreObserver( out );
            }
            catch ( Exception excep)
            {
                // Catch any runtime exception to avoid shutting down the CLM.
            }
        }
        else if ( "removeobserver".startsWith( operation ) )
        {
            // Uses the same path rule as addobserver, and the same observer must be passed for the
            // removal to match.
            String objectPath = e.nextElement().toString();
            String eventName = e.nextElement().toString();

            if ( currentPwd.startsWith( "root.globals." ) )
            {
                objectPath = currentPwd.substring( "root.globals.".length() )
                        + objectPath;
            }

            // The same shared observer instance is passed so the subscription made by addobserver
            // is the one removed.
            coreSession.removeObserver( objectPath, eventName, observer );
        }
        else if ( "rule".startsWith( operation ) )
        {
            String ruleName = e.nextElement().toString();

            // A lone period is refused with a hint; every other name is called with the typed
            // parameters.
            if ( !".".equals( ruleName ) )
            {
                // Parameters are parsed with getElement, one value per call.
                ListElem params = new ListElem();

                while ( e.hasMoreElements() )
                {
                    // Typed values such as int( n ) pass through as typed elements.
                    params.add( getElement( e ) );
                }

                // Use the coreSession to call a rule.
                Element result = coreSession.callRule( ruleName, params );
                // The rule's return value is printed under the label result.
                result.print( out, "result" );
            }
            else
            {
                out.println( "Evaluating '.' not allowed. Did you mean 'meth . paramlist'?" );
            }
        }
        else if ( "runfinalization".startsWith( operation ) )
        {
            System.runFinalization();
        }
        else if ( "setattribute".startsWith( operation ) )
        {
            // The value is always sent as a string. The object path gets the working path below
            // root.globals prepended when inside it, but an absolute root.globals. prefix is not
            // stripped here.
            String objectPath = e.nextElement().toString();
            String attName = e.nextElement().toString();
            // Only one token is taken as the value; getElement is not used.
            StringElem attValue = new StringElem( e.nextElement().toString() );

            if ( currentPwd.startsWith( "root.globals." ) )
            {
                // Relative to root.globals, as for addobserver.
                objectPath = currentPwd.substring( "root.globals.".length() )
                        + objectPath;
            }

            // The call goes through the session, not through ObjectStore directly.
            coreSession.setAttribute( objectPath, attName, attValue );
        }
        else if ("setchild".startsWith(operation))
        {
            // Same path handling as addchild, but setChild is called instead of addChild.
            String elementPath = e.nextElement().toString();

            if (elementPath.endsWith("."))
            {
                // Drops one trailing period before the split.
                elementPath = elementPath.substring(0, elementPath.lastIndexOf("."));
            }

            if (!elementPath.startsWith("root."))
            {
                // Relative names are joined to currentPwd.
                elementPath = currentPwd + elementPath;
            }

            // The value is parsed with getElement, so typed values are allowed.
            getElementUsingConsolePath(elementPath.substring(0, elementPath.lastIndexOf("."))).
                setChild(elementPath.substring(elementPath.lastIndexOf(".") + 1), getElement(e));
        }
        else if ( "shutdown".startsWith( operation ) )
        {
            // Unlike quit, shutdown ends the process whether or not this is a console.
            this.shutdown();
            // The exit code is always 0.
            System.exit( 0 );
        }
        else if ( "supplyinventory".startsWith( operation ) )
        {
            String subCmd = e.nextElement().toString();

            // Look up the service and observe it.
            if ( !supplyInventoryInitialized )
            {
                // The service is looked up under the name SupplyInventory and observes status,
                // task events and the database writer.
                _siService = ObjectStore.callMethod( "serviceManager", "GetService", new ListElem().add( "SupplyInventory" ) );

                coreSession.addObserver( ObjectStore.getName( _siService ), "status", observer );
                coreSession.addObserver( ObjectStore.getName( _siService ), "taskStatus", observer );
                coreSession.addObserver( ObjectStore.getName( _siService ), "progress", observer );

                // Observe the database writer
                if ( !databaseWriterObserverInitialized )
                {
                    coreSession.addObserver( "databaseWriter", "_updated", observer );
                    databaseWriterObserverInitialized = true;
                }

                supplyInventoryInitialized = true;
            }

            String serviceName = ObjectStore.getName( _siService );

            if ( subCmd.equalsIgnoreCase( "setup" ) )
            {
                // Test
                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Test" ).add( _paramMapSetWriterData ) );
                // Same setup sequence as the other writer-backed services.
                String status = result.getChild( "state" ).stringValue();

                if ( status.equals( "ERROR" ) )
                {
                    throw new Exception( "Database not accessible." );
                }
                else
                {
                    // Set
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( _paramMapSetWriterData ) );

                    // Get
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Get" ).add( _paramMapGetWriterData ) );

                    // Test
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Test" ).add( _paramMapGetWriterData ) );
                    String status2 = result.getChild( "state" ).stringValue();

                    if ( status2.equals( "ERROR" ) )
                    {
                        throw new Exception( "Database not accessible." );
                    }
                }
            }
            else if ( subCmd.equalsIgnoreCase( "all" ) )
            {
                // Get the current status of the SupplyInventoryService
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "supplyInventoryService: currentStatus = " + currentStatus );

                // Build the map to execute the runAll task
                MapElem mapElem = new MapElem();
                MapElem pSelection = new MapElem();

                mapElem.addChild( "printerSelection", pSelection );
                pSelection.addChild( "typeName", new StringElem( "all" ) );
                // all with a null typeData runs the inventory on every device.
                pSelection.addChild( "typeData", NullElem.getInstance() );

                // Add a unique taskId for this task.
                Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                mapElem.addChild( "taskId", taskId );

                out.println( "Starting SupplyInventory, taskId=" + taskId.stringValue() );

                // Start the task
                Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( mapElem ) );
                result.print( out, "Supply Inventory Results" );
            }
            else if ( subCmd.equalsIgnoreCase( "runOnPrt" ) )
            {
                // Get the current status of the SupplyInventoryService
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "supplyInventoryService: currentStatus = " + currentStatus );

                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    // Each remaining token is one device ID.
                    deviceIdList.add( e.nextElement().toString() );
                }

                // Build the task map
                MapElem mapElem = new MapElem();
                MapElem pSelection = new MapElem();

                mapElem.addChild( "printerSelection", pSelection );
                pSelection.addChild( "typeName", new StringElem( "deviceIdList" ) );
                pSelection.addChild( "typeData", deviceIdList );

                // Add a unique taskId for this task.
                Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                mapElem.addChild( "taskId", taskId );

                out.println( "Starting SupplyInventory, taskId=" + taskId.stringValue() );

                // Start the task
                Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( mapElem ) );
                result.print( out, "Supply Inventory Results" );
            }
            else if ( subCmd.equalsIgnoreCase( "runOnFolder" ) )
            {
                // Get the current status of the SupplyInventoryService
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "supplyInventoryService: currentStatus = " + currentStatus );

                ListElem folderList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    // Each remaining token is one folder name.
                    folderList.add( e.nextElement().toString() );
                }

                // Build the task map
                MapElem mapElem = new MapElem();
                MapElem pSelection = new MapElem();

                mapElem.addChild( "printerSelection", pSelection );
                pSelection.addChild( "typeName", new StringElem( "folderList" ) );
                pSelection.addChild( "typeData", folderList );

                // Add a unique taskId for this task.
                Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                mapElem.addChild( "taskId", taskId );

                out.println( "Starting SupplyInventory, taskId=" + taskId.stringValue() );

                // Start the task
                Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( mapElem ) );
                result.print( out, "Supply Inventory Results" );
            }
            else if ( subCmd.equalsIgnoreCase( "stop" ) )
            {
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "supplyInventoryService: currentStatus = " + currentStatus );

                // The task id to stop is required.
                String taskIdString = e.nextElement().toString();
                out.println( "Stopping supply inventory task = " + taskIdString );

                // Stop task
                coreSession.callMethod( serviceName, "Control", new ListElem().add( "Stop" ).add( new ListElem().add( taskIdString ) ) );

                s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String newStatus = s.stringValue();
                out.println( "supplyInventoryService: newStatus = " + newStatus );
            }
            else
            {
                // Unknown actions print an error instead of throwing.
                out.println( "Error: Supply inventory action not recognized: " + subCmd );
            }
        }
        else if ( "printerinventory".startsWith( operation ) )
        {
            String subCmd = e.nextElement().toString();

            // Look up the service and observe it.
            if ( !printerInventoryInitialized )
            {
                // The service is looked up under the name PrinterInventory and observes status,
                // task events and the database writer.
                _piService = ObjectStore.callMethod( "serviceManager", "GetService", new ListElem().add( "PrinterInventory" ) );

                coreSession.addObserver( ObjectStore.getName( _piService ), "status", observer );
                coreSession.addObserver( ObjectStore.getName( _piService ), "taskStatus", observer );
                coreSession.addObserver( ObjectStore.getName( _piService ), "progress", observer );

                // Observe the database writer
                if ( !databaseWriterObserverInitialized )
                {
                    coreSession.addObserver( "databaseWriter", "_updated", observer );
                    databaseWriterObserverInitialized = true;
                }

                printerInventoryInitialized = true;
            }

            String serviceName = ObjectStore.getName( _piService );

            if ( subCmd.equalsIgnoreCase( "setup" ) )
            {
                // Test
                Element result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Test" ).add( _paramMapSetWriterData ) );
                // ERROR from the first Test stops setup before Set.
                String status = result.getChild( "state" ).stringValue();

                if ( status.equals( "ERROR" ) )
                {
                    throw new Exception( "Database not accessible." );
                }
                else
                {
                    // Set
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( _paramMapSetWriterData ) );

                    // Get
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Get" ).add( _paramMapGetWriterData ) );

                    // Test
                    result = coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Test" ).add( _paramMapGetWriterData ) );
                    String status2 = result.getChild( "state" ).stringValue();

                    if ( status2.equals( "ERROR" ) )
                    {
                        throw new Exception( "Database not accessible." );
                    }
                }
            }
            else if ( subCmd.equalsIgnoreCase( "all" ) )
            {
                // Get the current status of the PrinterInventoryService
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "printerInventoryService: currentStatus = " + currentStatus );

                // Build the map to execute the runAll task
                MapElem mapElem = new MapElem();
                MapElem pSelection = new MapElem();

                mapElem.addChild( "printerSelection", pSelection );
                // all with a null typeData runs the inventory on every device.
                pSelection.addChild( "typeName", new StringElem( "all" ) );
                pSelection.addChild( "typeData", NullElem.getInstance() );

                // Add a unique taskId for this task.
                Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                mapElem.addChild( "taskId", taskId );

                out.println( "Starting PrinterInventory, taskId=" + taskId.stringValue() );

                // Start the task
                Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( mapElem ) );
                result.print( out, "Printer Inventory Results" );
            }
            else if ( subCmd.equalsIgnoreCase( "runOnPrt" ) )
            {
                // Get the current status of the PrinterInventoryService
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "printerInventoryService: currentStatus = " + currentStatus );

                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    // Each remaining token is one device ID.
                    deviceIdList.add( e.nextElement().toString() );
                }

                // Build the task map
                MapElem mapElem = new MapElem();
                MapElem pSelection = new MapElem();

                mapElem.addChild( "printerSelection", pSelection );
                pSelection.addChild( "typeName", new StringElem( "deviceIdList" ) );
                pSelection.addChild( "typeData", deviceIdList );

                // Add a unique taskId for this task.
                Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                mapElem.addChild( "taskId", taskId );

                out.println( "Starting PrinterInventory, taskId=" + taskId.stringValue() );

                // Start the task
                Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( mapElem ) );
                result.print( out, "Printer Inventory Results" );
            }
            else if ( subCmd.equalsIgnoreCase( "runOnFolder" ) )
            {
                // Get the current status of the PrinterInventoryService
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "printerInventoryService: currentStatus = " + currentStatus );

                ListElem folderList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    // Each remaining token is one folder name.
                    folderList.add( e.nextElement().toString() );
                }

                // Build the task map
                MapElem mapElem = new MapElem();
                MapElem pSelection = new MapElem();

                mapElem.addChild( "printerSelection", pSelection );
                pSelection.addChild( "typeName", new StringElem( "folderList" ) );
                pSelection.addChild( "typeData", folderList );

                // Add a unique taskId for this task.
                Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                mapElem.addChild( "taskId", taskId );

                out.println( "Starting PrinterInventory, taskId=" + taskId.stringValue() );

                // Start the task
                Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( mapElem ) );
                result.print( out, "Printer Inventory Results" );
            }
            else if ( subCmd.equalsIgnoreCase( "stop" ) )
            {
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "printerInventoryService: currentStatus = " + currentStatus );

                // The task id to stop is required.
                String taskIdString = e.nextElement().toString();
                out.println( "Stopping printer inventory task = " + taskIdString );

                // Stop task
                coreSession.callMethod( serviceName, "Control", new ListElem().add( "Stop" ).add( new ListElem().add( taskIdString ) ) );

                s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String newStatus = s.stringValue();
                out.println( "printerInventoryService: newStatus = " + newStatus );
            }
            else
            {
                // Unknown actions print an error instead of throwing.
                out.println( "Error: Printer inventory action not recognized: " + subCmd );
            }
        }
        else if ( "printerstatistics".startsWith( operation ) )
        {
            String subCmd = e.nextElement().toString();

            // Look up the service and observe it.
            if ( !printerStatisticsInitialized )
            {
                // The service is looked up under the name Statistics and does not observe the
                // database writer.
                _psService = ObjectStore.callMethod( "serviceManager", "GetService", new ListElem().add( "Statistics" ) );

                coreSession.addObserver( ObjectStore.getName( _psService ), "status", observer );
                coreSession.addObserver( ObjectStore.getName( _psService ), "taskStatus", observer );
                coreSession.addObserver( ObjectStore.getName( _psService ), "progress", observer );

                printerStatisticsInitialized = true;
            }

            // Taken from the cached element.
            String serviceName = ObjectStore.getName( _psService );

            // setup here stores e-mail settings instead of writer parameters.
            if ( subCmd.equalsIgnoreCase( "setup" ) )
            {
                // Three tokens are required. User and password are optional, and because user is
                // added before password is read, a lone user token is kept without a password.
                String emailTo = e.nextElement().toString();
                String emailFrom = e.nextElement().toString();
                String smtpServer = e.nextElement().toString();

                Element p = new MapElem();
                // Sent as Configure Set with name emailConfig.
                p.addChild( "name", new StringElem( "emailConfig" ) );
                Element emailConfigElem = new MapElem();
                p.addChild( "data", emailConfigElem );
                emailConfigElem.addChild( "emailTo", new StringElem( emailTo ) );
                emailConfigElem.addChild( "emailFrom", new StringElem( emailFrom ) );
                emailConfigElem.addChild( "smtpServer", new StringElem( smtpServer ) );

                try
                {
                    // Only NoSuchElementException is caught, so missing optional tokens are
                    // allowed.
                    emailConfigElem.addChild( "user", new StringElem( e.nextElement().toString() ) );
                    emailConfigElem.addChild( "password", new StringElem( e.nextElement().toString() ) );
                }
                catch ( NoSuchElementException nsee )
                {
                    // The user and the password are optional.
                }

                // Set
                coreSession.callMethod( serviceName, "Configure", new ListElem().add( "Set" ).add( p ) );
            }
            else if ( subCmd.equalsIgnoreCase( "all" ) )
            {
                // Get the current status of the PrinterStatisticsService
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                // Status before the run is printed for reference only.
                String currentStatus = s.stringValue();
                out.println( "printerStatisticsService: currentStatus = " + currentStatus );

                // Build the map to execute the runAll task
                MapElem mapElem = new MapElem();
                MapElem pSelection = new MapElem();

                mapElem.addChild( "printerSelection", pSelection );
                // all with a null typeData covers every device.
                pSelection.addChild( "typeName", new StringElem( "all" ) );
                pSelection.addChild( "typeData", NullElem.getInstance() );

                // Add a unique taskId for this task.
                Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                mapElem.addChild( "taskId", taskId );

                out.println( "Starting Printer Statistics - Collection, taskId=" + taskId.stringValue() );

                // Start the task
                Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( new ListElem().add( "Collect" ).add( mapElem ) ) );
                // Control Run wraps the task in a nested list with the action Collect, unlike the
                // inventory services, which pass the map directly.
                result.print( out, "Printer Statistics - Collection Results" );
            }
            else if ( subCmd.equalsIgnoreCase( "runOnPrt" ) )
            {
                // Get the current status of the PrinterStatisticsService
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "printerStatisticsService: currentStatus = " + currentStatus );

                // Each remaining token is one device ID.
                ListElem deviceIdList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    deviceIdList.add( e.nextElement().toString() );
                }

                // Build the task map
                MapElem mapElem = new MapElem();
                MapElem pSelection = new MapElem();

                mapElem.addChild( "printerSelection", pSelection );
                pSelection.addChild( "typeName", new StringElem( "deviceIdList" ) );
                pSelection.addChild( "typeData", deviceIdList );

                // Add a unique taskId for this task.
                Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                mapElem.addChild( "taskId", taskId );

                out.println( "Starting Printer Statistics - Collection, taskId=" + taskId.stringValue() );

                // Start the task
                Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( new ListElem().add( "Collect" ).add( mapElem ) ) );
                result.print( out, "Printer Statistics - Collection Results" );
            }
            else if ( subCmd.equalsIgnoreCase( "runOnFolder" ) )
            {
                // Get the current status of the PrinterStatisticsService
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "printerStatisticsService: currentStatus = " + currentStatus );

                ListElem folderList = new ListElem();
                while ( e.hasMoreElements() )
                {
                    folderList.add( e.nextElement().toString() );
                }

                // Build the task map
                MapElem mapElem = new MapElem();
                MapElem pSelection = new MapElem();

                mapElem.addChild( "printerSelection", pSelection );
                // folderList selection with the remaining tokens.
                pSelection.addChild( "typeName", new StringElem( "folderList" ) );
                pSelection.addChild( "typeData", folderList );

                // Add a unique taskId for this task.
                Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                mapElem.addChild( "taskId", taskId );

                out.println( "Starting Printer Statistics - Collection, taskId=" + taskId.stringValue() );

                // Start the task
                Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( new ListElem().add( "Collect" ).add( mapElem ) ) );
                result.print( out, "Printer Statistics - Collection Results" );
            }
            else if ( subCmd.equalsIgnoreCase( "stop" ) )
            {
                // Same stop sequence as the other task services.
                Element s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String currentStatus = s.stringValue();
                out.println( "printerStatisticsService: currentStatus = " + currentStatus );

                // The task id to stop is required.
                String taskIdString = e.nextElement().toString();
                out.println( "Stopping Printer Statistics, taskId=" + taskIdString );

                // Stop task
                coreSession.callMethod( serviceName, "Control", new ListElem().add( "Stop" ).add( new ListElem().add( taskIdString ) ) );

                s = coreSession.callMethod( serviceName, "Status", new ListElem().add( "Get" ) );
                String newStatus = s.stringValue();
                out.println( "printerStatisticsService: newStatus = " + newStatus );
            }
            else if ( subCmd.equalsIgnoreCase( "email" ) )
            {
                // Build the map to execute the email task
                MapElem mapElem = new MapElem();

                // Set the email configuration.
                try
                {
                    // emailConfig is added only after the three required tokens are read; if any
                    // is missing, mapElem has no emailConfig. The optional user, password and
                    // ccList are added one at a time until the tokens run out, so any leading part
                    // of them is kept.
                    String emailTo = e.nextElement().toString();
                    String emailFrom = e.nextElement().toString();
                    String smtpServer = e.nextElement().toString();

                    Element emailConfigElem = new MapElem();
                    // Added before the optional fields, so the partial map is already attached
                    // when a later token is missing.
                    mapElem.addChild( "emailConfig", emailConfigElem );
                    emailConfigElem.addChild( "emailTo", new StringElem( emailTo ) );
                    emailConfigElem.addChild( "emailFrom", new StringElem( emailFrom ) );
                    emailConfigElem.addChild( "smtpServer", new StringElem( smtpServer ) );

                    // user, password and ccList follow in this fixed order.
                    emailConfigElem.addChild( "user", new StringElem( e.nextElement().toString() ) );
                    emailConfigElem.addChild( "password", new StringElem( e.nextElement().toString() ) );
                    // ccList is one token, sent as a single string.
                    emailConfigElem.addChild( "ccList", new StringElem( e.nextElement().toString() ) );
                }
                catch ( NoSuchElementException nsee )
                {
                    // Use the default.
                }

                // Add a unique taskId for this task.
                Element taskId = coreSession.callMethod( serviceName, "GetUniqueId", new ListElem() );
                // The task id is added whether or not emailConfig was built.
                mapElem.addChild( "taskId", taskId );

                out.println( "Starting Printer Statistics - Email, taskId=" + taskId.stringValue() );

                // Start the task
                Element result = coreSession.callMethod( serviceName, "Control", new ListElem().add( "Run" ).add( new ListElem().add( "Email" ).add( mapElem ) ) );
                // The e-mail task runs as Run with the nested action Email.
                result.print( out, "Printer Statistics - Email Results" );
            }
            else
            {
                // Unknown actions print an error instead of throwing.
                out.println( "Error: Printer statistics action not recognized: " + subCmd );
            }
        }
        else if ( "trace".startsWith( operation ) )
        {
            // Subcommands are lowercased and prefix-matched. The output of state, host and port
            // goes to System.out, not to this instance's writer.
            String subCmd = e.nextElement().toString().toLowerCase();

            if ( "set".startsWith( subCmd ) )
            {
                // The key is required and passed as typed.
                String key = e.nextElement().toString();

                try
                {
                    // The state word is not lowercased. A start of on, off or deferred sets that
                    // state, an unknown word throws, and no word at all defaults to deferred.
                    String state = e.nextElement().toString();

                    if ( "on".startsWith( state ) )
                    {
                        // The state is passed to Debug as one of three fixed strings.
                        Debug.setTraceKey( key, "on" );
                    }
                    else if ( "off".startsWith( state ) )
                    {
                        Debug.setTraceKey( key, "off" );
                    }
                    else if ( "deferred".startsWith( state ) )
                    {
                        Debug.setTraceKey( key, "deferred" );
                    }
                    else
                    {
                        // Thrown inside the try, but only NoSuchElementException is caught, so it
                        // reaches processInput.
                        throw new Exception( "Invalid trace state" );
                    }
                }
                catch ( NoSuchElementException nsee )
                {
                    // No state given; default to deferred.
                    Debug.setTraceKey( key, "deferred" );
                }
            }
            else if ( "state".startsWith( subCmd ) )
            {
                // Each key is printed on its own line.
                Enumeration keys = Debug.getKeys().elements();

                while ( keys.hasMoreElements() )
                {
                    // Printed to System.out, like host and port.
                    System.out.println( (String)keys.nextElement() );
                }
            }
            else if ( "host".startsWith( subCmd ) )
            {
                // A null host is shown as (none).
                String host = Debug.getHost();
                System.out.println( host == null ? "(none)" : host );
            }
            else if ( "port".startsWith( subCmd ) )
            {
                int port = Debug.getPort();
                // A port of -1 is shown as (none).
                System.out.println( port == -1 ? "(none)" : Integer.toString( port ) );
            }
            else
            {
                // Any other trace subcommand throws.
                throw new Exception( "Invalid trace command" );
            }
        }
        else if ( "parameter".startsWith( operation ) )
        {
            // Prefix order decides abbreviations: re reaches refresh, so remove needs rem. g, ge
            // and get reach get, so getset needs gets, and p reaches persist.
            String subCmd = e.nextElement().toString().toLowerCase();

            if ( "refresh".startsWith( subCmd ) )
            {
                // refresh takes no arguments.
                Parameter.refresh();
            }
            else if ( "persist".startsWith( subCmd ) )
            {
                // persist takes no arguments.
                Parameter.persist();
            }
            else if ( "set".startsWith( subCmd ) )
            {
                // Name and value are read in argument order, name first.
                Parameter.set( e.nextElement().toString(), e.nextElement().toString() );
            }
            else if ( "get".startsWith( subCmd ) )
            {
                // Prints what Parameter.get returns for the name.
                out.println( Parameter.get( e.nextElement().toString() ) );
            }
            else if ( "getset".startsWith( subCmd ) )
            {
                // getset passes both tokens to the two-argument Parameter.get and prints its
                // result.
                out.println( Parameter.get( e.nextElement().toString(), e.nextElement().toString() ) );
            }
            else if ( "list".startsWith( subCmd ) )
            {
                // Each entry of the returned list is printed on its own line.
                LinkedList params = Parameter.enumerate();
                Iterator i = params.iterator();

                while ( i.hasNext() )
                {
                    out.println( (String)i.next() );
                }
            }
            else if ( "clear".startsWith( subCmd ) )
            {
                // clear takes no arguments.
                Parameter.clear();
            }
            else if ( "remove".startsWith( subCmd ) )
            {
                // The name to remove is required.
                Parameter.remove( e.nextElement().toString() );
            }
            else
            {
                // Any other parameter subcommand throws.
                throw new Exception( "bad parameter sub command" );
            }
        }
        else if ( "snapshot".startsWith( operation ) )
        {
            // This writer is passed to the rule as its first parameter, wrapped in an ObjectElem.
            ListElem params = new ListElem().add( new ObjectElem( out ) );

            // At most one optional token follows; any later ones are ignored.
            if ( e.hasMoreElements() )
            {
                params.add( e.nextElement().toString() );
            }

            // Called through ObjectStore directly rather than through the session.
            ObjectStore.callRule( "Snapshot", params );
        }
        else if ( "statistics".startsWith( operation ) )
        {
            // Same parameter layout as snapshot: the writer, then one optional token.
            ListElem params = new ListElem();
            params.add( new ObjectElem( out ) );

            try
            {
                // Any exception, not only a missing token, leaves the parameter out.
                params.add( e.nextElement().toString() );
            }
            catch ( Exception excep )
            {
                // The argument is optional.
            }

            // Called through ObjectStore directly, like snapshot.
            ObjectStore.callRule( "Statistics", params );
        }
        else if ( "perfmon".startsWith( operation ) )
        {
            // The output is a block of key=value lines between <begin> and <end>, starting with a
            // millisecond timestamp.
            out.println();
            out.println( "<begin>" );
            out.println( "Time=" + System.currentTimeMillis() );
            // Integer division by 1024L gives whole kilobytes, so 1,500,000 bytes shows as 1464.
            out.println( "Total Memory (KB)=" + Runtime.getRuntime().totalMemory() / 1024L );
            out.println( "Free Memory (KB)=" + Runtime.getRuntime().freeMemory() / 1024L );
            // Both task counts come from the TaskScheduler singleton.
            out.println( "Task Queue Size=" + TaskScheduler.getInstance().getTaskQueueSize() );
            out.println( "Running Task Count=" + TaskScheduler.getInstance().getRunningTaskCount() );
            // activeCount covers only the current thread's group and is an estimate.
            out.println( "Thread Count=" + Thread.currentThread().getThreadGroup().activeCount() );

            // Four named persistent queues are reported, each with its current count and its put
            // and remove counters.
            PersistentQueue piQueue = PersistentQueue.getInstance( "PrinterInventory" );
            out.println( "Printer Inventory Queue Size=" + piQueue.count() );
            out.println( "Printer Inventory Put Count=" + piQueue.getPutCounter() );
            out.println( "Printer Inventory RemoveCount=" + piQueue.getRemoveCounter() );

            PersistentQueue jaQueue = PersistentQueue.getInstance( "JobAccounting" );
            out.println( "Job Accounting Queue Size=" + jaQueue.count() );
            out.println( "Job Accounting Put Count=" + jaQueue.getPutCounter() );
            out.println( "Job Accounting RemoveCount=" + jaQueue.getRemoveCounter() );

            PersistentQueue dsQueue = PersistentQueue.getInstance( "DeviceStatus" );
            out.println( "Device Status Queue Size=" + dsQueue.count() );
            out.println( "Device Status Put Count=" + dsQueue.getPutCounter() );
            out.println( "Device Status RemoveCount=" + dsQueue.getRemoveCounter() );

            PersistentQueue jafdQueue = PersistentQueue.getInstance( "JobAccountingFromDisk" );
            out.println( "Job Accounting From Disk Queue Size=" + jafdQueue.count() );
            out.println( "Job Accounting From Disk Put Count=" + jafdQueue.getPutCounter() );
            out.println( "Job Accounting From Disk RemoveCount=" + jafdQueue.getRemoveCounter() );

            // Connection and prepared-statement counts come from the DbConnectionManager
            // singleton.
            out.println( "Connection Count=" + DbConnectionManager.getInstance().getNumConnections() );
            out.println( "Prepared Statement Count=" + DbConnectionManager.getInstance().getNumPreparedStatements() );
            out.println( "<end>" );
        }
        else if ( "events".startsWith( operation ) )
        {
            // A single period means the working path itself; otherwise the name is appended to the
            // part of the path below root.globals when inside it. The trailing period is then
            // dropped, so in root.globals.a. the command events . queries a.
            String objectPath = e.nextElement().toString();

            if ( objectPath.equals( "." ) )
            {
                // Assumes the working path starts with root.globals. and strips those thirteen
                // characters.
                objectPath = currentPwd.substring( "root.globals.".length() );
            }
            else if ( currentPwd.startsWith( "root.globals." ) )
            {
                // Relative names are joined as for addobserver.
                objectPath = currentPwd.substring( "root.globals.".length() )
                        + objectPath;
            }

            // Get rid of the final period.
            if ( objectPath.endsWith( "." ) )
            {
                // Removes one trailing period so the event dump gets a bare object name.
                objectPath = objectPath.substring( 0, objectPath.lastIndexOf( "." ) );
            }

            // The dump is printed through its string form.
            out.println( Events.getEventDump( objectPath ) );
        }
        else
        {
            // Any other word is taken as a fully qualified class name, with its case as typed,
            // that must implement Command and have an accessible no-argument constructor. A
            // failure to load, instantiate or cast is reported by the outer catch as not
            // recognized. A failure inside exec is printed by the inner catch, so neither ends the
            // loop.
            try
            {
                // Create an instance of the command.
                Command cmd = (Command)Class.forName( command ).newInstance();

                // Wrap the execution of the command in an exception handler.
                try
                {
                    // Try to execute the command.
                    cmd.exec( currentPwd, isConsole, in, out, coreSession, observer, e );
                }
                catch ( Throwable t )
                {
                    // Throwables from exec, including Errors, are printed here and not rethrown.
                    out.println( "Error: Exception executing command object: " + command );
                    t.printStackTrace( out );
                }
            }
            catch ( Throwable t )
            {
                // Reached for unknown words, missing classes and classes that do not implement
                // Command.
                out.println( "Error: Command not recognized: " + command );
            }
        }

        // Only quit and exit set this to false; every other branch returns true or throws.
        return proceed;
    }

    /**
     * Static help text, in roughly alphabetical order of commands; the discovery syntax comes from
     * CommandLine.
     */
    private void printHelp()
    {
        out.println( "----------------------------------------------------------------" );
        out.println( "----------------Commands are enclosed in \"...\"'s----------------" );
        out.println( "\"?\" | \"help\"" );
        out.println("\"addChild\" <element name> <value>");
        out.println( "\"addObserver\" <object name> <event name>" );
        out.println( "\"cd\" [.. | [root.]<element nane>]" );
        // Lists the positional arguments each database type accepts, matching the order the
        // branches above read them.
        out.println( "\"database\" setup Oracle <ip address> [user name] [password] | setup Access [data source name] | setup SqlServer [data source name] [user name] [password] | setup CSV [directory] | writeQueues" );
        out.println( "\"delete\" <element name>" );
        out.println( "\"devices\"" );
        out.println( "\"devicePolicy\" list | set <policy name> [device policy] | get <policy name> | remove <policy name> | removeAll | rename <policy name> <new policy name> | copy <policy name> <new policy name> | alterPolicy <policy name> <setting name> <setting value> ... | applyAll <policy name> | applyDevice <policy name> <device ID> ... | applyFolder <policy name> <folder name> ... | generate <policy name> <device ID> | checkAll <policy Id> [\"dontCheckCache\"] [\"reApplyPolicy\"] | checkDevice <policy Id> [\"dontCheckCache\"] [\"reApplyPolicy\"] <device ID> ... | checkFolder <policy Id> [\"dontCheckCache\"] [\"reApplyPolicy\"] <folder Id> ... | listDevicePolicyTypes | getSettingInfoByType <policy type>" );
        out.println( "\"deviceStatus\" setup | onAll | offAll | stateAll | onPrt <device ID> ... | offPrt <device ID> ... | absoluteList <device ID> ... | statePrt <device ID> ..." );
        // Inserted between the device and events lines so the discovery syntax stays with
        // CommandLine.
        out.println( discoveryCommandLine.getHelp() );
        out.println( "\"events\" <object name>" );
        out.println( "\"fileDownload\" stop <task ID> | all <fileName,method[,location]> ... | runOnPrt <deviceIDsCommaSeparated> <fileName,method[,location]> ... | runOnFolder <folderNamesCommaSeparated> <fileName,method[,location]> ..." );
        out.println( "\"findDevice\" <address regular expression>" );
        out.println( "\"flash\" runOnPrt <device name> < file name> ... | stop <task ID>" );
        // Lists the six commands forEach accepts.
        out.println( "\"forEach\" <addObserver...|delete...|dir...|method...|print...|removeObserver...>" );
        out.println( "\"gc\"" );
        out.println( "\"home\" | \"hm\"" );
        out.println( "\"jobAccounting\" setup | onAll | onAllNotFromDisk | offAll | offAllFromDisk | stateAll | onPrt <device ID> ... | offPrt <device ID> ... | absoluteList <device ID> ... | statePrt <device ID> ..." );
        out.println( "\"jobAccountingFromDisk\" setup | stop <task ID> | all | runOnPrt <device ID> ... | runOnFolder <folder name> ... | onAll | offAll | stateAll | onPrt <device ID> ... | offPrt <device ID> ... | absoluteList <device ID> ... | statePrt <device ID> ..." );
        out.println( "\"log\" state | on | off | severity <Critical | Error | Warning | Information> | category <category> <on | off | deferred> | system <on | off>" );
        out.println( "\"memory\"" );
        out.println( "\"method\" <object name> <method name> [param1 [param2 ...]]" );
        out.println( "\"parameter\" <[refresh|persist|list|clear]>|<[get|remove] <attribute>>|<[set] <attribute> <new value>>" );
        out.println( "\"print\" | \"dir\" [<element name>] [levels]" );
        out.println( "\"printKeys\"" );
        out.println( "\"printProperties\" [property]" );
        out.println( "\"printerInventory\" setup | stop <task ID> | all | runOnPrt <device ID> ... | runOnFolder <folder name> ..." );
        out.println( "\"printerStatistics\" setup <emailTo> <emailFrom> <SMTP server> [<user> <password> <ccListCommaSeparated>] | stop <task ID> | all | runOnPrt <device ID> ... | runOnFolder <folder name> ... | email <emailTo> <emailFrom> <SMTP server> [<user> <password> <ccListCommaSeparated>]" );
        out.println( "\"quit\" | \"exit\"" );
        out.println( "\"releaseSession\"" );
        out.println( "\"reload\" ctl" );
        out.println( "\"removeObserver\" <object name> <event name>" );
        out.println( "\"rule\" <rule name> [param1 [param2 ...]]" );
        out.println( "\"runFinalization\"" );
        out.println("\"setAttribute\" <object name> <element name> <value>");
        out.println("\"setChild\" <element name> <value>");
        out.println( "\"statistics\"" );
        out.println( "\"supplyInventory\" setup | stop <task ID> | all | runOnPrt <device ID> ... | runOnFolder <folder name> ..." );
        out.println( "\"trace\" state | set <key> [on|off|deferred, true|false] | host | port" );
        out.println( "\"variableChange\" setup | onAll | offAll | stateAll | onPrt <device ID> ... | offPrt <device ID> ... | absoluteList <device ID> ... | statePrt <device ID> ..." );
    }

    /**
     * Get the element located at the specified path recursively starting at the root element.
     * @param path the String representing the recursive path to the desired element
     * @return the Element at the specified path
     */
    public static Element getElementUsingConsolePath(String path)
    {
        Element result;
        Element parent;
        String elementString;

        // The walk starts at the object store root, so a path that yields no segments returns the
        // root itself.
        parent = ObjectStore.getRoot();
        result = parent;

        // Parse.objectStorePath splits the console path into segments.
        Enumeration e = Parse.objectStorePath(path);

        while (e.hasMoreElements())
        {
            // Each segment is looked up with getChildForGUI on the current parent.
            elementString = e.nextElement().toString();
            result = parent.getChildForGUI(elementString);

            // Only intermediate segments are evaluated; the final segment skips eval, so the
            // returned element is the stored child.
            if (e.hasMoreElements())
            {
                // Resolve intermediate elements before descending into them.
                result = result.eval(parent, null);
                // The evaluated element becomes the parent for the next lookup.
                parent = result;
            }
        }

        // Returns the last looked-up child, or the root when there were no segments.
        return result;
    }

    /**
     * Recursive-descent parser over already-split tokens: map( key value … ), list( value … ),
     * int( n ) and bool( x ) build typed elements, and any other token becomes a string. Each call
     * consumes exactly the tokens of one value. Running out of tokens throws
     * NoSuchElementException, which callers such as devicepolicy set use to fall back to defaults;
     * map( a int( 5 ) b list( x y ) ) yields a=5, b=[x,y].
     */
    public static Element getElement(Enumeration e)
    {
        // Exactly one token is read before deciding which form follows.
        String nextElem = e.nextElement().toString();
        Element el1;

        // Markers are matched ignoring case, so MAP( works, but each marker must arrive as its own
        // token.
        if ("map(".equals(nextElem.toLowerCase()))
        {
            // Children are added in input order.
            Element tmp = new MapElem();

            // Keys are plain tokens read directly, not parsed with getElement.
            el1 = new StringElem(e.nextElement().toString());

            // The token ) in key position closes the map, so ) cannot be used as a key.
            while (!")".equals(el1.stringValue().toLowerCase()))
            {
                // The value recurses, so nested maps and lists are allowed.
                tmp.addChild(el1.stringValue(), getElement(e));
                // The next key is read only after the value has consumed all of its tokens.
                el1 = new StringElem(e.nextElement().toString());
            }

            // Returned once the closing ) has been consumed.
            return tmp;
        }
        else if ("list(".equals(nextElem.toLowerCase()))
        {
            // Items are appended in input order.
            ListElem tmp = new ListElem();

            // Each item is parsed recursively, and a string item equal to ) ends the list.
            el1 = getElement(e);

            while (true)
            {
                try
                {
                    // If stringValue throws NotSupportedException, which the catch allows for
                    // non-string items, the item is added instead of compared.
                    if (")".equals(el1.stringValue()))
                    {
                        // The closing ) is consumed and not added to the list.
                        return tmp;
                    }
                }
                catch (NotSupportedException nse)
                {
                }

                // Reached for every item that is not the closing ).
                tmp.add(el1);
                // The next item is parsed before the loop checks for the end again.
                el1 = getElement(e);
            }
        }
        else if ("int(".equals(nextElem.toLowerCase()))
        {
            // The number token is read, then the next token is discarded without checking that it
            // is ).
            el1 = new StringElem(e.nextElement().toString());
            // Skip the closing parenthesis.
            e.nextElement();

            // Integer.decode accepts a sign and radix prefixes: 0x1F gives 31, -5 gives -5, and a
            // leading zero means octal, so 010 gives 8. A malformed number throws
            // NumberFormatException.
            return new IntegerElem(Integer.decode(el1.stringValue()));
        }
        else if ("bool(".equals(nextElem.toLowerCase()))
        {
            // The value token is read and the following token is discarded, as for int(.
            el1 = new StringElem(e.nextElement().toString());
            // Skip the closing parenthesis.
            e.nextElement();

            // The text is passed unchanged to the BooleanElem string constructor.
            return new BooleanElem(el1.stringValue());
        }
        else
        {
            // Any token that is not one of the four markers, including a stray ), becomes a string
            // element.
            return new StringElem(nextElem);
        }
    }

    /**
     * Delegates to Main.shutdown; the callers in this class end the process themselves afterwards.
     */
    public void shutdown()
    {
        Main.shutdown();
    }

    /**
     * Exposes the current session, which may be null and is replaced by releasesession.
     */
    public CoreSession getCoreSession()
    {
        return coreSession;
    }

    /**
     * Exposes the same writer that commands and events print to.
     */
    public PrintWriter getOut()
    {
        return out;
    }

    /**
     * Contract for commands loaded by class name. exec receives the working path, the console
     * flag, the streams, the session, the observer, and the token enumeration positioned after the
     * command word.
     */
    public interface Command
    {
        void exec(String currentPwd, boolean isConsole, BufferedReader in, PrintWriter out, CoreSession coreSession, CoreObserver observer, Enumeration cmdEnum);
    }

    /**
     * Prints every event it receives to the writer given at construction.
     */
    private static class MyCoreObserver extends CoreObserverImpl
    {
        PrintWriter _out;

        /**
         * May throw RemoteException. The InputProcessor constructor swallows it, leaving observer
         * null, and releasesession swallows it, keeping the earlier observer.
         */
        public MyCoreObserver( PrintWriter out ) throws RemoteException
        {
            _out = out;
        }

        public void event( String objectName, String eventName, Element data )
        {
            // The leading newline puts the event header on its own line, away from any prompt
            // already printed.
            _out.println( "\nEvent: " + objectName + ": " + eventName );
            // The event data is printed as an element tree under the label data.
            data.print( _out, "data" );
        }
    }
}
