/*
 * Externalizes a printer named in globals and the print server it talks through into
 * attribute-selected trees, prunes that data, and maps it into one database tree for the
 * _DatabaseWriter rule. eval drives the flow: it pings the printer, externalizes both devices,
 * drops disabled protocols, unused appleTalk port settings and the code level where an integrated
 * port exists, then transforms and merges the trees. preDatabaseWriter then stamps device id,
 * start time and names onto the records, splitting RAWPISTATS records into one row per data item
 * with dynamic columns. Every failure after the lookup is logged against the device, and eval
 * returns FALSE instead of throwing.
 */
package services.printerInventory;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NonterminalElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import database.DbDriverManager;

import logging.Severity;
import logging.log;

import services.alertBasedServices.DatabaseWriter;
import services.statistics.StatisticsWriteToFileSystem;

import transport.rules.CommunicationException;

import util.DataManipulation;
import util.ObjectModel;

/** Get some objects from a printer and write them
 to the database.
 <br>Parameters: printerName, tag, PseudoTable rawPrnInv
 */
public class PrinterInventoryWritePrinterToDb
  extends OperationElem
{
  /**
   * Logging category passed with every message this class writes.
   */
  private static final String LoggingId = "objectModel.services.printerInventory";
  private static final String ExternalizeError =
    "PrinterInventory, problem externalizing printer information.";
  private static final String CommError =
    "CommunicationException in PrinterInventoryWritePrinterToDb.";
  private static final String ExceptionError =
    "PrinterInventoryWritePrinterToDb exception";
  
  /**
   * The five paths below are ObjectStore attribute names: two select what to externalize, two map
   * externalized data to database trees, one holds static rows.
   */
  private static final String PrinterDataExternalizer =
    "databaseMapper.PrinterInventory.selectiveExternalize";
  private static final String PrintServerDataExternalizer =
    "databaseMapper.PrinterInventory.selectiveExternalizePrintServer";
  private static final String DatabaseWriterPrinter =
    "databaseMapper.PrinterInventory._DatabaseWriter";
  private static final String DatabaseWriterPrintServer =
    "databaseMapper.PrinterInventory._DatabaseWriterPrintServer";
  private static final String DatabaseWriterStaticData =
    "databaseMapper.PrinterInventory._DatabaseWriter.dbTreeStaticData";
  
  public Element
    eval(Element context, ListElem operationData)
    throws ObjectStoreException
  {
    // Stays null when the lookup fails, so the outer handlers may log with a null device.
    Element printer = null;
    Element result = BooleanElem.TRUE;
    try
    {
      try
      {
        // Operation data is positional: child 0 names the printer under globals, child 1 is the
        // tag, child 2 the raw inventory table.
        printer = ObjectStore.getElement("globals." +
          operationData.getChild(0).stringValue());
      }
      catch(NoSuchElementException ex)
      { // will mean printer == null;
      }
      if (printer != null)
      {
        // Host was found.
        Element tag = operationData.getChild(1);
        Element rawPrnInv = operationData.getChild(2);
        Element printServer = null;
        
        // Ping the host to ensure that it is up.
        ObjectStore.callMethod(printer, "_statusPing", new ListElem());
        Element printerAttribute =
          ObjectStore.getAttribute(PrinterDataExternalizer);
        Element printerData;
        try
        {
          printerData =
            DataManipulation.selectiveExternalize(printer, printerAttribute);
        }
        catch(ObjectStoreException e)
        {
          ObjectModel.logWithDevice(printer, LoggingId, Severity.ERROR,
            ExternalizeError, e);
          // This rethrow sits inside the outer try, so the catch-all handler below logs it again
          // and eval returns FALSE.
          throw new ObjectStoreException(ExternalizeError);
        }
        Element printServerAttribute =
          ObjectStore.getAttribute(PrintServerDataExternalizer);
        Element printServerData;
        try
        {
          // Might throw a NoSuchElementException
          printServer = printer.getChild("_printServerWeAreTalkingThrough");
          printServerData =
            DataManipulation.selectiveExternalize(printServer, 
              printServerAttribute);
          removeDataForDisabledProtocols(printServerData);
        }
        catch(ObjectStoreException e)
        {
          if (printServer != null)
          {
            ObjectModel.logWithDevice(printServer, LoggingId, Severity.ERROR,
              ExternalizeError, e);
          }
          else
          {
            log.write(LoggingId, Severity.ERROR,
              ExternalizeError, e);
          }
          throw new ObjectStoreException(ExternalizeError);
        }
        // If appleTalk is currently being used, then we keep appleTalk
        // configuration data.  Otherwise, we will throw it out.
        String connectedViaStr;
        try
        {
          // Both lookups must succeed to learn the connecting port; any missing step falls to the
          // handler.
          Element atInstance = printServerData.getChild("configuration")
            .getChild("transportProtocol").getChild("appleTalk");
          Element paConnected =
            printer.getChild("connectedDevices").getChild(
            printServer.getName()).getChild("connectedToPrintServerVia");
          connectedViaStr = paConnected.stringValue();
        }
        catch (NoSuchElementException ex)
        {
          // With no known connecting port, every port whose name is not empty loses its appleTalk
          // configuration below.
          connectedViaStr = "";
        }
        try
        {
          ElementIterator portIter = printServerData.getChild("ports").
            iterator();
          while(portIter.hasNext())
          {
            String portName = portIter.nextName();
            Element portElem = portIter.next();
            // Only the port the printer is connected through keeps appleTalk.
            if (!portName.equals(connectedViaStr))
            {
              try
              {
                portElem.getChild("configuration").removeChild("appleTalk");
              }
              catch(NoSuchElementException ex)
              {// That port didn't have appleTalk curently configured.
              }
            }
          }
        }
        catch(NoSuchElementException ex)
        {// No ports
        }
        
        // A print server with an integrated port doesn't keep its code level.
        try
        {
          // Checked on the live print server object, but the code level is removed from its
          // externalized copy.
          printServer.getChild("ports").getChild("integratedPort1");
          // The integrated port exists, so drop the code level.
          printServerData.getChild("configuration").removeChild(
            "codeLevel");
        }
        catch(NoSuchElementException ex)
        {// No integrated port or no code level; nothing to drop.
        }
        
        // Transform the externalized data into the database tree.
        Element dbData = DataManipulation.transformElementTree(
          printerData, 
          ObjectStore.getAttribute(DatabaseWriterPrinter),
          printer);
        // The print server tree is transformed without a device and merged into the printer's
        // database tree.
        DataManipulation.mergeTreeData(dbData, 
          DataManipulation.transformElementTree(
            printServerData, 
            ObjectStore.getAttribute(DatabaseWriterPrintServer),
            null), 
          true, true);
         
        // If statistics paper is 0, remove it.
        StatisticsWriteToFileSystem.filterZeroPaper(dbData,
            "RAWPISTATSPAPER");
        // Runs after the merge and paper filter so the stamping loops see the final set of stats
        // maps.
        preDatabaseWriter(dbData, tag, printer, rawPrnInv);
        // Builds a label such as <p1|unknown address> when the address lookup fails.
        String deviceStr = "<" + printer.getName() + "|";
        try
        {
          Element address = printer.getChild("getAddress").
            getChild("transportAddress");
          deviceStr += address.getChild("getDisplayString").stringValue();
        }
        catch(ObjectStoreException e)
        {
          deviceStr += "unknown address";
        }
        deviceStr += ">";
        // Arguments are positional: tag, database tree, the inventory type name, and the device
        // label.
        ObjectStore.callRule("_DatabaseWriter", new ListElem()
          .add(tag)
          .add(dbData)
          .add("PrinterInventory")
          .add(deviceStr));
      }
      else
      {
        // Printer not found under globals: nothing is written.
        result = BooleanElem.FALSE;
      }
    }
    catch (CommunicationException e)
    {
      // Communication failures are logged only as information, unlike other exceptions.
      ObjectModel.logWithDevice(printer, LoggingId, Severity.INFORMATION,
        CommError);
      result = BooleanElem.FALSE;
    }
    catch (Exception e)
    {
      ObjectModel.logWithDevice(printer, LoggingId, Severity.ERROR, 
        ExceptionError, e);
      result = BooleanElem.FALSE;
    }
    return result;
  }
  
  /**
   * Expects dbTree child 0 to hold RAWPRNINV and child 1 to hold the stats and code level maps; a
   * missing child 0 or RAWPRNINV is not caught here.
   */
  private void
    preDatabaseWriter(Element dbTree, Element tag, Element printerObj,
    Element rawPrnInv)
  {
    StringElem printerName = new StringElem(printerObj.getName());
    { // Add deviceId and tag to rawPrnInv.
      Element rawPrnInvElem = dbTree.getChild(0);
      rawPrnInvElem = rawPrnInvElem.getChild("RAWPRNINV");
      rawPrnInvElem.addChild("DEVICE_ID VARCHAR2(255)", printerName);
      // Merges the caller's raw inventory columns into the RAWPRNINV record after the device id is
      // added.
      DataManipulation.mergeTreeData(rawPrnInvElem, rawPrnInv, true, true);
    }
    // The raw inventory's start time is copied onto each stats record as its start time column.
    Element tagValue = rawPrnInv.getChild(
      "START_TIME_UTC NUMBER(10)");
    try
    {
      { // Put printer's name in each stats map and append deviceId and tag to
        // each stats record.
        Element statsElem = dbTree.getChild(1);
        ElementIterator iter = statsElem.iterator();
        while(iter.hasNext())
        {
          String keyStr = iter.nextName();
          Element mapElem = iter.next();
          // A substring match, so any key containing RAWPISTATS is split into per-item rows and
          // replaces the old map under the same key.
          if (keyStr.indexOf("RAWPISTATS") != -1) // its a RAWPISTATS map
          {
            mapElem = splitDataItems(keyStr, mapElem);
            statsElem.addChild(keyStr, mapElem);
          }
          // Every map under child 1, split or not, gets the device id and start time on each
          // record.
          ElementIterator mapIter = mapElem.iterator();
          while(mapIter.hasNext())
          {
            Element recordEl = mapIter.next();
            recordEl.addChild("DEVICE_ID VARCHAR2(255)", printerName);
            recordEl.addChild("START_TIME_UTC NUMBER(10)", tagValue);
          }
        }
      }
    }
    catch(NoSuchElementException ex)
    {// No stats?
    }
    // A missing child 1 or RAWPICODELEVEL map skips this step only.
    try
    { // Add the record's name to each code level record.
      Element codeLevel = dbTree.getChild(1).getChild("RAWPICODELEVEL");
      ElementIterator iter = codeLevel.iterator();
      while(iter.hasNext())
      {
        String name = iter.nextName();
        // The record's key in the code level map becomes its NAME column.
        iter.next().addChild("NAME VARCHAR2(64)", new StringElem(name));
      }
    }
    catch (NoSuchElementException ex)
    {// No code level records.
    }
    
    { // Add any static data.
      Element staticData = ObjectStore.getAttribute(DatabaseWriterStaticData);
      // Static data is merged with both flags false, unlike the true, true merges of transformed
      // data.
      DataManipulation.mergeTreeData(dbTree, staticData, false, false);
    }
    DatabaseWriter.pushDataDownward(dbTree);
  }
  
  /**
   * Returns a new map keyed by a running counter: a record with three data items yields rows 0, 1
   * and 2, and a following record without data items becomes row 3.
   */
  private Element
    splitDataItems(String keyStr, Element statsElem)
  {
    Element result = new MapElem();
    int recordNum = 0;
    ElementIterator iter = statsElem.iterator();
    while(iter.hasNext())
    {
      Element mapElem = iter.next();
      try
      {
        // Default type when a record has no valueType child.
        String valueType = "Integer";
        try
        { // Do we have a valueType?
          valueType = mapElem.getChild("valueType").stringValue();
        }
        catch (NoSuchElementException e)
        {// No?  Treat as if it were an integer.
        }
        // Removed before cloning, so no clone carries the dataItems list.
        Element dataItems = mapElem.removeChild("dataItems");
        ElementIterator diIter = dataItems.iterator();
        while(diIter.hasNext())
        { // Create a new map element for each dataItem in the mapElem.
          // Each clone gets the columns built from one item's _VALUE map.
          Element clone = (Element)(mapElem.clone());
          dataItems = diIter.next();
          clone.addChildren((NonterminalElem)
            dynamicColumnManipulation (keyStr, 
            dataItems.getChild("_VALUE"), 
            valueType));
          result.addChild(recordNum, clone);
          recordNum++;
        }
      }
      catch (NoSuchElementException e)
      {// We don't have any dataItems for this record.  Plunk it in.
        // A record without dataItems is kept unchanged under the next number.
        result.addChild(recordNum, mapElem);
        recordNum++;
      }
    }
    return result;
  }
 
  /**
   * Builds a map of column name to value, where each name carries its SQL type the way other
   * columns here do, such as DEVICE_ID VARCHAR2(255).
   */
  private Element
    dynamicColumnManipulation(String tableName, Element dataItems, 
    String valueType)
  {
    String valueTypeStr = DatabaseWriter.getDynamicColumnType(
      valueType).stringValue();
    Element dynamicColData = new MapElem();
    ElementIterator dataItemsIter = dataItems.iterator();
    while(dataItemsIter.hasNext())
    { // Create a dynamic column for each entry in dataItems.
      // An item named pages, with a type string of NUMBER(10), becomes the column PAGES
      // NUMBER(10).
      String dynamicColStr = dataItemsIter.nextName().toUpperCase() + " " +
        valueTypeStr;
      // Each built column name is registered for the table with the driver manager.
      DbDriverManager.cacheDynamicColumnName(tableName, dynamicColStr);
      dynamicColData.addChild(dynamicColStr, dataItemsIter.next());
    }
    return dynamicColData;
  }

 /**
  * Deletes each transport protocol whose enabled child is false; a missing configuration or
  * transportProtocol leaves the data unchanged.
  */
 private void
 removeDataForDisabledProtocols(Element printServerData)
 {
   try
   {
     Element transportProtocol = printServerData.getChild("configuration")
       .getChild("transportProtocol");
     ElementIterator tpIter = transportProtocol.iterator();
     while(tpIter.hasNext())
     {
       String protName = tpIter.nextName();
       Element tpData = tpIter.next();
       // A protocol without an enabled child throws, which ends the loop for the remaining
       // protocols.
       Element tpEnabled = tpData.getChild("enabled");
       if (!tpEnabled.booleanValue())
       {
         transportProtocol.removeChild(protName);
       }
     }
   }
   catch(NoSuchElementException ex)
   {// Return with nothing to do.
   }
 }
 
}
