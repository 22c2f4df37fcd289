package util;

import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Properties;

import logging.Severity;
import logging.log;

/***
 * A class to persist parameter settings for the
 * MarkVision Server. There are 3 sources of parameters:
 *
 *  1. PROGRAM properties  - program defaults
 *  2. SYSTEM properties   - java system properties
 *  3. RUNTIME propertres  - properties modified at runtime
 *
 * Default program properties, i.e. - properties that ship with
 * the installer, can also be overridden through system and
 * runtime properties.
 */
public class Parameter {
   
   /** System properties */
   private static Properties _system = null;

   /** Default properties */
   private static Properties _default = null;

   /** runtime/customized properties */
   private static Properties _parameters = null;

   /** default name for default properties file */
   private static String _defaultFileName = "parameter.properties";

   /** default name for runtime properties file */
   private static String _parametersFileName = "mvserver.properties";
   
   /* static initializer -- needs to be first to guarantee variables above are initialized */
   static {
      // Loading happens when the class loads. Read failures are logged, not thrown, so the class
      // still initialises with whatever was read.
      getSystemAndOrParameterProperties();
   }

   /**
    * Get system and program properties.
    */
   private synchronized static void getSystemAndOrParameterProperties() {
      try {
         // These system properties are read before refresh() runs, so they redirect which files
         // are loaded.
         _defaultFileName = System.getProperty("default.fileName", _defaultFileName);
         _parametersFileName = System.getProperty("parameters.fileName", _parametersFileName);
         _system = System.getProperties();
      } catch (SecurityException e) {
         log.dump("util", Severity.WARNING, "Couldn't get system properties: ", e);
         // With an empty system set, every lookup falls through to runtime and then to default
         // properties.
         _system = new Properties();
      }
      _default = new Properties();
      _parameters = new Properties();
      refresh();  // read in disk-based properties
   }
   
   /**
    * Load OS-specific properties from resource
    */
   private synchronized static void loadOSProperties(Properties props) {
      String fileName;
      // The prefixes and file names can themselves be overridden by keys already in props.
      String name = System.getProperty("os.name");
      if (name.startsWith(
         props.getProperty("WindowsOSNameStartsWith", "Windows"))) {
         fileName = props.getProperty("parameters.WindowsFileName", "windows.properties");
      } else if (name.startsWith(
         props.getProperty("MacOSNameStartsWith", "Mac"))) {
         fileName = props.getProperty("parameters.MacFileName", "mac.properties");
      } else {
         fileName = props.getProperty("parameters.UnixFileName", "unix.properties");
      }
      
      try {
         // Loading into the same props lets OS-specific keys override common defaults of the same
         // name. A missing resource is only logged.
         props.load(ResourceLoader.getResourceAsStream(fileName));
      } catch (Exception e) {
         log.dump("util", Severity.ERROR, "Couldn't get platform properties: " + fileName, e);
      }
   }

   /**
    * Set the value of a property
    */
   public synchronized static void set(String key, String value) {
      // Only the runtime set changes. A system property with the same key still wins in get(), and
      // persist() is needed to keep the value.
      _parameters.put(key, value);
   }

   /**
    * Set the value of a property
    */
   public synchronized static void set(String key, int value) {
      _parameters.put(key, String.valueOf(value));
   }

   /**
    * Get the value of a property.
    */
   public synchronized static String get(String key) {
      // Lookup order is system, then runtime, then default properties.
      String str = _system.getProperty(key);
      
      if (null == str) {
         str = _parameters.getProperty(key);
      }
      
      if (null == str) {
         str = _default.getProperty(key);
      }
      
      return parseProperty(key, str);
   }

   /**
    * Get the value of a property and use default value if property doesn't exist.
    */
   public synchronized static String get(String key, String defaultValue) {
      String str = _system.getProperty(key);
      
      if (null == str) {
         str = _parameters.getProperty(key);
      }
      
      if (null == str) {
         // defaultValue is used only when no source holds the key, and it is expanded like any
         // stored value.
         str = _default.getProperty(key, defaultValue);
      }
      
      return parseProperty(key, str);
   }
   
   /**
    * Handles ${property} properties
    */
   private synchronized static String parseProperty(String key, String str) {
      try {
         
         // Each ${name} is replaced by get(name), which expands recursively. Unknown names are
         // removed. The search restarts from the front, so injected text is scanned again. For
         // example, "${directories.dataDir}/logs" with dataDir "/opt" gives "/opt/logs".
         int start = str.indexOf("${");
         
         while (start != -1) {
            int end = str.indexOf("}", start);
            String newInject = get(str.substring(start + 2, end));

            if (newInject != null) {
               str = str.substring(0, start) + newInject + str.substring(end + 1);
            } else {
               str = str.substring(0, start) + str.substring(end + 1);
            }            

            start = str.indexOf("${");
         }
      } catch (NullPointerException e) {
         // do nothing
      } catch (StringIndexOutOfBoundsException e) {
         log.write("util", Severity.WARNING, 
            "Bad embedded key: " + key + " in parameters value: " + str, 
            e);
      }

      return str;
   }

   /**
    * Get the value of a property as an integer.
    */
   public synchronized static int get(String key, int defaultValue) {
      // "0x1F" gives 31, "#FF" gives 255 and "010" gives octal 8. A plain "0" is decimal. A
      // missing key or bad number returns defaultValue.
      String str = get(key);
      
      try {
         
         if (str.startsWith("0x")) {   // hex number?
            return Integer.parseInt(str.substring(2), 16);
         }
         
         if (str.startsWith("#")) {    // hex number?
            return Integer.parseInt(str.substring(1), 16);
         }
         
         if (str.startsWith("0") && str.length() > 1) { // octal number?
            return Integer.parseInt(str.substring(1), 8);
         }
         
         return Integer.parseInt(str);
         
      } catch (Exception e) {
         return defaultValue;
      }         
   }
   
   /**
    * Get the value of a property as a long (hex and octal forms as for int).
    */
   public synchronized static long get(String key, long defaultValue) {
      // The same prefix rules as the int form apply here. Values outside the long range return
      // defaultValue.
      String str = get(key);
      
      try {
         
         if (str.startsWith("0x")) {   // hex number?
            return Long.parseLong(str.substring(2), 16);
         }
         
         if (str.startsWith("#")) {    // hex number?
            return Long.parseLong(str.substring(1), 16);
         }
         
         if (str.startsWith("0") && str.length() > 1) { // octal number?
            return Long.parseLong(str.substring(1), 8);
         }
         
         return Long.parseLong(str);
         
      } catch (Exception e) {
         return defaultValue;
      }         
   }
   
   /**
    * Get the value of a property as a boolean ("true" in any case is true).
    */
   public synchronized static boolean get(String key, boolean defaultValue) {
      String str = get(key);
      
      // Any value other than "true" (in any case) is false. defaultValue applies only to a missing
      // key.
      return (null == str) ? defaultValue : Boolean.valueOf(str).booleanValue();
   }
   
   /**
    * Refresh the runtime parameters with latest from disk.
    */
   public synchronized static void refresh() {
      try {
         // All loads share one try, so a failure here skips the OS and runtime files. load() adds
         // and overwrites keys; keys absent from the files stay.
         _default.load(ResourceLoader.getResourceAsStream(_defaultFileName));
         loadOSProperties(_default); // load OS-specific properties

         // dataDir comes from system or default properties loaded just above. For example,
         // "/var/mv" gives "/var/mv/mvserver.properties" on Unix.
         String path = Parameter.get("directories.dataDir", ".") + File.separatorChar + _parametersFileName;
         _parameters.load(new FileInputStream(path));
      } catch (Exception e) {
         log.dump("util", Severity.WARNING, "Exception loading parameters.", e);
      }
   }

   /**
    * Persist changes to parameters.
    */
   public synchronized static void persist() {
      try {
         String path = Parameter.get("directories.dataDir", ".") + File.separatorChar + _parametersFileName;
         FileOutputStream out = new FileOutputStream(path);
         // Only runtime properties are written. Defaults and system properties are never saved.
         _parameters.save(out, "MarkVision Server System Parameters");
         out.close();
      } catch (IOException e) {
         log.dump("util", Severity.WARNING, "Exception saving parameters.", e);
      }
   }

   /**
    * Remove persisted parameters.
    */
   public synchronized static void remove() {
      String path = Parameter.get("directories.dataDir", ".") + File.separatorChar + _parametersFileName;
      java.io.File f = new File(path);
      // The outcome of the delete is not checked. In-memory runtime values remain until clear() or
      // remove(key).
      f.delete();
   }
   
   /**
    * Clear the program properties (clears both default and runtime properties)
    */
   public synchronized static void clear() {
      // System properties are untouched, so get() still sees them.
      _default.clear();
      _parameters.clear();
   }
   
   /**
    * Remove a key from the default and runtime parameters.
    */
   public synchronized static void remove(String key) {
      _default.remove(key);
      _parameters.remove(key);
   }
   
   /**
    * Print out parameters to stream.
    */
   public synchronized static void list(PrintStream stream) {
      _default.list(stream);
      _parameters.list(stream);
   }

   /**
    * Print out parameters to print writer.
    */
   public synchronized static void list(PrintWriter stream) {
      _default.list(stream);
      _parameters.list(stream);
   }

   /**
    * Enumerate the parameters as a list
    */
   public synchronized static LinkedList enumerate() {
      // Lists runtime keys plus default keys that are not overridden, sorted, as "key=value".
      // System properties are not included and ${...} is not expanded.
      LinkedList keys = new LinkedList();
      LinkedList list = new LinkedList();
      Enumeration names = _default.propertyNames();
      
      while (names.hasMoreElements()) {
         String key = (String)names.nextElement();
         
         if (_parameters.containsKey(key)) {
            // This skip keeps a key overridden at runtime from being listed twice.
            continue;
         }
         
         // Default keys starting with "_" hold metadata such as "_key.desc". Runtime keys are
         // listed even with this prefix.
         if (key.startsWith("_")) {
            continue;
         }
         
         keys.add(key);
      }
      
      names = _parameters.propertyNames();
      while (names.hasMoreElements()) {
         String key = (String)names.nextElement();
         keys.add(key);
      }
      
      Collections.sort(keys);
      
      Iterator iter = keys.iterator();
      while (iter.hasNext()) {
         String key = (String)iter.next();
         String value = _parameters.getProperty(key);
         
         if (null == value) {
            value = _default.getProperty(key);
         }
         
         list.add(key + "=" + value);
      }
      
      return list;
   }
   
   /**
    * Get all of the parameters and their descriptions and return them to the caller.
    */
   public synchronized static ListElem getAll() {
      ListElem returnBlock = new ListElem();
      String fileName;
      Properties props = new Properties();
      
      LinkedList list = enumerate();
      
      String name = System.getProperty("os.name");
      
      // OS prefixes and file names are read from runtime properties only here.
      if (name.startsWith(
         _parameters.getProperty("WindowsOSNameStartsWith", "Windows"))) {
         
         fileName = _parameters.getProperty("parameters.WindowsFileName", "windows.properties");
         
      } else if (name.startsWith(
         _parameters.getProperty("MacOSNameStartsWith", "Mac"))) {
         
         fileName = _parameters.getProperty("parameters.MacFileName", "mac.properties");
      
      } else {
         
         fileName = _parameters.getProperty("parameters.UnixFileName", "unix.properties");
      }
      
      try {
         // Metadata is read afresh from the fixed resource name. The OS file loads second, so its
         // entries override.
         props.load(ResourceLoader.getResourceAsStream("parameter.properties"));
         props.load(ResourceLoader.getResourceAsStream(fileName));
      } catch (IOException e) {
         log.dump("util", Severity.ERROR, "Couldn't get platform properties (enumerateWithDesc()): " + fileName, e);
      }

      ListIterator iter = list.listIterator();
      while (iter.hasNext()) {
         String line = (String)iter.next();         
         MapElem keyElem = new MapElem();
         
         // The split is at the first "=", so a value may itself contain "=".
         int index = line.indexOf("=");
         String key = line.substring(0, index);
         String value = line.substring(index + 1);
         
         keyElem.addChild("key", new StringElem(key));
         keyElem.addChild("value", new StringElem(value));
         
         // Metadata for key k is stored under "_k.desc", "_k.min" and similar names. Only desc
         // gets a fallback; the other attributes appear only when present.
         String desc = props.getProperty("_" + key + ".desc");
         
         if (desc != null) {
            keyElem.addChild("desc", new StringElem(desc));
         } else {
            keyElem.addChild("desc", new StringElem("(runtime parameter)"));
         }
         
         desc = props.getProperty("_" + key + ".disable");
         
         if (desc != null) {
            keyElem.addChild("disable", new StringElem(desc));
         }
         
         desc = props.getProperty("_" + key + ".min");
         
         if (desc != null) {
            keyElem.addChild("min", new StringElem(desc));
         }
         
         desc = props.getProperty("_" + key + ".max");
         
         if (desc != null) {
            keyElem.addChild("max", new StringElem(desc));
         }
         
         desc = props.getProperty("_" + key + ".default");
         
         if (desc != null) {
            // "_k.default" is published as defaultValue.
            keyElem.addChild("defaultValue", new StringElem(desc));
         }
         
         desc = props.getProperty("_" + key + ".type");
         
         if (desc != null) {
            keyElem.addChild("type", new StringElem(desc));
         } 
         
         desc = props.getProperty("_" + key + ".needsRestart");
         
         if (desc != null) {
            keyElem.addChild("needsRestart", new StringElem(desc));
         } 
         
         desc = props.getProperty("_" + key + ".readOnly");
         
         if (desc != null) {
            keyElem.addChild("readOnly", new StringElem(desc));
         }
         
         returnBlock.add(keyElem);
      }      
      
      return returnBlock;
   }
   
   /** 
    * Main program for testing.
    */
   public static void main(String[] args) {
      Parameter.list(System.err);
      Parameter.refresh();
      // This writes the runtime properties file in dataDir.
      Parameter.persist();
   }
}
