package com.dranotia.clientui.database;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.StringElem;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The ScheduledBillableJobAccountingPage is a ScheduledDatabasePage which also
 * configures the printer selection of the disk job accounting service.
 */
public class ScheduledBillableJobAccountingPage extends ScheduledDatabasePage {
  /**
   * This method will override the synchronize from the ScheduledDatabasePage.
   * What it does is add an extra step into the run process.  That step is to configure
   * the disk job accounting service with the printer selection made by the user.
   * If all printers are selected the all option is used, otherwise the selected
   * printers are added to the service's device list.
   */
  public void synchronize(final SynchronizationListener listener) {
    // A second monitor wraps the superclass synchronization, so the listener hears only once both
    // the schedule save and the service configuration are done.
    final SynchronizationMonitor monitor = new SynchronizationMonitor(this,
                                                                      listener,
                                                                      VisualProxy._labels.getString("ConfiguringJobAccountingFromDisk"),
                                                                      VisualProxy._labels.getString("FinishedConfiguringJobAccountingFromDisk"),
                                                                      VisualProxy._labels.getString("ErrorConfiguringJobAccountingFromDisk"));
    // One call is counted for the superclass synchronization. It is balanced by the succeeded or
    // failed callback below.
    monitor.incrementCalls();
    super.synchronize(new SynchronizationListener() {
      public void synchronizationFailed(VisualProxy source) {
        monitor.synchronizationFailed(source);
      }

      public void synchronizationSucceeded(VisualProxy source) {
        // Reporting success here balances the first count. finalCall is still pending, so this
        // does not finish the monitor yet.
        monitor.synchronizationSucceeded(source);
        MapElem typeSelection = new MapElem();
        Element printerSelection = 
          getRunData().getChild("printerSelection");
        if (printerSelection.getChild("typeName").stringValue().equals("all")) {
          typeSelection.addChild("typeName", new StringElem("all"));
          typeSelection.addChild("typeData", NullElem.getInstance());
        }
        else {
          // Non-"all" selections are added to the service's existing device list rather than
          // replacing it. This holds even for folder lists, whose typeData is passed through
          // as-is.
          typeSelection.addChild("typeName", new StringElem("addDeviceIdList"));
          typeSelection.addChild("typeData",
            printerSelection.getChild("typeData"));
        }
        MapElem configureParameters = new MapElem();
        configureParameters.addChild("name", new StringElem("printerSelection"));
        configureParameters.addChild("data", typeSelection);
        monitor.incrementCalls();
        _conduit.callRule("CallService", 
          new ListElem().
            add("JobAccountingFromDisk").
            add("Configure").
            add(new ListElem().
              add("Set").
              add(configureParameters)), 
          monitor);
        // After finalCall the monitor can complete once the Configure call reports back.
        monitor.finalCall();
      }
    });
  }

  /**
   * When a billable job accounting from disk event is removed we update the printer
   * selection of the disk job accounting service.  If the removed event didn't use
   * all printers, its printers which no other scheduled job accounting event uses
   * are removed with removeDeviceIdList; if any other event uses all printers nothing
   * is removed.  If the removed event used all printers, the selection is set to the
   * all option when another event uses all printers, and otherwise to the printers of
   * the remaining events with absoluteDeviceIdList.
   */
  public static void onEventRemoved(OutputConduit conduit,
                                    Element jobAccounting) throws OutputConduitException {
    // Removing a specific-printer event only drops printers that no other job accounting event
    // still needs.
    if (!jobAccounting.getChild("parameters").getChild("printerSelection").getChild("typeName").stringValue().equals("all")) {
      java.util.LinkedList printerList = new java.util.LinkedList();
      ElementIterator tmp = jobAccounting.getChild("parameters").getChild("printerSelection").getChild("typeData").iterator();
      while (tmp.hasNext()) {
        printerList.add(tmp.next().stringValue());
      }
      ElementIterator it = conduit.callMethod("serviceManager", "ListSchedule").iterator();
      // The loop stops early once nothing is left to remove. Any event using "all" clears the
      // list, so no printer is removed.
      while (it.hasNext() && printerList.size() > 0) {
        Element next = it.next();
        if (next.getChild("service").stringValue().equals("JobAccountingFromDisk")) {
          Element printerSelection = next.getChild("parameters").getChild("printerSelection");
          if (printerSelection.getChild("typeName").stringValue().equals("all")) {
            // Another event still covers every printer, so none may be removed.
            printerList.clear();
          }
          else {
            ElementIterator printers = printerSelection.getChild("typeData").iterator();
            while (printers.hasNext()) {
              String printer = printers.next().stringValue();
              if (printerList.contains(printer)) {
                printerList.remove(printer);
              }
            }
          }
        }
      }
      // Nothing is sent when every printer is still in use elsewhere.
      if (printerList.size() > 0) {
        MapElem jaPrinterList = new MapElem();
        jaPrinterList.addChild("typeName", new StringElem("removeDeviceIdList"));
        ListElem printers = new ListElem();
        Iterator it2 = printerList.iterator();
        while (it2.hasNext()) {
          printers.add(it2.next());
        }
        jaPrinterList.addChild("typeData", printers);
        MapElem params = new MapElem();
        params.addChild("name", new StringElem("printerSelection"));
        params.addChild("data", jaPrinterList);
        conduit.callRule("CallService",
          new ListElem().
            add("JobAccountingFromDisk").
            add("Configure").
            add(new ListElem().
              add("Set").
              add(params)));
      }
    }
    else {
      // A removed "all" event cannot be undone by subtracting. The whole selection is rebuilt from
      // the remaining events.
      boolean allPrinters = false;
      LinkedList printerList = new LinkedList();
      ElementIterator it = conduit.callMethod("serviceManager", "ListSchedule").iterator();
      // Scanning stops at the first remaining "all" event, because no list is needed after that.
      while (it.hasNext() && !allPrinters) {
        Element next = it.next();
        if (next.getChild("service").stringValue().equals("JobAccountingFromDisk")) {
          Element printerSelection = next.getChild("parameters").getChild("printerSelection");
          if (printerSelection.getChild("typeName").stringValue().equals("all")) {
            allPrinters = true;
          }
          else {
            ElementIterator printers = printerSelection.getChild("typeData").iterator();
            while (printers.hasNext()) {
              String printer = printers.next().stringValue();
              // Duplicates are skipped, so each printer is sent once even when several events
              // share it.
              if (!printerList.contains(printer)) {
                printerList.add(printer);
              }
            }
          }
        }
      }
      MapElem jaPrinterList = new MapElem();
      if (!allPrinters) {
        // absoluteDeviceIdList replaces the service list. With no remaining events it is sent
        // empty.
        jaPrinterList.addChild("typeName", new StringElem("absoluteDeviceIdList"));
        ListElem printers = new ListElem();
        Iterator it2 = printerList.iterator();
        while (it2.hasNext()) {
          printers.add(it2.next());
        }
        jaPrinterList.addChild("typeData", printers);
      }
      else {
        jaPrinterList.addChild("typeName", new StringElem("all"));
        jaPrinterList.addChild("typeData", NullElem.getInstance());
      }
      MapElem params = new MapElem();
      params.addChild("name", new StringElem("printerSelection"));
      params.addChild("data", jaPrinterList);
      conduit.callRule("CallService", 
        new ListElem().
          add("JobAccountingFromDisk").
          add("Configure").
          add(new ListElem().
            add("Set").
            add(params)));
    }
  }

  /**
   * The constructor used when no initial data is available.
   */
  public ScheduledBillableJobAccountingPage(OutputConduit conduit) {
    // The filter string holds newline-separated terms. The trailing AND combines the jobAccounting
    // capability test with the Disk option name test.
    super(conduit,
          "JobAccountingFromDisk",
          "capabilities.storageManagement.Disk.jobAccounting\ntrue\nEQUAL\n" +
          "configuration.options.name.*.name\nDisk.*\nEQUAL\nAND\n");
  }

  /**
   * The constructor which we use when we have existing data to configure this view
   * with.
   */
  public ScheduledBillableJobAccountingPage(OutputConduit conduit,
                                            MapElem existingData) {
    super(conduit,
          "JobAccountingFromDisk",
          "capabilities.storageManagement.Disk.jobAccounting\ntrue\nEQUAL\n" +
          "configuration.options.name.*.name\nDisk.*\nEQUAL\nAND\n", 
          existingData);
  }
}
