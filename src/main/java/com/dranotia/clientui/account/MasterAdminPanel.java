/*
 * Builds a panel for creating a master administrator account: a three-step SequencePane on top
 * and, below it, a visual proxy that the conduit supplies for
 * "clientui.account.AdministratorPanel". Synchronization, event registration and shutdown are all
 * passed on to that proxy, so the constructor must set _proxy before any of them runs.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.SequencePane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

public class MasterAdminPanel extends MVPanel
{

    public void initialize()
    {
    }

    public String getTitle()
    {
        return VisualProxy._labels.getString("CreateMasterAdministratorAccount");
    }



    public MasterAdminPanel( OutputConduit conduit, Hashtable _config )
    {
        super( conduit );

	    setLayout(new GridBagLayout());

	    GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.NORTHWEST;

        gbc.gridx = 0;
        gbc.gridy = 0;

        // The first row gets weighty 1 and the proxy row gets 6, so the proxy row receives six
        // times as much spare vertical space as the sequence row.
        gbc.weighty = 1;
        gbc.fill  = GridBagConstraints.BOTH;

        // Each step is a Hashtable holding a zero-based "Index" and a "Label". The three entries
        // match the step count of 3 passed to SequencePane below.
        Vector sequence = new Vector();

        Hashtable basicInfo = new Hashtable();
        basicInfo.put( "Index", new Integer( 0 ) );
        basicInfo.put( "Label", "BasicInformation" );
        sequence.addElement( basicInfo );

        Hashtable privileges = new Hashtable();
        privileges.put( "Index", new Integer( 1 ) );
        privileges.put( "Label", "Privileges" );
        sequence.addElement( privileges );

        Hashtable deviceAccess = new Hashtable();
        deviceAccess.put( "Index", new Integer( 2 ) );
        deviceAccess.put( "Label", "DeviceAccess" );
        sequence.addElement( deviceAccess );

        SequencePane masterAdminSequence = new SequencePane( _conduit, 3, sequence );
        masterAdminSequence.setPreferredSize( new Dimension( 600, 100 ) );
        // Step indexes 1 and 2 (Privileges and DeviceAccess, by the Index values above) are passed
        // with false, which leaves only step 0 untouched.
        int[] stepsToDisable = new int[]{ 1, 2 };
        masterAdminSequence.setEnableStepButtons( stepsToDisable, false );
        add( masterAdminSequence, gbc );

        gbc.gridy++;
        gbc.weighty = 6;
        gbc.fill = GridBagConstraints.BOTH;

        // The caller's _config is passed on unchanged as the proxy's parameters.
        _proxy = _conduit.requestVisualProxy( "clientui.account.AdministratorPanel", _config );
        add( ( JComponent )_proxy, gbc );
    }

    /**
     * The cast requires the proxy returned for "clientui.account.AdministratorPanel" to be an
     * AdministratorPanel.
     */
    public void synchronize(SynchronizationListener listener)
    {
		(( AdministratorPanel )_proxy).synchronize(listener);
    }

    /**
     * The event code e is not used. The listener is always registered for both EVENT_CLEAN and
     * EVENT_DIRTY, and unregisterForEvent mirrors this.
     */
    public void registerForEvent( int e, MVEventListener listener )
    {
        _proxy.registerForEvent( MVEventListener.EVENT_CLEAN, listener );
        _proxy.registerForEvent( MVEventListener.EVENT_DIRTY, listener );
    }

    public void unregisterForEvent( int e, MVEventListener listener )
    {
        _proxy.unregisterForEvent( MVEventListener.EVENT_CLEAN, listener );
        _proxy.unregisterForEvent( MVEventListener.EVENT_DIRTY, listener );
    }

    public void shutDown()
    {
        // The proxy is shut down before this panel's own shutdown runs.
        _proxy.shutDown();
        super.shutDown();
    }

    VisualProxy _proxy;

}
