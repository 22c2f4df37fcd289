/*
 * Panel holding a single Launch button for the device named by the Target entry of its options
 * table. initialize asks the conduit for the target's addresses, keeps the first IP address it can
 * read, then enables the button on the Swing thread. Pressing the button shows a launching label,
 * disables the button, and posts work to the conduit that closes the parent panel back on the
 * Swing thread.
 */
package com.dranotia.clientui.device.launch;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.MVPButton;

import core.ElementIterator;
import core.ObjectStoreException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DeviceURL extends MVPanel
{
    String _target;
    MVPButton _launchButton;
    String _address;

    public void initialize()
    {
        try
        {

            // The first element whose ipAddress child reads without ObjectStoreException wins.
            // Elements that throw are skipped and the loop goes on.
            ElementIterator iter = _conduit.callMethod(_target, "getAddresses").iterator();

            while (iter.hasNext())
            {
                try
                {
                    _address = iter.next().getChild("ipAddress").stringValue();
                    break;
                }
                catch (ObjectStoreException e)
                {
                }

            }

            // Enabling goes through invokeLater so the Swing change runs on the event dispatch
            // thread. The button is enabled even when no address was found, but it stays disabled
            // if callMethod throws MethodException.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    _launchButton.setEnabled(true);
                }

            });
        }
        catch (MethodException e)
        {
        }

    }

    protected void onLaunch()
    {
        // Disabling the button at once keeps a second click from posting another close.
        _launchButton.setText(VisualProxy._labels.getString("Launching..."));
        _launchButton.setEnabled(false);
        _conduit.post(new Runnable()
        {
            public void run()
            {
                try
                {
                    SwingUtilities.invokeLater(new Runnable()
                                               {
                                                   public void run()
                                                   {
                                                       _parent.onClose(_conduit);
                                                   }

                                               }
                    );
                }
             catch (Exception e){}
            }

        });
    }

    public DeviceURL(OutputConduit c, Hashtable o)
    {
        super(c, true, true);

        // The Target entry must be a String, or the cast fails.
        _target = (String) o.get("Target");

        setLayout(new java.awt.BorderLayout());

        JPanel p = new JPanel(new java.awt.GridBagLayout());
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p.setBackground(Color.white);
        GridBagConstraints g = new GridBagConstraints();
        g.anchor = GridBagConstraints.NORTHWEST;
        g.insets = new Insets(0, 0, 0, 10);
        g.weightx = 1;
        g.weighty = 1;
        g.gridx = 0;
        g.gridy = 0;

        _launchButton = new MVPButton("Launch", 4);

        // Starts disabled, and initialize turns it on once the address lookup has returned.
        _launchButton.setEnabled(false);

        _launchButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onLaunch();
            }
        });

        p.add(_launchButton, g);

        add(p, BorderLayout.NORTH);
    }
}
