/*
 * Builds a plugin's registration record as a map of named fields and checks that it is complete
 * before handing out a copy. Callers add fields with addElement and then call
 * retrieveRegistrationInfo, which throws an install failure naming a missing required field. Keys
 * starting with the private marker hold internal data, and removePrivateData strips them from any
 * element tree, at every depth.
 */
package pluginManager;

import core.Element;
import core.ElementIterator;
import core.MapElem;
import core.StringElem;
import core.TerminalElem;

final class RegistrationTemplate {
  public static String REFERENCE_ID                  = "referenceID";
  public static String NAME                          = "name";
  public static String DISPLAY_NAME                  = "displayName";
  public static String VERSION                       = "version";
  public static String INSTALLED_DATE                = "date";
  public static String INSTALLED_BY                  = "userId";
  public static String COMPONENTS                    = "components";
  /**
   * Prefix that marks a key as private, for example "+installDependencies".
   */
  private static String PRIVATE_PLUGIN_DATA_MARKER   = "+";
  public static String INSTALL_SERVER_RESTART_REQUIRED = PRIVATE_PLUGIN_DATA_MARKER + "installServerRestartRequired";
  public static String REMOVE_SERVER_RESTART_REQUIRED  = PRIVATE_PLUGIN_DATA_MARKER + "removeServerRestartRequired";
  public static String INSTALL_CLIENT_RESTART_REQUIRED = PRIVATE_PLUGIN_DATA_MARKER + "installClientRestartRequired";
  public static String REMOVE_CLIENT_RESTART_REQUIRED  = PRIVATE_PLUGIN_DATA_MARKER + "removeClientRestartRequired";
  public static String INSTALL_DEPENDENCIES          = PRIVATE_PLUGIN_DATA_MARKER + "installDependencies";
  public static String REMOVE_DEPENDENCIES           = PRIVATE_PLUGIN_DATA_MARKER + "removeDependencies";
  private static String TRACE_KEY                    = Util.TRACE_KEY;

  /**
   * Every key constant is required. verify checks them in this order, so the first absent one in
   * this list is the one reported.
   */
  private String [] requiredFields = { REFERENCE_ID,
                                       NAME,
                                       DISPLAY_NAME,
                                       VERSION,
                                       INSTALLED_DATE,
                                       INSTALLED_BY,
                                       COMPONENTS,
                                       INSTALL_SERVER_RESTART_REQUIRED,
                                       REMOVE_SERVER_RESTART_REQUIRED,
                                       INSTALL_CLIENT_RESTART_REQUIRED,
                                       REMOVE_CLIENT_RESTART_REQUIRED,
                                       INSTALL_DEPENDENCIES,
                                       REMOVE_DEPENDENCIES
  };

  private MapElem data;

  RegistrationTemplate() {
    data = new MapElem();
  }

  /**
   * Depth-first walk. Any child whose name starts with the marker is removed together with its
   * subtree, which is not visited; every other child is recursed into. Terminal elements end the
   * recursion.
   */
  public static void removePrivateData (Element target) {
    if (target instanceof TerminalElem) {
      return;
    }

    ElementIterator it = target.iterator();
    while (it.hasNext()) {
      String name = it.nextName();
      Element child = it.next();

      if (name.startsWith(RegistrationTemplate.PRIVATE_PLUGIN_DATA_MARKER)) {
        target.removeChild(name);
      } else {
        removePrivateData (child);
      }
    }
  }

  public void addElement(String name, Element element) {
    // No checks here; completeness is enforced only when the record is retrieved.
    this.data.addChild(name, element);
  }

  public Element retrieveRegistrationInfo () throws PluginException {
    verify ();
    // Returns a clone, so later addElement calls do not alter a record already handed out.
    return (Element)this.data.clone();
  }

  private void verify() throws PluginException {
    for (int i = 0; i < requiredFields.length; i++) {
      if (!this.data.hasChild(requiredFields[i])) {
        throw new PluginException(PluginException.PluginError.INSTALL_FAILURE, new StringElem("Missing field: " + requiredFields[i]));
      }
    }
  }
}
