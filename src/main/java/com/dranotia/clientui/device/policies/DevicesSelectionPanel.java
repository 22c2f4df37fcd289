/*
 * Builds and restores a device selection for scheduled policy runs, with three choices: all
 * devices, selected folders, or individually chosen devices. The constructor keeps the optional
 * initial data and device type from its argument table. initialize turns that data back into a
 * semicolon-joined selection string and hands it to refresh. getRunData writes the current choice
 * under "printerSelection", and broadcastEvent reports a label and completion code before letting
 * the superclass broadcast.
 */
package com.dranotia.clientui.device.policies;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.device.DeviceSelectionPanel;
import com.dranotia.clientui.schedule.ScheduledService;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NotSupportedException;
import core.NullElem;
import core.StringElem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

/**
 * Panel that lets users select devices to schedule policies for.
 */

public class DevicesSelectionPanel extends DeviceSelectionPanel
                                   implements ScheduledService {

    /* Value used to restore the state of the dialog. */
    Element _initialData;

    /* Type of devices displayed in the list box. */
    String _type;

    /**
     * Returns a map whose "printerSelection" entry pairs a typeName with typeData: "all" with a
     * null element, "folderList" with the folder names, or "deviceIdList" with the keys of
     * _devices.
     */
    public Element getRunData() {
        MapElem data = new MapElem();
        MapElem elem = new MapElem();
        
        if (!_allDevicesButton.isSelected()) {
            if (_selectedFoldersButton.isSelected()) {
                elem.addChild("typeName", new StringElem("folderList"));
                ListElem folders = new ListElem();
                // StringTokenizer skips empty tokens, so "A;;B" yields the two folders A and B,
                // and an empty string yields an empty list.
                StringTokenizer t = new StringTokenizer(_selectedFolders, ";");
                while (t.hasMoreTokens()) {
                    folders.add(t.nextToken());
                }
                elem.addChild("typeData", folders);
            }
            else {
                ListElem ids = new ListElem();
                // Hashtable key order is unspecified, so the id list need not match the order in
                // which devices were chosen.
                for (Enumeration e = _devices.keys(); e.hasMoreElements();) {
                    ids.add(e.nextElement());
                }
                elem.addChild("typeData", ids);
                elem.addChild("typeName", new StringElem("deviceIdList"));
            }
        }
        else {
            elem.addChild("typeName", new StringElem("all"));
            elem.addChild("typeData", NullElem.getInstance());
        }

        data.addChild("printerSelection", elem);
        return data;
    }
    
    /**
     * Does nothing without initial data. Entries lacking "printerSelection" are skipped, and a
     * NotSupportedException from one entry is ignored, which keeps whatever was gathered before
     * it.
     */
    public void initialize() {
        if (_initialData != null) {
            String selection = "";
            for (ElementIterator it = _initialData.iterator(); it.hasNext();) {
                try {
                    Element e = it.next();

                    if (e.hasChild("printerSelection")) {
                        MapElem params = (MapElem)e.getChild("printerSelection");
                        if (params.getChild("typeName").stringValue().equals("all")) {
                            // Overwrites anything gathered from earlier entries.
                            selection = "all";
                        }
                        else {
                            if (params.getChild("typeName").stringValue().equals("folderList")) {
                                for (ElementIterator idIterator = params.getChild("typeData").iterator();
                                     idIterator.hasNext();) {
                                    // Appends with a separator only after the first value, so ids
                                    // "p1" then "p2" give "p1;p2".
                                    selection = new StringBuffer().append(selection).append(selection.length() > 0 ? ";" : "").append(idIterator.next().stringValue()).toString();
                                }
                            } else {
                                for (ElementIterator idIterator = params.getChild("typeData").iterator();
                                     idIterator.hasNext();) {
                                    selection = new StringBuffer().append(selection).append(selection.length() > 0 ? ";" : "").append(idIterator.next().stringValue()).toString();
                                }
                            }
                        }
                    }
                }
                catch (NotSupportedException e) {}
            }
            
            // The anonymous Runnable may only capture a final local, so the built string is copied
            // here.
            final String selected = selection;
            // Defers refresh to the Swing event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    refresh(selected);
                }
            });
        }
    }
    
    public void broadcastEvent() {
        if (_allDevicesButton.isSelected()) {
            // The label key follows the device type: type "Printer" gives "AllPrinters", and a
            // null type gives "AllDevices".
            eventOccurred(this, new String(VisualProxy._labels.getString("All" + (_type == null ? "Device" : _type) + "s")), MVEventListener.EVENT_COMPLETE);
        }
        else if (_selectedFoldersButton.isSelected()) {
            // The first code is sent only when at least one folder name is stored.
            eventOccurred(this,new String(VisualProxy._labels.getString("SelectedFolders")),
                          _selectedFolders.length() > 0 ? 10 : 9);
        }
        else {
            // Reports complete only when at least one device is chosen.
            eventOccurred(this, new String(VisualProxy._labels.getString("Selected" + (_type == null ? "Device" : _type) + "s")), (_devices.size() > 0 ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE));
        }
        super.broadcastEvent();
    }

    /**
     * Creates a new devices selection panel.
     * @param conduit Logs status messages.
     * @param args Parameters that define the desired dialog.
     */

    public DevicesSelectionPanel(OutputConduit conduit, Hashtable args) {
        // "DeviceType" and "HelpId" are optional and become null when absent. "Capability" is read
        // directly, so a missing key also passes null.
        super(conduit, args.containsKey("DeviceType") ? (String)args.get("DeviceType") : null,
              (String)args.get("Capability"), true, true,
              args.containsKey("HelpId") ? (String)args.get("HelpId") : null);
        if (args.containsKey("InitialData")) {
            _initialData = (Element)args.get("InitialData");
        }
        if (args.containsKey("DeviceType")) {
            _type = (String)args.get("DeviceType");
        }
    }
}
