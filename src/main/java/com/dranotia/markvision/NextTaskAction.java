/*
 * Swing action named by the given key; performing it asks the toolbar to activate its next task.
 */
package com.dranotia.markvision;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NextTaskAction extends AbstractAction
{
  public void actionPerformed(ActionEvent e)
  {
    toolbar.activateNextTask();
  }


  NextTaskAction(MarkVisionToolbar toolbar,
                 String key)
  {
    super(key);
    this.toolbar = toolbar;
  }


  // Class variables
  private final MarkVisionToolbar toolbar;
}
