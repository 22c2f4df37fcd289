package util;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NonterminalElem;

import java.util.Hashtable;

/** Helpers for lists and device variable data. */
public class Variable
{
    /** Adds the element to the list unless an equal element (maps: same content) is in it. */
    public static void addUniquelyToList(ListElem list, Element element)
    {
        // The scan is linear, so adding n elements one at a time costs on the order of n²
        // comparisons.
        ElementIterator i = list.iterator();
        while (i.hasNext()) {
            Element e = i.next();
            // Nonterminal elements are compared by their printed form, so two with the same
            // content count as duplicates even when equals says they differ.
            if (e.equals(element) || (e instanceof NonterminalElem && element instanceof NonterminalElem
                    && e.print("").equals(element.print(""))))
                return;
        }
        list.add(element);
    }

    /**
     * Renames the variables of a device response (variable name -> value) to the names the
     * table maps them to (the setting asked for); a variable not in the table keeps its name.
     */
    public static Element reorganizeData(Element response, Hashtable names)
    {
        // A new map is built, and the response is not modified.
        MapElem result = new MapElem();
        ElementIterator i = response.iterator();
        while (i.hasNext()) {
            String name = i.nextName();
            Object setting = names.get(name);
            result.addChild(setting != null ? setting.toString() : name, i.next());
        }
        return result;
    }
}
