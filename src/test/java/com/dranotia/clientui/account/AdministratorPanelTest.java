package com.dranotia.clientui.account;

import static org.junit.Assert.assertEquals;

import com.dranotia.clientui.MVEventListener;

import org.junit.Test;

public class AdministratorPanelTest
{
    int _last;

    /** The account can be applied (2) only with a name that is not blank and matching passwords. */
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
        panel.registerForEvent(2, listener);
        panel.registerForEvent(3, listener);

        panel._name.setText("   ");
        assertEquals(3, _last);
        panel._name.setText("admin");
        assertEquals(2, _last);
        panel._password1.setText("secret");
        assertEquals(3, _last);
        panel._password2.setText("secret");
        assertEquals(2, _last);
        panel._name.setText("");
        assertEquals(3, _last);
    }
}
