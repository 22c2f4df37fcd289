/*
 * Shows a combo box of filter choices (a no-filter entry, a per-user temporary filter and the
 * shared saved filters) and turns each choice into a newline-separated settings string, which it
 * passes to eventOccurred with code 0. initialize works out the Filters privilege, subscribes to
 * the global persistent data under MarkVision.Filters and loads the user's temporary settings.
 * event rebuilds the saved-filter tables and the list whenever that data changes. actionPerformed
 * reacts to the user's choices, and onEdit opens the editor dialog that matches the selection. The
 * listener is detached around programmatic selections so that rebuilding or reverting the list
 * does not rerun the selection logic.
 */
package com.dranotia.clientui.filter;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVDialog;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LimitedWidthComboBox;
import com.dranotia.util.SortedComboBoxModel;
import com.dranotia.util.SortedListModel;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.ObjectStoreException;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class FilterSelectionPanel extends MVPanel
                                  implements EventListener, ActionListener
{

   /**
    * Loaded once for the class. If the image cannot be read, the error is printed and the field
    * stays null, so the edit button is built without an icon.
    */
   static ImageIcon _filtersIcon;
   static
   {
      try
      {
         _filtersIcon = new ImageIcon(ImageLoader.getImage("/graphics/filter.gif"));
      }
      catch (IOException ioe)
      {
         System.err.println("Error loading FindFolders images: " + ioe.getMessage());
      }

   }


   /**
    * These pseudo-entries always head the list, and the code below compares them by equals against
    * the selected item.
    */
   static String FILTERS_NONE      = "<" + VisualProxy._labels.getString("None")      + ">";
   static String FILTERS_TEMPORARY = "<" + VisualProxy._labels.getString("Temporary") + ">";


   JLabel         _filterLabel;
   JComboBox      _filters      = new LimitedWidthComboBox(new SortedComboBoxModel());
   JButton        _editButton;
   /**
    * Set by initialize. It gates the edit button for saved filters, but actionPerformed does not
    * use it for the temporary entry.
    */
   boolean        _hasFiltersPrivilege = false;

   /**
    * Object identifiers returned by the GetPersistentData rule; both stay null until initialize
    * reaches them.
    */
   String         _persistentGlobalData;
   String         _persistentUserData;

   /**
    * Both are keyed by the child name in the persistent data: the first maps to the filter's
    * display name, the second to the Element whose children are its settings lines. They are
    * rebuilt together in event and searched by value, since the combo box holds display names
    * only.
    */
   Hashtable      _savedFilters     = new Hashtable(10);
   Hashtable      _savedSettings    = new Hashtable(10);

   /**
    * Settings sent when the temporary entry is chosen. It starts as the single token false and is
    * replaced by the stored user data or by a confirmed dialog.
    */
   String         _temporarySettings = "false\n";
   /**
    * Becomes true only after the user confirms the temporary dialog. Until then, choosing the
    * temporary entry opens the dialog instead of applying settings, even when settings were loaded
    * from storage.
    */
   boolean        _temporaryEdited   = false;

   /**
    * The last choice accepted by actionPerformed; it is used to revert the combo box when the
    * first temporary edit is cancelled, and it is read by setEnabled.
    */
   String         _currentSelection  = FILTERS_NONE;


   // implements ActionListener
   public void actionPerformed(ActionEvent e)
   {
      String newSelection = (String)_filters.getSelectedItem();
      // Any choice is applied at once, except the temporary entry before its first confirmed edit,
      // which goes to the else branch.
      if (_temporaryEdited || !newSelection.equals(FILTERS_TEMPORARY))
      {
         // Another selection was made
         _currentSelection = newSelection;
         // Edit is always offered for the temporary filter, and for a saved filter only with the
         // Filters privilege; None never has anything to edit.
         _editButton.setEnabled(!newSelection.equals(FILTERS_NONE) &&
                                ( newSelection.equals(FILTERS_TEMPORARY) ||
                                  _hasFiltersPrivilege                      ));

         if (newSelection.equals(FILTERS_NONE))
         {
            // No filter
            eventOccurred(this,new String("true\n"),0);
         }
         else if (newSelection.equals(FILTERS_TEMPORARY))
         {
            // Load the temporary filter
            eventOccurred(this,_temporarySettings,0);
         }
         else
         {
            // Load the selected filter
            for (Enumeration keys = _savedFilters.keys(); keys.hasMoreElements();)
            {
               String key = (String)keys.nextElement();
               if (_savedFilters.get(key).equals(newSelection))
               {
                  // Each settings child is appended with a trailing newline; for example, children
                  // a, b and EQUAL give a\nb\nEQUAL\n. A display name with no matching key sends
                  // nothing.
                  String settings = "";
                  for (ElementIterator i = ((Element)_savedSettings.get(key)).iterator(); i.hasNext();)
                     settings = settings + i.next().stringValue() + "\n";
                  eventOccurred(this,settings,0);
                  break;
               }
            }
         }
      }
      else
      {
         // The user selected temporary for the first time -- launch a dialog to edit it
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               // Deferred with invokeLater, so the dialog opens after the combo box has finished
               // dispatching this action.
               if (onEdit(true))
               {
                  _temporaryEdited = true;
                  _currentSelection = FILTERS_TEMPORARY;
                  _editButton.setEnabled(true);
               }
               else
               {
                  // Reset to initial selection
                  _filters.removeActionListener(FilterSelectionPanel.this);
                  // The previous choice is restored with the listener detached, so the revert does
                  // not re-enter actionPerformed and reopen the dialog.
                  _filters.setSelectedItem(_currentSelection);
                  _filters.addActionListener(FilterSelectionPanel.this);
               }
            }
         });
      }
   }


   // implements EventListener
   public void event(String who, String what, Element data)
   {
      // Note which filter the user had selected (if any) before repopulating the list
      String selection = (String)_filters.getSelectedItem();
      // The shown display name is mapped back to its key, and that key's name is then read from
      // the new data, so a renamed filter stays selected. If that read fails with
      // ObjectStoreException, null makes the list fall back to None.
      String selectionName;
      if (selection.equals(FILTERS_NONE) || selection.equals(FILTERS_TEMPORARY))
      {
         selectionName = selection;
      }
      else
      {
         selectionName = "";
         for (Enumeration keys = _savedFilters.keys(); keys.hasMoreElements() && selectionName == "";)
         {
            String key = (String)keys.nextElement();
            if (_savedFilters.get(key).equals(selection))
               selectionName = key;
         }
         try
         {
            selectionName = data.getChild(selectionName).getChild("name").stringValue();
         }
         catch (ObjectStoreException ose)
         {
            selectionName = null;
         }
      }
      // Both tables are refilled from every child of data, each child carrying a name and a
      // settings child. This runs on the calling thread, while the list itself is rebuilt later on
      // the Swing thread.
      _savedFilters.clear();
      _savedSettings.clear();
      for (Enumeration names = data.getChildNames(); names.hasMoreElements();)
      {
         String name = (String)names.nextElement();
         _savedFilters.put(name,data.getChild(name).getChild("name").stringValue());
         _savedSettings.put(name,data.getChild(name).getChild("settings"));
      }
      final String display = selectionName;
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            // Detached while the model is emptied and refilled, so the selection changes in
            // between fire nothing here.
            _filters.removeActionListener(FilterSelectionPanel.this);

            SortedListModel model = (SortedComboBoxModel)_filters.getModel();
            model.removeAllItems();
            model.addItem(FILTERS_NONE);
            model.addItem(FILTERS_TEMPORARY);

            for (Enumeration names = _savedFilters.elements(); names.hasMoreElements();)
               model.addItem(names.nextElement());

            // The temporary entry is reselected silently, so it neither reopens the dialog nor
            // re-sends its settings. Any other choice is made with the listener attached, which
            // lets actionPerformed send the settings of the filter now current.
            if ((display != null) && display.equals(FILTERS_TEMPORARY))
            {
               _filters.setSelectedItem(display);
               _filters.addActionListener(FilterSelectionPanel.this);
            }
            else
            {
               _filters.addActionListener(FilterSelectionPanel.this);
               _filters.setSelectedItem((display != null) ? display : FILTERS_NONE);
            }
         }
      });
   }


   public void initialize()
   {
      try
      {
         try
         {
            // The privilege is granted if getPrivilege succeeds for the user, or failing that for
            // the first group returned by getGroups. A MethodException at both levels, or no
            // groups, means denied, and a RuleException from GetCurrentUser grants it.
            String user = _conduit.callRule("GetCurrentUser").stringValue();
            try
            {
               _conduit.callMethod(user, "getPrivilege", new ListElem().add("Filters"));
               _hasFiltersPrivilege = true;
            }
            catch (MethodException me)
            {
               Element groups = _conduit.callMethod(user, "getGroups");
               if (groups.getNumChildren() > 0)
               {
                  try
                  {
                     _conduit.callMethod(groups.getChild(0).stringValue(),"getPrivilege", new ListElem().add("Filters"));
                     _hasFiltersPrivilege = true;
                  }
                  catch (MethodException mee)
                  {
                     _hasFiltersPrivilege = false;
                  }
               }
               else
               {
                  _hasFiltersPrivilege = false;
               }
            }
         }
         catch (RuleException re)
         {
            _hasFiltersPrivilege = true;
         }

         _persistentGlobalData = _conduit.callRule("GetPersistentData",new ListElem().add("global")).stringValue();
         // The observer is registered before the first read, and that read is pushed through event
         // just like later notifications.
         _conduit.addObserver(_persistentGlobalData,"MarkVision.Filters",this);
         try
         {
            Element data = _conduit.callMethod(_persistentGlobalData,"getData",new ListElem().add("MarkVision").add("Filters"));
            event(_persistentGlobalData,"MarkVision.Filters",data);
         }
         catch (MethodException me)
         {
            // No global filters
         }

         _persistentUserData = _conduit.callRule("GetPersistentData",new ListElem().add("user")).stringValue();
         try
         {
            // Read from the same MarkVision and FilterSelectionPanel path that onEdit writes to.
            Element data = _conduit.callMethod(_persistentUserData,"getData",new ListElem().add("MarkVision").add("FilterSelectionPanel"));
            _temporarySettings = data.stringValue();
         }
         catch (MethodException me)
         {
            // No temporary filters
         }
      }
      catch (OutputConduitException oce)
      {
         // A conduit failure in any of these steps disables the whole panel, with the change
         // queued on the Swing thread.
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               setEnabled(false);
            }
         });
      }
   }


   public void setEnabled(boolean newValue)
   {
      super.setEnabled(newValue);
      _filterLabel.setEnabled(newValue);
      _filters.setEnabled(newValue);
      // Unlike actionPerformed, this also requires the privilege for the temporary entry.
      _editButton.setEnabled(newValue && !_currentSelection.equals(FILTERS_NONE) && _hasFiltersPrivilege);
   }


   public void shutDown()
   {
      try
      {
         // Uses the same object, topic and listener that initialize registered.
         _conduit.removeObserver(_persistentGlobalData,"MarkVision.Filters",this,new RemoveObserverAdapter());
      }
      catch (NullPointerException npe)
      {
         // If we never got to initialize this may happen.
      }
   }


   protected boolean onEdit(boolean enableOk)
   {
      // Returns true only when a dialog is confirmed. enableOk is true for the first temporary
      // edit and false from the edit button, and it reaches the temporary dialog as EnableOk.
      String selection = (String)_filters.getSelectedItem();
      if (selection.equals(FILTERS_TEMPORARY))
      {
         // Construct a filter panel
         Hashtable panelBeanHash = new Hashtable(3);
         panelBeanHash.put("Settings",_temporarySettings);
         panelBeanHash.put("LoadAndSave",new Boolean(true));
         panelBeanHash.put("EnableOk",new Boolean(enableOk));
         panelBeanHash.put("AllowFalse",new Boolean(false));

         // The top-level ancestor is cast to JFrame, or otherwise to JDialog, so the panel must
         // sit inside one of those when editing.
         Container ancestor = getTopLevelAncestor();
         FilterDialog dialog =
             (ancestor instanceof JFrame) ?
                 new FilterDialog(_conduit, (JFrame) ancestor, FILTERS_TEMPORARY, panelBeanHash,"tips_folder_filter") :
                 new FilterDialog(_conduit, (JDialog) ancestor, FILTERS_TEMPORARY, panelBeanHash, "tips_folder_filter");
         dialog.show();
         if (dialog.okPressed())
         {
            // Save this as the new temporary filters
            _temporarySettings = dialog.getFilters();
            // The settings are stored through a MethodAdapter and then applied at once by sending
            // them with code 0.
            _conduit.callMethod(_persistentUserData,"putData",new ListElem().add("MarkVision").add("FilterSelectionPanel").add(_temporarySettings),new MethodAdapter());
            eventOccurred(this,new String(_temporarySettings),0);
            return true;
         }
      }
      else
      {
         // The key of the filter we're editing
         String key = null;

         for (Enumeration keys = _savedFilters.keys(); keys.hasMoreElements();)
         {
            String name = (String)keys.nextElement();
            if (_savedFilters.get(name).equals(selection))
            {
               key = name;
               break;
            }
         }

         // No saved filter matches the selection
         if (key == null)
            return false;

         // A saved filter is edited in a FilterPanel proxy targeted at its key with Apply off, and
         // this panel registers for dialog events 4 through 8, 11 and 12.
         Hashtable pbh = new Hashtable(2);
         pbh.put("Target",key);
         pbh.put("Apply",new Boolean(false));

         Container ancestor = getTopLevelAncestor();
         MVDialog dialog =
            (ancestor instanceof JFrame) ?
               new MVDialog((JFrame)ancestor,_conduit,_conduit.requestVisualProxy("clientui.filter.FilterPanel",pbh), 0) :
               new MVDialog((JDialog)ancestor,_conduit,_conduit.requestVisualProxy("clientui.filter.FilterPanel",pbh), 0);
         for(int loop = 4; loop <= 8; loop++)
         {
            dialog.registerForEvent(loop,this);
         }

         dialog.registerForEvent(11,this);
         dialog.registerForEvent(12,this);
         dialog.show();

         if (dialog.okPressed())
            return true;
      }

      return false;
   }


   /**
    * Lays out the label, the stretching combo box and the fixed-size edit button in one GridBag
    * row.
    */
   public FilterSelectionPanel(OutputConduit conduit)
   {
      // Invoke the super constructor
      super(conduit);

      // Populate the main panel
      setLayout(new GridBagLayout());
      setBorder(BorderFactory.createEmptyBorder(5,5,5,0));
      setBackground(Color.white);
      GridBagConstraints gridbag = new GridBagConstraints();
      gridbag.anchor = GridBagConstraints.WEST;
      gridbag.insets = new Insets(0,0,0,5);
      gridbag.weighty = 1.0;
      gridbag.gridy = 0;

      // Add the 'Filter' label
      _filterLabel = new JLabel(VisualProxy._labels.getString("Filter"));
      gridbag.weightx = 0.0;
      gridbag.gridx = 0;
      add(_filterLabel,gridbag);

      // Add the combo box
      _filters.setMinimumSize(_filters.getMinimumSize());
      _filters.setPreferredSize(_filters.getPreferredSize());
      SortedListModel model = (SortedComboBoxModel)_filters.getModel();
      model.addItem(FILTERS_NONE);
      model.addItem(FILTERS_TEMPORARY);
      // None is selected before this panel starts listening, so construction fires no filter
      // event.
      _filters.setSelectedItem(FILTERS_NONE);
      _filters.addActionListener(this);
      _filters.getAccessibleContext().setAccessibleName("FilterComboBox");
      gridbag.weightx = 1.0;
      gridbag.gridx++;
      gridbag.fill = GridBagConstraints.HORIZONTAL;
      add(_filters,gridbag);

      // Add the edit button
      _editButton = new JButton(_filtersIcon);
      _editButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // The result is ignored here; for the temporary filter, onEdit sends the new settings
            // itself.
            onEdit(false);
         }
      });
      _editButton.setPreferredSize(new Dimension(28,25));
      _editButton.setToolTipText(VisualProxy._labels.getString("EditFilter"));
      // Stays disabled until actionPerformed or setEnabled finds an editable selection.
      _editButton.setEnabled(false);
      _editButton.getAccessibleContext().setAccessibleName("EditFilterButton");
      gridbag.weightx = 0.0;
      gridbag.gridx++;
      gridbag.fill = GridBagConstraints.NONE;
      add(_editButton,gridbag);
   }
}
