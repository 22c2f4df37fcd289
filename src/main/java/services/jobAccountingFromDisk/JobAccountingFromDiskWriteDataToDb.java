package services.jobAccountingFromDisk;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import logging.Severity;

import services.alertBasedServices.DatabaseWriter;

import util.DataManipulation;
import util.ObjectModel;

/**
 * The writer of job accounting from disk (_JobAccountingFromDiskWriteDataToDb; arguments: the
 * device, the writer parameters, the run's time fields): reads the job records the printer keeps
 * on its disk (NPA StorageManagement.JobAccounting) and writes each, mapped by
 * databaseMapper.JobAccountingFromDisk._DatabaseWriter with the device and the time, through the
 * rule _DatabaseWriter as a row of the job accounting table. Answers {result, data {jobRecords:
 * how many}}; result FALSE when the printer is not there or did not answer.
 */
public class JobAccountingFromDiskWriteDataToDb extends OperationElem
{
    private static final String LoggingId = "objectModel.services.jobAccountingFromDisk";
    private static final String Mapping = "databaseMapper.JobAccountingFromDisk._DatabaseWriter";

    public Element eval(Element context, ListElem args) throws ObjectStoreException
    {
        String name = args.getChild(0).stringValue();
        // Stays null if the lookup below throws, so the log call can receive a null device.
        Element device = null;
        MapElem data = new MapElem();
        try {
            device = ObjectStore.getElement("globals." + name);
            Element command = ObjectStore.callMethod("commands", "newCommand",
                    new ListElem().add("Npa.Request.DranotiaExtension.StorageManagement.JobAccounting"));
            command.addChild("device", new StringElem("Disk"));
            Element reply = ObjectStore.callMethod("commands", "sendCommand", new ListElem().add(device).add(command));
            Element mapping = ObjectStore.getAttribute(Mapping);
            // "number" gives the record count. The fields are read as "<index>.<field>": with
            // number 2, "0.jobId" to "1.pages".
            int records = reply.getChild("number").intValue();
            for (int i = 0; i < records; i++) {
                MapElem record = new MapElem();
                for (String field : new String[] { "jobId", "jobName", "userName", "pages" })
                    record.addChild(field, reply.getChild(i + "." + field));
                Element rows = DataManipulation.transformElementTree(record, mapping, device);
                // Cloned per record so the DEVICE_ID column is not added to the run's shared time
                // fields.
                Element time = (Element) args.getChild(2).clone();
                time.addChild("DEVICE_ID VARCHAR2(255)", new StringElem(device.getName()));
                // The first child of the transformed tree holds the tables. Each table gets the
                // time and device columns.
                for (ElementIterator tables = rows.getChild(0).iterator(); tables.hasNext();)
                    DataManipulation.mergeTreeData(tables.next(), time, true, true);
                DataManipulation.mergeTreeData(rows, mapping.getChild("dbTreeStaticData"), false, false);
                DatabaseWriter.pushDataDownward(rows);
                // One _DatabaseWriter call per record, with the writer parameters, the rows, queue
                // name "JobAccountingFromDisk" and the device name.
                ObjectStore.callRule("_DatabaseWriter", new ListElem().add(args.getChild(1)).add(rows).add("JobAccountingFromDisk").add(name));
            }
            data.addChild("jobRecords", new IntegerElem(records));
            return new MapElem().add("result", BooleanElem.TRUE).add("data", data);
        } catch (ObjectStoreException e) {
            ObjectModel.logWithDevice(device, LoggingId, Severity.ERROR, "Job records of " + name + " not written", e);
            return new MapElem().add("result", BooleanElem.FALSE).add("data", data);
        }
    }
}
