package com.dranotia.markvision;

import com.dranotia.util.MVPButton;

import javax.swing.Icon;

/**
 * Previous-task icon button, outside the focus cycle so it never takes focus from the task view.
 */
class PreviousTaskButton extends MVPButton
{
  /**
   * This component shouldn't be part of the focus cycle.
   *
   * @return false
   */
  public boolean isFocusable()
  {
    // Returning false keeps keyboard traversal from stopping on this button.
    return false;
  }

  PreviousTaskButton(MarkVisionToolbar toolbar,
                     Icon icon,
                     String key)
  {
    super(icon,
          key);
    this.toolbar = toolbar;
  }


  // Class variables
  private final MarkVisionToolbar toolbar;
}
