package services.statistics;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NonterminalElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import database.DbDriverManager;

import logging.Severity;
import logging.log;

import services.alertBasedServices.DatabaseWriter;

import transport.rules.CommunicationException;

import util.DataManipulation;
import util.ObjectModel;
import util.Parameter;
import util.PersistentQueue;

public class StatisticsWriteToFileSystem extends OperationElem {
	
	private static final String LoggingId = "objectModel.services.statistics";
	
	private static final String ExternalizeError		= 
				"Statistics, problem externalizing statistical information.";
	private static final String CommError				= 
				"CommunicationException in StatisticsWriteToFileSystem.";
	private static final String ExceptionError			= 
				"StatisticsWriteToFileSystem exception";
	private static final String PrinterDataExternalizer			= 
				"databaseMapper.Statistics.selectiveExternalize";
	private static final String DatabaseWriterPrinter			= 
				"databaseMapper.Statistics._DatabaseWriter";
	private static final String DatabaseWriterStaticData			= 
				"databaseMapper.Statistics._DatabaseWriter.dbTreeStaticData";
	private static final String PrintServerDataExternalizer		= 
			"databaseMapper.Statistics.selectiveExternalizePrintServer";
	private static final String DatabaseWriterPrintServer		= 
			"databaseMapper.Statistics._DatabaseWriterPrintServer";

	public Element eval(Element context, ListElem op)
		throws ObjectStoreException
	{
	    Element device = null;
		BooleanElem isSuccess = BooleanElem.TRUE;
		
		try {
			//try to retrieve the device; if it doesn't exist the result is FALSE
			try {
				// A device name that does not resolve leaves device null, so eval returns FALSE
				// without logging.
				device = ObjectStore.getElement("globals." + op.getChild(0).stringValue());
			} catch (core.NoSuchElementException e) {}
			
			if (device != null) {
				Element options = op.getChild(1);

				// A status ping runs on the device before its data is externalized, so the
				// statistics reflect the state after the ping.
				ObjectStore.callRule("StatusPing",new ListElem().add(ObjectStore.getName(device)));
				
				//do the selectiveExternalize on the printer data
				Element attr = ObjectStore.getAttribute(PrinterDataExternalizer);
				Element invertedTree = null;
				try {
					invertedTree = DataManipulation.selectiveExternalize(device, attr);
				} catch (ObjectStoreException e) {
					// re-throw with a more helpful error message.
					ObjectModel.logWithDevice(device, LoggingId, Severity.ERROR, ExternalizeError, e);
					throw new ObjectStoreException(ExternalizeError);
				}

				//do selectiveExternalize on the perm attributes of the print server
				Element printServerAttr = ObjectStore.getAttribute(PrintServerDataExternalizer);
				Element invertedTreePrintServer = null;
				Element printServer = null;
				try {
					printServer = device.getChild("_printServerWeAreTalkingThrough");
					invertedTreePrintServer = DataManipulation.selectiveExternalize(printServer, printServerAttr); 
				} catch (ObjectStoreException e) {
					// re-throw with a more helpful error message.
					if (printServer != null) {
						ObjectModel.logWithDevice(printServer, LoggingId, Severity.ERROR, ExternalizeError, e);
					} else {
						log.write(LoggingId, Severity.ERROR,
								ExternalizeError, e);
					}
					throw new ObjectStoreException(ExternalizeError);
				}

				//in order the get the inverted tree in the format that we want it, transform it
				invertedTree = DataManipulation.transformElementTree(invertedTree,
						ObjectStore.getAttribute(DatabaseWriterPrinter),device);
				
                // The print-server tree is transformed without a device and merged into the
                // printer tree, so the queued item carries data for both.
                DataManipulation.mergeTreeData(invertedTree, 
                        DataManipulation.transformElementTree(invertedTreePrintServer,
            			ObjectStore.getAttribute(DatabaseWriterPrintServer),null), true, true);
                
                // Zero-valued RAWSTATSPAPER rows are filtered before preFileWriter runs, so the
                // split in preFileWriter only ever sees paper statistics that still have at least
                // one non-zero data item.
                filterZeroPaper(invertedTree,"RAWSTATSPAPER");

                preFileWriter(invertedTree, device, options);
				
                //grab the address of the device and piece together the divider string
				String divider = "<" + device.getName() + "|";
				
				// If the address chain cannot be resolved, the divider still reads "<name|unknown
				// address>".
				try {
					divider += device.getChild("getAddress").getChild("transportAddress").getChild("getDisplayString").stringValue();
				} catch (ObjectStoreException e) {
					divider += "unknown address";
				}
				divider += ">";
				
				//this the object we put on the queue
				//[<stats>,"Statistics",<divider>]
				ListElem toQueue = new ListElem()
						.add(invertedTree)
						.add("Statistics")
						.add(divider);
				
				// The queued item has the form [stats, "Statistics", divider]. TRUE is returned
				// once it is queued, not once it is written.
				PersistentQueue.getInstance("PrinterStatistics").put(toQueue);
				
			} else {
				isSuccess = BooleanElem.FALSE;
			}
			
		} catch (CommunicationException e) {
			// Communication failures are logged only at INFORMATION and make eval return FALSE.
			ObjectModel.logWithDevice(device, LoggingId, Severity.INFORMATION, CommError);
			isSuccess = BooleanElem.FALSE;
		} catch (Exception e) {
			ObjectModel.logWithDevice(device, LoggingId, Severity.ERROR, ExceptionError, e);
			isSuccess = BooleanElem.FALSE;
		}
		return isSuccess;
	}

	private void preFileWriter(Element treeAfterTransformation, Element device, Element options) {
		StringElem deviceId = new StringElem(device.getName());
		
		//add static information from the device table to the root of tree
		Element rawPrnStats = treeAfterTransformation.getChild(0).getChild("RAWPRNSTATS");
		// Child 0 must hold RAWPRNSTATS; if it is missing, the exception goes up to eval and is
		// logged there as a failure.
		rawPrnStats.addChild("DEVICE_ID VARCHAR2(255)", deviceId);
		
		DataManipulation.mergeTreeData(rawPrnStats, options, true, true);
		
		//start grabbing the "time" so that we can make a consistent time
		//for start of statistics - we'll use it for both RAWSTATS and RAWSTATSDATA
		Element startTime = options.getChild("START_TIME_UTC NUMBER(10)");
		try {
			//add device_id to the RAWSTATS children so we have them when we merge RAWSTATS with RAWSTATSDATA
			//get the RAWSTATS branch of the tree
			Element rawStats = treeAfterTransformation.getChild(1);
			ElementIterator rawStatsItr = rawStats.iterator();
			//for each of the statistics - add in the static values to the tree
			while (rawStatsItr.hasNext()) {
				String key = rawStatsItr.nextName();
				Element value = rawStatsItr.next();
				
				// Any key containing RAWSTATS is split one row per entry in its "dataItems", and
				// the split tree replaces the original under the same key before DEVICE_ID and
				// START_TIME_UTC are stamped on every row.
				if (key.indexOf("RAWSTATS") != -1) { //then the data might have more "rows" than we want to store in the database
					//return a tree with RAWSTATS* and DATAITEMS broken up
					value = this.splitDataItems(key, value);
					rawStats.addChild(key, value); // put the new information back into the tree
				}
				ElementIterator valueItr = value.iterator(); 
				while (valueItr.hasNext()) {
					Element row = valueItr.next();
					row.addChild("DEVICE_ID VARCHAR2(255)", deviceId);
					//the start time is the same for every statistic, whereas the device_id is not
					row.addChild("START_TIME_UTC NUMBER(10)", startTime);
				}

			}
		} catch (core.NoSuchElementException e) {
			//if RAWSTATS does not exist then jump out
		}

		DataManipulation.mergeTreeData(treeAfterTransformation,
				ObjectStore.getAttribute(DatabaseWriterStaticData), false, false);

		//push the information down into the sub-objects below "DatabaseWriter"
		DatabaseWriter.pushDataDownward(treeAfterTransformation);
	}

	private Element splitDataItems(String key, Element items) {

		Element newTree = new MapElem();

		int i = 0;
		ElementIterator itemsIterator = items.iterator();
		while (itemsIterator.hasNext()) {
			Element item = itemsIterator.next();

			try { //if the item does not have "dataItems" the attempt to "removeChild" will throw "NoSuchElementException"
				//this element represents a single row in the table and we need to create this for each one in the list of "dataItems"
				Element itemTemplate = item;

				//get the value type - this information will be used to create the column type
				String valueType;
				try {
					valueType = itemTemplate.getChild("valueType").stringValue();
				} catch (core.NoSuchElementException e) {
					// Rows without "valueType" take their column type from "Integer".
					valueType = "Integer";
				}

				//expand the "dataItems" into a single tree
				Element removedChild = item.removeChild("dataItems");

				ElementIterator dataItemIterator = removedChild.iterator();
				while (dataItemIterator.hasNext()) {
					Element dataItem = dataItemIterator.next();

					//create and copy of the statistic/row node from the array of statistics/rows
					Element rawstats = (Element) item.clone();
					//get the subtree of the dataItem that has the dynamic columns
					Element dynamicColumns = dataItem.getChild("_VALUE");

					//get the 'real' names for the dynamic columns
					dynamicColumns = dynamicColumnManipulation(key, dynamicColumns, valueType);

					rawstats.addChildren((NonterminalElem) dynamicColumns);
					// Output keys are sequential integers starting at 0 across all items. An item
					// with three dataItems plus one without any gives keys 0..3.
					newTree.addChild(i, rawstats); // add the new tree construct to the list
					i++;
				}
			} catch (core.NoSuchElementException e) {
				//if the the item doesn't have "dataItems" then nothing needs to be transformed, add it back as is
				newTree.addChild(i, item);
				i++;
			}
		}

		return newTree;
	}

	private Element dynamicColumnManipulation(String tablename, Element dynamicColumns, String valueType) {
		
		//get the column type based on the raw value type
		String columnType = DatabaseWriter.getDynamicColumnType(valueType).stringValue();
		
		Element tmpTree = new MapElem();
		ElementIterator iterator = dynamicColumns.iterator();
		while (iterator.hasNext()) {
			//concatenate the column name and the column type
			String columnName = iterator.nextName().toUpperCase() + " " + columnType;
			//save the column name for later use - (i.e., to check for new columns)
			DbDriverManager.cacheDynamicColumnName(tablename,columnName);
			tmpTree.addChild(columnName,iterator.next());
		}

		return tmpTree;
	}
    
    public static void filterZeroPaper(Element logs, String tag) {
        String property = Parameter.get("services.statistics.filterZeroPaperStatistics",
    	"true");
        
        if (Boolean.valueOf(property).booleanValue() == false) {
            return;
        }     
        
        boolean allZero = true;
        
        try {            
            // The tag is detached first and re-added only when something survives, so an absent
            // tag or any failure leaves it out of child 1.
            Element stats = logs.getChild(1).removeChild(tag);
            
            ElementIterator iter1 = stats.iterator();
            
            while (iter1.hasNext()) {
                boolean mapsAllZero = true;
                
                Element paper = iter1.next();
                
                String maps = paper.getName();
             
                Element maps1 = paper.getChild("dataItems");
                
                ElementIterator iter2 = maps1.iterator();
                
                while (iter2.hasNext()) {
                    Element map = iter2.next();
                    
                    String dataItem = map.getName();
                
                    // A data item whose "_VALUE.data" is zero is removed from "dataItems"; a paper
                    // entry is kept only if at least one item is non-zero. A non-numeric value or
                    // a missing child throws, and the catch below then leaves the tag out of the
                    // tree entirely, because it was already removed.
                    if (map.getChild("_VALUE").getChild("data").intValue() != 0) {
                        mapsAllZero = false;
                    } else {
                        // Remove the statistic
                        
                        maps1.removeChild(dataItem);
                    }
                }
                
                if (mapsAllZero) {
                    stats.removeChild(maps);
                } else {
                    allZero = false;
                }
            }
            
            if (allZero) {
                logs.getChild(1).removeChild(tag);
            } else {
                logs.getChild(1).addChild(tag, stats);
            }      
        } catch (Exception ignored) {}
    }
}
