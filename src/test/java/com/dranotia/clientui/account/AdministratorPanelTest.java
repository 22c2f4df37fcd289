package com.dranotia.clientui.account;

import static org.junit.Assert.assertEquals;

import com.dranotia.clientui.MVEventListener;

import org.junit.Test;

/**
 * Each setText fires EVENT_DIRTY or EVENT_CLEAN at once, so _last can be checked straight after
 * it.
 */
public class AdministratorPanelTest
{
    int _last;

    /** The account can be applied (EVENT_DIRTY) only with a name that is not blank and matching passwords. */
    @Test
    public void blankNameOrPasswordMismatchIsRefused()
    {
        AdministratorPanel panel = new AdministratorPanel(null);
        MVEventListener listener = new MVEventListener() {
            public boolean eventOccurred(Object source, Object data, int id)
            {
                _last = id;
                return true;
            }
        };
        panel.registerForEvent(MVEventListener.EVENT_DIRTY, listener);
        panel.registerForEvent(MVEventListener.EVENT_CLEAN, listener);

        // A name of spaces only counts as blank.
        panel._name.setText("   ");
        assertEquals(MVEventListener.EVENT_CLEAN, _last);
        panel._name.setText("admin");
        assertEquals(MVEventListener.EVENT_DIRTY, _last);
        // With only the first password typed, the two differ.
        panel._password1.setText("secret");
        assertEquals(MVEventListener.EVENT_CLEAN, _last);
        panel._password2.setText("secret");
        assertEquals(MVEventListener.EVENT_DIRTY, _last);
        panel._name.setText("");
        assertEquals(MVEventListener.EVENT_CLEAN, _last);
    }
}
