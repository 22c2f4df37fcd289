/*
 * Stacks two table panels vertically, the accounts table above the groups table. Each table is
 * requested from the conduit by name, cast to its concrete class, given a 700x200 preferred size,
 * and wrapped in a GridBag panel inside a BorderLayout pane. The initialize and shutDown hooks do
 * nothing.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * AccountsGroupsPanel class displays the AccountsTablePanel and GroupsTablePanel.
 */
public class AccountsGroupsPanel extends MVPanel
{

      public void initialize()
    {

    }
    /**
     * Reassigned for each table in the constructor, so after construction it refers to the groups
     * table, not the accounts table.
     */
    VisualProxy _table;

    public LabelResource _labels = LabelResourceManager.getLabelResource("Label");

    public void shutDown()
    {

    }

  /**
   *AccountsGroupsPanel constructor creates AccountsTablePanel and GroupsTablePanel.
   */

    public AccountsGroupsPanel(OutputConduit conduit)
   {
       super(conduit);

       // Two rows and one column with a 10 pixel vertical gap; the first add fills the top row
       // (accounts) and the second fills the bottom row (groups).
       this.setLayout(new GridLayout(2,1,0,10));
       this.setBackground(Color.white);

         /* Accounts Table */
      Container accountsPane = new JPanel(new BorderLayout(0, 5));
      final GridBagLayout accountsGrid = new GridBagLayout();
       Container accountsTable = new JPanel(accountsGrid);

       final GridBagConstraints accountsConstraints = new GridBagConstraints();
      accountsConstraints.anchor = GridBagConstraints.NORTHWEST;


      // Accounts Table
       _table = _conduit.requestVisualProxy("clientui.account.AccountsTablePanel");
       // The proxy must be both an AccountsTablePanel and a JComponent, or the casts here and
       // below throw ClassCastException.
       AccountsTablePanel accountsTablePanel=(AccountsTablePanel) _table;
       // No fill is set on the constraints, so the GridBag cell keeps this preferred size instead
       // of stretching the table.
       accountsTablePanel.setPreferredSize (new Dimension (700,200));
       accountsTable.add((JComponent)_table, accountsConstraints);

       accountsPane.add( accountsTable, BorderLayout.CENTER);
       add(accountsPane);

     /* Groups Table */

     Container groupsPane = new JPanel(new BorderLayout(0, 5));
     final GridBagLayout groupsGrid = new GridBagLayout();
     Container groupsTable = new JPanel(groupsGrid);

     final GridBagConstraints groupsConstraints = new GridBagConstraints();
     groupsConstraints.anchor = GridBagConstraints.NORTHWEST;

     // Groups Table
     _table = _conduit.requestVisualProxy("clientui.account.GroupsTablePanel");
     // Reusing _table drops the reference to the accounts proxy; only the Swing container still
     // holds it.
     GroupsTablePanel groupsTablePanel=(GroupsTablePanel) _table;
     groupsTablePanel.setPreferredSize (new Dimension (700,200));
     groupsTable.add((JComponent)_table, groupsConstraints);

     groupsPane.add( groupsTable, BorderLayout.CENTER);
     add(groupsPane);
   }

}
