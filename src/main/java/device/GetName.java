package device;

import core.Element;
import core.ListElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

/**
 * Operation "getName" of a device: the model name the device reports
 * (configuration.summary.modelName), or its name in the object store when it reports none.
 */
public class GetName extends OperationElem {
    public Element eval(Element device, ListElem args) {
        try {
            // Any failure on the configuration.summary.modelName path that arrives as
            // ObjectStoreException falls back to the object-store name below.
            return new StringElem(device.getChild("configuration").getChild("summary").getChild("modelName").stringValue());
        } catch (ObjectStoreException e) {
            return new StringElem(ObjectStore.getName(device));
        }
    }
}
