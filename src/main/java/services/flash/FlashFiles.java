/*
 * Builds the lists the flash page shows: the files in the flash directory, or flash file ids
 * parsed from a parameter string. The verb chosen at construction picks which list eval builds.
 */
package services.flash;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NumberElem;
import core.ObjectStoreException;
import core.OperationElem;

import java.io.File;
import java.util.Arrays;
import java.util.StringTokenizer;

import util.Parameter;

/**
 * What the client's flash page lists. "getResource" (of the Resource object, argument
 * "FlashFiles"): the files under directories.flashfiles, each {flashFileId (its extension),
 * displayName, flashFileName, lastModified}. "GetSupportedFlashFileIds" (rule): the flash file ids
 * of services.flash.fileIds ("id=description;..."), each {flashFileId, description}.
 * "flashFileIds" (of a device): the ids the device takes, {flashFileId} each.
 */
public class FlashFiles extends OperationElem
{
    private final String _verb;

    public Element eval( Element context, ListElem args ) throws ObjectStoreException
    {
        ListElem list = new ListElem();
        if ( _verb.equals( "getResource" ) ) {
            // Only the FlashFiles resource exists; any other name throws.
            if ( !args.getChild( 0 ).stringValue().equals( "FlashFiles" ) )
                throw new ObjectStoreException( "No resource " + args.getChild( 0 ).stringValue() );
            File dir = new File( Parameter.get( "directories.flashfiles", "." ) );
            // File.list returns null when the path is not a readable directory, and the list then
            // stays empty.
            String[] names = dir.list();
            if ( names != null ) {
                Arrays.sort( names );
                for ( int i = 0; i < names.length; i++ ) {
                    File file = new File( dir, names[i] );
                    // Only regular files with a dot after the first character qualify, so
                    // "main.FLS" gives id "fls" while ".profile" is skipped.
                    if ( file.isFile() && names[i].lastIndexOf( '.' ) > 0 )
                        list.add( new MapElem()
                            .add( "flashFileId", names[i].substring( names[i].lastIndexOf( '.' ) + 1 ).toLowerCase() )
                            .add( "displayName", names[i] )
                            .add( "flashFileName", names[i] )
                            .add( "lastModified", new NumberElem( Long.valueOf( file.lastModified() ) ) ) );
                }
            }
            return list;
        }
        // With the default "fls=Firmware" the result is one entry, id "fls"; StringTokenizer skips
        // empty tokens such as the gap in "a=A;;b=B".
        StringTokenizer ids = new StringTokenizer( Parameter.get( "services.flash.fileIds", "fls=Firmware" ), ";" );
        while ( ids.hasMoreTokens() ) {
            String id = ids.nextToken();
            MapElem entry = new MapElem().add( "flashFileId", id.substring( 0, id.indexOf( '=' ) ) );
            // Every verb other than GetSupportedFlashFileIds gets the ids alone.
            if ( _verb.equals( "GetSupportedFlashFileIds" ) )
                entry.add( "description", id.substring( id.indexOf( '=' ) + 1 ) );
            list.add( entry );
        }
        return list;
    }

    public FlashFiles( ListElem params )
    {
        _verb = params.getChild( 0 ).stringValue();
    }
}
