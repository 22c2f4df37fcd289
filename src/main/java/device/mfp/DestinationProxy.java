package device.mfp;

import core.Element;

/** Reads and changes one kind of entry (destination, font) kept on a device. */
public interface DestinationProxy {
    /**
     * Each method takes the device holding the entries and that operation's parameters.
     */
    Element add(Element device, Element parameters);

    Element modify(Element device, Element parameters);

    Element get(Element device, Element parameters);

    Element remove(Element device, Element parameters);

    Element removeAll(Element device, Element parameters);
}
