/*
 * Supplies a filter value panel with inert defaults: no operations, a filter string of "false;",
 * and setFilter returning the header unchanged. setEnabled and setFont are passed on to every
 * direct child component, so the panel's contents follow its state.
 */
package com.dranotia.clientui.filter;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.LinkedList;

import javax.swing.JComboBox;

public class AdvancedFilterValue extends MVPanel
{
	protected String _operation = "EqualTo";
	protected String _parameter; 

   public String getFilter()
   {
   	return "false;";
   }
   
   public String getOperation()
   {
   	return _operation;
   }
   
   public LinkedList getOperations()
   {
   	return new LinkedList();
   }
   
   public void setAccessibleIndex(int index) {}
   
   public void setEnabled(boolean enabled)
   {
   	super.setEnabled(enabled);
   	
   	for (int i=0; i<this.getComponentCount(); i++)
      {
      	getComponent(i).setEnabled(enabled);
      }
   }
   
   /**
    * Consumes no values, so the header position is returned as given.
    */
   public int setFilter(LinkedList values, int header)
   {
   	return header;
   }
   
   public void setFont(Font font)
   {
   	super.setFont(font);
   	
   	for (int i=0; i<this.getComponentCount(); i++)
      {
      	getComponent(i).setFont(font);
      }
   }
   
   public void setOperation(String operation)
   {
   	_operation = operation;
   }
   
   protected AdvancedFilterValue(OutputConduit conduit, String parameter)
   {
      super(conduit);
      
      _parameter = parameter;
   }
   
   
   /**
    * With no conduit or parameter, the panel shows a single disabled combo box as a placeholder.
    */
   protected AdvancedFilterValue()
   {
      super(null);
      
      //create default component
      setLayout(new BorderLayout());
      JComboBox disabled_combo_box = new JComboBox();
      disabled_combo_box.setEnabled(false);
      this.add(disabled_combo_box, BorderLayout.CENTER);      
   }
}
