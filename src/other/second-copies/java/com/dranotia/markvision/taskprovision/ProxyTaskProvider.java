/*
 * Presents a Task in its own frame and keeps at most one open window per task in the static
 * _providers table, keyed by Task, whose equality is by id. The first activateTask for a task
 * builds the frame. It gets the proxy from getProxy, forwards some proxy event types to the
 * control proxy, and adds OK/Cancel/Apply or Close buttons, plus an optional help button. Settings
 * come from "MarkVision" configuration keys under Tasks.<id>. Proxy events update the _dirty and
 * _complete flags. These flags enable Apply and decide whether closing shows an ApplyDialog.
 * dispose undoes the registration. pack limits and positions the frame, then shows it on a
 * one-shot timer.
 */
package com.dranotia.markvision.taskprovision;

import com.dranotia.clientui.ApplyDialog;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.ServerConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.VisualProxyListener;
import com.dranotia.clientui.messages.CursorManager;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPContextHelpButton;
import com.dranotia.util.MVPFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Manages dialog presentation of a Task by managing single and multiple instances of its proxy
 */


public class ProxyTaskProvider extends MVPFrame implements TaskProvider, MVEventListener, VisualProxyListener
{
    /**
     * Shared by every provider: Task → open provider. An entry is added on first activation and
     * removed only in dispose.
     */
    static Hashtable _providers = new Hashtable(10);

    OutputConduit    _conduit;
    VisualProxy      _controlProxy;
    VisualProxy      _proxy;
    JFrame           _parent;
    /**
     * _dirty is set by event 2 and cleared by event 3, Apply, Cancel or a shown ApplyDialog.
     * _complete is false between events 9 and 10. Apply is enabled, and closing shows an
     * ApplyDialog, only when both are true.
     */
    boolean          _dirty = false;
    boolean          _complete = true;
    /**
     * Non-null only when the OK/Cancel/Apply set was built. eventOccurred relies on this to know
     * _applyButton exists.
     */
    MVPButton        _okButton = null;
    MVPButton        _cancelButton = null;
    MVPButton        _applyButton;
    boolean          _screenRestricted = false;

    private Task _task;

    public Component activateTask( OutputConduit conduit, Task task, JFrame parent, VisualProxy controlProxy )
    {
        _parent = parent;
        _controlProxy = controlProxy;
        _task = task;

        // A second activation for an equal task returns the existing window and builds nothing.
        if (!_providers.containsKey( task ))
        {
            _providers.put( task, this );

            // Must be assigned before getProxy below, which requests the proxy through _conduit.
            _conduit = conduit;

            // The wait cursor is reset to the default by the show timer started in pack.
            _parent.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
            CursorManager.getCursorManager(((ServerConduit)_conduit).getConduitName()).addComponent( this );
            _controlProxy.addListener( this );
            setTitle( task.getTitle() );
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setIconImage( task.getIcon().getImage() );
            JPanel jpanelContentPane = (JPanel) this.getContentPane();
            jpanelContentPane.setLayout(new BorderLayout());

            _proxy = getProxy( task );

            //forward the proxy's events to the control proxy
            for ( int i = 4;i <= 8; i++ )
                ((MVEventSource) _proxy).registerForEvent( i, _controlProxy );

            ((MVEventSource) _proxy).registerForEvent( 11, _controlProxy );
            ((MVEventSource) _proxy).registerForEvent( 12, _controlProxy );
            // The proxy must be both an MVEventSource and a JComponent, or these casts throw
            // ClassCastException.
            jpanelContentPane.add(( (JComponent) _proxy ),BorderLayout.CENTER);

            Container cpButtons;
            ConfigResource configurator = ConfigResourceManager.getConfigResource("MarkVision");
            try
            {
                cpButtons = (Container) _proxy;
                // The .integrate value is a dot-separated path of child indexes. "0.2" puts the
                // buttons in proxy.getComponent(0).getComponent(2). Without the key, a
                // right-aligned panel is added at the south edge instead.
                StringTokenizer buttonLoc = new StringTokenizer(
                    configurator.getValue("Tasks."+task.getId()+".integrate"),".");
                //Place buttons at depth specified.
                while ( buttonLoc.hasMoreTokens() )
                    cpButtons = (Container)cpButtons.getComponent(
                        Integer.parseInt(buttonLoc.nextToken()));
            }
            catch ( MissingResourceException mre )
            {
                cpButtons = new JPanel();
                cpButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
                jpanelContentPane.add(cpButtons,BorderLayout.SOUTH);
            }
            boolean apply;
            try
            {
                apply =
                    Boolean.valueOf(configurator.getValue("Tasks."+task.getId()+".apply")).booleanValue();
            }
            catch ( MissingResourceException mre )
            {
                // With no .apply key, the OK/Cancel/Apply set is used.
                apply = true;
            }

            if ( apply )
            {
                _okButton = new MVPButton("Ok",1);
                _okButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {   onOk();   }  });
                // Indexes 0, 1 and 2 put OK, Cancel and Apply in front of anything the target
                // container already holds.
                cpButtons.add(_okButton,0);

                _cancelButton = new MVPButton("Cancel",2);
                _cancelButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        // Clearing _dirty first stops dispose from offering an ApplyDialog, so
                        // Cancel discards pending changes.
                        _dirty = false;
                        dispose();
                    }
                });
                cpButtons.add(_cancelButton,1);

                _applyButton = new MVPButton("Apply");
                // Starts disabled; eventOccurred enables it once the proxy reports changes and
                // completeness.
                _applyButton.setEnabled(false);
                _applyButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {   onApply(); }
                });
                cpButtons.add(_applyButton,2);
            }
            else
            {
                AbstractButton closeButton = new MVPButton("Close",2);
                closeButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {   dispose(); }
                });
                cpButtons.add(closeButton);
            }
            ((MVEventSource) _proxy).registerForEvent( 2, this );
            ((MVEventSource) _proxy).registerForEvent( 3, this );
            ((MVEventSource) _proxy).registerForEvent( 10, this);
            ((MVEventSource) _proxy).registerForEvent( 9, this);
            // The help button is added only when a .tips key exists.
            try
            {   cpButtons.add(new MVPContextHelpButton(conduit,
                    configurator.getValue("Tasks."+task.getId()+".tips")));
            }
            catch ( MissingResourceException mre )
            {
            }

            // This overridden pack sizes and centers the frame. It may already schedule showing it
            // if the proxy is taller than 25 pixels.
            pack();

            addWindowListener(new WindowAdapter()
            {
                public void windowClosing( WindowEvent event )
                {
                    // With DISPOSE_ON_CLOSE, dispose runs after this. Clearing _dirty here keeps
                    // dispose from opening a second ApplyDialog.
                    if ( _dirty && _complete )
                    {
                        new ApplyDialog(_conduit,_proxy);
                        _dirty = false;
                    }
                    _controlProxy.removeListener(ProxyTaskProvider.this);
                }
            });

            // With no .resizable key, the window stays fixed-size.
            boolean resizable = false;
            try
            {
                resizable =
                    (new Boolean(configurator.getValue(
                    "Tasks."+task.getId()+".resizable"))).booleanValue();
            }
            catch ( MissingResourceException mre )
            {
            }

            this.setResizable(resizable);
            JComponent cTemp = (JComponent)_proxy;
            // Proxies that add components after activation trigger a repack while the frame is
            // hidden. That can start the show timer once the proxy grows past 25 pixels.
            cTemp.addContainerListener( new ContainerAdapter(){
                public void componentAdded( ContainerEvent e )
                {
                    if (!isVisible()) pack();
                }});

            return this;
        }
        else
        {
            // Restores the open window if iconified and gives it focus.
            ProxyTaskProvider provider = (ProxyTaskProvider) _providers.get( task );
            if (provider.getState() == Frame.ICONIFIED)
                provider.setState( Frame.NORMAL );
            provider.requestFocus();
            return provider;
        }
    }

    public void dispose()
    {
        // Teardown order: stop control-proxy events, offer to apply pending changes, shut the
        // proxy down, then drop the registration and cursor tracking.
        _controlProxy.removeListener(this);
        if ( _dirty && _complete )
        {
            new ApplyDialog(_conduit,_proxy);
            _dirty = false;
        }

        _proxy.shutDown();

        Task task;
        // Finds the entry whose value is this provider and removes it. The break stops after the
        // first match.
        Enumeration enumeration = _providers.keys();
        while ( enumeration.hasMoreElements() )
        {
            task = (Task)enumeration.nextElement();
            if ( _providers.get(task).equals(this) )
            {  _providers.remove(task);  break;  }
        }

        CursorManager.getCursorManager(((ServerConduit)_conduit).getConduitName()).removeComponent(this);
        super.dispose();
    }

    /**
     * Only event types 2, 3, 9 and 10 change state. Every event ends with the Apply button
     * refreshed and true returned.
     */
    public boolean eventOccurred( Object source, Object data, int eventType )
    {
        switch ( eventType )
        {
            case 2:
                _dirty = true;
                break;
            case 3:
                _dirty = false;
                break;
            case 9:
                _complete = false;
                break;
            case 10:
                _complete = true;
                break;
            default:
        }

        if ( _okButton != null )
            _applyButton.setEnabled(_dirty && _complete);
        return true;
    }

    public Task getTask()
    {   return _task;    }

    public void pack()
    {
        super.pack();
        Dimension dimOriginal = this.getSize();
        Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
        // Caps the size at 90% of the screen: on 1920x1080 the limit is 1728x972, and a 2000x500
        // frame becomes 1728x500.
        dimScreen.width = (int)(dimScreen.width*.9);
        dimScreen.height = (int)(dimScreen.height*.9);
        if (dimOriginal.width > dimScreen.width ||
            dimOriginal.height > dimScreen.height )
        {
            _screenRestricted = true;
            this.setSize((dimOriginal.width > dimScreen.width ? dimScreen.width :
                    dimOriginal.width),(dimOriginal.height > dimScreen.height ?
                    dimScreen.height : dimOriginal.height));

        }

        Rectangle rParent = _parent.getBounds();
        Point pDialog;

        // Centers on the parent using the size before capping. A parent at (100,100) sized 800x600
        // and a 400x300 frame give (300,250). Each coordinate is then raised to at least 20.
        pDialog = new Point(rParent.x+((rParent.width/2)-(dimOriginal.width/2)),
            rParent.y+((rParent.height/2)-(dimOriginal.height/2)));

        this.setLocation((pDialog.x>20?pDialog.x:20),(pDialog.y>20?pDialog.y:20));

        // The frame is shown only after the proxy has real height. The 100 ms one-shot timer also
        // restores the parent's cursor.
        if ( !isVisible() && ((JComponent)_proxy).getSize().height > 25 )
        {
            Timer launchTimer = new Timer(100,new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    ProxyTaskProvider.this.setVisible(true);
                    _parent.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
                }
            });
            launchTimer.setRepeats(false);
            launchTimer.start();
        }
    }

    /**
     * A proxy that shuts itself down closes this window too.
     */
    public void visualProxyShutDown( VisualProxy proxy )
    {
        dispose();
    }

    protected VisualProxy getProxy( Task task )
    {
        VisualProxy proxy =
            _conduit.requestVisualProxy(
                ConfigResourceManager.getConfigResource("MarkVision").getValue(
                "Tasks."+task.getId()+".proxy"));
        // A CheckedProxyTask is requested a second time under the same name, this time with this
        // frame passed as "Frame".
        if ( proxy instanceof CheckedProxyTask )
        {
            HashMap hashParams = new HashMap();
            hashParams.put("Frame",this);
            proxy = 
                _conduit.requestVisualProxy(
                    ConfigResourceManager.getConfigResource("MarkVision").getValue(
                    "Tasks."+task.getId()+".proxy"),hashParams);
        }
                
        return proxy;
    }

    protected void onApply()
    {
        // Pushes the proxy's changes, then marks the window clean so closing asks nothing.
        _proxy.synchronize();
        _dirty = false;
    }

    /**
     * OK applies only when there are complete, pending changes, then closes.
     */
    protected void onOk()
    {
        if ( _dirty && _complete )
            onApply();
        dispose();
    }

    /**
     * In OK/Cancel mode, closing discards changes like Cancel. In Close mode _dirty is kept, so
     * dispose may still offer an ApplyDialog.
     */
    protected void onFrameClose()
    {
        if ( _cancelButton != null )
            _dirty = false;
        dispose();
    }


}
