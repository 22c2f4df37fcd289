/*
 * Renders each policy list cell by handing the call straight to the PolicyLabel stored in that
 * cell, so the default renderer never draws the cell itself.
 */
package com.dranotia.clientui.device.policies;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Renders each entry of the policy list through its PolicyLabel.
*/
class PolicyCellRenderer extends DefaultListCellRenderer {
    
    private final ApplyDevicePolicies owner;

    public Component getListCellRendererComponent(JList list, Object value
                                    , int index, boolean isSelected, boolean cellHasFocus) {
        // A list value that is not a PolicyLabel, or is null, fails here with an exception, so the
        // list model must hold only PolicyLabel entries.
        return ((PolicyLabel)value).getListCellRendererComponent(list, value
                                         , index, isSelected, cellHasFocus);
    }
    
    PolicyCellRenderer(ApplyDevicePolicies owner) {
        this.owner = owner; 
    }
}
