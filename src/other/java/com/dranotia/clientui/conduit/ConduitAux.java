/*
 * Edits three timing settings held on the server side (status ping interval, polling rate and
 * alert re-registration interval) through number spinners. initialize reads each value with a rule
 * call on _conduit, divides the ping and polling values by 60, then sets the spinners on the event
 * thread and enables them. refresh reruns initialize through _conduit.post. synchronize sends the
 * values back through three change rules, multiplying ping and polling by 60, and counts each call
 * on a SynchronizationMonitor. Each spinner action raises event 2 and then 10 or 9, depending on
 * whether all three spinners hold text.
 */
package com.dranotia.clientui.conduit;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.util.MVPHelpButton;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.MVPNumberSpinner;

import core.ListElem;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ConduitAux extends MVPanel implements ActionListener {
    MVPNumberSpinner _pingInterval;
    MVPNumberSpinner _pollingRate;
    MVPNumberSpinner _alertRegInterval;

    @Override
    public void actionPerformed(ActionEvent event) {
        // Two events per spinner action: 2 every time, then 10 if every spinner has text and 9 if
        // any is empty.
        eventOccurred(this, new String(), 2);
        eventOccurred(this, new String(), areSpinnersComplete() ? 10 : 9);
    }

    @Override
    public void initialize() {
        try {
            // Integer division: a server value of 300 shows as 5, and 90 shows as 1. Writing 1
            // back sends 60, so a value that is not a multiple of 60 changes on a round trip.
            final int pingInterval = _conduit.callRule("StatusPingInterval").intValue() / 60;
            final int pollingRate = _conduit.callRule("PollingRate").intValue() / 60;
            // Passed through unscaled, unlike the two values above.
            final int alertRegInterval = _conduit.callRule("AlertReregistrationInterval").intValue();

            // All three rule calls finish before anything is queued, so the event thread receives
            // only final values and never runs the rule calls itself.
            SwingUtilities.invokeLater(() -> {
                // The listener is detached while loading so setValue does not fire actionPerformed
                // and raise change events.
                _pingInterval.removeActionListener(this);
                _pingInterval.setValue(pingInterval);
                _pingInterval.addActionListener(this);

                _pollingRate.removeActionListener(this);
                _pollingRate.setValue(pollingRate);
                _pollingRate.addActionListener(this);

                _alertRegInterval.removeActionListener(this);
                _alertRegInterval.setValue(alertRegInterval);
                _alertRegInterval.addActionListener(this);

                // The spinners are enabled only after all three values are set. If any rule call
                // throws RuleException, nothing is queued and the spinners keep their previous
                // enabled state, which is disabled on first load.
                _pingInterval.setEnabled(true);
                _pollingRate.setEnabled(true);
                _alertRegInterval.setEnabled(true);
            });
        } catch (RuleException e) {
        }
    }

    @Override
    public void refresh() {
        // Reloading goes through _conduit.post instead of calling initialize directly; initialize
        // still hands the spinner updates to invokeLater.
        _conduit.post(() -> {
            initialize();
        });
    }

    @Override
    public void synchronize(SynchronizationListener listener) {
        SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener);
        // Each incrementCalls comes before its callRule, so the monitor counts a call before that
        // call can report back. finalCall follows the third call, and event 3 is raised as soon as
        // finalCall returns.
        monitor.incrementCalls();
        // Scaled back by 60, so a spinner value of 5 is sent as 300, the inverse of the division
        // in initialize.
        _conduit.callRule("ChangeStatusPingInterval", new ListElem().add(_pingInterval.getIntValue() * 60), monitor);
        monitor.incrementCalls();
        _conduit.callRule("ChangePollingRate", new ListElem().add(_pollingRate.getIntValue() * 60), monitor);
        monitor.incrementCalls();
        _conduit.callRule("ChangeAlertReregistrationInterval", new ListElem().add(_alertRegInterval.getIntValue()), monitor);
        monitor.finalCall();
        eventOccurred(this, new String(), 3);
    }

    private boolean areSpinnersComplete() {
        // Checks only that each spinner's text is non-empty; range limits are left to the
        // spinners.
        boolean bComplete = _pingInterval.getText().length() > 0 &&
                _pollingRate.getText().length() > 0 &&
                _alertRegInterval.getText().length() > 0;

        return bComplete;
    }

    public ConduitAux(OutputConduit conduit) {
        super(conduit);
        // Spinner ranges are 1 to 60 for ping and polling and 1 to 96 for alert re-registration.
        _pingInterval = new MVPNumberSpinner(1, 60);
        _pollingRate = new MVPNumberSpinner(1, 60);
        _alertRegInterval = new MVPNumberSpinner(1, 96);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setBackground(Color.white);
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        // Anchor 18 is GridBagConstraints.NORTHWEST.
        constraints.anchor = 18;
        constraints.insets = new Insets(0, 0, 5, 5);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        MVPLabel label1 = new MVPLabel("PingInterval");
        add(label1, constraints);
        _pingInterval.setLabel(label1);
        _pingInterval.addActionListener(this);
        _pingInterval.setEnabled(false);
        constraints.gridx++;
        add(_pingInterval, constraints);
        JComponent comp = new MVPHelpButton(_pingInterval, "AdminSettingsPingInterval");
        comp.setBackground(Color.white);
        constraints.gridx++;
        // The help-button column takes the horizontal weight, so extra width goes to the right of
        // the spinners.
        constraints.weightx = 1.0;
        add(comp, constraints);
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        MVPLabel label2 = new MVPLabel("PollingRate");
        add(label2, constraints);
        _pollingRate.setLabel(label2);
        _pollingRate.addActionListener(this);
        _pollingRate.setEnabled(false);
        constraints.gridx++;
        add(_pollingRate, constraints);
        JComponent comp2 = new MVPHelpButton(_pollingRate, "AdminSettingsPollingRate");
        comp2.setBackground(Color.white);
        constraints.gridx++;
        constraints.weightx = 1.0;
        add(comp2, constraints);
        constraints.gridy++;
        // Vertical weight on the last row pushes extra height below the three rows.
        constraints.weighty = 1.0;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        MVPLabel label3 = new MVPLabel("AlertReregistrationInterval");
        add(label3, constraints);
        _alertRegInterval.setLabel(label3);
        _alertRegInterval.addActionListener(this);
        _alertRegInterval.setEnabled(false);
        constraints.gridx++;
        add(_alertRegInterval, constraints);
        JComponent comp3 = new MVPHelpButton(_alertRegInterval, "AdminSettingsAlertInterval");
        comp3.setBackground(Color.white);
        constraints.gridx++;
        constraints.weightx = 1.0;
        add(comp3, constraints);
    }
}
