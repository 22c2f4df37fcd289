package com.dranotia.clientui.messages;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SetDataAdapter;
import com.dranotia.clientui.VisualProxy;

import core.Element;
import core.ListElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * The messages panel is a list of message strings.  The panel listens
 * for GUI events and displays messages appropriately.  The author of a panel
 * may call eventOccurred to add an error or status message.
 */
public class MessagePanel extends MVPanel implements EventListener
{

/*===========================================================================
  Data
===========================================================================*/

    static final int MAX_LINES = 2000;
    
    // remove 20 lines at a time
    static final int REMOVE_RANGE = 20;
    
    // the messages list
    JList _list = new JList(new DefaultListModel());
    
    // the maximum level of messages
    int _maximumLevel = 8;

    // the persistent data key
    String _persistentData;

/*===========================================================================
  Methods
===========================================================================*/

/*---------------------------------------------------------------------------
  com.dranotia.clientui.EventListener
---------------------------------------------------------------------------*/

    public void event(String key, String event, Element data)
    {
        // get the message level
        _maximumLevel = 4 + data.intValue() - 1;
    }

    /**
     * Displays a message in the message panel if it is the level of
     * information desired by the user.  If the messsage level is above
     * the level set by the user, than this method returns without taking
     * any action.
     * 
     * @param message either an informational message, or a Component
     * @param messageLevel the level of the message
     */
    public boolean eventOccurred(Object source, Object message, int messageLevel)
    {
        // check log level
        if(messageLevel <= _maximumLevel)
        {
            // create the new component (assume if its not a Component that it is
            // a String)
            final Component component;
            // Any non-Component message is cast to String, so other object types throw
            // ClassCastException here.
            if(message instanceof Component)
                component = (Component)message;
            else
            {
                // construct a new JLabel with this string
                component = new JLabel((String)message);

                // check the severity level
                if(messageLevel <= 5)
                    component.setForeground(Color.red);
            }

            // add it to the model
            SwingUtilities.invokeLater(new Runnable()
            {
                // The list model is touched only on the event thread, so messages may be posted
                // from any thread and are appended in posting order.
                public void run()
                {
                    // get the model
                    DefaultListModel model = 
                        (DefaultListModel)_list.getModel();
    
                    // check the size, and clean it up as necessary
                    if(model.getSize() > MAX_LINES)
                        model.removeRange(0, REMOVE_RANGE);
    
                    // add it
                    model.addElement(component);
    
                    // scroll it down
                    _list.ensureIndexIsVisible(
                        ((DefaultListModel)_list.getModel()).getSize() - 1);
                    
                    // update
                    _list.revalidate();
                    // Once the list holds more than 2000 entries, the oldest 20 are dropped before
                    // the add, so it peaks at 2001 and trims to 1982 before adding.
                    _list.repaint();
                }
            });
        }
        
        // halt propagation regardless
        return true;
    }

/*---------------------------------------------------------------------------
  VisualProxy methods
---------------------------------------------------------------------------*/

    /**
     * The initialization cycle.
     */
    public void initialize()
    {
        // The observer is registered before the current level is read, so a change made between
        // the two steps still reaches event().
        try
        {
            // get the persistent data key
            _persistentData =
                _conduit.callRule(
                    "GetPersistentData",
                    new ListElem().add("user"))
                    .stringValue();

            // setup an observer on the message level
            _conduit.addObserver(_persistentData, 
                "MarkVision.PersonalSettings.MessageLevel", this);

            // apply the current message level
            event(_persistentData, "MarkVision.PersonalSettings.MessageLevel",
                _conduit.callMethod(_persistentData, "getData",
                new ListElem().add("MarkVision").
                    add("PersonalSettings.MessageLevel")));
        }

        // we're only here if we couldn't get persistent data
        catch(OutputConduitException e)
        {
        }
    }

    /**
     * The shutdown cycle.
     */
    public void shutDown()
    {
        // If initialize failed before the key was set, _persistentData stays null and this call is
        // skipped through the caught NullPointerException.
        try
        {
            // remove the observer
            _conduit.removeObserver(_persistentData, "MarkVision.PersonalSettings.MessageLevel", this,
                new RemoveObserverAdapter());
        }

        // we're only here if we blew up
        catch(NullPointerException e)
        {
        }
    }

/*---------------------------------------------------------------------------
  Class methods
---------------------------------------------------------------------------*/

    /**
     * Clears the message list.
     */
    protected void onClear()
    {
        // remove everything
        ((DefaultListModel)_list.getModel()).clear();

        // scroll it down
        _list.ensureIndexIsVisible(
            ((DefaultListModel)_list.getModel()).getSize() - 1);

        // update
        _list.revalidate();
        // Clearing leaves the list empty, so the scroll target index is -1.
        _list.repaint();
    }

    /**
     * Exports the list to a file.
     */
    protected void onExport()
    {	
        // prompt the user for file name
	JFileChooser chooser = new JFileChooser();
	// A missing or unreadable saved directory leaves the chooser at its default location.
	try
	{
	    // get the current panel based directory
	    chooser.setCurrentDirectory(new File(
		_conduit.getData("LocalSettings.MessagePanelDirectory").
		    stringValue()));
	}
	
	// it might not be set, or something odd might happen on the system, so 
	// just let it be
	catch(GetDataException e)
	{
	}
	chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	chooser.setMultiSelectionEnabled(false);
	chooser.setSelectedFile(new File(
	    VisualProxy._labels.getString("DefaultMessagePanelFilename")));
	// Nothing is written or saved unless the user approves the dialog.
	if(chooser.showSaveDialog(getTopLevelAncestor()) == 
	    JFileChooser.APPROVE_OPTION)
	{
	    // remember the current directory for next time
	    Hashtable data = new Hashtable(1);
	    // The directory is saved even if the user then declines to overwrite or the write fails.
	    data.put("LocalSettings.MessagePanelDirectory", 
		new StringElem(chooser.getCurrentDirectory().getPath()));
	    _conduit.setData(data, new SetDataAdapter());

	    // check for overwrite
	    File file = chooser.getSelectedFile();
	    // An existing file is overwritten only after the user picks Yes; a new file is written
	    // without asking.
	    if(!file.exists() ||
		JOptionPane.showOptionDialog(getTopLevelAncestor(),
		    MessageFormat.format(
			VisualProxy._labels.getString("FileExists"),
			new Object[] { file.getName() }),
		    VisualProxy._labels.getString("Export"),
		    JOptionPane.YES_NO_OPTION,
		    JOptionPane.WARNING_MESSAGE,
		    null, null, null) == JOptionPane.YES_OPTION)
	    {
		// write out the file
		try
		{
		    PrintWriter writer = 
			new PrintWriter(new BufferedWriter(
			    new FileWriter(file.getCanonicalPath())));
		    ListModel model = _list.getModel();
		    for(int i = 0; i < model.getSize(); i++)
		    {
			// Every entry is a Component because eventOccurred only ever adds Components.
			Component component = 
			    (Component)model.getElementAt(i);
			// Labels export their text; other components export their toString form.
			writer.println(
			    component instanceof JLabel ? 
				((JLabel)component).getText() :
				component.toString());
		    }
		    // If println or close throws, the writer is never closed in this path.
		    writer.close();
		}
		
		// if there is an error...
		catch(IOException e)
		{
		    // ...tell the world
		    JOptionPane.showMessageDialog(getTopLevelAncestor(), 
			VisualProxy._labels.getString("ErrorWritingFile"),
			VisualProxy._labels.getString("DiskError"),
			JOptionPane.ERROR_MESSAGE);
		}
	    }
	}
    }

/*---------------------------------------------------------------------------
  Constructors
---------------------------------------------------------------------------*/

    public MessagePanel(OutputConduit conduit)
    {
        super(conduit);
        setLayout(new BorderLayout());
        
        // set a special renderer on the list
        _list.setCellRenderer(new ListCellRenderer()
        {
            public Component getListCellRendererComponent(
                JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus)
            {
                // A null entry renders as an empty label instead of failing the paint.
                return value != null ? (Component)value : new JLabel();
            }
        });
        
        // add a popup menu to the list
        _list.addMouseListener(new MouseAdapter()
        {
            // Some platforms fire the popup trigger on press and others on release, so both events
            // run the same check.
            public void mousePressed(MouseEvent e)
            {
                // local mousePressed simply calls local mouseReleased
                mouseReleased(e);
            }

            // The menu appears only for a single click and only while the list has entries.
            public void mouseReleased(MouseEvent e)
            {
                // detect popup trigger
                if(e.isPopupTrigger() &&
                    e.getClickCount() == 1 &&
                    _list.getModel().getSize() > 0)
                {
                    // create the menu
                    JPopupMenu menu = new JPopupMenu();

                    // add the first part
                    JMenuItem clearItem = new JMenuItem(
                        VisualProxy._labels.getString("Clear"));
                    clearItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            onClear();
                        }
                    });
                    menu.add(clearItem);

                    // add the second part
                    JMenuItem exportPart = new JMenuItem(
                        VisualProxy._labels.getString("Export"));
                    exportPart.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            onExport();
                        }
                    });
                    menu.add(exportPart);

                    // display the menu
                    menu.show(_list, e.getX(), e.getY());
                }
            }
        });

        // add the list
        JScrollPane pane = new JScrollPane(_list);
        pane.setPreferredSize(new Dimension(100, 50));
        add(pane, BorderLayout.CENTER);
    }

}
