/*
 * Runnable whose run method calls panelSelection on the AccountsPane passed to its constructor.
 */
package com.dranotia.clientui.account;

class PanelSelectionTask implements Runnable
{
    private final AccountsPane owner;

    public void run()
    {
        owner.panelSelection();
    }

    PanelSelectionTask(AccountsPane pane)
    {
        super();
        owner = pane;
    }
}
