package com.dranotia.clientui.messages;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;

import core.ListElem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The messages GUI is a panel with a slider for displaying and controling 
 * message levels.
 */
public class MessagesAux extends MVPanel implements ChangeListener
{

/*===========================================================================
  Data
===========================================================================*/

    // message levels
    public static final int MESSAGE_SEVERE = 1;
    /**
     * Lower numbers are more severe; the slider runs from 1 to 5.
     */
    public static final int MESSAGE_ERROR = 2;
    public static final int MESSAGE_WARNING = 3;
    public static final int MESSAGE_STATUS = 4;
    public static final int MESSAGE_DETAIL = 5;
    /**
     * Detail as default means every level is shown until the user lowers it.
     */
    public static final int DEFAULT_MESSAGE_LEVEL = MESSAGE_DETAIL;

    // private data
    String _persistentData;
    
    // level
    JSlider _messageLevel = 
        new JSlider(JSlider.VERTICAL, MESSAGE_SEVERE, 
            MESSAGE_DETAIL, DEFAULT_MESSAGE_LEVEL);

/*===========================================================================
  VisualProxy methods
===========================================================================*/

    public void initialize()
    {
        try
        {
            // get the persistent data key
            _persistentData =
                _conduit.callRule(
                    "GetPersistentData",
                    new ListElem().add("user"))
                    .stringValue();
            // Only a failure reading the level is handled here; if the key lookup fails, the
            // slider stays disabled.
            try
            {
                // try to get the message level
                final int value = _conduit.callMethod(
                    _persistentData, "getData",
                    new ListElem().add("MarkVision").
                        add("PersonalSettings.MessageLevel")).intValue();

                // update the slider on the event thread
                SwingUtilities.invokeLater(new Runnable()
                {
                    // Detaching the listener while setting the stored value keeps loading from
                    // being reported as a user change.
                    public void run()
                    {
                        // set the value without the message
                        _messageLevel.removeChangeListener(
                            MessagesAux.this);
                        _messageLevel.setValue(value);
                        _messageLevel.addChangeListener(
                            MessagesAux.this);
                        // "lastValue" records the level last saved, and synchronize compares
                        // against it to decide whether a save is needed.
                        _messageLevel.putClientProperty("lastValue", new Integer(value));
                        _messageLevel.setEnabled(true);
                        _messageLevel.repaint();
                    }
                });
            }
            catch(MethodException e)
            {
                // enable it on the event thread
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // With no stored level the slider keeps the default and is still enabled
                        // so the user can set one.
                        _messageLevel.setEnabled(true);
                    }
                });
            }
        }
        
        // the only way we can get here is if we couldn't get the persistent data
        catch(RuleException e)
        {
        }
    }

/*---------------------------------------------------------------------------
  Class methods
---------------------------------------------------------------------------*/

    /**
     * Refreshes the message level to an old value.
     */
    public void refresh()
    {
        // get the original level
        _messageLevel.removeChangeListener(this);
        // This restores the last saved level without firing stateChanged, which would report a
        // change again.
        _messageLevel.setValue(
            ((Integer)_messageLevel.getClientProperty("lastValue")).intValue());
        _messageLevel.addChangeListener(this);

        // set the status message
        eventOccurred(this, new String(), 3);
    }

    /**
     * Captures the message level change and forwards only the minimal event.
     */
    public void stateChanged(ChangeEvent e)
    {
        // report the change
        eventOccurred(this, new String(), 2);
    }

/*---------------------------------------------------------------------------
  OutputConduitListener
---------------------------------------------------------------------------*/

    /**
     * Updates the dynamic data in the panel.
     */
    public void synchronize(SynchronizationListener listener)
    {
        // create a monitor
        SynchronizationMonitor monitor =
            new SynchronizationMonitor(this, listener);

        // does the message level need to be updated
        if(_messageLevel.getValue() != 
            ((Integer)_messageLevel.getClientProperty("lastValue")).intValue())
        {
            // increment the calls
            monitor.incrementCalls();
            
            // set the new message level
            _conduit.callMethod(_persistentData, "putData",
                new ListElem().add("MarkVision").
                    add("PersonalSettings.MessageLevel").
                    add(_messageLevel.getValue()), 
                    monitor);

            // remember the level just saved
            _messageLevel.putClientProperty("lastValue",
                new Integer(_messageLevel.getValue()));
        }

        // final call
        monitor.finalCall();

        // set the status message
        eventOccurred(this, new String(), 3);
    }

/*---------------------------------------------------------------------------
  Constructors
---------------------------------------------------------------------------*/

    public MessagesAux(OutputConduit conduit)
    {
        // The slider starts disabled and is enabled only once initialize has run.
        super(conduit);

        // the panel
        setLayout(new FlowLayout(FlowLayout.LEFT));
        setBackground(Color.white);

        // set up the slider
        _messageLevel.getAccessibleContext().setAccessibleName("MessageLevel");
        _messageLevel.setValue(MESSAGE_DETAIL);
        // "lastValue" must be set here because refresh and synchronize unbox it without a null
        // check.
        _messageLevel.putClientProperty("lastValue", new Integer(MESSAGE_DETAIL));
        _messageLevel.addChangeListener(this);
        _messageLevel.setEnabled(false);
        
        // format the message level slider
        _messageLevel.setPaintLabels(true);
        _messageLevel.setPaintTrack(true);
        _messageLevel.setSnapToTicks(true);
        _messageLevel.setPaintTicks(true);
        _messageLevel.setMajorTickSpacing(1);
        _messageLevel.setToolTipText(
            VisualProxy._labels.getString("MessageLevelTip"));
        _messageLevel.setBackground(getBackground());

        // create the labels
        Hashtable labels = new Hashtable(5);
        labels.put(new Integer(MESSAGE_SEVERE),
            new JLabel("  " + VisualProxy._labels.getString("MessageLevel.Severe")));
        labels.put(new Integer(MESSAGE_ERROR),
            new JLabel("  " + VisualProxy._labels.getString("MessageLevel.Error")));
        labels.put(new Integer(MESSAGE_WARNING),
            new JLabel("  " + VisualProxy._labels.getString("MessageLevel.Warning")));
        labels.put(new Integer(MESSAGE_STATUS),
            new JLabel("  " + VisualProxy._labels.getString("MessageLevel.Status")));
        labels.put(new Integer(MESSAGE_DETAIL),
            new JLabel("  " + VisualProxy._labels.getString("MessageLevel.Detail")));
        _messageLevel.setLabelTable(labels);
        // Halving the preferred height keeps the five labelled ticks compact.
        Dimension d = _messageLevel.getPreferredSize();
        _messageLevel.setPreferredSize(
            new Dimension(d.width, d.height / 2));

        // add the slider to the panel
        add(_messageLevel);
    }

}
