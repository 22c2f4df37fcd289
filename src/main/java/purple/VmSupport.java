/*
 * Checks that the running JVM meets a minimum version before the server starts. It builds a
 * Properties object that falls back to the system properties, loads a properties file from the
 * resources on top of it, and reads the configured minimum level and java.version. The two are
 * compared: an older VM raises an exception, while an unparsable version is logged and accepted.
 */
package purple;

import java.util.Properties;

import logging.Severity;
import logging.log;

import util.Parse;
import util.ResourceLoader;

final class VmSupport
{
    private static final String DEFAULT_PROPERTIES_FILENAME = "parameter.properties";
    private static final String MIN_SUPPORTED_VM_KEY = "minimumSupportedVMLevel";
    private static final String JAVA_VERSION_KEY = "java.version";

    public static void checkVMSupport() throws Exception {          
        Properties p = getSystemProperties();
        loadGraniteProperties(p);

        String minVmLevel = getRequiredProperty(p, MIN_SUPPORTED_VM_KEY);
        String currentVmLevel = getRequiredProperty(p, JAVA_VERSION_KEY);

        compareVmLevels(minVmLevel, currentVmLevel);
    }

    private static Properties getSystemProperties() {
        // System properties are only defaults, so keys loaded from the file take precedence over
        // them on lookup.
        return new Properties(System.getProperties());
    }
 
    private static void loadGraniteProperties(Properties p) throws Exception {
        // A system property of the same name can choose another resource file.
        String propertiesFilename = System.getProperty(
            "parameter.properties", DEFAULT_PROPERTIES_FILENAME);

       try {
           p.load(ResourceLoader.getResourceAsStream(propertiesFilename));
       } catch (Exception e) {
            // Every load failure is replaced by this message, and the original exception is not
            // kept.
            throw new Exception(
                "Unable to determine VM support; " +
                "unable to retrieve system properties class");
        }
    }

    private static String getRequiredProperty(Properties p, String key) throws Exception {
        String minVmLevel = p.getProperty(key);

        if (null == minVmLevel) {
            throw new Exception("Unable to determine the minimum VM level.");
        }

        return minVmLevel;
    }

    private static void compareVmLevels(String minVmLevel, String currentVmLevel) throws Exception {
        int compareResult = 0;

        try {
            // The current level is passed first, so a negative result means the running VM is
            // older than the minimum; zero or above passes.
            compareResult = Parse.compareJavaVersionStrings(
                currentVmLevel, minVmLevel);
        } catch (RuntimeException e) {
            log.write("purple", Severity.CRITICAL,
                "Unable to decode the current VM level: " +
                currentVmLevel);
            // unable to decode the current VM level.  Not much we can do...
            return;
        }

        if (compareResult < 0) {
            throw new Exception(
               "The " + currentVmLevel + " VM is not supported.  " + 
               "Please upgrade to " + minVmLevel + ".");
        }

        log.write("purple", Severity.INFORMATION,
            "Using the " + currentVmLevel + " VM.");
    }
}
