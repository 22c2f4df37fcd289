/*
 * Queues element lists for persistence and drains those queues into a database through drivers
 * chosen by a type string. eval stamps each list with a discard time, puts it on the persistent
 * queue it names and notifies observers. The constructor registers the instance with
 * QueueWriterThread, so a writer thread per queue calls writeQueue. writeQueue hands each item to
 * writeToDatabase, then deletes it, puts it back for a retry, or drops it once its discard time
 * has passed. The lists share a positional layout: child 0 holds metadata with the driver type,
 * child 1 the database data, child 2 the queue name, child 3 the printer, and child 4 the discard
 * time that eval appends. Static helpers match SQL error symptoms against configured lists, look
 * up dynamic column types, build current-time columns and push data fields down an element tree.
 */
package services.alertBasedServices;

import core.DataElem;
import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.NumberElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;
import core.Task;

import database.DbDriver;
import database.DbDriverFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import logging.Severity;
import logging.log;

import util.Parameter;
import util.PersistentQueue;
import util.Queue;

public class DatabaseWriter extends OperationElem implements QueueWriter {
    /**
     * Returned as is by getDynamicColumnType when no type is configured, so every such caller
     * receives this one shared instance.
     */
    private static final Element _DEFAULT_COLUMN_TYPE = new StringElem("NUMBER(4)");
  
    static private final String LoggingId = "objectModel.services.database";
  
    /**
     * Enqueues ob instead of writing it; the database write happens later on the queue's writer
     * thread, and the result is always NullElem.
     */
    public Element eval (Element element,  ListElem ob) throws ObjectStoreException {
      // Worked: at the default 0 the discard time equals the enqueue time, so the first failed
      // write drops the item; at 60 writeQueue keeps putting it back for about a minute.
      int secondsUntilDiscarded = Integer.parseInt(Parameter.get("databaseWriter.cache.secondsUntilDiscarded", "0"));
      long discardOnDate = System.currentTimeMillis() + 1000*secondsUntilDiscarded;
      // writeQueue reads this stamp back as child 4, so ob is expected to arrive holding four
      // children for the positions to line up.
      ob.add(new NumberElem(new Long(discardOnDate)));
 
      // Only queues registered with QueueWriterThread have a thread draining them.
      Queue queue = PersistentQueue.getInstance(ob.getChild(2).stringValue());
      queue.put(ob);
      Element jobId;
      try {
        // Any failure along this path, such as a missing child, yields NullElem, so the
        // notification below still goes out without a job id.
        jobId = ob.getChild(1).getChild("0").getChild("RAWJAPRINTJOB").getChild("JOB_ID NUMBER(5)");
      } catch (Exception e) {
        jobId = NullElem.getInstance();
      }
      long time = System.currentTimeMillis();

      // Observers get the _databaseWriterExit event with the enqueue time and job id, whether or
      // not the job id was found.
      ObjectStore.callMethod("databaseWriter", "notifyObservers", new ListElem().add("_databaseWriterExit")
                  .add(new MapElem()
                  .add("time", new NumberElem(new Long(time))).add("jobId", jobId)));
      
      return NullElem.getInstance();
    }
  
    public void shutdown () {
    }

  //--------Method inturruped by WriterThread.interrupt
  public boolean writeQueue(String queueName) throws InterruptedException {
    // Runs until the thread's interrupt flag is set or an InterruptedException escapes; the outer
    // while(true) never loops twice because return true follows the inner loop.
    Queue queue = PersistentQueue.getInstance(queueName);
    Queue.Cursor cursor;
    Element ob;

		Element jobId = NullElem.getInstance();

    while(true) {
      while(!Thread.currentThread().isInterrupted()) {
        // Each item taken here is settled through the cursor: deleted after a successful write or
        // once expired, put back while it still has time left.
        cursor = queue.remove();
				ob = cursor.get();
				try {
					jobId = ob.getChild(1).getChild("0").getChild("RAWJAPRINTJOB").getChild("JOB_ID NUMBER(5)");
				} catch (Exception e) {
					jobId = NullElem.getInstance();
				}
        try {
          // The driver's boolean result is ignored; only a thrown exception counts as a failed
          // write.
          writeToDatabase(queueName, ob);
          cursor.delete();
        } catch (InterruptedException e) {
          throw e;  //rethrow the interrupted exception
        } catch (Exception e) {
          try {  //------If expired then discard
            long time = ob.getChild(4).numberValue().longValue();
            Severity severity;
            // Worked: an item whose discard time is 60000 ms after enqueueing and that fails at
            // 30000 ms is put back and retried after the sleep; failing again at 65000 ms, it is
            // deleted and logged as ERROR.
            if(System.currentTimeMillis()>time) {
              cursor.delete();
              severity = Severity.ERROR;
            } else {
              cursor.putBack();
              severity = Severity.INFORMATION;
              // Look at the the sleepBetweenErrors parameter, and if it's positive, sleep for that number of milliseconds.
              int sleepBetweenErrors = Parameter.get("databaseWriter.sleepBetweenErrors", 100);
              // The pause keeps a failing database from being retried in a tight loop; a value of
              // 0 or less retries at once.
              if (sleepBetweenErrors > 0) Thread.currentThread().sleep(sleepBetweenErrors);
            }
            log.write(LoggingId, severity, "\nFailed writing persisted data to database.\nprinter = " + ob.getChild(3).stringValue(), e);
          } catch (InterruptedException e2) {
            throw e2;  //rethrow the interrupted exception
          } catch (Exception e2) {
            // Reached when child 4 or child 3 cannot be read; the item is deleted, so a malformed
            // entry is not retried.
            log.write(LoggingId, Severity.INFORMATION,
                      "Problem accessing discardOnDate, queue(" + queueName + "), removing item.", e2);
           	cursor.delete();
          }
        }
        // Sent after every item whatever its outcome, through a separate Task rather than a direct
        // call.
        ListElem ob2 = new ListElem().add("_updated").add(new MapElem()
													.add("time", new NumberElem(new Long(System.currentTimeMillis()))).add("jobId", jobId));
        (new Task("databaseWriter.notifyObservers", ob2, 10)).start();
      }
      return true;
    }
  }


  //--------Use database drivers to iterate over queue
  private boolean writeToDatabase(String queueName, Element ob)
                                  throws Exception {
    // Child 0's type field picks the driver, which receives the queue name, the metadata and the
    // data.
    Element metaData = ob.getChild(0);
    Element dbData   = ob.getChild(1);
    DbDriver driver = getDatabaseDriver(metaData.getChild("type").stringValue());
    return driver.writeToDatabase(queueName, metaData, dbData);
  }


  /**
   * Turns a false driver result into an ObjectStoreException, so callers only handle the
   * exception.
   */
  public static void accessDatabase(Element databaseAccess) throws ObjectStoreException {
      DbDriver driver = getDatabaseDriver(databaseAccess.getChild("type").stringValue());
      if (!driver.accessDatabase(databaseAccess)) {
          throw new ObjectStoreException("Database could not be accessed.");
      }
  }


  /**
   * A driver is requested from the factory on every call; none is cached here.
   */
  private static DbDriver getDatabaseDriver(String dbType) {
      return DbDriverFactory.getInstance().newDbDriver(dbType);
  }


  /**
   * Compares an integer code with the values listed under type in the databaseWriter's
   * sqlExceptionMessages attribute; with 1 and 54 listed, symptom 54 returns true.
   */
  public static boolean containsSqlError(int symptom, String type) {
    Element exceptionMessages =  ObjectStore.getAttribute("databaseWriter",
                                                          "sqlExceptionMessages");
    Element messages =  exceptionMessages.getChild(type);
    
    ElementIterator values = messages.iterator();
    while (values.hasNext()) {
      if(symptom == values.next().intValue()) return true;
    }
    return false;
  }
  

  /**
   * Matches by substring on the entry names, not their values, after lowercasing the symptom, so
   * configured names need to be lowercase to match.
   */
  public static boolean containsSqlError(String symptom, String type) {
    symptom = symptom.toLowerCase();
    Element exceptionMessages =  ObjectStore.getAttribute("databaseWriter",
                                                          "sqlExceptionMessages");
    Element messages =  exceptionMessages.getChild(type);
 
    ElementIterator notes = messages.iterator();
    while (notes.hasNext()) {
      // nextName reads the current name without moving on, so the else branch's next() is what
      // advances the iterator; the first name found inside the symptom wins.
      if (symptom.indexOf(notes.nextName())>=0) return true;
      else notes.next();
    }
    return false;
  }


  /**
   * Returns the SQL column datatype to use for a dynamic column,
   * falling back to a default type when the given type is unsupported.
   */
  public static Element getDynamicColumnType(String className) {
    Element datatype;
    try {
      // A class name with no entry raises NoSuchElementException, which is logged and answered
      // with the shared default type.
      datatype = ObjectStore.getAttribute( "databaseMapper._dynamicColumnType").getChild(className);
    } catch (NoSuchElementException e) {
      log.write("objectModel.services", Severity.ERROR,
                "Unsupported dynamic column value type=" + className);
      datatype = _DEFAULT_COLUMN_TYPE;
    }
    return datatype;
  }


  public static Element getCurrentTimeFields() {

    // Uses the JVM's default time zone and a single instant, so every field below describes the
    // same moment.
    Calendar calendarInstance = new GregorianCalendar();
    Date currDate = calendarInstance.getTime();
    long currTime = currDate.getTime();
    // rounded seconds, shifted to count from 1900 instead of 1970
    long currTimeInUnixSyntax = (currTime + 500) / 1000 + 2208988799L;

    Element currentTimeFields = new MapElem();
    currentTimeFields.addChild("TIME_UTC NUMBER(10)",
                               new NumberElem(new Long(currTimeInUnixSyntax)));

    currentTimeFields.addChild("YEAR NUMBER(4)",
                               new IntegerElem(calendarInstance.get(Calendar.YEAR)));
    currentTimeFields.addChild("MONTH NUMBER(2)",
                               new IntegerElem(calendarInstance.get(Calendar.MONTH)+1));
    currentTimeFields.addChild("DAY NUMBER(2)",
                               new IntegerElem(calendarInstance.get(Calendar.DATE)));
    //--Java day of week syntax is sun=1,mon=2,tue=3...
    int dayOfWeek = calendarInstance.get(Calendar.DAY_OF_WEEK);
    currentTimeFields.addChild("DAY_OF_WEEK NUMBER(1)",
                               new IntegerElem(dayOfWeek));

    currentTimeFields.addChild("HOURS NUMBER(2)",
                               new IntegerElem(calendarInstance.get(Calendar.HOUR_OF_DAY)));
    currentTimeFields.addChild("MINUTES NUMBER(2)",
                               new IntegerElem(calendarInstance.get(Calendar.MINUTE)));
    currentTimeFields.addChild("SECONDS NUMBER(2)",
                               new IntegerElem(calendarInstance.get(Calendar.SECOND)));
    // gets the GMT offset in milliseconds, convert to seconds
    int gmtOffsetSecs = calendarInstance.get(Calendar.ZONE_OFFSET) / 1000;
    currentTimeFields.addChild("GMT_OFFSET_IN_SECONDS NUMBER(5)", new IntegerElem(gmtOffsetSecs));
    TimeZone timeZone = calendarInstance.getTimeZone();
    // useDaylightTime tells whether the zone has daylight saving rules at all, not whether they
    // apply now; DST_OFFSET gives the current amount, 0 outside summer time.
    currentTimeFields.addChild("IS_USING_DST VARCHAR2(1)", new StringElem(
        timeZone.useDaylightTime() ? "Y" : "N"));
    int dstOffsetSecs = calendarInstance.get(Calendar.DST_OFFSET) / 1000;
    currentTimeFields.addChild("DST_OFFSET_IN_SECONDS NUMBER(4)", new IntegerElem(dstOffsetSecs));
    return currentTimeFields;
  }
  

  // For every element below the children of ob (skipping the first child), move its data elements down into
  // each of its structural children that does not already have a child of the same name.  Data elements whose
  // names start with "_" are left where they are.
  public static void pushDataDownward(Element ob) {
    int numChildren = ob.getNumChildren();
    for (int elementIndex =  1; elementIndex < numChildren; elementIndex++) {
      ElementIterator elements = ob.getChild(elementIndex).iterator();
      while (elements.hasNext()) {
        Element e = elements.next();  // object that is probably a MapElem
        // Names are collected in a first pass and moved in a second, so e is not changed while its
        // iterator is running.
        Vector dataElementNames = new Vector();
        Vector structuralElementNames = new Vector();
        ElementIterator children = e.iterator();
        while (children.hasNext()) {
          String name = children.nextName();
          Element child = children.next();
          if (child instanceof DataElem)
            // Data elements whose names start with "_" are not pushed downward.
            {
              if (name.charAt(0) != '_') dataElementNames.addElement(name);
            }
          else
            structuralElementNames.addElement(name);
        }

        // When e has no structural children nothing is moved, so its data elements stay on e
        // instead of being removed with nowhere to go.
        int numDataElements = structuralElementNames.isEmpty() ? 0 : dataElementNames.size();
        for (int dataElementIndex = 0; dataElementIndex < numDataElements; dataElementIndex++) {
          String dataElementName = (String) dataElementNames.elementAt(dataElementIndex);
          // Detach the data element so that we can move it.
          Element dataElement = e.removeChild(dataElementName);
          int numStructuralElements = structuralElementNames.size();
          for (int structuralElementIndex = 0; structuralElementIndex < numStructuralElements; structuralElementIndex++) {
            Element structuralElement = e.getChild((String)structuralElementNames.elementAt(structuralElementIndex));
            try {
              // Check to see if we already have an element with the same name.
              Element temporary = structuralElement.getChild(dataElementName);
            } catch (NoSuchElementException ex) {
              // There is no child with this name, so go ahead and add the child.
              structuralElement.addChild(dataElementName, dataElement);
            }
          }
        }
      }
    }
  }

  /**
   * Registers this writer for six fixed queue names; a thread per queue starts at once, and a
   * queue already held by another writer is logged and left with that writer.
   */
  public DatabaseWriter () {
    Vector queues = new Vector();
    queues.addElement("PrinterInventory");
    queues.addElement("SupplyInventory");
    queues.addElement("JobAccounting");
    queues.addElement("VariableChange");
    queues.addElement("DeviceStatus");
    queues.addElement("JobAccountingFromDisk");
    QueueWriterThread.getInstance().register(this, queues);
  }

}
