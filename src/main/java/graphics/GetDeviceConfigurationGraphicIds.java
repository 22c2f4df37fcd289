/*
 * Builds the list of graphic ids that show a device's current configuration: a base id, then ids
 * for each input and output, the supply cartridges, duplex support and a connected scanner. eval
 * first looks for a list cached under configuration.graphicIds and runs the helper methods only
 * when that list is absent, then stores their result there. For devices flagged with
 * _hasMultiSupplyCartridge, the cache leaves out cartridge ids, and each call adds one cartridge
 * id chosen from a command sent to the device. The helpers append to one shared list in order, and
 * most catch failures per entry so one bad entry does not stop the rest.
 */
package graphics;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.NoSuchElementException;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

import logging.Severity;
import logging.log;

import util.ObjectModel;

/**
 * Return the GRSI Ids for a device's configuration.
 */
public class GetDeviceConfigurationGraphicIds extends OperationElem {

    public Element eval(Element object, ListElem aArguments) {
        // Starts empty, so if an ObjectStoreException escapes before any id is added, the caller
        // gets this empty list.
        ListElem graphicIds = new ListElem();

        try {

            Element configuration = object.getChild("configuration");
            boolean fSwapSupply = object.getChild("_hasMultiSupplyCartridge")
                    .booleanValue();
            try {
                // A list cached by an earlier call is reused as is; only when this child is
                // missing does the catch below build the list and cache it.
                graphicIds = (ListElem) configuration.getChild("graphicIds");
            } catch (NoSuchElementException e) {

                // Add the base configuration graphic id.
                graphicIds.add(GetGraphicId.get("IDO_BASE", object));

                // Add input graphic ids.
                inputConfiguration(object, configuration, graphicIds);

                // Add output graphic ids.
                outputConfiguration(object, configuration, graphicIds);

                // Add color cartridges graphic ids.
                if (!fSwapSupply) {
                    // With a swap supply cartridge, the cached list leaves out cartridge ids
                    // because the cartridge id is decided on each call further down.
                    colorConfiguration(object, configuration, graphicIds);
                }

                // Add duplex graphic ids
                duplexConfiguration(object, configuration, graphicIds);

                // Add scanner graphic id
                scannerConfiguration(object, graphicIds);

                // Slow operation so cache graphic ids.
                configuration.addChild("graphicIds", graphicIds);
            }

            if (fSwapSupply) {

                // Copied so the per-call cartridge id goes into a new list; adding to the cached
                // list itself would store that id in configuration and append another one on every
                // later call.
                graphicIds = (ListElem) graphicIds.clone();

                // Add the swap supply graphic id.
                String tokenName = "Npa.Request.DranotiaExtension.ReadOverridePrintheadId";
                // Creates the named command, then sends it to this device; the LeftId in the reply
                // picks the cartridge graphic.
                Element command = ObjectStore.callMethod("commands",
                        "newCommand", new ListElem().add(tokenName));
                Element response = ObjectStore.callMethod("commands",
                        "sendCommand", new ListElem().add(object).add(command));
                int leftId = response.getChild("LeftId").intValue();

                // A LeftId of 13 or 61 selects IDO_CART_PHOTO; any other value, for example 7,
                // selects IDO_CART_COLOR.
                if (leftId == 13 || leftId == 61) {
                    graphicIds.add(GetGraphicId.get("IDO_CART_PHOTO", object));
                } else {
                    graphicIds.add(GetGraphicId.get("IDO_CART_COLOR", object));
                }
            }

        } catch (ObjectStoreException e) {
            // The failure is logged, and whatever was built so far is returned instead of being
            // thrown.
            log.write("graphics", Severity.ERROR,
                    "Exception getting configuration graphicIds", e);
        }
        return graphicIds;
    }

    /**
     * Adds the input configuration graphic IDs
     */
    private void inputConfiguration(Element aObject, Element aConfiguration,
            ListElem aGraphicIds) {
        // Each child of inputs.id must carry a name child, which is passed as the extra argument
        // to the IDO_# lookup.
        ElementIterator iter = aConfiguration.getChild("inputs").getChild("id")
                .iterator();
        while (iter.hasNext()) {
            // The try sits inside the loop, so a failed lookup skips only this input.
            try {
                Element graphicId = null;
                String name = iter.next().getChild("name").stringValue();
                // Should we not retrieve this graphic Id?
                if (aObject.getChild("_hideInputGraphicId").hasChild(name)) {
                    // Names listed under _hideInputGraphicId get no graphic.
                    continue;
                }
                graphicId = GetGraphicId.get("IDO_#", aObject, name);
                // A null or zero id means there is no graphic for this name, so nothing is added.
                if ((graphicId != null) && (graphicId.intValue() != 0)) {
                    aGraphicIds.add(graphicId);
                }
            } catch (ObjectStoreException e) {
            }
        }
    }

    /**
     * Adds the output configuration graphic IDs
     */
    private void outputConfiguration(Element aObject, Element aConfiguration,
            ListElem aGraphicIds) {
        // Same pattern as the inputs, over outputs.id, but with no hide list.
        ElementIterator iter = aConfiguration.getChild("outputs")
                .getChild("id").iterator();
        while (iter.hasNext()) {
            try {
                Element graphicId = null;
                String name = iter.next().getChild("name").stringValue();
                graphicId = GetGraphicId.get("IDO_#", aObject, name);
                if ((graphicId != null) && (graphicId.intValue() != 0)) {
                    aGraphicIds.add(graphicId);
                }
            } catch (ObjectStoreException e) {
            }
        }
    }

    /**
     * Adds the color configuration graphic IDs
     */
    private void colorConfiguration(Element aObject, Element aConfiguration,
            ListElem aGraphicIds) {
        ElementIterator iter = aConfiguration.getChild("supplies")
                .getChild("name").iterator();
        while (iter.hasNext()) {
            try {
                Element graphicId = null;
                // nextName reads the key of the supplies.name entry before next moves past it; the
                // supply name comes from this key, not from the entry's value.
                String name = iter.nextName();
                iter.next();
                    
                graphicId = GetGraphicId.get("IDO_CART_#", aObject, name);
                if (graphicId != null && graphicId.intValue() != 0) {
                    aGraphicIds.add(graphicId);
                }
            } catch (ObjectStoreException e) {
            }
        }
    }

    /**
     * Adds the duplex configuration graphic IDs
     */
    private void duplexConfiguration(Element aObject, Element aConfiguration,
            ListElem aGraphicIds) {

        try {
            Element graphicId = null;
            Element summary = aConfiguration.getChild("summary");
            Element duplexCapabilities = summary
                    .getChild("duplexCapabilities");
            // One IDO_DUPLEX id is added if either long-edge or short-edge duplex is supported.
            if (duplexCapabilities.getChild("longEdge").booleanValue()
                    || duplexCapabilities.getChild("shortEdge").booleanValue()) {
                graphicId = GetGraphicId.get("IDO_DUPLEX", aObject);
                aGraphicIds.add(graphicId);
            }
        } catch (ObjectStoreException e) {
            // A missing or unreadable duplex summary is logged at information level with the
            // device, and no duplex id is added.
            ObjectModel.logWithDevice(aObject, "graphics", Severity.INFORMATION, "Problem getting duplex information.", e);
        }
    }

    /**
     * Walks connectedDevices, treats each entry's name as an object store id, and adds at most one
     * scanner id.
     */
    static void scannerConfiguration(Element aObject, ListElem aGraphicIds) {

        ElementIterator iterator = aObject.getChild("connectedDevices")
                .iterator();
        while (iterator.hasNext()) {
            // A NoSuchElementException from this entry is ignored and the loop moves on; an
            // ObjectStoreException is logged and the loop also moves on.
            try {
                String familyId = iterator.next().getChild("name")
                        .stringValue();
                if (ObjectStore.getAttribute(familyId,
                        "capabilities.scanning").booleanValue()) {
                    Element graphicId = null;
                    Element scannerInfo = ObjectStore.callMethod(familyId,
                            "getScannerInfo", new ListElem());
                    // Non-empty scanner info names its own graphic id; an empty result falls back
                    // to IDO_SCANNER_GENERIC.
                    if (scannerInfo.getNumChildren() > 0) {
                        graphicId = GetGraphicId.get(scannerInfo.getChild(
                                "graphicId").stringValue(), aObject);
                    } else {
                        graphicId = GetGraphicId.get("IDO_SCANNER_GENERIC",
                                aObject);
                    }
                    aGraphicIds.add(graphicId);
                    // Only the first device that can scan counts.
                    break;
                }
            } catch (NoSuchElementException e) {
            } catch (ObjectStoreException e) {
                log.write("graphics", Severity.ERROR,
                        "Exception getting scanner configuration", e);
            }
        }
    }
}
