/*
 * Applies one conduit event to the device list, using the event name, the object it concerns and
 * its data. Removal of the watched folder and name changes are checked first and apply to any
 * object. Otherwise, events from the watched folder or its filtered folder add or drop devices,
 * and events from any other folder only toggle capability. The _devices map from device ID to
 * label is updated here directly, while list-model changes go to SwingUtilities.invokeLater tasks.
 */
package com.dranotia.clientui.device.find;

import com.dranotia.clientui.AddObserverAdapter;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RemoveObserverException;

import core.Element;
import core.ElementIterator;

import java.util.LinkedList;
import java.util.Vector;

import javax.swing.SwingUtilities;

class FindResults$14
implements Runnable {
    final FindResults this$0;
    /**
     * Compared against folderBeingRemoved, nameChange and newDevices; any other name takes the
     * removal or not-capable path.
     */
    private final String val$eventName;
    private final String val$objectName;
    private final Element val$moreData;

    @Override
    public void run() {
        if (this.val$eventName.equals("folderBeingRemoved")) {
            try {
                this.this$0.disassociateWithFolder();
            } catch (RemoveObserverException removeObserverException) {
                // If the observers cannot be removed, the panel is disabled on the event dispatch
                // thread.
                SwingUtilities.invokeLater(new FindResults$15(this));
            }
        } else {
            if (this.val$eventName.equals("nameChange")) {
                // The event data holds the new name; the label text and the sorted list are
                // updated on the event dispatch thread.
                SwingUtilities.invokeLater(new FindResults$16(this, this.val$objectName, this.val$moreData));
            } else if (this.val$objectName.equals(this.this$0._folder) || this.val$objectName.equals(this.this$0._filteredFolder)) {
                if (this.val$eventName.equals("newDevices")) {
                    // Only IDs not yet in _devices get a label, so a repeated newDevices event
                    // adds no duplicate entries.
                    Vector newLabels = new Vector(this.val$moreData.getNumChildren(), 1);
                    ElementIterator elementIterator = this.val$moreData.iterator();
                    while (elementIterator.hasNext()) {
                        String string = elementIterator.next().stringValue();
                        if (this.this$0._devices.containsKey(string)) continue;
                        FindResults.DeviceLabel deviceLabel = this.this$0.new DeviceLabel(string);
                        this.this$0._devices.put(string, deviceLabel);
                        newLabels.addElement(deviceLabel);
                    }
                    if (newLabels.size() > 0) {
                        // The labels reach the list model first; their text, tooltip and family ID
                        // are filled in later by the data reply.
                        SwingUtilities.invokeLater(new FindResults$17(this, newLabels));
                        // Three keys are requested per device, hence the capacity: two IDs give
                        // six keys. This loop covers every ID in the event, including ones that
                        // already had a label.
                        Vector dataKeys = new Vector(this.val$moreData.getNumChildren() * 3, 1);
                        Vector deviceIds = new Vector(this.val$moreData.getNumChildren(), 1);
                        ElementIterator keyIterator = this.val$moreData.iterator();
                        while (keyIterator.hasNext()) {
                            String string = keyIterator.next().stringValue();
                            deviceIds.addElement(string);
                            dataKeys.addElement(String.valueOf(string) + ".getName");
                            dataKeys.addElement(String.valueOf(string) + ".configuration.summary.modelName");
                            dataKeys.addElement(String.valueOf(string) + ".familyId");
                        }
                        ((MVPanel)this.this$0)._conduit.addObserver(deviceIds, "nameChange", this.this$0, new AddObserverAdapter());
                        ((MVPanel)this.this$0)._conduit.getData(dataKeys, new FindResults$18(this));
                    }
                } else {
                    // Any event from the watched folders other than newDevices is handled as a
                    // removal. Labels are collected before their map entries go, so the later UI
                    // task can still take them out of the list model.
                    LinkedList removedLabels = new LinkedList();
                    Vector deviceIds = new Vector(this.val$moreData.getNumChildren(), 1);
                    ElementIterator elementIterator = this.val$moreData.iterator();
                    while (elementIterator.hasNext()) {
                        String string = elementIterator.next().stringValue();
                        removedLabels.add(this.this$0._devices.get(string));
                        this.this$0._devices.remove(string);
                        deviceIds.addElement(string);
                    }
                    // Name-change observers are dropped only when the event listed at least one
                    // device.
                    if (deviceIds.size() > 0) {
                        ((MVPanel)this.this$0)._conduit.removeObserver(deviceIds, "nameChange", this.this$0, new RemoveObserverAdapter());
                    }
                    // Scheduled even for an empty list, in which case it only revalidates and
                    // repaints.
                    SwingUtilities.invokeLater(new FindResults$19(this, removedLabels));
                }
            } else {
                // Events from other folders only mark the known devices as capable or not.
                ElementIterator elementIterator = this.val$moreData.iterator();
                while (elementIterator.hasNext()) {
                    String string = elementIterator.next().stringValue();
                    // IDs without a label are ignored; newDevices sets capable to true, and every
                    // other event name sets it to false.
                    if (!this.this$0._devices.containsKey(string)) continue;
                    ((FindResults.DeviceLabel)this.this$0._devices.get(string)).setCapable(this.val$eventName.equals("newDevices"));
                }
                this.this$0._deviceList.revalidate();
                this.this$0._deviceList.repaint();
            }
        }
    }

    FindResults$14(FindResults findResults, String string, String string2, Element element) {
        this.this$0 = findResults;
        this.val$eventName = string;
        this.val$objectName = string2;
        this.val$moreData = element;
        this.init(findResults);
    }

    private final void init(FindResults findResults) {
    }

}
