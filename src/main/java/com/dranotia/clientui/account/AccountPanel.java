/*
 * Edits one user account: its name, a password typed twice, a single group choice and a nested
 * folder-access proxy, all kept in step with the server through an OutputConduit. The constructor
 * decodes the target string into an existing, blank new or copied account and builds the widgets.
 * initialize then fetches data, registers observers and pushes the values into the widgets through
 * event, which applies them on the Swing thread. User edits flow through the document and combo
 * listeners into changedUpdate, which enables Apply and Undo and reports dirty or clean.
 * synchronize posts one job that creates or renames the account and pushes password, group and
 * proxy changes, counting each call on a SynchronizationMonitor; shutDown removes the observers
 * that initialize or synchronize registered.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.AddObserverException;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.IndicatorLight;
import com.dranotia.util.LimitedWidthComboBox;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPHelpButton;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.SortedComboBoxModel;
import com.dranotia.util.SortedListModel;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AccountPanel extends MVPanel implements EventListener, ActionListener, DocumentListener {
   /**
    * Text put in both password fields when an existing account has a non-empty password;
    * synchronize skips setPassword while the first field still holds exactly this text, so the
    * real password is never shown.
    */
   static String PASSWORD_PLACEHOLDER = "!@#$%!@#$%"; //$NON-NLS-1$
   /**
    * Holds the nested visual proxies, namely the folder-access proxy added by the constructor;
    * several methods loop over its children and forward refresh, shutDown, synchronize or
    * enablement to each VisualProxy among them.
    */
   protected JPanel _subproxyPanel;
   /**
    * Null until the first initialize resolves it through the GetAccounts rule; that null test is
    * also what limits the group observer registration to one time per panel.
    */
   String _accountsObjectName;
   /**
    * Server object name of the edited account, or "NewAccount"; for a copy the constructor strips
    * the "CopyOf" prefix so it names the source account, and synchronize replaces it with the
    * object name returned by newUser.
    */
   String _account;
   JTextField _name = new JTextField(14);
   JPasswordField _password1 = new JPasswordField(22);
   JPasswordField _password2 = new JPasswordField(22);
   LimitedWidthComboBox _group = new LimitedWidthComboBox(new SortedComboBoxModel());
   MVPButton _undoButton;
   MVPButton _applyButton;
   /**
    * Maps group IDs to the display names shown in _group; filled through renameGroup events and
    * searched by value to turn the selected display name back into an ID.
    */
   Hashtable _groups = new Hashtable(20);
   /**
    * True while the account does not yet exist on the server (blank or copy); synchronize clears
    * it once newUser succeeds and sets it back if that call fails.
    */
   boolean _newAccount;
   /**
    * Fired by the group combo, and by initialize with a null event for new accounts. The selected
    * display name is turned back into a group ID by scanning _groups for a matching value, and
    * every nested proxy is refreshed with that ID as its Group argument, or "None" for the None
    * entry. If no value matches, the loop returns early and only changedUpdate runs, so the
    * proxies are not refreshed.
    */
   public void actionPerformed(ActionEvent arg0) {
      String groupName = (String)_group.getSelectedItem();
      // The test uses the localized label, while the argument below and the OriginalGroup property
      // use the literal "None".
      if (!groupName.equals(_labels.getString("None"))) { //$NON-NLS-1$
         Enumeration enumeration = _groups.keys();
         String group;
         // hasMoreElements is tested before each read, so an empty map goes straight to
         // changedUpdate.
         do {
            if (!enumeration.hasMoreElements()) {
               changedUpdate(null);
               return;
            }
            group = (String)enumeration.nextElement();
         } while (!groupName.equals(_groups.get(group)));
         Hashtable arguments = new Hashtable(1);
         arguments.put("Group", group); //$NON-NLS-1$
         for(int i = 0; i < _subproxyPanel.getComponentCount(); ++i) {
            Component child = _subproxyPanel.getComponent(i);
            if (child instanceof VisualProxy) {
               ((VisualProxy)child).refresh(arguments);
            }
         }
      } else {
         Hashtable arguments = new Hashtable(1);
         arguments.put("Group", "None"); //$NON-NLS-1$
         for(int i = 0; i < _subproxyPanel.getComponentCount(); ++i) {
            Component child = _subproxyPanel.getComponent(i);
            if (child instanceof VisualProxy) {
               ((VisualProxy)child).refresh(arguments);
            }
         }
      }
      // A group change marks the panel through the same path as a text edit.
      changedUpdate(null);
   }
   /**
    * Shared by all three DocumentListener callbacks. Apply is enabled only when the trimmed name
    * is non-empty and both password fields hold identical text; e.g. name " bob " with passwords
    * "a"/"a" is valid, while "a"/"ab" disables Apply and reports EVENT_CLEAN instead of
    * EVENT_DIRTY. Undo is enabled either way.
    */
   public void changedUpdate(DocumentEvent arg0) {
      _undoButton.setEnabled(true);
      boolean valid = ((_name.getText().trim()).length()>0) && (new String(_password1.getPassword())).equals(new String(_password2.getPassword()));
      _applyButton.setEnabled(valid);
      // Goes through this class's eventOccurred override, which repeats the validity check for
      // EVENT_DIRTY before passing the event on to MVPanel.
      eventOccurred(this, new String(""), valid?MVEventListener.EVENT_DIRTY:MVEventListener.EVENT_CLEAN); //$NON-NLS-1$
   }
   /**
    * Observer callback for account and group notifications; initialize also calls it directly to
    * seed the widgets. Branches that touch widgets defer their work with invokeLater so it runs on
    * the Swing thread. Branches are tested in order, so removeGroup from this account (group
    * cleared, data may be null) matches before the accounts-wide removeGroup (group deleted, data
    * is its ID). Any other event whose data equals _account, such as removeUser for this account,
    * shuts the panel down.
    */
   public void event(String objectName, String eventType, Element data) {
      if (eventType.equals("setName")) { //$NON-NLS-1$
         SwingUtilities.invokeLater(new Runnable(){
            public void run() {
               // The listener is detached while the server value is set so loading does not mark
               // the panel dirty; OriginalName is the baseline synchronize compares against to
               // decide whether to rename.
               _name.getDocument().removeDocumentListener(AccountPanel.this);
               _name.setText(data.stringValue());
               _name.putClientProperty("OriginalName", data.stringValue()); //$NON-NLS-1$
               _name.getDocument().addDocumentListener(AccountPanel.this);
               _name.setEnabled(true);
            }
         });
      } else if (eventType.equals("addGroup")) { //$NON-NLS-1$
         SwingUtilities.invokeLater(new Runnable(){
            public void run() {
               String group = data.stringValue();
               // Detaching the action listener keeps this programmatic selection from running
               // actionPerformed. OriginalGroup stores the ID even when it is not yet in _groups,
               // so a later renameGroup for that ID can still select it.
               _group.removeActionListener(AccountPanel.this);
               if (_groups.containsKey(group)) {
                  _group.setSelectedItem(_groups.get(group));
               }
               _group.putClientProperty("OriginalGroup", group); //$NON-NLS-1$
               _group.addActionListener(AccountPanel.this);
               _group.setEnabled(true);
            }
         });
      } else if (_account.equals(objectName) && eventType.equals("removeGroup")) { //$NON-NLS-1$
         SwingUtilities.invokeLater(new Runnable(){
            public void run(){
               _group.removeActionListener(AccountPanel.this);
               // Clearing the account's group selects the None entry and records "None" as the
               // baseline that synchronize compares against.
               _group.setSelectedItem(_labels.getString("None")); //$NON-NLS-1$
               _group.putClientProperty("OriginalGroup", "None"); //$NON-NLS-1$ //$NON-NLS-2$
               _group.addActionListener(AccountPanel.this);
               _group.setEnabled(true);
            }
         });
      } else if (eventType.equals("newGroup")) { //$NON-NLS-1$
         // Observer registration is posted to the conduit rather than the Swing thread. The new
         // group is only subscribed to here; it enters the combo when its renameGroup event
         // arrives. Registration failures are ignored.
         _conduit.post(new Runnable(){
            public void run() {
               try {
                  _conduit.addObserver(data.stringValue(), "renameGroup", AccountPanel.this); //$NON-NLS-1$
                  _conduit.addObserver(data.stringValue(), "removeGroup", AccountPanel.this); //$NON-NLS-1$
               } catch (AddObserverException aoe) {
               }
            }
         });
      } else if (eventType.equals("removeGroup")) { //$NON-NLS-1$
         final String group = data.stringValue();
         SwingUtilities.invokeLater(new Runnable(){
            public void run() {
               _group.removeActionListener(AccountPanel.this);
               // Removal is by display name, so the lookup happens before the ID is dropped from
               // _groups.
               SortedComboBoxModel model = (SortedComboBoxModel)(_group.getModel());
               model.removeItem(_groups.get(group));
               _group.addActionListener(AccountPanel.this);
               _groups.remove(group);
            }
         });
      } else if (eventType.equals("renameGroup")) { //$NON-NLS-1$
         // Data is a two-element list: child 0 the group ID, child 1 its display name. initialize
         // feeds every existing group through this branch, so it inserts unknown IDs as well as
         // renaming known ones.
         final String groupID = data.getChild(0).stringValue();
         final String groupName = data.getChild(1).stringValue();
         SwingUtilities.invokeLater(new Runnable(){
            public void run() {
               _group.removeActionListener(AccountPanel.this);
               // The current selection is kept and restored after the model changes. If the
               // renamed group was selected, or is the account's original group not yet known, the
               // new name becomes the selection; e.g. "Staff" selected and g1 renamed from "Staff"
               // to "Team" leaves "Team" selected.
               String item = (String)_group.getSelectedItem();
               SortedListModel model = (SortedComboBoxModel)(_group.getModel());
               if (_groups.containsKey(groupID)) {
                  String oldGroupName = (String)_groups.get(groupID);
                  model.removeItem(oldGroupName);
                  if (oldGroupName.equals(item)) {
                     item = groupName;
                  }
               } else if (groupID.equals(_group.getClientProperty("OriginalGroup"))) { //$NON-NLS-1$
                  item = groupName;
               }
               model.addItem(groupName);
               _group.setSelectedItem(item);
               _group.addActionListener(AccountPanel.this);
               _groups.put(groupID, groupName);
            }
         });
      } else if (eventType.equals("newUser")) { //$NON-NLS-1$
         // Only a new-account panel registers for newUser in initialize; once synchronize has
         // cleared _newAccount, the next newUser event removes that registration and raises
         // EVENT_OPEN with the user object name carried by the event.
         if (!_newAccount) {
            _conduit.removeObserver(_accountsObjectName, "newUser", this, new RemoveObserverAdapter()); //$NON-NLS-1$
            SwingUtilities.invokeLater(new Runnable(){
               public void run() {
                  eventOccurred(AccountPanel.this, data.stringValue(), MVEventListener.EVENT_OPEN);
               }
            });
         }
      } else if (_account.equals(data.stringValue())) {
         shutDown();
      }
   }
   /**
    * Catches EVENT_DIRTY from this panel and from nested proxies (the folder-access proxy
    * registers for it in the constructor) and downgrades it to EVENT_CLEAN while the name is blank
    * or the passwords differ, so a dirty proxy cannot enable Apply on an invalid form. Other event
    * types, and events alreadyHandled reports as seen, pass through unchanged.
    */
   public boolean eventOccurred(Object sourceObject, Object eventData, int eventType) {
      if (eventType==MVEventListener.EVENT_DIRTY && !alreadyHandled(eventData, eventType)) {
         _undoButton.setEnabled(true);
         boolean valid = ((_name.getText().trim()).length()>0) && (new String(_password1.getPassword())).equals(new String(_password2.getPassword()));
         _applyButton.setEnabled(valid);
         return super.eventOccurred(sourceObject, eventData, valid?MVEventListener.EVENT_DIRTY:MVEventListener.EVENT_CLEAN);
      } else {
         return super.eventOccurred(sourceObject, eventData, eventType);
      }
   }
   /**
    * Drives the indicator light beside the confirm field. keyTyped fires before the character
    * reaches the field, so the check joins the first field with the typed character and compares
    * that with the second field. The light is red whenever the confirm field is empty; e.g.
    * confirm "abc" and first field "ab" gives green when 'c' is typed and red when 'x' is typed.
    */
   class PasswordKeyListener extends KeyAdapter {
      IndicatorLight _light;
      PasswordKeyListener(IndicatorLight light) {
         super();
         _light=light;
      }
      public void keyTyped(KeyEvent evt) {
         char keyChar=evt.getKeyChar();
         if (_password2.getPassword().length!=0 && (keyChar==KeyEvent.VK_ENTER || _password1.getPassword().length+1!=_password2.getPassword().length || (new String(_password1.getPassword())+keyChar).equals(new String(_password2.getPassword())))) {
            _light.setColor(Color.green);
         } else {
            _light.setColor(Color.red);
         }
      }
   }
   /**
    * Loads the panel from the server. The block guarded by a null _accountsObjectName runs on the
    * first call only: it resolves the accounts object, subscribes to group changes, seeds the
    * combo, and subscribes either to this account's changes or, for a new account, to newUser.
    * Later calls, from refresh, go straight to reloading name, password and group. An
    * OutputConduitException disables the whole panel.
    */
   public void initialize() {
      try {
         if (_accountsObjectName==null) {
            _accountsObjectName = _conduit.callRule("GetAccounts").stringValue(); //$NON-NLS-1$
            _conduit.addObserver(_accountsObjectName, "newGroup", this); //$NON-NLS-1$
            _conduit.addObserver(_accountsObjectName, "removeGroup", this); //$NON-NLS-1$
            _conduit.addObserver(_accountsObjectName, "renameGroup", this); //$NON-NLS-1$
            Element groups = _conduit.callMethod(_accountsObjectName, "getGroups", new ListElem()); //$NON-NLS-1$
            ElementIterator iterator = groups.iterator();
            while(iterator.hasNext()) {
               String group = iterator.next().stringValue();
               // Builds the two-element list the renameGroup branch expects, so initial groups
               // take the same insert path as later renames.
               event(_accountsObjectName, "renameGroup", new ListElem().add(group).add(_conduit.callMethod(group, "getName"))); //$NON-NLS-1$
            }
            if (!_newAccount) {
               _conduit.addObserver(_accountsObjectName, "removeUser", this); //$NON-NLS-1$
               _conduit.addObserver(_account, "setName", this); //$NON-NLS-1$
               _conduit.addObserver(_account, "addGroup", this); //$NON-NLS-1$
               _conduit.addObserver(_account, "removeGroup", this); //$NON-NLS-1$
            } else {
               _conduit.addObserver(_accountsObjectName, "newUser", this); //$NON-NLS-1$
            }
         }
         if (_newAccount) {
            // A blank account gets a generated unique name and no group; a copy gets the localized
            // CopyOfX pattern filled with the source account's name.
            if (_account.equals("NewAccount")) { //$NON-NLS-1$
               event(_account, "setName", new StringElem(getUniqueName())); //$NON-NLS-1$
               event(_account, "removeGroup", null); //$NON-NLS-1$
            } else {
               event(_account, "setName", new StringElem(MessageFormat.format(_labels.getString("CopyOfX"), _conduit.callMethod(_account, "getName").stringValue()))); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // A new or copied account starts dirty: actionPerformed refreshes the proxies for the
            // selected group and runs changedUpdate, then EVENT_COMPLETE is raised. This runnable
            // is queued after the setName runnable, so the name is in place when validity is
            // checked.
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  actionPerformed(null);
                  eventOccurred(AccountPanel.this, new String(""), MVEventListener.EVENT_COMPLETE); //$NON-NLS-1$
               }
            });
         } else {
            event(_account, "setName", _conduit.callMethod(_account, "getName")); //$NON-NLS-1$ //$NON-NLS-2$
         }
         // A copy loads the source account's password and group. The password fields are then
         // cleared for a copy.
         if (!_account.equals("NewAccount")) { //$NON-NLS-1$
            // Fetched on the calling thread and captured as final for the Swing runnable.
            final String password = _conduit.callMethod(_account, "getPassword").stringValue(); //$NON-NLS-1$
            final boolean copy = _newAccount;
            SwingUtilities.invokeLater(new Runnable(){
               public void run() {
                  _password1.getDocument().removeDocumentListener(AccountPanel.this);
                  if (copy) {
                     _password1.setText(""); //$NON-NLS-1$
                  } else {
                     _password1.setText(password.length()>0?PASSWORD_PLACEHOLDER:""); //$NON-NLS-1$
                  }
                  _password1.getDocument().addDocumentListener(AccountPanel.this);
                  _password2.getDocument().removeDocumentListener(AccountPanel.this);
                  if (copy) {
                     _password2.setText(""); //$NON-NLS-1$
                  } else {
                     _password2.setText(password.length()>0?PASSWORD_PLACEHOLDER:""); //$NON-NLS-1$
                  }
                  _password2.getDocument().addDocumentListener(AccountPanel.this);
                  _password1.setEnabled(true);
                  _password2.setEnabled(true);
                  // Re-enables the nested proxies that refresh had disabled through
                  // setEnabled(false).
                  for(int i = 0; i < _subproxyPanel.getComponentCount(); ++i) {
                     _subproxyPanel.getComponent(i).setEnabled(true);
                  }
               }
            });
            // Only the first group is shown, since the combo holds a single selection; none maps
            // to the None entry.
            Element groups = _conduit.callMethod(_account, "getGroups"); //$NON-NLS-1$
            if (groups.getNumChildren()>0) {
               event(_account, "addGroup", groups.getChild(0)); //$NON-NLS-1$
            } else {
               event(_account, "removeGroup", null); //$NON-NLS-1$
            }
         }
      } catch (OutputConduitException oce) {
         SwingUtilities.invokeLater(new Runnable(){
            public void run() {
               setEnabled(false);
            }
         });
      }
   }
   /**
    * Insertions and removals are handled exactly like attribute changes.
    */
   public void insertUpdate(DocumentEvent arg0) {
      changedUpdate(arg0);
   }
   /**
    * Backs the Undo/Cancel button. Everything is disabled and reported clean first. An existing
    * account then reloads through initialize posted to the conduit and refreshes the nested
    * proxies; a new account has nothing on the server to reload and raises EVENT_OPEN instead.
    * Widgets come back on when the runnables queued by initialize run.
    */
   public void refresh() {
      setEnabled(false);
      eventOccurred(this, new String(""), MVEventListener.EVENT_CLEAN); //$NON-NLS-1$
      if (!_newAccount) {
         _conduit.post(new Runnable() {
            public void run() {
               initialize();
            }
         });
         for(int i = 0; i < _subproxyPanel.getComponentCount(); ++i) {
            Component child = _subproxyPanel.getComponent(i);
            if (child instanceof VisualProxy) {
               ((VisualProxy)child).refresh();
            }
         }
      } else {
         eventOccurred(this, new String(""), MVEventListener.EVENT_OPEN); //$NON-NLS-1$
      }
   }
   public void removeUpdate(DocumentEvent arg0) {
      changedUpdate(arg0);
   }
   /**
    * Cascades to every input and nested proxy but always disables Apply and Undo, whatever value
    * is passed; only changedUpdate or eventOccurred enable them again.
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      _name.setEnabled(enabled);
      _password1.setEnabled(enabled);
      _password2.setEnabled(enabled);
      _group.setEnabled(enabled);
      _applyButton.setEnabled(false);
      _undoButton.setEnabled(false);
      for(int i = 0; i < _subproxyPanel.getComponentCount(); ++i) {
         _subproxyPanel.getComponent(i).setEnabled(enabled);
      }
   }
   /**
    * Removes the registrations made by initialize or synchronize, choosing the account-specific
    * set or the newUser one by _newAccount. A NullPointerException during removal is swallowed, so
    * the nested proxies are still shut down.
    */
   public void shutDown() {
      super.shutDown();
      try {
         RemoveObserverAdapter adapter = new RemoveObserverAdapter();
         if (!_newAccount) {
            _conduit.removeObserver(_accountsObjectName, "removeUser", this, adapter); //$NON-NLS-1$
            _conduit.removeObserver(_account, "setName", this, adapter); //$NON-NLS-1$
            _conduit.removeObserver(_account, "addGroup", this, adapter); //$NON-NLS-1$
            _conduit.removeObserver(_account, "removeGroup", this, adapter); //$NON-NLS-1$
         } else {
            _conduit.removeObserver(_accountsObjectName, "newUser", this, adapter); //$NON-NLS-1$
         }
         _conduit.removeObserver(_accountsObjectName, "newGroup", this, adapter); //$NON-NLS-1$
         _conduit.removeObserver(_accountsObjectName, "removeGroup", this, adapter); //$NON-NLS-1$
         _conduit.removeObserver(_accountsObjectName, "renameGroup", this, adapter); //$NON-NLS-1$
      } catch (NullPointerException npe) {
      }
      for(int i = 0; i < _subproxyPanel.getComponentCount(); ++i) {
         Component child = _subproxyPanel.getComponent(i);
         if (child instanceof VisualProxy) {
            ((VisualProxy)child).shutDown();
         }
      }
   }
   /**
    * Reports to listener through a SynchronizationMonitor whose messages carry the trimmed name.
    * All server work runs in one runnable posted to the conduit, and the panel reports clean right
    * after posting, before that work finishes.
    */
   public void synchronize(SynchronizationListener listener) {
      final String name = _name.getText().trim();
      final SynchronizationMonitor monitor = new SynchronizationMonitor((VisualProxy)this, listener, _labels.getString("ApplyingUserAccountChanges") + ": " + name, _labels.getString("FinishedApplyingUserAccountChanges") + ": " + name, _labels.getString("ErrorApplyingUserAccountChanges") + ": " + name); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
      _conduit.post(new Runnable() {
         public void run() {
            // Snapshot taken first because _newAccount is cleared part-way through once the
            // account exists.
            boolean newAccount = _newAccount;
            // Naming calls run only for a new account or a changed name. Names of the other users
            // plus the admin are collected, and " (n)" starting at 2 is appended until the name is
            // free; e.g. "bob" with "bob" and "bob (2)" taken becomes "bob (3)".
            if (newAccount || !_name.getClientProperty("OriginalName").equals(name)) { //$NON-NLS-1$
               try {
                  monitor.incrementCalls();
                  Element userObjectNames = _conduit.callMethod(_accountsObjectName, "getUsers"); //$NON-NLS-1$
                  Vector existingNames = new Vector(userObjectNames.getNumChildren(), 1);
                  ElementIterator iterator = userObjectNames.iterator();
                  while(iterator.hasNext()) {
                     String userObjectName = iterator.next().stringValue();
                     // The edited account's own name is left out, so it never collides with
                     // itself.
                     if (newAccount || !_account.equals(userObjectName)) {
                        existingNames.addElement(_conduit.callMethod(userObjectName, "getName").stringValue()); //$NON-NLS-1$
                     }
                  }
                  existingNames.addElement(_conduit.callMethod(_conduit.callMethod(_accountsObjectName, "getAdmin").stringValue(), "getName").stringValue()); //$NON-NLS-1$ //$NON-NLS-2$
                  String original = name;
                  String name2 = name;
                  for(int i = 2; existingNames.contains(name2); ++i) {
                     name2 = new StringBuffer().append(original).append(" (").append(i).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                  }
                  final String finalName=name2;
                  if (newAccount) {
                     _newAccount = false;
                     // newUser returns the new object name, which replaces _account so the proxy,
                     // password and group calls below target it; on the Swing thread the name
                     // field shows the possibly suffixed name and the Cancel button becomes Undo.
                     _account = _conduit.callMethod(_accountsObjectName, "newUser", new ListElem().add(name2)).stringValue(); //$NON-NLS-1$
                     SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                           _undoButton.setText(_labels.getString("Undo")); //$NON-NLS-1$
                           _name.getDocument().removeDocumentListener(AccountPanel.this);
                           _name.setText(finalName);
                           _name.putClientProperty("OriginalName", finalName); //$NON-NLS-1$
                           _name.getDocument().addDocumentListener(AccountPanel.this);
                        }
                     });
                     // Proxies get the new Target before they are synchronized below.
                     Hashtable arguments = new Hashtable(1);
                     arguments.put("Target", _account); //$NON-NLS-1$
                     for(int j = 0; j < _subproxyPanel.getComponentCount(); ++j) {
                        Component child = _subproxyPanel.getComponent(j);
                        if (child instanceof VisualProxy) {
                           ((VisualProxy)child).refresh(arguments);
                        }
                     }
                     // The creation call takes no monitor, so its success is reported by hand to
                     // balance the incrementCalls above; the rename path passes the monitor into
                     // callMethod instead.
                     monitor.methodSucceeded(null, null, null, null);
                  } else {
                     _conduit.callMethod(_accountsObjectName, "renameUser", new ListElem().add(_account).add(name2), monitor); //$NON-NLS-1$
                  }
               } catch (MethodException me) {
                  // A failed creation restores the new-account state and ends the run before
                  // proxy, password or group changes are pushed; a failed rename is only reported
                  // and the run continues.
                  monitor.methodFailed(me);
                  if (newAccount) {
                     _newAccount = true;
                     monitor.finalCall();
                     return;
                  }
               }
            }
            // Each nested proxy counts as one more call on the shared monitor.
            for(int i = 0; i < _subproxyPanel.getComponentCount(); ++i) {
               Component child = _subproxyPanel.getComponent(i);
               if (child instanceof VisualProxy) {
                  monitor.incrementCalls();
                  ((VisualProxy)child).synchronize(monitor);
               }
            }
            String password = new String(_password1.getPassword());
            // Skipped while an existing account's first field still holds the placeholder; a new
            // account always sends its password, even an empty one.
            if (newAccount || !password.equals(PASSWORD_PLACEHOLDER)) {
               monitor.incrementCalls();
               _conduit.callMethod(_account, "setPassword", new ListElem().add(password), monitor); //$NON-NLS-1$
            }
            String group = (String)_group.getSelectedItem();
            // Reverse lookup from display name to ID, as in actionPerformed; the None entry leaves
            // "None".
            String groupID = "None"; //$NON-NLS-1$
            if (!group.equals(_labels.getString("None"))) { //$NON-NLS-1$
               Enumeration keys = _groups.keys();
               while(keys.hasMoreElements()) {
                  groupID = (String)keys.nextElement();
                  if (_groups.get(groupID).equals(group)) {
                     break;
                  }
               }
            }
            String originalGroup = (String)_group.getClientProperty("OriginalGroup"); //$NON-NLS-1$
            // A group change is sent as removal of the original group and then addition of the new
            // one, each skipped when its side is "None".
            if (newAccount || !groupID.equals(originalGroup)) {
               if (!originalGroup.equals("None")) { //$NON-NLS-1$
                  monitor.incrementCalls();
                  _conduit.callMethod(_account, "removeGroup", new ListElem().add(originalGroup), monitor); //$NON-NLS-1$
               }
               if (!groupID.equals("None")) { //$NON-NLS-1$
                  monitor.incrementCalls();
                  _conduit.callMethod(_account, "addGroup", new ListElem().add(groupID), monitor); //$NON-NLS-1$
               }
            }
            // Called after every incrementCalls, so the monitor knows no more calls will be
            // counted.
            monitor.finalCall();
            // Subscribes the newly created account with the same registrations initialize makes
            // for existing ones, so shutDown's existing-account branch can remove them; a failure
            // disables the panel.
            if (newAccount) {
               try {
                  _conduit.addObserver(_accountsObjectName, "removeUser", AccountPanel.this); //$NON-NLS-1$
                  _conduit.addObserver(_account, "setName", AccountPanel.this); //$NON-NLS-1$
                  _conduit.addObserver(_account, "addGroup", AccountPanel.this); //$NON-NLS-1$
                  _conduit.addObserver(_account, "removeGroup", AccountPanel.this); //$NON-NLS-1$
               } catch (AddObserverException aoe) {
                  SwingUtilities.invokeLater(new Runnable(){
                     public void run() {
                        setEnabled(false);
                     }
                  });
               }
            }
         }
      });
      // Marks the panel clean as soon as the job is posted.
      eventOccurred(this, new String(""), MVEventListener.EVENT_CLEAN); //$NON-NLS-1$
   }
   /**
    * Fills the localized AccountX pattern with 1, 2, 3 and so on and returns the first result no
    * existing user has; e.g. if the results for 1 and 2 are taken it returns the one for 3. The
    * user list is finite, so the loop ends. Unlike synchronize, the admin's name is not checked.
    */
   private String getUniqueName() throws MethodException {
      String format = _labels.getString("AccountX"); //$NON-NLS-1$
      LinkedList users = new LinkedList();
      ElementIterator iterator = _conduit.callMethod(_accountsObjectName, "getUsers").iterator(); //$NON-NLS-1$
      while(iterator.hasNext()) {
         users.add(_conduit.callMethod(iterator.next().stringValue(), "getName").stringValue()); //$NON-NLS-1$
      }
      int i = 1;
      while(true) {
         String name = MessageFormat.format(format, String.valueOf(i));
         boolean nameIsAvailable = true;
         Iterator usersWalker = users.iterator();
         while(usersWalker.hasNext() && nameIsAvailable) {
            if (name.equals(usersWalker.next())) {
               nameIsAvailable = false;
            }
         }
         if (nameIsAvailable) {
            return name;
         }
         ++i;
      }
   }
   public AccountPanel(OutputConduit conduit, Hashtable arguments) {
      // The Target argument carries the same encoded account string as the protected constructor.
      this(conduit, (String)arguments.get("Target")); //$NON-NLS-1$
   }
   public AccountPanel(OutputConduit conduit) {
      // A blank new account.
      this(conduit, "NewAccount"); //$NON-NLS-1$
   }
   /**
    * The account string encodes the mode: "NewAccount" for a blank account, "CopyOf" followed by
    * an object name for a copy, anything else an existing account; e.g. "CopyOfuser7" gives
    * _newAccount true and _account "user7".
    */
   protected AccountPanel(OutputConduit conduit, String account) {
      super(conduit);
      _account = account;
      _newAccount = _account.equals("NewAccount") || _account.startsWith("CopyOf"); //$NON-NLS-1$ //$NON-NLS-2$
      if (_account.startsWith("CopyOf")) { //$NON-NLS-1$
         _account = _account.substring("CopyOf".length()); //$NON-NLS-1$
      }
      this.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
      this.setLayout(new BorderLayout());
      JPanel nameEtcPanel = new JPanel();
      nameEtcPanel.setLayout(new GridBagLayout());
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(0, 0, 5, 10);
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.weightx = 0.0;
      constraints.weighty = 0.0;
      // Name:
      nameEtcPanel.add(new MVPLabel("Name", _name), constraints);
      _name.getDocument().addDocumentListener(this);
      // Name and group stay disabled until the event runnables fill them.
      _name.setEnabled(false);
      constraints.gridx++;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      nameEtcPanel.add(_name, constraints);
      // Skips a column so the help buttons line up in column 3, where the confirm row keeps column
      // 2 for the indicator light.
      constraints.gridx+=2;
      constraints.weightx=1.;
      constraints.fill = GridBagConstraints.NONE;
      nameEtcPanel.add(new MVPHelpButton(_name, "AccountName"), constraints);
      // Password:
      constraints.gridy++;
      constraints.gridx=0;
      constraints.weightx=0.;
      nameEtcPanel.add(new MVPLabel("Password", _password1), constraints);
      _password1.getDocument().addDocumentListener(this);
      constraints.gridx++;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      nameEtcPanel.add(_password1, constraints);
      constraints.gridx+=2;
      constraints.weightx=1.;
      constraints.fill = GridBagConstraints.NONE;
      nameEtcPanel.add(new MVPHelpButton(_password1, "AccountPassword"), constraints);
      // Confirm new password:
      constraints.gridy++;
      constraints.gridx=0;
      constraints.weightx=0.;
      nameEtcPanel.add(new MVPLabel("ConfirmNewPassword", _password2), constraints);
      _password2.setMinimumSize(new Dimension(100, 18));
      _password2.getDocument().addDocumentListener(this);
      constraints.gridx++;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      nameEtcPanel.add(_password2, constraints);
      constraints.gridx++;
      constraints.fill = GridBagConstraints.NONE;
      IndicatorLight light = new IndicatorLight(Color.green);
      nameEtcPanel.add(light, constraints);
      constraints.gridx++;
      constraints.weightx=1.;
      nameEtcPanel.add(new MVPHelpButton(_password2, "AccountConfirmPassword"), constraints);
      // Starts green because both password fields begin empty.
      light.setColor(Color.green);
      PasswordKeyListener keyListener = new PasswordKeyListener(light);
      _password1.addKeyListener(keyListener);
      _password2.addKeyListener(keyListener);
      // User group assignment:
      constraints.gridy++;
      constraints.weighty=1.;
      constraints.gridx=0;
      constraints.weightx=0.;
      nameEtcPanel.add(new MVPLabel("AccountGroup", _group), constraints);
      ((SortedComboBoxModel)(_group.getModel())).addItem(_labels.getString("None")); //$NON-NLS-1$
      // The None entry is the only item at this point, so index 0 selects it; the action listener
      // is attached after selecting so setup does not run actionPerformed.
      _group.setEnabled(false);
      _group.setSelectedIndex(0);
      _group.addActionListener(this);
      _group.putClientProperty("OriginalGroup", "None"); //$NON-NLS-1$ //$NON-NLS-2$
      constraints.gridx++;
      nameEtcPanel.add(_group,constraints);
      this.add(nameEtcPanel,BorderLayout.NORTH);
      // FolderAccess:
      _subproxyPanel = new JPanel();
      _subproxyPanel.setLayout(new GridLayout(0,1));
      _subproxyPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
      _subproxyPanel.setBackground(Color.white);
      Hashtable arguments = new Hashtable(1);
      // Uses the raw constructor argument, so a copy's proxy receives the CopyOf-prefixed target
      // rather than the stripped _account.
      arguments.put("Target", account); //$NON-NLS-1$
      MVEventSource folderAccessProxy = _conduit.requestVisualProxy("clientui.account.FolderAccess", arguments); //$NON-NLS-1$
      // The proxy's dirty events flow into this panel's eventOccurred override.
      folderAccessProxy.registerForEvent(MVEventListener.EVENT_DIRTY, this);
      ((JComponent)folderAccessProxy).setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5,0,0,0),_labels.getString("FolderAccess"))); //$NON-NLS-1$
      _subproxyPanel.add((JComponent)folderAccessProxy);
      this.add(_subproxyPanel,BorderLayout.CENTER);
      // OK / Cancel buttons:
      JPanel okCancelPanel = new JPanel();
      okCancelPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      // New accounts show Cancel; synchronize relabels it Undo once the account is created.
      _undoButton = new MVPButton(_newAccount?"Cancel":"Undo"); //$NON-NLS-1$ //$NON-NLS-2$
      _undoButton.setEnabled(false);
      _undoButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent undoPushed) {
            refresh();
         }
      });
      okCancelPanel.add(_undoButton);
      _applyButton = new MVPButton("Apply"); //$NON-NLS-1$
      _applyButton.setEnabled(false);
      _applyButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent applyPushed) {
            synchronize();
         }
      });
      okCancelPanel.add(_applyButton);
      this.add(okCancelPanel,BorderLayout.SOUTH);
   }
}
