/*
 * Forms one leaf of the policy tree: a check box that decides whether the setting belongs to the
 * policy, a label, a control for its value and an optional help button, all laid out in one
 * renderer panel. _currentValue is the value kept for the policy; the check box decides whether
 * getSettings reports it and whether the control shows it. A control edit, a check box click,
 * clearSettings and setDefaults each update the warning icon, ask the root node to recheck
 * completeness and notify the listener given at construction. onSelectionChanged, clearSettings
 * and updateSettings detach the node from its control while setting it, so those changes do not
 * come back as edits.
 */
package com.dranotia.clientui.device.policies;

import com.dranotia.clientui.device.settings.Control;
import com.dranotia.clientui.device.settings.ControlFactory;
import com.dranotia.util.ChicletHelpButton;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ImageLoader;

import core.Element;
import core.MapElem;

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
import java.util.Hashtable;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;

/**
 * A tree node for a single policy setting, shown as a check box, a label
 * and a control.
 */
class PolicyNode extends Node implements ActionListener
{
   /** Characteristic resource. */
   static ConfigResource _charac = ConfigResourceManager
                                          .getConfigResource(new String[] {
                                                                   "Characteristic",
                                                                   "Products"
                                                            });

   JLabel  _label;
   Control _control;
   JCheckBox _checkBox;
   /**
    * Value taken from the setting's default information, or null when it has none.
    */
   Element _defaultValue;
   /**
    * Kept across unchecking, so checking the box again restores it; a new node starts with the
    * default.
    */
   Element _currentValue;

   /** Properties used to do attribute value lookups. */
   public static ConfigResource _core =
      ConfigResourceManager.getConfigResource("Core");

   /**
    * Stays null if the image fails to load, and the label then shows no icon.
    */
   public static ImageIcon WARNING_ICON;

   /**
    * Told of every change made through this node.
    */
   ActionListener _listener;

   static
   {
      try
      {
         WARNING_ICON =
            new ImageIcon(ImageLoader.getImage("/graphics/yellow.gif"));
      }
      catch (IOException e)
      {
         System.out.println("Error loading warning icon");
      }
   }

   /**
    *  Adjusts icon display when a control in the tree is modified.
    */
   public void actionPerformed(ActionEvent event)
   {
      // Also called directly by setDefaults with a null event, which is never read; an
      // uninitialized control leaves _currentValue as it was.
      if (_control.isInitialized())
         _currentValue = _control.getCurrentValue();

      // An edit checks the box, so editing the control adds the setting to the policy; setSelected
      // fires the item listener but no action event, so onSelectionChanged does not run from here.
      _checkBox.setSelected(true);
      if (isComplete())
         _label.setIcon(null);
      else
         _label.setIcon(WARNING_ICON);

      Node root = (Node)_model.getRoot();

      root.isComplete();  // result unused; called for its side effects
      _listener.actionPerformed(new ActionEvent(this,
                                                ActionEvent.ACTION_PERFORMED,
                                                ""));
   }

   public String toString()
   {
      return _label.getText();
   }

   protected boolean checkSelections()
   {
      return _checkBox.isSelected();
   }

   protected void clearSettings()
   {
      // Nothing happens when the box is already clear; _currentValue is kept, so checking again
      // restores the last value.
      if (_checkBox.isSelected())
      {
         _checkBox.setSelected(false);
         // The listener is removed around setCurrentValue so the null does not return through
         // actionPerformed and check the box again.
         _control.removeListener(this);
         _control.setCurrentValue(null);
         _control.addListener(this);
         _label.setIcon(null);
         Node root = (Node)_model.getRoot();
         root.isComplete();   // result unused; called for its side effects

         _listener.actionPerformed(new ActionEvent(this,
                                                   ActionEvent.ACTION_PERFORMED,
                                                   ""));
         _model.nodeChanged(this);
      }
   }

   protected Dimension getLabelPreferredSize()
   {
      // Adds 6 pixels to the label's own preferred height: a 120 by 16 label gives 120 by 22.
      return new Dimension(_label.getPreferredSize().width,
                           _label.getPreferredSize().height + 6);
   }

   protected JComponent getRenderer(boolean selected, boolean expanded)
   {
      // Only the label's colours follow the selection; the same _renderer panel is returned every
      // time.
      _label.setBackground(UIManager.getColor(selected
                                              ? "Tree.selectionBackground"
                                              : "Tree.textBackground"));
      _label.setForeground(UIManager.getColor(selected
                                              ? "Tree.selectionForeground"
                                              : "Tree.textForeground"));

      return _renderer;
   }

   protected void getSettings(MapElem settings)
   {
      // Check the current checkbox state and add the current value if
      // it is not null.
      if (_checkBox.isSelected() && (_currentValue != null))
         settings.addChild(_id, _currentValue);
   }

   protected boolean isComplete()
   {
      // An unchecked setting is always complete; a checked one needs an initialized control.
      return  // make sure control is initialized
              ((_checkBox.isSelected() == false) ||
               (_control.isInitialized() == true));
   }

   /**
    * Whenever the check box's selection state changes, update the control's
    * value and adjust the warning image.
    */
   protected void onSelectionChanged()
   {
      // Checked shows the kept value and unchecked blanks the control, with the listener detached
      // so this does not route back through actionPerformed.
      _control.removeListener(this);
      _control.setCurrentValue(_checkBox.isSelected() ? _currentValue : null);

      if (isComplete() == false)
         _label.setIcon(WARNING_ICON);
      else
         _label.setIcon(null);

      ((Node)_model.getRoot()).isComplete();
                  
      _control.addListener(this);
      _listener.actionPerformed(new ActionEvent(this,
                                                ActionEvent.ACTION_PERFORMED,
                                                ""));
   }

   /**
    * Sets the preferred size of the label.  This allows the nodes in the tree
    * to fit nicely within the scroll pane.
    *
    * @param size The preferred size.
    */
   protected void setLabelPreferredSize(Dimension size)
   {
      _label.setPreferredSize(size);
      _label.setMinimumSize(size);
   }

   protected void setDefaults()
   {
      // Does nothing without a default, or when the box is checked and already holds the default;
      // otherwise the control gets the default and actionPerformed checks the box and stores the
      // control's value.
      if (_defaultValue != null)
      {
         if ((_checkBox.isSelected() == false) ||
             (_currentValue == null) ||
             (! _currentValue.equals(_defaultValue)))
         {
            _control.setCurrentValue(_defaultValue);
            actionPerformed(null);
            _model.nodeChanged(this);
         }
      }
   }

   protected void updateSettings(Element settings)
   {
      // A setting missing from the map is unchecked, but its _currentValue keeps its old value.
      boolean isSelected = settings.hasChild(_id);

      if (isSelected)
         _currentValue = settings.getChild(_id);

      _checkBox.setSelected(isSelected);
      _control.removeListener(this);
      _control.setCurrentValue(isSelected ? _currentValue : null);
      _control.addListener(this);
      _model.nodeChanged(this);
   }

   protected PolicyNode(String         id,
                        DefaultTreeModel model,
                        Element        info,
                        String         categoryId,
                        ControlFactory controlFactory,
                        ActionListener listener)
   {
      super(id, model);
      _listener = listener;
      setAllowsChildren(false);
      _renderer = new JPanel();

      _renderer.setLayout(new GridBagLayout());
      _renderer.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
      _renderer.setBackground(Color.white);

      GridBagConstraints gbc = new GridBagConstraints();

      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.gridy = 0;
      gbc.weighty = 1.0;

      _checkBox = new JCheckBox();
      _checkBox.setBackground(Color.white);
      _checkBox.setSelected(false);
      // The item listener reacts to every state change, including setSelected calls: bold font
      // when checked, and the root rechecks its selections.
      _checkBox.getModel()
               .addItemListener(
                  new ItemListener()
                  {
                     public void itemStateChanged(ItemEvent e)
                     {
                        _checkBox.setFont(_checkBox.isSelected() ? BOLD_FONT :
                                                                   NORMAL_FONT);
                        ((Node)_model.getRoot()).checkSelections();
                     }
                  }
               );
      // Only the action listener leads to onSelectionChanged, so programmatic setSelected calls
      // skip it.
      _checkBox.addActionListener(
                   new ActionListener()
                   {
                      public void actionPerformed(ActionEvent event)
                      {
                         onSelectionChanged();
                      }
                   }
                );
      gbc.gridx = 0;
      gbc.weightx = 0.0;
      _renderer.add(_checkBox, gbc);

      try
      {
         // Two lookups: the Characteristic resource maps category.id to a label key, which _labels
         // resolves; a MissingResourceException from either shows the id between three asterisks.
         _label = new JLabel(
                         _labels.getString(
                                    _charac.getValue(categoryId + "." + id)));
      }
      catch (MissingResourceException ex)
      {
         _label = new JLabel("***" + id + "***");
      }

      _label.setOpaque(true);
      _label.setIconTextGap(10);
      gbc.gridx++;
      gbc.weightx = 0.0;
      gbc.insets = new Insets(0, 0, 0, 5);
      _renderer.add(_label, gbc);

      // Check to see if a control proxy has been setup for this parameter.  If
      // so, use this control proxy to create the control.  Otherwise, create
      // the control in the normal fashion.
      String prefix =
         "SettingsPanel.settings." + categoryId + "." + id;

      // The proxy class name is relative to "com.dranotia." and needs a (Hashtable, info class)
      // constructor. When creation fails, the control is made in the normal fashion instead.
      if (_core.containsKey(prefix + ".proxy"))
      {
         try
         {
            Hashtable proxyData =
               _core.containsKey(prefix + ".proxydata")
               ? _core.getSettings(prefix + ".proxydata")
               : new Hashtable(3);

            // These two entries are always set, replacing any ReadOnly or Parameter given in
            // proxydata.
            proxyData.put("ReadOnly", new Boolean(false));
            proxyData.put("Parameter", id);

            Class clazz =
               Class.forName("com.dranotia." + _core.getValue(prefix + ".proxy"));

            // The constructor is looked up by the runtime classes of both arguments, so the proxy
            // class must declare one taking exactly those classes.
            _control = (Control)clazz.getConstructor(
                                      proxyData.getClass(),
                                      info.getClass())
                                     .newInstance(proxyData, info);
         }
         catch (Exception e)
         {
            // Any failure, from a missing class to a throwing constructor, is printed and the
            // factory control is used instead.
            System.err.println("Error creating control (" + prefix + "): " +
                               e.getClass().getName() + " - " + e.getMessage());
            _control = controlFactory.createVariableManagerControl(
                                           id, "", info, true);
         }
      }
      else
         _control = controlFactory.createVariableManagerControl(
                                        id, "", info, true);

      _control.addListener(this);
      _control.setMinimumSize(_control.getMinimumSize());
      _control.setPreferredSize(_control.getPreferredSize());
      gbc.gridx++;
      gbc.weightx = 1.0;
      _renderer.add(_control, gbc);

      // look up help id
      if (_core.containsKey(prefix + ".helpID"))
      {
         JComponent helpButton =
            new ChicletHelpButton(_control,
                                  _core.getValue(prefix + ".helpID"));

         helpButton.setBackground(Color.white);
         // The help button is added with default constraints rather than gbc.
         _renderer.add(helpButton);
      }

      _renderer.getAccessibleContext()
               .setAccessibleName(_label.getText());
      _checkBox.getAccessibleContext()
               .setAccessibleName(_label.getText() + " CheckBox");
      _control.getAccessibleContext()
              .setAccessibleName(_label.getText() + " Control");

      // Keep the default around.
      if (info.hasChild("default"))
      {
         Element defaultElem;

         // For String settings the default element is the value itself; otherwise default is an
         // index and the value is the child named index.value when present, for example default 2
         // reads 2.value, falling back to the default element.
         if (info.getChild("variableInformation")
                 .getChild("commandType")
                 .stringValue().equals("String"))
         {
            // String default value is contained within the default element.
            defaultElem = info.getChild("default");
         }
         else
         {
            int index = info.getChild("default").intValue();

            if (info.hasChild(index + ".value"))
            {
               defaultElem = info.getChild(index + ".value");
            }
            else
            {
               defaultElem = info.getChild("default");
            }
         }

         _defaultValue = defaultElem;
      }
      else
         _defaultValue = null;

      _currentValue = _defaultValue;
   }
}
