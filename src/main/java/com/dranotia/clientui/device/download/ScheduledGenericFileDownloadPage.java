/*
 * A scheduled-task form for the same download. It wraps a DownloadStatusPanel and a
 * PrinterSelectionPanel, both optionally seeded with initial data, and refresh(Object) shows one
 * of them at a time by step label. Completion events from each child get a "FileSelection:" or
 * "DevicesSelection:" prefix and are rebroadcast through broadcastEvent; their other events reach
 * this panel directly. getCheckData and getRunData combine the current printer list with the
 * download panel's parameters, and synchronize checks the result inside a task posted to the
 * conduit.
 */
package com.dranotia.clientui.device.download;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.database.PrinterSelectionPanel;
import com.dranotia.clientui.device.discovery.DiscoveryProfileComparator;
import com.dranotia.clientui.schedule.ScheduledService;

import core.Element;
import core.MapElem;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.JComponent;

public class ScheduledGenericFileDownloadPage extends MVPanel implements ScheduledService
{
  VisualProxy _filedownloadPanel;
  VisualProxy _printSelectionPanel;
  /**
   * The same string the interactive page uses, passed to the printer panel under "Capability".
   */
  String Capability = "getAddresses.*.ipAddress\n.*\nEQUAL\nconnectedDevices.*.<name>.getAddresses.*.ipAddress\n.*\nEQUAL\nOR\n";
  private boolean _bClean;
  private boolean _bComplete;
  
  /**
   * Passes the printer panel's current list to the download panel's newBuildParam. synchronize
   * reads "printerSelection" from the result.
   */
  public Element getCheckData()
  {
    Element devices = new MapElem();
    String selectedPrinters = ((PrinterSelectionPanel)this._printSelectionPanel).getUpdatedList();
    return (MapElem)((DownloadStatusPanel)this._filedownloadPanel).newBuildParam(selectedPrinters);
  }
  
  /**
   * Works like getCheckData, but the result comes from buildParam instead of newBuildParam.
   */
  public Element getRunData()
  {
    Element filelist = new MapElem();
    String selectedPrinters = ((PrinterSelectionPanel)this._printSelectionPanel).getUpdatedList();
    return (MapElem)((DownloadStatusPanel)this._filedownloadPanel).buildParam(selectedPrinters);
  }
  
  public void refresh()
  {
    this._printSelectionPanel.refresh();
    this._filedownloadPanel.refresh("");
  }
  
  /**
   * Shows exactly one child: "DevicesSelection" selects the printer panel and any other value
   * selects the download panel. revalidate and repaint make the layout and the screen reflect the
   * swapped child.
   */
  public void refresh(Object param)
  {
    removeAll();
    if (param.equals("DevicesSelection")) {
      add((JComponent)this._printSelectionPanel);
    } else {
      add((JComponent)this._filedownloadPanel);
    }
    revalidate();
    repaint();
  }
  
  /**
   * Swing does not disable a container's children along with it, so each child is set explicitly.
   */
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);

    ((JComponent)this._filedownloadPanel).setEnabled(enabled);
    ((JComponent)this._printSelectionPanel).setEnabled(enabled);
  }

  public void synchronize(final SynchronizationListener listener) {
	    // When the selection type is "deviceIdList", the devices under typeData/devices go to
	    // addDevicesOutsideProfile before success is reported. An OutputConduitException reports
	    // failure instead.
	    this._conduit.post(new Runnable() {
	      public void run() {
	        Element data;
	    	try {
			  data = ScheduledGenericFileDownloadPage.this.getCheckData();
			  Element selection = data.getChild("printerSelection");
			  if (selection.getChild("typeName").stringValue().equals("deviceIdList")) {
				  DiscoveryProfileComparator comparator = new DiscoveryProfileComparator(ScheduledGenericFileDownloadPage.this._conduit);
				  comparator.addDevicesOutsideProfile(selection.getChild("typeData").getChild("devices"));
			  }
			  listener.synchronizationSucceeded(ScheduledGenericFileDownloadPage.this);
	      } catch (OutputConduitException err) {
	        listener.synchronizationFailed(ScheduledGenericFileDownloadPage.this);
	      }
	      }
	    });
  }

  /**
   * Rebroadcasts through this panel's own eventOccurred, with this panel as the source.
   */
  protected boolean broadcastEvent(String data, int event)
  {
    return eventOccurred(this, data, event);
  }
  
  public ScheduledGenericFileDownloadPage(OutputConduit conduit) {
	  // With null initial data, neither child receives an "InitialData" entry.
	  this(conduit, null);
  }

  public ScheduledGenericFileDownloadPage(OutputConduit conduit, MapElem initialData)
  {
    super(conduit);
    
    setLayout(new BorderLayout());
    HashMap ph;
    // The same initialData goes into both children's parameter maps so both start from the same
    // task data.
    if (initialData != null) {
    	ph = new HashMap();
    	ph.put("InitialData", initialData);
    	this._filedownloadPanel = this._conduit.requestVisualProxy("clientui.device.download.DownloadStatusPanel", ph);
    } else {
    	this._filedownloadPanel = this._conduit.requestVisualProxy("clientui.device.download.DownloadStatusPanel");
    }
    // Completion data from the download panel is prefixed, so data "x" becomes "FileSelection:x".
    // This tells listeners which child changed.
    MVEventListener fileSelectionListener = new MVEventListener() {
      public boolean eventOccurred(Object producer, Object data, int event) {
        return ScheduledGenericFileDownloadPage.this.broadcastEvent(new StringBuffer().append("FileSelection:").append(data).toString(), event);
      }
    };
    this._filedownloadPanel.registerForEvent(MVEventListener.EVENT_COMPLETE, fileSelectionListener);
    this._filedownloadPanel.registerForEvent(MVEventListener.EVENT_INCOMPLETE, fileSelectionListener);
    // Event IDs 4 to 8, busy and not-busy reach this panel unchanged, with no prefix.
    for (int i = 4; i <= 8; i++) {
      this._filedownloadPanel.registerForEvent(i, this);
    }
    this._filedownloadPanel.registerForEvent(MVEventListener.EVENT_BUSY, this);
    this._filedownloadPanel.registerForEvent(MVEventListener.EVENT_NOTBUSY, this);
    

    HashMap ph1 = new HashMap(1);
    ph1.put("Capability", this.Capability);
    ph1.put("type", "Device");
    ph1.put("SelectedHelp", "GFDSelectedDevices");
    if (initialData != null)
    	ph1.put("InitialData", initialData);

    this._printSelectionPanel = this._conduit.requestVisualProxy("clientui.database.PrinterSelectionPanel", ph1);

    MVEventListener deviceSelectionListener = new MVEventListener() {
      public boolean eventOccurred(Object producer, Object data, int event) {
        return ScheduledGenericFileDownloadPage.this.broadcastEvent(new StringBuffer().append("DevicesSelection:").append(data).toString(), event);
      }
    };
    this._printSelectionPanel.registerForEvent(MVEventListener.EVENT_COMPLETE, deviceSelectionListener);
    this._printSelectionPanel.registerForEvent(MVEventListener.EVENT_INCOMPLETE, deviceSelectionListener);
    // Printer-selection events are delivered to the download panel itself, not to this page.
    this._printSelectionPanel.registerForEvent(MVEventListener.EVENT_SELECTION, this._filedownloadPanel);
    for (int i = 4; i <= 8; i++) {
      this._printSelectionPanel.registerForEvent(i, this);
    }
    this._printSelectionPanel.registerForEvent(MVEventListener.EVENT_BUSY, this);
    this._printSelectionPanel.registerForEvent(MVEventListener.EVENT_NOTBUSY, this);
  }
}
