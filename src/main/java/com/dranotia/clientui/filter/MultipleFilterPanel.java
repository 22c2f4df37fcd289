/*
 * Hosts a basic and an advanced filter sub-panel, shows one at a time, keeps each one's settings
 * string and passes the combined filter on to this panel's own listeners. The sub-panels come from
 * the conduit and report output changed (0), complete (10) and incomplete (9) events to
 * eventOccurred, which stores the string under whichever mode button is selected and forwards it
 * as a new event from this panel. An advanced filter is marked by appending "true\nAND\n":
 * getFilter adds that suffix, and refresh removes it to pick the mode. The string "false\n" counts
 * as no filter and disables Clear and Save. When the "LoadAndSave" setting is true, saved filters
 * are observed through the conduit and can be loaded or saved through dialogs.
 */
package com.dranotia.clientui.filter;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.ObserverAdapter;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.ListSelectionDialog;
import com.dranotia.util.PressedButtonModel;
import com.dranotia.util.SortedLinkedList;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The MultipleFilterPanel class implements the setup UI for turning on Basic
 * and Advanced filter lists, with support for loading and saving filters.
 */

public class MultipleFilterPanel extends MVPanel implements EventListener,
		                                                    ActionListener, DocumentListener
{
  //*** Instance variables ****************************************************

  static ImageIcon   _basicFilterIcon;
  /**
   * Both icons may stay null if image loading throws in the static block, in which case the
   * buttons are built without icons.
   */
  static ImageIcon   _advancedFilterIcon;

  /**
   * Both proxies are cast to JComponent wherever they are laid out; only one of them sits in the
   * CENTER position at any time.
   */
  VisualProxy        _advancedFilterPanel; 
  VisualProxy        _basicFilterPanel; 
  
  JButton            _basicButton;
  JButton            _advancedButton;

	/**
	 * Created only when the "LoadAndSave" setting is true and always created together, so a
	 * non-null load button implies a non-null save button.
	 */
	JButton            _loadButton = null;
	JButton            _saveButton = null;
  JButton            _clearButton;
  JButton            _okButton;
  JButton            _cancelButton;
  JTextField         _nameFilter;
	JDialog            _filterDialog;
	/**
	 * Read from the conduit parameter "Root" inside a posted runnable, so it is null until that
	 * runnable has run.
	 */
	String             _persistentData;
	/**
	 * Each child is read as a map with a "name" string and a "settings" list, and child names are
	 * expected to have the form "Filter" followed by an integer.
	 */
	Element            _savedFilters = new ListElem();
	
  /**
   * Settings per mode, with "false\n" meaning empty; the advanced string is kept without its
   * "true\nAND\n" suffix.
   */
  String            _advancedSettings = new String("false\n");
  String            _basicSettings = new String("false\n");
  /**
   * Set by incomplete (9) and complete (10) events for the selected mode, and reset to true
   * whenever a mode's settings are replaced.
   */
  boolean           _basicFilterComplete = true;
  boolean           _advancedFilterComplete = true;


  
  //*** Static initialization *************************************************

  static
  {
		// If either image throws, the message is printed and loading stops, so any icon not yet
		// loaded stays null.
		try 
    {
      _basicFilterIcon = new ImageIcon(ImageLoader.getImage("/graphics/basicfilter.gif"));
      _advancedFilterIcon = new ImageIcon(ImageLoader.getImage("/graphics/advancedfilter.gif"));
    }
		catch (IOException e) 
    {
      System.err.println("Error loading MultipleFilterPanel images: " + e.getMessage());
		}		
	}
	
  
  //*** ActionListener methods ************************************************

	public void actionPerformed(ActionEvent e)
  {
    // Report whether the selected filter is complete (10) or not (9),
    // then report the current filter (0).
    eventOccurred(this, new String(), (  _basicButton.isSelected() && _basicFilterComplete ||
                                        _advancedButton.isSelected() && _advancedFilterComplete ? 
                                          10 : 9 ));
    // Both calls use this as the source, so eventOccurred hands them straight to super and the
    // stored settings are left unchanged.
    eventOccurred(this, getFilter(), 0);
	}
  
  
  //*** DocumentListener methods **********************************************
  public void changedUpdate(DocumentEvent e)
  {
    // OK is enabled only when the name has a non-whitespace character, so a name of "   " disables
    // it.
    boolean okEnabled = ( _nameFilter.getText().trim().length() > 0 );
    if( okEnabled == true)
    {
      _okButton.setEnabled(true);
    }
    else
    {
      _okButton.setEnabled(false);
    }
  }
  
  /**
   * Insertions and removals reuse the same check, so OK follows every edit of the name field.
   */
  public void insertUpdate(DocumentEvent e)
  {
    changedUpdate(e);
  }
  public void removeUpdate(DocumentEvent e)
  {
    changedUpdate(e);
  }

	/**
	 * Takes the event notification and updates the load button accordingly.
	 *
	 * @param name The name of the event.
	 * @param type The type of event received.
	 * @param data The new state.
	 */
	public void event(String name, final String type, Element data)
	{
		// Observer callback with the current saved-filter list; the Load button update is posted
		// to the Swing event thread. The observer is added only when LoadAndSave is on, which is
		// also when _loadButton exists.
		_savedFilters = data;
		SwingUtilities.invokeLater(
		  new Runnable()
		{
			public void run()
	    { 
				_loadButton.setEnabled(_savedFilters.getNumChildren() > 0); 
				_loadButton.revalidate();
				_loadButton.repaint();
			}
		});
	}
  

  //*** EventListener methods *************************************************

  /**
   * Processes events. The event types this method handles are output changed
   * (0) and filter complete/incomplete (10/9) events from the filter panels.
   */
  public boolean eventOccurred(Object source, Object arg, int type)
  {
    boolean rv = true;

    // Events this panel sends about itself, or that are already handled, go straight to super, so
    // forwarded events never overwrite the stored settings.
    if (source == this || alreadyHandled(arg, type))
    {
      // Only this branch takes its result from super; the switch branch and unknown event types
      // return true.
      rv = super.eventOccurred(source, arg, type);
    }
    else
    {
      switch (type)
      {
        case 0:
        {
          if (_basicButton.isSelected())
          {
            // The string is filed under the selected button, not under the sub-panel that sent it.
            _basicSettings = (String)arg; 
          }
          else
          {
            _advancedSettings = (String)arg; 
          }

          // Clear is enabled only while the panel is enabled and the new output is something other
          // than "false\n".
          _clearButton.setEnabled(isEnabled() &&
                                  !arg.equals("false\n"));

					// Save is changed only when it exists and carries a non-null "HasPrivilege"
					// client property.
					if (_saveButton != null && _saveButton.getClientProperty("HasPrivilege") != null)
					{
						_saveButton.setEnabled(isEnabled() && !arg.equals("false\n"));
					}

          // We pass the output changed event to super.
          super.eventOccurred(this, getFilter(), 0);
        }
        break;

        case 9:
        case 10:
        {
          if (_basicButton.isSelected())
          {
            // Type 10 marks the selected mode complete and type 9 marks it incomplete.
            _basicFilterComplete = (type == 10);
          }
          else
          {
              _advancedFilterComplete = (type == 10);
          }
          // pass filter complete and incomplete to super
          super.eventOccurred(this, arg, type);
        }
        break;
      }
    }

    return rv;
  }
  
  //*** MVPanel methods *******************************************************

  /**
   * Overrides the base class to return the correct preferred size for the
   * advanced filters dialog.
   *
   * @return MultipleFilterPanel's preferred size
   */
  public Dimension getPreferredSize()
  {
    // The super size is measured with only the selected sub-panel in CENTER. The difference to the
    // larger other panel is added so switching modes still fits. With basic selected, basic
    // 300x200 and advanced 400x150, the result grows by 100 in width and 0 in height.
    Dimension c = super.getPreferredSize();
    
    Dimension b = ((javax.swing.JComponent) _basicFilterPanel).getPreferredSize();
    Dimension a = ((javax.swing.JComponent) _advancedFilterPanel).getPreferredSize();

    if (_basicButton.isSelected())
    {
      c.width += a.width > b.width ? a.width - b.width : 0;
      c.height += a.height > b.height ? a.height - b.height : 0;
    }
    else
    {
      c.width += b.width > a.width ? b.width - a.width : 0;
      c.height += b.height > a.height ? b.height - a.height : 0;
    }
    
    return c;
  }
  
  //*** VisualProxy methods ***************************************************

  /**
   * Applies a filter string to the panels and selects the matching button.
   *
   * @param data The data to refresh the display with.
   */
  public void refresh(Object data)
  {
    // The data must be a String, since the cast would fail otherwise.
    String filter = (String)data;
    
    // we get filter string, we need to parse it.
    boolean isAdvanced = filter.endsWith("true\nAND\n");
    if( isAdvanced ) //advanced filter were applied
    {
      _advancedSettings = filter.substring(0,filter.length()-"true\nAND\n".length());
      _advancedFilterComplete = true;
      _basicSettings = new String("false\n");
    }
    else //basic filter
    {
      _basicSettings = filter;
      _basicFilterComplete = true;
      _advancedSettings = new String("false\n");
    }
    
    // Refresh underlying panels.
    _advancedFilterPanel.refresh(_advancedSettings);
    // Both sub-panels get their new settings before the display is switched, so the panel that
    // ends up showing already holds the right data.
    _basicFilterPanel.refresh(_basicSettings);

    // Make sure the right panel is showing and the right button is selected.
    if (isAdvanced)
    {
      // onAdvanced is called directly to swap the CENTER component and recompute the Clear and
      // Save states for the new mode.
      _advancedButton.setSelected(true);
      onAdvanced();
    }
    else
    {
      _basicButton.setSelected(true);
      onBasic();
    }

  }  
	  
  /**
   * Overrides the base class to enable/disable the advanced filters panel
   * aswell.
   *
   * @param a true to enable, false to disable.
   */
  public void setEnabled(boolean a)
  {
    super.setEnabled(a);

    ((javax.swing.JComponent) _advancedFilterPanel).setEnabled(a);
    ((javax.swing.JComponent) _basicFilterPanel).setEnabled(a);
    _basicButton.setEnabled(a);
    _advancedButton.setEnabled(a);
    // Clear is enabled only if the panel is enabled and the selected mode's settings differ from
    // "false\n".
    _clearButton.setEnabled(a && (_basicButton.isSelected() ? 
                          (!_basicSettings.equals("false\n") ? true : false) : 
                          (!_advancedSettings.equals("false\n") ? true : false)));

		// Checking the load button covers the save button too, because both are created together.
		if (_loadButton != null)
    {
			_loadButton.setEnabled(a && _savedFilters.getNumChildren() > 0);
			if (_saveButton.getClientProperty("HasPrivilege") != null)
			{
				// Save follows Clear here, because Clear already combines the enabled flag with
				// the non-empty check.
				_saveButton.setEnabled(a && _clearButton.isEnabled());
			}
		}
  }

		/**
	 * Shuts down the panel and removes the filter observer.
	 */
	public void shutDown()
	{
		super.shutDown();
		
		try
		{
			// The observer is added only when LoadAndSave is on, and _persistentData can still be
			// null if the posted runnable has not run yet.
			_conduit.removeObserver(_persistentData, "MarkVision.Filters", this, new RemoveObserverAdapter());
		}
		catch (NullPointerException e) {} //ignore if we get an exception here
	}

  protected void onAdvanced()
  {
     // The swap must be followed by revalidate and repaint so the new CENTER child is laid out and
     // drawn.
     remove((javax.swing.JComponent) _basicFilterPanel);
     add((javax.swing.JComponent) _advancedFilterPanel, BorderLayout.CENTER);
     revalidate();
     repaint();
     _clearButton.setEnabled(isEnabled() && (!_advancedSettings.equals("false\n") ? true : false));
		 if (_saveButton != null && _saveButton.getClientProperty("HasPrivilege") != null)
		 {
			 _saveButton.setEnabled(isEnabled() && (!_advancedSettings.equals("false\n") ? true : false));
		 }
    _advancedFilterPanel.refresh();
  }

  protected void onBasic()
  {
     remove((javax.swing.JComponent) _advancedFilterPanel);
     add((javax.swing.JComponent) _basicFilterPanel, BorderLayout.CENTER);
     revalidate();
     repaint();
     // Clear and Save now follow the basic settings, because they are the ones on display.
     _clearButton.setEnabled(isEnabled() && (!_basicSettings.equals("false\n") ? true : false));
     if (_saveButton != null && _saveButton.getClientProperty("HasPrivilege") != null)
     {
			 _saveButton.setEnabled(isEnabled() && (!_basicSettings.equals("false\n") ? true : false));
		 }
    _basicFilterPanel.refresh();
  }
  
  /**
   * Clears both filter panels
   */
  protected void onClear()
  {
    // Both modes are reset to the empty "false\n" and marked complete, whichever one is showing.
    _advancedSettings = new String("false\n");
    _advancedFilterComplete = true;
    _advancedFilterPanel.refresh(_advancedSettings);
    _basicSettings = new String("false\n");
    _basicFilterComplete = true;
    _basicFilterPanel.refresh(_basicSettings);
    _clearButton.setEnabled(false);
		if (_saveButton != null)
		{
			_saveButton.setEnabled(false);
		}
    // After this the filter sent out is "false\n" in basic mode or "false\ntrue\nAND\n" in
    // advanced mode, and both events go from this panel to super.
    eventOccurred(this, new String(), MVEventListener.EVENT_COMPLETE);
    eventOccurred(this, getFilter(), 0);    
  }

	// **************************************************************************
	//  Load and save methods
	// **************************************************************************
	
	protected void onLoadFilter()
	{
		String selected = null;
		// The names are sorted for display in the selection dialog.
		SortedLinkedList saves = new SortedLinkedList();
		ElementIterator list = _savedFilters.iterator();
		
		int count = 0;
		while (list.hasNext()) 
		{
			// Every saved filter must have a "name" child.
			saves.add(list.next().getChild("name").stringValue());
			count++;
		}
		
		Object[] names = saves.toArray();
		
		ListSelectionDialog dialog = new ListSelectionDialog(this, 
				VisualProxy._labels.getString("Name"), 
				VisualProxy._labels.getString("LoadFilter"),
				names,
				VisualProxy._labels.getString("Ok"),
				VisualProxy._labels.getString("Cancel"));
		// selected stays null when the dialog is cancelled, so nothing is loaded.
		if (dialog.okPressed())
		{
			selected = dialog.getSelectedItem().toString();
		}
		
		if (selected != null)
		{
			list = _savedFilters.iterator();
			while (list.hasNext()) 
			{
				Element filter = list.next();
				// Every saved filter whose name equals the selection is applied in turn.
				if (filter.getChild("name").stringValue().equals(selected))
				{
					String settings = "";
					ElementIterator iterator = filter.getChild("settings").iterator();
					while (iterator.hasNext())
					{
						// Each settings entry is turned into one line, so [false] becomes
						// "false\n". A saved advanced filter ends with "true" and "AND", which
						// lets refresh detect advanced mode.
						settings += iterator.next().stringValue() + "\n";
					}
		      refresh(settings);
		      // The loaded string is sent out unchanged, so an advanced filter keeps its suffix.
		      eventOccurred(this, new String(), MVEventListener.EVENT_COMPLETE);
		      eventOccurred(this, settings, 0);    					
				}				
			}
		}
	}
	
	protected void onSaveFilter()
	{
		// A new modal dialog is built on every call; OK and Cancel each dispose of it.
		_filterDialog = new JDialog();
		_filterDialog.setBounds(450, 300, 250, 88);
		_filterDialog.setResizable(false);
		_filterDialog.setTitle(VisualProxy._labels.getString("SaveFilter"));
		_filterDialog.setModal(true);
		
		JPanel panel = new JPanel(new GridLayout(2, 1));

		JPanel p = new JPanel(new GridBagLayout());

		// setting constraints for the name
		GridBagConstraints namec = new GridBagConstraints();
		namec.anchor = GridBagConstraints.CENTER;
		 

		namec.weightx = 1;
		namec.weighty = 1;
		namec.gridx = 1;
		namec.gridy = 1;
		
    p.add(new JLabel(VisualProxy._labels.getString("Name")) , namec);
		namec.weightx = 4;
		namec.gridx = 2;
		namec.gridwidth = 5;
    namec.gridheight = 1;
		
		_nameFilter = new JTextField(30);
		// The name starts as the first numbered default name that no saved filter uses yet.
		_nameFilter.setText(getUniqueName());
    _nameFilter.setMinimumSize(new Dimension(180, 20));
    // The document listener keeps OK disabled while the name is blank.
    _nameFilter.getDocument().addDocumentListener(this);
		// Releasing Enter anywhere in the dialog clicks OK, but only while OK is enabled.
		_nameFilter.registerKeyboardAction(
		  new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (_okButton.isEnabled())
        {
          _okButton.doClick();
        }
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        
    p.add(_nameFilter, namec);
		JPanel buttons = new JPanel(new GridBagLayout());
		GridBagConstraints buttonsc = new GridBagConstraints();
		
	   // Add Ok and Cancel Buttons
    _okButton = new JButton(VisualProxy._labels.getString("Ok"));
    _okButton.setPreferredSize(_okButton.getMinimumSize());
    _okButton.setEnabled(true);
    _okButton.addActionListener(new ActionListener()
		{
      public void actionPerformed(ActionEvent evt)
      {        
        onOkButton();
      }
    } );
		buttonsc.anchor = GridBagConstraints.CENTER;
		buttonsc.gridx = 0;
		buttonsc.gridy = 0;
		buttonsc.weightx = 0;
		buttonsc.weighty = 0;
	  buttonsc.insets = new Insets(5,5,5,5);
		buttons.add(_okButton, buttonsc);
		
    _cancelButton = new JButton(VisualProxy._labels.getString("Cancel"));
    _cancelButton.setPreferredSize(_cancelButton.getMinimumSize());
    _cancelButton.setEnabled(true);
    _cancelButton.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent evt)
        {
            onCancelButton(); 
        }
    } );

		buttonsc.gridx++;
		buttons.add(_cancelButton, buttonsc);

		panel.add(p);
		panel.add(buttons);
		_filterDialog.getContentPane().add(panel);
		// show on a modal dialog blocks until OK or Cancel disposes of it.
		_filterDialog.show();
	}

	/**
	 *  Handles the "Ok" button.
	 */
	protected void onOkButton()
	{
    // Make sure that there is something in the name field
    if( _nameFilter != null && _nameFilter.getText().trim().length() > 0 )
		{
      // Make sure the name is unique.
			String name = _nameFilter.getText();
      // Here foundMatch means that no duplicate was seen during a pass. Each duplicate pass sets
      // the text to the base name plus " (c)". Example: if "Mine" and "Mine (2)" both exist, the
      // name goes "Mine", then "Mine (2)", then "Mine (3)", and the loop exits.
      int c = 2;
      boolean foundMatch = false;
      
			while ( !foundMatch )
			{
        foundMatch = true;
        ElementIterator saves = _savedFilters.iterator();
        while (saves.hasNext() && foundMatch)
				{
          String existingFilter = saves.next().getChild("name").stringValue();
					// If name matches any of the existing filters then it's a duplicate.
					foundMatch = !_nameFilter.getText().equals(existingFilter);
				}
        if (!foundMatch)
				{
					_nameFilter.setText(name + " (" + c + ")");			
				}
				c++;
			}
			
			// We've found a unique name so we'll save the filter.
			MapElem filter = new MapElem();
			filter.addChild("name", new StringElem(_nameFilter.getText()));
			ListElem savedSettings = new ListElem();
			StringTokenizer tokenizer;
			if (_advancedButton.isSelected())
			{
				// The advanced string is saved with its "true\nAND\n" suffix so a later load
				// restores advanced mode. Tokens include the newline delimiters, so each line
				// becomes a Boolean for "true" or "false" and a string otherwise, and an empty
				// line gives "".
				tokenizer = new StringTokenizer(_advancedSettings + "true\nAND\n", "\n", true);
				String text = "";
				while (tokenizer.hasMoreTokens())
				{
					String next = tokenizer.nextToken();
					if (next.equals("\n"))
					{
						if (text.equals("true"))
						{
							savedSettings.add(true);
						}
						else if (text.equals("false"))
						{
							savedSettings.add(false);
						}
						else
						{
							savedSettings.add(text);
						}
						text = "";
					}
					else
					{
						text = next;
					}
				}
			}
			else
			{
				// The basic string is split the same way without a suffix, so "false\n" saves as
				// [false].
				tokenizer = new StringTokenizer(_basicSettings, "\n", true);
				String text = "";
				while (tokenizer.hasMoreTokens())
				{
					String next = tokenizer.nextToken();
					if (next.equals("\n"))
					{
						if (text.equals("true"))
						{
							savedSettings.add(true);
						}
						else if (text.equals("false"))
						{
							savedSettings.add(false);
						}
						else
						{
							savedSettings.add(text);
						}
						text = "";
					}
					else
					{
						text = next;
					}
				}
			}
			filter.addChild("settings", savedSettings);
			// The filter is stored with putData under "MarkVision", keyed "Filters." plus the next
			// free FilterN reference.
			_conduit.callMethod(_persistentData,
			                    "putData",
			                    new ListElem().add("MarkVision").add("Filters." + getUniqueReference()).add(filter),
													new MethodAdapter());
		}
		// The dialog closes even when the name is blank and nothing was saved.
		_filterDialog.dispose();
	}
  	
	/**
	 *  Handles the "Cancel" button.
	 */
	protected void onCancelButton()
	{
		_filterDialog.dispose();
	}
	
	private String getFilter()
	{
    //Careful here, make sure it's a multi-line, ended with NL String
    String filter;
    if( _basicButton.isSelected() )
    {
      filter = _basicSettings;
    }
    else
    {
      // Only the advanced string gets the suffix, which is how refresh and loading tell the two
      // modes apart.
      filter = _advancedSettings + "true\nAND\n";
    }
    
    return filter;
	}
	
	private String getUniqueName()
	{
		// The "FilterX" label is used as a MessageFormat pattern with the counter as its argument.
		// Counts are tried from 1 upward until no saved filter has that name, which always ends
		// because the list is finite.
		String newFilterName = new String(VisualProxy._labels.getString("FilterX"));
		MessageFormat formatter = new MessageFormat(newFilterName);
		for (int count = 1; ; count++)
		{
			String name = formatter.format(new Object[]{String.valueOf(count)});
			
			boolean foundMatch = false;
			ElementIterator saves = _savedFilters.iterator();
			
			// Step through the existing ones. Stop when we find a match.
			while (saves.hasNext() && !foundMatch)
			{
				Element existingFilter = saves.next();
				foundMatch = existingFilter.getChild("name").stringValue().equals(name);
			}
			if (!foundMatch)
			{
				newFilterName = name;
				break;
			}
		}
		return newFilterName;
	}
	
	private String getUniqueReference()
	{
		int id = 0;
		// Every child name must be "Filter" followed by an integer. The largest number plus one is
		// returned, so Filter1 and Filter4 give "Filter5" and an empty list gives "Filter1".
		Enumeration references = _savedFilters.getChildNames();
		while (references.hasMoreElements())
		{
			String filter = (String)references.nextElement();
			int newid = new Integer(filter.substring("Filter".length())).intValue();
			id = newid > id ? newid : id;
		}
		return "Filter" + (id + 1);
	}
  
  //*** Constructor ***********************************************************

  /**
   * @param conduit Output for object
   * @param settings Initial settings for the panel
   */
  public MultipleFilterPanel(OutputConduit conduit, Hashtable settings)
  {
    super(conduit);
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    setBackground(Color.white);
  
    // The settings table must map "Settings" to a filter string; its suffix decides the first mode
    // shown.
    String filter = (String) settings.get("Settings");
    boolean isAdvanced = filter.endsWith("true\nAND\n");
    
    //*** Top panel ***********************************************************

    {
      JPanel a = new JPanel();
	  a.setLayout(new FlowLayout(FlowLayout.LEFT));
	  a.setBackground(Color.white);
	  // Draws a single black line along the bottom edge.
	  a.setBorder(new Border()
	  {
		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
		{
			Color color = g.getColor();
			g.setColor(java.awt.Color.black);
			// The line runs along the bottom row, matching the one-pixel bottom inset reported
			// below.
			g.drawLine(x, h - 1, w - 1, h - 1);
			g.setColor(color);
		}
	
		public Insets getBorderInsets(Component c)
		{
			return new Insets(0,0,1,0);
		}
	
		public boolean isBorderOpaque()
		{
			return true;
		}
      });
      
      // The group keeps the two buttons mutually exclusive, so selected mode is always answered by
      // one of them.
      ButtonGroup radios = new ButtonGroup();

      _basicButton = new JButton(VisualProxy._labels.getString("Basic"), _basicFilterIcon);
      _basicButton.setModel(new PressedButtonModel());
      _basicButton.setSelected(!isAdvanced);
      // Each button has two listeners: this panel sends the completeness and filter events, and
      // the second swaps the displayed panel.
      _basicButton.addActionListener(this);
      _basicButton.addActionListener(
        new ActionListener()
      { 
        public void actionPerformed(ActionEvent e) { onBasic(); }
      });
		  // The buttons keep their natural width but get a fixed height of 25.
		  _basicButton.setPreferredSize(new Dimension(_basicButton.getPreferredSize().width, 25));
      radios.add(_basicButton);
      a.add(_basicButton);

      _advancedButton = new JButton(VisualProxy._labels.getString("Advanced"), _advancedFilterIcon);
      _advancedButton.setModel(new PressedButtonModel());
      _advancedButton.setSelected(isAdvanced);
      _advancedButton.addActionListener(this);
      _advancedButton.addActionListener(
        new ActionListener(){public void actionPerformed(ActionEvent e) { onAdvanced(); } } );
		  _advancedButton.setPreferredSize(new Dimension(_advancedButton.getPreferredSize().width, 25));
      radios.add(_advancedButton);
      a.add(_advancedButton);

      add(a, BorderLayout.NORTH);
    }
    
     //*** Center panel ********************************************************
    {
      // Panels report output changed (0), filter complete (10) and incomplete (9).
      _advancedFilterPanel = _conduit.requestVisualProxy("clientui.filter.AdvancedFilterPanel", new String("false\n"));
      _advancedFilterPanel.registerForEvent(0, this);
      _advancedFilterPanel.registerForEvent(10, this);
      _advancedFilterPanel.registerForEvent(9, this);
      
      _basicFilterPanel = _conduit.requestVisualProxy("clientui.filter.BasicFilterPanel",new String("false\n"));
      _basicFilterPanel.registerForEvent(0, this);
      _basicFilterPanel.registerForEvent(10, this);
      _basicFilterPanel.registerForEvent(9, this);
      // The first CENTER child follows the initial mode; the final refresh swaps it again if
      // needed.
      if (isAdvanced)
      {
      	add((javax.swing.JComponent)_advancedFilterPanel, BorderLayout.CENTER);
      }
      else
      {
      	add((javax.swing.JComponent)_basicFilterPanel, BorderLayout.CENTER);
      }
    }

    //*** Bottom panel ********************************************************
    {
      JPanel a = new JPanel();
	  a.setLayout(new FlowLayout(FlowLayout.RIGHT));
	  a.setBackground(Color.white);
       	
		// The "LoadAndSave" value must be a Boolean when the key is present.
		if (settings.containsKey("LoadAndSave") && ((Boolean)settings.get("LoadAndSave")).booleanValue())
		{
			_loadButton = new JButton(VisualProxy._labels.getString("LoadFilter..."));
			// Load stays disabled until the observer reports saved filters, and Save until there
			// is a non-empty filter and the privilege property is set.
			_loadButton.setEnabled(false);
			_loadButton.addActionListener(new ActionListener()
			{
		    public void actionPerformed(ActionEvent evt) { onLoadFilter(); }
			});
			a.add(_loadButton);
	
			_saveButton = new JButton(VisualProxy._labels.getString("SaveFilterAs..."));
			_saveButton.setEnabled(false);
			_saveButton.addActionListener(new ActionListener()
			{
		    public void actionPerformed(ActionEvent evt) { onSaveFilter(); }
			});
			a.add(_saveButton);
		}
		
		_clearButton = new JButton(VisualProxy._labels.getString("Clear"));
		_clearButton.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent evt){ onClear();}
    });
		a.add(_clearButton);

		add(a, BorderLayout.SOUTH);
    }
    
    if (settings.containsKey("LoadAndSave") && ((Boolean)settings.get("LoadAndSave")).booleanValue())
    {
      // The persistent root is looked up and the observer added later through the conduit, so
      // _persistentData stays null and _savedFilters empty until then.
      _conduit.post(
        new Runnable()
        {
          public void run()
          {
            // The root and observer are set up later through the conduit, after construction has
            // finished.
            _persistentData = (String) _conduit.getParameter("Root");
            _conduit.addObserver(
                _persistentData,
                "MarkVision.Filters",
                MultipleFilterPanel.this, 
                new ObserverAdapter(MultipleFilterPanel.this, "event"));
          }
        });
    }
      
    // refresh runs last because it needs the buttons, the sub-panels and the Clear button to exist
    // already.
    refresh(filter);
  }
}
