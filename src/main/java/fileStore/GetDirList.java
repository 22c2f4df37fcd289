package fileStore;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStoreException;
import core.OperationElem;

import java.io.File;
import java.util.Arrays;

/**
 * getDirList(directory): {files: the names of the finished files in that file store directory,
 * sorted}. A missing directory has no files; a file still being written (see StartTransaction) is
 * left out.
 */
public class GetDirList extends OperationElem
{
    public Element eval( Element fileStore, ListElem args ) throws ObjectStoreException
    {
        File dir = new File( Util.getFilestorePathAndVerify( args.getChild( 0 ).stringValue() ) );
        ListElem files = new ListElem();
        // list() gives null for a missing path or one that is not a directory, and the answer is
        // then an empty files list.
        String[] names = dir.list();
        if ( names != null ) {
            Arrays.sort( names );
            // Sorting comes first so the names kept stay in order; subdirectories and names ending
            // in TEMPORARY_APPENDAGE are dropped.
            for ( int i = 0; i < names.length; i++ )
                if ( new File( dir, names[i] ).isFile() && !names[i].endsWith( StartTransaction.TEMPORARY_APPENDAGE ) )
                    files.add( names[i] );
        }
        return new MapElem().add( "files", files );
    }
}
