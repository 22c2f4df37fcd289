/*
 * Starts a file transfer transaction in the file store. The constructor picks a nested Get or Put
 * command by the name in its first parameter, and eval forwards every call to it. Each command
 * resolves the file under the store root and refuses it if another transaction is active on that
 * file. It then opens a buffered stream (the real file for Get, a name ending in
 * TEMPORARY_APPENDAGE for Put) and records type, file name, transfer size and stream in a
 * per-session map under the rule's _transactionData child. The caller gets back the transaction id
 * and the transfer size to use.
 */
package fileStore;

import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.SemaphoreElem;
import core.StringElem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import logging.Severity;
import logging.log;

import util.Parameter;

public
class
StartTransaction
    extends OperationElem
{
    /**
     * Suffix added to a file name while a Put writes it; a Get treats the existence of such a file
     * as an active transaction on the real name.
     */
    public static final
    String
    TEMPORARY_APPENDAGE = "_$";

    /**
     * Value stored under "type" for reads; it also equals the nested class name the constructor
     * loads for them.
     */
    public static final
    String
    GET_TRANSACTION = "Get";

    /**
     * Value stored under "type" for writes; it also equals the nested class name the constructor
     * loads for them.
     */
    public static final
    String
    PUT_TRANSACTION = "Put";

    /**
     * Shared elements placed under "type" in every transaction map, so each record does not build
     * its own string.
     */
    private static final
    Element
    _GET_TRANSACTION_ELEM = new StringElem( GET_TRANSACTION );

    private static final
    Element
    _PUT_TRANSACTION_ELEM = new StringElem( PUT_TRANSACTION );

    /**
     * Default chunk size, read from the file.transferSize parameter or else 100*1024 = 102400;
     * used when the caller gives no transferSize or one outside 1024..502400.
     */
    private static final
    Element
    _FILE_TRANSFER_SIZE = new IntegerElem( Parameter.get( "file.transferSize", 100*1024 ) );

    /**
     * The Get or Put instance chosen once in the constructor; nothing reassigns it afterwards.
     */
    private
    OperationElem
    _command;

    public
    Element
    eval(
        Element         rule,
        ListElem        params )
        throws ObjectStoreException
    {
        // Delegates to the chosen command; the rule passed in must supply getUniqueId and
        // _transactionData children for the command to succeed.
        return _command.eval( rule, params );
    }

    /**
     * A Put is refused when any recorded transaction of either type names the file; a Get is
     * refused only when the temporary Put file exists on disk, so several Gets of one file can be
     * open at once.
     */
    private static
    boolean
    checkForActiveTransactions(
        final String    operation,
        final String    fullName )
    {
        boolean         anyFound = false;

        if ( operation.equals( PUT_TRANSACTION ) ) {
            anyFound = searchActiveTransactionList( fullName );
        }
        else {
            if ( ( new File( fullName + TEMPORARY_APPENDAGE ) ).exists() ) {
                anyFound = true;
            }
        }

        return ( anyFound );
    }

    private static
    boolean
    searchActiveTransactionList(
        final String    fullName )
    {
        // Passing null as the operation makes the search match recorded entries of any type.
        return ( searchActiveTransactionList( null, fullName ) );
    }

    private static
    boolean
    searchActiveTransactionList(
        final String    operation,
        final String    fullName )
    {
        // Reads the store object fileStore._transactionData, expected to hold one map per session,
        // each holding transaction maps with fileName and type children.
        ElementIterator alist    = ObjectStore.getObject( "fileStore._transactionData" ).iterator();

        while ( alist.hasNext() ) {
            ElementIterator aelements = alist.next().iterator();

            while ( aelements.hasNext() ) {
                // An entry missing a fileName or type child, or failing in any other way, is
                // skipped by the empty catch instead of ending the search.
                try {                    
                    Element        transaction = aelements.next();
            
                    if ( fullName.equals( transaction.getChild( "fileName" ).stringValue() ) ) {
                        if ( ( operation == null )
                             ||
                             ( operation.equals( transaction.getChild( "type" ).stringValue() ) ) ) {
                            // Returns at the first match; if no session holds a match the loops
                            // finish and the result is false.
                            return ( true );
                        }
                    }
                }
                catch ( Exception e ) {
                }
            }
        }

        return ( false );
    }

    public
    StartTransaction(
        ListElem        params )
    {
        // The first parameter names the command, e.g. "Put" loads fileStore.StartTransaction$Put.
        String          fname = params.getChild( 0 ).stringValue();

        try {
            _command = (OperationElem)Class.forName( "fileStore.StartTransaction$" + fname ).newInstance();
        }
        catch ( Exception e ) {
            // Any lookup or instantiation failure, such as an unknown name, is rethrown as
            // ObjectStoreException, so no instance exists without a command.
            throw new ObjectStoreException( "fileStore.StartTransaction()", e );
        }
    }

    private static
    class
    Put
        extends OperationElem
    {
        /**
         * Static semaphore with one permit, so Put calls across all instances run one at a time;
         * Get holds its own, so a Put and a Get can run together.
         */
        private static
        Element
        _semaphore = new SemaphoreElem( 1 );

        public
        Element
        eval(
            Element     rule,
            ListElem    params )
            throws ObjectStoreException
        {
            Element     argMap = null;

            // The first parameter must be a map with a fileName child and an optional transferSize
            // child.
            if ( ( params == null ) || ( params.getNumChildren() < 1 ) ) {
                throw new NoSuchElementException( "No parameters provided." );
            }

            argMap = params.getChild( 0 );

            Element         semaphore = 
                _semaphore;

            try {
                // Acquiring before the active-transaction check and the record keeps two Puts for
                // one file from both passing the check; the finally block releases it on every
                // exit.
                semaphore.eval( null, new ListElem().add( "acquire" ) );

                // Resolves the name under the store root and creates missing parent directories
                // before the stream is opened.
                String                        fileName = 
                    parseFileSystemInformation( argMap.getChild( "fileName" ).stringValue() );

                if ( checkForActiveTransactions( StartTransaction.PUT_TRANSACTION,
                                                 fileName ) ) {
                    log.write(
                        "fileStore",
                        Severity.ERROR,
                        "There is an active transaction for file " + fileName );

                    throw new ObjectStoreException( "There is an active transaction for file " + fileName );
                }

                BufferedOutputStream
                                stream  = null;

                try {
                    // Writes go to the temporary name, so this method leaves the real file
                    // untouched and a concurrent Get can see the transfer in progress.
                    stream = new BufferedOutputStream( new FileOutputStream( fileName + TEMPORARY_APPENDAGE ) );
                }
                catch ( Exception e ) {
                    log.write( "fileStore", Severity.ERROR, "Cannot create file", e );

                    throw new ObjectStoreException( "Cannot create file", e );
                }

                Element         transferSize = _FILE_TRANSFER_SIZE;

                try {
                    Element     xferSize = argMap.getChild( "transferSize" );

                    // Only sizes from 1024 to 502400 inclusive are accepted; 512 or 600000 keep
                    // the default, and a missing child is ignored by the catch below.
                    if ( ( xferSize.intValue() >= 1*1024 ) &&
                         ( xferSize.intValue() <= 502400 ) ) {
                        transferSize = xferSize;
                    }
                }
                catch ( NoSuchElementException e ) {
                }

                // The id comes from the rule's getUniqueId child and serves as the key in the
                // session map and as the value returned.
                Element         transactionId = rule.getChild( "getUniqueId" );
                Element         currentSession = ObjectStore.callRule( "GetCurrentSession",
                                                                       ListElem.EMPTY_LIST );
                Element         transactionList =
                    rule.getChild( "_transactionData" );
                Element         sessionTransactionList = null;

                // A missing session entry means this is the session's first transaction: an
                // observer for its released event is registered before the new map is added.
                try {
                    sessionTransactionList = transactionList.getChild( currentSession.stringValue() );
                }
                catch ( NoSuchElementException e ) {
                    // The observer is named by the rule's store name followed by "._observer".
                    ObjectStore.callMethod( currentSession.stringValue(),
                                            "addObserver",
                                            new ListElem()
                                                .add( "released" )
                                                .add( ObjectStore.getName( rule ) + "._observer" ) );

                    sessionTransactionList = new MapElem();
                    transactionList.addChild( currentSession.stringValue(),
                                              sessionTransactionList );
                }

                MapElem         transactionParams = new MapElem();

                transactionParams.addChild( "type", _PUT_TRANSACTION_ELEM );
                transactionParams.addChild( "fileName", new StringElem( fileName ) );
                transactionParams.addChild( "transferSize", transferSize );
                // The open stream is kept in the record, wrapped in an ObjectElem; this method
                // does not close it.
                transactionParams.addChild( "ioStream", new ObjectElem( stream ) );
                sessionTransactionList.addChild( transactionId.stringValue(),
                                                 transactionParams );

                // Only the id and the chosen transfer size go back to the caller, not the stream.
                MapElem         retVal = new MapElem();

                retVal.addChild( "transactionId", transactionId );
                retVal.addChild( "transferSize", transferSize );

                return ( retVal );
            } finally {
                semaphore.eval( null, new ListElem().add( "release" ) );
            }
        }

        /**
         * Returns the verified full path. Util.getFilestorePathAndVerify prefixes the root
         * directory, converts separators and rejects any path containing "..". With root "." the
         * name "a/b.txt" becomes ./a/b.txt with the platform separator, and directory ./a is
         * created if missing.
         */
        private
        String
        parseFileSystemInformation(
            String          fullName )
        {
            String          aname = Util.getFilestorePathAndVerify( fullName );

            try {
                // Everything before the last separator is taken as the parent directory.
                int         lastSeparator = aname.lastIndexOf( File.separator );
                //Split out the file name & create the directory if need be
                File        parentDir = new File( aname.substring( 0,
                                                                   lastSeparator ) );

                /*
                 * Will create parent directories if need be
                 */
                if ( ! parentDir.isDirectory() ) {
                    // mkdirs returning false aborts the Put before any file is opened.
                    if ( parentDir.mkdirs() == false ) {
                        log.write(
                            "fileStore",
                            Severity.ERROR,
                            "Unable to create directory " +
                            parentDir.toString() );

                        throw new ObjectStoreException( "Unable to create directory " +
                                                        parentDir.toString() );
                    }
                }
            }
            catch ( Exception e ) {
                // Any exception from the directory step is logged and rethrown as
                // ObjectStoreException.
                log.write(
                        "fileStore",
                        Severity.ERROR,
                    "Security manager prevented directory creation",
                    e );

                throw new ObjectStoreException( "Security manager prevented directory creation",
                                                e );
            }
            return ( aname );
        }

        Put()
        {
        }
    }

    private static
    class
    Get
        extends OperationElem
    {
        /**
         * Separate from Put's semaphore, so only Get calls are serialized against each other.
         */
        private static
        Element
        _semaphore = new SemaphoreElem( 1 );

        public
        Element
        eval(
            Element     rule,
            ListElem    params )
            throws ObjectStoreException
        {
            Element     argMap = null;

            if ( ( params == null ) || ( params.getNumChildren() < 1 ) ) {
                throw new NoSuchElementException( "No parameters provided." );
            }

            argMap = params.getChild( 0 );

            Element         semaphore = _semaphore;

            try {
                semaphore.eval( null, new ListElem().add( "acquire" ) );

                // Resolves and checks the path only; no directories are created, since the file
                // must already exist to be read.
                String                        fileName = Util.getFilestorePathAndVerify( argMap.getChild( "fileName" ).stringValue() );

                // Refused only while a temporary Put file for this name exists.
                if ( checkForActiveTransactions( StartTransaction.GET_TRANSACTION,
                                                 fileName ) ) {
                    log.write(
                        "fileStore",
                        Severity.ERROR,
                        "There is an active transaction for file " + fileName );

                    throw new ObjectStoreException( "There is an active transaction for file " + fileName );
                }

                BufferedInputStream
                                stream  = null;

                try {
                    // Opens the real file; a missing or unreadable file fails here, before
                    // anything is recorded.
                    stream = new BufferedInputStream( new FileInputStream( fileName ) );
                }
                catch ( Exception e ) {
                    log.write( "fileStore", Severity.ERROR, "Cannot read file", e );

                    throw new ObjectStoreException( "Cannot read file", e );
                }

                Element         transferSize = _FILE_TRANSFER_SIZE;

                try {
                    Element     xferSize = argMap.getChild( "transferSize" );

                    if ( ( xferSize.intValue() >= 1*1024 ) &&
                         ( xferSize.intValue() <= 502400 ) ) {
                        transferSize = xferSize;
                    }
                }
                catch ( NoSuchElementException e ) {
                }

                // The rest mirrors Put: find or create the session map, record the transaction
                // with type Get and return the id and transfer size.
                Element         transactionId = rule.getChild( "getUniqueId" );
                Element         currentSession = ObjectStore.callRule( "GetCurrentSession",
                                                                       ListElem.EMPTY_LIST );
                Element         transactionList =
                    rule.getChild( "_transactionData" );
                Element         sessionTransactionList = null;

                try {
                    sessionTransactionList = transactionList.getChild( currentSession.stringValue() );
                }
                catch ( NoSuchElementException e ) {
                    ObjectStore.callMethod( currentSession.stringValue(),
                                            "addObserver",
                                            new ListElem()
                                                .add( "released" )
                                                .add( ObjectStore.getName( rule ) + "._observer" ) );

                    sessionTransactionList = new MapElem();
                    transactionList.addChild( currentSession.stringValue(),
                                              sessionTransactionList );
                }

                MapElem         transactionParams = new MapElem();

                transactionParams.addChild( "type", _GET_TRANSACTION_ELEM );
                transactionParams.addChild( "fileName", new StringElem( fileName ) );
                transactionParams.addChild( "transferSize", transferSize );
                transactionParams.addChild( "ioStream", new ObjectElem( stream ) );
                sessionTransactionList.addChild( transactionId.stringValue(),
                                                 transactionParams );

                MapElem         retVal = new MapElem();

                retVal.addChild( "transactionId", transactionId );
                retVal.addChild( "transferSize", transferSize );

                return ( retVal );
            } finally {
                // Released on every exit, including thrown exceptions.
                semaphore.eval( null, new ListElem().add( "release" ) );
            }
        }


        /**
         * No-argument constructor, the form Class.newInstance calls from the StartTransaction
         * constructor.
         */
        Get()
        {
        }
    }

}
