/*
 * Builds a name/id lookup map of the interpreters listed in a device's comma-separated SNMP value
 * and caches it on the element under this object's name. Ids are assigned from 0 in list order. If
 * reading or parsing fails, the map is still attached, holding only the entries added before the
 * failure.
 */
package device.snmpPrinter;

import core.Element;
import core.IntegerElem;
import core.LazyEvalElem;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import device.NameIdMap;

import java.util.StringTokenizer;

import util.Debug;
import util.ObjectModel;

public class ConfigLxkInterpreters extends LazyEvalElem {

    public Element eval (Element element, ListElem args) {
	Element device = ObjectModel.getDevice(element);

	MapElem interpreters = new MapElem();
	MapElem names = new MapElem();
	MapElem ids = new MapElem();
	interpreters.addChild("name", names);
	interpreters.addChild("id", ids);

	String attribute = getName();
	try {
            String interpreterString = SnmpParse.parseSnmpValue(device, device.getChild("_parseData").getChild(attribute), false);

	    StringTokenizer st =  new StringTokenizer(interpreterString, ",");
	    int j = 0;
	    while (st.hasMoreTokens()) {
		// Tokens are trimmed, so "PCL, PostScript" gives "PCL" with id 0 and "PostScript" with id
		// 1.
		String interpreter = st.nextToken().trim();
		
		Element entry = new MapElem();
		entry.addChild("name", new StringElem(interpreter));
		entry.addChild("id", new IntegerElem(j++));
		NameIdMap.addItem(interpreters, entry);
	    }
	} catch (Exception e) {
	    Debug.DUMP(e);
	}
	
	element.addChild(attribute, interpreters);

	return element.getChild(attribute);
    }
}
