/*
 * Wraps a component settings table, configured with "Settings" set to "PageCountPage", and adds a
 * button that resets the user-defined page count. The table reports its selected devices through
 * event 0 as a ";"-separated list, which enables or disables the button and is kept for the reset.
 * Clicking the button calls "resetUserPageCount" on each selected device's configuration and
 * refreshes the table after each call.
 */
package com.dranotia.clientui.device.printer;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.device.settings.ComponentSettingsPage;
import com.dranotia.util.InnerScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

public class PageCountPage extends MVPanel implements MVEventListener {
  VisualProxy _table;
  JButton _resetButton;
  String _selectedDevices;

  /**
   * For "p1;p2" this calls the method on "p1.configuration" and then "p2.configuration"; an empty
   * list makes no calls. A MethodException skips the rest of that device's steps and moves on to
   * the next token.
   */
  public void onResetPageCount() {
    StringTokenizer tokenizer = new StringTokenizer(_selectedDevices, ";");
    while (tokenizer.hasMoreTokens()) {
      try {
        // 11: model busy
        eventOccurred(this, new String(), MVEventListener.EVENT_BUSY);
        _conduit.callMethod(tokenizer.nextToken()+".configuration", "resetUserPageCount");
        //tell the table to refresh
        _table.refresh();
        // re-add the reset button after the refresh
        ((ComponentSettingsPage)_table).addButton(0, _resetButton);
        // 12: model ready
        eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);
      } catch (MethodException me) {
        continue;
      }
    }
  }



  /**
   * Acts only when the superclass accepts the event, and returns its verdict; event 0 is the only
   * event handled beyond that.
   */
  public boolean eventOccurred(Object src, Object info, int event) {

    if (super.eventOccurred(src, info, event)) {

      // 0: selected device list
      if (event == 0) {
        // Stored for onResetPageCount, which splits it on ";".
        _selectedDevices = info.toString();
        //no selected devices means reset button is disabled
        if (info.toString().length() > 0)
          _resetButton.setEnabled(true);
        else
          _resetButton.setEnabled(false);

      }

      return true;

    }

    return false;
  }

  public PageCountPage(OutputConduit conduit, Hashtable params) {
    super(conduit);
    setLayout(new BorderLayout());

    // The parameters are cloned so the "Settings" entry does not alter the caller's table.
    Hashtable settingsParams = (Hashtable)params.clone();
    settingsParams.put("Settings", "PageCountPage");
    // The proxy is requested by class name; the casts to ComponentSettingsPage and JComponent
    // below depend on it being that type.
    _table = _conduit.requestVisualProxy("clientui.device.settings.ComponentSettingsPage", settingsParams);
    ((JComponent)_table).setBackground(Color.white);

    //add event listeners...

    //button-related events
    for (int i = 4; i <= 8; ++i)
      _table.registerForEvent(i, this);

    //events we are interested in
    _table.registerForEvent(11, this);
    _table.registerForEvent(12, this);
    _table.registerForEvent(1, this);
    _table.registerForEvent(2, this);


    //selected device list event
    _table.registerForEvent(0, this);

    
    //create the custom reset button
    _resetButton = new JButton(VisualProxy._labels.getString("ResetUserDefinedPageCount"));
    // The button starts disabled until event 0 delivers a non-empty device list.
    _resetButton.setEnabled(false);
    _resetButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {	
        onResetPageCount();
      }
    });
    ((ComponentSettingsPage)_table).addButton(0, _resetButton);

    JComponent js = new InnerScrollPane((JComponent)_table,true);
    js.setBorder(BorderFactory.createEmptyBorder());
    // Placed at NORTH, so the scroll pane gets its preferred height rather than stretching.
    add(js, BorderLayout.NORTH);
  }

}
