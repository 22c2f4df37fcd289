/*
 * Lays out settings as a two-column grid, with a display label on the left and its editor on the
 * right, one row per component that createComponents returned, in the order of _params.
 * onInitialize builds the components, then adds them later on the Swing thread. The size getters
 * report zero when every child carries a true "Discardable" property, which only the labels get,
 * so a panel with no editors takes no space. Colour and enabled state set on the panel are copied
 * to each direct child.
 */
package com.dranotia.clientui.device.settings;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ChicletHelpButton;
import com.dranotia.util.ConfigResource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SettingsRowPanel extends SettingsPanel
   {
   /**
    * Return the maximum size required by this panel
    */
   public Dimension getMaximumSize()
	   {
   	// Any child without a true "Discardable" property counts as real content and brings back the
   	// normal size; a panel holding only labels, or nothing, reports 0×0.
   	for ( int i=0; i < getComponentCount(); i++ )
	     	{
	      Boolean discardable = 
         	(Boolean)((JComponent)getComponent(i)).getClientProperty("Discardable");
	  			
         if ( discardable == null || !discardable.booleanValue() )
            return(super.getMaximumSize());
         }

   	return(new Dimension());
      }
   
   /**
    * Return the minimum size required by this panel
    */
   public Dimension getMinimumSize()
      {
	   // Same Discardable test as getMaximumSize.
	   for ( int i=0; i < getComponentCount(); i++ )
	      {
	 		Boolean discardable = 
	    		(Boolean)((JComponent)getComponent(i)).getClientProperty("Discardable");
	      
	 		if ( discardable == null || !discardable.booleanValue() )
	    		return(super.getMinimumSize());
	 	 	}
      
	   return(new Dimension());
	   }
   
   /**
    * Return the preferred size required by this panel
    */
   public Dimension getPreferredSize()
	   {
	   // Same Discardable test, so an empty row adds no preferred height to its container.
	   for ( int i=0; i < getComponentCount(); i++ )
	  		{
	  		Boolean discardable = 
	     		(Boolean)((JComponent)getComponent(i)).getClientProperty("Discardable");
	  		
	  		if ( discardable == null || !discardable.booleanValue() )
          	return(super.getPreferredSize());
	  		}
	 
   	return(new Dimension());
   	} 
   
   /**
    * Set the background color.
    */
   public void setBackground(Color color)
      {
      super.setBackground(color);
      // Only children present at the time of the call are recoloured.
      for ( int i=0; i < getComponentCount(); i++ )
         getComponent(i).setBackground(color);
      }
   

   /**
    * Enable/disable the panel and its components
    */
   public void setEnabled(boolean enabled)
      {
      super.setEnabled(enabled);
      for ( int i=0; i < getComponentCount(); i++ )
         getComponent(i).setEnabled(enabled);
      }

   /**
    * Set the foreground color.
    */
   public void setForeground(Color color)
      {
      super.setForeground(color);
      for ( int i=0; i < getComponentCount(); i++ )
         getComponent(i).setForeground(color);
      }

   protected void onInitialize() throws OutputConduitException
      {
      //Create the components
      final HashMap components = createComponents(_target, 
         new MVEventListener() {
            // Each created component reports through this listener, which re-lays out the panel
            // and marks every event consumed.
            public boolean eventOccurred( Object invoker, Object name, int event )
               {
               revalidate();
               repaint();
               return true;
               }
            });
      
      // With no components created, nothing is added and the panel stays at zero size.
      if ( components.size() > 0 )
         {
         SwingUtilities.invokeLater( new Runnable()
            {
            public void run()
            {
            //Add the components in the order of the parameter list
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(5, 0, 0, 20);
            constraints.gridwidth = 1;
      
            int i = 0;
            JComponent label;
            JComponent comp;
            String key;
            Iterator iter = _params.iterator();
            while ( iter.hasNext() )
               {
               key = (String)iter.next();
               if ( components.containsKey(key) )
                  {
                  constraints.gridy = i;
                  // Only the last row gets vertical weight, which pushes spare height below the
                  // grid; with 3 components rows 0 and 1 get 0.0 and row 2 gets 1.0. Keys in
                  // _params without a component are skipped without advancing i.
                  constraints.weighty = (i < components.size()-1) ? 0.0 : 1.0;
                  
                  //First create the display label
                  constraints.gridx = 0;
                  constraints.weightx = 0.0;
                  label = new JLabel(getParameterDisplay(key));
                  // This mark lets the size getters ignore labels when deciding whether the panel
                  // has content.
                  label.putClientProperty("Discardable", new Boolean(true));
                  add(label, constraints);
      
                  //Then create the component
                  constraints.gridx = 1;
                  constraints.weightx = 1.0;
                  comp = (JComponent)components.get(key);
      
                  //Remove the label of any component without a minimum height
                  if ( comp.getMinimumSize().getHeight() == 0.0 )
                     {
                     label.setPreferredSize(new Dimension(0, 0));
                     remove(label);
                     }
                  
                  //Add the help ID if it is defined for this component
                  if ( VisualProxy._core.containsKey("SettingsPanel.settings." + key + 
                        ".helpID"))
                     {
                     String helpId = VisualProxy._core.getValue("SettingsPanel.settings." + key +
                           ".helpID");
                     JPanel component = new JPanel(new GridBagLayout());
                     component.setBackground(Color.white);
                     GridBagConstraints constraints2 = new GridBagConstraints();
                     JComponent button;
                     constraints2.anchor = GridBagConstraints.NORTHWEST;
                     constraints2.insets = new Insets(0, 0, 0, 7);
                     constraints2.gridx = 0;
                     constraints2.gridy = 0;
                     constraints2.weightx = 0.0;
                     component.add(comp, constraints2);
                     constraints2.gridx = 1;
                     constraints2.weightx = 1.0;
                     button = new ChicletHelpButton(comp, helpId);
                     button.setBackground(Color.white);
      
                     component.add(button, constraints2);
                     
                     comp = component;
                     }
                  add(comp, constraints);
                  i++;
                  }
               }
   
            SettingsRowPanel.this.revalidate();
            SettingsRowPanel.this.repaint();
            }
         });
         }
      }

   public SettingsRowPanel( OutputConduit invoker, Hashtable args )
      {
      // The "ConfigResource" argument is used when present, otherwise VisualProxy._core.
      this(invoker, 
            (String)args.get("Target"),
            (String)args.get("Settings"),
            args.containsKey("ConfigResource") ?
               (ConfigResource)args.get("ConfigResource") : VisualProxy._core  );
      }

   protected SettingsRowPanel(OutputConduit conduit, String target,
         String settings, ConfigResource config)
      {
      super(conduit, target, settings, config, false, false);
      setLayout(new GridBagLayout());
      setBackground(Color.white);
      }
   }
