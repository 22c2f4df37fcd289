package fileStore;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

import java.io.File;
import java.io.OutputStream;

/**
 * putNext of a Put transaction opened by StartTransaction: writes the block {transactionId, data}
 * to the transaction's temporary file. A block shorter than the transaction's transferSize is the
 * last one: the file is closed and takes its own name. Made with "released" it is the file store's
 * observer of sessions, and a released session's open transactions are ended the same way.
 */
public class PutNext extends OperationElem
{
    /**
     * True for the instance built with "released", which handles session-release events rather
     * than blocks.
     */
    private final boolean _released;

    public Element eval( Element fileStore, ListElem args ) throws ObjectStoreException
    {
        Element transactions = fileStore.getChild( "_transactionData" );
        if ( _released ) {
            // args: the session, the event, its data
            String session = ObjectStore.getName( args.getChild( 0 ) );
            if ( transactions.hasChild( session ) ) {
                // Every open transaction of the released session is finished, even a part-written
                // one; a Put's temporary file then takes the final name with whatever data it had.
                ElementIterator i = transactions.getChild( session ).iterator();
                while ( i.hasNext() )
                    finish( i.next() );
                transactions.removeChild( session );
            }
            return NullElem.getInstance();
        }
        Element arg = args.getChild( 0 );
        String id = arg.getChild( "transactionId" ).stringValue();
        byte[] data = (byte[]) arg.getChild( "data" ).objectValue();
        ElementIterator sessions = transactions.iterator();
        while ( sessions.hasNext() ) {
            Element list = sessions.next();
            if ( !list.hasChild( id ) )
                continue;
            Element transaction = list.getChild( id );
            try {
                ( (OutputStream) transaction.getChild( "ioStream" ).objectValue() ).write( data );
            } catch ( Exception e ) {
                throw new ObjectStoreException( "Cannot write " + transaction.getChild( "fileName" ).stringValue(), e );
            }
            // The end of a Put is signalled by length alone, so a file that is an exact multiple
            // of transferSize must be followed by an empty block.
            if ( data.length < transaction.getChild( "transferSize" ).intValue() ) {
                finish( transaction );
                list.removeChild( id );
            }
            return NullElem.getInstance();
        }
        throw new NoSuchElementException( "No transaction " + id );
    }

    /**
     * Closes the transaction's file; a Put's file takes its name (replacing an older file of that
     * name).
     */
    private static void finish( Element transaction ) throws ObjectStoreException
    {
        String name = transaction.getChild( "fileName" ).stringValue();
        try {
            ( (java.io.Closeable) transaction.getChild( "ioStream" ).objectValue() ).close();
            // A Get transaction only needs its stream closed; nothing is renamed.
            if ( !transaction.getChild( "type" ).stringValue().equals( StartTransaction.PUT_TRANSACTION ) )
                return;
            File target = new File( name );
            // File.renameTo may fail when the target exists, so the older file is deleted first.
            // The result of delete is not checked, and a file that could not be deleted shows up
            // as the rename failure.
            target.delete();
            if ( !new File( name + StartTransaction.TEMPORARY_APPENDAGE ).renameTo( target ) )
                throw new ObjectStoreException( "Cannot rename to " + name );
        } catch ( java.io.IOException e ) {
            throw new ObjectStoreException( "Cannot close " + name, e );
        }
    }

    public PutNext( ListElem params )
    {
        // With no parameters, or a first parameter other than "released", the instance writes
        // blocks.
        _released = params.getNumChildren() > 0 && params.getChild( 0 ).stringValue().equals( "released" );
    }
}
