package com.dranotia.markvision.tasks;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.util.AccessibilityHelper;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPDialog;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.StorageSize;

import core.ElementIterator;
import core.MapElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * The about box
 */
public class AboutDialog extends MVPDialog
{
    LabelResource _labels = LabelResourceManager.getLabelResource( "Label" );

    ConfigResource _mv = ConfigResourceManager.getConfigResource( "MarkVision" );

    ConfigResource _core = ConfigResourceManager.getConfigResource( "Core" );

    OutputConduit _conduit;

    JPanel _topPanel;

    JPanel _pluginPanel = null;

    int _pluginCount = 0;

    JTextArea _propsList = null;

    boolean _diagnosticsShown = false;

    JFrame _parent = null;

    /**
     * Lock and wait/notify monitor shared by the plugin lookup, the constructor's wait and every
     * rebuild, so that buildScreen never runs at the same time as another build.
     */
    Object _sync = new Object();

    boolean _pluginInfoDone = false;


    public void buildScreen()
    {
        if ( _propsList != null )
        {
            // Runs only when leaving the diagnostics view, which is the only time _propsList is
            // set. It shows the cursors from config keys Map.20 through Map.44 in turn, 25 frames
            // 25 ms apart (about 625 ms), and skips any frame whose cursor cannot be created.
            for( int i = 20; i < 45; ++i )
            {
                try
                {
                    Cursor cursor = java.awt.Toolkit.getDefaultToolkit().createCustomCursor( ImageLoader.getImage( _core.getValue( "Map." + i ) ),
                                                                                            new Point( 0, 0 ),
                                                                                            "Map." + i);

                    this.setCursor(cursor);
                    _propsList.setCursor(cursor);

                    // slow down so we can see the animation
                    try
                    {
                        Thread.sleep( 25 );
                    } catch( InterruptedException e ) {}
                } catch( Exception e )
                {
                	// the custom cursor isn't available; skip this frame
                }
            }
            // Cleared so that the next rebuild, into the diagnostics view, does not play the
            // animation.
            _propsList = null;
        }
        setCursor( Cursor.getDefaultCursor() );

        JPanel dataPanel, buttonPanel;

        JPanel content = (JPanel)getContentPane();
        // Each call starts from an empty pane, so switching views replaces every component instead
        // of adding to them.
        content.removeAll();

        ImageIcon icon = null;
        try {
            icon = new ImageIcon(ImageLoader.getImage("/graphics/splash.gif"));
        } catch (java.io.IOException ioe) {
            // fail quietly
        }
        _topPanel = new JPanel();
        _topPanel.setLayout( new BorderLayout() );

        MVPLabel splash = new MVPLabel(icon, "SplashImage");
        _topPanel.add(splash, BorderLayout.NORTH);


        if ( _diagnosticsShown )
        {
            StringBuffer b = new StringBuffer();
            String tab = "\t";


            // Each block has its own catch, so a failure keeps the lines already appended and the
            // rest of the text still builds.
            try
            {
                // versioning
                b.append( _labels.getString( "Version" ) ).append( tab ).append( _mv.getValue( "VersionNumber" ) ).append( "\n" );
                b.append( _labels.getString( "Build" ) ).append( tab ).append( ConfigResourceManager.getConfigResource( "BuildVersion" ).getValue( "BuildVersion" ) ).append( "\n" );

                // memory statistics
                b.append( _labels.getString( "MemoryTotal" ) ).append( tab ).append( new StorageSize( Runtime.getRuntime().totalMemory(), 1, 1.0 ).getNormalizedString() ).append( "\n" );
                b.append( _labels.getString( "MemoryFree" ) ).append( tab ).append( new StorageSize( Runtime.getRuntime().freeMemory(), 1, 1.0 ).getNormalizedString() ).append( "\n\n" );
            } catch (Throwable e) {/* fail quietly and move on */}


            // jvm properties
            try
            {
                String nl = System.getProperties().getProperty( "line.separator" );
                Enumeration propNames = System.getProperties().propertyNames();
                while( propNames.hasMoreElements() )
                {
                    String key = (String) propNames.nextElement();
                    b.append( key ).append( tab ).append( System.getProperties().getProperty( key ) );

                    // Adds a line separator only when the buffer does not already end with one, so
                    // each property takes exactly one line.
                    if( !b.toString().endsWith( nl ) )
                    b.append( nl );
                }
            } catch (Throwable e) {/* fail quietly and move on */}


            AbstractDocument doc = new DefaultStyledDocument();
            try { doc.insertString( 0, b.toString(), null ); } catch( BadLocationException ble ) {}


            _propsList = new JTextArea(doc);
            _propsList.setEditable(false);
            _propsList.setFont(UIManager.getFont("List.font"));

            // Wide tabs line the values up in a column after names of differing length.
            _propsList.setTabSize( 11 );

            AccessibilityHelper.setAccessibleInfo("AboutDiagnostics",false,_propsList);

            // Enter in the read-only text area clicks the root pane's default button instead of
            // being handled by the text area.
            _propsList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), "enterKey");
            ActionMap actionMap = _propsList.getActionMap();
            actionMap.put("enterKey", new AbstractAction()
            {
                    public void actionPerformed(ActionEvent ev) {
                        getRootPane().getDefaultButton().doClick();
                    }
            });
            JScrollPane scroller = new JScrollPane(_propsList);
            dataPanel = new JPanel();
            dataPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            dataPanel.setLayout( new BorderLayout() );
            dataPanel.add( scroller, BorderLayout.CENTER );
            _propsList.addMouseListener(new AboutMouseAdapter(this));

            content.add(_topPanel, BorderLayout.NORTH);
            content.add(dataPanel, BorderLayout.CENTER);
        }
        else
        {
            // The plugin panel is shown only when the lookup added at least one name; otherwise
            // only the "InstalledPlugins" heading would appear.
            if( _pluginCount > 0)
            _topPanel.add(_pluginPanel, BorderLayout.CENTER);

            String copyrightDate = _mv.getValue("CopyrightDate");
            String copyrightText = MessageFormat.format(_labels.getString("Copyright"), new Object[]{copyrightDate});
            JTextArea copyrightMessage = new JTextArea(copyrightText);
            copyrightMessage.setFont(new Font(UIManager.getFont("Label.font").getName(), UIManager.getFont("Label.font").getStyle(), UIManager.getFont("Label.font").getSize()));
            copyrightMessage.setForeground(Color.black);
            copyrightMessage.setSelectedTextColor(copyrightMessage.getForeground());
            copyrightMessage.setSelectionColor(_topPanel.getBackground());
            // A disabled, read-only, transparent text area that keeps black text looks like a
            // label but still word-wraps. Matching the selection color to the background hides any
            // selection.
            copyrightMessage.setOpaque(false);
            copyrightMessage.setMargin(new Insets(10, 120, 10, 0));
            copyrightMessage.setLineWrap(true);
            copyrightMessage.setWrapStyleWord(true);
            copyrightMessage.setEditable(false);
            copyrightMessage.setEnabled(false);
            copyrightMessage.setDisabledTextColor(Color.black);
            copyrightMessage.getAccessibleContext().setAccessibleDescription(copyrightText);

            _topPanel.add(copyrightMessage, BorderLayout.SOUTH);
            content.add(_topPanel, BorderLayout.NORTH);
            copyrightMessage.addMouseListener(new AboutMouseAdapter(this));
        }


        MVPButton ok = new MVPButton( "Ok", 3 );
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) { onDialogClose(); }
        });

        buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(3,0,0,0));
        buttonPanel.add(ok);
        content.add(buttonPanel, BorderLayout.SOUTH);

        // The dialog is sized from the splash image plus 200 pixels of height. This depends on the
        // image loading; if loading fails, icon stays null and the packed size is used.
        if( icon != null )
            content.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()+200));

        pack();
        ok.requestFocus();

        // Align to the main window.
        if( !System.getProperty( "os.name" ).startsWith( "Mac OS" ) )
            this.setLocationRelativeTo( _parent );
        else
            this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-this.getSize().width)/2, (Toolkit.getDefaultToolkit().getScreenSize().height-this.getSize().height)/2);
    }


    protected void onDialogClose()
    {
        dispose();
    }

    protected void alternateTextArea()
    {
        // The flag is flipped at once, but the rebuild is queued on the event thread and holds
        // _sync, so it cannot run during the constructor's build.
        _diagnosticsShown = !_diagnosticsShown;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                synchronized( _sync )
                {
                    buildScreen();
                    invalidate();
                    repaint();
                }
            }
        });
    }


    /**
     * Toggles the view on double-click; single clicks pass through. It is attached to the dialog
     * and to whichever text area the current view shows.
     */
    static class AboutMouseAdapter extends MouseAdapter
    {
        private final AboutDialog dialog;

        AboutMouseAdapter(AboutDialog dialog)
        {
            this.dialog = dialog;
        }

        public void mouseClicked( MouseEvent source )
        {
            if( source.getClickCount()>1 )
            {
                source.consume();
                this.dialog.alternateTextArea();
            }
        }
    }


    public AboutDialog(JFrame parent, OutputConduit conduit)
    {
        super( parent );
        _parent = parent;
        _conduit = conduit;


        setTitle( _labels.getString( "About" ) );

        _pluginPanel = new JPanel();
        _pluginPanel.setLayout(new BoxLayout(_pluginPanel, BoxLayout.Y_AXIS));
        _pluginPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _pluginPanel.add(new MVPLabel("InstalledPlugins"));
        Runnable obtainPluginInfo = new Runnable()
        {
            public void run()
            {
                setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

                try {
                    MapElem localInfo;
                    ElementIterator iterator;
                    _pluginCount = 0;
                    // Asks the conduit's plugin manager for its plugin map and adds one label per
                    // entry. An entry without a usable displayName is logged and skipped and does
                    // not raise _pluginCount.
                    iterator = ((MapElem)_conduit.callMethod("pluginManager", "getPluginInfo")).iterator();

                    while(iterator.hasNext()) {
                        localInfo = (MapElem)iterator.next();
                        String tmpPluginName = new String();

                        try
                        {
                            tmpPluginName = ((StringElem)localInfo.getChild("displayName")).stringValue();
                            MVPLabel pluginNameLabel = new MVPLabel();
                            pluginNameLabel.setTextLiteral(tmpPluginName);
                            _pluginPanel.add(pluginNameLabel);
                            _pluginCount++;
                        } catch (Exception e) {
                            System.out.println("Exception adding plugins to AboutDialog: " + e.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sets the done flag under the lock before notifying, so the constructor either
                // sees the flag or is woken from its wait.
                synchronized( _sync )
                {
                    _pluginInfoDone = true;
                    _sync.notifyAll();
                }

                setCursor(Cursor.getDefaultCursor());
            }
        };
        // The lookup is handed to the conduit here, while the constructor continues and then waits
        // on _sync below.
        _conduit.post(obtainPluginInfo);

        // The accelerator's keystroke text comes from the label resource, and
        // WHEN_IN_FOCUSED_WINDOW makes it work whichever component has focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(_labels.getString("AboutAlternateAccelerator")), "alternateKey");
        ActionMap actionMap = getRootPane().getActionMap();
        actionMap.put("alternateKey", new AbstractAction("alternateKey")
        {
                public void actionPerformed(ActionEvent e) { alternateTextArea(); }
        });
        addMouseListener(new AboutMouseAdapter(this));


        setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );

        setResizable( false );
        setModal(true);

        synchronized( _sync )
        {
            // The flag check covers a lookup that finished before this point. The 5-second timeout
            // means a slow lookup leads to a screen built from the plugins counted so far.
            if( !_pluginInfoDone )
                try { _sync.wait( 5000 ); } catch( InterruptedException ie ) {}
            buildScreen();
        }
    }
}
