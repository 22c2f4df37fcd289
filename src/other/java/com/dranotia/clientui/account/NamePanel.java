/*
 * Builds and drives a Swing form for adding or editing either a user account or a user group,
 * chosen by the "type" entry of the hashtable given to the constructor. The constructor lays out
 * the widgets for that mode. initialize registers observers on the conduit and fills the fields
 * with current or generated values. event keeps the fields and the group combo box in step with
 * remote changes, handing widget updates to the Swing thread with invokeLater. Text edits and
 * combo selections go through changedUpdate, which recomputes the completion flag. synchronize
 * posts one conduit job that picks a free name, creates or renames the object and applies every
 * dependent change under a single SynchronizationMonitor.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.AddObserverException;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.IndicatorLight;
import com.dranotia.util.LimitedWidthComboBox;
import com.dranotia.util.MVPHelpButton;
import com.dranotia.util.SortedComboBoxModel;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.StringElem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The three listener roles split the traffic: conduit callbacks arrive in event, text edits in the
 * DocumentListener methods, and combo box selections in actionPerformed.
 */
public class NamePanel extends MVPanel implements EventListener, DocumentListener, ActionListener
{
   /**
    * Account-mode name field; its "OriginalName" client property holds the last name loaded from
    * the conduit, and synchronizeAccounts compares against it to decide whether a rename call is
    * needed.
    */
   JTextField _name = new JTextField(25);
   /**
    * Group-mode counterpart of _name; its "OriginalName" client property plays the same role for
    * synchronizeGroups.
    */
   JTextField _nameGroup = new JTextField(25);
   /**
    * The password and confirmation fields are compared after trimming in changedUpdate, and only
    * _password is sent on apply.
    */
   JPasswordField _password = new JPasswordField(25);
   JPasswordField _confirmPassword = new JPasswordField(25);
   /**
    * Shows group display names in sorted order; the "OriginalGroup" client property holds the
    * group object id the account had when loaded, or the literal "None".
    */
   LimitedWidthComboBox _group = new LimitedWidthComboBox(new SortedComboBoxModel());
   /**
    * Maps group object id to display name. The combo box holds only names, so actionPerformed and
    * synchronizeAccounts search this table by value to get the id back.
    */
   Hashtable _groups = new Hashtable(20);
   /**
    * _privilege and _device come from the hashtable passed to synchronize; _memberProxy is
    * requested in buildGroupsPanel and used only in group mode.
    */
   VisualProxy _privilege, _device, _memberProxy;
   
   Vector _namePanelListeners = new Vector();
   /**
    * Created only by buildAccountsPanel, so it stays null in group mode; changedUpdate reads its
    * color only once _name has text, which group mode never fills.
    */
   IndicatorLight _light;
   
   /**
    * When an edited account already has a password, both password fields are filled with this
    * constant, and on apply the password is sent only if the field no longer equals it.
    */
   static String PASSWORD_PLACEHOLDER = "!@#$%!@#$%";
   
   /**
    * Holds 9 until changedUpdate finds the required fields filled, then 10; the same value is
    * passed to eventOccurred each time it is recomputed.
    */
   private int _basicInformationFlag = 9;
   
   public int getBasicInformationPanelComplete()
   {
      return _basicInformationFlag;
   }
   
   /**
    * Exceptions from the conduit are swallowed here, so a failed call simply leaves the fields as
    * far as they were filled.
    */
   public void initialize()
   {
      try
      {
         if(_accountsOrGroups.equals("account"))
            initializeAccounts();
         else if(_accountsOrGroups.equals("group"))
            initializeGroups();
      }
      catch(MethodException me)
      {
      }
      catch(AddObserverException ae)
      {
      }
   }

   /**
    * Either "account" or "group", copied from the constructor hashtable; every dispatching method
    * checks it first.
    */
   private String _accountsOrGroups;
   /**
    * Object id of the container that owns users and groups; it is the target of getUsers,
    * getGroups, newUser, newGroup, renameUser and renameGroup.
    */
   String _accountsObject;
   /**
    * Id of the account being edited; in Add mode it stays null until synchronizeAccounts stores
    * the id returned by newUser.
    */
   String _accountElement;
   /**
    * Id of the group being edited; in Add mode buildGroupsPanel sets it to "NewGroup" until
    * synchronizeGroups stores the id returned by newGroup.
    */
   String _groupElement;
   private Hashtable _hash;
   
   private Hashtable _accountsOrGroupsHash;
   
   /**
    * Either "Add" or "Edit"; decides which observers are registered and whether apply creates or
    * renames.
    */
   String _addOrEdit;
   
   private String _persistentData;
   
   public void synchronize(SynchronizationListener sl, Hashtable hash)
   {
      if(_accountsOrGroups.equals("account"))
         synchronizeAccounts(sl, hash);
      else if(_accountsOrGroups.equals("group"))
         synchronizeGroups(sl, hash);
   }
   
   /**
    * Removes the observers registered for the current mode and operation; any exception, including
    * a NullPointerException from an id that was never set, is swallowed so shutDown never throws
    * to its caller.
    */
   public void shutDown()
   {
      super.shutDown();
      try
      {
         // One adapter instance is shared by all removals in this call.
         RemoveObserverAdapter roa = new RemoveObserverAdapter();
         if(_accountsOrGroups.equals("account"))
         {
            // Edit mode watched the account itself; Add mode watched the container for newUser
            // instead, so only the matching set is removed.
            if(_addOrEdit.equals("Edit"))
            {
               _conduit.removeObserver(_accountsObject, "removeUser", this, roa);
               _conduit.removeObserver(_accountElement, "setName", this, roa);
               _conduit.removeObserver(_accountElement, "addGroup", this, roa);
               _conduit.removeObserver(_accountElement, "removeGroup", this, roa);
            }
            else
               _conduit.removeObserver(_accountsObject, "newUser", this, roa);
            
            _conduit.removeObserver(_accountsObject, "newGroup", this, roa);
            _conduit.removeObserver(_accountsObject, "removeGroup", this, roa);
            _conduit.removeObserver(_accountsObject, "renameGroup", this, roa);
         }
         else if(_accountsOrGroups.equals("group"))
         {
            _conduit.removeObserver(_accountsObject, "newGroup", this, roa);
            _conduit.removeObserver(_accountsObject, "removeGroup", this, roa);
            _conduit.removeObserver(_accountsObject, "renameGroup", this, roa);
            _conduit.removeObserver(_persistentData, "MarkVision.PersonalSettings.ConfirmGroupDeletion", this, new RemoveObserverAdapter());
            
            if(_addOrEdit.equals("Edit"))
            {
               _conduit.removeObserver(_groupElement, "setName", this, roa);
               _conduit.removeObserver(_accountsObject, "removeGroup", this, roa);
            }
            else
               _conduit.removeObserver(_accountsObject, "newGroup", this, roa);
         }
      }
      catch(java.lang.NullPointerException npe)
      {
      }
      catch(Exception e){}
   }
   
   /**
    * Called with a null event by actionPerformed and the initializers, so the event argument is
    * never read. Example: password "abc" and confirmation "abc " trim to equal strings, the light
    * turns green, and with name "Bob" the flag becomes 10.
    */
   public void changedUpdate(DocumentEvent e)
   {
      if (_password.getText().trim().equals(_confirmPassword.getText().trim()))
      {
         if(_light != null)
            _light.setColor(Color.green);
      }
      else
      {
         if(_light != null)
            _light.setColor(Color.red);
      }
      
      // In account mode both a name and matching passwords are required for 10; in group mode a
      // non-empty group name alone is enough.
      if(_name.getText().trim().length() > 0 && _light.getColor() == Color.green)
      {
         _basicInformationFlag = 10;
         eventOccurred(this, new String(), 10);
      }
      else if(_nameGroup.getText().trim().length() > 0)
      {
         _basicInformationFlag = 10;
         eventOccurred(this, new String(), 10);
         }
      else
      {
         _basicInformationFlag = 9;
         eventOccurred(this, new String(), 9);
      }
   }

   /**
    * Insertions and removals are handled exactly like attribute changes, so every keystroke
    * recomputes the flag.
    */
   public void insertUpdate(DocumentEvent e)
   {
      changedUpdate(e);
   }
   
   public void removeUpdate(DocumentEvent e)
   {
      changedUpdate(e);
   }
   
   private String _groupName;
   
   /**
    * Holds the object id of the chosen group, or "None"; synchronizeAccounts resets it to "None"
    * after posting its job.
    */
   public String getSelectedGroup()
   {
      return _groupName;
   }
   
   public void setSelectedGroup(String s)
   {
      _groupName = s;
   }

   /**
    * Turns the selected display name back into a group id by scanning _groups by value. Example:
    * with _groups holding g7 -> "Sales", choosing "Sales" makes g7 the selected group.
    */
   public void actionPerformed(ActionEvent e)
   {
      String s = (String) _group.getSelectedItem();
      // The "None" entry is the localized label added by buildAccountsPanel, so it is compared
      // against the same label text.
      if(!s.equals(VisualProxy._labels.getString("None")))
      {
         // If two ids share a display name, the first one returned by the enumeration wins because
         // of the break.
         Enumeration en = _groups.keys();
         while(en.hasMoreElements())
         {
            String key = (String) en.nextElement();
            if(s.equals(_groups.get(key)))
            {
               setSelectedGroup(key);               
               Hashtable groups = new Hashtable(1);
               groups.put("Group", key);
               break;
            }
         }
      }
      else
      {
         Hashtable groups = new Hashtable(1);
         groups.put("Group", "None");
         setSelectedGroup("None");
      }
     // The selection affects nothing in the flag rules, but recomputing keeps the reported state
     // current.
     changedUpdate(null);
   }
   
   /**
    * Dispatches on mode and method name. The oid is checked only for the account's own
    * removeGroup; the other branches go by method name and data, and data may be null when
    * initialize replays removeGroup.
    */
   public void event(final String oid, String method, final Element data)
   {
      if(_accountsOrGroups.equals("account"))
      {
         if(method.equals("setName"))
         {
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  // The listener is detached while the text is set so this programmatic fill does
                  // not run changedUpdate; the loaded name is also recorded as the original for
                  // rename detection.
                  _name.getDocument().removeDocumentListener(NamePanel.this);
                  _name.setText(data.stringValue());
                  _name.putClientProperty("OriginalName", data.stringValue());
                  _name.getDocument().addDocumentListener(NamePanel.this);
                  _name.setEnabled(true); 
               }
            });
         }
         
         else if(method.equals("addGroup"))
         {
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {  
                  // Here data is a group id; the selection changes only if that id is already in
                  // _groups, but OriginalGroup is recorded either way.
                  String group = data.stringValue();
                  _group.removeActionListener(NamePanel.this);
                  if(_groups.containsKey(group))
                     _group.setSelectedItem(_groups.get(group));
                  _group.putClientProperty("OriginalGroup", group);
                  _group.addActionListener(NamePanel.this);
                  _group.setEnabled(true);
               }
            });
         }
         else if(_accountElement != null && _accountElement.equals(oid) && method.equals("removeGroup")) {
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  _group.removeActionListener(NamePanel.this);
                  _group.setSelectedItem(VisualProxy._labels.getString("None"));
                  _group.putClientProperty("OriginalGroup", "None");
                  _group.addActionListener(NamePanel.this);
                  _group.setEnabled(true);
            }
         });
         } else if(method.equals("newGroup")) {
            // The display name has to be fetched with a conduit call, so the lookup runs inside a
            // posted conduit job and only the widget update is handed to the Swing thread.
            _conduit.post(new Runnable() {
               public void run() {
                  final String group = data.stringValue();
                  try {
                     final String groupName = _conduit.callMethod(group, "getName").stringValue();
                     // Add the new group to the combo box
                     SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                           _group.removeActionListener(NamePanel.this);
                           ((SortedComboBoxModel)_group.getModel()).addItem(groupName);
                           _group.addActionListener(NamePanel.this);
                           _groups.put(group, groupName);
                        }
                     });
                  } catch(MethodException me) {
                     // Silently fail if we can't get the group name
                  }
               }
            });
         } else if(method.equals("removeGroup") && data != null) {
            final String group = data.stringValue();
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  _group.removeActionListener(NamePanel.this);
                  ((SortedComboBoxModel)_group.getModel()).removeItem(_groups.get(group));
                  _group.addActionListener(NamePanel.this);
                  _groups.remove(group);
               }
            });
         }
         else if(method.equals("renameGroup")) {
            // Child 0 is used as the _groups key, so it is a group id (initialize passes the id
            // there), and child 1 is the new display name.
            final String oldName = data.getChild(0).stringValue();
            final String newName = data.getChild(1).stringValue();
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  _group.removeActionListener(NamePanel.this);
                  String currentSelection = (String)_group.getSelectedItem();

                  SortedComboBoxModel model = (SortedComboBoxModel)_group.getModel();

                  // Example: with g7 -> "Sales" selected and a rename to "Sales EU", "Sales" is
                  // removed, the selection is carried to "Sales EU", which is then added, and g7
                  // is mapped to "Sales EU". An id not yet in the map, as during the initial load,
                  // just adds the name.
                  if(_groups.containsKey(oldName)) {
                     String oldDisplayName = (String)_groups.get(oldName);
                     model.removeItem(oldDisplayName);
                     if(oldDisplayName.equals(currentSelection)) {
                        currentSelection = newName;
                     }
                  } else if(oldName.equals(_group.getClientProperty("OriginalGroup"))) {
                     currentSelection = newName;
                  }

                  model.addItem(newName);

                  // Removing the selected item can move the selection, so the remembered choice is
                  // set again after the model changes.
                  _group.setSelectedItem(currentSelection);
                  _group.addActionListener(NamePanel.this);

                  _groups.put(oldName, newName);
               }
            });  
         }
         else if(method.equals("newUser"))
         {
            // Reacts only once this panel holds a real account id: the observer is removed so the
            // reaction happens at most once, and the new user's id is passed to eventOccurred with
            // code 1.
            if(_accountElement != null && !_accountElement.equals("NewAccount"))
            {
               _conduit.removeObserver(_accountsObject, "newUser", this, new RemoveObserverAdapter());
               SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     eventOccurred(NamePanel.this, data.stringValue(), 1);
                  }
               });
            }
         }
         else if(data!=null && _accountElement.equals(data.stringValue()))
            shutDown();
      }
      else if(_accountsOrGroups.equals("group"))
      {
         if(method.equals("setName"))
         {
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  _nameGroup.getDocument().removeDocumentListener(NamePanel.this);
                  _nameGroup.setText(data.stringValue());
                  _nameGroup.putClientProperty("OriginalName", data.stringValue());
                  _nameGroup.getDocument().addDocumentListener(NamePanel.this);
               }
            });
         }
         else if(method.equals("newGroup"))
         {
            // Same one-shot handling as newUser in account mode, gated on _groupElement having
            // left its "NewGroup" value.
            if(_addOrEdit.equals("Add") && !_groupElement.equals("NewGroup"))
            {
               _conduit.removeObserver(_accountsObject, "newGroup", this, new RemoveObserverAdapter());
               SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                      eventOccurred(NamePanel.this, data.stringValue(), 1);
                  }
               });
            }
         }
         else if(_groupElement.equals(data.stringValue()))
         {
            shutDown();
         }
      }
   }
   
   /**
    * Covers the account-mode widgets as well as the panel itself.
    */
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);
      _name.setEnabled(enabled);
      _password.setEnabled(enabled);
      _confirmPassword.setEnabled(enabled);
      _group.setEnabled(enabled);
   }
   
   /**
    * Expects "type" mapped to "account" or "group", and under that key a hashtable with
    * "operation", "accountsObject" and, for Edit, "accountElement" or "groupElement". The element
    * id is read before the panel is built because buildGroupsPanel needs _groupElement, while
    * _accountsObject is only assigned afterwards.
    */
   public NamePanel(OutputConduit oc, Hashtable hash)
   {
      super(oc);

      _hash = hash;
      //Accounts Panel or GroupsPanel
      _accountsOrGroups = (String) _hash.get("type");
      if(_accountsOrGroups.equals("account"))
      {
         _accountsOrGroupsHash = (Hashtable) _hash.get("account");
         _addOrEdit = (String) _accountsOrGroupsHash.get("operation");
         if(_addOrEdit.equals("Edit"))
            _accountElement = (String) _accountsOrGroupsHash.get("accountElement");
         buildAccountsPanel();
      }
      else if(_accountsOrGroups.equals("group"))
      {
         _accountsOrGroupsHash = (Hashtable) _hash.get("group");
         _addOrEdit = (String) _accountsOrGroupsHash.get("operation");
         if(_addOrEdit.equals("Edit"))
            _groupElement = (String) _accountsOrGroupsHash.get("groupElement");
         buildGroupsPanel();
      }
      
      _accountsObject = (String) _accountsOrGroupsHash.get("accountsObject");
   }

   /**
    * Order matters: group observers are added and every existing group is loaded into the combo
    * box before the account's own group is selected, because addGroup can select only ids already
    * in _groups.
    */
   void initializeAccounts() throws MethodException, AddObserverException
   {
      // Get a list of groups.
      ElementIterator i;
      Element groups;
      final Element data;
      _conduit.addObserver(_accountsObject, "newGroup", this);
      _conduit.addObserver(_accountsObject, "removeGroup", this);
      _conduit.addObserver(_accountsObject, "renameGroup", this);
      groups = _conduit.callMethod(_accountsObject, "getGroups", new ListElem());
      i = groups.iterator();
      while (i.hasNext())
      {
         String group = (String)i.next().stringValue();
         // Each existing group is replayed as a renameGroup of (id, name); since the id is not yet
         // in _groups, the handler just adds the name and records the mapping.
         event(_accountsObject, "renameGroup", new ListElem().add(group).add(_conduit.callMethod(group, "getName")));
      }
      
      if (_addOrEdit.equals("Edit"))
      {
         _conduit.addObserver(_accountsObject, "removeUser", this);
         _conduit.addObserver(_accountElement, "setName", this);
         _conduit.addObserver(_accountElement, "addGroup", this);
         _conduit.addObserver(_accountElement, "removeGroup", this);
      }
      else
         _conduit.addObserver(_accountsObject, "newUser", this);

      // Add mode starts from a generated unused name and an empty group selection.
      if (_addOrEdit.equals("Add"))
      {
         event(_accountElement, "setName", new StringElem(getUniqueName()));
         event(_accountElement, "removeGroup", null);
      }
      else
      {
         event(_accountElement, "setName", _conduit.callMethod(_accountElement, "getName"));
         // The stored password is fetched only to decide whether the fields show the constant or
         // stay empty; its text is never put in a field.
         String password = _conduit.callMethod(_accountElement, "getPassword").stringValue();

         SwingUtilities.invokeLater(
               new Runnable() {
                   public void run() {
                  _password.getDocument().removeDocumentListener(NamePanel.this);
                  _password.setText(password.length() > 0 ? PASSWORD_PLACEHOLDER : "");
                  _password.getDocument().addDocumentListener(NamePanel.this);

                  _confirmPassword.getDocument().removeDocumentListener(NamePanel.this);
                  _confirmPassword.setText(password.length() > 0 ? PASSWORD_PLACEHOLDER : "");
                  _confirmPassword.getDocument().addDocumentListener(NamePanel.this);
                  }
               }
         );

         data = _conduit.callMethod(_accountElement, "getGroups");
         // Only the first group returned is shown, so the form represents at most one group per
         // account.
         if (data.getNumChildren() > 0)
            event(_accountElement, "addGroup", data.getChild(0));
         else
            event(_accountElement, "removeGroup", null);

         }

      // invokeLater runs tasks in order, so this runs after the fill tasks queued above and the
      // flag is computed from the loaded values.
      SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               _name.selectAll();
               _name.requestFocus();
               changedUpdate(null);
            }
         });
   }
   
   /**
    * Edit mode watches the group's own name and the container's removals; Add mode watches for the
    * newGroup callback that follows creation.
    */
   void initializeGroups() throws MethodException, AddObserverException
   {
      if(_addOrEdit.equals("Edit"))
      {
         _conduit.addObserver(_accountsObject, "removeGroup", this);
         _conduit.addObserver(_groupElement, "setName", this);
      }
      else
         _conduit.addObserver(_accountsObject, "newGroup", this);
      
      if(_addOrEdit.equals("Add"))
      {
         String newGroup;
         if(_addOrEdit.equals("Add"))
            newGroup = getUniqueGroupName();
         else
         {
            newGroup = _conduit.callMethod(_groupElement, "getName").stringValue();
            newGroup = MessageFormat.format(VisualProxy._labels.getString("CopyOfX"), newGroup);
         }
         // In Add mode the field starts with a generated unused name, and code 10 is reported
         // right after because a non-empty group name already completes this mode.
         event(_groupElement, "setName", new StringElem(newGroup));
         SwingUtilities.invokeLater(
            new Runnable()
            {
               public void run()
               {
                  changedUpdate(null);
                  eventOccurred(NamePanel.this, new String(), 10);
               }
            }
         );
      }
      else
         event(_groupElement, "setName", _conduit.callMethod(_groupElement, "getName"));
      // Queued after the name fill so the selection, focus and flag apply to the loaded text.
      SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               _nameGroup.selectAll();
               _nameGroup.requestFocus();
               changedUpdate(null);
            }
         });
   }
   
   /**
    * Widget values are read on the calling thread, then one conduit job does the work. The monitor
    * counts outstanding operations: incrementCalls before each one, a success or failure report
    * for each, and finalCall once all are issued.
    */
   void synchronizeAccounts(SynchronizationListener s, Hashtable hash)
   {
      _privilege = (PrivilegePanel)hash.get("Privilege");
      _device = (DeviceAccessPanel)hash.get("DeviceAccess");
      final String name = _name.getText().trim();
      final SynchronizationMonitor sm = new SynchronizationMonitor(this, s,
          VisualProxy._labels.getString("ApplyingUserAccountChanges") + ": " + name,
            VisualProxy._labels.getString("FinishedApplyingUserAccountChanges") + ": " + name,
                VisualProxy._labels.getString("ErrorApplyingUserAccountChanges") + ": " + name);
      _conduit.post(new Runnable()
      {
         public void run()
         {
            // Check to see if the name has changed.
            if (_addOrEdit.equals("Add") || !_name.getClientProperty("OriginalName").equals(name))
               try
               {
                  // Append a (2), (3), etc. as necessary.
                  sm.incrementCalls();
                  // Exclusions are the names of every other user plus the admin's name. Example:
                  // typing "Bob" while "Bob" and "Bob (2)" exist yields "Bob (3)".
                  Element accounts = _conduit.callMethod(_accountsObject, "getUsers");
                  Vector exclusions = new Vector(accounts.getNumChildren(), 1);
                  ElementIterator ei = accounts.iterator();
                  while (ei.hasNext())
                  {
                     String account = ei.next().stringValue();
                     if (_addOrEdit.equals("Add") || !_accountElement.equals(account))
                        exclusions.addElement(_conduit.callMethod(account, "getName").stringValue());
                  }
                  
                  exclusions.addElement(_conduit.callMethod(_conduit.callMethod(_accountsObject, "getAdmin").stringValue(), "getName").stringValue());
                  String root = name, trial = name;
                  int counter = 0, number = 2;
                  while (exclusions.contains(trial))
                  {
                     trial = root + " (" + number + ")";
                     number++;
                  }
                  
                  if (_addOrEdit.equals("Add"))
                  {
                     // newUser returns the new account's id, which every later step in this job
                     // targets, so it must run first; success is reported to the monitor directly
                     // because the call has already returned.
                     _accountElement = _conduit.callMethod(_accountsObject, "newUser", new ListElem().add(trial)).stringValue();
                     final String name = trial;
                     SwingUtilities.invokeLater(
                        new Runnable()
                        {
                           public void run()
                           {
                              Hashtable changedAccount = new Hashtable(1);
                              changedAccount.put("Account", _accountElement);
                              changedAccount.put("Name", name);
                           }
                        }
                     );
                     sm.methodSucceeded(null, null, null, null);
                  }
                  else
                     _conduit.callMethod(_accountsObject, "renameUser", new ListElem().add(_accountElement).add(trial), sm);
               }
               catch (MethodException me)
               {
                  sm.methodFailed(me);
               }

            // Add or remove the user from the group.
            String group = (String) _group.getSelectedItem();
            String nuo = "None";
            if (!group.equals(VisualProxy._labels.getString("None")))
            {
               Enumeration en = _groups.keys();
               while (en.hasMoreElements())
               {
                  if (_groups.get(nuo = (String)en.nextElement()).equals(group))
                     break;
               }
            }

            String originalGroup = (String)_group.getClientProperty("OriginalGroup");
            // Example: an account loaded in g3 and now set to g7 gets removeGroup g3 and then
            // addGroup g7; in Add mode the original is "None", so only addGroup runs.
            if (_addOrEdit.equals("Add") || !nuo.equals(originalGroup))
            {
               if (!originalGroup.equals("None"))
               {
                  sm.incrementCalls();
                  _conduit.callMethod(_accountElement, "removeGroup", new ListElem().add(originalGroup), sm);
               }
               if (!nuo.equals("None"))
               {
                  sm.incrementCalls();
                  _conduit.callMethod(_accountElement, "addGroup", new ListElem().add(nuo), sm);
               }
            }
            
            // A new account has been created, we need to listen for new events
            if(_addOrEdit.equals("Add")) {
               try {
                  _conduit.addObserver(_accountsObject, "removeUser", NamePanel.this);
                  _conduit.addObserver(_accountElement, "setName", NamePanel.this);
                  _conduit.addObserver(_accountElement, "addGroup", NamePanel.this);
                  _conduit.addObserver(_accountElement, "removeGroup", NamePanel.this);   
               } catch (AddObserverException ae) {
                  // Squash this.
               }
            }
                

            // Synchronize the privilege panel.
            sm.incrementCalls();
            // The privilege panel is told the account id and the chosen group id before it applies
            // its own changes under the same monitor.
            Hashtable hash = new Hashtable(1);
            hash.put("targetAccount", _accountElement);
            hash.put("group", nuo);
            ((PrivilegePanel)_privilege).refresh(hash);
            ((PrivilegePanel)_privilege).synchronize(sm);

            // Synchronize the device access panel.
            sm.incrementCalls();
            hash = new Hashtable(1);
            hash.put("targetAccount", _accountElement);
            ((DeviceAccessPanel)_device).refresh(hash);
            ((DeviceAccessPanel)_device).synchronize(sm);

            // Set the password if this isn't an edit action or if the password
            // has been changed.
            String password = new String(_password.getPassword());
            // In Add mode the password is always sent, even when empty; in Edit mode only when the
            // field no longer holds the constant.
            if (_addOrEdit.equals("Add") || !password.equals(PASSWORD_PLACEHOLDER))
            {
               sm.incrementCalls();
               _conduit.callMethod(_accountElement, "setPassword", new ListElem().add(password), sm);
            }

            // Issued after every incrementCalls above so the monitor knows no further operations
            // will be counted.
            sm.finalCall();
         }
      });
      // These run right after posting, before the job has finished.
      setSelectedGroup("None");
      eventOccurred(this, new String(), 3);
   }
   
   /**
    * Mirrors synchronizeAccounts for a group; after the name step the member, privilege and device
    * access panels all receive the same "targetGroup" hashtable.
    */
   void synchronizeGroups(SynchronizationListener s, Hashtable hash)
   {
      _privilege = (PrivilegePanel)hash.get("Privilege");
      _device = (DeviceAccessPanel)hash.get("DeviceAccess");
      final String name = _nameGroup.getText().trim();
      final SynchronizationMonitor sm = new SynchronizationMonitor(this, s,
         VisualProxy._labels.getString("ApplyingUserGroupChanges") + ": " + name,
            VisualProxy._labels.getString("FinishedApplyingUserGroupChanges") + ": " + name,
                VisualProxy._labels.getString("ErrorApplyingUserGroupChanges") + ": " + name);
      _conduit.post(new Runnable()
      {
         public void run()
         {
            // Check to see if the name has changed.
            if (_addOrEdit.equals("Add") || !_nameGroup.getClientProperty("OriginalName").equals(name))
               try
               {
                  // Append a (2), (3), etc. as necessary.
                  sm.incrementCalls();
                  Element groups = _conduit.callMethod(_accountsObject, "getGroups");
                  Vector exclusions = new Vector(groups.getNumChildren(), 1);
                  ElementIterator ei = groups.iterator();
                  while (ei.hasNext())
                  {
                     String group = ei.next().stringValue();
                     if (_addOrEdit.equals("Add") || !_group.equals(group))
                        exclusions.addElement(_conduit.callMethod(group, "getName").stringValue());
                  }
                  String root = name, trial = name;
                  int counter = 0, number = 2;
                  // Example: a new group named "Team" while "Team" exists becomes "Team (2)".
                  while (exclusions.contains(trial))
                  {
                     trial = root + " (" + number + ")";
                     number++;
                  }
                  if (_addOrEdit.equals("Add"))
                  {
                     // The new id replaces "NewGroup", and the observers are added right away so
                     // later renames or removal of this group reach event.
                     _groupElement = _conduit.callMethod(_accountsObject, "newGroup", new ListElem().add(trial)).stringValue();
                     
                     // Listen for removal and renaming of the new group.
                     try
                     {
                        _conduit.addObserver(_accountsObject, "removeGroup", NamePanel.this);
                        _conduit.addObserver(_groupElement, "setName", NamePanel.this);
                     }
                     catch (AddObserverException ae)
                     {
                        // Squash this.
                     }
                     
                     final String name = trial;
                     SwingUtilities.invokeLater(
                        new Runnable()
                        {
                           public void run()
                           {
                              Hashtable changedAccount = new Hashtable(1);
                              changedAccount.put("Group", _groupElement);
                              changedAccount.put("Name", name);
                           }
                        }
                     );
                     sm.methodSucceeded(null, null, null, null);
                  }
                  else
                     _conduit.callMethod(_accountsObject, "renameGroup", new ListElem().add(_groupElement).add(trial), sm);
               }
               catch (MethodException me)
               {
                  sm.methodFailed(me);
               }
            
            // Synchronize the member panel.
            sm.incrementCalls();
            // The hashtable is built after the name step, so in Add mode it carries the newly
            // created id.
            Hashtable hash = new Hashtable(1);
            hash.put("targetGroup", _groupElement);
            ((MemberPanel)_memberProxy).refresh(hash);
            ((MemberPanel)_memberProxy).synchronize(sm);
            
            // Synchronize the privilege panel.
            sm.incrementCalls();
            ((PrivilegePanel)_privilege).refresh(hash);
            ((PrivilegePanel)_privilege).synchronize(sm);
            
            // Synchronize the device access panel.
            sm.incrementCalls();
            ((DeviceAccessPanel)_device).refresh(hash);
            ((DeviceAccessPanel)_device).synchronize(sm);

            // Issued last so the monitor has counted all three panel synchronizations and the name
            // step.
            sm.finalCall();
         }
      });
   }
   
   /**
    * Formats the AccountX label with 1, 2, 3 and so on and returns the first result that no
    * existing user has. Example: if the texts for 1 and 2 are taken, the one for 3 is returned.
    * Each candidate is checked by a linear scan of the fetched names.
    */
   private String getUniqueName() throws MethodException
   {
      String baseName = VisualProxy._labels.getString("AccountX");
      String newAccountName;
      boolean nameMatches;
      int v = 1;
      java.util.List names = new LinkedList();
      ElementIterator i = _conduit.callMethod(_accountsObject, "getUsers").iterator();
      while (i.hasNext())
      {
         names.add(_conduit.callMethod(i.next().stringValue(), "getName").stringValue());
      }
      while (true)
      {
         newAccountName = MessageFormat.format(baseName, String.valueOf(v));
         nameMatches = false;
         Iterator i2 = names.iterator();
         while (i2.hasNext() && !nameMatches)
         {
            if (newAccountName.equals(i2.next()))
               nameMatches = true;
         }
         if (!nameMatches)
            return newAccountName;
         v++;
      }
   }

   /**
    * Same search as getUniqueName, over group names with the GroupX label.
    */
   private String getUniqueGroupName() throws MethodException
   {
      String baseName = VisualProxy._labels.getString("GroupX");
      String newGroupName;
      boolean nameMatches;
      int v = 1;
      java.util.List names = new LinkedList();
      ElementIterator i = _conduit.callMethod(_accountsObject, "getGroups").iterator();
      while (i.hasNext())
      {
         names.add(_conduit.callMethod(i.next().stringValue(), "getName").stringValue());
      }
      while (true)
      {
         newGroupName = MessageFormat.format(baseName, String.valueOf(v));
         nameMatches = false;
         Iterator i2 = names.iterator();
         while (i2.hasNext() && !nameMatches)
         {
            if (newGroupName.equals(i2.next()))
               nameMatches = true;
         }
         if (!nameMatches)
            return newGroupName;
         v++;
      }
   }

   /**
    * Lays out one GridBag row each for name, password and confirmation (the confirmation row adds
    * the indicator light), then the group selector, the required-fields note and a filler row
    * whose weighty pushes everything to the top.
    */
   private void buildAccountsPanel()
   {
      // We need a constraints object to use.
      setLayout(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.insets = new Insets(10, 10, 5 ,5);
      c.anchor = GridBagConstraints.NORTHWEST;
      
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 0;
      JLabel label = new JLabel("* " + VisualProxy._labels.getString("TypeInAccountName") + " :");
      label.setFont(new Font("", Font.BOLD, 12));
      add(label, c);
      c.gridx++;
      c.fill = GridBagConstraints.HORIZONTAL;
      _name.getDocument().addDocumentListener(this);
      // The preferred size is pinned to the minimum size so the layout does not stretch the field
      // beyond it.
      _name.setPreferredSize(_name.getMinimumSize());
      _name.setMinimumSize(_name.getMinimumSize());
      add(_name, c);
      c.gridx += 2;
      c.weightx = 0;
      add(new MVPHelpButton(_name, "AccountName"), c);
      c.gridx++;
      add(new JLabel(" "));

      c.gridx = 0;
      c.gridy++;
      c.weightx = 0;
      label = new JLabel(VisualProxy._labels.getString("TypeInPassword") + " :");
      add(label, c);
      c.gridx++;
      c.fill = GridBagConstraints.HORIZONTAL;
      _password.getDocument().addDocumentListener(this);
      _password.getAccessibleContext().setAccessibleName("PasswordTextField");
      _password.setPreferredSize(_password.getMinimumSize());
      _password.setMinimumSize(_password.getMinimumSize());
      add(_password, c);
      c.gridx += 2;
      c.weightx = 0;
      add(new MVPHelpButton(_name, "AccountPassword"), c);
      c.gridx++;
      add(new JLabel(" "));

      c.gridx = 0;
      c.gridy++;
      c.weightx = 0;
      label = new JLabel(VisualProxy._labels.getString("ConfirmNewPassword") + " :");
      add(label, c);
      c.gridx++;
      c.fill = GridBagConstraints.HORIZONTAL;
      _confirmPassword.getDocument().addDocumentListener(this);
      _confirmPassword.setPreferredSize(_confirmPassword.getMinimumSize());
      _confirmPassword.setMinimumSize(_confirmPassword.getMinimumSize());
      add(_confirmPassword, c);
      c.gridx++;
      c.weightx = 0;
      // Starts green because both password fields are empty and therefore equal.
      _light = new IndicatorLight(Color.green);
      add(_light, c);
      c.gridx++;
      add(new MVPHelpButton(_name, "AccountConfirmPassword"), c);
      c.gridx++;
      add(new JLabel(" "));
      _light.setColor(Color.green);
      
      c.gridx = 0;
      c.gridy += 2;
      c.weightx = 0;
      label = new JLabel(VisualProxy._labels.getString("BelongToWhichUserGroup") + " ? ");
      add(label, c);

      //Add labels and action
      SortedComboBoxModel scbm = (SortedComboBoxModel) _group.getModel();
      // The None entry must exist before listeners run; it is selected at index 0 and matches the
      // "None" value recorded as OriginalGroup.
      scbm.addItem(VisualProxy._labels.getString("None"));
      _group.setSelectedIndex(0);
      _group.addActionListener(this);
      _group.getAccessibleContext().setAccessibleName("GroupComboBox");
      _group.putClientProperty("OriginalGroup", "None");
      _group.setPreferredSize(new Dimension(100, 25));
      _group.setMinimumSize(new Dimension(100, 25));
      c.gridx++;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0;
      c.gridwidth = 2;
      add(_group, c);

      c.gridx = 0;
      c.gridy += 2;
      c.weightx = 0;
      label = new JLabel(VisualProxy._labels.getString("AllFieldsMarkedWithAsteriskAreRequired"));
      label.setFont(new Font("SansSerif", Font.BOLD, 12));
      add(label, c);

      c.weighty = 1;
      c.gridx = 0;
      c.gridy++;
      add(new JLabel(" "), c);

      this.setPreferredSize(new Dimension(675, 350));
   }

   /**
    * Lays out the name row in a left-aligned FlowLayout subpanel, a caption, the member panel
    * obtained from the conduit, the required-fields note and a bottom filler.
    */
   private void buildGroupsPanel()
   {
      setLayout(new GridBagLayout());

      // We need a constraints object to use.
      GridBagConstraints c = new GridBagConstraints();      
      c.insets = new Insets(10, 10, 10, 10);
      c.anchor = GridBagConstraints.NORTHWEST;
      // Select a name for the group.
      _nameGroup.getDocument().addDocumentListener(this);
      _nameGroup.setPreferredSize(_nameGroup.getMinimumSize());
      _nameGroup.setMinimumSize(_nameGroup.getMinimumSize());
      
      JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

      JLabel label = new JLabel("* " + VisualProxy._labels.getString("TypeInGroupName") + " :");
      label.setFont(new Font("", Font.BOLD, 12));
      p1.add(label);
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      p1.add(_nameGroup);
      
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 1;
      c.weighty = 0;
      c.gridwidth = 3;
      c.fill = GridBagConstraints.NONE;
      add(p1, c);
      c.gridy++;
      add(new JLabel(VisualProxy._labels.getString("UserAccountThatBelongToThisGroup")), c);

      // Construct and add the group membership section of the panel.
      
      // 5 Columns Wide
         c.gridx = 0;
         
         c.weightx = 4.5;
         c.gridy++;
         c.gridwidth = 5;
         c.gridheight = 3;
         
         JPanel memberPannel = new JPanel();
         memberPannel.setLayout(new GridLayout(0,1));
         
         Hashtable hash = new Hashtable(1);
         // Before the group exists, the member panel is created with the "NewGroup" target;
         // synchronizeGroups later refreshes it with the real id.
         if(_groupElement == null)
            _groupElement = "NewGroup";
         hash.put("Target", _groupElement);
         // The member panel is a separate visual proxy from the conduit; this panel registers with
         // it for event code 2.
         _memberProxy = _conduit.requestVisualProxy("clientui.account.MemberPanel", hash);
         _memberProxy.registerForEvent(2, this);
         
         memberPannel.add((JComponent)_memberProxy);
         add(memberPannel, c);
         
         c.gridy++;
      
         label = new JLabel(VisualProxy._labels.getString("AllFieldsMarkedWithAsteriskAreRequired"));
         label.setFont(new Font("SansSerif", Font.BOLD, 12));
         add(label, c);

      // The filler row takes all spare vertical space so the content stays at the top of the 675
      // by 350 panel.
      c.weighty = 1;
      c.gridx = 0;
      c.gridy++;
      add(new JLabel(" "), c);

      this.setPreferredSize(new Dimension(675, 350));
   }
}
