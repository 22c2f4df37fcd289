package commands;

import com.dranotia.ctt.mvp.command.CommandFactory;

import core.Element;
import core.ListElem;
import core.OperationElem;

/**
 * Operation "commands.newCommand": a new request named by the first argument (for example
 * "Npa.Request.DranotiaExtension.ReadWriteVariables.GetCurrentFont" or "Snmp.Request.Read"),
 * whose attributes the caller then sets.
 */
public class NewCommand extends OperationElem {
    /**
     * Only the first argument is read, as the request name; any further arguments are ignored.
     */
    public Element eval(Element context, ListElem args) {
        return (Element) CommandFactory.getInstance().newRequest(args.getChild(0).stringValue());
    }
}
