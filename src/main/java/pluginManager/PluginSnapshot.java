package pluginManager;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.ObjectStoreException;
import core.OperationElem;

import java.io.PrintWriter;

public final class PluginSnapshot extends OperationElem {

  public static String         TRACE_KEY = Util.TRACE_KEY;

  public Element eval (Element target, ListElem args) throws ObjectStoreException {
    // The first argument must wrap a PrintWriter, otherwise the cast throws ClassCastException.
    PrintWriter output = (PrintWriter)args.getChild(0).objectValue();
    output.println();
    printInstalledPlugins(target, output);
    printDisallowedPlugins(target, output);

    return NullElem.getInstance();
  }

  private void printInstalledPlugins(Element target, PrintWriter output) {
    // target is not used here; registered plugins come from Util directly, while disallowed ids
    // are looked up from target.
    Element installedPlugins = Util.getRegisteredPlugins();
    output.println("Registered plugins:");
    if (installedPlugins.getNumChildren() == 0) {
      output.println("<none>");
    } else {
      installedPlugins.print(output, "");
    }
  }

  private void printDisallowedPlugins(Element target, PrintWriter output) {
    Element disallowedIds = Util.getDisallowedPlugins(target);
    output.println("Disallowed plugins ids:");
    if (disallowedIds.getNumChildren() == 0) {
      output.println("<none>");
    } else {
      disallowedIds.print(output, "");
    }
  }

}
