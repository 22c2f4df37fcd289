/*
 * Edits three server settings through spinners: a ping interval, a polling rate and an alert
 * re-registration interval. initialize reads the StatusPingInterval, PollingRate and
 * AlertReregistrationInterval rules, divides the first two by 60, and loads the results into the
 * spinners on the Swing event thread, which is also where the spinners are first enabled.
 * synchronize writes the spinner values back through three Change rules, multiplying the first two
 * by 60 again and counting each call on one SynchronizationMonitor. refresh reruns initialize
 * through the conduit's post.
 */
package com.dranotia.clientui.conduit;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ChicletHelpButton;
import com.dranotia.util.Spinner;

import core.ListElem;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class ConduitAux extends MVPanel implements ActionListener
{
    /**
     * Shows the StatusPingInterval rule value divided by 60, kept within 1 through 60 by its
     * constructor.
     */
    Spinner                       _pingInterval;

    Spinner                       _pollingRate;

    /**
     * Unlike the other two spinners, holds the rule value unscaled, within 1 through 96.
     */
    Spinner                       _alertRegInterval;

    public void actionPerformed(ActionEvent e)
    {
        // Report the change, then whether every spinner holds a value.
        eventOccurred(this, new String(), 2);
        eventOccurred(this, new String(),
                (areSpinnersComplete())? 10: 
	                                     9);
    }

    public void initialize()
    {
        int pingInterval;
        int pollingRate;
        int alertRegInterval;
        try
        {
            // Integer division truncates, so a rule value of 90 shows as 1 and synchronize later
            // writes back 60, not 90.
            pingInterval = _conduit.callRule("StatusPingInterval").intValue() / 60;

            pollingRate = _conduit.callRule("PollingRate").intValue() / 60;

            alertRegInterval = _conduit.callRule("AlertReregistrationInterval").intValue();
        }
        catch (RuleException re)
        {
            // A failure in any of the three rules leaves every spinner untouched, so after a
            // failed first call they stay disabled.
            return;
        }

        // Copied into final locals because the anonymous Runnable below can only read final local
        // variables.
        final int fixedPingInterval = pingInterval;
        final int fixedPollingRate = pollingRate;
        final int fixedAlertRegInterval = alertRegInterval;

        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The listener is detached around each setValue so that any action events raised
                // by loading a value do not reach actionPerformed and get reported as a user
                // change.
                _pingInterval.removeActionListener(ConduitAux.this);
                _pingInterval.setValue(fixedPingInterval);
                _pingInterval.addActionListener(ConduitAux.this);
    
                _pollingRate.removeActionListener(ConduitAux.this);
                _pollingRate.setValue(fixedPollingRate);
                _pollingRate.addActionListener(ConduitAux.this);
    
                _alertRegInterval.removeActionListener(ConduitAux.this);
                _alertRegInterval.setValue(fixedAlertRegInterval);
                _alertRegInterval.addActionListener(ConduitAux.this);
                // This is the only place the spinners are enabled; the constructor disables them
                // until a read succeeds.
                _pingInterval.setEnabled(true);
                _pollingRate.setEnabled(true);
    
                _alertRegInterval.setEnabled(true);
            }
        });
    }

    public void refresh()
    {
        _conduit.post(new Runnable()
        {
            public void run()
            {
                initialize();
            }
        });
    }

    public void synchronize(
            SynchronizationListener aSynchListener)
    {
        ListElem parms;
        SynchronizationMonitor monitor;

        monitor = new SynchronizationMonitor(this, aSynchListener);

        // Each incrementCalls comes before the rule call that reports to the monitor, and
        // finalCall follows the last one, so the monitor has the full count of three. The
        // multiplication by 60 reverses the division in initialize: a spinner showing 5 sends 300.
        monitor.incrementCalls();
        parms = new ListElem();
        parms.add(_pingInterval.getValue() * 60);
        _conduit.callRule("ChangeStatusPingInterval", parms, monitor);

        monitor.incrementCalls();
        parms = new ListElem();
        parms.add(_pollingRate.getValue() * 60);
        _conduit.callRule("ChangePollingRate", parms, monitor);

        monitor.incrementCalls();
        parms = new ListElem();
        parms.add(_alertRegInterval.getValue());
        _conduit.callRule("ChangeAlertReregistrationInterval", parms, monitor);

        monitor.finalCall();
        // Event 3 is raised right after the three calls are issued and finalCall returns.
        eventOccurred(this, new String(), 3);
    }
    
    /**
     * Tests the spinners' text rather than their values, so a field the user has cleared counts as
     * incomplete.
     */
    private boolean areSpinnersComplete()
    {
    	return (_pingInterval.getText().length() > 0) &&
	    	   (_pollingRate.getText().length() > 0) &&
	    	   (_alertRegInterval.getText().length() > 0);
    }
    
    public ConduitAux(OutputConduit aOutputConduit)
    {
    	super(aOutputConduit);
    	
    	_pingInterval = new Spinner(1, 60);
    	_pollingRate = new Spinner(1, 60);
    	_alertRegInterval = new Spinner(1, 96);
    	
		// Lays out three rows of label, spinner and help button; weightx 1 on the help column
		// takes the spare width, and weighty 1 on the last row pushes the rows to the top.
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setBackground(Color.white);
		setLayout( new GridBagLayout()  );

		GridBagConstraints     constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(0, 0, 5, 5);

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
		add( new JLabel(VisualProxy._labels.getString("PingInterval")), constraints);
		_pingInterval.getAccessibleContext().setAccessibleName("PingIntervalSpinner");
		_pingInterval.addActionListener(this);
		_pingInterval.setEnabled(false);

		constraints.gridx += 1;
		add(_pingInterval, constraints);

		JComponent button = new ChicletHelpButton(_pingInterval, "Help.AdminSettingsPingInterval");
		button.setBackground(Color.white);
		constraints.gridx += 1;
		constraints.weightx = 1;
		add(button, constraints);

		constraints.gridy += 1;
		constraints.gridx = 0;
		constraints.weightx = 0;
		add( new JLabel(VisualProxy._labels.getString("PollingRate")), constraints);
		_pollingRate.getAccessibleContext().setAccessibleName("PollingRateSpinner");
		_pollingRate.addActionListener(this);
		_pollingRate.setEnabled(false);

		constraints.gridx += 1;
		add(_pollingRate, constraints);

		button = new ChicletHelpButton(_pollingRate, "Help.AdminSettingsPollingRate");
		button.setBackground(Color.white);
		constraints.gridx += 1;
		constraints.weightx = 1;
		add(button, constraints);

		constraints.gridy += 1;
		constraints.weighty = 1;
		constraints.gridx = 0;
		constraints.weightx = 0;
		add( new JLabel(VisualProxy._labels.getString("AlertReregistrationInterval")), constraints);
		_alertRegInterval.getAccessibleContext().setAccessibleName("AlertIntervalSpinner");
		_alertRegInterval.addActionListener(this);
		_alertRegInterval.setEnabled(false);

		constraints.gridx += 1;
		add(_alertRegInterval, constraints);

		button = new ChicletHelpButton(_alertRegInterval, "Help.AdminSettingsAlertInterval");
		button.setBackground(Color.white);
		constraints.gridx += 1;
		constraints.weightx = 1;
		add(button, constraints);
    }
}
