/*
 * Stacks an accounts table above a groups table in a two-row grid, with both tables obtained as
 * visual proxies from the conduit. The panel listens to each table, and when one reports a change
 * it refreshes the other, so edits on either side show in both. shutDown detaches the panel as a
 * listener, shuts both tables down, then calls the superclass.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class AccountsGroupsPanel extends MVPanel implements AccountsListener, GroupsListener
{
    static String PASSWORD_PLACEHOLDER = "!@#$%!@#$%";

    VisualProxy _accountsTable;
    VisualProxy _groupsTable;
    /**
     * Label lookup from the "Label" resource, declared public.
     */
    public LabelResource _labels = LabelResourceManager.getLabelResource("Label");

    public void initialize()
    {
    }

    /**
     * A change in the accounts table refreshes the groups table, and the method below does the
     * reverse.
     */
    public void valueChanged(AccountsTablePanel table)
    {
        ((GroupsTablePanel)_groupsTable).refresh();
    }

    public void valueChanged(GroupsTablePanel table)
    {
        ((AccountsTablePanel)_accountsTable).refresh();
    }

    /**
     * Listeners are removed before the tables shut down, so neither table calls back into this
     * panel meanwhile; the superclass shutdown runs last.
     */
    public void shutDown()
    {
        ((AccountsTablePanel)_accountsTable).removeAccountsListener(this);
        ((GroupsTablePanel)_groupsTable).removeGroupsListener(this);

        ((AccountsTablePanel)_accountsTable).shutDown();
        ((GroupsTablePanel)_groupsTable).shutDown();
        super.shutDown();
    }

    public AccountsGroupsPanel(OutputConduit conduit)
    {
        super(conduit);
        // Two rows of equal height, accounts on top, with a 10-pixel vertical gap.
        setLayout(new GridLayout(2, 1, 0, 10));
        setBackground(Color.white);

        // Accounts panel
        JPanel accountsPanel = new JPanel(new BorderLayout(0, 5));

        JPanel accountsTablePanel = new JPanel(new GridBagLayout());
        // With the default zero weights the cell does not grow, so the table keeps its 700 by 200
        // preferred size.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        // The table comes from the conduit by class name and is cast both to its panel type and to
        // JComponent.
        _accountsTable = _conduit.requestVisualProxy("clientui.account.AccountsTablePanel");
        ((AccountsTablePanel)_accountsTable).addAccountsListener(this);
        ((AccountsTablePanel)_accountsTable).setPreferredSize(new Dimension(700, 200));
        accountsTablePanel.add((JComponent)_accountsTable, c);
        accountsPanel.add(accountsTablePanel, BorderLayout.CENTER);
        add(accountsPanel);

        // Groups panel
        JPanel groupsPanel = new JPanel(new BorderLayout(0, 5));

        JPanel groupsTablePanel = new JPanel(new GridBagLayout());
        GridBagConstraints c1 = new GridBagConstraints();
        c1.anchor = GridBagConstraints.NORTHWEST;
        c1.fill = GridBagConstraints.BOTH;
        // The groups half repeats the accounts layout.
        _groupsTable = _conduit.requestVisualProxy("clientui.account.GroupsTablePanel");
        ((GroupsTablePanel)_groupsTable).setPreferredSize(new Dimension(700, 200));
        ((GroupsTablePanel)_groupsTable).addGroupsListener(this);
        groupsTablePanel.add((JComponent)_groupsTable, c1);
        groupsPanel.add(groupsTablePanel, BorderLayout.CENTER);
        add(groupsPanel);
    }
}
