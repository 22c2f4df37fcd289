/*
 * Opens a task window whose proxy is a container wrapping a parent proxy and a child proxy. Both
 * are named in the "MarkVision" configuration under Tasks.<id>.parent and .child. Optional nested
 * parameter tables for each are read recursively from .parentparams and .childparams. Window
 * building is inherited from the base provider, which calls getProxy here. Afterwards only the
 * registered window is made resizable, and its root pane refuses a default button.
 */
package com.dranotia.markvision.taskprovision;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JRootPane;

/**
 * Like ProxyTaskProvider, but uses an MVSDIContainer to wrap two separate Task subProxy's
 */


public class SDIProxyTaskProvider extends ProxyTaskProvider
{
    public Component activateTask( OutputConduit conduit, Task task, JFrame parent, VisualProxy controlProxy )
    {
        // The base call has already applied the configured .resizable flag, so the line below
        // overrides it to true.
        Component component = super.activateTask(conduit,task,parent,controlProxy);
        // Only the registered window is made resizable; a repeat activation returns the window
        // already open, which is left alone.
        if ( _providers.get(task) == this )
            setResizable(true);
        return component;
    }

    protected VisualProxy getProxy( Task task )
    {
        ConfigResource configurator = ConfigResourceManager.getConfigResource("MarkVision");
        Hashtable hashParams = new Hashtable(2);

        hashParams.put("Parent",
            configurator.getValue("Tasks."+task.getId()+".parent"));
        hashParams.put("Child",
            configurator.getValue("Tasks."+task.getId()+".child"));

        // An absent params key is skipped, so the container gets no ParentParams or ChildParams
        // entry at all.
        try
        {   hashParams.put("ParentParams",
                getParameters(configurator,"Tasks."+task.getId()+".parentparams"));
        }
        catch ( MissingResourceException mre )
        {   }

        try
        {   hashParams.put("ChildParams",
                getParameters(configurator,"Tasks."+task.getId()+".childparams"));
        }
        catch ( MissingResourceException mre )
        {   }

        // _conduit is already set by the base activateTask before it calls getProxy, so it can be
        // used here.
        return _conduit.requestVisualProxy("clientui.MVSDIContainer",hashParams );
    }

    /**
     * Builds a nested table for the keys under param. For each key it first tries to recurse one
     * level deeper. When that throws MissingResourceException, the key is stored as a leaf string.
     * If config holds a.x.b=1 and a.y=2, getParameters for "a" gives {x={b=1}, y=2}, as long as
     * getKeys throws for the leaf a.y. An exception from the top-level getKeys goes back to the
     * caller.
     */
    private Hashtable getParameters( ConfigResource configurator, String param )
    {
        Hashtable hashParams = new Hashtable(5);

        Enumeration enumeration = configurator.getKeys(param);
        String key;
        while ( enumeration.hasMoreElements() )
        {
            key = (String)enumeration.nextElement();
            try
            {   hashParams.put(key, getParameters(configurator,param+"."+key));  }
            catch ( MissingResourceException mre )
            {
                hashParams.put(key, configurator.getValue(param+"."+key) );
            }
        }
        return hashParams;
    }

    protected JRootPane getRoot()
    {
        // Root pane whose setDefaultButton discards the button, so no button ever becomes the
        // window's default.
        return new JRootPane()
        {
            public void setDefaultButton( JButton button )
            {   return; }
        };
    }
}
