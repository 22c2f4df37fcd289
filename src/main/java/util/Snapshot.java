package util;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.ObjectElem;
import core.ObjectStore;
import core.OperationElem;

import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Writes a snapshot of the system components to a PrintWriter, in the
 * order given by the _order property of the snapshot properties file.
 *
 * usage:
 *         snapshot PrintWriter [getOrder]
 */

public class Snapshot extends OperationElem {

    /**
     * name and location of the resource file that contains the names
     * of the rules to run for each snapshot component.
     */
    private static final String SNAPSHOT_PROPERTIES = "snapshot.properties";


    /**
     * Overrides OperationElem.eval(). Performs the snapshot.
     *
     * @param element unused
     * @param args    the PrintWriter to write to, optionally followed by "getOrder"
     */
    public Element eval(Element element, ListElem args)
    {

        // The first argument must wrap a PrintWriter, otherwise the cast throws.
        java.io.PrintWriter output = (java.io.PrintWriter)args.getChild(0).objectValue();  // A PrintWriter

        java.util.Properties rules = new java.util.Properties();  // list of rules to run
        ListElem order = new ListElem();  // order to run the above listed

        // if second arg = "getOrder" rather than running a snapshot,
        // then print the order and don't run anything.
        boolean getOrderOnly = false;
        // A missing second argument throws, which leaves getOrderOnly false.
        try {
            if (args.getChild(1).stringValue().equals("getOrder")) {
                getOrderOnly = true;
            }
        } catch (Exception e) {
            // ignore any "error" because the 2nd parm is optional
        }
        // A false result means either the order was only printed or an error was already written
        // to the output, so nothing runs.
        if (processSnapshotOrder(rules, order, output, getOrderOnly)) {
            executeSnapshot (rules, order, output);
        }
        return NullElem.getInstance();
    }


    /**********************************************************************
     * Private methods
     **********************************************************************/


    /**
     * Runs each snapshot component in the given order.
     */
    private void executeSnapshot (java.util.Properties skProp, ListElem order, java.io.PrintWriter out)
    {
        String skRuleName = new String();
        // Each component runs in its own try block, so one failure is printed and the loop goes on
        // to the next.
        for (ElementIterator el = order.iterator() ; el.hasNext() ; ) {
            try {
                skRuleName = el.next().stringValue();

                // banner for each snapshot component
                out.println("*****************************************");
                out.println(skRuleName);
                out.println("*****************************************");

                // The names "devices", "memory" and "environment" are handled here in any case;
                // every other name must be a key in the properties file.
                if (skRuleName.toLowerCase().equals("devices")) {

                    // deviceFactory.devices
                    Element element = ObjectStore.getAttribute("deviceFactory", "devices");
                    // The cast assumes the attribute is a MapElem; anything else throws and is
                    // printed as the component's output.
                    out.println("deviceFactory.devices (" + ((MapElem)element).getNumChildren() + "):");
                    for (ElementIterator i = element.iterator(); i.hasNext(); ) {

                        out.println("  " + i.nextName()); // device type
                        // The value must still be consumed to move the iterator on, even though
                        // only the name is printed.
                        i.next(); // the list of devices of this type
                    }

                    // deviceRefinery.devices
                    element = ObjectStore.getAttribute("deviceRefinery", "devices");
                    out.println("deviceRefinery.devices (" + ((MapElem)element).getNumChildren() + "):");
                    for (ElementIterator i = element.iterator(); i.hasNext(); ) {

                        out.println("  " + i.nextName()); // device type
                        i.next(); // the list of devices of this type
                    }

                } else if (skRuleName.toLowerCase().equals("memory")) {

                    // memory
                    out.println("Total Memory = "+NumberFormat.getNumberInstance().format(Runtime.getRuntime().totalMemory())+" bytes");
                    out.println("Free Memory  = "+NumberFormat.getNumberInstance().format(Runtime.getRuntime().freeMemory()) +" bytes");

                } else if (skRuleName.toLowerCase().equals("environment")) {

                    // environment

                    // version & build number
                    Element version = ObjectStore.callRule ("version", new ListElem());
                    version.print(out,"Version");
                    Element buildVersion = ObjectStore.callRule ("_buildVersion", new ListElem());
                    buildVersion.print(out,"Build");

                    // some java environment
                    out.println("");  // blank line
                    Properties p = System.getProperties();

                    for (Enumeration allProp = p.propertyNames();allProp.hasMoreElements();) {
                        String name = (String)allProp.nextElement();
                        out.println(name+"="+p.getProperty(name));
                    }

                } else {
                    // A name missing from the file makes getProperty return null, and the
                    // NullPointerException is printed by the catch below.
                    String ruleToCall = skProp.getProperty(skRuleName).trim();
                    if (ruleToCall.length() == 0) {
                        out.println(skRuleName +
                            " has no rule to call in " + SNAPSHOT_PROPERTIES);
                    } else {
                        // The rule receives the PrintWriter wrapped as its only argument.
                        ObjectStore.callRule (ruleToCall,
                             new ListElem().add(new ObjectElem(out)));
                    }
                }
                out.println(" "); // blank line
            } // end try
            catch (Exception e) {
                out.println(e);
            }
        } // end for
    }


    /**
     * Reads the properties file to determine in what order to run
     * the snapshot components.
     * @param out   Where to print error messages
     * @return true if it was able to process the snapshot order
     */
    private boolean processSnapshotOrder(java.util.Properties skProp, ListElem order,
            java.io.PrintWriter out, boolean getOrderOnly) {

        //load the snapshot properties
        try {
            java.io.InputStream str =
                 ResourceLoader.getResourceAsStream(SNAPSHOT_PROPERTIES);
            skProp.load(str);
        } catch (Exception e) {
            out.println ("util.Snapshot.processSnapshotOrder() cannot "+
                "load file " + SNAPSHOT_PROPERTIES + " because " + e);
            return false;
        }

        // figure out the order we want to run the snapshot components
        String skOrder = null;
        // Names are read from a copy, while values are still taken from the loaded table.
        Properties skPropCopy = (Properties)skProp.clone();
        Enumeration e = skPropCopy.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            // The key match ignores case, so "_Order" works too; the first such key found is the
            // one used.
            if (key.startsWith("_") && "_order".equals(key.toLowerCase())) {
                try {
                    skOrder = skProp.getProperty(key);
                    if (getOrderOnly) {
                        // caller just wants to know the order
                        out.println(skOrder);
                        // Returning false keeps eval from running any component.
                        return false;
                    }
                    StringTokenizer st = new StringTokenizer(skOrder, ",");
                    while (st.hasMoreTokens()) {
                        // Entries are comma separated and trimmed, and empty entries are kept as
                        // names.
                        order.add(st.nextToken().trim());  // save the order
                    }
                    return true;
                } catch (Exception ee) {
                }
            } // end if
        } //end while

        out.println("util.Snapshot.processSnapshotOrder() could not get _order " +
            "property from file " + SNAPSHOT_PROPERTIES);
        return (false);
    }
}
