/*
 * Callback an accounts table panel uses to report a value change to listeners.
 */
package com.dranotia.clientui.account;

public interface AccountsListener
{
    public void valueChanged(AccountsTablePanel table);
}
