/*
 * Shows every account as a checkbox row in a sorted list, lets the user choose which accounts
 * belong to one target group, and writes those choices back to the server. Conduit events keep two
 * tables current: account name to Account, and group to display name. Remote lookups run on the
 * conduit thread through post, while list changes go to the Swing thread through invokeLater. The
 * list model also serves as the selection model, so a checked row is a selected row. Programmatic
 * selection changes detach the panel as listener so that only user clicks mark it dirty.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.CheckBoxList;
import com.dranotia.util.SortedListModel;

import core.Element;
import core.ElementIterator;
import core.ListElem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MemberPanel extends MVPanel implements ListSelectionListener, EventListener
{
   static String LOADING_DISPLAY = VisualProxy._labels.getString("Loading...");
   static String MEMBEROF_PATTERN = VisualProxy._labels.getString("MemberOfX");

   /**
    * Row value for one account. It starts with the loading label and no group until the name and
    * first group arrive from the server.
    */
   class Account
   {
      String _account;
      String _group;
      String _name;

      /**
       * Shows the name alone for an ungrouped account or a target member. Otherwise it appends the
       * group's display name from _groups through the member-of pattern, giving the name, then "
       * (", the formatted text and ")".
       */
      public String toString()
      {
         String groupName = ((_group == null) || (_group.equals(_target)))? ""
               : (" (" + MessageFormat.format(MEMBEROF_PATTERN, new Object[]{_groups.get(_group)}) + ")");
         return _name + groupName;
      }

      protected String getAccount()
      {
         return _account;
      }

      protected boolean isMemberOfTarget()
      {
         return ((_group != null) && (_group.equals(_target)));
      }

      /**
       * True for ungrouped accounts and target members. The renderer enables and checks only these
       * rows, and synchronize only adds or removes these, so an account in another group is never
       * moved by this panel.
       */
      protected boolean isPotentialMemberOfTarget()
      {
         return ((_group == null) || isMemberOfTarget());
      }

      protected void setGroup(String group)
      {
         _group = group;
      }

      protected void setName(String name)
      {
         _name = name;
      }

      protected Account(String account)
      {
         _group = null;
         _name = LOADING_DISPLAY;
         _account = account;
      }
   }

   CheckBoxList _list;
   /**
    * _target is the group id whose membership this panel edits. _accounts maps account name to
    * Account, and _groups maps group id to its display name.
    */
   String _target;
   String _accountsObjectName;
   Hashtable _accounts;
   Hashtable _groups;

   /**
    * Single handler for conduit events. objectName is the accounts object for list-wide events and
    * an account name for that account's addGroup and removeGroup, which is why removeGroup is
    * tested twice below.
    */
   public void event(String objectName, String eventName, Element data)
   {
      if (eventName.equals("newUser"))
      {
         final String userName = data.stringValue();
         // The Account enters the table at once so later events for it find it. Its real name is
         // fetched afterwards on the conduit thread.
         final Account account = new Account(userName);
         _accounts.put(userName, account);
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               ((SortedListModel) _list.getModel()).addItem(account);
            }
         });
         // Name and groups are fetched off the Swing thread. If the name call fails, the account
         // keeps the loading label and gets no group observers.
         _conduit.post(new Runnable()
         {
            public void run()
            {
               try
               {
                  account.setName(_conduit.callMethod(userName, "getName").stringValue());
               }
               catch (OutputConduitException e)
               {
                  return;
               }
               SortedListModel model = (SortedListModel) _list.getModel();
               model.setItemChanged(account);
               // the account's group (a member of the target is checked), then its changes
               try
               {
                  // Only the first group is used. It is fed through the addGroup branch as if it
                  // were an event, so a member of the target gets its row checked.
                  Element groups = _conduit.callMethod(userName, "getGroups");
                  if (groups.getNumChildren() > 0)
                  {
                     event(userName, "addGroup", groups.getChild(0));
                  }
                  // Per-account observers are added only after the first group is read. The
                  // removeUser branch and shutDown remove them.
                  _conduit.addObserver(userName, "addGroup", MemberPanel.this);
                  _conduit.addObserver(userName, "removeGroup", MemberPanel.this);
               }
               catch (OutputConduitException e)
               {
               }
            }
         });
      }
      else if (eventName.equals("removeUser"))
      {
         String userName = data.stringValue();
         final Account account = (Account) _accounts.get(userName);
         _accounts.remove(userName);
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               ((SortedListModel) _list.getModel()).removeItem(account);
            }
         });
         // Removes the two observers that the newUser branch added for this account.
         RemoveObserverAdapter adapter = new RemoveObserverAdapter();
         _conduit.removeObserver(userName, "addGroup", this, adapter);
         _conduit.removeObserver(userName, "removeGroup", this, adapter);
      }
      else if (eventName.equals("renameUser"))
      {
         // The lookup and rename run on the Swing thread. data holds the old name at child 0 and
         // the new name at child 1.
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               final Account account = (Account) _accounts.get(data.getChild(0).stringValue());
               account.setName(data.getChild(1).stringValue());
               SortedListModel model = (SortedListModel) _list.getModel();
               model.setItemChanged(account);
            }
         });
      }
      else if (eventName.equals("newGroup"))
      {
         final String groupName = data.stringValue();
         // A placeholder display name is stored first so rows in this group have a label until the
         // GetGroupName rule answers. The list then repaints to pick up the real name.
         _groups.put(groupName, LOADING_DISPLAY);
         _conduit.post(new Runnable()
         {
            public void run()
            {
               try
               {
                  _groups.put(groupName, _conduit.callRule("GetGroupName",
                        new ListElem().add(groupName)).stringValue());
               }
               catch (OutputConduitException e)
               {
                  return;
               }
               _list.revalidate();
               _list.repaint();
            }
         });
      }
      else if (objectName.equals(_accountsObjectName) && eventName.equals("removeGroup"))
      {
         _groups.remove(data.stringValue());
      }
      else if (eventName.equals("renameGroup"))
      {
         _groups.put(data.getChild(0).stringValue(), data.getChild(1).stringValue());
         _list.revalidate();
         _list.repaint();
      }
      else if (eventName.equals("addGroup"))
      {
         String groupName = data.stringValue();
         final Account account = (Account) _accounts.get(objectName);
         // The group is set before the row is touched so the renderer and isMemberOfTarget see the
         // new state.
         account.setGroup(groupName);
         if (groupName.equals(_target))
         {
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  SortedListModel model = (SortedListModel) _list.getModel();
                  int row =  model.getIndexOf(account);
                  if (!_list.isSelectedIndex(row))
                  {
                     // The panel stops listening while it selects the row, so this server-driven
                     // change does not mark it dirty through valueChanged. For example, selected
                     // rows {1, 4} and row 2 give {1, 4, 2}.
                     _list.removeListSelectionListener(MemberPanel.this);
                     int[] indices = _list.getSelectedIndices();
                     int[] temp = new int[indices.length + 1];
                     for (int i = 0; i < indices.length; ++i)
                     {
                        temp[i] = indices[i];
                     }
                     temp[indices.length] = row;
                     _list.setSelectedIndices(temp);
                     _list.addListSelectionListener(MemberPanel.this);
                  }
               }
            });
         }
         else
         {
            // Joining another group only changes the label and disables the checkbox, so a repaint
            // is enough.
            _list.revalidate();
            _list.repaint();
         }
      }
      else if (eventName.equals("removeGroup"))
      {
         final Account account = (Account) _accounts.get(objectName);
         account.setGroup(null);
         if (data.stringValue().equals(_target))
         {
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  SortedListModel model = (SortedListModel) _list.getModel();
                  int row = model.getIndexOf(account);
                  if (_list.isSelectedIndex(row))
                  {
                     // As in addGroup, listening stops while the row is deselected. For example,
                     // selected rows {1, 2, 4} and row 2 give {1, 4}, one entry shorter.
                     _list.removeListSelectionListener(MemberPanel.this);
                     int[] indices = _list.getSelectedIndices();
                     int[] temp = new int[indices.length - 1];
                     int a = 0;
                     for (int i = 0; i < indices.length; ++i)
                     {
                        if (indices[i] != row)
                        {
                           temp[a++] = indices[i];
                        }
                     }
                     _list.setSelectedIndices(temp);
                     _list.addListSelectionListener(MemberPanel.this);
                  }
               }
            });
         }
         else
         {
            _list.revalidate();
            _list.repaint();
         }
      }
   }

   /**
    * Groups are loaded before users so row labels can find group display names. Each existing
    * group and user is fed through event as if announced. The list is enabled only when every call
    * succeeds; otherwise it is disabled.
    */
   public void initialize()
   {
      try
      {
         _accountsObjectName = _conduit.callRule("GetAccounts").stringValue();
         _conduit.addObserver(_accountsObjectName, "newGroup", this);
         _conduit.addObserver(_accountsObjectName, "removeGroup", this);
         _conduit.addObserver(_accountsObjectName, "renameGroup", this);
         ElementIterator iter = (_conduit.callMethod(_accountsObjectName, "getGroups")).iterator();
         while (iter.hasNext())
         {
            event(_accountsObjectName, "newGroup", iter.next());
         }
         _conduit.addObserver(_accountsObjectName, "newUser", this);
         _conduit.addObserver(_accountsObjectName, "removeUser", this);
         _conduit.addObserver(_accountsObjectName, "renameUser", this);
         iter = (_conduit.callMethod(_accountsObjectName, "getUsers")).iterator();
         while (iter.hasNext())
         {
            event(_accountsObjectName, "newUser", iter.next());
         }
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               setEnabled(true);
            }
         });
         return;
      }
      catch (OutputConduitException oce)
      {
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               setEnabled(false);
            }
         });
      }
   }

   /**
    * Makes the selection match server membership. The first pass counts target members and the
    * second fills their row indices; for example, members at rows 0 and 3 of five give {0, 3}. The
    * listener is detached while the selection is set, then the panel reports itself clean.
    */
   public void refresh()
   {
      setEnabled(false);
      ListModel model = _list.getModel();
      int selected = 0;
      int i = 0;
      for (; i < model.getSize(); ++i)
      {
         if (((Account) model.getElementAt(i)).isMemberOfTarget())
         {
            ++selected;
         }
      }
      int[] indices = new int[selected];
      int a = 0;
      for (i = 0; i < model.getSize(); ++i)
      {
         if (((Account) model.getElementAt(i)).isMemberOfTarget())
         {
            indices[a++] = i;
         }
      }
      _list.removeListSelectionListener(this);
      _list.setSelectedIndices(indices);
      _list.addListSelectionListener(this);
      eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);
      setEnabled(true);
   }

   /**
    * Takes the target group from the prefs key targetGroup. The selection is not changed here.
    */
   public void refresh(Object prefs)
   {
      _target = (String) ((Hashtable) prefs).get("targetGroup");
   }

   /**
    * Keeps the list's enabled state, which the renderer also reads, in step with the panel.
    */
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);
      _list.setEnabled(enabled);
   }

   /**
    * Removes the per-account observers for every account still in the table, then the six
    * list-wide observers. A NullPointerException during this is swallowed.
    */
   public void shutDown()
   {
      super.shutDown();
      try
      {
         RemoveObserverAdapter adapter = new RemoveObserverAdapter();
         for (Enumeration e = _accounts.keys(); e.hasMoreElements();)
         {
            String account = (String) e.nextElement();
            _conduit.removeObserver(account, "addGroup", this, adapter);
            _conduit.removeObserver(account, "removeGroup", this, adapter);
         }
         _conduit.removeObserver(_accountsObjectName, "newGroup", this, adapter);
         _conduit.removeObserver(_accountsObjectName, "removeGroup", this, adapter);
         _conduit.removeObserver(_accountsObjectName, "renameGroup", this, adapter);
         _conduit.removeObserver(_accountsObjectName, "newUser", this, adapter);
         _conduit.removeObserver(_accountsObjectName, "removeUser", this, adapter);
         _conduit.removeObserver(_accountsObjectName, "renameUser", this, adapter);
      }
      catch (NullPointerException npe)
      {
      }
   }

   /**
    * Queues the writes on the conduit thread. A selected row whose account has no group is added
    * to the target, an unselected target member is removed, and rows in other groups are skipped.
    * The monitor counts each call and finalCall closes the count. The panel is reported clean
    * right after the work is posted.
    */
   public void synchronize(final SynchronizationListener listener)
   {
      _conduit.post(new Runnable()
      {
         public void run()
         {
            SynchronizationMonitor monitor = new SynchronizationMonitor(MemberPanel.this, listener);
            ListModel model = _list.getModel();
            for (int i = 0; i < model.getSize(); ++i)
            {
               Account account = (Account) model.getElementAt(i);
               if ((!account.isMemberOfTarget()) && (account.isPotentialMemberOfTarget())
                  && (_list.isSelectedIndex(i)))
               {
                  monitor.incrementCalls();
                  _conduit.callMethod(_target, "addUser", new ListElem().add(account.getAccount()), monitor);
               }
               else if ((account.isMemberOfTarget()) && (!_list.isSelectedIndex(i)))
               {
                  monitor.incrementCalls();
                  _conduit.callMethod(_target, "removeUser", new ListElem().add(account.getAccount()), monitor);
               }
            }
            monitor.finalCall();
         }
      });
      eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);
   }

   /**
    * Marks the panel dirty when the changed index range holds at least one account that may join
    * or leave the target. Clicks on rows of other groups alone leave it clean.
    */
   public void valueChanged(ListSelectionEvent event)
   {
      ListModel model = _list.getModel();
      for (int i = event.getFirstIndex(); i <= event.getLastIndex(); ++i)
      {
         if (((Account) model.getElementAt(i)).isPotentialMemberOfTarget())
         {
            eventOccurred(this, new String(), MVEventListener.EVENT_DIRTY);
            break;
         }
      }
   }

   public MemberPanel(OutputConduit conduit, Hashtable prefs)
   {
      super(conduit);
      _list = new CheckBoxList(new SortedListModel());
      _accounts = new Hashtable(20);
      _groups = new Hashtable(20);

      // A target whose id starts with CopyOf is replaced by the literal NewGroup.
      _target = (String) prefs.get("Target");
      if (_target.startsWith("CopyOf"))
      {
         _target = "NewGroup";
      }

      setLayout(new FlowLayout());

      _list.setCellRenderer(new ListCellRenderer()
      {
         JCheckBox _checkBox = new JCheckBox();
         Border _noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

         public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus)
         {
            if (value != null)
            {
               Account account = (Account) value;
               _checkBox.setText(account.toString());
               _checkBox.setComponentOrientation(list.getComponentOrientation());
               // A row shows checked only when it is selected and its account may belong to the
               // target. It is enabled only in that case and when the list itself is enabled.
               _checkBox.setSelected(isSelected && account.isPotentialMemberOfTarget());
               _checkBox.setBackground(list.getBackground());
               _checkBox.setForeground(list.getForeground());
               _checkBox.setEnabled(list.isEnabled() && account.isPotentialMemberOfTarget());
               _checkBox.setFont(list.getFont());
               _checkBox.setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder")
                        : _noFocusBorder);
            }
            return _checkBox;
         }
      });
      // The sorted model is also installed as the selection model, so it holds both the rows and
      // which of them are checked.
      _list.setSelectionModel((ListSelectionModel) _list.getModel());
      _list.addListSelectionListener(this);
      // The list stays disabled until initialize has loaded everything.
      _list.setEnabled(false);
      _list.getAccessibleContext().setAccessibleName("MemberList");
      JScrollPane pane = new JScrollPane(_list);
      pane.setPreferredSize(new Dimension(375, 175));
      add(pane, 0);
   }

}
