/*
 * Installs a plugin shipped as a zip or jar archive. Metadata is read from the archive's
 * install/plugin.properties, and the archive is checked by the security verifier. It is then
 * unpacked into a directory named after the plugin's numeric id. Finally server.Plugin is loaded
 * from the unpacked plugin.jar through a separate class loader, its install is called, and the
 * client files it reports are added to the web server. The proxy built in _install and
 * getPluginRegistrationInformation reads plugin.jar from that id directory, so decompress must
 * already have run. Problems surface as PluginException: INVALID for metadata or verification,
 * INSTALL_FAILURE for unpacking, loading or registration.
 */
package pluginManager;

import core.BooleanElem;
import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import logging.Severity;
import logging.log;

import pluginManager.security.MvpPluginVerifier;
import pluginManager.security.PluginSecurityException;
import pluginManager.security.VerificationResponse;

import util.FileSystem;

/**
 * All behavior associated with installing an MVP format plugin.
 */
final class MvpPluginInstaller
        extends AbstractPluginInstaller
{

    /**
     * Shares Util's trace key, so every log entry written here goes under the same key as the rest
     * of the plugin manager.
     */
    private static String TRACE_KEY = Util.TRACE_KEY;

    //--------------------------------------------------------------------------
    //                              DECOMPRESSING
    //--------------------------------------------------------------------------

    /**
     * The plugin file is decompressed into the installed plugin directory for
     * its unique id. Everything is extracted except:
     * <ul>
     * <li>entries inside the META-INF directory</li>
     * <li>any id.xml file</li>
     * </ul>
     */
    protected void decompress() throws PluginException
    {
        // The id comes from the metadata, so a missing, unparsable or negative plugIn.id stops the
        // install here, before anything is written to disk.
        String decompressTargetDir =
                getDecompressTargetDir( metadata.getUniqueId().intValue() );
        try {
            // Any failure from extraction, including a PluginException it raises itself, is
            // rewrapped as INSTALL_FAILURE carrying that exception's message.
            MvpPluginExtractor.extract( pluginFile, decompressTargetDir );
        } catch ( Exception ex ) {
            throw new PluginException( PluginException.PluginError.INSTALL_FAILURE,
                                       new StringElem( ex.getMessage() ) );
        }
    }

    /**
     * Stateless helper that copies archive entries into a target directory while enforcing the
     * skip rules and the stay-inside-the-target rule.
     */
    private static class MvpPluginExtractor
    {

        /**
         * Entries are processed in archive order. Directories are made with a single-level mkdir
         * and files are written with a plain FileOutputStream, so an entry's parent directory must
         * already exist, either from an earlier directory entry or as the target itself.
         */
        public static void extract( File pluginFile,
                                    String targetDir )
                throws PluginException
        {

            // make sure the target exists...if not create it.
            verifyTargetExists( targetDir );

            // extract the entries
            ZipFile zipFile = null;
            try {
                // Opened before the loop and closed in the finally block whether the extraction
                // succeeds or not.
                zipFile = new ZipFile( pluginFile );
                // The canonical target path gets a trailing separator, so a sibling directory such
                // as "/plugins/12x" cannot pass as a child of "/plugins/12".
                String canonicalTargetDir = new File( targetDir ).getCanonicalPath() + File.separator;

                for ( Enumeration e = zipFile.entries(); e.hasMoreElements(); ) {
                    ZipEntry zEntry = (ZipEntry)e.nextElement();

                    // don't decompress meta-info related to Java Jar specs.
                    if ( shouldSkipEntry( zEntry ) ) {
                        // Skipped entries are neither checked against the target nor written.
                        continue;
                    }

                    // The entry name is appended raw, so a name like "../x" gives "target/../x".
                    // The canonical check below then resolves it.
                    String targetFilePath =
                            new StringBuffer( targetDir ).append( File.separator ).append( zEntry.getName() ).toString();

                    // refuse entries that would land outside the target directory
                    if ( !new File( targetFilePath ).getCanonicalPath().startsWith( canonicalTargetDir ) ) {
                        // For "../x" under target "/plugins/12", the canonical path is
                        // "/plugins/x". That does not start with "/plugins/12/", so the whole
                        // extraction aborts here. Files already written by earlier entries stay on
                        // disk.
                        throw new PluginException( PluginException.PluginError.INSTALL_FAILURE,
                                                   new StringElem( "Invalid entry: " + zEntry.getName() ) );
                    }

                    // create directories for sub-directories
                    if ( zEntry.isDirectory() ) {
                        File targetDirectory = new File( targetFilePath );
                        // An already existing directory is accepted. Otherwise mkdir must succeed,
                        // and it creates only the last path level.
                        if ( !(targetDirectory.exists() && targetDirectory.isDirectory()) &&
                             !targetDirectory.mkdir() ) {
                            throw new PluginException( PluginException.PluginError.INSTALL_FAILURE,
                                                       new StringElem( "Unable to create directory: " + targetFilePath ) );
                        }
                    }

                    // not a directory...copy the file
                    else {
                        // The stream pair is handed off to copyInputStream, which closes both, so
                        // no stream outlives a single entry.
                        copyInputStream( zipFile.getInputStream( zEntry ),
                                         new BufferedOutputStream( new FileOutputStream( targetFilePath ) ) );
                    }
                }
            } catch ( IOException ioEx ) {
                // The IOException goes only to the log. The caller receives a generic
                // INSTALL_FAILURE message instead of the I/O detail.
                log.write( TRACE_KEY, Severity.ERROR, "Unable to decompress plugin file",
                           ioEx );
                throw new PluginException( PluginException.PluginError.INSTALL_FAILURE,
                                           new StringElem( "Unexcpected exception in decompress" ) );
            } finally {
                // A failure while closing the archive is swallowed, so it cannot hide the
                // exception already leaving the try block.
                try {
                    if ( zipFile != null ) {
                        zipFile.close();
                    }
                } catch ( IOException ignore ) {}
            }
        }

        /**
         * Creates only the final directory level. A path whose parent is missing makes mkdir
         * return false and ends the install with INSTALL_FAILURE.
         */
        private static void verifyTargetExists( String targetDir )
                throws PluginException
        {
            File f = new File( targetDir );
            if ( !f.exists() && !f.mkdir() ) {
                throw new PluginException( PluginException.PluginError.INSTALL_FAILURE,
                                           new StringElem( "Unable to create " + targetDir ) );
            }
        }

        // Skip anything within the META-INF directory as well as any id.xml
        // file. Only the classes and the resources that go along with them
        // are extracted, not meta-data about the Jar file.
        private static boolean shouldSkipEntry( ZipEntry zEntry )
        {
            // The test is a substring match, not a prefix match. "lib/META-INF/x" is skipped as
            // well as "META-INF/MANIFEST.MF".
            String name = zEntry.getName();
            // Any name ending in "id.xml" is skipped, including "conf/id.xml" and names like
            // "myid.xml".
            return ( name.indexOf( "META-INF" ) >= 0 || name.endsWith( "id.xml" ) );
        }

        /**
         * Copies in 1024-byte chunks until read returns -1. A read of 0 bytes simply loops again
         * without writing.
         */
        public static void copyInputStream( InputStream in,
                                            OutputStream out )
                throws IOException
        {
            try {
                byte[] buffer = new byte[1024];
                int len;

                // The stop condition is a negative read result, which InputStream uses to signal
                // end of stream.
                while ( ( len = in.read( buffer ) ) >= 0 )
                    out.write( buffer, 0, len );
            } finally {
                in.close();
                out.close();
            }
        }

    }

    // TODO: can/should the installed Plugin directory be constructed in a static context?
    private static String getDecompressTargetDir( int uniqueId )
    {
        // The id is appended directly to the installed-plugin directory string. For id 42 the
        // result is that directory's text followed by "42", with no separator added here.
        return new StringBuffer().append( Util.getInstalledPluginDirectory() ).append( uniqueId ).toString();
    }

    //--------------------------------------------------------------------------
    //                            INSTALL LOGIC
    //--------------------------------------------------------------------------

    /**
     * This method performs the following steps :
     * <ul>
     * <li>Instantiate the plug-in class from
     * "installed_plugin_directory/plugin.jar" using a separate class
     * loader.</li>
     * <li>Call the <code>install</code> method on the plug-in class.</li>
     * <li>Add the plug-in's client components to the webserver.</li>
     * </ul>
     * On failure the partial install is cleaned up.
     *
     * @see AbstractPluginInstaller#install
     */
    protected void _install()
            throws PluginException
    {
        // Computed before the try so that the catch block can clean up the same id directory.
        int uniqueId = metadata.getUniqueId().intValue();
        try {
            // Constructing the proxy loads server.Plugin from <id dir>/plugin.jar. The same
            // instance is then used for install and for reportResources, so the plugin reports
            // resources from the object it just installed.
            GranitePlugin p = new MvpPluginInstallProxy( uniqueId );

            //call install on plugin class
            p.install();

            //Add client components to the webserver
            addClientComponentsToWebserver( getPluginRegistrationInformation( p ),
                                            uniqueId );
        } catch ( Exception x ) {
            log.write( TRACE_KEY, Severity.ERROR, "Unexpected exception installing " +
                                         pluginFile.getName(),
                       x );
            // Cleanup runs for any failure in the try block, including a failure after the
            // plugin's own install returned successfully.
            cleanupPartialInstall( uniqueId );
            // The cause is only in the log. The caller gets INSTALL_FAILURE with no message
            // element.
            throw new PluginException( PluginException.PluginError.INSTALL_FAILURE );
        }

    }

    /**
     * Verifies the plugin file before proceeding with installation.
     */
    public void authenticate() throws PluginException
    {
        // Verification reads the archive file itself, so it can run before anything is unpacked.
        try {
            VerificationResponse verificationResponse =
                    MvpPluginVerifier.verify( pluginFile );

            // A completed verification that rejects the file becomes INVALID carrying the
            // verifier's own error text.
            if ( verificationResponse.isVerified() == false ) {
                throw new PluginException( PluginException.PluginError.INVALID,
                                           new StringElem( verificationResponse.getError() ) );
            }
        } catch ( PluginSecurityException pse ) {
            // A verifier that fails outright is logged with its cause. The caller sees only a
            // generic message naming the file.
            log.write( TRACE_KEY, Severity.WARNING,
                       "Error in security verification for " + pluginFile.getName(),
                       pse );
            throw new PluginException( PluginException.PluginError.INVALID,
                                       new StringElem( "Error in security verification for " +
                                                       pluginFile.getName() ) );

        }
    }

    /**
     * @see AbstractPluginInstaller#getPluginMetadata
     */
    protected PluginMetadata getPluginMetadata() throws PluginException
    {
        // A new metadata object is built on each call, so the archive is opened and its properties
        // read again every time.
        return new MvpPluginMetadata( pluginFile );
    }

    /**
     * Holds the loaded install/plugin.properties. Several getters parse their property once and
     * cache the result in the fields below, and the rest re-read prop on every call.
     */
    private static final class MvpPluginMetadata
            implements PluginMetadata
    {

        //--------------------------------------------------------------------------
        //                              CONSTANTS
        //--------------------------------------------------------------------------

        private static final String
                ID_FILENAME = "install/plugin.properties";
        private static final String
                ID_PROPERTY = "plugIn.id";
        private static final String
                NAME_PROPERTY = "plugIn.name";
        private static final String
                DISPLAY_NAME_PROPERTY = "displayName";
        private static final String
                VERSION_PROPERTY = "plugIn.version";
        private static final String
                INSTALL_DEPENDENCIES_PROPERTY = "plugIn.installDeps";
        private static final String
                INSTALL_DEPENDENCY_NAMES_PROPERTY = "plugIn.installDepNames";
        private static final String
                INSTALL_SERVER_RESTART_REQUIRED = "plugIn.installRequiresServerRestart";
        private static final String
                REMOVE_SERVER_RESTART_REQUIRED = "plugIn.removeRequiresServerRestart";
        private static final String
                INSTALL_CLIENT_RESTART_REQUIRED = "plugIn.installRequiresClientRestart";
        private static final String
                REMOVE_CLIENT_RESTART_REQUIRED = "plugIn.removeRequiresClientRestart";
        private static final String
                BASE_GRANITE_VERSION_PROPERTY = "plugIn.baseGraniteVersion";
        private static final String
                OBSOLETE_DEPENDENCIES_PROPERTY = "plugIn.obsoleteDeps";

        //--------------------------------------------------------------------------
        //                               CLASS STATE
        //--------------------------------------------------------------------------

        private Properties prop;

        /**
         * Each cache field is null until its getter first succeeds. A getter that throws leaves
         * its field null, so the next call tries again and throws again.
         */
        private IntegerElem _uniqueId;
        private StringElem _name;
        private StringElem _version;
        private ListElem _installDependencies;
        private BooleanElem _installServerRestartRequired;
        private BooleanElem _removeServerRestartRequired;
        private BooleanElem _installClientRestartRequired;
        private BooleanElem _removeClientRestartRequired;

        /**
         * A plugIn.id of "42" gives IntegerElem 42. Absent or "abc" values fail in parseInt, and
         * "-3" fails the range check. Both cases throw INVALID, while 0 is accepted.
         */
        public IntegerElem getUniqueId() throws PluginException
        {
            if ( _uniqueId == null ) {
                int uniqueId = -1;
                try {
                    // A missing property yields null, and parseInt(null) throws
                    // NumberFormatException. The catch block below turns that into INVALID.
                    uniqueId =
                            Integer.parseInt( (String)prop.get( ID_PROPERTY ) );
                } catch ( Exception ex ) {
                    throwInvalidExceptionAndLog( "Unable to retrieve unique Id",
                                                 ex );
                }

                // This line is reached only after a successful parse, because
                // throwInvalidExceptionAndLog always throws.
                if ( uniqueId < 0 ) {
                    throwInvalidExceptionAndLog( "Invalid plugin id: " +
                                                 uniqueId, null );
                }
                _uniqueId = new IntegerElem( uniqueId );
            }
            return _uniqueId;
        }

        public StringElem getDisplayName() throws PluginException
        {
            // Not cached: the display name is looked up on every call.
            String displayName = (String)prop.get( DISPLAY_NAME_PROPERTY );

            // we default to the plugin name if one was not provided.
            return displayName == null ? getName() : new StringElem( displayName );
        }

        public StringElem getName() throws PluginException
        {
            // A missing plugIn.name throws INVALID. Because the helper always throws, the
            // assignment below never runs with a null name.
            if ( _name == null ) {
                String name = (String)prop.get( NAME_PROPERTY );
                if ( name == null ) {
                    throwInvalidExceptionAndLog( "Unable to retrieve plugin name",
                                                 null );

                }
                // Stored only after the null check above has passed, so the cache never holds a
                // wrapper around null.
                _name = new StringElem( name );
            }
            return _name;
        }

        public StringElem getVersion() throws PluginException
        {
            // Same caching and failure pattern as getName, applied to plugIn.version.
            if ( _version == null ) {
                String version = (String)prop.get( VERSION_PROPERTY );
                if ( version == null ) {
                    throwInvalidExceptionAndLog( "Unable to retrieve plugin name",
                                                 null );

                }
                _version = new StringElem( version );
            }
            return _version;
        }

        /**
         * Splits plugIn.installDeps on commas without trimming. "12, 15" gives "12" and " 15", and
         * StringTokenizer drops empty pieces, so "12,,15" gives "12" and "15".
         */
        public ListElem getInstallDependencies() throws PluginException
        {
            if ( _installDependencies == null ) {
                ListElem retVal;
                String deps = (String)prop.get( INSTALL_DEPENDENCIES_PROPERTY );
                if ( deps != null ) {
                    // A present but empty property produces a new empty list rather than the
                    // shared EMPTY_LIST.
                    StringTokenizer tokens = new StringTokenizer( deps, "," );
                    retVal = new ListElem();
                    while ( tokens.hasMoreTokens() ) {
                        retVal.add( tokens.nextToken() );
                    }
                } else {
                    // An absent property maps to the shared EMPTY_LIST constant, which is then
                    // cached like any other result.
                    retVal = ListElem.EMPTY_LIST;
                }
                _installDependencies = retVal;
            }
            return _installDependencies;
        }

        public ListElem getInstallDependencyNames() throws PluginException
        {
            // Parsed with the same rules as getInstallDependencies but not cached, so each call
            // builds a new list.
            ListElem retVal;
            String deps =
                    (String)prop.get( INSTALL_DEPENDENCY_NAMES_PROPERTY );
            if ( deps != null ) {
                StringTokenizer tokens = new StringTokenizer( deps, "," );
                retVal = new ListElem();
                while ( tokens.hasMoreTokens() ) {
                    retVal.add( tokens.nextToken() );
                }
            } else {
                retVal = ListElem.EMPTY_LIST;
            }
            return retVal;
        }

        public StringElem getBaseGraniteVersion() throws PluginException
        {
            // Required like name and version, but re-read on every call.
            String version = (String)prop.get( BASE_GRANITE_VERSION_PROPERTY );
            if ( version == null ) {
                throwInvalidExceptionAndLog( "Unable to retrieve base granite version", null );
            }
            return new StringElem( version );
        }

        /**
         * Always returns a new list, which is empty when the property is absent. Unlike install
         * dependencies, each token is trimmed, so "3, 7" gives "3" and "7".
         */
        public ListElem getObsoleteDependencies() throws PluginException
        {
            ListElem retVal = new ListElem();
            String deps = (String)prop.get( OBSOLETE_DEPENDENCIES_PROPERTY );
            if ( deps != null ) {
                StringTokenizer tokens = new StringTokenizer( deps, "," );
                while ( tokens.hasMoreTokens() ) {
                    // Trimming keeps spaces after commas out of the id strings.
                    retVal.add( tokens.nextToken().trim() );
                }
            }
            return retVal;
        }

        public BooleanElem getServerInstallRestartRequired()
                throws PluginException

        {
            // All four restart flags default to TRUE when their property is absent, so a restart
            // is assumed unless the plugin says otherwise.
            if ( _installServerRestartRequired == null ) {
                _installServerRestartRequired =
                        getBooleanProperty( INSTALL_SERVER_RESTART_REQUIRED,
                                            BooleanElem.TRUE );
            }
            return _installServerRestartRequired;
        }

        public BooleanElem getServerRemoveRestartRequired()
                throws PluginException
        {
            if ( _removeServerRestartRequired == null ) {
                _removeServerRestartRequired =
                        getBooleanProperty( REMOVE_SERVER_RESTART_REQUIRED,
                                            BooleanElem.TRUE );
            }
            return _removeServerRestartRequired;
        }

        public BooleanElem getClientInstallRestartRequired()
                throws PluginException
        {
            if ( _installClientRestartRequired == null ) {
                _installClientRestartRequired =
                        getBooleanProperty( INSTALL_CLIENT_RESTART_REQUIRED,
                                            BooleanElem.TRUE );
            }
            return _installClientRestartRequired;
        }

        public BooleanElem getClientRemoveRestartRequired()
                throws PluginException
        {
            if ( _removeClientRestartRequired == null ) {
                _removeClientRestartRequired =
                        getBooleanProperty( REMOVE_CLIENT_RESTART_REQUIRED,
                                            BooleanElem.TRUE );
            }
            return _removeClientRestartRequired;

        }

        /**
         * Only a case-insensitive "true" gives TRUE. Any other present value, such as "yes" or
         * "1", gives FALSE, and an absent value gives the supplied default.
         */
        private BooleanElem getBooleanProperty( String name,
                                                BooleanElem defaultValue )
        {
            BooleanElem retVal;
            String tmpVal = (String)prop.get( name );
            if ( tmpVal == null ) {
                retVal = defaultValue;
            } else {
                retVal = "true".equalsIgnoreCase( tmpVal ) ?
                         BooleanElem.TRUE : BooleanElem.FALSE;
            }
            return retVal;

        }

        /**
         * Loads the properties from the archive entry install/plugin.properties. Missing or
         * unreadable metadata throws INVALID, and prop is assigned only when the entry is found.
         */
        private void initProperties( File f )
                throws PluginException
        {
            JarFile jarFile = null;
            InputStream is = null;
            try {
                //create a JarFile
                jarFile = new JarFile( f );
                // A missing entry is reported as INVALID with a specific message instead of as an
                // I/O error.
                JarEntry installPropertiesEntry =
                        findPluginPropertiesFile( jarFile );
                if ( installPropertiesEntry == null ) {
                    throw new PluginException( PluginException.PluginError.INVALID,
                                               new StringElem( "Unable to retrieve metadata" ) );
                }

                //create the inputstream
                is = jarFile.getInputStream( installPropertiesEntry );

                //create the properties
                prop = new Properties();
                prop.load( is );

            } catch ( PluginException e ) {
                // Rethrown unchanged so the catch-all below does not replace the specific message
                // with the generic one.
                throw e;
            } catch ( Exception e ) {
                log.write( TRACE_KEY, Severity.WARNING,
                           "Error retrieving metadata from file", e );
                throw new PluginException( PluginException.PluginError.INVALID,
                                           new StringElem( "Error retrieving metadata" ) );
            } finally {
                try {
                    // Close failures are ignored. If the JarFile could not be opened, the
                    // resulting exception here is caught and swallowed.
                    jarFile.close();
                    is.close();
                } catch ( Exception e ) {
                }
            }
        }

        /**
         * A linear scan for an exact, case-sensitive name match. It returns the first match, or
         * null when there is none.
         */
        private JarEntry findPluginPropertiesFile( JarFile jarFile )
        {
            JarEntry retVal = null;
            Enumeration e = jarFile.entries();
            while ( e.hasMoreElements() ) {
                JarEntry entry = (JarEntry)e.nextElement();
                // Comparing with ID_FILENAME first avoids a NullPointerException and requires the
                // exact path, so "Install/plugin.properties" does not match.
                if ( ID_FILENAME.equals( entry.getName() ) ) {
                    retVal = entry;
                    break;
                }
            }
            return retVal;
        }

        //--------------------------------------------------------------------------
        //                               CONSTRUCTION
        //--------------------------------------------------------------------------

        public MvpPluginMetadata( File pluginFile ) throws PluginException
        {

            // All properties are loaded up front, so a file without usable metadata fails at
            // construction rather than on the first getter call.
            initProperties( pluginFile );

        }

    }

    protected Element getPluginRegistrationInformation()
            throws PluginException
    {
        // Builds a fresh proxy, and so a fresh class loader, from the unpacked plugin.jar. That
        // jar must already have been extracted for this plugin's id.
        try {
            // NOTE: a new plugin instance is created here rather than
            // reusing one from an earlier step.
            return getPluginRegistrationInformation(
                    new MvpPluginInstallProxy( metadata.getUniqueId().intValue() ) );
        } catch ( Exception ex ) {
            throw new PluginException( PluginException.PluginError.INSTALL_FAILURE,
                                       new StringElem( ex.getMessage() ) );
        }

    }

    /**
     * Delegates to the plugin's reportResources. The result is read for an "mvp_client" child
     * listing client files.
     */
    private Element getPluginRegistrationInformation( GranitePlugin plugin )
    {
        return plugin.reportResources();
    }

    //--------------------------------------------------------------------------
    // Parse the plugin routing information and add the components to the webserver
    //--------------------------------------------------------------------------

    private void addClientComponentsToWebserver( Element registrationInfo,
                                                 int uniqueId )
            throws PluginException

    {
        // add the components to the webserver
        if ( registrationInfo.hasChild( "mvp_client" ) &&
             registrationInfo.getChild( "mvp_client" ).getNumChildren() > 0 ) {

            try {
                // Each listed value is treated as a path relative to the installed plugin
                // directory. A child "web/app.js" becomes <plugin dir>/web/app.js.
                String pluginDirectory = Util.getInstalledPlugin( uniqueId ) +
                                         System.getProperty( "file.separator" );
                for ( Enumeration e =
                        registrationInfo.getChild( "mvp_client" ).getChildren();
                      e.hasMoreElements(); ) {
                    // stringValue is taken from each child element, so every child of "mvp_client"
                    // is expected to hold a relative file path.
                    File file =
                            new File( pluginDirectory + ( (Element)e.nextElement() ).stringValue() );
                    // Files are added one at a time. If one add fails, the loop stops and the
                    // caller gets INSTALL_FAILURE.
                    WebServerInterface.add( file, uniqueId );
                }
            } catch ( Exception e ) {
                log.write( Util.TRACE_KEY, Severity.ERROR,
                           "Error adding components to webserver", e );
                throw new PluginException( PluginException.PluginError.INSTALL_FAILURE,
                                           new StringElem( "Error copying files to webserver" ) );
            }
        }
    }

    //--------------------------------------------------------------------------
    //                              FORMAT SPECIFIC LOGIC
    //--------------------------------------------------------------------------

    /**
     * Removes whatever a partial install left behind in the installed plugin
     * directory. Failures are only logged.
     */
    private void cleanupPartialInstall( int uniqueId )
    {
        // Uses the same path computation as decompress, so it removes exactly the directory that
        // extraction wrote into.
        File installedPlugin =
                new File( getDecompressTargetDir( uniqueId ) );
        if ( !installedPlugin.exists() ) {
            return;
        }

        // cleanup the files already decompressed
        try {
            // Failures are only logged, so a cleanup error never replaces the INSTALL_FAILURE that
            // _install is about to throw.
            FileSystem.remove( installedPlugin );
        } catch ( Exception ex ) {
            log.write( TRACE_KEY, Severity.ERROR,
                       "Unable to cleanup partial install", ex );
        }
    }

    // --
    // throws a plugin-specific PluginException that's logged and
    // parameterized with the caller's message.
    //
    private static void throwInvalidExceptionAndLog( String msg,
                                                     Throwable t )
            throws PluginException
    {
        // Attaches the cause to the log entry only when one is given. Either way the method ends
        // by throwing, never by returning.
        if ( t != null ) {
            log.write( TRACE_KEY, Severity.WARNING, msg, t );
        } else {
            log.write( TRACE_KEY, Severity.WARNING, msg );
        }
        // The same message is used for the log line and for the exception's element.
        throw new PluginException( PluginException.PluginError.INVALID, new StringElem( msg ) );
    }

    //--------------------------------------------------------------------------
    //                              CONSTRUCTION
    //--------------------------------------------------------------------------

    /**
     * (non-javadoc)
     *
     * @see AbstractPluginInstaller#AbstractPluginInstaller(File)
     */
    public MvpPluginInstaller( File pluginFile )
    {
        // The file is stored by the base class. Nothing here checks that it exists or can be read.
        super( pluginFile );
    }

    /**
     * Wraps the plugin's own GranitePlugin implementation, loaded by class name from its unpacked
     * jar, and forwards all three calls to it.
     */
    private static class MvpPluginInstallProxy
            implements GranitePlugin
    {

        /**
         * Fully qualified name of the class that every plugin.jar must provide. It needs a
         * no-argument constructor reachable by newInstance.
         */
        private static String PLUGIN_INSTALL_CLASS = "server.Plugin";

        /**
         * Set in the constructor, so every forwarding method assumes a successful construction.
         */
        private GranitePlugin _instance;

        public void install() throws PluginException
        {
            _instance.install();
        }

        public void uninstall() throws PluginException
        {
            _instance.uninstall();
        }

        public MapElem reportResources()
        {
            return _instance.reportResources();
        }

        /**
         * Any failure here propagates as a plain Exception: a missing jar, a missing class, failed
         * instantiation, or a class that is not a GranitePlugin.
         */
        public MvpPluginInstallProxy( int uniqueId ) throws Exception
        {
            String jarFileName =
                    getDecompressTargetDir( uniqueId ) + File.separator + "plugin.jar";
            File jarFile = new File( jarFileName );

            // The jar file is not checked for existence here. A missing jar shows up only when
            // loadClass fails.
            URL[] urls = new URL[]{ jarFile.toURL() };

            /* Load the plugin class */

            // create a new ClassLoader
            URLClassLoader loader = new URLClassLoader( urls, this.getClass()
                    .getClassLoader() );

            // The loader's parent is this class's loader, so GranitePlugin resolves to the same
            // type on both sides and the cast can succeed. Each proxy builds its own loader, so
            // the plugin class is loaded anew each time.
            _instance =
            (GranitePlugin)( loader.loadClass( PLUGIN_INSTALL_CLASS )
                    .newInstance() );
        }
    }

}
