/*
 * Tests AdministratorPanel without a server. The first test types into the panel's name and
 * password fields and checks the last of EVENT_DIRTY and EVENT_CLEAN that the panel fires. The
 * second gives it a conduit that answers every call at once, with getPassword failing, and checks
 * what synchronize reports and which methods were called.
 */
package com.dranotia.clientui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.OutputConduitAdapter;
import com.dranotia.clientui.RuleListener;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;

import core.ListElem;
import core.StringElem;

import java.util.Vector;

import org.junit.Test;

public class AdministratorPanelTest
{
    /**
     * The id of the last event the listener got, kept in a field so the anonymous listener can
     * write it and the test can read it.
     */
    int _last;

    /** The account can be applied (EVENT_DIRTY) only with a name that is not blank and matching passwords. */
    @Test
    public void blankNameOrPasswordMismatchIsRefused()
    {
        // No conduit is given, as this test only touches the panel's text fields.
        AdministratorPanel panel = new AdministratorPanel(null);
        MVEventListener listener = new MVEventListener() {
            public boolean eventOccurred(Object source, Object data, int id)
            {
                _last = id;
                return true;
            }
        };
        // The same listener is registered for both ids, so _last holds whichever of the two came
        // last.
        panel.registerForEvent(MVEventListener.EVENT_DIRTY, listener);
        panel.registerForEvent(MVEventListener.EVENT_CLEAN, listener);

        // Trace: a blank name gives CLEAN. "admin" with both passwords empty (so equal) gives
        // DIRTY. "secret" against an empty confirmation gives CLEAN. Equal passwords give DIRTY.
        // An empty name gives CLEAN again.
        panel._name.setText("   ");
        assertEquals(MVEventListener.EVENT_CLEAN, _last);
        panel._name.setText("admin");
        assertEquals(MVEventListener.EVENT_DIRTY, _last);
        panel._password1.setText("secret");
        assertEquals(MVEventListener.EVENT_CLEAN, _last);
        panel._password2.setText("secret");
        assertEquals(MVEventListener.EVENT_DIRTY, _last);
        panel._name.setText("");
        assertEquals(MVEventListener.EVENT_CLEAN, _last);
    }

    /** When reading the account failed, Finish changes nothing on the server and reports the failure. */
    @Test
    public void failedReadAppliesNothing()
    {
        // Every method name the panel calls, in call order.
        Vector calls = new Vector();
        AdministratorPanel panel = new AdministratorPanel(new OutputConduitAdapter(null) {
            public void callRule(String rule, ListElem params, RuleListener listener)
            {
                listener.ruleSucceeded(rule, params, new StringElem("accounts"));
            }
            public void callMethod(String object, String method, ListElem params, MethodListener listener)
            {
                calls.add(method);
                // Only getPassword fails. getUsers gets an empty list and any other method gets
                // "admin".
                if (method.equals("getPassword"))
                    listener.methodFailed(new MethodException(object, method, params, null));
                else
                    listener.methodSucceeded(object, method, params, method.equals("getUsers") ? new ListElem() : new StringElem("admin"));
            }
            public void post(Runnable runnable)
            {
                // Runs the posted work at once on the caller's thread, so every answer arrives
                // before synchronize returns and result can be checked straight after.
                runnable.run();
            }
        });
        panel.initialize();
        // A one-slot array, so the anonymous listener can hand its outcome back.
        String[] result = new String[1];
        panel.synchronize(new SynchronizationListener() {
            public void synchronizationSucceeded(VisualProxy proxy) { result[0] = "succeeded"; }
            public void synchronizationFailed(VisualProxy proxy) { result[0] = "failed"; }
        });
        assertEquals("failed", result[0]);
        // The failed read must stop the write, so setAdmin never reaches the conduit.
        assertFalse(calls.contains("setAdmin"));
    }
}
