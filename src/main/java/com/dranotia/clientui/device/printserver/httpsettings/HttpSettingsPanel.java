/*
 * Edits a device's web-server settings and six custom link label/URL pairs, for one target path or
 * several joined by semicolons. The constructor builds the widgets and calls refresh, which for a
 * single target requests the current attribute values; dataUpdate then loads them into the widgets
 * on the event thread. User edits set a Changed flag on the check box or text document and enable
 * Apply. synchronize then runs a posted task on the conduit. That task either resets all links on
 * each target or writes only the flagged values through setData, filling in a link's unedited half
 * from the device, and reports the outcome to the given listener.
 */
package com.dranotia.clientui.device.printserver.httpsettings;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.SetDataException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.MDCheckBox;
import com.dranotia.util.MDTextField;

import core.Element;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The same instance serves as DataListener for its own fetch, as ActionListener for the check
 * boxes and URL fields, and as DocumentListener for the text fields.
 */
public class HttpSettingsPanel extends MVPanel implements DataListener, ActionListener, DocumentListener
{
	/**
	 * Number of link rows; arrays are indexed 0 to 5 while attribute paths number the links 1 to
	 * 6.
	 */
	public static final int NUM_LINKS = 6;

	/**
	 * Prefix of every attribute path; with several devices it holds their paths separated by ';'
	 * and is split with StringTokenizer in each synchronize run.
	 */
	String _target;
	/**
	 * True when _target contains ';'. It selects MDTextField widgets over JTextField, and refresh
	 * requests current values only when it is false.
	 */
	boolean _bMulti;

	MDCheckBox _httpEnabled;
	MDCheckBox _httpConfig;

	/**
	 * Last linkState value per link as reported by the device, filled in dataUpdate.
	 */
	String[] _linkState = new String[NUM_LINKS];

	JLabel[] _nameLabel;
	/**
	 * Declared as JComponent because each slot holds an MDTextField in multi mode and a JTextField
	 * otherwise; every use casts by _bMulti or instanceof.
	 */
	JComponent[] _name;

	JLabel[] _urlLabel;
	JComponent[] _url;

	JButton _defaultsButton;
	JButton _applyButton;

	/**
	 * Set by setDefault and read by the task synchronize posts; when true, that task resets all
	 * links instead of writing edits, then clears the flag.
	 */
	boolean _defaultsSelected = false;

	/**
	 * Returns widgets to a blank state and, for one target, starts an asynchronous read whose
	 * results arrive in dataUpdate. In single mode the check boxes and fields are disabled and
	 * show '--' until data comes back, so anything the device doesn't report stays disabled.
	 */
	public void refresh()
	{
		if(_bMulti)
		{
			_httpEnabled.clearState();
			_httpEnabled.setEnabled(true);
			_httpConfig.clearState();
			_httpConfig.setEnabled(true);
		}
		else
		{
			_httpEnabled.setSelected(false);
			_httpEnabled.setEnabled(false);
			_httpConfig.setSelected(false);
			_httpConfig.setEnabled(false);
		}

		for(int i=0; i<NUM_LINKS; i++)
		{
			// Each text field's document listener is removed around the reset, so clearing or
			// writing '--' doesn't reach changedUpdate, mark the field Changed or enable Apply.
			if(_bMulti)
			{
				((MDTextField)_name[i]).getDocument().removeDocumentListener(this);
				((MDTextField)_name[i]).clearState();
				((MDTextField)_name[i]).addDocumentListener(this);
				((MDTextField)_url[i]).getDocument().removeDocumentListener(this);
				((MDTextField)_url[i]).clearState();
				((MDTextField)_url[i]).addDocumentListener(this);
			}
			else
			{
				((JTextField)_name[i]).getDocument().removeDocumentListener(this);
				((JTextField)_name[i]).setText("--");
				_name[i].setEnabled(false);
				((JTextField)_name[i]).getDocument().addDocumentListener(this);
				((JTextField)_url[i]).getDocument().removeDocumentListener(this);
				((JTextField)_url[i]).setText("--");
				_url[i].setEnabled(false);
				((JTextField)_url[i]).getDocument().addDocumentListener(this);
			}
		}

		if(!_bMulti)
		{
			// Capacity 3*6+3 = 21 fits the three global attributes plus label, url and linkState
			// for each of the six links.
			Vector attrVect = new Vector(3*NUM_LINKS + 3,3);

    		    	attrVect.addElement(_target+".configuration.httpSettings.type");
    	    		attrVect.addElement(_target+".configuration.httpSettings.httpEnabled");
    			attrVect.addElement(_target+".configuration.httpSettings.httpConfigEnabled");
			// Paths number links from 1, so the first row maps to httpLinks.1.
			for(int i=1; i<=NUM_LINKS; i++)
			{	
 	    		   	attrVect.addElement(_target+".configuration.httpSettings.httpLinks."+i+".label");
 			   	attrVect.addElement(_target+".configuration.httpSettings.httpLinks."+i+".url");
 		    	 	attrVect.addElement(_target+".configuration.httpSettings.httpLinks."+i+".linkState");
			}

			eventOccurred(this, new String(),3);
			// Passes this panel as the DataListener, unlike the one-argument getData in
			// synchronize, which returns its Hashtable directly.
			_conduit.getData(attrVect,this);
		}
	}		

	/**
	 * Widget updates are deferred with invokeLater so they run on the event thread. _target is
	 * copied into device first so the runnable builds keys from the value at call time. Only keys
	 * present in data change widgets; absent ones keep their refresh state.
	 */
	public void dataUpdate(final Hashtable data)
	{
		final String device = _target;
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					// In single mode Defaults stays disabled until a first reply arrives.
					_defaultsButton.setEnabled(true);

					String key;

					if(data.containsKey(device+".configuration.httpSettings.httpEnabled"))
					{
						_httpEnabled.setEnabled(true);

						key = ((Element)data.get(device+".configuration.httpSettings.httpEnabled")).stringValue();
						_httpEnabled.setSelected(key.equals("Yes"));
					}

		    	  	      // The configuration check box is loaded only when the reported type
		    	  	      // equals the one capability string compared here; for any other type it
		    	  	      // stays unchecked and disabled.
		    	  	      if(data.containsKey(device+".configuration.httpSettings.type") &&
						((Element)data.get(device+".configuration.httpSettings.type")).stringValue().equals("LexMarkNetHttpCapabilitiesVer2"))
 		    	 	      { 
 		    	 		 if(data.containsKey(device+".configuration.httpSettings.httpConfigEnabled"))
 		    	 		 {
						_httpConfig.setEnabled(true);

 		    		  		key = ((Element)data.get(device+".configuration.httpSettings.httpConfigEnabled")).stringValue();
						_httpConfig.setSelected(key.equals("Yes"));
 				 	  }
		    	  	      }

					// i is 0-based for the arrays and i+1 builds the 1-based path, e.g. i=0 reads
					// httpLinks.1.label.
					for(int i=0; i<NUM_LINKS; i++)
					{
						if(data.containsKey(device+".configuration.httpSettings.httpLinks."+(i+1)+".linkState"))
						{
						    _linkState[i] = ((Element)data.get(device+".configuration.httpSettings.httpLinks."+(i+1)+".linkState")).stringValue();
						}

						if(data.containsKey(device+".configuration.httpSettings.httpLinks."+(i+1)+".label"))
						{
			 				_nameLabel[i].setEnabled(true);

			 				key = ((Element)data.get(device+".configuration.httpSettings.httpLinks."+(i+1)+".label")).stringValue();

							JTextField textField = (JTextField)_name[i];
							// Detaching this panel while setText runs keeps a device-loaded value
							// from marking the document Changed, which would make the next Apply
							// write it back.
							textField.getDocument().removeDocumentListener(HttpSettingsPanel.this);
							((JTextField)_name[i]).setText(key);
							textField.getDocument().addDocumentListener(HttpSettingsPanel.this);

							_name[i].setEnabled(true);
	    	    	    	    		}

			 			if(data.containsKey(device+".configuration.httpSettings.httpLinks."+(i+1)+".url"))
						{
							_urlLabel[i].setEnabled(true);

				    			key = ((Element)data.get(device+".configuration.httpSettings.httpLinks."+(i+1)+".url")).stringValue();

							JTextField textField = (JTextField)_url[i];
							textField.getDocument().removeDocumentListener(HttpSettingsPanel.this);
							((JTextField)_url[i]).setText(key);
							textField.getDocument().addDocumentListener(HttpSettingsPanel.this);

							_url[i].setEnabled(true);
						}
					}
				}
			}
		);
	}

	public void dataRequestFailed(GetDataException e)
	{
	}

	/**
	 * Work runs through _conduit.post and this method returns without waiting; the listener hears
	 * success or failure only at the end of the posted task. Any failed device sets failed, so one
	 * error makes the whole run report failure.
	 */
	public void synchronize(final SynchronizationListener c)
	{
		_conduit.post(
			new Runnable()
			{
				public void run()
				{
					boolean failed = false;

					if(_defaultsSelected)
					{
                				// Each ';'-separated path is reset on its own; a failure on one
                				// logs an error and moves on to the next.
                				StringTokenizer st = new StringTokenizer(_target,";");
                				while(st.hasMoreTokens())
                				{
 							String printerTarget = st.nextToken();

							String name;

 							try
 							{
     								// The name is only used in status messages; if this call
     								// fails, the error shows the path instead and resetAllLinks is
     								// not attempted for that target.
     								name = _conduit.callMethod(printerTarget, "getName").stringValue();

    		 						eventOccurred(HttpSettingsPanel.this,MessageFormat.format(VisualProxy._labels.getString("SettingLinksToDefaultX"),name),MVEventListener.EVENT_STATUSMESSAGE);

            								try
        								{
									_conduit.callMethod(printerTarget+".configuration.httpSettings","resetAllLinks");

 							                        eventOccurred(HttpSettingsPanel.this,MessageFormat.format(VisualProxy._labels.getString("FinishedSettingLinksToDefaultX"),name),MVEventListener.EVENT_STATUSMESSAGE); 
								}
								catch(MethodException e)
								{
									eventOccurred(HttpSettingsPanel.this,MessageFormat.format(VisualProxy._labels.getString("ErrorSettingLinksToDefaultX"),name),MVEventListener.EVENT_ERRORMESSAGE);
								
									failed = true;
			        						continue;
								}
 							}
							catch(MethodException f)
							{
								eventOccurred(HttpSettingsPanel.this,MessageFormat.format(VisualProxy._labels.getString("ErrorSettingLinksToDefaultX"),printerTarget),MVEventListener.EVENT_ERRORMESSAGE);

								failed = true;
 							}
                				}

						// Reloads the widgets on the event thread after the reset, since the
						// device values changed without passing through the fields.
						SwingUtilities.invokeLater(
							new Runnable()
							{
								public void run()
								{
									refresh();
								}
							}
						);

						// Cleared after each reset run so the next synchronize writes edits again.
						_defaultsSelected = false;
			 		}
					else
					{
						// attrVect collects paths of link halves to read back from the device;
						// booleanTable maps each target path to its table of changes for setData.
						Vector attrVect = new Vector(10,5);
						Hashtable booleanTable = new Hashtable(10,5.0f);

						StringTokenizer st = new StringTokenizer(_target,";");
						while(st.hasMoreTokens())
						{
							String printerTarget = st.nextToken();

							// Keys: httpEnabled and httpConfig hold 'Yes' or 'No'; links holds a
							// table keyed by the 0-based link index as a string.
							Hashtable printerTable = new Hashtable(3,(float)1.0);

							// Only flagged check boxes are written; getState 1 maps to 'Yes', any
							// other state to 'No'.
							if(_httpEnabled.getClientProperty("Changed") != null)
							{
			   	    			printerTable.put("httpEnabled",_httpEnabled.getState() == 1 ? "Yes" : "No");
						}

		    	 	 		if(_httpConfig.getClientProperty("Changed") != null)
		    	   	 		{
								printerTable.put("httpConfig",_httpConfig.getState() == 1 ? "Yes" : "No");
		    	 			}

					 		Hashtable linkTable = new Hashtable(NUM_LINKS,(float)3.0);

							for(int i=0; i<NUM_LINKS; i++)
							{
								boolean bChanged = false;

								Hashtable valueHT = new Hashtable(3,(float)1.0);

								// Text is taken from whichever widget type the slot holds, and
								// only if changedUpdate marked its document.
								if(_name[i] instanceof JTextField && ((JTextField)_name[i]).getDocument().getProperty("Changed") != null)
				    			{
									valueHT.put("label",((JTextField)_name[i]).getText());
									bChanged = true;
								}
								else if(_name[i] instanceof MDTextField && ((MDTextField)_name[i]).getDocument().getProperty("Changed") != null)
								{
			    	    	    				valueHT.put("label",((MDTextField)_name[i]).getText());
									bChanged = true;
			    	    	    			}

								if(_url[i] instanceof JTextField && ((JTextField)_url[i]).getDocument().getProperty("Changed") != null)
				    			{
									valueHT.put("url",((JTextField)_url[i]).getText());
									bChanged = true;
								}
								else if(_url[i] instanceof MDTextField && ((MDTextField)_url[i]).getDocument().getProperty("Changed") != null)
								{
			    	    	    				valueHT.put("url",((MDTextField)_url[i]).getText());
									bChanged = true;
			    	    	    			}

		    				      	/*	Only one of the link name and url was changed, so the other one's
		       						  	original value is fetched from the device so both can be set again
									(The link state is forced).
								*/		

								if(!valueHT.isEmpty() && !valueHT.containsKey("label"))
								{
									attrVect.addElement(printerTarget+".configuration.httpSettings.httpLinks."+(i+1)+".label");
								}

								if(!valueHT.isEmpty() && !valueHT.containsKey("url"))
								{
									attrVect.addElement(printerTarget+".configuration.httpSettings.httpLinks."+(i+1)+".url");
								}

								// bChanged is true exactly when valueHT got a label or url, so the
								// else branch covers every untouched link and leaves it out of
								// linkTable.
								if(bChanged == true)
								{
									valueHT.put("state","Custom Link On");
								}
								else if(valueHT.isEmpty())
								{
									/*	Nothing was changed for this link, so skip it altogether.
									*/

									continue;
								}

								// The third link is stored under '2'; setData looks links up with
								// the same i+"" key.
								linkTable.put(i+"", valueHT);
							}

							if(!linkTable.isEmpty())
							{
								printerTable.put("links",linkTable);
							}

							// A printerTable is stored for every target even when empty, so
							// booleanTable is empty only if _target yields no tokens.
							booleanTable.put(printerTarget,printerTable);
						}

						// The Changed flags are cleared before the write is attempted, so they
						// stay cleared if setData fails.
						_httpEnabled.putClientProperty("Changed",null);
						_httpConfig.putClientProperty("Changed",null);

						for(int i=0; i<NUM_LINKS; i++)
						{
							if(_bMulti)
							{
								((MDTextField)_name[i]).getDocument().putProperty("Changed",null);
							}
							else
							{
								((JTextField)_name[i]).getDocument().putProperty("Changed",null);
							}

							if(_bMulti)
							{
								((MDTextField)_url[i]).getDocument().putProperty("Changed",null);
							}
							else
							{
								((JTextField)_url[i]).getDocument().putProperty("Changed",null);
							}
						}

						if(!booleanTable.isEmpty())
						{	
             	 					try
             	 					{
								eventOccurred(HttpSettingsPanel.this,VisualProxy._labels.getString("SettingLinks"),MVEventListener.EVENT_STATUSMESSAGE);
				      				// forceData is read synchronously, only when some link had
				      				// just one half edited; otherwise null tells setData not to
				      				// fill in missing halves.
				      				setData(booleanTable, (!attrVect.isEmpty()) ? _conduit.getData(attrVect) : null);
         	 						eventOccurred(HttpSettingsPanel.this,VisualProxy._labels.getString("FinishedSettingLinks"),MVEventListener.EVENT_STATUSMESSAGE);
             	 					}
             	 					catch(OutputConduitException e)
             	 					{
             	 						eventOccurred(HttpSettingsPanel.this,VisualProxy._labels.getString("ErrorSettingLinks"),MVEventListener.EVENT_ERRORMESSAGE);
          	 							failed = true;
	    		 				}
						}
					}

					if(failed)
					{
						c.synchronizationFailed(HttpSettingsPanel.this);
					}
					else
					{
						c.synchronizationSucceeded(HttpSettingsPanel.this);
					}
				}
			}
		);

		// Fires on the calling thread without waiting for the posted task.
		eventOccurred(this,new String(),3);
	}

	/**
	 * Flattens the nested per-target tables into one map from full attribute path to StringElem
	 * and writes it in a single _conduit.setData call. Example: if only link 2's URL on target P
	 * was edited, valueHT is {url, state}. The label is then taken from P's httpLinks.2.label
	 * entry in forceData, and label, url and linkState are all written.
	 */
	public void setData(Hashtable bag,Hashtable forceData) throws SetDataException
	{
		boolean bForce = (forceData == null) ? false : true;

		Hashtable dataTable = new Hashtable(10,5.0f);

		Enumeration printers = bag.keys();
		while(printers.hasMoreElements())
		{
			String printer = (String)printers.nextElement();
			Hashtable printerTable = (Hashtable)bag.get(printer);

			String str;
			// The 'httpConfig' key is written to the attribute named httpConfigEnabled.
			if((str = (String)printerTable.get("httpEnabled")) != null)
			{
				dataTable.put(printer+".configuration.httpSettings.httpEnabled", (Element)new StringElem(str));
			}
			if((str = (String)printerTable.get("httpConfig")) != null)
			{
				dataTable.put(printer+".configuration.httpSettings.httpConfigEnabled", (Element)new StringElem(str));
			}

			if(printerTable.containsKey("links"))
			{
				Hashtable linkTable = (Hashtable)printerTable.get("links");

				for(int i=0; i<NUM_LINKS; i++)
				{
					// Absent entries are links with no edits and produce no attributes.
					Hashtable valueHT = (Hashtable)linkTable.get(i+"");

					if(valueHT != null)
					{
						if((str = (String)valueHT.get("label")) == null && bForce)
						{
							// If the forced read lacks this path, str stays null and no label is
							// written for the link.
							StringElem se = (StringElem)forceData.get(printer+".configuration.httpSettings.httpLinks."+(i+1)+".label");
							if(se != null)
							{
								str = se.stringValue();
							}
						}

						if(str != null)
						{
			    		    	    		dataTable.put(printer+".configuration.httpSettings.httpLinks."+(i+1)+".label",(Element)new StringElem(str));
		    				}

						// str is reassigned here, so the label's value never carries over into the
						// url.
						if((str = (String)valueHT.get("url")) == null && bForce)
						{
							StringElem se = (StringElem)forceData.get(printer+".configuration.httpSettings.httpLinks."+(i+1)+".url");
							if(se != null)
							{
								str = se.stringValue();
							}
						}

						if(str != null)
						{
			    		    	    		dataTable.put(printer+".configuration.httpSettings.httpLinks."+(i+1)+".url",(Element)new StringElem(str));
		    				}

						if((str = (String)valueHT.get("state")) != null)
						{
			    		    	    		dataTable.put(printer+".configuration.httpSettings.httpLinks."+(i+1)+".linkState",(Element)new StringElem(str));
		    				}
					}
				}
			}
		}

		_conduit.setData(dataTable);
	} 

	/**
	 * Only sets the flag; the reset happens when the next synchronize task runs.
	 */
	public void setDefault()
	{
		_defaultsSelected = true;
	}

	/**
	 * Fired by the check boxes and by Enter in a URL field. The marker is a client property on the
	 * component; synchronize reads it for the two check boxes, while text fields are checked
	 * through their document property.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		JComponent c = (JComponent)ae.getSource();
		c.putClientProperty("Changed",new Object());

		eventOccurred(this,new String(),2);

		_applyButton.setEnabled(true);
	}

	/**
	 * Insertions and removals are treated like attribute changes, so all three mark the document.
	 */
	public void insertUpdate(DocumentEvent ie)
	{
		changedUpdate(ie);
	}

	public void removeUpdate(DocumentEvent ie)
	{
		changedUpdate(ie);
	}

	/**
	 * Marking the document rather than the field lets synchronize find edits with
	 * getDocument().getProperty; refresh and dataUpdate detach this listener so their own setText
	 * calls don't set it.
	 */
	public void changedUpdate(DocumentEvent ie)
	{
		ie.getDocument().putProperty("Changed",new Object());

		eventOccurred(this,new String(),2);

		_applyButton.setEnabled(true);
	}

	/**
	 * optionTable must hold a 'Target' string; a ';' in it switches to multi-device mode. Layout:
	 * an optional bold notice on top, then a scrolled white grid with the check boxes, a one-pixel
	 * rule and the link rows, then Defaults and Apply at the bottom.
	 */
	public HttpSettingsPanel(OutputConduit conduit,Hashtable optionTable)
	{
		super(conduit);

		_target = (String)optionTable.get("Target");

		int index = _target.indexOf(";");
		if(index != -1)
		{
			_bMulti = true;
		}
		else
		{
			_bMulti = false;
		}

		setLayout(new BorderLayout());

      		JComponent component;

		JPanel primaryPanel = new JPanel(new GridBagLayout());
		primaryPanel.setBackground(Color.white);
		primaryPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 3;

		if(_bMulti)
		{
			JPanel warningPanel = new JPanel();
			warningPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,5));

			component = new JLabel(VisualProxy._labels.getString("MultipleDeviceBlurb"));
			Font font = component.getFont();
			component.setFont(new Font(font.getName(),Font.BOLD,font.getSize()));
			warningPanel.add(component);

			add(warningPanel, BorderLayout.NORTH);
		}

		JPanel topPanel = new JPanel();
		topPanel.setBackground(Color.white);
		topPanel.setLayout(new GridBagLayout());

		GridBagConstraints gbc2 = new GridBagConstraints();
		gbc2.anchor = GridBagConstraints.NORTHWEST;
		gbc2.gridx = 0;
		gbc2.gridy = 0;
		gbc2.weighty = 0.0;

		_httpEnabled = new MDCheckBox("Yes","No", VisualProxy._labels.getString("HTTPEnabled"));
		_httpEnabled.setBackground(Color.white);
		_httpEnabled.addActionListener(this);

		_httpConfig = new MDCheckBox("Yes","No", VisualProxy._labels.getString("HTTPConfigEnabled"));
		_httpConfig.setBackground(Color.white);
		_httpConfig.addActionListener(this);

		gbc2.gridx = 0;
		topPanel.add(_httpEnabled,gbc2);
		gbc2.gridx = 1;
		gbc2.weightx = 1.0;
		gbc2.insets = new Insets(0,10,0,0);
		topPanel.add(_httpConfig,gbc2);

		gbc.gridwidth = 1;
		primaryPanel.add(topPanel,gbc);

		gbc.gridy++;

		component = new JPanel();
		component.setBackground(Color.white);
		component.setBorder(BorderFactory.createLineBorder(Color.gray));
		// The panel isn't laid out yet, so getWidth returns 0; the horizontal fill gives the rule
		// its real width and the height of 1 draws it as a line.
		component.setPreferredSize(new Dimension(component.getWidth(),1));
		gbc.insets = new Insets(5,0,0,5);
		primaryPanel.add(component,gbc);

		gbc.gridy++;

		JPanel centerPanel = new JPanel();
		centerPanel.setBackground(Color.white);
		centerPanel.setLayout(new GridBagLayout());

		gbc2.anchor = GridBagConstraints.NORTHWEST;
		gbc2.gridwidth = 1;
		gbc2.weighty = 0.0;

		_nameLabel = new JLabel[NUM_LINKS];
		_name = new JComponent[NUM_LINKS];

		_urlLabel = new JLabel[NUM_LINKS];
		_url = new JComponent[NUM_LINKS];

		for(int i=0; i<NUM_LINKS; i++)
		{
			gbc2.insets = new Insets(5,0,0,10);
			// Each link uses two grid rows, name at 2i and URL at 2i+1, e.g. the third link (i=2)
			// uses rows 4 and 5.
			gbc2.gridy = i*2;
			gbc2.gridx = 0;
			gbc2.weightx = 0.0;

			_nameLabel[i] = new JLabel(VisualProxy._labels.getString("Name")+":");
			centerPanel.add(_nameLabel[i],gbc2);
			gbc2.gridx = 1;
			gbc2.weightx = 1.0;

			if(_bMulti)
			{
				// Both widget kinds get a LabelAndURLDocument, so the 127-character limit holds in
				// either mode.
				_name[i] = new MDTextField(20);
				((MDTextField)_name[i]).setDocument(new LabelAndURLDocument());
				((MDTextField)_name[i]).addDocumentListener(HttpSettingsPanel.this);
			}
			else
			{
				_name[i] = new JTextField(20);
			
                                ((JTextField)_name[i]).scrollRectToVisible(new Rectangle(_name[i].getBounds().x,
                                        _name[i].getBounds().y,_name[i].getBounds().width-5, _name[i].getBounds().height));

				((JTextField)_name[i]).setDocument(new LabelAndURLDocument());
				((JTextField)_name[i]).getDocument().addDocumentListener(HttpSettingsPanel.this);
			}
			centerPanel.add(_name[i],gbc2);

			gbc2.gridy++;
			gbc2.gridx = 0;
			gbc2.weightx = 0.0;

			_urlLabel[i] = new JLabel(VisualProxy._labels.getString("URL")+":");
			centerPanel.add(_urlLabel[i],gbc2);
			gbc2.gridx = 1;
			gbc2.weightx = 1.0;
			gbc2.insets = new Insets(5,0,10,0);

			if(_bMulti)
			{
				// URL fields register this panel as action listener here; refresh attaches the
				// document listener.
				_url[i] = new MDTextField(30);
				((MDTextField)_url[i]).setDocument(new LabelAndURLDocument());
				((MDTextField)_url[i]).addActionListener(HttpSettingsPanel.this);
			}
			else
			{
				_url[i] = new JTextField(30);
				((JTextField)_url[i]).setDocument(new LabelAndURLDocument());
				((JTextField)_url[i]).addActionListener(HttpSettingsPanel.this);
			}
			centerPanel.add(_url[i],gbc2);
 		}

		gbc.gridwidth = 3;
		gbc.weighty = 1.0;
		primaryPanel.add(centerPanel,gbc);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));

		_defaultsButton = new JButton(VisualProxy._labels.getString("Defaults"));
		// In single mode Defaults waits for dataUpdate to enable it; with several targets it is
		// usable at once.
		if(!_bMulti)
		{
			_defaultsButton.setEnabled(false);
		}
        	_defaultsButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
                	 	{
					// setDefault must run before synchronize so the flag is already set when the
					// posted task reads it.
					setDefault();
					synchronize();
                    		}
			}
		);
    	   	buttonPanel.add(_defaultsButton);

		_applyButton = new JButton(VisualProxy._labels.getString("Apply"));
		_applyButton.setEnabled(false);
		_applyButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					synchronize();
					// Apply is disabled once the write starts; the next edit enables it again.
					_applyButton.setEnabled(false);
				}
			}
		);
		buttonPanel.add(_applyButton);

		JScrollPane scrollPane = new JScrollPane(primaryPanel);
		scrollPane.setPreferredSize(scrollPane.getSize());
		add(scrollPane,BorderLayout.CENTER);
		add(buttonPanel,BorderLayout.SOUTH);

		// Called last because refresh touches every check box and text field created above.
		refresh();
	}

	/**
	 * Caps a label or URL at 127 characters. An insert that would make the text longer is dropped
	 * whole, not cut: with 120 characters, pasting 10 gives 130 and nothing is added. setText
	 * replaces through insertString, so an over-long value loaded from the device leaves the field
	 * empty.
	 */
	class LabelAndURLDocument extends PlainDocument
	{
		public void insertString(int offset, String s, AttributeSet a) throws BadLocationException 
 		{
        		// The length checked is that of the full result: text before offset, the insert,
        		// then the text after it.
        		if ((getText(0,offset) + s + getText(offset,getLength()-offset)).length() > 127)
        		{
				// text longer than 127 characters is rejected
			}
        		else
        		{
     				super.insertString(offset, s,a);          
       		}
    		}	
	}
}
