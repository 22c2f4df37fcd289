package com.dranotia.markvision.tasks;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * The "about" screen. A double-click on it toggles the display of
 * diagnostic information.
 */

public class AboutDialog extends JDialog implements MouseListener
{
    /**
     * Label texts and two configuration sources read while building the screen; _core also
     * supplies the image paths for the cursor animation.
     */
    LabelResource _labels = LabelResourceManager.getLabelResource("Label");
    ConfigResource _mv = ConfigResourceManager.getConfigResource("MarkVision");
    ConfigResource _core = ConfigResourceManager.getConfigResource("Core");
    OutputConduit _conduit;
    JPanel _topPanel;
    JPanel _pluginPanel = null;
    /**
     * Number of plug-in names the loader added to _pluginPanel; the panel is shown only when this
     * is above zero.
     */
    int _pluginCount = 0;
    /**
     * Non-null only while the diagnostics view is on screen; buildScreen uses it to tell that it
     * is leaving that view.
     */
    JTextArea _propsList = null;
    boolean _diagnosticsShown = false;
    JFrame _parent = null;
    /**
     * Lock shared by the loader's completion signal, the constructor's wait and each rebuild
     * queued by a double-click.
     */
    Object _sync = new Object();
    /**
     * Set by the loader when it ends, whether or not the lookup succeeded, so the constructor can
     * skip or cut short its wait.
     */
    boolean _pluginInfoDone = false;

    /**
     * Replaces the content pane with the view chosen by _diagnosticsShown, then adds the OK
     * button, sizes the pane from the splash image and positions the dialog. Called once from the
     * constructor and again for each double-click.
     */
    public void buildScreen()
    {
    	if (_propsList != null)
    	{
    		// short cursor animation before leaving the diagnostics view
    		for (int i = 20; i < 45; i++)
    		{
    			try
    			{
		    		// Each pass loads the image named by the Core key Map.i, for i from 20 to 44,
		    		// and sets it as the cursor on both the dialog and the text area. The 25
		    		// frames of 25 ms each take roughly 0.6 seconds. A frame whose image or cursor
		    		// cannot be made is skipped.
		    		Toolkit tool = Toolkit.getDefaultToolkit();
    	            Cursor cursor = tool.createCustomCursor(ImageLoader.getImage(_core.getValue("Map." + i)),
    	            		new Point(0, 0), "Map." + i);
    				setCursor(cursor);
    				_propsList.setCursor(cursor);
                    try {
                       Thread.sleep(25);
                    } catch(InterruptedException ex) {}
    			}
    			catch (Exception ex)
    			{
    			}
    		}

    		// Cleared so the next rebuild plays the animation only if the diagnostics view has
    		// been built again in between.
    		_propsList = null;
    	}

    	setCursor(Cursor.getDefaultCursor());

    	JPanel content = (JPanel)getContentPane();

        // Each call starts from an empty pane, so no component from the previous view remains.
        content.removeAll();

        // show the top panel with the info
        ImageIcon img = null;
        try
        {
        	img = new ImageIcon(ImageLoader.getImage("/graphics/splash.gif"));
        }
        catch (IOException e)
        {
        }

        _topPanel = new JPanel();
        _topPanel.setLayout(new BorderLayout());
        JLabel mv = new JLabel(img, SwingConstants.CENTER);
        _topPanel.add(mv, BorderLayout.NORTH);

		if (_diagnosticsShown)
		{
			// The diagnostic text is built as tab-separated name and value lines. Each try block
			// swallows its failures, so whatever was gathered before a failure is still shown.
			String copyright = new String();
			String tabStr = "\t";

			try
			{
				// add app information
                copyright += (_labels.getString("Version") + tabStr +
                                _mv.getValue("VersionNumber")) + "\n";
                copyright += (_labels.getString("Build") + tabStr +
                                ConfigResourceManager.getConfigResource("BuildVersion").getValue("BuildVersion")) + "\n";
    			// Memory figures are read from the running JVM at rebuild time, so each toggle
    			// shows current values.
    			copyright += (_labels.getString("MemoryTotal") + tabStr +
    			        new StorageSize(java.lang.Runtime.getRuntime().totalMemory(), 1, 1.0).getNormalizedString()) + "\n";
    			copyright += (_labels.getString("MemoryFree") + tabStr +
    			        new StorageSize(java.lang.Runtime.getRuntime().freeMemory(), 1, 1.0).getNormalizedString()) + "\n\n";
			}
			catch (Throwable t) {}

			try
			{
				// add system properties
				String separator = java.lang.System.getProperties().getProperty("line.separator");
    			Enumeration names = java.lang.System.getProperties().propertyNames();
    			while (names.hasMoreElements())
    			{
    				String name = (String)names.nextElement();
    				copyright  += name + tabStr + java.lang.System.getProperties().getProperty(name);
    				// A separator is appended only when the text does not already end with one.
    				// For example, the line.separator property's own value ends the line, so it
    				// adds no blank line.
    				if (!copyright.endsWith(separator))
    				    copyright += separator;
    			}
			}
			catch (Throwable t) {}

			DefaultStyledDocument docDetails = new DefaultStyledDocument();
			try
			{
				docDetails.insertString(0, copyright, null);
			}
			catch (BadLocationException e) {}
			_propsList = new JTextArea(docDetails);
			_propsList.setEditable(false);
			_propsList.setFont(UIManager.getFont("List.font"));
			// The tab stop of 11 columns puts values in one column after any name shorter than the
			// tab stop.
			_propsList.setTabSize(11);
			JScrollPane scroller = new JScrollPane(_propsList);

            JPanel detailPanel = new JPanel();
            detailPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            detailPanel.setLayout(new BorderLayout());
            detailPanel.add(scroller, BorderLayout.CENTER);

            // add the mouse listener to the list
            _propsList.addMouseListener(this);

            content.add(_topPanel, BorderLayout.NORTH);
            content.add(detailPanel, BorderLayout.CENTER);

            int visRows = _propsList.getRows();
            int visCols = _propsList.getColumns();
		}
		else
		{
            // The plug-in panel appears only if the loader added at least one name; its heading
            // alone is never shown.
            if (_pluginCount > 0)
            {
                _topPanel.add(_pluginPanel, BorderLayout.CENTER);
            }

            String copyContent = _mv.getValue("CopyrightDate");

			Object[] copyrightParams = new Object[1];
			copyrightParams[0] = copyContent;

			String copyrightNotice = MessageFormat.format(_labels.getString("Copyright"), copyrightParams);
            JTextArea aboutTextArea = new JTextArea(copyrightNotice);
            aboutTextArea.setFont(new Font(UIManager.getFont("Label.font").getName(), UIManager.getFont("Label.font").getStyle(),
                                           UIManager.getFont("Label.font").getSize()));
            aboutTextArea.setForeground(Color.black);
            // The selection and caret colours match the text and background, so the area looks
            // like a plain label even though it can take focus and clicks.
            aboutTextArea.setSelectedTextColor(aboutTextArea.getForeground());
            aboutTextArea.setSelectionColor(_topPanel.getBackground());
            aboutTextArea.setCaretColor(aboutTextArea.getBackground());
            aboutTextArea.setOpaque(false);
            // A 120-pixel left margin indents the notice, and word wrapping keeps it within the
            // pane width set below.
            aboutTextArea.setMargin(new Insets(10, 120, 10, 0));
            aboutTextArea.setLineWrap(true);
            aboutTextArea.setWrapStyleWord(true);
            aboutTextArea.setEditable(false);
            _topPanel.add(aboutTextArea, BorderLayout.SOUTH);

            content.add(_topPanel, BorderLayout.NORTH);

            // add the mouse listener to the copyright text
            aboutTextArea.addMouseListener(this);
		}

        // show the bottom panel with the button
        JButton okButton = new JButton(_labels.getString("Ok"));
        // The OK button disposes the dialog, which closes it in either view.
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ie)
            {
                dispose();
            }
        });

        JPanel botPanel = new JPanel();
        botPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0 ,0));
        botPanel.add(okButton);

        content.add(botPanel, BorderLayout.SOUTH);

        // The pane is as wide as the splash image and 200 pixels taller, leaving room for the
        // notice or the diagnostics list and the button.
        content.setPreferredSize(new Dimension(img.getIconWidth(),
                                               img.getIconHeight() + 200));

        // pack must run before the positioning below, because both branches read the packed size.
        pack();

        // set the dialog locations
    	if (!System.getProperty("os.name").startsWith("Mac OS"))
    		setLocationRelativeTo(_parent);
    	else
    		setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - getSize().width) / 2,
                        (Toolkit.getDefaultToolkit().getScreenSize().height - getSize().height) / 2);
    }

	/**
	 * Acts only on multi-click events. The flag flips at once, but the rebuild is queued on the
	 * event thread and holds _sync. The listener is attached to the dialog, the diagnostics area
	 * and the notice area, so a double-click on any of them toggles the view.
	 */
	public void mouseClicked(MouseEvent e)
	{
		// a double-click toggles the system info display
		if (e.getClickCount() > 1)
		{
			e.consume();

	        _diagnosticsShown = !_diagnosticsShown;

            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    synchronized(_sync)
                    {
        				buildScreen();
        		        AboutDialog.this.invalidate();
        		        AboutDialog.this.repaint();
                    }
                }
            });
		}
	}
	/**
	 * The remaining listener methods do nothing.
	 */
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}

    /**
     * Sets the title, prepares the plug-in panel and its heading, starts the loader, then builds
     * the screen once the wait ends. The dialog is made modal but is not shown here.
     */
    public AboutDialog(JFrame parent, OutputConduit conduit)
    {
        super(parent);

        // remember parent window
        _parent = parent;

        _conduit = conduit;

        setTitle(_labels.getString("About"));

        _pluginPanel = new JPanel();
        _pluginPanel.setLayout(new BoxLayout(_pluginPanel, BoxLayout.Y_AXIS));
        _pluginPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        _pluginPanel.add(new JLabel(_labels.getString("InstalledPlugins")));

        // add plug-ins asynchronously
        OutputConduit pluginConduit = _conduit;
        // The loader runs on the thread the conduit uses. It asks pluginManager for getPluginInfo
        // and adds one label for each entry's displayName. An entry without a readable name is
        // printed and skipped, so _pluginCount counts only the labels that were added.
        pluginConduit.post(new Runnable()
        {
            public void run()
            {
		    	AboutDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                try
                {
                    MapElem result;
                    _pluginCount = 0;
                    result = (MapElem)_conduit.callMethod("pluginManager",
                                                          "getPluginInfo");
                    ElementIterator iter = result.iterator();
                    while (iter.hasNext())
                    {
                        MapElem elem = (MapElem)iter.next();

                        String pluginName = new String();

                        try
                        {
                            pluginName = ((StringElem)(elem.getChild("displayName"))).stringValue();

                            JLabel label  = new JLabel(pluginName);

                            _pluginPanel.add(label);

                            _pluginCount++;
                        }
                        catch (Exception e)
                        {
                        	System.out.println("Exception adding plugins to AboutDialog: " + e.toString());
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

        		// The flag is set and waiters are woken even after a failed lookup, so the
        		// constructor stops waiting as soon as the loader has ended.
        		synchronized(_sync)
        		{
        			_pluginInfoDone = true;
        			_sync.notifyAll();
        		}

        		AboutDialog.this.setCursor(Cursor.getDefaultCursor());
            }
        });

        // setup mouse listener
        addMouseListener(this);

        // dispose of the dialog when it is closed
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        setModal(true);

        // build the screen once the plug-ins are loaded or the wait times out
        synchronized(_sync)
        {
	        try
	        {
	        	// Waits at most 5 seconds for the plug-in list; after that the screen is built
	        	// without it. A loader that finished before this point is not waited for.
	        	if (!_pluginInfoDone)
	        		_sync.wait(5000);
	        }
	        catch (InterruptedException e) {}

	        buildScreen();
        }
    }
}
