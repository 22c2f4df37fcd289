/*
 * Mirrors plugin resources into the web server's plugin area and builds URLs that point at them.
 * Both the file paths and the URL paths place each plugin in a subdirectory named after its ID,
 * beneath a directory named after the RMI registry port. All locations are read from parameters
 * once, at class load, and the host address is resolved only then.
 */
package pluginManager;

import java.io.File;
import java.net.InetAddress;

import logging.Severity;
import logging.log;

import util.FileCopier;
import util.FileSystem;
import util.Parameter;

final class WebServerInterface {

  /**
   * URL path prefix; with the defaults this is "/~plugins/9188/".
   */
  private static final String PLUGINS_DIRECTORY = 
    Parameter.get("webserver.pluginDirectory", "/~plugins/") + 
    Parameter.get("rmi.registry.port", "9188") +
    "/";
  private static final String WEBSERVER_PORT            = 
    Parameter.get("webserver.port", "9180");
  /**
   * Filesystem counterpart of PLUGINS_DIRECTORY, for example webserverPluginsDir + "/9188" with
   * the default port.
   */
  private static final String PATH_TO_WEBSERVER_PLUGINS = 
    Parameter.get("directories.webserverPluginsDir") + File.separator + 
    Parameter.get("rmi.registry.port", "9188");
  private static final String TRACE_KEY                 =
    Util.TRACE_KEY;
  private static final String LOCAL_IP;
  
  static {
    // If the local host lookup fails, the loopback address is used, and every URL built afterwards
    // carries it.
    String ip = null;
    try {
      ip = InetAddress.getLocalHost().getHostAddress();
    } catch (Exception e) {
      log.write(TRACE_KEY, Severity.WARNING, 
          "Unable to retrieve IP address...using localhost");
      ip = "127.0.0.1";
    }
    LOCAL_IP = ip;
  }

  /**
   * Copies resource into the directory named after pluginID.
   */
  public static void add(File resource, int pluginID) throws Exception {
    if (PATH_TO_WEBSERVER_PLUGINS == null) {
      return;
    }
    FileCopier.copySingleFile(resource, 
      new File(PATH_TO_WEBSERVER_PLUGINS, String.valueOf(pluginID)));
  }

  public static void remove(int pluginID, String resource) throws Exception {
    FileSystem.remove(new File(PATH_TO_WEBSERVER_PLUGINS + File.separator + 
                               pluginID + File.separator + resource));
  }
  
  public static void removeAll(int pluginID) throws Exception {
    FileSystem.remove(new File(PATH_TO_WEBSERVER_PLUGINS + File.separator + 
                               pluginID));
  }

  public static String toUrlString(int pluginID, String resource) {
    return "http://" + LOCAL_IP + ":" + WEBSERVER_PORT + PLUGINS_DIRECTORY + 
      pluginID + "/" + resource;
  }

  public static boolean resourceExists(int pluginId, String relativePath) {
    File pluginDirectory = new File(PATH_TO_WEBSERVER_PLUGINS, 
                                    String.valueOf(pluginId));
    return new File(pluginDirectory, relativePath).exists();
  }
}
