/*
 * Window listener that, when the login window is closed, notifies the dialog's _sync monitor,
 * waking the blocked constructor just as Cancel does and leaving _loginSuccessful unchanged.
 */
package com.dranotia.markvision;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseNotifier extends WindowAdapter
{
    private final MultiServerLoginDialog dialog;
    public void windowClosing(WindowEvent e)
    {
        synchronized (dialog._sync)
        {
            dialog._sync.notifyAll();
        }
    }

    WindowCloseNotifier(MultiServerLoginDialog multiserverlogindialog)
    {
        dialog = multiserverlogindialog;
    }
}
