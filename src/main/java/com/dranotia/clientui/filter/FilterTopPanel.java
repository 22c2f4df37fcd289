/*
 * Builds the top part of the filter editor: a device-type combo box and an any/all choice for
 * combining conditions. getDeviceTypeFilter and getConjoiner turn these into newline-terminated
 * tokens, a category EQUAL condition and an OR or AND conjoiner. refresh works the other way,
 * taking the device-type condition off a settings string and selecting that type. setConditions
 * records the condition count, and it and setEnabled keep the any/all controls active only when
 * there are at least two conditions.
 */
package com.dranotia.clientui.filter;

import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListModel;
import javax.swing.UIManager;

class FilterTopPanel extends JPanel
{

   JComboBox      _deviceType;
   JLabel         _anyAllLabel;
   JRadioButton   _any;
   JRadioButton   _all;

   /**
    * The count last passed to setConditions; at 0 or 1 the any/all controls stay disabled.
    */
   int            _conditions = 0;


   public void setEnabled(boolean newValue)
   {
      super.setEnabled(newValue);
      _deviceType.setEnabled(newValue);
      _anyAllLabel.setEnabled(newValue && (_conditions > 1));
      _any.setEnabled(newValue && (_conditions > 1));
      _all.setEnabled(newValue && (_conditions > 1));
   }

   protected void addActionListener(ActionListener l)
   {
      _deviceType.addActionListener(l);
      _any.addActionListener(l);
      _all.addActionListener(l);
   }

   protected String getConjoiner()
   {
      // Returns AND whenever the any button is not selected, including when neither button is.
      return (_any.isSelected() ? "OR\n" : "AND\n");
   }

   protected String getDeviceTypeFilter()
   {
      // Items are resource keys rather than the shown text, so Any is compared as a key.
      String deviceType = (String)_deviceType.getSelectedItem();
      return (deviceType.equals("Any") ? "" : "category\n" + deviceType + "\nEQUAL\n");
   }

   protected String refresh(String settings)
   {
      // Each list entry is tried as a trailing device-type condition, stopping at the first match.
      // With a trailing AND only that suffix is stripped; for type T,
      // x\nEQUAL\ncategory\nT\nEQUAL\nAND\n returns x\nEQUAL\n and selects T. If the string ends
      // with the condition and no AND, false is returned. With no match, Any is selected and the
      // settings are returned unchanged.
      String deviceType = "Any";
      ListModel model = _deviceType.getModel();

      for (int loop = 0; loop < model.getSize(); loop++)
      {
         String type = (String)model.getElementAt(loop);
         if (settings.endsWith("category\n" + type + "\nEQUAL\nAND\n"))
         {
            settings = settings.substring(0,settings.length() - ("category\n" + type + "\nEQUAL\nAND\n").length());
            deviceType = type;
            break;
         }
         else if (settings.endsWith("category\n" + type + "\nEQUAL\n"))
         {
            settings = "false\n";
            deviceType = type;
            break;
         }
      }

      _deviceType.setSelectedItem(deviceType);

      return settings;
   }

   protected void removeActionListener(ActionListener l)
   {
      // Detaches the listener from all three controls, matching addActionListener.
      _deviceType.removeActionListener(l);
      _any.removeActionListener(l);
      _all.removeActionListener(l);
   }

   protected void setAll(boolean all)
   {
      if (all)
         _all.setSelected(true);
      else
         _any.setSelected(true);
   }

   protected void setConditions(int conditions)
   {
      _conditions = conditions;
      // Also uses the panel's own enabled state, so a disabled panel keeps these controls off
      // whatever the count.
      _anyAllLabel.setEnabled(isEnabled() && (_conditions > 1));
      _any.setEnabled(isEnabled() && (_conditions > 1));
      _all.setEnabled(isEnabled() && (_conditions > 1));
   }

   protected FilterTopPanel()
   {
      // Final so that the renderer and radio-button subclasses below can look up labels through
      // it.
      final LabelResource labelResource = LabelResourceManager.getLabelResource("Label");

      setLayout(new GridBagLayout());
      setBackground(Color.white);
      GridBagConstraints gridbag = new GridBagConstraints();
      gridbag.anchor = GridBagConstraints.NORTHWEST;
      gridbag.insets = new Insets(0,0,0,30);
      gridbag.gridx = 0;
      gridbag.gridy = 0;
      gridbag.weightx = 0.0;
      gridbag.weighty = 0.0;

      JLabel label = new JLabel(labelResource.getString("DeviceType"));
      add(label,gridbag);
      gridbag.gridy++;

      _deviceType = new JComboBox();
      _deviceType.getAccessibleContext().setAccessibleName("DeviceTypeComboBox");
      // Each key is shown through the label resource, while the model keeps the keys themselves.
      _deviceType.setRenderer(new DefaultListCellRenderer()
      {
         public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
         {
            return super.getListCellRendererComponent(list, (value != null) ? labelResource.getString((String)value) : value, index, isSelected, cellHasFocus);
         }
      });
      _deviceType.addItem("Any");
      // After the leading Any entry, every Characteristic config key except Device becomes a
      // device type.
      for (Enumeration deviceTypes = ConfigResourceManager.getConfigResource("Characteristic").getKeys(); deviceTypes.hasMoreElements();)
      {
         String deviceType = (String)deviceTypes.nextElement();
         if (!deviceType.equals("Device"))
            _deviceType.addItem(deviceType);
      }
      _deviceType.setSelectedItem("Any");
      gridbag.weighty = 1.0;
      add(_deviceType,gridbag);

      JPanel anyAllPanel = new JPanel();
      anyAllPanel.setLayout(new GridLayout(3,1));
      anyAllPanel.setBackground(Color.white);

      _anyAllLabel = new JLabel(labelResource.getString("WhenMultipleFilterTypes"));
      anyAllPanel.add(_anyAllLabel);

      ButtonGroup group = new ButtonGroup();
      final Font font = UIManager.getFont("RadioButton.font");

      // The button text is HTML in the RadioButton.font face, and setEnabled rebuilds it with
      // color=gray when disabled, so the grey look comes from the markup.
      _all = new JRadioButton("<html><font face=\"" + font.getName() + "\">" + labelResource.getString("AllConditionsMustBeMet") + "</font></html>")
      {
         public void setEnabled(boolean enabled)
         {
            super.setEnabled(enabled);
            setText("<html><font face=\"" + font.getName() + "\"" + (enabled ? "" : " color=gray") + ">" + labelResource.getString("AllConditionsMustBeMet") + "</font></html>");
         }
      };
      _all.setBorder(null);
      _all.setBackground(Color.white);
      _all.getAccessibleContext().setAccessibleName("All");
      group.add(_all);
      anyAllPanel.add(_all);

      _any = new JRadioButton("<html><font face=\"" + font.getName() + "\">" + labelResource.getString("AtLeastOneConditionMustBeMet") + "</font></html>")
      {
         public void setEnabled(boolean enabled)
         {
            super.setEnabled(enabled);
            setText("<html><font face=\"" + font.getName() + "\"" + (enabled ? "" : " color=gray") + ">" + labelResource.getString("AtLeastOneConditionMustBeMet") + "</font></html>");
         }
      };
      _any.setBorder(null);
      _any.setBackground(Color.white);
      _any.getAccessibleContext().setAccessibleName("Any");
      group.add(_any);
      anyAllPanel.add(_any);

      // The any/all panel takes the second column, spans both rows beside the label and combo box,
      // and receives all extra width.
      gridbag.gridx++;
      gridbag.gridy = 0;
      gridbag.gridheight = 2;
      gridbag.weightx = 1.0;
      gridbag.insets = new Insets(0,0,0,0);
      add(anyAllPanel,gridbag);
   }

}
