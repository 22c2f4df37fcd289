/*
 * Reads and writes destination tables stored on the device as numbered text attributes, one row
 * per attribute "<name>.1", "<name>.2" and so on. get reads rows one request at a time until one
 * comes back empty and parses each "KEY=value;KEY=value" string into a map. set writes a single
 * value into the ".1" slot. holdsRowSeparator and rowExists let subclasses check input before they
 * write.
 */
package device.mfp.destinationImpl;

import com.dranotia.ctt.mvp.command.Command;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectStore;
import core.StringElem;

import java.util.StringTokenizer;

abstract class AbstractMaulDestinationProxy extends AbstractDestinationProxy {

    /**
     * Example: attribute "X" probes "X.1", "X.2", ...; if "X.1" holds "NAME=a;ADDR=b" and "X.2" is
     * empty, the result is one map {NAME=a, ADDR=b} at index 0.
     */
    public Element get(Element device, Element parameters) {
        String attribute = parameters.getChild(0).stringValue();
        Element result = new ListElem();

        // The loop has no bound. It ends at the first empty value or when either exception type is
        // thrown, returning the rows read so far.
        try { for(int i = 1; ; i++) {
            String probe = attribute + "." + i;

            Command command = (Command) ObjectStore.callMethod(
                    "commands",
                    "newCommand",
                    new ListElem().add("Navm.Request.Read")
            );

            command.setAttribute(probe, null);

            Element maulResponse = ObjectStore.callMethod(
                    "commands",
                    "sendCommand",
                    new ListElem().add(device).add((Element)command)
            );
            
            String value = maulResponse.getChild(probe).getChild("value").stringValue();

            // An empty value marks the end of the table, so rows after a gap are not read.
            if(value.equals("")) {
                break;
            }

            Element entry = new MapElem();

            StringTokenizer bindings = new StringTokenizer(value, ";");
            while(bindings.hasMoreTokens()) {
                String binding = bindings.nextToken();
                // A binding without "=" or with nothing after it, like "KEY=", makes the second
                // nextToken throw java.util.NoSuchElementException, ending the whole read at this
                // row.
                StringTokenizer atoms = new StringTokenizer(binding, "=");
                entry.addChild(atoms.nextToken(), new StringElem(atoms.nextToken()));
            }

            result.addChild(i-1, entry);

        } } catch(NoSuchElementException e) {
        } catch(java.util.NoSuchElementException e) {}
        
        return result;
    }

    /**
     * parameters is [attribute name, value]; the value always goes to slot ".1", and the raw
     * device reply is returned.
     */
    public final Element set(Element device, Element parameters) {
        String attribute = parameters.getChild(0).stringValue() + "." + "1";
        
        Command command = (Command) ObjectStore.callMethod(
                "commands",
                "newCommand",
                new ListElem().add("Navm.Request.Write")
        );
        
        String value = parameters.getChild(1).stringValue();
        command.setAttribute(attribute, value);
        
        Element maulResponse = ObjectStore.callMethod(
                "commands",
                "sendCommand",
                new ListElem().add(device).add((Element)command)
        );

        return maulResponse;
    }

    /**
     * MaulDestination utils
     */
    
    /**
     * True when a value holds ';', the row separator: written into a row, the value would end
     * there and its rest would be read as further keys, such as the server.
     */
    protected static boolean holdsRowSeparator(Element parameters) {
        for (ElementIterator i = parameters.iterator(); i.hasNext();) {
            if (i.next().stringValue().indexOf(';') >= 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The get called here is the subclass override, which supplies its own attribute and a "Name"
     * key on each row; the empty list is not read there. Each call reads the whole table from the
     * device, and names match exactly.
     */
    protected boolean rowExists(Element device, Element name) {
        Element ret = get(device, new ListElem());

        String nameStr = name.stringValue();
        boolean found = false;
                
        for (int i = 0; i < ret.getNumChildren(); i++) {
            if (ret.getChild(i).getChild("Name").stringValue().equals(nameStr)) {
                found = true;
                break;
            }
        }
        
        return found;

    }
    
}
