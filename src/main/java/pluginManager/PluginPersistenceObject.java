/*
 * Keeps the plugin manager's persistent state in one lazily created instance: a classpath list,
 * ids of plugins whose installed files are waiting to be deleted, and a map from plugin id to
 * registration element. getInstance reads that instance back from a serialized file in the plugins
 * directory, or builds a fresh default one if reading fails for any reason. Each mutator that
 * changes state rewrites the whole object to that file through dataChanged, so after each change
 * the file matches memory; a failed write is only logged. The getters return clones or new arrays,
 * so callers change state only through the saving mutators.
 */
package pluginManager;

import classLoader.ClasspathManager;

import core.Element;
import core.MapElem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import logging.Severity;
import logging.log;

import util.Parameter;

public final class PluginPersistenceObject implements Serializable {
  /**
   * Fixed so that a saved file stays readable across compatible changes to this class; changing
   * the value makes readObject fail, and getInstance then falls back to a fresh default instance.
   */
  static final long serialVersionUID = -7154907537501199036L;

  /**
   * Static, so it is not part of the serialized state; it holds the single shared instance.
   */
  private static PluginPersistenceObject _instance 				= null;

  private static String LOGGING_KEY 			= "pluginManager";
  private static String TRACE_KEY           = LOGGING_KEY + ".persistence";
  private static String PERSISTENCE_DIRECTORY 	= Parameter.get("directories.pluginDir", "plugins");
  /**
   * Resolved once when the class loads. With the default parameter and a "/" separator this is
   * plugins/ppo.dat, relative to the working directory.
   */
  private static String PERSISTENCE_FILE  = PERSISTENCE_DIRECTORY + System.getProperty("file.separator") + "ppo.dat";

  private List _classpath;				//a list of strings, each is a path to a directory/jar
  private List _deletablePlugins;	//a list of ints, the id's of the plugin whose installation files should be deleted on startup
  private MapElem _plugins;				//Contains a map of ints-> plugin registration objects



  public List getClassPath() {
    // Shallow copy, so callers may change the returned list without touching stored state. The
    // cast relies on _classpath being a LinkedList, as setClassPath ensures.
    return (List)((LinkedList)_classpath).clone();
  }

  public void setClassPath(List classpath) {
    // Copies the caller's list, so later edits to that list cannot change state without going
    // through a save.
    _classpath = new LinkedList(classpath);
    dataChanged();
  }

  public Integer[] getDeletablePlugins() {
    // toArray with a zero-length array allocates a correctly sized Integer array; an empty list
    // gives an empty array.
    return (Integer[])_deletablePlugins.toArray(new Integer[0]);
  }

  public void addDeletablePlugin(int id) {
    // Duplicates are not checked, so the same id can be queued more than once.
    _deletablePlugins.add(new Integer(id));

    dataChanged();
  }

  public void removeDeletablePlugin(int id) {
    // remove(Object) with a boxed Integer removes the first equal element rather than an index.
    // The file is rewritten only when an element was actually removed.
    boolean removed = _deletablePlugins.remove(new Integer(id));

    if (removed) dataChanged();
  }

  public Element getPlugins() {
    return (Element)_plugins.clone();
  }

  public void addPlugin(int id, Element plugin) {
    addPlugin(id, plugin, false);
  }

  public void addPlugin(int id, Element plugin, boolean overwrite) {
    //Check if id in use.
    boolean in_use = _plugins.hasChild(id);

    //If id not in use or we are told to overwrite, then add the plugin under that id.
    if (!in_use || overwrite) {
      // Reached only for a free id or when overwrite is set. Otherwise the existing entry wins and
      // nothing is saved.
      _plugins.addChild(id, plugin);
      dataChanged();
    }
  }

  public void removePlugin(int id) {
    // Saves even if the id was not present.
    _plugins.removeChild(id);
    dataChanged();
  }

  /**
   * Serializes the three instance fields and none of the static ones, rewriting the file from
   * scratch each time. On IOException the change stays in memory and is only logged.
   */
  private void dataChanged () {
    //save the object
    try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(PERSISTENCE_FILE))) {
      oos.writeObject(this);
    } catch (IOException ioe) {
      log.write(LOGGING_KEY, Severity.ERROR, "Unable to serialize plugin data to disk", ioe);
    }
  }

  public static PluginPersistenceObject getInstance(){
    // The first call loads from disk. Any exception (missing file, unreadable data, class
    // mismatch) yields a new default instance, whose constructor writes itself over the file.
    if ( _instance == null ) {
      try {
        _instance = retrievePpoFromDisk();
      } catch (Exception e) {
        _instance = new PluginPersistenceObject ();
      }
    }
    return _instance;
  }

  private static PluginPersistenceObject retrievePpoFromDisk() throws IOException, ClassNotFoundException {
    try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(PERSISTENCE_FILE))) {
      // Deserialization skips the private constructor, so the loaded state is exactly what was
      // last saved.
      return (PluginPersistenceObject)ois.readObject();
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("PluginPersistenceObject: \n");

    sb.append("Classpath:");
    sb.append(_classpath.toString());
    sb.append("\n");

    sb.append("Deletable Plugins: ");
    sb.append(_deletablePlugins.toString());
    sb.append("\n");

    sb.append("Plugin registration Map: ");
    sb.append(_plugins.print("MAP:"));
    sb.append("\n");

    return sb.toString();
  }

  //for debuggin purposes
  public static void main(String args[]) {
    // Reads the file named by the first argument directly, so the shared instance is neither
    // created nor saved.
    try {
      ObjectInputStream ois = new ObjectInputStream(new FileInputStream(args[0]));
      PluginPersistenceObject ppo = (PluginPersistenceObject)ois.readObject();
      System.out.println(ppo.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Private, so instances come only from getInstance or deserialization. The default state is
   * written to disk at once.
   */
  private PluginPersistenceObject() {
    _classpath = ClasspathManager.defaultClasspath();
    _deletablePlugins = new LinkedList();

    _plugins = new MapElem();
    dataChanged();
  }
}
