package com.dranotia.clientui.database;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
* This page allows the user to select the printers whose inventory should be
* collected and to start the collection immediately.
*/
public class PrinterInventoryPage extends DatabasePanelWithPS {
  /**
   * Button for collecting now
   */
  JButton _collectNowButton;

  /**
   * Reference to the persistent data object holding the printer selection.
   */
  String _persistentObject;

  /**
    * We will enable / disable the collect now button depending on
    * the current printer and database selection.
    */
  public boolean eventOccurred(Object source,
                               Object data,
                               int    type) {
    // The page only reacts to events that the superclass accepts. Type 0 is then used to re-check
    // whether a collection can be started.
    if (super.eventOccurred(source, data, type)) {
      if (type == 0) {
        // Collecting needs at least one selected printer and a real database. An empty selection
        // string, or the DISPLAY_NONE database, keeps the button disabled.
        _collectNowButton.setEnabled(_selectedPrinters.length() > 0 &&
                                     !_databaseName.equals(DatabasePanel.DISPLAY_NONE));
      }
      return true;
    }
    return false;
  }

  /**
   * We provide the title for the application.
   */
  public String getTitle() {
    return VisualProxy._labels.getString("PrinterInventory");
  }

  /**
   * We override this method to look up the persistent data object, which
   * holds the printer selection, before the page is initialized.
   */
  public void initialize() {
    try {
      // The persistent object reference is looked up only once and reused on later
      // initializations.
      if (_persistentObject == null) {
        _persistentObject = _conduit.callRule("GetPersistentData",
                                              new ListElem().add("global")).
                                              stringValue();
      }
      // The superclass initialization runs after the lookup, because onInitialize reads
      // _persistentObject. A failed rule skips the rest of initialization.
      super.initialize();
    }
    catch (RuleException re) {
    }
  }

  /**
   * This method is called to initiate printer inventory.  It gets a unique task id,
   * adds an observer for the status of that task and then runs the printer
   * inventory service.
   */
  protected void collect() {
    try {
      // The "collecting" status is posted before any service call, so the user gets feedback even
      // if a call fails.
      eventOccurred(this, VisualProxy._labels.getString("CollectingPrinterInventory"), MVEventListener.EVENT_STATUSMESSAGE);
      MapElem parameters = new MapElem();
      MapElem typeSelection = new MapElem();
      // _selectedPrinters holds either "all" or a ';'-joined list of ids. If "rootFolder" appears
      // anywhere in it, the whole list is sent as folders.
      if (!_selectedPrinters.equals("all")) {
        if (_selectedPrinters.indexOf("rootFolder") != -1) {
          typeSelection.addChild("typeName",
            new StringElem("folderList"));
        }
        else {
          typeSelection.addChild("typeName",
            new StringElem("deviceIdList"));
        }
        ListElem printerList = new ListElem();
        // An empty string gives an empty list. Adjacent separators produce no empty tokens.
        StringTokenizer tknizer = new StringTokenizer(_selectedPrinters, ";");
        while (tknizer.hasMoreTokens()) {
          printerList.add(tknizer.nextToken());
        }
        typeSelection.addChild("typeData", printerList);
      }
      else {
        typeSelection.addChild("typeName",
          new StringElem("all"));
        typeSelection.addChild("typeData", NullElem.getInstance());
      }
      parameters.addChild("printerSelection", typeSelection);
      Element response = _conduit.callMethod("printerInventoryService",
        "GetUniqueId",
        new ListElem());
      parameters.addChild("taskId", response);
      // The unique id serves two purposes: it goes out as the task parameter, and it is used to
      // match incoming status events to this run.
      String taskId = response.stringValue();
      // The observer is registered before the service is run, so a quick "complete" or "stopped"
      // event is not missed.
      _conduit.addObserver(_conduit.callMethod("serviceManager", "GetServiceReference", 
        new ListElem().add("PrinterInventory")).stringValue(), 
        "taskStatus", new EventListener() { 
        public void event(String name, String eventName, Element event) {
          // Each event carries its status at index 0 and its task id at index 1. Events from other
          // tasks are ignored.
          if ((event instanceof ListElem) &&
            (event.getChild(1).stringValue().equals(taskId))) {
            String status = new String(event.getChild(0).stringValue());
            // Only terminal states end the observation. Other statuses leave the observer in
            // place.
            if (status.equals("stopped") ||
              status.equals("complete")) {
              _conduit.removeObserver(name, "status", 
                this, 
                new RemoveObserverAdapter());
              if (status.equals("stopped")) {
                eventOccurred(PrinterInventoryPage.this, 
                  VisualProxy._labels.getString("StoppedCollectingPrinterInventory"),
                  MVEventListener.EVENT_WARNINGMESSAGE);
              }
              else {
                eventOccurred(PrinterInventoryPage.this, 
                  VisualProxy._labels.getString("FinishedCollectingPrinterInventory"), 
                  MVEventListener.EVENT_STATUSMESSAGE);
              }
            }
          }
        }
      });
      // The service is started last, after the observer is in place. It runs with the selection
      // and the task id.
      _conduit.callRule("CallService", new ListElem().add("PrinterInventory").add("Control").add(new ListElem().add("Run").add(parameters)));
    }
    catch (OutputConduitException oce) {
      // A failure in any conduit call above, including the id lookup or the observer registration,
      // is reported as a collection error.
      eventOccurred(this, VisualProxy._labels.getString("ErrorCollectingPrinterInventory"), MVEventListener.EVENT_ERRORMESSAGE);
    }
  }

  /**
   * The printer selection could not be stored: reported as a collection error.
   */
  void parentSynchronizationFailed(VisualProxy source) {
    eventOccurred(this, VisualProxy._labels.getString("ErrorCollectingPrinterInventory"), MVEventListener.EVENT_ERRORMESSAGE);
  }

  /**
   * On collect will synchronize the printer selection before collecting.
   */
  protected void onCollect() {
    // The printer selection is stored first, and collection starts only if that succeeds. A
    // failure goes to the parent's failure handling instead.
    synchronize(new SynchronizationListener() {
      public void synchronizationFailed(VisualProxy source) {
        parentSynchronizationFailed(source);
      }

      public void synchronizationSucceeded(VisualProxy source) {
        collect();
      }
    });
  }

  /**
    * Called when initializing this page.  It in turn populates the select printer
    * view with the correct set of printers.
    */
  protected void onInitialize() throws OutputConduitException {
    try {
      Element displaySelection = _conduit.callMethod(_persistentObject, 
        "getData", 
        new ListElem().add("MarkVision").add("PIPrinterSelectionPanel"));
      // With "all" unset, the stored printer list is rebuilt into a ';'-joined string. For
      // example, ids A and B give "A;B".
      if (!displaySelection.getChild("all").booleanValue()) {
        _selectedPrinters = "";
        ElementIterator it = displaySelection.getChild("printers").iterator();
        while (it.hasNext()) {
          String printer = it.next().stringValue();
          try {
            // Printers that no longer answer are left out of the selection
            _conduit.callMethod(printer, "getName");
            // A separator is added only between entries, so there is never a leading or trailing
            // ';'.
            _selectedPrinters = _selectedPrinters + 
              (_selectedPrinters.length() > 0 ? ";" : "") + printer;
          }
          catch (MethodException me) { }
        }
      }
      else {
        _selectedPrinters = "all";
      }
      // The view is refreshed on the Swing event thread, since this method may run elsewhere.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          _printerPanel.refresh(_selectedPrinters);
        }
      });
    }
    catch (MethodException me) {}
  }

  /**
   * This method is called when the user has chosen to synchronize the changes which
   * they made in their printer selection to the persistent data store.
   */
  protected void onSynchronize(SynchronizationMonitor monitor) {
    MapElem data = new MapElem();
    // "printers" is written only when "all" is false, which matches what onInitialize reads back.
    data.addChild("all", new BooleanElem(_selectedPrinters.equals("all")));
    if (!_selectedPrinters.equals("all")) {
      ListElem printerList = new ListElem();
      StringTokenizer tknizer = new StringTokenizer(_selectedPrinters, ";");
      while (tknizer.hasMoreTokens()) {
        printerList.add(tknizer.nextToken());
      }
      data.addChild("printers", printerList);
    }
    // The monitor is told about the pending call before putData is issued, so the count is correct
    // when the call completes.
    monitor.incrementCalls();
    _conduit.callMethod(_persistentObject,
                        "putData",
                        new ListElem().add("MarkVision").add("PIPrinterSelectionPanel").add(data),
                        monitor);
  }

  /**
    * Called whenever the user makes a new type selection.  We update the
    * collect now button accordingly.
    */
  protected void onTypeSelection() {
    super.onTypeSelection();
    // This applies the same enabling rule as eventOccurred, re-checked after the database type
    // changes.
    _collectNowButton.setEnabled(!_databaseName.equals(DatabasePanel.DISPLAY_NONE) && 
                                 _selectedPrinters.length() > 0);
  }

  /**
   * The constructor.  We use it to create the views the user will see.
   */
  public PrinterInventoryPage(OutputConduit conduit) {
    super(conduit, "PrinterInventory", "true\n");
    JPanel tmpParent = new JPanel();
    tmpParent.setLayout(new FlowLayout(FlowLayout.RIGHT));
    _collectNowButton = new JButton(VisualProxy._labels.getString("CollectNow"));
    _collectNowButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onCollect();
      }
    });
    // The button starts disabled until a printer and a database selection have been reported.
    _collectNowButton.setEnabled(false);
    tmpParent.add(_collectNowButton);
    add(tmpParent, BorderLayout.SOUTH);
  }
}
