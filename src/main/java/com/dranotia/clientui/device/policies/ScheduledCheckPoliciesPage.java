/*
 * Builds the "CheckConformance" run request for a scheduled policy check and lays out the panel
 * this page shows. getRunData copies the run data of the apply-policies panel into one map. It
 * then copies in the run data of either the device-dependent proxy picked by _type or the device
 * selection panel. It adds a reApplyPolicy flag when the check box is ticked and wraps the map in
 * a list headed by "CheckConformance". refresh rebuilds the page for either the policies view or
 * the device view.
 */
package com.dranotia.clientui.device.policies;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.schedule.ScheduledService;
import com.dranotia.util.MVPCheckBox;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.MapElem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;

import javax.swing.JComponent;

/**
* A class used to hold the ScheduledCheckPolicies information
*/
public class ScheduledCheckPoliciesPage extends ScheduledDevicePoliciesPage
{
    MVPCheckBox _applyIfOutOfConformance;

    public Element getRunData()
    {
        MapElem page = new MapElem();
        // Copying child by child flattens each panel's run data into the single map that the
        // device entries below also fill.
        Element elem = ((ScheduledService)this._applyPoliciesPanel).getRunData();
        for (Enumeration e = elem.getChildNames(); e.hasMoreElements(); )
        {
            String name = (String)e.nextElement();
            page.addChild(name, elem.getChild(name));
        }

        // When a device type is set, that type's proxy supplies the device entries instead of the
        // generic selection panel.
        if (this._type != null)
            elem = ((ScheduledService)this._deviceDependentProxies.get(this._type)).getRunData();
        else {
            elem = ((ScheduledService)this._deviceSelectionPanel).getRunData();
        }
        for (Enumeration e = elem.getChildNames(); e.hasMoreElements(); )
        {
            String name = (String)e.nextElement();
            page.addChild(name, elem.getChild(name));
        }

        // The key is added only when the box is ticked, so an unticked box leaves reApplyPolicy
        // absent rather than false.
        if (this._applyIfOutOfConformance.isSelected()) {
            page.addChild("reApplyPolicy", new BooleanElem(true));
        }

        return new ListElem().add("CheckConformance").add(page);
    }

    public void refresh(Object options)
    {
        // Clearing first keeps repeated refresh calls from stacking panels.
        removeAll();

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, 5, 5);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0D;
        gbc.weighty = 0.0D;

        // Only the exact option "DevicePolicies" shows the policies panel and the check box; any
        // other value shows the device panel.
        if (options.equals("DevicePolicies")) {
            add((JComponent)this._applyPoliciesPanel, gbc);
            gbc.gridy += 1;
            // The check box row takes the spare vertical space, which keeps both rows pinned to
            // the top.
            gbc.weighty = 1.0D;
            add(this._applyIfOutOfConformance, gbc);
        } else {
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weighty = 1.0D;

            add(this._type == null ? (JComponent)this._deviceSelectionPanel : (JComponent)this._deviceDependentProxies.get(this._type), gbc);
        }

        revalidate();
        repaint();
    }

    public ScheduledCheckPoliciesPage(OutputConduit conduit)
    {
        this(conduit, null);
    }

    public ScheduledCheckPoliciesPage(OutputConduit conduit, ListElem config)
    {
        super(conduit, config);

        setLayout(new GridBagLayout());
        // Starts unticked, so getRunData leaves out reApplyPolicy until the user ticks it.
        this._applyIfOutOfConformance = new MVPCheckBox("ApplyAutomatically");
        this._applyIfOutOfConformance.setSelected(false);
    }
}
