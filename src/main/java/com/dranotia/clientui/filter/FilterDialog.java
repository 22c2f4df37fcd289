package com.dranotia.clientui.filter;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.messages.CursorManager;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.TipsButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
* The <code>FilterDialog</code> class allows for the editing of the filters
* set for a workflow input, and uses the "clientui.filter.MultipleFilterPanel"
* visual proxy for the actual filter display and editing itself.
* <p>
* Events handled by this class are as follows:
* <ul>
* <li>Event 0 - Carries a new "settings" data string whenever a change is
*     made in the filter panel.
* <li>Event 9 - The filter is incomplete; the "OK" button for this dialog
*     is disabled until event 10 is received.
* <li>Event 10 - The filter is complete again, and the "OK" button is
*     enabled again if the settings allow it.
* </ul>
*
* @see com.dranotia.clientui.OutputConduit
* @see com.dranotia.clientui.VisualProxy
*/
public class FilterDialog extends JDialog implements MVEventListener
{
   
   // MEMBER VARIABLES
   //
   
   OutputConduit _conduit;
   VisualProxy _filterPanel;
   JButton _okButton;
   /**
    * Set only by onOk, so a window close or Cancel leaves it false.
    */
   boolean _okPressed = false;
   boolean _screenRestricted = false;
   String _originalSettings;
   String _settings;
   /**
    * False between event 9 and event 10; while it is false, event 0 cannot enable OK.
    */
   boolean _filterComplete = true;
   boolean _allowFalse;
         
   /**
   * Disposes of the <code>FilterDialog</code> object and its resources.
   * The "_settings" are reverted to the "_originalSettings".
   */
   public void dispose()
   {
      // Cancel and window close both end up here, so the edited settings are discarded and
      // getFilters returns the settings the dialog started with.
      super.dispose();
      
      _settings = _originalSettings;
      
      shutDown();
   }
   
   /**
   * Marks the OK button as pressed and disposes of the dialog (without
   * resetting the "_settings" to "_originalSettings").
   *
   */
   protected void onOk()
   {
      // Calls the superclass dispose directly so the local dispose does not reset _settings;
      // _originalSettings is updated first so it matches what the caller reads.
      super.dispose();

      _okPressed = true;
      _originalSettings = _settings;
         
      shutDown();
   }
   
   /**
   * Initializes the <code>FilterDialog</code> object, sets up the filter
   * panel and the dialog buttons.
   * 
   * @param conduit
   *           The output conduit for this <code>FilterDialog</code> object.
   * @param title
   *           The title to be displayed in the dialog handled by the
   *           <code>FilterDialog</code> object.
   * @param properties
   *           The <code>Hashtable</code> of the properties to be
   *           applied to the dialog and the filter panel within it.
   * @param tipString
   *           The tips string used to display the desired tips when requested
   *           by a user.
   */
   private void initialize(OutputConduit conduit,
                           String title, Hashtable properties,
                           String tipString)
   {
      _conduit = conduit;
      
         // set the settings for the filter
      _settings = ( String )properties.get( "Settings" );
      _originalSettings = _settings;
            
      // When "AllowFalse" is not given, settings that start with "false" are accepted.
      _allowFalse = (properties.containsKey( "AllowFalse" ) ) ? ( (Boolean)  properties.get( "AllowFalse" )).booleanValue() : true;
            
         // set the wait cursor for the parent.
      Component parent = getParent();
      // The wait cursor stays on the parent until show resets it.
      parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      
         // local variables
      JPanel buttonPanel;

         // get the resource for this class
      LabelResource resource = LabelResourceManager.getLabelResource("Label");

         // set the title
      setTitle(title);

         // add the cursor manager to this dialog
      CursorManager.getCursorManager(_conduit.getConduitName()).addComponent(this);

         // get the content pane and set up the layout for the dialog's
         // content pane
      JPanel content = (JPanel)getContentPane();
      content.setLayout(new BorderLayout());

         // create the filter creator panel
      _filterPanel = _conduit.requestVisualProxy( "clientui.filter.MultipleFilterPanel", properties );

         // register for the settings (0), filter complete (10) and
         // filter incomplete (9) events of the filter creator panel.
      _filterPanel.registerForEvent(0, this);
      _filterPanel.registerForEvent(10, this);
      _filterPanel.registerForEvent(9, this);

      if ( properties.containsKey( "LoadAndSave") && ((Boolean) properties.get( "LoadAndSave")).booleanValue())
      {
         // With "LoadAndSave", OK and Cancel go into the filter panel's second child, which is
         // expected to be a JPanel, and no separate button row is added.
         buttonPanel = (JPanel) ((JComponent) _filterPanel).getComponent(1);
      }
      else
      {
         buttonPanel = new JPanel();
         buttonPanel.setLayout( new FlowLayout( FlowLayout.RIGHT ) );
         buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         content.add(buttonPanel, BorderLayout.SOUTH);
      }

         // set up the "OK" and "Cancel" buttons
      _okButton = new JButton(resource.getString("Ok"));
      _okButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            onOk();
         }
      });
      // OK starts disabled if the settings start with "false" and AllowFalse is off, or if
      // "EnableOk" is false; "Settings" must be present or this throws.
      _okButton.setEnabled(((_allowFalse) || (!_settings.startsWith("false"))) && ((properties.containsKey( "EnableOk" )) ? ((Boolean)properties.get("EnableOk")).booleanValue() : true ) );

      // Indexes 0 and 1 put OK and Cancel in front of any buttons the panel already has.
      buttonPanel.add(_okButton, 0);

      JButton cancelButton = new JButton(resource.getString("Cancel"));
      cancelButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            dispose();
         }
      });
      
      buttonPanel.add(cancelButton, 1);

         // add the tips button
      TipsButton tipsButton = new TipsButton(tipString);
      buttonPanel.add(tipsButton);

         // add the filter panel
      content.add((JComponent)_filterPanel, BorderLayout.CENTER);
            
      // Being modal, show blocks until the dialog closes, so okPressed and getFilters can be read
      // right after it returns.
      setModal(true);
      pack();
      setResizable(false);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
   }
   
   /**
   * Shuts down the filter panel within this dialog and removes this dialog
   * from the cursor manager.
   *
   */
   private void shutDown()
   {
      _filterPanel.shutDown();

         // remove reference for cursor manager.
      CursorManager.getCursorManager(_conduit.getConduitName()).removeComponent(this);
   }

   /**
   * Constructor for the <code>FilterDialog</code> object.
   * <p>
   * The "okPressed" flag is initialized to "false".
   *
   * @param conduit  The output conduit to use for this filter dialog
   *                 object.
   * @param frame  The parent frame to be displayed behind this filter
   *               dialog.
   * @param title  The title to be displayed in the dialog handled by the
   *               <code>FilterDialog</code> object.
   * @param properties  The <code>Hashtable</code> of the properties to be
   *                    applied to the dialog and the filter panel
   *                    within it.
   * @param tipString  The tips string used to display the desired tips
   *                   when requested by a user.
   * @see com.dranotia.clientui.OutputConduit
   */
   public FilterDialog(OutputConduit conduit, JFrame frame, String title,
                       Hashtable properties, String tipString)
   {
      super(frame);
         
      initialize(conduit, title, properties, tipString);
   }
   
   /**
   * Constructor for the <code>FilterDialog</code> object.
   * <p>
   * The "okPressed" flag is initialized to "false".
   *
   * @param conduit  The output conduit to use for this filter dialog
   *                 object.
   * @param parent  The parent dialog to be displayed behind this filter
   *                dialog.
   * @param title  The title to be displayed in the dialog handled by the
   *               <code>FilterDialog</code> object.
   * @param properties  The <code>Hashtable</code> of the properties to be
   *                    applied to the dialog and the filter panel
   *                    within it.
   * @param tipString  The tips string used to display the desired tips
   *                   when requested by a user.
   * @see com.dranotia.clientui.OutputConduit
   */
   public FilterDialog(OutputConduit conduit, JDialog parent,  String title,
                       Hashtable properties, String tipString)
   {
      super(parent);
         
      initialize(conduit, title, properties, tipString);
   }
    
   /**
     * Returns the current filter settings.
     *
     * @return The filter settings string.
     */
   public String getFilters()
   {
      return _settings;
   }

   /**
     * Returns whether the OK button was pressed.
     *
     * @return <code>true</code> if the dialog was closed with the OK button.
     */
   public boolean okPressed()
   {
      return _okPressed;
   }
   
   /**
     * Displays the dialog to edit the filter settings for a workflow input.
     *
     * @see Dialog
     */
   public void show()
   {
         // get the parent and reset its cursor.
      Component parent = getParent();
      parent.setCursor(Cursor.getDefaultCursor());

         // display the dialog.
      super.show();

      parent.repaint();
   }
      
   /**
     * Computes the preferred size for the dialog and sets itself to that
     * size.
     *
     * @see Dialog
     */
   public void pack()
   {
      super.pack();
            
         // get the current size and the screen size
      Dimension size = getSize();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            
         // set the restricted screen size (90% of the screen)
      screenSize.width = (int)((double)screenSize.width * 0.9);
      screenSize.height = (int)((double)screenSize.height * 0.9);
            
         // see if the dialog is larger than the current screen.
      if ((size.width > screenSize.width) || (size.height > screenSize.height))
      {
         _screenRestricted = true;
         setSize((size.width > screenSize.width) ? screenSize.width : size.width,
                 (size.height > screenSize.height) ? screenSize.height : size.height);
      }

         // place the dialog in the center of the parent if possible
      Rectangle parentSize = getParent().getBounds();
      // Centering uses the size from before the clamp, so a dialog that was shrunk sits slightly
      // off centre.
      Point parentLocation = new Point(parentSize.x + parentSize.width / 2 - size.width / 2,
                                 parentSize.y + parentSize.height / 2 - size.height / 2);

      // A margin of at least 20 pixels from the left and top stops the dialog being placed off
      // screen near the edge.
      setLocation((parentLocation.x > 20) ? parentLocation.x : 20,
                  (parentLocation.y > 20) ? parentLocation.y : 20);
   }
   
   /**
   * Handles the events broadcast by the filter panel.
   *
   * @param event_object  The object which broadcasts this event.
   * @param value  The <code>String</code> value of the event.
   * @param type  The integer enumerated type of the event.
   * @return always <code>true</code>.
   */
   public boolean eventOccurred(Object event_object, Object value, int type)
   {
      switch (type)
      {
         case 0 :
            {
                  // local variable(s)
               String filterSettings = (String)value;

               // An unchanged value leaves the OK state alone, which keeps a disable from event 9
               // in place.
               if (!_settings.equals(filterSettings))
               {
                  _settings = filterSettings;
                  _okButton.setEnabled(_filterComplete && ((_allowFalse) || (!_settings.startsWith("false"))));
               }
            }
            break;
         case 10:
            _filterComplete = true;
            // Event 10 ignores "EnableOk", so OK can become enabled even if it started disabled by
            // that property.
            _okButton.setEnabled((_allowFalse) || (!_settings.startsWith("false")));
            break;
         case 9:
            _filterComplete = false;
            _okButton.setEnabled(false);
            break;
         default :
            break;
      }
         
      return true;
   }
}
