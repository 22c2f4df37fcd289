/*
 * Switches the panel to a new device folder, given the folder name to use. If the name differs
 * from _folder, the old association is dropped and observers are added on the new folder. The
 * folder's current devices are then loaded through the panel's event method as a newDevices event,
 * either directly or through a temporary filtered folder built from _filter. The follow-up
 * broadcast and any error handling run on the event dispatch thread.
 */
package com.dranotia.clientui.device.find;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduitException;

import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

class FindResults$21
implements Runnable {
    final FindResults this$0;
    private final String val$finalFolder;

    @Override
    public void run() {
        try {
            // Nothing happens, not even a broadcast, when the folder is already the current one.
            if (!this.val$finalFolder.equals(this.this$0._folder)) {
                this.this$0.disassociateWithFolder();
                // An empty name leaves the panel with no folder, yet the broadcast below still
                // runs.
                if (this.val$finalFolder.length() > 0) {
                    this.this$0._folder = this.val$finalFolder;
                    ((MVPanel)this.this$0)._conduit.addObserver(this.this$0._folder, "folderBeingRemoved", this.this$0);
                    // The folderBeingRemoved observer always sits on the real folder; "true\n" is
                    // the unfiltered case, where devices are watched on that folder itself.
                    if (!this.this$0._filter.equals("true\n")) {
                        // Each newline-terminated line of the filter becomes one list entry.
                        ListElem listElem = new ListElem();
                        // For the filter "a\nb\n" the tokens are a, newline, b and newline, giving
                        // the list [a, b]; an empty line adds an empty string, and text after the
                        // last newline is not added.
                        StringTokenizer stringTokenizer = new StringTokenizer(this.this$0._filter, "\n", true);
                        String string = "";
                        while (stringTokenizer.hasMoreTokens()) {
                            String string2 = stringTokenizer.nextToken();
                            if (string2.equals("\n")) {
                                listElem.add(string);
                                string = "";
                                continue;
                            }
                            string = string2;
                        }
                        MapElem mapElem = new MapElem();
                        mapElem.addChild("filter", listElem);
                        mapElem.addChild("folder", new StringElem(this.this$0._folder));
                        // The rule's reply names the temporary folder, which then replaces _folder
                        // as the source of device events.
                        this.this$0._filteredFolder = ((MVPanel)this.this$0)._conduit.callRule("CreateTempFolder", new ListElem().add(mapElem)).stringValue();
                        ((MVPanel)this.this$0)._conduit.addObserver(this.this$0._filteredFolder, "newDevices", this.this$0);
                        ((MVPanel)this.this$0)._conduit.addObserver(this.this$0._filteredFolder, "devicesRemoved", this.this$0);
                        // Existing devices go through the same newDevices path as live events, so
                        // their labels and data requests are built the same way.
                        this.this$0.event(this.this$0._filteredFolder, "newDevices", ((MVPanel)this.this$0)._conduit.callMethod(this.this$0._filteredFolder, "getDevices"));
                        this.this$0.setCapability();
                    } else {
                        ((MVPanel)this.this$0)._conduit.addObserver(this.this$0._folder, "newDevices", this.this$0);
                        ((MVPanel)this.this$0)._conduit.addObserver(this.this$0._folder, "devicesRemoved", this.this$0);
                        this.this$0.event(this.this$0._folder, "newDevices", ((MVPanel)this.this$0)._conduit.callMethod(this.this$0._folder, "getDevices"));
                        this.this$0.setCapability();
                    }
                }
                SwingUtilities.invokeLater(new FindResults$23(this));
            }
        } catch (OutputConduitException outputConduitException) {
            // A conduit failure at any step disables the panel; by then _folder may already hold
            // the new name.
            SwingUtilities.invokeLater(new FindResults$22(this));
        }
    }

    FindResults$21(FindResults findResults, String string) {
        this.this$0 = findResults;
        this.val$finalFolder = string;
        this.init(findResults);
    }

    private final void init(FindResults findResults) {
    }

}
