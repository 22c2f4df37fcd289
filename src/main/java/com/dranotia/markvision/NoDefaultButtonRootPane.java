/*
 * Root pane whose setDefaultButton does nothing, so the login window never gets a default button
 * and Enter follows the dialog's own key binding.
 */
package com.dranotia.markvision;

import javax.swing.JButton;
import javax.swing.JRootPane;

class NoDefaultButtonRootPane extends JRootPane
{
    private final MultiServerLoginDialog dialog;
    public void setDefaultButton(JButton b)
    {
    }

    NoDefaultButtonRootPane(MultiServerLoginDialog multiserverlogindialog)
    {
        dialog = multiserverlogindialog;
    }
}
