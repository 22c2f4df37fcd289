package com.dranotia.clientui.database;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.device.DeviceSelectionPanel;
import com.dranotia.clientui.schedule.ScheduledService;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.StringElem;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

/**
 * The PrinterSelectionPanel extends the DeviceSelectionPanel to allow a user to
 * select their printers.
 */
public class PrinterSelectionPanel extends DeviceSelectionPanel implements ScheduledService {
  /**
   * Any initial data we were provided with.
   */
  Element _initialData;

  /**
   * This method returns the run data in a format of a rule to be passed into
   * another rule or method.
   */
  public Element getRunData() {
    MapElem params = new MapElem();
    MapElem typeSelection = new MapElem();
    // Three shapes can be produced: "all" with a null typeData, "folderList" with folder names, or
    // "deviceIdList" with the keys of _devices.
    if (!_allDevicesButton.isSelected()) {
      // The folders button can be null, so the null check comes before asking whether it is
      // selected.
      if (_selectedFoldersButton != null &&
          _selectedFoldersButton.isSelected()) {
        typeSelection.addChild("typeName",
          new StringElem("folderList"));
        ListElem printerList = new ListElem();
        // _selectedFolders is a ';'-joined string. An empty string yields an empty list.
        StringTokenizer tknizer = new StringTokenizer(_selectedFolders, ";");
        while (tknizer.hasMoreTokens()) {
          printerList.add(tknizer.nextToken());
        }
        typeSelection.addChild("typeData", printerList);
      }
      else {
        ListElem printerList = new ListElem();
        typeSelection.addChild("typeName",
          new StringElem("deviceIdList"));
        // Only the keys of _devices are sent as ids; its values are not used here.
        Enumeration printers = _devices.keys();
        while (printers.hasMoreElements()) {
          printerList.add(printers.nextElement());
        }
        typeSelection.addChild("typeData", printerList);
      }
    }
    else {
      typeSelection.addChild("typeName",
        new StringElem("all"));
      typeSelection.addChild("typeData", NullElem.getInstance());
    }
    params.addChild("printerSelection", typeSelection);
    return params;
  }

  /**
   * We override this method because we may have initial data which we will
   * need to initialize the view to.
   * We take the passed in data, create a string representation of it and
   * refresh the view with it later on the swing thread.
   */
  public void initialize() {
    // Without initial data, the view keeps whatever state the superclass set up.
    if (_initialData != null) {
      Element displaySelection = _initialData.getChild("printerSelection");
      final String selected;
      // Both list types are flattened the same way into a ';'-joined string, for example ["a","b"]
      // gives "a;b". Any typeName other than "all" or "folderList" takes the second branch.
      if (!displaySelection.getChild("typeName").stringValue().equals("all")) {
        if (displaySelection.getChild("typeName").stringValue().equals("folderList")) {
          String tmp = "";
          ElementIterator it = displaySelection.getChild("typeData").iterator();
          while (it.hasNext()) {
            String folder = it.next().stringValue();
            tmp = tmp + 
              (tmp.length() > 0 ? ";" : "") + folder;
          }
          selected = tmp;
        }
        else {
          String tmp = "";
          ElementIterator it = displaySelection.getChild("typeData").iterator();
          while (it.hasNext()) {
            String folder = it.next().stringValue();
            tmp = tmp + 
              (tmp.length() > 0 ? ";" : "") + folder;
          }
          selected = tmp;
        }
      }
      else {
        selected = "all";
      }
      // The refresh is deferred to the Swing event thread. This is why selected must be final.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          refresh(selected);
        }
      });
    }
  }

  /** Listeners told of each new selection. */
  java.util.Vector _selectionListeners = new java.util.Vector();

  public void addPrinterSelectionListener(PrinterSelectionListener listener) {
    _selectionListeners.addElement(listener);
  }

  public void removePrinterSelectionListener(PrinterSelectionListener listener) {
    _selectionListeners.removeElement(listener);
  }

  /** The current selection: "all", the selected folders, or the device ids, joined by ';'. */
  public String getUpdatedList() {
    if (_allDevicesButton.isSelected())
      return "all";
    if (_selectedFoldersButton != null && _selectedFoldersButton.isSelected())
      return _selectedFolders;
    String ids = "";
    for (Enumeration e = _devices.keys(); e.hasMoreElements(); )
      ids += (ids.length() > 0 ? ";" : "") + e.nextElement();
    return ids;
  }

  /** The listeners are told of each selection this panel broadcasts (its event 0). */
  public boolean eventOccurred(Object source, Object data, int type) {
    if (type == 0 && source == this)
      for (Enumeration e = ((java.util.Vector)_selectionListeners.clone()).elements(); e.hasMoreElements(); )
        ((PrinterSelectionListener)e.nextElement()).valueChanged(this);
    return super.eventOccurred(source, data, type);
  }

  /**
   * We send out an event describing the current selection.
   */
  protected void broadcastEvent() {
    if (_allDevicesButton.isSelected()) {
      // Type 10 is sent when the selection is usable and 9 when it is empty. "All printers" is
      // always usable.
      eventOccurred(this, new String(VisualProxy._labels.getString("AllPrinters")), MVEventListener.EVENT_COMPLETE);
    }
    else if (_selectedFoldersButton != null &&
             _selectedFoldersButton.isSelected()) {
      eventOccurred(this, new String(VisualProxy._labels.getString("SelectedFolders")),
                    _selectedFolders.length() > 0 ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
    }
    else {
      eventOccurred(this, new String(VisualProxy._labels.getString("SelectedPrinters")),
                    _devices.size() > 0 ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
    }
    // The subclass event is sent before the superclass broadcasts its own.
    super.broadcastEvent();
  }

  /**
   * Only public constructor.  It creates the look of this view.
   */
  public PrinterSelectionPanel(OutputConduit conduit, 
                               HashMap parameters) {
    super(conduit,
          "Printer",
          (String)parameters.get("Capability"),
          true,
          parameters.containsKey("FolderSelection") ? 
            ((Boolean)parameters.get("FolderSelection")).booleanValue() : 
            true,
          "Help.SelectedPrinters");
    if (parameters.containsKey("InitialData")) {
      _initialData = (Element)parameters.get("InitialData");
    }
  }
}
