/*
 * Shows two columns side by side: the tasks a user account or group holds privileges for, and a
 * folder-access view built by the conduit from the same prefs. The type entry in prefs chooses
 * account or group and names the target object. initialize runs on the conduit thread: it gathers
 * every known task id, asks the server for privileges on those ids and adds the matching Task
 * objects, which the sorted list renders with their icons. An account shows its first group's
 * tasks plus those granted to it directly, and an empty result shows a localized NoPrivileges
 * line.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.MVPList;
import com.dranotia.util.SortedListModel;

import core.Element;
import core.ListElem;
import core.MapElem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class ViewAccountGroupDetails extends MVPanel
{
   /**
    * Object name of the account or group shown. It stays null when type is neither value.
    */
   String _targetAccountOrGroup;
   Hashtable _accountsOrGroupsHash;
   // either account or group
   String _accountsOrGroups;
   String _groupAssociation;
   /**
    * _listTasks holds every known task id and is the argument to each getPrivileges call.
    */
   ListElem _listTasks;
   TaskEnumerator _enumerator;
   SortedListModel _listModel;
   VisualProxy _folderProxy;

   public void initialize()
   {
      _conduit.post(new Runnable()
      {
         public void run()
         {
            try
            {
               _enumerator = TaskEnumerator.getInstance(_conduit);
               _listTasks = new ListElem();

               for (Enumeration e = _enumerator.getTasks().elements(); e.hasMoreElements();)
               {
                  Object task = (e.nextElement());
                  _listTasks.add(((Task)task).getId());
               }

               if (_accountsOrGroups.equals("group"))
               {
                  Element mapResult = _conduit.callMethod(_targetAccountOrGroup, "getPrivileges",
                     _listTasks);
                  // The privileges answer is a map whose child names are task ids. Each id is
                  // turned back into its Task.
                  for (Enumeration e = ((MapElem)mapResult).getChildNames(); e.hasMoreElements();)
                  {
                     String str = e.nextElement().toString();
                     Task theTask = _enumerator.getTask(str);
                     _listModel.addItem(theTask);
                  }
               }

               if (_accountsOrGroups.equals("account"))
               {
                  Vector tmpVctr = new Vector();

                  ListElem accountGroups = (ListElem)_conduit.callMethod(_targetAccountOrGroup,
                     "getGroups");

                  // An account without groups skips this step. With several groups, only the first
                  // counts.
                  if (accountGroups.getNumChildren() > 0)
                  {
                     // GET PRIVILEGES OF THE ACCOUNT THROUGH ITS ASSOCIATED
                     // GROUP AND ADD TASK TO THE LIST MODEL
                     Element mapResult = _conduit.callMethod(((Element)accountGroups).getChild(0)
                           .stringValue(), "getPrivileges", _listTasks);
                     for (Enumeration e = ((MapElem)mapResult).getChildNames(); e.hasMoreElements();)
                     {
                        String str = e.nextElement().toString();
                        Task theTask = _enumerator.getTask(str);
                        _listModel.addItem(theTask);
                     }
                  }

                  // REMEMBER THE TASKS ALREADY LISTED THROUGH THE GROUP
                  for (int k = 0; k < _listModel.getSize(); k++)
                  {
                     // Snapshot of tasks already listed, used to skip duplicates below. For
                     // example, group tasks A and B plus direct tasks A and C give A, B, C.
                     tmpVctr.addElement(_listModel.getElementAt(k));
                  }

                  // GET THE PRIVILEGES GIVEN DIRECTLY TO ACCOUNT
                  Element mapResult = _conduit.callMethod(_targetAccountOrGroup, "getPrivileges",
                     _listTasks);
                  for (Enumeration e = ((MapElem)mapResult).getChildNames(); e.hasMoreElements();)
                  {
                     String str = e.nextElement().toString();
                     if (!tmpVctr.contains(_enumerator.getTask(str)))
                     {
                        _listModel.addItem(_enumerator.getTask(str));
                     }
                  }
               }

               // The placeholder string is added only when every lookup succeeded and found
               // nothing. The renderer swaps it for its localized label.
               if (_listModel.getSize() < 1)
               {
                  _listModel.addItem(new String("NoPrivileges"));
               }

            }
            catch (MethodException e)
            {
               // A failed call leaves whatever tasks were already added and adds no placeholder.
               System.out.println(" MethodExcption :: " + e);
            }
         }
      });
   }

   /**
    * The folder proxy is shut down first, then the panel itself.
    */
   public void shutDown()
   {
      _folderProxy.shutDown();
      super.shutDown();
   }

   /**
    * Returns an empty title for a type other than account or group.
    */
   public String getTitle()
   {
      String title = "";
      if (_accountsOrGroups.equals("account"))
      {
         title = VisualProxy._labels.getString("ViewUserAccounts");
      }
      else if (_accountsOrGroups.equals("group"))
      {
         title = VisualProxy._labels.getString("ViewUserGroups");
      }
      return title;

   }

   public ViewAccountGroupDetails(OutputConduit conduit)
   {
      // Without prefs the panel shows a new account, as AccountPanel does.
      this(conduit, FolderAccess.arguments("NewAccount"));
   }

   public ViewAccountGroupDetails(OutputConduit conduit, Hashtable prefs)
   {
      super(conduit);

      // prefs must hold a type entry. Account and group each read the nested table under their own
      // key.
      _accountsOrGroups = (String)prefs.get("type");
      if (_accountsOrGroups.equals("account"))
      {
         _accountsOrGroupsHash = (Hashtable)prefs.get("account");
         // Account string
         _targetAccountOrGroup = (String)_accountsOrGroupsHash.get("accountElement");
      }
      else if (_accountsOrGroups.equals("group"))
      {
         _accountsOrGroupsHash = (Hashtable)prefs.get("group");
         // Group string
         _targetAccountOrGroup = (String)_accountsOrGroupsHash.get("groupElement");
      }

      setLayout(new GridLayout(1, 2, 10, 0));
      // This border paints nothing and only keeps a 10 pixel margin on every side.
      setBorder(new Border()
      {
         public void paintBorder(Component comp, Graphics g, int x, int y, int w, int h)
         {
         } // don't paint border

         public Insets getBorderInsets(Component comp)
         {
            return new Insets(10, 10, 10, 10);
         }

         public boolean isBorderOpaque()
         {
            return true;
         }
      });

      new MVPLabel("Task");
      JPanel taskPanel = new JPanel(new BorderLayout(0, 5));
      MVPLabel privilegeLabel = new MVPLabel("Privileges");
      privilegeLabel.setFont(new Font("", Font.BOLD, 12));
      taskPanel.add(privilegeLabel, BorderLayout.NORTH);

      _listModel = new SortedListModel();
      JList taskList = new MVPList(_listModel);
      taskList.setCellRenderer(new DefaultListCellRenderer()
      {
         public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus)
         {
            JLabel comp = (JLabel)super.getListCellRendererComponent(list, value, index,
               isSelected, cellHasFocus);
            if (value != null)
            {
               // The placeholder is recognised by equality with its key. Any other value is a
               // Task, whose text comes from the default renderer and whose icon is set here.
               if (value.equals("NoPrivileges"))
               {
                  comp.setIcon(null);
                  comp.setText(VisualProxy._labels.getString(value.toString()));
               }
               else
               {
                  comp.setIcon(((Task)value).getIcon());
               }
            }
            return comp;
         }
      });
      taskPanel.add(new InnerScrollPane(taskList, true), BorderLayout.CENTER);

      JPanel folderAndPanels = new JPanel(new BorderLayout(0, 5));
      MVPLabel folderLabel = new MVPLabel("Folder");
      folderLabel.setFont(new Font("", Font.BOLD, 12));
      folderAndPanels.add(folderLabel, BorderLayout.NORTH);

      // The folder view is built from the same prefs, and this panel registers for its dirty
      // events.
      _folderProxy = _conduit.requestVisualProxy("clientui.account.AccessFolders", prefs);
      _folderProxy.registerForEvent(MVEventListener.EVENT_DIRTY, this);
      ((JComponent)_folderProxy).setBorder(BorderFactory.createEmptyBorder());
      folderAndPanels.add(new InnerScrollPane((JComponent)_folderProxy, true), BorderLayout.CENTER);

      add(taskPanel);
      add(folderAndPanels);
   }
}
