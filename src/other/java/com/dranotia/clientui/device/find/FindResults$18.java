/*
 * Receives the reply to the name, model-name and family-ID request made for newly added devices.
 * Each key is split back into a device ID and a field by its suffix and applied to that device's
 * label. The list is then revalidated and repainted once.
 */
package com.dranotia.clientui.device.find;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.GetDataException;

import core.Element;

import java.util.Enumeration;
import java.util.Hashtable;

class FindResults$18
implements DataListener {
    private final FindResults$14 this$1;

    @Override
    public void dataUpdate(Hashtable hashtable) {
        FindResults.DeviceLabel deviceLabel;
        Enumeration enumeration = hashtable.keys();
        while (enumeration.hasMoreElements()) {
            // A null lookup, such as a device already removed from _devices, throws
            // NullPointerException; it is caught, so only that key is skipped.
            try {
                String string = (String)enumeration.nextElement();
                // For example, dev7.getName gives ID dev7, and the name is passed to the panel's
                // event method as a nameChange for that ID.
                if (string.endsWith(".getName")) {
                    this.this$1.this$0.event(string.substring(0, string.length() - ".getName".length()), "nameChange", (Element)hashtable.get(string));
                    continue;
                }
                if (string.endsWith(".configuration.summary.modelName")) {
                    deviceLabel = (FindResults.DeviceLabel)this.this$1.this$0._devices.get(string.substring(0, string.length() - ".configuration.summary.modelName".length()));
                    deviceLabel.setToolTipText(((Element)hashtable.get(string)).stringValue());
                    continue;
                }
                // Any key with neither suffix is taken as a familyId key, and its value is read as
                // an int.
                deviceLabel = (FindResults.DeviceLabel)this.this$1.this$0._devices.get(string.substring(0, string.length() - ".familyId".length()));
                deviceLabel.setFamilyId(((Element)hashtable.get(string)).intValue());
            }
            catch (NullPointerException nullPointerException) {}
        }
        this.this$1.this$0._deviceList.revalidate();
        this.this$1.this$0._deviceList.repaint();
    }

    @Override
    public void dataRequestFailed(GetDataException getDataException) {
    }

    FindResults$18(FindResults$14 findResults$14) {
        this.this$1 = findResults$14;
        this.init(findResults$14);
    }

    private final void init(FindResults$14 findResults$14) {
    }
}
