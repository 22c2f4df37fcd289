package com.dranotia.clientui.filter;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.border.Border;

public class AdvancedFilterTonerDarknessValue extends AdvancedFilterStandardValue implements ActionListener
{
   /**
    * Fixed-size swatch whose fill color the renderer changes before each use; by default it is
    * gray, 60 by 15 pixels.
    */
   class DarknessIcon implements Icon
   {
      // Instance Variables ----------------------------------------------------

      private Color _color;
      private int   _w;
      private int   _h;

      // Constructor -----------------------------------------------------------

      public DarknessIcon()
      {
         this(Color.gray,60,15);
      }

      public DarknessIcon(Color color, int w, int h)
      {
         _color = color;
         _w     = w;
         _h     = h;
      }

      // Accessors -------------------------------------------------------------

      public Color getColor()
      {
         return _color;
      }

      public void setColor(Color color)
      {
         _color = color;
      }

      // Icon Interface --------------------------------------------------------

      public int getIconWidth()
      {
         return _w;
      }

      public int getIconHeight()
      {
         return _h;
      }

      public void paintIcon(Component c, Graphics g, int x, int y)
      {
         g.setColor(Color.black);

         // A one-pixel black outline sits on the outer edge, and the fill covers only the
         // interior, two pixels smaller in each dimension.
         g.drawRect(x,y, _w -1, _h -1);
         g.setColor(_color);

         g.fillRect(x + 1, y + 1, _w - 2, _h - 2);
      }
   };

   static class DarknessRenderer extends DefaultListCellRenderer
   {
      // Instance Variables ----------------------------------------------------

      private Border                               _blueBorder;
      private final DarknessIcon                   _icon;
      private Border                               _whiteBorder;
      private final AdvancedFilterTonerDarknessValue owner;

      // Constructor -----------------------------------------------------------

      DarknessRenderer(AdvancedFilterTonerDarknessValue pOwner)
      {
         owner      = pOwner;
         // One icon instance serves every cell; it is recolored on every render call just before
         // the renderer returns itself.
         _icon      = owner.new DarknessIcon();

         _whiteBorder  = BorderFactory.createLineBorder(Color.white, 2);
         _blueBorder   = BorderFactory.createLineBorder(Color.blue, 2);
      }

      // ListCellRenderer Interface --------------------------------------------

      public Component getListCellRendererComponent(JList list,
                                                    Object  value,
                                                    int     index,
                                                    boolean isSelected,
                                                    boolean cellHasFocus)
      {
         setBackground(Color.white);

         // Index -1 is the combo box's closed display area: with no selection it shows nothing,
         // otherwise the swatch color comes from the selected index + 1, taken as a 1-based
         // position.
         if (index == -1)
         {
            setBorder(_whiteBorder);
            
            if ( ((JComboBox)owner._component).getSelectedIndex()==-1 )
            {
               setIcon(null);
               setText("");
               
               return this;
            }
            else
            {
               _icon.setColor(owner.getBackgroundColor(((JComboBox)owner._component).getSelectedIndex()+1));
            }
         }
         else
         {
            // List rows expect text such as "3 - Dark", where the integer before the first "-"
            // picks the shade; text without a "-" or with a non-numeric prefix makes substring or
            // parseInt throw.
            int selected = Integer.parseInt(((String)value).substring(0,((String)value).indexOf("-")).trim());
            
            setBorder(isSelected ? _blueBorder : _whiteBorder);
            
            _icon.setColor(owner.getBackgroundColor(selected));
         }
         
         setIcon(_icon);
         
         // Only the leading number is shown next to the swatch, e.g. " 3" for "3 - Dark".
         if (value != null)
         {
            setText(" " + ((String)value).substring(0,((String)value).indexOf("-")).trim());
         }
         else
         {
            setText("");
         }
         
         return this;
      }

   };

   //
   // ActionListener
   public void actionPerformed(ActionEvent e)
   {
      // Passes the selection change to eventOccurred as event type 2 with an empty value.
      eventOccurred(this, new String(), 2); 
   }
   
   public String getValue()
   {
      // Returns an empty string, not null, when nothing is selected.
      if (((JComboBox)_component).getSelectedIndex() != -1)
      {
         return (String)((JComboBox)_component).getSelectedItem();
      }
      
      return "";
   }
   
   public LinkedList getOperations()
   {
   	LinkedList operations = new LinkedList();
   	
   	// Only equality tests are offered for this value.
   	operations.add("EqualTo");
   	operations.add("NotEqualTo");
   	
   	return operations;
   }
   
   /**
    * Detaches this listener while setting the item, so a programmatic selection does not trigger
    * actionPerformed.
    */
   protected void setValue(String value)
   {
      ((JComboBox)_component).removeActionListener(this);
      ((JComboBox)_component).setSelectedItem(value);
      ((JComboBox)_component).addActionListener(this);
   }
   
   /**
    * Maps a 1-based position to a gray level using the item count and integer division. With 5
    * items, position 1 gives 225 - (39 - 1) = 187 and position 5 gives 225 - (195 - 1) = 31, so
    * higher positions are darker.
    */
   protected Color getBackgroundColor(int selected)
   {
      int tonerDarknessColor = 225 - (selected * 195 / ((JComboBox)_component).getItemCount() - 1);
      return new Color(tonerDarknessColor,tonerDarknessColor,tonerDarknessColor);
   }
	
   public AdvancedFilterTonerDarknessValue(OutputConduit conduit, String parameter)
   {
      super(conduit, parameter);
      
      // remove superclass component clear options
      this.remove(_component);
      // The superclass options are cleared because this class keeps its choices in the combo box
      // instead.
      _options.clear();      
      
      //create local component
      _component = (Component)new JComboBox();
      ((JComboBox)_component).setRenderer(new DarknessRenderer(this));
      ((JComboBox)_component).addActionListener(this);
   
      Vector options = new Vector(5,5);
      
      Enumeration keys = VisualProxy._charac.getKeys(parameter + "-Options");
      
      while (keys.hasMoreElements())
      {
         String key = (String)keys.nextElement();
         String portKey = VisualProxy._charac.getValue(parameter + "-Options." + key);
         
         // use resource if exists otherwise use charac value
         String value;
         try 
         {
            value = VisualProxy._labels.getStringWithException(portKey);
         }
         catch (MissingResourceException mre)
         {
            // Falls back to the raw charac value when no label resource exists for it.
            value = portKey;
         }
         
         ((JComboBox)_component).addItem(value);
         options.addElement(value);
      }
      
      ((JComboBox)_component).setSelectedIndex(-1);

      // add local component
      this.add(_component, BorderLayout.CENTER);
   }
}
