/*
 * Builds and drives one wizard page that edits either a user account or a group, chosen by the
 * "type" entry of the table passed to the constructor, which also lays out the matching fields.
 * initialize reads the current state from the server through the conduit, registers this panel as
 * an observer, and routes the results through event, which applies every Swing change with
 * invokeLater. _groups (group id to display name) and the sorted combo box are kept in step by the
 * renameGroup and removeGroup events. synchronize posts one runnable to the conduit that creates
 * or renames the item and then sends password, group or member changes, counting the calls on a
 * SynchronizationMonitor. The expected order is constructor, initialize, synchronize, then
 * shutDown to drop the observers.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.AddObserverException;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ChicletHelpButton;
import com.dranotia.util.IndicatorLight;
import com.dranotia.util.LimitedWidthComboBox;
import com.dranotia.util.SortedComboBoxModel;
import com.dranotia.util.SortedListModel;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.StringElem;

import java.awt.Color;
import java.awt.Font;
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
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor panel for one user account, or for one group, chosen by the "type" entry of the
 * construction hash ("account" or "group"); a group has a name and its member accounts. Server
 * state is reached through the output conduit, and every Swing change is handed to the event thread
 * with invokeLater.
 */
public class NamePanel extends MVPanel
    implements EventListener, DocumentListener, ActionListener
{
    /**
     * Shown in the password field instead of the real password when an existing account has one.
     * synchronize reads an unchanged placeholder as "password not edited", and changedUpdate
     * accepts it with an empty confirmation field.
     */
    static String PASSWORD_PLACEHOLDER = "!@#$%!@#$%";

    public int index = 1;

    JTextField _name = new JTextField(25);
    JTextField _nameGroup = new JTextField(25);

    JPasswordField _password = new JPasswordField(25);
    JPasswordField _confirmPassword = new JPasswordField(25);

    /**
     * Holds display names only, with the "None" label as an extra entry; an id is found again by
     * scanning _groups for the key whose value equals the selected name.
     */
    LimitedWidthComboBox _group = new LimitedWidthComboBox(new SortedComboBoxModel());
    /**
     * Group id to display name, filled and updated only by the renameGroup and removeGroup
     * branches of event.
     */
    Hashtable _groups = new Hashtable(20);

    private String accountsOrGroups;

    /**
     * Server id of the object that owns users and groups; every getUsers, getGroups, newUser and
     * renameUser call and the list-level observers go to it.
     */
    String _accountsObject;
    /**
     * "NewAccount" for a blank new account, the source id prefixed with "CopyOf" for a copy
     * (initialize strips the prefix), or an existing id; synchronize replaces it with the created
     * user's id.
     */
    String _accountElement;
    private String _groupElement;

    /**
     * The whole construction table; only its "type" entry and nested "account" or "group" table
     * are read.
     */
    private Hashtable _hash = null;
    /**
     * Nested table shared with the wizard's other pages; synchronize writes the created account or
     * group id back into it.
     */
    private Hashtable _accountsOrGroupsHash = null;
    private String _addOrEdit;

    /**
     * Last value given to setSelectedGroup: a group id, "None", or null before any call.
     */
    private String _groupName;

    /**
     * The group's member accounts (group pages only).
     */
    MemberPanel _groupMemberPanel;

    /**
     * Set once in the constructor, before initialize strips "CopyOf", so a copy still counts as
     * new after its element has become the source id.
     */
    boolean _newAccount;

    /**
     * The source account's password, read in initialize; null until then.
     */
    private String _copiedPassword = null;

    /**
     * Reads the server state in a fixed order: group list first, so the combo can show the
     * account's group; then observers; then name, password and group. Every field change is queued
     * with invokeLater, so the queued runnables run on the event thread in the order they were
     * queued. Any OutputConduitException stops the rest and disables the panel.
     */
    public void initialize()
    {
        // A copy is loaded from its source, so the prefix is dropped and the getName, getPassword
        // and getGroups calls below read the source account; the copy itself gets an id only when
        // synchronize calls newUser.
        if (accountsOrGroups.equals("account") && _accountElement.startsWith("CopyOf"))
            _accountElement = _accountElement.substring("CopyOf".length());

        try
        {
            if(accountsOrGroups.equals("account"))
            {
                _conduit.addObserver(_accountsObject, "newGroup", this);
                _conduit.addObserver(_accountsObject, "removeGroup", this);
                _conduit.addObserver(_accountsObject, "renameGroup", this);
                // Each group id is resolved to its name and fed through the renameGroup event. For
                // an id not yet in _groups, that branch adds the name to the combo and the map, so
                // loading and later renames share one path.
                Element groups = _conduit.callMethod(_accountsObject, "getGroups", new ListElem());
                ElementIterator i = groups.iterator();
                while (i.hasNext())
                {
                    String group = i.next().stringValue();
                    final Element name = _conduit.callMethod(group, "getName");
                    event(_accountsObject, "renameGroup", new ListElem().add(group).add(name));
                }

                // An existing account watches its own element and the user list. A new account has
                // no server element yet, so it watches newUser, and synchronize adds the
                // per-account observers once the user exists.
                if (!_newAccount)
                {
                    _conduit.addObserver(_accountsObject, "removeUser", this);
                    _conduit.addObserver(_accountElement, "setName", this);
                    _conduit.addObserver(_accountElement, "addGroup", this);
                    _conduit.addObserver(_accountElement, "removeGroup", this);
                }
                else
                    _conduit.addObserver(_accountsObject, "newUser", this);

                if (_newAccount)
                {
                    // A blank account gets a free default name from getUniqueName and starts in no
                    // group. A copy gets the "CopyOfX" label filled with the source's name, and
                    // its group is taken from the source further down.
                    if (_accountElement.equals("NewAccount"))
                    {
                        event(_accountElement, "setName", new StringElem(getUniqueName()));
                        event(_accountElement, "removeGroup", null);
                    }
                    else
                        event(_accountElement, "setName", new StringElem(MessageFormat.format(VisualProxy._labels.getString("CopyOfX"), _conduit.callMethod(_accountElement, "getName").stringValue())));

                    // Queued after the name runnable, so changedUpdate inside actionPerformed
                    // already sees the filled name. The page is then reported complete outright,
                    // whatever changedUpdate decided.
                    Runnable r = new Runnable()
                    {
                        public void run()
                        {
                            actionPerformed(null);
                            eventOccurred(NamePanel.this, new String(), MVEventListener.EVENT_COMPLETE);
                        }
                    };
                    SwingUtilities.invokeLater(r);
                }
                else
                    event(_accountElement, "setName", _conduit.callMethod(_accountElement, "getName"));

                // Runs for existing accounts and copies, not for a blank account. The real
                // password is kept in _copiedPassword so synchronize can give a copy its source's
                // password when the placeholder is left alone.
                if (!_accountElement.equals("NewAccount"))
                {
                    final String password = _conduit.callMethod(_accountElement, "getPassword").stringValue();
                    _copiedPassword = password;
                    {
                        Runnable r = new Runnable()
                        {
                            public void run()
                            {
                                // The document listener is detached while the placeholder is
                                // written, so programmatic text does not run changedUpdate.
                                _password.getDocument().removeDocumentListener(NamePanel.this);
                                _password.setText(password.length() > 0 ? PASSWORD_PLACEHOLDER : "");
                                _password.getDocument().addDocumentListener(NamePanel.this);

                                _password.getDocument().removeDocumentListener(NamePanel.this);
                                _password.setText(password.length() > 0 ? PASSWORD_PLACEHOLDER : "");
                                _password.getDocument().addDocumentListener(NamePanel.this);
                            }
                        };
                        SwingUtilities.invokeLater(r);
                    }

                    // Only the first group returned is shown, because the combo holds one group
                    // per account; with no groups the removeGroup branch selects "None".
                    Element res2 = _conduit.callMethod(_accountElement, "getGroups");
                    {
                        if (res2.getNumChildren() > 0)
                            event(_accountElement, "addGroup", res2.getChild(0));
                        else
                            event(_accountElement, "removeGroup", null);
                    }
                }

                // Selecting the whole name lets the user type over the default or loaded name at
                // once.
                Runnable r4 = new Runnable()
                {
                    public void run()
                    {
                        _name.selectAll();
                        _name.requestFocus();
                    }
                };
                SwingUtilities.invokeLater(r4);
            }
            else if (accountsOrGroups.equals("group") && !_groupElement.equals("NewGroup"))
            {
                // An existing group shows its name; a new one starts blank
                final String name = _conduit.callMethod(_groupElement, "getName").stringValue();
                // OriginalName lets synchronize tell a rename from an unchanged name; the listener
                // is detached so filling the field does not run changedUpdate.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        _nameGroup.getDocument().removeDocumentListener(NamePanel.this);
                        _nameGroup.setText(name);
                        _nameGroup.putClientProperty("OriginalName", name);
                        _nameGroup.getDocument().addDocumentListener(NamePanel.this);
                    }
                });
            }
        }
        catch(OutputConduitException e)
        {
            // Leaves the panel in place but disables its fields when any server call above fails.
            Runnable r = new Runnable()
            {
                public void run()
                {
                    setEnabled(false);
                }
            };
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Returns after posting the work; the server calls run later inside the posted runnable. The
     * account branch first settles the name, creating the user if needed, because the password and
     * group calls that follow are sent to _accountElement. The group branch creates or renames the
     * group and then synchronizes its member panel under the same monitor.
     */
    public void synchronize(SynchronizationListener listener)
    {
        if (accountsOrGroups.equals("account"))
        {
            final String name = _name.getText().trim();
            // The three strings are the progress, success and error messages, each ending with the
            // trimmed name read here on the calling thread.
            final SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener, (VisualProxy._labels.getString("ApplyingUserAccountChanges")
                + ": " + name), VisualProxy._labels.getString("FinishedApplyingUserAccountChanges") + ": " + name, VisualProxy._labels.getString("ErrorApplyingUserAccountChanges") + ": " + name);
            OutputConduit conduit = _conduit;

            Runnable r = new Runnable()
            {
                public void run()
                {
                    // Copied once so the whole pass follows one path even after _accountElement is
                    // replaced.
                    final boolean newAccount = _newAccount;

                    // if name is new, find uniqueness
                    if (newAccount || !_name.getClientProperty("OriginalName").equals(name))
                    {
                        try
                        {
                            // Counts this name step as one call. A rename hands the monitor to
                            // renameUser; a creation reports success itself at methodSucceeded
                            // below, because newUser is called without the monitor.
                            monitor.incrementCalls();
                            Element accounts = _conduit.callMethod(_accountsObject, "getUsers");
                            Vector userNames = new Vector(accounts.getNumChildren(), 1);
                            ElementIterator i = accounts.iterator();
                            while (i.hasNext())
                            {
                                String user = i.next().stringValue();
                                // For a new account every existing user's name is collected; for
                                // an edit, only the account's own entry is skipped, so keeping
                                // one's own name is not a clash.
                                if (_accountElement.equals("NewAccount") || !_accountElement.equals(user))      // skip the name of the user being edited
                                    userNames.addElement(_conduit.callMethod(user, "getName").stringValue());
                            }

                            // The admin's name is added to the list too, so the uniqueness check
                            // covers it as well.
                            Element admin = _conduit.callMethod(_accountsObject, "getAdmin");
                            userNames.addElement(_conduit.callMethod(admin.stringValue(), "getName").stringValue());

                            // if new name found in list, change name
                            String uniquer = name;
                            // Suffixes start at 2: if "Sales" and "Sales (2)" are both taken, the
                            // loop tries "Sales (2)" and then stops at "Sales (3)".
                            String unique = name;
                            int number = 2;
                            while (userNames.contains(unique))
                            {
                                unique = uniquer + " (" + number + ")";
                                ++number;
                            }

                            if (newAccount)
                            {
                                // From here _accountElement is the server's id for the created
                                // user. The later calls in this runnable and the wizard's other
                                // pages (through the shared table) are sent to that id.
                                _accountElement = _conduit.callMethod(_accountsObject, "newUser", new ListElem().add(unique)).stringValue();
                                _accountsOrGroupsHash.put("accountElement", _accountElement);
                                // The field shows the name actually used, which may carry a
                                // suffix, and records it as OriginalName so a later synchronize
                                // does not rename it again.
                                final String finalDisp = unique;
                                Runnable rr =  new Runnable()
                                {
                                    public void run()
                                    {
                                        _name.getDocument().removeDocumentListener(NamePanel.this);
                                        _name.setText(finalDisp);
                                        _name.putClientProperty("OriginalName", finalDisp);
                                        _name.getDocument().addDocumentListener(NamePanel.this);
                                    }
                                };
                                SwingUtilities.invokeLater(rr);

                                Hashtable tmpHash = new Hashtable(1);
                                tmpHash.put("Target", _accountElement);

                                monitor.methodSucceeded(null, null, null, null);
                            }
                            else
                                _conduit.callMethod(_accountsObject, "renameUser", new ListElem().add(_accountElement).add(unique), monitor);
                        }
                        catch(MethodException e)
                        {
                             // A failed creation ends the pass, since there is no account to
                             // receive a password or group; finalCall still closes the monitor.
                             // For an edit the failure is recorded and the password and group
                             // steps still run.
                             monitor.methodFailed(e);
                             if (newAccount)
                             {
                                 monitor.finalCall();
                                 return;
                             }
                        }
                    }

                    String password = new String(_password.getPassword());
                    // A copy whose placeholder was kept takes the source account's password.
                    if (newAccount && _copiedPassword != null && password.equals(PASSWORD_PLACEHOLDER))
                        password = _copiedPassword;
                    // An existing account sends a password only when the field no longer holds the
                    // placeholder. A new account always sends one, which for a blank account is
                    // whatever was typed, possibly empty.
                    if (newAccount || !password.equals(PASSWORD_PLACEHOLDER))
                    {
                        monitor.incrementCalls();
                        _conduit.callMethod(_accountElement, "setPassword", new ListElem().add(password), monitor);
                    }

                    // The combo's name is turned back into a group id by scanning _groups; the
                    // "None" label leaves selectedGID as "None".
                    String selectedGroup = (String)_group.getSelectedItem();
                    String selectedGID = "None";
                    if (!selectedGroup.equals(VisualProxy._labels.getString("None")))
                    {
                        for (Enumeration e = _groups.keys(); e.hasMoreElements();)
                        {
                            selectedGID = (String)e.nextElement();
                            if (_groups.get(selectedGID).equals(selectedGroup))
                                break;
                        }
                    }

                    // Set by the addGroup and removeGroup events or to "None" by
                    // buildAccountsPanel, so it holds the group the server last reported.
                    String origGID = (String)_group.getClientProperty("OriginalGroup");
                    // A change of group is sent as a remove of the old group followed by an add of
                    // the new one. The remove is skipped when the old group is "None" or the account
                    // is new (a copy starts with its source's group), and the add is skipped when the
                    // new group is "None".
                    if (newAccount || !selectedGID.equals(origGID))
                    {
                        if (!newAccount && !origGID.equals("None"))
                        {
                            monitor.incrementCalls();
                            _conduit.callMethod(_accountElement, "removeGroup", new ListElem().add(origGID), monitor);
                        }
                        if (!selectedGID.equals("None"))
                        {
                            monitor.incrementCalls();
                            _conduit.callMethod(_accountElement, "addGroup", new ListElem().add(selectedGID), monitor);
                        }
                    }

                    // Called after every incrementCalls of this pass, including the early-return
                    // paths above.
                    monitor.finalCall();

                    // Now that _accountElement holds the created user's id, the per-account
                    // observers skipped by initialize are registered; if that fails the fields are
                    // disabled.
                    if (newAccount)
                    {
                        try
                        {
                            _conduit.addObserver(_accountsObject, "removeUser", NamePanel.this);
                            _conduit.addObserver(_accountElement, "setName", NamePanel.this);
                            _conduit.addObserver(_accountElement, "addGroup", NamePanel.this);
                            _conduit.addObserver(_accountElement, "removeGroup", NamePanel.this);
                        }
                        catch(AddObserverException e)
                        {
                            Runnable r3 = new Runnable()
                            {
                                public void run()
                                {
                                    setEnabled(false);
                                }
                            };
                            SwingUtilities.invokeLater(r3);
                        }
                    }
                }
            };
            // Everything after this line runs at once on the calling thread, before any posted
            // server call has finished.
            conduit.post(r);

            // Clears the stored selection to "None" and reports event 3 without waiting for the
            // posted work.
            setSelectedGroup("None");
            eventOccurred(this, new String(), 3);
        }
        else if (accountsOrGroups.equals("group"))
        {
            final String name = _nameGroup.getText().trim();
            // This monitor is built without the progress, success and error messages used by the
            // account branch.
            final SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener);
            _conduit.post(new Runnable()
            {
                public void run()
                {
                    // A new group is made first; the group's other pages then work on the group it
                    // names (the shared "group" table's groupElement).
                    try
                    {
                        // "NewGroup" means the group does not exist yet, so it is created under
                        // the typed name and its id is written to the shared table. An existing
                        // group is renamed only when the name differs from OriginalName.
                        if (_groupElement.equals("NewGroup"))
                        {
                            _groupElement = _conduit.callMethod(_accountsObject, "newGroup", new ListElem().add(name)).stringValue();
                            _accountsOrGroupsHash.put("groupElement", _groupElement);
                        }
                        else if (!name.equals(_nameGroup.getClientProperty("OriginalName")))
                            _conduit.callMethod(_accountsObject, "renameGroup", new ListElem().add(_groupElement).add(name));
                    }
                    catch(MethodException e)
                    {
                        // A failed create or rename stops before any member changes are sent.
                        monitor.methodFailed(e);
                        monitor.finalCall();
                        return;
                    }
                    // The member panel was built with the id known at construction, possibly
                    // "NewGroup", so it is refreshed with the current id before its own
                    // synchronize runs under this monitor as one counted call.
                    Hashtable target = new Hashtable(1);
                    target.put("targetGroup", _groupElement);
                    _groupMemberPanel.refresh(target);
                    monitor.incrementCalls();
                    _groupMemberPanel.synchronize(monitor);
                    monitor.finalCall();
                }
            });
            eventOccurred(this, new String(), 3);
        }
    }

    /**
     * Removes the observers initialize or synchronize registered. Which per-account set is removed
     * depends on _accountElement now: once synchronize has replaced "NewAccount" with a real id,
     * the account's own observers are the ones removed. Any exception silently ends the remaining
     * removals.
     */
    public void shutDown()
    {
        super.shutDown();
        try
        {
            if (accountsOrGroups.equals("account"))
            {
                RemoveObserverAdapter adapter = new RemoveObserverAdapter();
                if (!_accountElement.equals("NewAccount"))
                {
                    _conduit.removeObserver(_accountsObject, "removeUser", this, adapter);
                    _conduit.removeObserver(_accountElement, "setName", this, adapter);
                    _conduit.removeObserver(_accountElement, "addGroup", this, adapter);
                    _conduit.removeObserver(_accountElement, "removeGroup", this, adapter);
                }
                else
                    _conduit.removeObserver(_accountsObject, "newUser", this, adapter);
                _conduit.removeObserver(_accountsObject, "newGroup", this, adapter);
                _conduit.removeObserver(_accountsObject, "removeGroup", this, adapter);
                _conduit.removeObserver(_accountsObject, "renameGroup", this, adapter);
            }
            else if (accountsOrGroups.equals("group"))
                _groupMemberPanel.shutDown();
        }
        catch(Exception e5) {}
    }

    /**
     * Delegates to MVPanel unchanged.
     */
    public boolean eventOccurred(Object source, Object what, int why)
    {
        return super.eventOccurred(source, what, why);
    }

    public void changedUpdate(DocumentEvent e)
    {
        // An empty name, or a password that differs from its confirmation, leaves the page
        // incomplete (9), so the wizard cannot finish.
        boolean complete = (accountsOrGroups.equals("account") ? _name : _nameGroup).getText().trim().length() > 0;
        if (complete && accountsOrGroups.equals("account"))
        {
            String password = new String(_password.getPassword());
            String confirm = new String(_confirmPassword.getPassword());
            // Examples: "abc" against "abd" is incomplete; an unchanged placeholder with an empty
            // confirmation is complete, so an existing account can finish without retyping its
            // password.
            complete = password.equals(confirm) || (password.equals(PASSWORD_PLACEHOLDER) && confirm.length() == 0);
        }
        eventOccurred(this, new String(), complete ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
    }
    /**
     * Insertions and removals run the same completeness check; the event argument is never read,
     * which is why actionPerformed can pass null.
     */
    public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
    public void removeUpdate(DocumentEvent e) { changedUpdate(e); }

    /**
     * Resolves the selected combo name to its group id and stores it with setSelectedGroup, then
     * rechecks completeness. A name found in no entry of _groups leaves the stored value
     * unchanged. initialize calls this with a null event.
     */
    public void actionPerformed(ActionEvent e)
    {
        String origGroup = (String)_group.getSelectedItem();
        String gid;
        if (!origGroup.equals(VisualProxy._labels.getString("None")))
        {
            for (Enumeration en = _groups.keys(); en.hasMoreElements();)
            {
                gid = (String)en.nextElement();
                if (origGroup.equals(_groups.get(gid)))
                {
                    setSelectedGroup(gid);
                    Hashtable tmpHash = new Hashtable(1);
                    tmpHash.put("Group", gid);
                    break;
                }
            }
        }
        else
        {
            Hashtable tmpHash = new Hashtable(1);
            tmpHash.put("Group", "None");
            setSelectedGroup("None");
        }

        changedUpdate(null);
    }

    /**
     * Handles server events for the account page, whether from the conduit's observers or called
     * directly by initialize. Swing changes go through invokeLater, and the document or action
     * listener is detached around each programmatic change so it does not look like user input.
     * The group page ignores all events.
     */
    public void event(String source, String event, final Element data)
    {
        if (accountsOrGroups.equals("account"))
        {
            if(event.equals("setName"))
            {
                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        // OriginalName records the server's name so synchronize only renames after
                        // a real edit.
                        _name.getDocument().removeDocumentListener(NamePanel.this);
                        _name.setText(data.stringValue());
                        _name.putClientProperty("OriginalName", data.stringValue());
                        _name.getDocument().addDocumentListener(NamePanel.this);
                        _name.setEnabled(true);
                    }
                };
                SwingUtilities.invokeLater(r);
            }
            else if(event.equals("addGroup"))
            {
                Runnable r2 = new Runnable()
                {
                    public void run()
                    {
                        String gid = data.stringValue();
                        // With the action listener detached, selecting the item does not run
                        // actionPerformed, so setSelectedGroup is called directly. For an id not
                        // yet in _groups, the selection stays but OriginalGroup is still recorded,
                        // and the renameGroup branch selects the name when it arrives.
                        _group.removeActionListener(NamePanel.this);
                        if (_groups.containsKey(gid))
                            _group.setSelectedItem(_groups.get(gid));
                        _group.putClientProperty("OriginalGroup", gid);
                        setSelectedGroup(gid);
                        _group.addActionListener(NamePanel.this);
                        _group.setEnabled(true);
                    }
                };
                SwingUtilities.invokeLater(r2);
            }
            else if (_accountElement.equals(source) && event.equals("removeGroup"))
            {
                Runnable r2 = new Runnable()
                {
                    public void run()
                    {
                        _group.removeActionListener(NamePanel.this);
                        _group.setSelectedItem(VisualProxy._labels.getString("None"));
                        _group.putClientProperty("OriginalGroup", "None");
                        setSelectedGroup("None");
                        _group.addActionListener(NamePanel.this);
                        _group.setEnabled(true);
                    }
                };
                SwingUtilities.invokeLater(r2);
            }
            else if (event.equals("newGroup"))
            {
                // Reading the new group's name is a server call, so it is posted to the conduit
                // and then fed through renameGroup, which adds the name; a failure disables the
                // panel.
                OutputConduit conduit = _conduit;
                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            String group = data.stringValue();
                            final Element name = _conduit.callMethod(group, "getName");
                            event(_accountsObject, "renameGroup", new ListElem().add(group).add(name));
                        }
                        catch(MethodException e5)
                        {
                            Runnable r3 = new Runnable()
                            {
                                public void run()
                                {
                                    setEnabled(false);
                                }
                            };
                            SwingUtilities.invokeLater(r3);
                        }
                    }
                };
                conduit.post(r);
            }
            else if (event.equals("removeGroup"))
            {
                // A deleted group loses its name in the combo and its entry in _groups.
                final String group = data.stringValue();

                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        _group.removeActionListener(NamePanel.this);
                        ((SortedComboBoxModel)_group.getModel()).removeItem(_groups.get(group));
                        _group.addActionListener(NamePanel.this);
                        _groups.remove(group);
                    }
                };
                SwingUtilities.invokeLater(r);
            }
            else if (event.equals("renameGroup"))
            {
                // Data is [group id, name], both when a group is first added and when it is
                // renamed. Example: "Sales" is selected and its id is renamed to "Support", so
                // "Sales" is removed, "Support" is added, and the selection moves to "Support".
                final String gid = data.getChild(0).stringValue();
                final String name = data.getChild(1).stringValue();

                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        _group.removeActionListener(NamePanel.this);
                        String selected = (String)_group.getSelectedItem();
                        SortedListModel model = (SortedComboBoxModel)_group.getModel();
                        if (_groups.containsKey(gid))
                        {
                            String oldName = (String)_groups.get(gid);
                            model.removeItem(oldName);
                            if (oldName.equals(selected))
                                selected = name;
                        }
                        else if (gid.equals(_group.getClientProperty("OriginalGroup")))
                            selected = name;
                        // Removing and adding entries can change the selection, so the remembered
                        // name is reselected afterwards.
                        model.addItem(name);
                        _group.setSelectedItem(selected);
                        _group.addActionListener(NamePanel.this);
                        _groups.put(gid, name);
                    }
                };
                SwingUtilities.invokeLater(r);
            }
            else if (event.equals("newUser"))
            {
                // Acts only once _accountElement is no longer "NewAccount". It then stops
                // observing newUser and reports the event's data, the new user id, to listeners
                // with code 1.
                if (!_accountElement.equals("NewAccount"))
                {
                    _conduit.removeObserver(_accountsObject, "newUser", this, new RemoveObserverAdapter());

                    // report the newly created user to listeners
                    Runnable r = new Runnable()
                    {
                        public void run()
                        {
                            eventOccurred(NamePanel.this, data.stringValue(), 1);
                        }
                    };
                    SwingUtilities.invokeLater(r);
                }
            }
            // remaining event is removeUser: shut down if this account was removed
            else if (_accountElement.equals(data.stringValue()))
            {
                // The observed removeUser named this account, so the panel releases its observers.
                shutDown();
            }

        }
        else if (accountsOrGroups.equals("group"))
        {
            // ### no elements yet
        }
    }

    /**
     * Covers the account page's fields as well as the panel itself.
     */
    public void setEnabled(boolean config)
    {
        super.setEnabled(config);
        _name.setEnabled(config);
        _password.setEnabled(config);
        _confirmPassword.setEnabled(config);
        _group.setEnabled(config);
    }

    /**
     * Returns a group id or "None" as stored by setSelectedGroup, or null before the first call.
     */
    public String getSelectedGroup()
    {
        System.out.println(" NamePanel ::: Group Name 2 " + _groupName);
        return _groupName;
    }

    public void setSelectedGroup(String groupName)
    {
        _groupName = groupName;
        System.out.println(" NamePanel ::: Group Name " + _groupName);
    }

    /**
     * Points the panel at a source element and runs initialize and synchronize back to back; the
     * listener ignores success and failure. _newAccount keeps the value set by the constructor.
     */
    public void copy(String source, String accountsOrGroups)
    {
        this.accountsOrGroups = accountsOrGroups;

        if (this.accountsOrGroups.equals("account"))
            _accountElement = source;
        else
            _groupElement = source;

        initialize();
        synchronize(new SynchronizationListener()
        {
            public void synchronizationFailed(VisualProxy visualProxy)
            {
            }
            public void synchronizationSucceeded(VisualProxy visualProxy)
            {
            }
        });
    }

    /**
     * Collects every user's name, then formats the "AccountX" label with 1, 2, 3 and so on until
     * the result matches none of them. Example: if the names for 1 and 2 are taken, it returns the
     * name for 3. Conduit failures propagate as MethodException.
     */
    private String getUniqueName() throws MethodException
    {
        String pattern = VisualProxy._labels.getString("AccountX");
        List usedNames = new LinkedList();
        ElementIterator i = _conduit.callMethod(_accountsObject, "getUsers").iterator();
        while (i.hasNext())
            usedNames.add(_conduit.callMethod(i.next().stringValue(), "getName").stringValue());

        int num = 1;
        while (true)
        {
            String name = MessageFormat.format(pattern, String.valueOf(num));
            boolean unique = true;
            for (Iterator i2 = usedNames.iterator(); i2.hasNext();)
            {
                if (name.equals(i2.next()))
                {
                    unique = false;
                    break;
                }
            }

            if (unique)
                return name;
            else
                ++num;
        }
    }

    /**
     * Rows are name, password, confirmation, group, the required-field note and a filler. Column 0
     * holds labels, column 1 fields, column 2 the match light, and column 3 help buttons.
     */
    private void buildAccountsPanel()
    {
        setLayout(new GridBagLayout());
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(10, 10, 5, 5);
        constraints.anchor = GridBagConstraints.NORTHWEST;

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0;
        add(new JLabel (VisualProxy._labels.getString("Name")), constraints);

        constraints.gridx += 1;
        constraints.fill    = GridBagConstraints.HORIZONTAL;
        _name.getDocument().addDocumentListener(this);
        _name.getAccessibleContext().setAccessibleName("NameTextField");
        _name.setPreferredSize(_name.getMinimumSize());
        add(_name, constraints);

        // Skips column 2, which the confirmation row uses for its light, so all help buttons line
        // up in column 3.
        constraints.gridx += 2;
        constraints.weightx = 1;
        final JComponent nameHelp= new ChicletHelpButton(_name, "Help.AccountName");
        add(nameHelp, constraints);

        constraints.gridx = 0;
        constraints.gridy += 1;
        constraints.weightx = 0;
        add(new JLabel(VisualProxy._labels.getString("Password")), constraints);

        constraints.gridx += 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        _password.getDocument().addDocumentListener(this);
        _password.getAccessibleContext().setAccessibleName("PasswordTextField");
        add(_password, constraints);

        constraints.gridx += 2;
        constraints.weightx     = 1;
        final JComponent passwordHelp = new ChicletHelpButton(_name, "Help.AccountPassword");
        add(passwordHelp, constraints);

        constraints.gridx = 0;
        constraints.gridy += 1;
        constraints.weightx = 0;
        add(new JLabel(VisualProxy._labels.getString("ConfirmNewPassword")), constraints);

        constraints.gridx += 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        _confirmPassword.getDocument().addDocumentListener(this);
        _confirmPassword.getAccessibleContext().setAccessibleName("ConfirmNewPasswordTextField");
        add(_confirmPassword, constraints);

        constraints.gridx += 1;
        constraints.weightx = 0;
        final IndicatorLight light = new IndicatorLight(Color.green);
        add (light, constraints);

        constraints.gridx += 1;
        final JComponent confirmPasswordHelp = new ChicletHelpButton(_name, "Help.AccountConfirmPassword");
        add(confirmPasswordHelp, constraints);

        light.setColor(Color.green);

        // Gives instant feedback on each key release: green when both password fields match,
        // including both empty, red otherwise. Whether the page is complete is decided separately
        // by changedUpdate.
        KeyAdapter keyListener = new KeyAdapter()
        {
            public void keyReleased(KeyEvent event)
            {
                String name = new String(_name.getText().trim());
                boolean pwdMatchOK =  new String(_password.getPassword()).equals(new String(_confirmPassword.getPassword()));
                light.setColor(pwdMatchOK ? Color.green : Color.red);
            }
        };
        _password.addKeyListener(keyListener);
        _confirmPassword.addKeyListener(keyListener);

        // Sets the tab order explicitly: the three fields first, then the help buttons.
        _name.setNextFocusableComponent(_password);
        _password.setNextFocusableComponent(_confirmPassword);
        _confirmPassword.setNextFocusableComponent(nameHelp);
        nameHelp.setNextFocusableComponent(passwordHelp);
        passwordHelp.setNextFocusableComponent(confirmPasswordHelp);

        constraints.gridx = 0;
        constraints.gridy += 1;
        constraints.weightx = 0;
        add(new JLabel(VisualProxy._labels.getString("AccountGroup")), constraints);
        ((SortedComboBoxModel)_group.getModel()).addItem(VisualProxy._labels.getString("None"));
        _group.setSelectedIndex(0);
        _group.addActionListener(this);
        _group.getAccessibleContext().setAccessibleName("GroupComboBox");
        _group.putClientProperty("OriginalGroup", "None");

        constraints.gridx += 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0;
        add(_group, constraints);

        constraints.gridx = 0;
        constraints.gridy += 1;
        constraints.weightx = 0;
        final JComponent requiredlabel = new JLabel(VisualProxy._labels.getString("RequiredFieldInBoldLetters"));
        requiredlabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        add(requiredlabel, constraints);

        // Weight goes only to this empty last row, which takes the spare height and keeps the rows
        // above at the top.
        constraints.weighty = 1;
        constraints.gridx   = 0;
        constraints.gridy  += 1;
        add(new JLabel(" "), constraints);
    }

    /**
     * Lays out the name field above a member panel obtained from the conduit for the current
     * _groupElement, which for a new group is still "NewGroup" here.
     */
    private void buildGroupsPanel()
    {
        setLayout(new GridBagLayout());
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(10, 10, 5, 5);
        constraints.anchor = GridBagConstraints.NORTHWEST;

        constraints.gridx   = 0;
        constraints.gridy   = 0;
        constraints.weightx = 0;
        constraints.weighty = 0;

        add(new JLabel(VisualProxy._labels.getString("Name")), constraints);

        constraints.gridx += 1;
        constraints.fill    = GridBagConstraints.HORIZONTAL;
        _nameGroup.getDocument().addDocumentListener(this);
        _nameGroup.getAccessibleContext().setAccessibleName("NameTextField");
        // Sized from the account name field so both name fields share the same minimum width.
        _nameGroup.setPreferredSize(_name.getMinimumSize());
        add(_nameGroup, constraints);

        constraints.gridy += 1;
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(0, 1));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.setBackground(Color.white);
        Hashtable tmpHash = new Hashtable(1);
        tmpHash.put("Target", _groupElement);
        _groupMemberPanel = (MemberPanel)_conduit.requestVisualProxy("clientui.account.MemberPanel", tmpHash);
        // This panel is registered with the member panel for event 2.
        _groupMemberPanel.registerForEvent(2, this);
        ((JComponent)_groupMemberPanel).setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0), VisualProxy._labels.getString("Accounts")));
        panel.add((JComponent)_groupMemberPanel);
        add(panel, constraints);

        constraints.gridy += 1;
        final JComponent requiredlabel = new JLabel(VisualProxy._labels.getString("RequiredFieldInBoldLetters"));
        requiredlabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        add(requiredlabel, constraints);
    }

    /**
     * Reads "type" and the matching nested table, builds the layout and only then stores
     * _accountsObject. Neither build method reads _accountsObject, so the order is harmless. A
     * type other than "account" reads the "group" table, but a panel is built only for "account"
     * or "group".
     */
    public NamePanel(OutputConduit conduit, Hashtable hash)
    {
        super(conduit);
        _hash = hash;

        accountsOrGroups = (String)_hash.get("type");

        if (accountsOrGroups.equals("account"))
        {
            _accountsOrGroupsHash = (Hashtable)_hash.get("account");
            _addOrEdit = (String)_accountsOrGroupsHash.get("operation");
            _accountElement = (String)_accountsOrGroupsHash.get("accountElement");
            // Example: "NewAccount" or an id beginning with "CopyOf" makes the account new; any
            // other id is edited in place.
            _newAccount = _accountElement.equals("NewAccount") || _accountElement.startsWith("CopyOf");
        }
        else
        {
            _accountsOrGroupsHash = (Hashtable)_hash.get("group");
            _addOrEdit = (String)_accountsOrGroupsHash.get("operation");
            _groupElement = (String)_accountsOrGroupsHash.get("groupElement");
        }

        if (accountsOrGroups.equals("account"))
        {
            buildAccountsPanel();
            _accountsObject = (String)_accountsOrGroupsHash.get("accountsObject");
        }
        else if (accountsOrGroups.equals("group"))
        {
            buildGroupsPanel();
            _accountsObject = (String)_accountsOrGroupsHash.get("accountsObject");
        }
    }
}
