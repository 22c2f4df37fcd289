package com.dranotia.clientui.device.policies;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.MVPRadioButton;
import com.dranotia.util.MVPRadioButtonGroup;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Runnable that asks whether a new policy is for any printer, any print server or based on a
 * specific device. It is meant to run on a thread that may show a modal dialog.
 */
class NewPolicyDialog implements Runnable
{ 
  public void run()
  {
    Frame frame = null;
    // The dialog is given no owner when the panel is not inside a Frame.
    if ( policyPanel.getTopLevelAncestor() instanceof Frame )
      frame = (Frame) policyPanel.getTopLevelAncestor();
    
    
    // Create a dialog for selecting from three options
    MVPRadioButtonGroup group = new MVPRadioButtonGroup();
    MVPRadioButton anyPrinter = new MVPRadioButton( "ForAnyPrinter" );
    group.add( anyPrinter );
    MVPRadioButton anyPServer = new MVPRadioButton( "ForAnyPrintServer" );
    group.add( anyPServer );
    MVPRadioButton basedOnDevice = new MVPRadioButton( "BasedOnASpecificDevice" );
    group.add( basedOnDevice );
    // "ForAnyPrinter" is preselected, so the dialog always opens with one choice made.
    group.setSelected( anyPrinter.getModel(), true );
    
    Object[] options = { VisualProxy._labels.getString("Continue"), VisualProxy._labels.getString("Cancel") };
    int result = JOptionPane.showOptionDialog( frame,
                                               new Object[] { anyPrinter, anyPServer, basedOnDevice },
                                               VisualProxy._labels.getString( "NewPolicy" ),
                                               JOptionPane.YES_NO_OPTION,
                                               JOptionPane.PLAIN_MESSAGE,
                                               null,
                                               options,
                                               options[0]);

    // As long as the user has hit continue, a new policy node will be added to the tree
    if ( result == 0 ) 
    {
      // Add the new policy on the conduit thread
      OutputConduit conduit = ((MVPanel) policyPanel)._conduit;
      // Only two buttons are passed. With neither selected, the choice is the specific-device
      // option.
      conduit.post( policyPanel.new AddPolicy( anyPrinter, anyPServer ) );
    }
    
    // If cancel hit, then need to just reset the toolbar
    else    
    {
      // Events 10 and then 1 with empty text are sent to restore the toolbar. Keep them in this
      // order.
      policyPanel.eventOccurred( policyPanel, new String(), MVEventListener.EVENT_COMPLETE );
      policyPanel.eventOccurred( policyPanel, new String(), MVEventListener.EVENT_OPEN );      
    }   
    
  }
  

  NewPolicyDialog( final ManagePoliciesPanel policyPanel )
  {
    this.policyPanel = policyPanel;
  }

  final ManagePoliciesPanel policyPanel;
} // End class
