/*
 * Routes a generic operation call to one of five destination operations and supplies defaults that
 * refuse each one. eval resolves the target to its device through ObjectModel, reads the operation
 * name and its argument list, and calls the matching method. Subclasses override only the
 * operations their destination type supports; any operation left as is throws
 * NotSupportedException naming the concrete class.
 */
package device.mfp.destinationImpl;

import core.Element;
import core.ListElem;
import core.NotSupportedException;
import core.ObjectStoreException;
import core.OperationElem;

import device.mfp.DestinationProxy;

import util.ObjectModel;

/**
 * Package-private base; eval is final, so every subclass shares this dispatch and differs only in
 * the five operation methods.
 */
abstract class AbstractDestinationProxy extends OperationElem implements DestinationProxy {
    
    /**
     * Default for each of the five operations: throw, so eval reports an unsupported call instead
     * of returning null.
     */
    public Element add(Element device, Element parameters) {
        throw new NotSupportedException("add() not supported on " + getClass().getName());
    }

    public Element modify(Element device, Element parameters) {
        throw new NotSupportedException("modify() not supported on " + getClass().getName());
    }

    public Element get(Element device, Element parameters) {
        throw new NotSupportedException("get() not supported on " + getClass().getName());
    }

    public Element remove(Element device, Element parameters) {
        throw new NotSupportedException("remove() not supported on " + getClass().getName());
    }

    public Element removeAll(Element device, Element parameters) {
        throw new NotSupportedException("removeAll() not supported on " + getClass().getName());
    }

    /**
     * Dispatches on parameters[0] (method name: add, modify, get, remove or removeAll) with
     * parameters[1] as the method's own argument list; the target is first resolved to its
     * device. Any other name throws ObjectStoreException.
     */
    public final Element eval(Element target, ListElem parameters) {
        Element device = ObjectModel.getDevice(target);
        String method = parameters.getChild(0).stringValue();
        // The cast fails with ClassCastException if the second parameter is not a list.
        ListElem methodParameters = (ListElem) parameters.getChild(1);
        Element result = null;

        if("add".equals(method)) {
            result = add(device, methodParameters);
        } else if("modify".equals(method)) {
            result = modify(device, methodParameters);
        } else if("get".equals(method)) {
            result = get(device, methodParameters);
        } else if("remove".equals(method)) {
            result = remove(device, methodParameters);
        } else if("removeAll".equals(method)) {
            result = removeAll(device, methodParameters);
        } else {
            // Names are matched exactly and case-sensitively, so "Get" lands here.
            throw new ObjectStoreException("Unknown method requested: " + method);
        }
        
        return result;
    }
    
}
