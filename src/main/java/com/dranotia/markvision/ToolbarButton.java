package com.dranotia.markvision;

import com.dranotia.util.MVPButton;

import javax.swing.Icon;

/**
 * Icon button tied to the toolbar; it stays out of keyboard focus so clicks leave focus where it
 * was.
 */
class ToolbarButton extends MVPButton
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

  ToolbarButton(MarkVisionToolbar toolbar,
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
