package com.dranotia.clientui.device.policies;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.device.settings.CompositeSettingsListener;
import com.dranotia.clientui.device.settings.Control;
import com.dranotia.clientui.device.settings.ControlFactory;
import com.dranotia.clientui.device.settings.DestinationSettingsTable;
import com.dranotia.clientui.device.settings.PermitSettingsTable;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.MVPHelpButton;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;

/**
 * The PolicyNode class is used to display a setting in the policy tree.
 */

class PolicyNode extends Node implements ActionListener, CompositeSettingsListener {

  // Class data.

  static ConfigResource _charac = ConfigResourceManager.getConfigResource(new String[] {
      "Characteristic", "Products"});
  public static ConfigResource _core = ConfigResourceManager.getConfigResource("Core");

  public static ImageIcon WARNING_ICON;

  static
  {
    try
    {
      // If the image fails to load, WARNING_ICON stays null, so nodes show no warning icon instead
      // of failing.
      WARNING_ICON = new ImageIcon(ImageLoader.getImage("/graphics/yellow.gif"));
    }
    catch (IOException ioEx)
    {
      System.out.println("Error loading warning icon");
    }
  }

  // Instance data.
  JCheckBox _checkBox;
  JLabel _label;
  boolean _isInError = false;

  Control _control;

  Element _currentValue;

  Element _defaultValue;

  ActionListener _listener;

  JPanel _tablePanel;
  
  OutputConduit _conduit;
  
  HashMap _mapComposite = new HashMap();

  private GridBagConstraints gbc = new GridBagConstraints();


  // Constructors.

  /**
   * Construct a leaf policy tree node that shows a checkbox, a label and a control for one
   * setting.
   * 
   * @param id Node name. This value can be retrieved with <i>getId()</i>. It is used to list
   *          policy settings and so must be valid element ID.
   * @param model The <i>TreeModel</i> that will contain this node.
   * @param rootElement The <i>Element</i> describing the setting.
   * @param panelType The panel type used to look up the label and the control properties.
   * @param controlFactory Factory used to create the control when no proxy is configured.
   * @param listener Listener notified when the node's state changes.
   * @param conduit Output conduit passed to the settings tables.
   */
  protected PolicyNode(String id, DefaultTreeModel model, Element rootElement, String panelType, 
    ControlFactory controlFactory, ActionListener listener, OutputConduit conduit)
  {
    // Super-class constructor.
    super(id, model);
    _listener = listener;
    _conduit = conduit;

    setAllowsChildren(false);

    // Create renderer.
    _renderer = new JPanel()
                {
                  // Enabling or disabling the renderer passes the state on to every child, so the
                  // checkbox, label and control all follow the tree's state.
                  public void setEnabled(boolean enabled)
                  {
                    super.setEnabled(enabled);
                    for (int i = 0; i < getComponentCount(); ++i)
                    {
                      getComponent(i).setEnabled(enabled);
                    }
                  }
                };
    _renderer.setLayout(new GridBagLayout());
    _renderer.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
    _renderer.setBackground(Color.white);


    // Create the checkbox
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.gridy = 0;
    gbc.weighty = 1.0;

    _checkBox = new JCheckBox();
    _checkBox.setBackground(Color.white);
    _checkBox.setSelected(false);
    _checkBox.getModel().addItemListener(new ItemListener()
                          {
                            public void itemStateChanged(ItemEvent event)
                            {
                              // Selected settings are drawn in bold. The root then recomputes the
                              // tree's selection state on every change, including programmatic
                              // ones.
                              _checkBox.setFont(_checkBox.isSelected() ? BOLD_FONT : NORMAL_FONT);

                              // let the root node update the tree's selection state
                              ((Node) _model.getRoot()).checkSelections();
                            }
                          });


    // This is an action listener, unlike the item listener above, so it runs only on user clicks.
    // setSelected calls made by this class do not trigger onSelectionChanged.
    _checkBox.addActionListener(new ActionListener()
                      {
                        public void actionPerformed(ActionEvent event)
                        {
                          onSelectionChanged();
                        }
                      });

    gbc.gridx = 0;
    gbc.weightx = 0;

    _renderer.add(_checkBox, gbc);

    // Create label.
    try
    {
      // The displayed text is found in two steps: the characteristic resource maps "panelType.id"
      // to a key, and that key is then looked up in _labels. A missing key shows the id wrapped in
      // asterisks.
      _label = new JLabel((String) _labels.getString(_charac.getValue(panelType + "." + id)));
    }
    catch (MissingResourceException mre)
    {
      _label = new JLabel("***" + id + "***");
    }
    _label.setOpaque(true);
    _label.setIconTextGap(10);

    gbc.gridx++;
    gbc.weightx = 0;
    gbc.insets = new Insets(5, 0, 5, 5);

    _renderer.add(_label, gbc);


    // Create control.
    String propertyRoot = "SettingsPanel.settings." + panelType + "." + id;


    if (_core.containsKey(propertyRoot + ".proxy"))
    { // create control using proxy in Core resource bundle

      Hashtable settings = null;
    
      // get JIF control settings

      try
      {
        // first, create the proxy settings from the data in the resource bundle
        if (_core.containsKey(propertyRoot + ".proxydata"))
        {
          settings = _core.getSettings(propertyRoot + ".proxydata");
        }
        else
        {
          settings = new Hashtable(3);
        }
        // These entries are put into the proxy settings every time, whether or not proxydata is
        // configured.
        settings.put("ReadOnly", new Boolean(false));
        settings.put("Parameter", id);

        // create the control using reflection
        String strClass = "com.dranotia." + _core.getValue(propertyRoot + ".proxy");
        Class c = Class.forName(strClass);
        Class[] constructorParams = {
            settings.getClass(), rootElement.getClass()};
        Constructor con = c.getConstructor(constructorParams);
        // The proxy class must have a public constructor that takes exactly the runtime classes of
        // the settings table and rootElement. If creation fails, the error is logged and the
        // embedded VariableManager control is used instead.
        _control = (Control) con.newInstance(settings, rootElement);
      }
      catch (Exception exc)
      {
        System.err.println("Error creating control (" + propertyRoot + "): "
            + exc.getClass().getName() + " - " + exc.getMessage());
        _control = controlFactory.createVariableManagerControl(id, "", rootElement, true);
      }
    }
    //for composite Panel.
   else if(rootElement.getChild("variableInformation").getChild("commandType").stringValue().equals("Composite"))
   {
    
    String split = new String();
    boolean searchNotComplete = false;
    
    
    StringTokenizer tokens = new StringTokenizer(id,".");
    // The flag, despite its name, becomes true once a match is found, and that stops the scan at
    // the first "permit" or "destinations" token.
    while (tokens.hasMoreTokens() && searchNotComplete == false)
    {
      // Look for the token that selects the kind of settings table.
      String token = tokens.nextToken();
      if(token.equals("permit"))
      {
        searchNotComplete = true;
        
        // The table must exist before the control is built, because the control's constructor
        // casts _tablePanel and registers this node on it.
        _tablePanel = new PermitSettingsTable(_conduit, rootElement, id);
        // Create a new control for the respective tree node.
        _control = new permitCompositeControl(this);
      }
      
      else if (token.equals("destinations"))
      {
        searchNotComplete = true;
        // Add the Pop Up panel to Policy
        _tablePanel = new DestinationSettingsTable(_conduit, rootElement, id);
        // Create a new control for the respective tree node.
        _control = new CompositeControl(this);
        
      }
    }  
   }  
    else
    { // create control using embedded VariableManager control
      
      boolean isPolicy = true;
      _control = controlFactory.createVariableManagerControl(id, "", rootElement, isPolicy);
    }
    _control.addListener(this);

    // The control's current preferred size is pinned so later content changes do not resize its
    // grid cell in the tree row.
    _control.setPreferredSize(_control.getPreferredSize());
    gbc.gridx++;
    gbc.weightx = 1.0;

    // Add label renderer to panel
    _renderer.add(_control, gbc);


    // Now, test for and create help button
    if (_core.containsKey(propertyRoot + ".helpID"))
    {
      JComponent button = new MVPHelpButton(_control, _core.getValue(propertyRoot + ".helpID"));
      
      button.setBackground(Color.white);
      


      // add help button
      _renderer.add(button);
    }

    _renderer.getAccessibleContext().setAccessibleName(_label.getText());
    _checkBox.getAccessibleContext().setAccessibleName(_label.getText() + " CheckBox");
    _control.getAccessibleContext().setAccessibleName(_label.getText() + " Control");

    // Set up default and trigger default setting
    
    if (rootElement.hasChild("default"))
    {
      // string settings use the default element directly
      if (rootElement.getChild("variableInformation").getChild("commandType").stringValue().equals("String"))
      
      {
        _defaultValue = rootElement.getChild("default");
      }
     else
     { 
      // For non-string settings, the "default" child is an index. If a matching "<n>.value" child
      // exists, it is used as the default; otherwise the raw "default" element is used.
      if (rootElement.hasChild(rootElement.getChild("default").intValue() + ".value"))
      {
        _defaultValue = rootElement.getChild(rootElement.getChild("default").intValue() + ".value");
      }
      else
      {
        _defaultValue = rootElement.getChild("default");
      }
     }  
    }
    else
    {
      _defaultValue = null;
    }

    _currentValue = _defaultValue;

  }


  /**
   * Returns the text to be displayed.
   * 
   * @return The node's label as text.
   */
  public String toString()
  {
    return _label.getText();
  }
  
  /**
  * This method is called when the settings table of a composite control changes.
  */
 public void settingsChanged()
 {    
     // A table change marks the composite as having a value and then runs the normal value-changed
     // path, which also selects the checkbox and refreshes the warning icon.
     if(this._control instanceof CompositeControl)
     {
         ((CompositeControl)this._control)._controlInitialized = true;
         actionPerformed(new ActionEvent(this, 1001, ""));
     }

     if(this._control instanceof permitCompositeControl)
     {
         ((permitCompositeControl)this._control)._controlInitialized = true;
         actionPerformed(new ActionEvent(this, 1001, ""));
     }
     
 }  

  // PackageProtected Methods

  /**
   * Check if this leaf has been selected.
   * 
   * @return <i>true</i> if the leaf is selected; else <i>false</i>.
   */
  protected boolean checkSelections()
  {
    return _checkBox.isSelected();
  }


  /**
   * Deselects this leaf and clears the value shown in its control.
   */
  protected void clearSettings()
  {
    if (_checkBox.isSelected())
    {
      _checkBox.setSelected(false);
      // The listener is detached while the control is cleared, so that clearing does not call
      // actionPerformed and select the checkbox again.
      _control.removeListener(this);
      _control.setCurrentValue(null);
      _control.addListener(this);
      _label.setIcon(null);
      ((Node) _model.getRoot()).isComplete();
      _listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
      _model.nodeChanged(this);
    }
  }


  /**
   * Returns the preferred size of the label, with some extra height.
   */
  protected Dimension getLabelPreferredSize()
  {
    return new Dimension(_label.getPreferredSize().width, _label.getPreferredSize().height + 6);
  }


  /**
   * Returns the renderer, with the label colored for the error and selection state.
   */
  protected JComponent getRenderer(boolean selected, boolean hasFocus)
  {
    if (_isInError)
    {
      _label.setBackground(Color.red);
      _label.setForeground(Color.white);
    }
    else
    {
      // The label's colors are reset on every render, because a single renderer panel is reused
      // for both the selected and unselected states.
      _label.setBackground(UIManager.getColor(selected ? "Tree.selectionBackground" : "Tree.textBackground"));
      _label.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
    }
    return _renderer;
  }


  /**
   * Marks this node as being in error.
   */
  public void setError(boolean error)
  {
    _isInError = error;
  }


  /**
   * Add the current settings for this leaf to the policy markup.
   * 
   * @param settings The markup to which selected settings are added. Nothing is added if the
   *          leaf is not selected or has no value.
   */
  protected void getSettings(MapElem settings)
  {

    if (_checkBox.isSelected())
    {
      if (_currentValue != null)
      {
        // The value is stored under the node id, which is why the id must be a valid element ID.
        settings.addChild(_id, _currentValue);
      }
    }
  }


  /**
   * Returns whether this leaf is either unselected or has a value in its control.
   */
  protected boolean isComplete()
  {
    boolean composite=true;
    if(this._control instanceof CompositeControl) {
        // A selected composite counts as complete only after its table has been filled or edited;
        // an unselected node is always complete.
        composite = (_checkBox.isSelected()) ? ((CompositeControl)this._control)._controlInitialized:true;
    }  
    else if(this._control instanceof permitCompositeControl) {
        composite = (_checkBox.isSelected()) ? ((permitCompositeControl)this._control)._controlInitialized:true;
    }
    else {
        composite = (_checkBox.isSelected()) ? _control.isInitialized():true;
    }
    return composite;
  }


  /**
   * Respond to selection change from the JCheckBoxTree.
   */
  protected void onSelectionChanged()
  {

    _control.removeListener(this);
    // A CompositeControl still receives the value through the second check below, because it is
    // not a permitCompositeControl; a permitCompositeControl receives it only here. Every other
    // control receives it twice.
    if(!(_control instanceof CompositeControl))
    {
      // Update the settings control.
      _control.setCurrentValue((_checkBox.isSelected()) ? _currentValue : null);
    }
      
      
    if(!(_control instanceof permitCompositeControl))
    {
      // Update the settings control.
      _control.setCurrentValue((_checkBox.isSelected()) ? _currentValue : null);
    }    

    // Change cell look
    if (!isComplete())
    {
      _label.setIcon(WARNING_ICON);
    }
    else
    {
      _label.setIcon(null);
    }
    ((Node) _model.getRoot()).isComplete();
    _control.addListener(this);

    // fire event to listeners to update button state
    _listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));

  }


  /**
   * Sets the reference node label preferred size.
   * 
   * @param size This is a <i>java.awt.Dimension</i> object that specifies the size of the label
   *          for this node's renderer.
   */
  protected void setLabelPreferredSize(Dimension size)
  {
    _label.setPreferredSize(size);
    _label.setMinimumSize(size);
  }


  /**
   * Resets all settings to their default values.
   */
  protected void setDefaults()
  {

    // set controls to the default values, if they have changed
    if ((_defaultValue != null) && (!_checkBox.isSelected() || (_currentValue == null) ||
        !_currentValue.equals(_defaultValue)))
    {
      // actionPerformed(null) is then called to read the value back from the control, select the
      // checkbox, refresh the icon and notify the listener.
      _control.setCurrentValue(_defaultValue);

      // Change cell renewer Look
      actionPerformed(null);
      _model.nodeChanged(this);
    }
  }


  /**
   * Update this node to reflect values in the given markup.
   * 
   * @param rootElement The root <i>Element</i> that contains the current policy settings.
   */
  protected void updateSettings(Element rootElement)
  {

    boolean isEnabled = rootElement.hasChild(_id);
    if(isEnabled)
    { 
       _currentValue = rootElement.getChild(_id);
      
       // A list whose items carry no "value" child is stored in its raw form and is wrapped here
       // into the add-operation entries that the composite getCurrentValue methods produce. If any
       // item already has "value", the list is kept as is.
       if(_currentValue instanceof ListElem){
          boolean editFlag=false;
          Enumeration items = _currentValue.getChildren();
          while (items.hasMoreElements())
          {
              Element item = (Element) items.nextElement();
              if (item.hasChild("value")) {
                  editFlag = true;
              }
          }
          if(!editFlag){
              Enumeration items2 = _currentValue.getChildren();
              ListElem listElem = new ListElem();
              ListElem listExistingElem = new ListElem();
              // Permit settings are wrapped as a single entry whose value is a list holding one
              // list of all rows. Other settings get one entry per row.
              if(_id.startsWith("general.permit")) {
                   while (items2.hasMoreElements())
                   {
                         listExistingElem.add((MapElem)items2.nextElement());
                   }
                   MapElem newMap = new MapElem();
                   newMap.addChild("value", new ListElem().add(listExistingElem));
                   newMap.addChild("setting", new StringElem(_id));
                   newMap.addChild("operation", new StringElem("add"));
                   listElem.add(newMap);   
                   _currentValue = listElem;
               }
               else {
                   while (items2.hasMoreElements())
                   {
                       MapElem newMap = new MapElem();
                       newMap.addChild("value", (MapElem)items2.nextElement());
                       newMap.addChild("setting", new StringElem(_id));
                       newMap.addChild("operation", new StringElem("add"));
                       listElem.add(newMap);   
                       // On an empty list this is never reached, so _currentValue stays the
                       // original empty list.
                       _currentValue = listElem;
                   }
               }
           }
      }
      
    }
    _checkBox.setSelected(isEnabled);

    // The listener is detached so that pushing the loaded value into the control does not call
    // actionPerformed, which would force the checkbox on.
    _control.removeListener(this);

    // undo all values for composite panels.
    if (this._control instanceof CompositeControl)
    {
      ((CompositeControl)_control).undoAction();
    }
    if (this._control instanceof permitCompositeControl)
    {
      ((permitCompositeControl)_control).undoAction();
    }
    
    _control.setCurrentValue((isEnabled) ? _currentValue : null);

    _control.addListener(this);

    _model.nodeChanged(this);
  }
  
  /**
   * Add the table panel as an additional row in the renderer
   *
   */
    protected void addTable()
    {
        gbc.weightx = 2.0;
        gbc.weighty = 1.0;
        gbc.gridheight = 2;
        gbc.gridwidth = 3;
        gbc.gridx = 0;
        // The table goes on a new grid row below the checkbox, label and control, and spans their
        // three columns.
        gbc.gridy++;
        InnerScrollPane scroll = new InnerScrollPane(_tablePanel,true);
        scroll.setBorder(BorderFactory.createLineBorder(Color.black));
        scroll.getViewport().setBackground(Color.white);
        // The table panel itself is added, not the scroll pane that was built around it.
        this._renderer.add(_tablePanel, gbc);
    }
    
  /**
   * Remove the table panel
   *
   */  
    protected void removeTable()
    {
        if(_tablePanel != null){
            this._renderer.remove(_tablePanel); 
            this._renderer.revalidate();
        }
    }
    
  
   /**
    * This method is called when the value of the control changes. 
    */
   
  public void actionPerformed(ActionEvent e)
  {
    // Take the current value from the control.
    if(_control.isInitialized())
        _currentValue = _control.getCurrentValue();
    // Change cell look
    if (!isComplete())
    {
      _label.setIcon(WARNING_ICON);
    }
    else
    {
      _label.setIcon(null);
    }

    ((Node) _model.getRoot()).isComplete();
    // Any change to the value selects the setting.
    _checkBox.setSelected(true);
    _listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
    
  }




  /**
   * Control for entering a composite destinations value. <br>
   * <br>
   * The Edit toggle button shows or hides the node's destination settings table.
   */
  static class CompositeControl extends Control implements ActionListener
  {

    // Instance data.
    JToggleButton _toggleButton;
    PolicyNode _node;
    boolean _valueAlreadySet;
    boolean _controlInitialized;

    // Constructors.

    /**
     * This is a control for entering a composite value through a settings table.
     * 
     * @param node This is the PolicyNode that has this control in it's renderer.  
     */
    CompositeControl(PolicyNode node)
    {
      // parent constructor
      super();

      _node = node;

      // The toggle button to show the settings table.
      _toggleButton = new JToggleButton();
      _toggleButton.addActionListener(this);
      _toggleButton.setText(VisualProxy._labels.getString("Edit"));
      setPreferredSize(new Dimension(123,26));
      setMinimumSize(new Dimension(123, 26));

      add(_toggleButton);
            
      ((DestinationSettingsTable)_node._tablePanel).addCompositeSettingsListener(node);

    }
    
    public void actionPerformed(ActionEvent e)
    {
      if(_toggleButton.isSelected())
	  {
	    _node.addTable();
	    _toggleButton.setText(VisualProxy._labels.getString("Hide"));
	  }
	  else
	  {
        _node.removeTable();
        _toggleButton.setText(VisualProxy._labels.getString("Edit"));
	  }
      SwingUtilities.invokeLater(new java.lang.Runnable()
	                                           {
                                                 public void run()
                                                 {
                                                   // The parent is reloaded later on the event thread,
                                                   // so the tree row is measured again after the table
                                                   // is shown or hidden.
                                                   _node._model.reload(_node.getParent());
                                                 }
                                               });
    }
  
     /**
     * Retrieves the current value.
     * 
     */
    public Element getCurrentValue()
    {
      MapElem mapElem;
      ListElem Root = new ListElem(); 
      Vector existingData;
      Vector addedData;
      Vector editedData;
      if (_node._tablePanel != null)
      {
        existingData = ((DestinationSettingsTable)_node._tablePanel).getExistingData();
        // Existing, added and edited rows are all sent with the "add" operation, each wrapped
        // together with this node's id.
        for(int i=0;(existingData!= null) && (i<existingData.size());i++)
        { 
            mapElem = new MapElem();
            mapElem.addChild("value", (MapElem)existingData.elementAt(i));
            mapElem.addChild("setting", new StringElem(_node._id));
            mapElem.addChild("operation", new StringElem("add"));
            Root.add(mapElem);    
        }
        
        addedData = ((DestinationSettingsTable)_node._tablePanel).getAddedData();
        for(int i=0;(addedData!= null) && (i<addedData.size());i++)
        { 
            mapElem = new MapElem();
            mapElem.addChild("value", (MapElem)addedData.elementAt(i));
            mapElem.addChild("setting", new StringElem(_node._id));
            mapElem.addChild("operation", new StringElem("add"));
            Root.add(mapElem);    
        }
        
        editedData = ((DestinationSettingsTable)_node._tablePanel).getEditedData();
        for(int i=0;(editedData != null) && (i<editedData.size());i++)
        { 
            mapElem = new MapElem();
            mapElem.addChild("value", (MapElem)editedData.elementAt(i));
            mapElem.addChild("setting", new StringElem(_node._id));
            mapElem.addChild("operation", new StringElem("add"));
            Root.add(mapElem);    
        }
      }
      
      return Root;
    }


    // Methods
    /**
     * This method if no-op for this control.
     */
    public void getUpdatedSettings(Hashtable proxySettings, HashMap errorMap)
    {
      // do nothing
    }
    

    /**
     * Fills the settings table from the given value, once until the next undo.
     */
    public void setCurrentValue(Element currentValue)
    {
      Element edit;
      Vector rows = new Vector(10);
      // The table is filled only once until undoAction runs. A null value, or a value with no
      // rows, leaves both the table and the flags unchanged.
      if((currentValue == null) || _valueAlreadySet)
          return;
      
      Enumeration values = currentValue.getChildren();
      while(values.hasMoreElements())
      {
            edit = (Element)values.nextElement();
            // Rows arrive either wrapped, with the row under "value", or as bare rows.
            if(edit.hasChild("value"))
              rows.addElement((MapElem)edit.getChild("value"));
            else
              rows.addElement(edit);
      }   

      if(rows.size() > 0)
      {  
        _controlInitialized = true;
        _valueAlreadySet = true;
        ((DestinationSettingsTable)_node._tablePanel).setTableData(rows);
      }    
    }

    /**
     * Returns whether the control has a value.
     */
    public boolean isInitialized()
    {
      return _controlInitialized;
    } 
    
    
    /**
     * This method is for undo settings. 
     */
        public void undoAction()
    {
        ((DestinationSettingsTable)_node._tablePanel).clearTableData();
        _valueAlreadySet = false;
    }
  }




  /*****
   * Control for entering a composite permit value. <br>
   * <br>
   * The Edit toggle button shows or hides the node's permit settings table.
   */
  static class permitCompositeControl extends Control implements ActionListener
  {

    // Instance data.
    JToggleButton _toggleButton;
    PolicyNode _node;
    boolean _valueAlreadySet;
    boolean _controlInitialized;

    // Constructors.

    /**
     * This is a control for entering a composite value through a settings table.
     * 
     * @param node This is the PolicyNode that has this control in it's renderer.  
     */
    permitCompositeControl(PolicyNode node)
    {
      // parent constructor
      super();
      _node = node;
      // The toggle button to show the settings table.
      _toggleButton = new JToggleButton();
      _toggleButton.addActionListener(this);
      _toggleButton.setText(VisualProxy._labels.getString("Edit"));
      setPreferredSize(new Dimension(123,26));
      setMinimumSize(new Dimension(123, 26));

      add(_toggleButton);  
      
      ((PermitSettingsTable)_node._tablePanel).addCompositeSettingsListener(node);
    }
    
    public void actionPerformed(ActionEvent e)
    {
      if(_toggleButton.isSelected())
	  {
	    _node.addTable();
	    _toggleButton.setText(VisualProxy._labels.getString("Hide"));
	  }
	  else
	  {
        _node.removeTable();
        _toggleButton.setText(VisualProxy._labels.getString("Edit"));
	  }
      SwingUtilities.invokeLater(new java.lang.Runnable()
	                                           {
                                                 public void run()
                                                 {
                                                   _node._model.reload(_node.getParent());
                                                 }
                                               });
    }
  
     /**
     * Retrieves the current value.
     * 
     */
    public Element getCurrentValue()
    {
      MapElem mapElem;
      Vector existingData;
      ListElem Root = new ListElem();   
      
      
      if (_node._tablePanel != null)
      {
        mapElem = new MapElem(); 
        ListElem existingRow = new ListElem();
        // All final rows are returned as one entry whose value is a list holding one list of the
        // rows, the same shape that updateSettings builds for permit ids.
        existingData = ((PermitSettingsTable)_node._tablePanel).retrieveFinalData();
        for(int i=0;(existingData!= null) && (i<existingData.size());i++)
        {
              
            existingRow.add((Element)existingData.elementAt(i));    
        }      
      
        
        mapElem.addChild("value", new ListElem().add(existingRow));
        mapElem.addChild("setting", new StringElem(_node._id));
        mapElem.addChild("operation", new StringElem("add"));
        Root.add(mapElem); 
      }
        
      return Root;
    }


    // Methods
    /**
     * This method if no-op for this control.
     */
    public void getUpdatedSettings(Hashtable proxySettings, HashMap errorMap)
    {
      // do nothing
    }
    

    /**
     * Fills the settings table from the given value, once until the next undo.
     */
    public void setCurrentValue(Element currentValue)
    {
      Element edit;
      Vector rows = new Vector(10);
      if((currentValue == null) || _valueAlreadySet)
          return;
      
      Enumeration values = currentValue.getChildren();
      while(values.hasMoreElements())
      {
            edit = (Element)values.nextElement();
            if(edit.hasChild("value"))
            {
                Element tempEl = (Element)edit.getChild("value");
                if (tempEl instanceof MapElem){
                    rows.addElement(tempEl);
                }
                else if(tempEl instanceof ListElem){
                    Enumeration afters = tempEl.getChildren();
                    while(afters.hasMoreElements())
                    {
                        Enumeration befores = ((ListElem)((Element)afters.nextElement())).getChildren();
                        while(befores.hasMoreElements())
                            rows.addElement((MapElem)befores.nextElement());
                    }
                }
            }
            else
              rows.addElement(edit);
      }   

      if(rows.size() > 0)
      {  
        _controlInitialized = true;
        _valueAlreadySet = true;
        ((PermitSettingsTable)_node._tablePanel).setTableData(rows);
      }    
    }

    /**
     * Returns whether the control has a value.
     */
    public boolean isInitialized()
    {
      return _controlInitialized;
    } 
    
    
    /**
     * This method is for undo settings. 
     */
    public void undoAction()
    {
        ((PermitSettingsTable)_node._tablePanel).clearTableData();
        _valueAlreadySet = false;
    }
    
  }
  

  
  
}
