package session;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

/**
 * The methods of a persistent-data object (the rule GetPersistentData names one, e.g. "global" or
 * "user"): getData(section, key) answers the value kept under section.key and throws when there is
 * none; putData(section, key, value) keeps it and sends the event "section.key" with the value,
 * then the event of each enclosing key with what it now holds (a key may be dotted:
 * putData("MarkVision", "CustomViews.CustomView1", v) also sends "MarkVision.CustomViews").
 */
public class PersistentData extends OperationElem {
    private final boolean _put;

    public PersistentData(ListElem args) {
        // Any first argument other than "putData" builds a reader. The operation name is read once
        // here, not on every call.
        _put = args.getChild(0).stringValue().equals("putData");
    }

    public Element eval(Element self, ListElem args) throws ObjectStoreException {
        String path = args.getChild(0).stringValue() + "." + args.getChild(1).stringValue();
        if (!_put)
            return ObjectStore.evalElement(self, path);
        // The value is stored before the loop, so every event reads the state after the write.
        ObjectStore.setAttribute(self, path, args.getChild(2));
        int section = path.indexOf('.');
        // For "MarkVision.CustomViews.CustomView1" the loop sends the full path, then
        // "MarkVision.CustomViews", and stops at the first dot, so the bare section is never sent.
        for (int end = path.length(); end > section; end = path.lastIndexOf('.', end - 1))
            ObjectStore.callMethod(self, "notifyObservers",
                    new ListElem().add(path.substring(0, end)).add(ObjectStore.evalElement(self, path.substring(0, end))));
        return NullElem.getInstance();
    }
}
