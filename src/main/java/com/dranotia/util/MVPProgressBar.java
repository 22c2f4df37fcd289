package com.dranotia.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
* A progress bar that can take the keyboard focus and paints a focus border while focused.
*/
public class MVPProgressBar extends JProgressBar {

	/**
	 * Accessible id given to the id constructor; it stays null for every other constructor, which
	 * then skip accessibility setup.
	 */
	private String _accessibleId;

	/**
	* Initializes the instance elements necessary for all constructors.
	*/
	private void initialize()
	{
		if (_accessibleId != null)
		{
			AccessibilityHelper.setAccessibleInfo(_accessibleId, false, this);
		}
		// Repaint on each focus change so paint() adds or erases the focus border.
		addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent arg1)
			{
				repaint();
			}
			public void focusLost(FocusEvent arg1)
			{
				repaint();
			}
		});
	}
	public boolean isFocusTraversable()
	{
		// Ties keyboard focus to the enabled state: a disabled bar is skipped by focus traversal.
		return isEnabled();
	}
	/**
	* Overridden to extend the funcionality to support a focus border.
	*/
	public void paint(Graphics g)
	{
		super.paint(g);
      // The border is drawn over the painted bar, so it must come after super.paint.
      if (hasFocus())
      {
            Color color = g.getColor();
            g.setColor(UIManager.getColor("Slider.focus"));
            Dimension sz = getSize();
				// The Windows look and feel gets a dashed rectangle; other looks get a solid
				// rectangle inset by one pixel so its right and bottom edges fall inside the
				// bounds.
				if (UIManager.getLookAndFeel().getName().equals("Windows"))
					BasicGraphicsUtils.drawDashedRect(g, 0, 0, sz.width, sz.height);
				else
					g.drawRect( 0, 0, sz.width - 1, sz.height - 1);

            // Restore the caller's colour so later painting with the same Graphics is unaffected.
            g.setColor(color);
		}
	}
	/**
	* Overriden to append the string to the accessible name.
	*/
	public void setString(String aString)
	{
		super.setString(aString);
      if (_accessibleId != null)
      {
         // The accessible info is reset before appending, so repeated calls do not pile up earlier
         // strings in the name.
         AccessibilityHelper.setAccessibleInfo(_accessibleId, false, this);
			getAccessibleContext().setAccessibleName(getAccessibleContext().getAccessibleName() + aString);
		}
	}
	/**
	* Creates a MVPProgressBar with a default orientation of Orientation.HORIZONTAL.
	* @see javax.swing.JProgressBar
	*/
	public MVPProgressBar()
	{
		super();
		initialize();
	}
   /**
	* Creates a horizontal MVPProgressBar with the given accessible id.
	*/
   public MVPProgressBar(String accessibleId)
   {
		super();
		// Must be set before initialize(), which reads it.
		_accessibleId = accessibleId;
		initialize();
   }
	/**
	* Creates a MVPProgressBar with the specified orientation.
	* @param orientation One of JProgressBar.HORIZONTAL or JProgressBar.VERTICAL.
	*/
	public MVPProgressBar(int orientation)
	{
		super(orientation);
		initialize();
	}
	/**
	* Creates a horizontal MVPProgressBar with the specified minimum and maximum.
	* @param minimum the progress bar's minimum value.
	* @param maximum the progress bar's maximum value.
	*/
	public MVPProgressBar(int minimum, int maximum)
	{
		super(minimum, maximum);
		initialize();
	}
	/**
	* Creates a MVPProgressBar using the specified orientation, minimum, and maximum.
	* @param orientation One of JProgressBar.HORIZONTAL or JProgressBar.VERTICAL.
	* @param minimum The minimum value.
	* @param maximum The maximum value.
	*/
	public MVPProgressBar(int orientation, int minimum, int maximum)
	{
		super(orientation, minimum, maximum);
		initialize();
	}
	/**
	* Creates a horizontal progress bar with the specified BoundedRangeModel
	* @param newModel
	*/
	public MVPProgressBar(BoundedRangeModel newModel)
	{
		super(newModel);
		initialize();
	}
}
