package com.dranotia.clientui;

import core.Element;
import core.IntegerElem;
import core.ListElem;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Settings panel combo box for the per-user apply-changes policy; its selected index is the stored
 * CHANGES_ value.
 */
public class ApplyDialogAux extends MVPanel
    implements EventListener, ActionListener
{
  //Persistent data object for remote call
  String _persistentData;

  //Combo box holding the apply changes policy
  JComboBox _applyChangesAction;

  public void
  actionPerformed(ActionEvent event)
  {
    // Event code 2 tells the owner that the selection changed and is unsaved.
    eventOccurred(this, new String(), 2);
  }

  /**
   * Observer callback for the stored policy; it also receives the first value read in initialize.
   */
  public void
  event(String    dataName,
        String    path,
        Element   value)
  {
    final int v = value.intValue();

    // lastValue is the last value the store confirmed; refresh restores it and synchronize
    // compares against it to decide whether to save.
    _applyChangesAction.putClientProperty("lastValue", new Integer(v));

    SwingUtilities.invokeLater(
      new Runnable() {
        public void run()
        {
          // The listener is removed while setting the index so that a change from the store is not
          // reported as a user edit.
          _applyChangesAction.removeActionListener(ApplyDialogAux.this);
          _applyChangesAction.setSelectedIndex(v);
          _applyChangesAction.addActionListener(ApplyDialogAux.this);
          // The combo box stays disabled from construction until the first value arrives.
          _applyChangesAction.setEnabled(true);
        }
      }
    );
  }

  public void
  initialize()
  {
    // The observer is registered before the first read, so a change made between them is still
    // delivered.
    try
    {
      _persistentData = _conduit.callRule("GetPersistentData", 
                        new ListElem().add("user")).stringValue();

      _conduit.addObserver(_persistentData,
                           "MarkVision.PersonalSettings.ApplyChangesAction",
                           this);
      try
      {
        //Attempt to obtain the previous setting for how the user applies
        //changes.  The value will be an integer indicating one of the possible states,
        //namely prompt, always, or never.
        event(_persistentData, 
              "MarkVision.PersonalSettings.ApplyChangesAction",
              _conduit.callMethod(_persistentData,
                                  "getData",
                                  new ListElem().add("MarkVision")
                                  .add("PersonalSettings.ApplyChangesAction")
              ));
      }
      catch (MethodException e)
      {
        //The previous setting could not be obtained, so assume the default
        //setting, prompt.
        event(_persistentData, 
              "MarkVision.PersonalSettings.ApplyChangesAction", 
              new IntegerElem(ApplyDialog.DEFAULT_CHANGES_PROMPT));
      }
    }
    catch (OutputConduitException e)
    {
      //The apply changes policy setting cannot be obtained through local or remote
      //calls.  Therefore, assume the default setting, prompt, and continue.
      event(_persistentData, 
            "MarkVision.PersonalSettings.ApplyChangesAction", 
            new IntegerElem(ApplyDialog.DEFAULT_CHANGES_PROMPT));
    }
  }

  public void 
  refresh()
  {
    //Set the value of the change policy back to the last saved setting
    _applyChangesAction.removeActionListener(this);
    // lastValue is set by initialize, with the default value if the store cannot be reached.
    _applyChangesAction.setSelectedIndex((Integer)
      _applyChangesAction.getClientProperty("lastValue"));
    _applyChangesAction.addActionListener(this);

    eventOccurred(this, new String(), 3);
  }

  public void
  shutDown()
  {
    super.shutDown();

    try
    {
      // _persistentData is null if initialize failed; the NullPointerException catch covers that
      // case.
      _conduit.removeObserver(_persistentData,
                              "MarkVision.PersonalSettings.ApplyChangesAction",
                              this,
                              new RemoveObserverAdapter());
    }
    //Conduit or member not yet initialized
    catch (NullPointerException e) 
    {}
  }

  public void
  synchronize(SynchronizationListener listener)
  {
    SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener);

    // Writes only when the selection differs from the last stored value, so an unchanged setting
    // costs no remote call.
    if (_applyChangesAction.getSelectedIndex() != ((Integer)
        _applyChangesAction.getClientProperty("lastValue")).intValue())
    {
      monitor.incrementCalls();
      _conduit.callMethod(_persistentData, "putData", new ListElem()
        .add("MarkVision").add("PersonalSettings.ApplyChangesAction")
        .add(_applyChangesAction.getSelectedIndex()), monitor);
    }

    // finalCall lets the monitor report to the listener once every counted call has completed, or
    // at once when none were made.
    monitor.finalCall();
    eventOccurred(this, new String(), 3);
  }

  public //Constructor for this class
  ApplyDialogAux(OutputConduit conduit)
  {
    super(conduit);

    //Set the layout manager
    setLayout(new FlowLayout(FlowLayout.LEFT));
    setBackground(Color.white);

    //Define the combo box for apply changes policy.  The items have a direct
    //map to the integer values used within the class.
    _applyChangesAction = new JComboBox(
      new Object[] {VisualProxy._labels.getString("Changes.Prompt"),
                    VisualProxy._labels.getString("Changes.Always"),
                    VisualProxy._labels.getString("Changes.Never")});
    _applyChangesAction.getAccessibleContext().setAccessibleName("ApplyChangesAction");
    _applyChangesAction.addActionListener(this);
    _applyChangesAction.setEnabled(false);

    //Add the label and combo box to this panel
    add(new JLabel(VisualProxy._labels.getString("ApplyChangesAction")));
    add(_applyChangesAction);
  }
}
