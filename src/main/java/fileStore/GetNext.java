package fileStore;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectElem;
import core.ObjectStoreException;
import core.OperationElem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * getNext of a Get transaction opened by StartTransaction("Get"): answers {data} with the next
 * block of the file, transferSize bytes long. A shorter block is the last one: the file is closed
 * and the transaction ends.
 */
public class GetNext extends OperationElem
{
    /**
     * args[0] is a map whose transactionId names the transaction; any session may hold it.
     */
    public Element eval( Element fileStore, ListElem args ) throws ObjectStoreException
    {
        String id = args.getChild( 0 ).getChild( "transactionId" ).stringValue();
        // _transactionData maps each session to its transactions keyed by id, so every session is
        // searched for the id.
        ElementIterator sessions = fileStore.getChild( "_transactionData" ).iterator();
        while ( sessions.hasNext() ) {
            Element list = sessions.next();
            if ( !list.hasChild( id ) )
                continue;
            Element transaction = list.getChild( id );
            byte[] block = new byte[ transaction.getChild( "transferSize" ).intValue() ];
            try {
                InputStream in = (InputStream) transaction.getChild( "ioStream" ).objectValue();
                // readNBytes waits until the block is full or the stream ends, so a short count
                // only happens at end of file. A file of exactly 2 * transferSize bytes takes
                // three calls, and the last one answers an empty block.
                int read = in.readNBytes( block, 0, block.length );
                if ( read < block.length ) {
                    in.close();
                    // After removal a further getNext with this id throws NoSuchElementException.
                    list.removeChild( id );
                    block = Arrays.copyOf( block, read );
                }
            } catch ( IOException e ) {
                throw new ObjectStoreException( "Cannot read " + transaction.getChild( "fileName" ).stringValue(), e );
            }
            return new MapElem().add( "data", new ObjectElem( block ) );
        }
        throw new NoSuchElementException( "No transaction " + id );
    }

    public GetNext( ListElem params )
    {
    }
}
