/*
 * Registers files and directories with a native install/uninstall library. The library is loaded
 * once when the class loads, and the result is kept in _initialized, which both registration
 * methods check first. When the runtimeFile.enable parameter is above zero, eval registers
 * configured paths and then the paths listed in a resource file. Each path is made absolute and
 * normalized by checkForDot before the native call.
 */
package util;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.ObjectStoreException;
import core.OperationElem;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import logging.Severity;
import logging.log;

/**
 * Adds files and directories to the Install/Uninstall program
 */
public class RuntimeFile extends OperationElem {
    /**
     * Implemented in the native library; addDirectory passes true for dir and addFile passes
     * false.
     */
    private native void RegisterRuntimeFile(String component, String parent,
                                            String path, boolean dir);

    /**
     * Returns false instead of throwing when the library is absent, so the class still loads and
     * every registration simply returns false.
     */
    private static synchronized boolean initialize() {
        try {
            System.loadLibrary(INSTALL_DLL);
        } catch (UnsatisfiedLinkError e) {
            return false;    // No native library
        }
        return true;
    }
    private final static boolean _initialized = initialize();

    public boolean addFile(String fileName) {
        if (!_initialized) {
            return false;
        }
        // The library can load but lack this entry point, which shows up here as
        // UnsatisfiedLinkError; it is logged and reported as false.
        try {
            RegisterRuntimeFile(INSTALL_COMPONENT, INSTALL_SECTION,
                                checkForDot(fileName), false);
        }
        catch (UnsatisfiedLinkError e) {
            log.write("util", Severity.ERROR,
                      "Could not add file to uninstall: " + fileName, e);
            return false;
        }
        return true;
    }

    public boolean addDirectory(String dirName) {
        if (!_initialized) {
            return false;
        }
        try {
            RegisterRuntimeFile(INSTALL_COMPONENT, INSTALL_SECTION,
                                checkForDot(dirName), true);
        }
        catch (UnsatisfiedLinkError e) {
            log.write("util", Severity.ERROR,
                      "Could not add directory to uninstall: " + dirName, e);
            return false;
        }
        return true;
    }

    // Remove ".\" from the name, returns the new string
    private String checkForDot(String fileName) {
        // Example with backslash separators: C:\app\.\log.txt drops its .\ to become
        // C:\app\log.txt; only the first .\ is examined, and one preceded by a dot is kept as part
        // of a parent reference.
        String path = new File(fileName).getAbsolutePath();

        // make sure we don't get "\.."
        int startIndex = path.indexOf("." + File.separator);
        if ((startIndex > 0) && (path.charAt(startIndex-1) != '.')) {
            path = path.substring(0, startIndex) + path.substring(startIndex+2);
        }

        // strip ".." and the preceeding directory
        startIndex = path.indexOf(".." + File.separator);
        // Removes one parent reference along with the directory before it. For C:\work\..\JRE,
        // startIndex is 8 and the last separator before it is at 2, so the result is C:\JRE.
        if (startIndex > 0) {
            int lastSlash =
                path.substring(0, startIndex-1).lastIndexOf(File.separator);
            path = path.substring(0, lastSlash+1) + path.substring(startIndex+3);
        }

        return path;
    }

    /**
     * Lines are lower-cased and blank lines are skipped; [files] and [directories] headers switch
     * how the lines after them are registered. Lines before any header are ignored, and any
     * exception ends the read quietly.
     */
    private void addFromFile() {
        int NOTHING    = 0;
        int FILES      = 1;
        int DIRECTORIES= 2;
        int line_type = NOTHING;
        try {
            InputStreamReader inpRead = new InputStreamReader(
            	ResourceLoader.getResourceAsStream(RUNTIME_FILE,  true));
            BufferedReader is = new BufferedReader(inpRead);
            for (;;) {
                String fileName = is.readLine();
                if (fileName == null) {
                    break;
                }
                fileName = fileName.toLowerCase();  // Convert to lower case.
                if (fileName.length() == 0) {
                    continue;
                }
                if (fileName.startsWith("[files]")) {
                    line_type = FILES;
                    continue;
                }
                if (fileName.startsWith("[directories]")) {
                    line_type = DIRECTORIES;
                    continue;
                }
                if (line_type == FILES) {
                    addFile(fileName);
                }
                else if (line_type == DIRECTORIES) {
                    addDirectory(fileName);
                }
            }
        } catch (Exception ex) {
            // No file or cannot open it, so no files to add.
        };
    }

    //****************************************************************************************************************
    // BEGIN public overrides
    //****************************************************************************************************************

    public Element eval(Element element, ListElem args)
        throws ObjectStoreException
    {
        // Nothing is registered unless this parameter is above zero; NullElem is returned either
        // way.
        if (Parameter.get("runtimeFile.enable", 0) > 0) {
        addFile(Parameter.get("trace.fileName"));
        addFile(Parameter.get("log.fileName"));
        addDirectory(Parameter.get("directories.dataDir"));
        addDirectory(Parameter.get("directories.flashfiles"));
        // checkForDot collapses the appended \..\, so this and the next two lines register
        // siblings of the working directory.
        addDirectory(Parameter.get("directories.workingDir") + "\\..\\Granite");
        addDirectory(Parameter.get("directories.workingDir") + "\\..\\JRE");
        addDirectory(Parameter.get("directories.workingDir") + "\\..\\WWW");
        addFromFile();
    }
        return NullElem.getInstance();
    }

    //****************************************************************************************************************
    // END public overrides
    //****************************************************************************************************************

    private static final String RUNTIME_FILE    = "RuntimeFile.txt";
    private static final String INSTALL_COMPONENT = "MVINET";
    private static final String INSTALL_SECTION = "MVINETServer";
    private static final String INSTALL_DLL = "LexLog";

    // Warns when the Install/Uninstall library could not be loaded.
    public RuntimeFile(ListElem args) {
        // Warns on every construction, while the load attempt itself happens only once per class.
        if (!_initialized) {
            log.write("util", logging.Severity.WARNING,
                      "Could not register with Install/Uninstall library: "
                      + INSTALL_DLL);
        }
    }

}
