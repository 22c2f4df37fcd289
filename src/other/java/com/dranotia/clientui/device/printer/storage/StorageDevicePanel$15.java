/*
 * Reloads the storage panel's device state from the printer: total and free space, write-lock
 * state and, for disk devices, the buffered ports, buffer partition size and job accounting flag.
 * Remote reads run on the thread executing this task. Each result is handed to the Swing event
 * thread by its own invokeLater task, which captures the value in a final local. Optional parts
 * are read only when the matching control carries a non-null "Supported" client property. The last
 * task posted calls refresh(false), and because invokeLater tasks run in posting order, it runs
 * after every update posted before it.
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.SortedListModel;
import com.dranotia.util.StorageSize;

import core.Element;
import core.ListElem;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

class StorageDevicePanel$15 implements Runnable {
    final StorageDevicePanel panel;

    StorageDevicePanel$15(StorageDevicePanel panel) {
        this.panel = panel;
    }

    public void run() {
        // An OutputConduitException from any read ends the task quietly: nothing after it is read
        // and the closing refresh(false) is not posted, though updates already posted still run.
        try {
            // Size and free space are read as longs from the configuration tree under the device's
            // name and wrapped in StorageSize for display as normalized text.
            final StorageSize totalSize = new StorageSize(((MVPanel) this.panel)._conduit.getData(this.panel._target + ".configuration.options.name." + this.panel._device + ".size").numberValue().longValue(), 2, 1.0D);
            final StorageSize freeSize = new StorageSize(((MVPanel) this.panel)._conduit.getData(this.panel._target + ".configuration.options.name." + this.panel._device + ".freeSpace").numberValue().longValue(), 1, 1.0D);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    StorageDevicePanel$15.this.panel._totalLabel.setText(VisualProxy._labels.getString("Size") + ": " + totalSize.getNormalizedString());
                    StorageDevicePanel$15.this.panel._freeLabel.setText(VisualProxy._labels.getString("Free") + ": " + freeSize.getNormalizedString());
                }
            });
            // Lock state is queried only when the lock button is marked supported; a set write
            // password selects the lock button, otherwise the unlock button is selected.
            if (this.panel._lockButton.getClientProperty("Supported") != null) {
                final boolean passwordSet = ((MVPanel) this.panel)._conduit.callMethod(this.panel._target + ".storageManagement.devices", "isPasswordSet", new ListElem().add(this.panel._device).add("write")).booleanValue();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (passwordSet) {
                            StorageDevicePanel$15.this.panel._lockButton.setSelected(true);
                        } else {
                            StorageDevicePanel$15.this.panel._unlockButton.setSelected(true);
                        }

                    }
                });
            }

            // Buffering and job accounting are read only for device ids starting with "Disk", such
            // as Disk1.
            if (this.panel._device.startsWith("Disk")) {
                if (this.panel._bufferPortsList.getClientProperty("Supported") != null) {
                    Element element = ((MVPanel) this.panel)._conduit.callMethod(this.panel._target + ".storageManagement.devices", "getBufferingSummary");
                    Element ports = element.getChild("ports");
                    final LinkedList list = new LinkedList();
                    Enumeration portNames = ports.getChildNames();

                    while (portNames.hasMoreElements()) {
                        String portName = (String) portNames.nextElement();
                        // A port counts as buffered if either flag is true. With ports A
                        // (currently buffered), B (neither) and C (buffered after next), the list
                        // holds the panel's entries for A and C, which become the selected rows.
                        if (ports.getChild(portName).getChild("isCurrentlyBuffered").booleanValue() || ports.getChild(portName).getChild("isBufferedAfterNextPor").booleanValue()) {
                            list.add(this.panel._ports.get(portName));
                        }
                    }

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            SortedListModel model = (SortedListModel) StorageDevicePanel$15.this.panel._bufferPortsList.getModel();
                            int[] indices = new int[list.size()];
                            Iterator listIterator = list.iterator();

                            for (int i = 0; listIterator.hasNext(); ++i) {
                                indices[i] = model.getIndexOf(listIterator.next());
                            }

                            // The panel's own selection handler is detached while the selection is
                            // set here, so it does not fire for this load, and the "Changed" mark
                            // is cleared before the handler is attached again.
                            StorageDevicePanel$15.this.panel._bufferPortsList.removeListSelectionListener(StorageDevicePanel$15.this.panel);
                            StorageDevicePanel$15.this.panel._bufferPortsList.setSelectedIndices(indices);
                            StorageDevicePanel$15.this.panel._bufferPortsList.putClientProperty("Changed", null);
                            StorageDevicePanel$15.this.panel._bufferPortsList.addListSelectionListener(StorageDevicePanel$15.this.panel);
                        }
                    });
                    if (this.panel._bufferSizeSlider.getClientProperty("Supported") != null) {
                        final int bufferSize = element.getChild("bufferPartitionSize").intValue();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                StorageDevicePanel$15.this.panel._bufferSizeSlider.removeChangeListener(StorageDevicePanel$15.this.panel);
                                StorageDevicePanel$15.this.panel._bufferSizeSlider.setValue(bufferSize);
                                StorageDevicePanel$15.this.panel._bufferSizeSlider.putClientProperty("Changed", null);
                                StorageDevicePanel$15.this.panel._bufferSizeSlider.addChangeListener(StorageDevicePanel$15.this.panel);
                            }
                        });
                    } else {
                        // When the slider is not supported, it is set to 100 with its listener
                        // detached; unlike the branch above, its "Changed" property is left as it
                        // is.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                StorageDevicePanel$15.this.panel._bufferSizeSlider.removeChangeListener(StorageDevicePanel$15.this.panel);
                                StorageDevicePanel$15.this.panel._bufferSizeSlider.setValue(100);
                                StorageDevicePanel$15.this.panel._bufferSizeSlider.addChangeListener(StorageDevicePanel$15.this.panel);
                            }
                        });
                    }
                }

                if (this.panel._enableJobAccounting.getClientProperty("Supported") != null) {
                    // The flag is read through getVariable by its name, and the reply carries a
                    // child of that same name holding the value.
                    final boolean jobAccounting = ((MVPanel) this.panel)._conduit.callMethod(this.panel._target, "getVariable", new ListElem().add("nvram.jobAccountingFromDisk")).getChild("nvram.jobAccountingFromDisk").booleanValue();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // This follows the same pattern as the other controls: detach the
                            // panel's action listener, set the box, clear "Changed", then attach
                            // the listener again.
                            StorageDevicePanel$15.this.panel._enableJobAccounting.removeActionListener(StorageDevicePanel$15.this.panel);
                            StorageDevicePanel$15.this.panel._enableJobAccounting.setSelected(jobAccounting);
                            StorageDevicePanel$15.this.panel._enableJobAccounting.putClientProperty("Changed", null);
                            StorageDevicePanel$15.this.panel._enableJobAccounting.addActionListener(StorageDevicePanel$15.this.panel);
                        }
                    });
                }
            }

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    StorageDevicePanel$15.this.panel.refresh(false);
                }
            });
        } catch (OutputConduitException ignored) {
        }

    }
}
