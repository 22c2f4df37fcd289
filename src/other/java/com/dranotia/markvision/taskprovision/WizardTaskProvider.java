/*
 * Runs a task as a wizard window: activateTask fetches the visual proxy configured for the task
 * and places it in the frame with a Cancel, Previous, Next and Finish button row. It keeps at most
 * one window per task in a static map. Proxy event types 4 to 8, 11 and 12 go straight to the
 * control proxy, while 2, 3, 9 and 10 come to eventOccurred, which tracks unsaved and complete
 * state and sets the buttons. Next and Previous send event type 0 back to the proxy, and Finish
 * synchronizes the proxy and closes the window on success. The closing paths that end in dispose
 * may offer the apply dialog, then shut the proxy down and free the map entry.
 */
package com.dranotia.markvision.taskprovision;

import com.dranotia.clientui.ApplyDialog;
import com.dranotia.clientui.MVEventHandler;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.ServerConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.VisualProxyListener;
import com.dranotia.clientui.messages.CursorManager;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPContextHelpButton;
import com.dranotia.util.MVPFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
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
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class WizardTaskProvider extends MVPFrame implements TaskProvider, MVEventListener, MVEventSource, VisualProxyListener
{
    /**
     * Maps each Task to its open window and is shared by all instances; activateTask adds the
     * entry and dispose removes it.
     */
    static Hashtable _providers = new Hashtable( 10 );

    OutputConduit _conduit;

    /**
     * Proxy this window listens to for shutdown; it also receives the forwarded proxy event types.
     */
    VisualProxy _controlProxy;

    /**
     * Proxy built from the task's configured proxy name and shown in the centre of the frame.
     */
    VisualProxy _proxy;

    /**
     * Frame that gets the wait cursor during activation and around which pack centres this window.
     */
    JFrame _parent;

    /**
     * Set by event 2 and cleared by event 3; together with _complete it decides whether closing
     * offers the apply dialog.
     */
    boolean _dirty = false;

    /**
     * Set by event 10 and cleared by event 9; it starts true, so a proxy that never reports either
     * event still counts as complete.
     */
    boolean _complete = true;

    MVPButton _cancelButton = new MVPButton( "Cancel", 2 );

    /**
     * Set once pack has had to shrink the window to fit the screen; nothing here resets it.
     */
    boolean _screenRestricted = false;

    MVEventHandler _handler = new MVEventHandler();

    private Task          _task;
    MVPButton         _previousButton = new MVPButton( "Previous" );
    MVPButton         _nextButton     = new MVPButton( "Next",     1 );
    MVPButton         _finishButton   = new MVPButton( "Finish" );

    Component  _parentProxy;

    /**
     * Becomes true only after a successful synchronization started by Finish, just before the
     * window disposes.
     */
    boolean _finishPressed = false;

    /**
     * True while a Finish synchronization is outstanding; either callback clears it.
     */
    boolean _synchronizing = false;

    Hashtable _extraInfo;

    /**
     * Colour of the separator drawn above the button row; null selects a one-pixel gray line
     * instead.
     */
    Color _lineBorder;

    /**
     * Returns the window showing the task: this one after building it, or the window already
     * registered for the task. The fields below are assigned before the duplicate check, so even a
     * duplicate call changes this instance's task, parent and control proxy.
     */
    public Component activateTask( OutputConduit     conduit,
                                   Task              task,
                                   JFrame            parent,
                                   VisualProxy       controlProxy )
    {
        _task    = task;
	    _parent  = parent;
        _controlProxy = controlProxy;


        // Only one wizard window exists per task: a second activation for the same task restores
        // and focuses the existing window instead of building another. In that case the existing
        // window is returned to the caller.
        if(!_providers.containsKey( task ))
        {
            _providers.put( task, this );

            // Must be set before getProxy runs, because the proxy is requested through this
            // conduit.
            _conduit = conduit;

            // Set the busy cursor.

            _parent.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));
            // The conduit is cast to ServerConduit; its name selects the cursor manager that
            // dispose later removes this window from.
            CursorManager.getCursorManager( ((ServerConduit) _conduit).getConduitName() ).addComponent( this );

            _controlProxy.addListener( this );

            setTitle( task.getTitle() );

            setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
            setIconImage( task.getIcon().getImage() );

            JPanel contentPane = (JPanel)getContentPane();
            contentPane.setLayout( new BorderLayout() );

            _proxy = getProxy( task );

            // Forward these proxy events to the control proxy.
            for( int i = 4; i <= 8; i++ )
            {
                ((MVEventSource) _proxy).registerForEvent( i, _controlProxy );
            }
            ((MVEventSource) _proxy).registerForEvent( 11, _controlProxy );
            ((MVEventSource) _proxy).registerForEvent( 12, _controlProxy );

            contentPane.add( (JComponent) _proxy, BorderLayout.CENTER );

            // Walk down to the integration panel configured for this task;
            // without one, a default button panel is added.
            ConfigResource config = ConfigResourceManager.getConfigResource( "MarkVision" );
            Container root = (Container)_proxy;
            boolean integrate = true;

            try
            {
                // Each dot-separated token of the integrate value is a child index, so a value of
                // 0.2 descends to child 2 of child 0 of the proxy; the button row is later added
                // to the container reached.
                StringTokenizer tokenizer = new StringTokenizer(config.getValue( "Tasks." + task.getId() + ".integrate" ), "." );

                while( tokenizer.hasMoreTokens() )
                    root = (Container)root.getComponent(Integer.parseInt(tokenizer.nextToken()));
            }
            catch( MissingResourceException e )
            {
                // With no integrate entry for the task, the buttons go below the proxy in the
                // content pane instead.
                integrate = false;
                // default button panel.
                JPanel buttons = new JPanel();
                buttons.setLayout( new FlowLayout( FlowLayout.RIGHT ) );

                contentPane.add( buttons, BorderLayout.SOUTH );
            }

            ((MVEventSource) _proxy).registerForEvent( 2, this );
            ((MVEventSource) _proxy).registerForEvent( 3, this );
            ((MVEventSource) _proxy).registerForEvent( 10, this );
            ((MVEventSource) _proxy).registerForEvent( 9, this );

            // This is the overridden pack, which also limits the size, centres the window and may
            // schedule it to appear.
            pack();

            addWindowListener( new WindowAdapter() {
                public void windowClosing( WindowEvent ev ) {
                    if( _dirty && _complete )
                    {
                        new ApplyDialog( _conduit, _proxy );
                        // Cleared so the dispose that DISPOSE_ON_CLOSE triggers next does not
                        // offer the dialog a second time.
                        _dirty = false;
                    }

                    _controlProxy.removeListener( WizardTaskProvider.this );
                }
            } );

            boolean resizable = false;

            try
            {
                // Boolean parsing yields true only for the text true in any letter case; a missing
                // key leaves the value false.
                resizable = new Boolean( config.getValue( "Tasks." + task.getId() + ".resizable" ) ).booleanValue();
            }
            catch( MissingResourceException e )
            {
            }

            setResizable( resizable );

            ((JComponent)_proxy).addContainerListener( new ContainerAdapter() {
                public void componentAdded( ContainerEvent e )
                {
                    // Proxy content may arrive after activation; each addition while hidden
                    // repacks, which lets pack show the window once the proxy is taller than 25
                    // pixels.
                    if( !isVisible() )
                        pack();
                }
            } );

            // Do the final stuff in the content pane.
            ((JComponent) getContentPane() ).setBorder( BorderFactory.createEmptyBorder( 5, 5, 0, 5 ) );

            JPanel buttons = new JPanel();
            buttons.setLayout( new FlowLayout( FlowLayout.RIGHT ));
            buttons.setBorder( new Border()
            {
                public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
                {
                    Color original = g.getColor();

                    if( _lineBorder != null )
                    {
                        g.setColor( _lineBorder );
                        // A two-pixel band near the top edge, inside the four-pixel top inset this
                        // border reserves.
                        g.fillRect( x + 1, 1, width - 1, 2 );
                    }
                    else
                    {
                        g.setColor( Color.gray );
                        g.drawLine( x + 1, 1, width - 1, 1 );
                    }

                    g.setColor( original );
                }

                public Insets getBorderInsets( Component c )
                {
                    return new Insets( 4, 0, 0, 0 );
                }

                public boolean isBorderOpaque()
                {
                    return true;
                }
            } );

            _cancelButton.setRequestFocusEnabled( false );
            _cancelButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    dispose();
                }
            } );

            buttons.add( _cancelButton );

            _previousButton.setEnabled( false );
            // The Enabled client property records the state the proxy last asked for, so onFinish
            // can restore it after a failed synchronization, when setEnabled has been overwritten.
            _previousButton.putClientProperty( "Enabled", new Boolean( false ));
            _previousButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    onPrevious();
                }
            } );

            buttons.add( _previousButton );

            _nextButton.setEnabled( true );
            // Next starts clickable while its recorded state is false, so a failed Finish before
            // any event 9 or 10 leaves it disabled.
            _nextButton.putClientProperty( "Enabled", new Boolean( false ));
            _nextButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    onNext();
                }
            } );

            buttons.add( _nextButton );

            _finishButton.setEnabled( false );
            _finishButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    onFinish();
                }
            } );

            buttons.add( _finishButton );

            try{
                if(buttons != null)
                {
                    // The help button is added only when the task has a tips entry; otherwise the
                    // exception is ignored and the row has no help button.
                    buttons.add( new MVPContextHelpButton( conduit,
                                                           config.getValue( "Tasks." + task.getId() + ".tips" )));
                }
            }
            catch(MissingResourceException mre ){}

            _proxy.refresh();
            // Adds the button row to the container reached through the integrate path, or below
            // the proxy when there is no such entry.
            if( integrate )
                root.add( buttons );
            else
                contentPane.add( buttons, BorderLayout.SOUTH );

            setResizable( false );
            pack();
        }
        else
        {
            WizardTaskProvider provider = (WizardTaskProvider)_providers.get( task );
            // Restores an iconified window so the focus request acts on a visible frame.
            if( provider.getState() == Frame.ICONIFIED )
                provider.setState( Frame.NORMAL );
            provider.requestFocus();
            return provider;
        }
        return this;
    }

    /**
     * The apply dialog is offered while the proxy is still live, and the proxy is shut down only
     * afterwards. The map entry is found by comparing each value with this window, stopping at the
     * first match.
     */
    public void dispose()
    {

        _controlProxy.removeListener( this );
        if( _dirty && _complete )
        {
            new ApplyDialog( _conduit, _proxy );
            _dirty = false;
        }

        _proxy.shutDown();

        Enumeration keys = _providers.keys();
        while( keys.hasMoreElements() )
        {
            Task key = (Task)keys.nextElement();

            if( _providers.get( key ).equals( this ) )
            {
                _providers.remove( key );
                break;
            }
        }
        CursorManager.getCursorManager( ((ServerConduit) _conduit).getConduitName() ).removeComponent( this );
        super.dispose();
    }

    /**
     * Returns false, ignoring the event, when the handler does not accept it. For types 9 and 10
     * the value is a String whose words set the navigation buttons: type 10 with value Back Next
     * enables Previous, Next and Finish, while type 9 with value Next enables only Next.
     */
    public boolean eventOccurred( Object source, Object value, int type )
    {
        if( _handler.eventOccurred( source, value, type ))
        {
            // Events 2 and 3 set and clear _dirty, 10 and 9 set and clear _complete, for the
            // apply prompt of dispose and window closing.
            if( type == 2 || type == 3 )
                _dirty = ( type == 2 );
            if( type == 10 ||
                type == 9 )
            {
                _complete = ( type == 10 );
                // A substring test, so any value containing Back counts.
                boolean showPrevious = (((String)value).indexOf( "Back" ) != -1 );
                _previousButton.setEnabled( showPrevious );
                _previousButton.putClientProperty( "Enabled", new Boolean( showPrevious ));

                boolean showNext = (((String)value).indexOf( "Next" ) != -1 );
                _nextButton.setEnabled( showNext );
                _nextButton.putClientProperty( "Enabled", new Boolean( showNext ));

                _finishButton.setEnabled( type == 10 );
            }

            return true;
        }

        return false;
    }

    public Task getTask()
    {
        return _task;
    }

    /**
     * After sizing, caps the window at 90 percent of each screen dimension: on a 1280 by 1024
     * screen the cap is 1152 by 921, so a packed 1300 by 700 window becomes 1152 by 700.
     */
    public void pack()
    {
        super.pack();

        Dimension d = getSize();
        Dimension maxSize = Toolkit.getDefaultToolkit().getScreenSize();

        maxSize.width = (int)(maxSize.width * .9);
        maxSize.height = (int)(maxSize.height * .9);
        if( d.width > maxSize.width || d.height > maxSize.height )
        {
            _screenRestricted = true;
            setSize( d.width > maxSize.width ? maxSize.width : d.width,
                     d.height > maxSize.height ? maxSize.height : d.height  );
        }

        Rectangle parentBounds = _parent.getBounds();
        // Centres on the parent using the size before capping; the next line then keeps both
        // coordinates at least 20 pixels from the screen origin.
        Point p = new Point( (int)parentBounds.x + (int)parentBounds.width / 2 - (int)d.width / 2,
                             (int)parentBounds.y + (int)parentBounds.height / 2 - (int)d.height / 2 );

        setLocation( p.x > 20 ? p.x : 20, p.y > 20 ? p.y : 20  );

        // Shows the window only while it is hidden and the proxy is taller than 25 pixels; a
        // one-shot 100 ms timer makes it visible and clears the wait cursor set in activateTask.
        if( !isVisible() && ((JComponent)_proxy).getSize().height > 25 )
        {
            javax.swing.Timer timer = new javax.swing.Timer( 100, new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    setVisible( true );
                    _parent.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ));
                }
            } );

            timer.setRepeats( false );
            timer.start();
        }
    }

    /**
     * Closes the wizard when its proxy shuts down.
     * @param proxy
     */
    public void visualProxyShutDown(VisualProxy proxy)
	{
        // activateTask registers this listener on the control proxy, so this runs when that proxy
        // shuts down.
        dispose();
	}

    protected VisualProxy getProxy( Task task )
    {
        ConfigResource config = ConfigResourceManager.getConfigResource( "MarkVision" );
        // The proxy name comes from the task's proxy entry in the MarkVision configuration and is
        // requested through _conduit.
        return _conduit.requestVisualProxy( config.getValue( "Tasks." + task.getId() + ".proxy" ) );
    }

    public boolean finishPressed()
    {
        return _finishPressed;
    }

    public void registerForEvent( int event, MVEventListener target )
    {
        // Registrations here share _handler, whose answer also decides whether eventOccurred
        // accepts an event.
        _handler.registerForEvent( event, target );
    }

    /**
     * Unregisters a component with this source for a given event.
     */
    public void unregisterForEvent( int event, MVEventListener target )
    {
        _handler.unregisterForEvent( event, target );
    }

    /**
     * Disables every button while synchronization runs. Both callbacks are moved onto the Swing
     * event thread with invokeLater. On failure Cancel comes back and Previous and Next take their
     * recorded Enabled states, while Finish stays disabled until the next event 10.
     */
    protected void onFinish()
    {
        _cancelButton.setEnabled( false );
        _finishButton.setEnabled( false );
        _nextButton.setEnabled( false );
        _previousButton.setEnabled( false );

        _synchronizing = true;

        _proxy.synchronize( new SynchronizationListener() {
            public void synchronizationFailed( VisualProxy proxy )
            {
                SwingUtilities.invokeLater( new Runnable() {
                    public void run()
                    {
                        _synchronizing = false;
                        _cancelButton.setEnabled( true );
                        _previousButton.setEnabled(
                            ((Boolean)_previousButton.getClientProperty( "Enabled" )).booleanValue() );
                        _nextButton.setEnabled(
                            ((Boolean)_nextButton.getClientProperty( "Enabled" )).booleanValue() );
                    }
                } );
            }

            public void synchronizationSucceeded( VisualProxy proxy )
            {
                SwingUtilities.invokeLater( new Runnable() {
                    public void run()
                    {
                        // The flag is set before dispose so callers checking finishPressed see a
                        // successful finish; the changes are applied, so dispose does not prompt.
                        _finishPressed = true;
                        _synchronizing = false;
                        _dirty = false;
                        dispose();
                    }
                } );
            }
        } );
    }

    /**
     * Navigation is left to the proxy, which gets event type 0 with the text Next; its following
     * event 9 or 10 updates the buttons.
     */
    protected void onNext()
    {
        ((MVEventListener) _proxy).eventOccurred( this, new String("Next"), 0 );
    }

    /**
     * Same as onNext, with the text Previous.
     */
    protected void onPrevious()
    {
        ((MVEventListener) _proxy).eventOccurred( this, new String("Previous"), 0 );
    }

    protected void onFrameClose()
    {
        // Clearing _dirty makes dispose skip the apply dialog, so unapplied changes are dropped.
        if( _cancelButton != null)
            _dirty = false;

        dispose();
    }
}
