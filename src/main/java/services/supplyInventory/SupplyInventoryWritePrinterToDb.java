package services.supplyInventory;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import logging.Severity;

import services.alertBasedServices.DatabaseWriter;

import transport.rules.CommunicationException;

import util.DataManipulation;
import util.ObjectModel;

/**
 * A method class that is used for exporting a printer supply inventory
 * to a database.
 *
 */
public class SupplyInventoryWritePrinterToDb extends OperationElem {
    /** The identity of the logging facility. */
	private static final String LoggingId = "objectModel.services.supplyInventory";
    private static final String ExternalizeError =
        "SupplyInventory, problem externalizing printer information.";
    private static final String CommError =
        "CommunicationException in SupplyInventoryWritePrinterToDb.";
    private static final String ExceptionError =
        "SupplyInventoryWritePrinterToDb exception";
    
    private static final String PrinterDataExternalizer =
        "databaseMapper.SupplyInventory.selectiveExternalize";

    private static final String DatabaseWriterPrinter =
        "databaseMapper.SupplyInventory._DatabaseWriter";

    private static final String DatabaseWriterStaticData =
        DatabaseWriterPrinter + ".dbTreeStaticData";
    
    /**
     * Percentage reported when a supply's level is unknown.
     */
    private static Element _DEFAULT_PERCENTAGE = new IntegerElem(-1);
    
    /**
     * Returns {"result", "data"}; "result" is false when the device is missing or any step throws,
     * and data may be null.
     */
    public Element eval(Element oid, ListElem args) throws ObjectStoreException
    {
        Element device = null;
        Element resultData = null;
        BooleanElem result = BooleanElem.TRUE;
        try
        {
            // Check for the existence of the element in the object store.
            try {
                // The device id is looked up under "globals."; an absent device leaves device null
                // and the result false.
                device = ObjectStore.getElement("globals." + args.getChild(0).stringValue());
            }
            catch (NoSuchElementException nsee) { }
            // If it exists, collect the data and write it to the database;
            // otherwise do nothing.
            if (device != null) {
                // Where all the data is going.
                Element databaseWriterId = args.getChild(1);
                
                Element timeData = args.getChild(2);
                
                // we need to massage all the data so we can move it into the addChild
                Element data;
                // This is the structure we use.
                Element externalized = null;
                Element elementSpec =
                    ObjectStore.getAttribute(PrinterDataExternalizer);
                try {
                    externalized = DataManipulation
                        .selectiveExternalize(device, elementSpec);
                }
                catch (ObjectStoreException ose) {
                    ObjectModel.logWithDevice(
                    		device, LoggingId, Severity.ERROR,
                                ExternalizeError, ose);
                    // Rethrown as a plain exception, so it reaches the general handler and the
                    // result is false.
                    throw new ObjectStoreException(ExternalizeError);
                }
                // If there is supply inventory stuff available.
                try {
                    // Feedback failure is only logged; the database write still goes ahead with
                    // resultData null.
                    resultData = generateSupplyInventoryFeedback(device, externalized);
                } catch (ObjectStoreException ose) {
                    ObjectModel.logWithDevice(device, LoggingId, Severity.ERROR,
                                "Problem adding supply inventory stuff.", ose);
                }
                // Transform the device properties for the database.
                data = DataManipulation.transformElementTree(
                            externalized,
                            ObjectStore.getAttribute(DatabaseWriterPrinter),
                            device);
                // create Source and add device id and timestamp
                preDatabaseWriter(data, databaseWriterId, device, timeData);
                // Build the address information for the log.
                String addressInfo = "";
                // The log label has the form "<name|address>", with "unknown address" when no
                // display string exists.
                addressInfo = "<" + device.getName() + "|";
                try {
                    Element addresses = device.getChild("getAddress");
                    addressInfo += addresses
                          .getChild("transportAddress")
                          .getChild("getDisplayString")
                          .stringValue();
                }
                catch (ObjectStoreException ose) {
                    // This just is not there.
                    addressInfo += "unknown address";
                }
                addressInfo += ">";
                // Do the final formatting and the push
                ObjectStore.callRule("_DatabaseWriter", new ListElem()
                    .add(databaseWriterId)              // where to put it
                    .add(data)                          // data formatted for database
                    .add("SupplyInventory")          	// link host ID for log
                    .add(addressInfo)                   // addressInfo for log
                   );
            }
            else {
                result = BooleanElem.FALSE;
            }
        }
        catch (CommunicationException ce) {
            ObjectModel.logWithDevice(device,
                    LoggingId, Severity.INFORMATION, CommError);
            // In this case, the tables are not created appropriately.
            result = BooleanElem.FALSE;
        }
        catch (Exception e) {
            ObjectModel.logWithDevice(device,
                    LoggingId, Severity.ERROR, ExceptionError, e);
            // In this case, the tables are not created appropriately.
            result = BooleanElem.FALSE;
        }
        // This is the result for the method.
        Element rval = new MapElem();
        rval.addChild("result",result);
        rval.addChild("data",resultData);
        return rval;
    }
    // Adds the device id, the time data and the static data to the
    // transformed tree before it is written.
    private void preDatabaseWriter(Element data,
                                   Element databaseWriterId,
                                   Element device,
                                   Element timeData) {
        // The device id to be added to the tables.
        StringElem deviceId = new StringElem(device.getName());
        
        // The RAWSUPPLYINV table needs the device id.
        Element rawSupplyInv = data.getChild(0).getChild("RAWSUPPLYINV");
        // The device id and the time fields must be added before the static data merge and
        // pushDataDownward, so they reach every table.
        rawSupplyInv.addChild("DEVICE_ID VARCHAR2(255)",deviceId);
        
        // Now we have to add the timeData as well.
        DataManipulation.mergeTreeData(rawSupplyInv,timeData,true,true);
        
        Element startTime = timeData.getChild("START_TIME_UTC NUMBER(10)");
        
        try {
            // Add the device id and start time to every entry of
            // every container.
            ElementIterator containerIterator = data.getChild(1).iterator();
            while (containerIterator.hasNext()) {
                // nextName advances the iterator to the entry that next() returns; the name itself
                // is not needed.
                containerIterator.nextName();
                Element container = containerIterator.next();
                
                // stick the device id element in
                ElementIterator leafIterator = container.iterator();
                while (leafIterator.hasNext()) {
                    Element leaf = leafIterator.next();
                    // The same deviceId and startTime elements are shared by every leaf.
                    leaf.addChild("DEVICE_ID VARCHAR2(255)",deviceId);
                    leaf.addChild("START_TIME_UTC NUMBER(10)",startTime);
                }
            }
        }
        catch (NoSuchElementException nsee) {
        	// Absolutely no containers under Properties.
        }

        // now lets get the other data
        Element staticData =
            ObjectStore.getAttribute(DatabaseWriterStaticData);
        DataManipulation.mergeTreeData(data, staticData,false,false);
        // Push the data down to all the tables.
        DatabaseWriter.pushDataDownward(data);
    }
    
    /**
     * Generate the stuff for the feedback table.
     * The result holds the device addresses under "address" and, under
     * "supplyStatus", an entry per supply id with its "name" and
     * "percentFull" (-1 when the level is not known).
     */
    private Element generateSupplyInventoryFeedback(
        Element device,
        Element externalized
    ) {
        Element result = new MapElem();
        Element feedback = result;
        // These are the addresses for the device.
        Element addresses = device.getChild("getAddresses");
        feedback.addChild("address", (Element)addresses.clone());
        try {
            Element supplyStatus = externalized.getChild("status")
                .getChild("supplyStatus");
            Element supplyDescription = externalized.getChild("configuration")
                .getChild("supplies");
            // We also need a subset of these data.
            Element supplyStuff = new MapElem();
            // For all the ids, end up with one element that looks like
            // the name/sub-element from the supply description
            ElementIterator supplyIterator = supplyDescription.getChild("id").iterator();
            while (supplyIterator.hasNext()) {
                // Supply ids must be numeric names; a non-numeric one throws
                // NumberFormatException.
                int id = Integer.parseInt(supplyIterator.nextName());
                Element supplyDesc = supplyIterator.next();
                Element fed = new MapElem();
                // The description
                fed.addChild("name", supplyDesc.getChild("name"));
                try {
                    // Status is matched by the same numeric id as the description.
                    Element supplyStatusId = supplyStatus.getChild(id);
                    fed.addChild("percentFull", supplyStatusId.getChild("percentFull"));
                } catch (ObjectStoreException ose) {
                    // The level of this supply is not known.
                    fed.addChild("percentFull", _DEFAULT_PERCENTAGE);
                }
                supplyStuff.addChild(id, fed);
            }
            feedback.addChild("supplyStatus", supplyStuff);
            return result;
        } catch (ObjectStoreException ose) {
            // We do not have any supply inventory data for this device yet.
            ObjectModel.logWithDevice(
            		device, LoggingId, Severity.WARNING, "Problem getting supply inventory feedback.", ose);
        }
        // Without status or configuration data, the result holds only the addresses.
        return result;
    }
}
