/*
 * Operation that runs StartupTasks.startup, finishing autoloaded installs and syncing webserver
 * files, then returns the null element.
 */
package pluginManager;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.OperationElem;

public final class Startup extends OperationElem {
  private static String         TRACE_KEY = Util.TRACE_KEY + ".startup";

  public Startup () {}

  public Element eval (Element target, ListElem args) {
    StartupTasks.startup();

    return NullElem.getInstance();
  }
}
