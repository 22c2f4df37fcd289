package fileStore;

import org.apache.oro.text.regex.MalformedPatternException;

import core.ObjectStoreException;

import logging.Severity;
import logging.log;

import util.FileNameOps;
import util.Parameter;

public
class
Util
{
    /**
     * Root of all store paths, "." by default. It is read once at class load.
     */
    private static
    String
    ROOT_DIR =
    Parameter.get( "directories.fileDir",
                   "." );

    public static
    String
    TRACE_KEY = "fileStore";

    /**
     * Prefix a relative path with the file store root directory.
     *
     * @param aName The relative path
     *
     * @return The path, starting with ROOT_DIR
     */

    public static final
    String
    buildFullDirectoryName(
        String          aName )
    {
        StringBuffer    apath = new StringBuffer( 40 );

        apath.append( ROOT_DIR );
        apath.append( "/" );
        apath.append( aName );

        return ( apath.toString() );
    }

    /**
     * Change the path separators from the generic '/' to the platform
     * specific separator needed by java.io.
     *
     * @param aName string that needs to be translated
     *
     * @return String with the translated path separators
     *
     * @exception ObjectStoreException
     */

    public static final
    String
    convertToSystemPathSeparator(
        String          aName )
        throws ObjectStoreException
    {
        String          aresult = null;

        try {
            aresult = FileNameOps.substitutePathSep( aName );
        }
        catch ( MalformedPatternException e ) {
            log.write( "fileStore",
                       Severity.ERROR,
                       "Unable to create pattern for substitution",
                       e );
            throw new ObjectStoreException( "Unable to create pattern for substitution",
                                            e );
        }

        return ( aresult );
    }

    /**
     * Verify a String is a valid path.
     *
     * @param aName Name of the file
     *
     * @exception ObjectStoreException
     */

    public static final
    void
    verifyPathString(
        String          aName )
        throws ObjectStoreException
    {
        // Rejects any "..", even inside a name such as "a..b". Checked on the full path after root
        // prefixing, so the root itself must not contain "..".
        if ( aName.indexOf( ".." ) != -1 ) {
            log.write( "fileStore",
                       Severity.ERROR,
                       "Unsupported use of .. in filename");

            throw new ObjectStoreException( "Unsupported use of .. in path " + aName );
        }
    }

    /**
     * Build a full path for a relative path. Verify the name is in a correct
     * fromat.
     *
     * @param aName Relative path of the file
     *
     * @exception ObjectStoreException
     */

    public static final
    String
    getFilestorePathAndVerify(
        String          aName )
        throws ObjectStoreException
    {
        // Verification runs after conversion, so it sees the exact string later passed to java.io.
        String          fileName = convertToSystemPathSeparator( buildFullDirectoryName( aName ) );

        verifyPathString( fileName );

        return ( fileName );
    }
}
