/*
 * A tree node that edits one policy setting: a check box marks the setting as included, a label
 * names it and a control edits its value. The constructor picks the control: a proxy class named
 * in the Core resource, a CompositeControl backed by a DestinationSettingsTable for "Composite"
 * settings, or a variable manager control from the factory. Control changes reach actionPerformed,
 * which caches the value, updates the warning icon, ticks the box and notifies the listener.
 * updateSettings loads a value from a settings element, and getSettings writes it back under the
 * node's id. Programmatic setCurrentValue calls are wrapped in removeListener/addListener so this
 * node does not handle its own writes.
 */
package com.dranotia.clientui.device.policies;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.device.settings.CompositeSettingsListener;
import com.dranotia.clientui.device.settings.Control;
import com.dranotia.clientui.device.settings.ControlFactory;
import com.dranotia.clientui.device.settings.DestinationSettingsTable;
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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.MissingResourceException;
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
* This class hold the policy data.
* Tree node for a single policy setting: a check box, a label and the control editing the value.
*/
class PolicyNode extends Node implements ActionListener, CompositeSettingsListener {

  /**
   * Also called directly by settingsChanged and setDefaults, the latter with a null event, which
   * is never read. The value is cached only when the control reports itself initialized, so an
   * incomplete edit keeps the previous cached value.
   */
  public void actionPerformed(ActionEvent e) {
    if (this._control.isInitialized()) this._currentValue = this._control.getCurrentValue();

    // The warning icon marks a ticked node whose control is not yet ready.
    if (isComplete()) this._label.setIcon(null);
    else this._label.setIcon(WARNING_ICON);

    ((Node)this._model.getRoot()).isComplete();
    // Any edit ticks the box, so changing a value includes the setting. setSelected fires the item
    // listener (font, root check) but not the action listener, so onSelectionChanged is not
    // re-entered.
    this._checkBox.setSelected(true);
    this._listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
  }

  public String toString() {
    return this._label.getText();
  }

  /**
   * Table changes mark the composite control initialized before the normal change path runs, so
   * isComplete then passes for it; other control types ignore this callback.
   */
  public void settingsChanged() {
    if (this._control instanceof PolicyNode.CompositeControl) {
      ((PolicyNode.CompositeControl)this._control)._controlInitialized = true;

      actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
    }
  }

  protected boolean checkSelections() {
    return this._checkBox.isSelected();
  }

  /**
   * Acts only on ticked nodes. _currentValue is kept, so ticking the box again restores the old
   * value through onSelectionChanged.
   */
  protected void clearSettings() {
    if (this._checkBox.isSelected()) {
      this._checkBox.setSelected(false);

      // The listener is detached because actionPerformed would otherwise tick the box again if the
      // control reported the reset.
      this._control.removeListener(this);

      this._control.setCurrentValue(null);

      this._control.addListener(this);

      this._label.setIcon(null);

      ((Node)this._model.getRoot()).isComplete();
      this._listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
      this._model.nodeChanged(this);
    }
  }

  protected Dimension getLabelPreferredSize()
  {
    // Adds 6 pixels of height; for example, a 16-pixel label yields 22.
    return new Dimension(this._label.getPreferredSize().width,
                         this._label.getPreferredSize().height + 6);
  }

  protected JComponent getRenderer(boolean sel, boolean hasFocus) {
    // The error colours take precedence over the selection colours.
    if (this._isInError) {
      this._label.setBackground(Color.red);
      this._label.setForeground(Color.white);
    } else {
      this._label.setBackground(UIManager.getColor(sel ? "Tree.selectionBackground" : "Tree.textBackground"));
      this._label.setForeground(UIManager.getColor(sel ? "Tree.selectionForeground" : "Tree.textForeground"));
    }
    // Every call returns the same panel; only the label colours change.
    return this._renderer;
  }

  public void setError(boolean err) {
    this._isInError = err;
  }

  /**
   * Nothing is written when the node is unticked or has no cached value, so a ticked node whose
   * control never initialized is left out.
   */
  protected void getSettings(MapElem child) {
    if (this._checkBox.isSelected())
      if (this._currentValue != null)
        child.addChild(this._id, this._currentValue);
  }


  /**
   * Unticked nodes always count as complete. A ticked composite node relies on the
   * _controlInitialized flag, and any other ticked node relies on its control's isInitialized.
   */
  protected boolean isComplete()
  {
    boolean result = true;
    if (((this._control instanceof PolicyNode.CompositeControl)) && (this._checkBox.isSelected())) {
      result = ((PolicyNode.CompositeControl)this._control)._controlInitialized == true;
    } else {
      result = (!this._checkBox.isSelected()) || (this._control.isInitialized());
    }
    return result;
  }


  /**
   * Runs on user clicks on the check box. Non-composite controls show the cached value when ticked
   * and are emptied when unticked; composite tables keep their rows either way.
   */
  protected void onSelectionChanged()
  {
    this._control.removeListener(this);

    if (!(this._control instanceof PolicyNode.CompositeControl)) {
      this._control.setCurrentValue(this._checkBox.isSelected() ? this._currentValue : null);
    }

    if (!isComplete())
      this._label.setIcon(WARNING_ICON);
    else this._label.setIcon(null);

    ((Node)this._model.getRoot()).isComplete();

    this._control.addListener(this);
    this._listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
  }

  protected void setLabelPreferredSize(Dimension dim) {
    this._label.setPreferredSize(dim);
    this._label.setMinimumSize(dim);
  }

  /**
   * The default is applied when the node is unticked, has no cached value, or holds a different
   * value. actionPerformed(null) then caches the default and ticks the box, provided the control
   * reports itself initialized.
   */
  protected void setDefaults() {
    if (this._defaultValue != null) {
      if ((!this._checkBox.isSelected()) || (this._currentValue == null) || (!this._currentValue.equals(this._defaultValue))) {
        this._control.setCurrentValue(this._defaultValue);
        actionPerformed(null);
        this._model.nodeChanged(this);
      }
    }
  }

  /**
   * Whether the id is present decides the tick state; a missing id empties the control.
   */
  protected void updateSettings(Element settings) {
    boolean isSet = settings.hasChild(this._id);

    if (isSet) {
      this._currentValue = settings.getChild(this._id);

      // Entries are wrapped only if none carries a "value" child. For example, two bare maps
      // become two maps of the form {value: map, setting: id, operation: "add"}. Each entry must
      // be a MapElem or the cast throws.
      if ((this._currentValue instanceof ListElem)) {
        boolean containsValue = false;

        Enumeration en = this._currentValue.getChildren();
        while (en.hasMoreElements()) {
          Element firstChild = (Element)en.nextElement();

          if (firstChild.hasChild("value")) {
            containsValue = true;
          }
        }
        // Wrap bare entries into the "value"/"setting"/"operation" form
        if (!containsValue) {
          en = this._currentValue.getChildren();

          ListElem newIPValue = new ListElem();
          while (en.hasMoreElements()) {
            MapElem newMapElem = new MapElem();
            newMapElem.addChild("value", (MapElem)en.nextElement());
            newMapElem.addChild("setting", new StringElem(this._id));
            newMapElem.addChild("operation", new StringElem("add"));
            newIPValue.add(newMapElem);

            this._currentValue = newIPValue;
          }
        }
      }
    }
    // setSelected does not fire the check box's action listener, so onSelectionChanged does not
    // run here.
    this._checkBox.setSelected(isSet);

    this._control.removeListener(this);

    // The table is cleared and its already-set flag is reset first, because
    // CompositeControl.setCurrentValue ignores values once one has been loaded.
    if ((this._control instanceof PolicyNode.CompositeControl))
      ((PolicyNode.CompositeControl)this._control).undoAction();
    this._control.setCurrentValue(isSet ? this._currentValue : null);

    this._control.addListener(this);
    this._model.nodeChanged(this);
  }

  /**
   * Places the table on a new row below the check box, label and control, spanning three columns.
   * gbc is shared with the constructor, so gridy grows on each call.
   */
  protected void addTable() {
    this.gbc.weightx = 2.0D;
    this.gbc.weighty = 1.0D;
    this.gbc.gridheight = 2;
    this.gbc.gridwidth = 3;
    this.gbc.gridx = 0;
    this.gbc.gridy += 1;

    InnerScrollPane _scroller = new InnerScrollPane(this._tablePanel, true);
    _scroller.setBorder(BorderFactory.createLineBorder(Color.black));
    _scroller.getViewport().setBackground(Color.white);

    this._renderer.add(this._tablePanel, this.gbc);
  }

  /**
   * Guarded for nodes that have no table.
   */
  protected void removeTable() {
    if (this._tablePanel != null) {
      this._renderer.remove(this._tablePanel);
      this._renderer.revalidate();
    }
  }

  /**
   * Control for "Composite" settings: an Edit/Hide toggle shows or hides the owner's
   * DestinationSettingsTable inside the node's renderer. _valueAlreadySet makes setCurrentValue
   * load table data only once until undoAction resets it.
   */
  static class CompositeControl extends Control
    implements ActionListener
  {
    JToggleButton _toggleButton;
    PolicyNode _node;
    boolean _valueAlreadySet;
    boolean _controlInitialized;
    final PolicyNode owner;

    public void getUpdatedSettings(Hashtable table, HashMap changedList)
    {
    }

    /**
     * The reload is deferred with invokeLater so the tree picks up the renderer's changed size
     * after the table is added or removed.
     */
    public void actionPerformed(ActionEvent e) {
      if (this._toggleButton.isSelected()) {
        this.owner.addTable();
        this._toggleButton.setText(VisualProxy._labels.getString("Hide"));
      } else {
        this.owner.removeTable();
        this._toggleButton.setText(VisualProxy._labels.getString("Edit"));
      }
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          PolicyNode.CompositeControl.this.owner._model.reload(PolicyNode.CompositeControl.this.owner.getParent());
        }
      });
    }

    /**
     * Existing, added and edited rows are all wrapped the same way, each with operation "add".
     * Null vectors are skipped, and without a table the result is an empty list, never null.
     */
    public Element getCurrentValue() {
      ListElem addedValues = new ListElem();

      if (this.owner._tablePanel != null) {
        Vector addedData = ((DestinationSettingsTable)this.owner._tablePanel).getExistingData();
        for (int i = 0; (addedData != null) && (i < addedData.size()); i++) {
          MapElem newIPValue = new MapElem();
          newIPValue.addChild("value", (MapElem)addedData.elementAt(i));
          newIPValue.addChild("setting", new StringElem(this.owner._id));
          newIPValue.addChild("operation", new StringElem("add"));
          addedValues.add(newIPValue);
        }
        Vector addData = ((DestinationSettingsTable)this.owner._tablePanel).getAddedData();
        for (int i = 0; (addData != null) && (i < addData.size()); i++) {
          MapElem newIPValue = new MapElem();
          newIPValue.addChild("value", (MapElem)addData.elementAt(i));
          newIPValue.addChild("setting", new StringElem(this.owner._id));
          newIPValue.addChild("operation", new StringElem("add"));
          addedValues.add(newIPValue);
        }
        Vector editData = ((DestinationSettingsTable)this.owner._tablePanel).getEditedData();
        for (int i = 0; (editData != null) && (i < editData.size()); i++) {
          MapElem newIPValue = new MapElem();
          newIPValue.addChild("value", (MapElem)editData.elementAt(i));
          newIPValue.addChild("setting", new StringElem(this.owner._id));
          newIPValue.addChild("operation", new StringElem("add"));
          addedValues.add(newIPValue);
        }
      }
      return addedValues;
    }

    /**
     * Null values, and any value after one has been loaded, are ignored. Entries with a "value"
     * child are unwrapped; other entries are used as they are.
     */
    public void setCurrentValue(Element value) {
      Vector tableData = new Vector(10);
      if ((value == null) || (this._valueAlreadySet == true)) {
        return;
      }
      Enumeration en = value.getChildren();
      while (en.hasMoreElements()) {
        Element elements = (Element)en.nextElement();
        if (elements.hasChild("value"))
          tableData.addElement((MapElem)elements.getChild("value"));
        else tableData.addElement((MapElem)elements);
      }
      // Only non-empty data marks the control initialized, so loading an empty list keeps a ticked
      // node incomplete.
      if (tableData.size() > 0) {
        this._controlInitialized = true;
        this._valueAlreadySet = true;
        ((DestinationSettingsTable)this.owner._tablePanel).setTableData(tableData);
      }
    }

    public boolean isInitialized() {
      return this._controlInitialized == true;
    }

    /**
     * Called by updateSettings before reloading, so the next setCurrentValue is accepted.
     */
    public void undoAction() {
      ((DestinationSettingsTable)this.owner._tablePanel).clearTableData();
      this._valueAlreadySet = false;
    }

    /**
     * The owner's _tablePanel must already exist. Registering the owner makes table edits reach
     * settingsChanged.
     */
    CompositeControl(PolicyNode paramIPTable)
    {
      this.owner = paramIPTable;

      this._toggleButton = new JToggleButton();
      this._toggleButton.addActionListener(this);
      this._toggleButton.setText(VisualProxy._labels.getString("Edit"));

      setPreferredSize(new Dimension(123, 26));
      setMinimumSize(new Dimension(123, 26));
      add(this._toggleButton);

      ((DestinationSettingsTable)this.owner._tablePanel).addCompositeSettingsListener(this.owner);
    }
  }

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

  /**
   * Maps "category.id" to the resource key that is used for the label text.
   */
  static ConfigResource _charac = ConfigResourceManager.getConfigResource(new String[] { "Characteristic", "Products" });

  public static ConfigResource _core = ConfigResourceManager.getConfigResource("Core");

  private GridBagConstraints gbc = new GridBagConstraints();
  /**
   * Stays null if loading fails, and setIcon(null) then shows no icon.
   */
  public static ImageIcon WARNING_ICON;

  static
  {
    try
    {
      WARNING_ICON = new ImageIcon(ImageLoader.getImage("/graphics/yellow.gif"));
    }
    catch (IOException exp)
    {
      System.out.println("Error loading warning icon");
    }
  }

  protected PolicyNode(String id, DefaultTreeModel model, Element setting, String category, ControlFactory factory, ActionListener listener, OutputConduit conduit)
  {
    super(id, model);
    this._listener = listener;
    this._conduit = conduit;

    setAllowsChildren(false);

    // Height is the control's height plus the label's height plus 2; for example, 26 and 20 give
    // 48.
    this._renderer = new JPanel() {
      public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        d.height = (PolicyNode.this._control.getPreferredSize().height + PolicyNode.this._label.getPreferredSize().height + 2);
        return d;
      }
    };
    this._renderer.setLayout(new GridBagLayout());
    this._renderer.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
    this._renderer.setBackground(Color.white);

    // 18 is GridBagConstraints.NORTHWEST.
    this.gbc.anchor = 18;
    this.gbc.gridy = 0;
    this.gbc.weighty = 1.0D;

    this._checkBox = new JCheckBox();
    this._checkBox.setBackground(Color.white);
    this._checkBox.setSelected(false);
    // The item listener runs on every selection change, including setSelected calls; the action
    // listener below runs only on user clicks.
    this._checkBox.getModel().addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        PolicyNode.this._checkBox.setFont(PolicyNode.this._checkBox.isSelected() ? Node.BOLD_FONT : Node.NORMAL_FONT);
        ((Node)PolicyNode.this._model.getRoot()).checkSelections();
      }
    });
    this._checkBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        PolicyNode.this.onSelectionChanged();
      }
    });
    this.gbc.gridx = 0;
    this.gbc.weightx = 0.0D;
    this._renderer.add(this._checkBox, this.gbc);

    try {
      // Takes two lookups, category.id to key and key to text. A missing resource shows the id
      // wrapped in asterisks.
      this._label = new JLabel(Node._labels.getString(_charac.getValue(category + "." + id)));
    } catch (MissingResourceException e) {
      this._label = new JLabel("***" + id + "***");
    }
    this._label.setOpaque(true);

    this._label.setIconTextGap(10);

    this.gbc.gridx += 1;
    this.gbc.weightx = 0.0D;
    this.gbc.insets = new Insets(5, 0, 5, 5);
    this._renderer.add(this._label, this.gbc);

    String key = "SettingsPanel.settings." + category + "." + id;
    Hashtable table;
    // A configured proxy class takes priority over the composite and factory controls.
    if (_core.containsKey(key + ".proxy"))
      try
      {
        if (_core.containsKey(key + ".proxydata"))
          table = _core.getSettings(key + ".proxydata");
        else
          table = new Hashtable(3);
        table.put("ReadOnly", new Boolean(false));
        table.put("Parameter", id);

        // The proxy class is loaded by name under the com.dranotia package and needs a constructor
        // taking the table and setting types; on failure the embedded VariableManager control is
        // used instead.
        this._control = ((Control)Class.forName("com.dranotia." + _core.getValue(key + ".proxy")).getConstructor(new Class[] { table.getClass(), setting.getClass() }).newInstance(new Object[] { table, setting }));
      }
      catch (Exception exc)
      {
        System.err.println("Error creating control (" + key + "): " + exc.getClass().getName() + " - " + exc.getMessage());
        this._control = factory.createVariableManagerControl(id, "", setting, true);
      }
    else if (setting.getChild("variableInformation").getChild("commandType").stringValue().equals("Composite")) {
      // The table must exist before CompositeControl is built, because its constructor registers
      // this node on the table.
      this._tablePanel = new DestinationSettingsTable(conduit, setting, id);

      this._control = new PolicyNode.CompositeControl(this);
    } else {
      this._control = factory.createVariableManagerControl(id, "", setting, true);
    }

    this._control.addListener(this);

    // Freezes the control's current preferred size as a fixed value.
    this._control.setPreferredSize(this._control.getPreferredSize());

    this.gbc.gridx += 1;
    this.gbc.weightx = 1.0D;
    this._renderer.add(this._control, this.gbc);

    if (_core.containsKey(key + ".helpID")) {
      JComponent button = new MVPHelpButton(this._control, _core.getValue(key + ".helpID"));
      button.setBackground(Color.white);
      this._renderer.add(button);
    }

    this._renderer.getAccessibleContext().setAccessibleName(this._label.getText());
    this._checkBox.getAccessibleContext().setAccessibleName(this._label.getText() + " CheckBox");
    this._control.getAccessibleContext().setAccessibleName(this._label.getText() + " Control");

    // For "String" settings, "default" is used as is. Otherwise, for an integer default N, a child
    // named "N.value" is preferred when present; for example, default 2 with "2.value" present
    // uses that child.
    if (setting.hasChild("default")) {
      if (setting.getChild("variableInformation").getChild("commandType").stringValue().equals("String")) {
        this._defaultValue = setting.getChild("default");
      } else if (setting.hasChild(setting.getChild("default").intValue() + ".value"))
        this._defaultValue = setting.getChild(setting.getChild("default").intValue() + ".value");
      else
        this._defaultValue = setting.getChild("default");
    }
    else
      this._defaultValue = null;
    // The cached value starts as the default, so ticking a fresh node shows the default.
    this._currentValue = this._defaultValue;
  }
}
