package com.dranotia.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

/**
 * This class provide a manager for grouping radio button components.
 * In addition to the ButtonGroup behaviour, the arrow keys move the focus
 * between the radio buttons of the group.
 *
 */
public class MVPRadioButtonGroup extends ButtonGroup
{
	private static final String REQUEST_FOCUS_FORWARD_KEY = "requestFocusForwardKey";

	private static final String REQUEST_FOCUS_BACKWARD_KEY = "requestFocusBackwardKey";

	/**
    * Adds the radio button to the group.
    */
   public void add(AbstractButton button)
   {
		super.add(button);
		// The wiring below assumes each button added is a JRadioButton; any other button type
		// fails the cast.
		final int size = buttons.size();
		// if only one is in there then return out.
		if (size == 1) 
			return;
		// if there is two or more buttons, then travel down the buttons (right direction) and replace action and action key
		JRadioButton firstRadioButton = (JRadioButton)buttons.get(0);
		JRadioButton currentRadioButton = (JRadioButton)button;
		final JRadioButton previousRadioButton = (JRadioButton)buttons.get(size - 2);

		// down key
		previousRadioButton.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_RIGHT, 0), REQUEST_FOCUS_FORWARD_KEY);
		previousRadioButton.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DOWN, 0), REQUEST_FOCUS_FORWARD_KEY);

		previousRadioButton.getActionMap().put(REQUEST_FOCUS_FORWARD_KEY,
				new AbstractAction(REQUEST_FOCUS_FORWARD_KEY)
				{
					public void actionPerformed(ActionEvent event)
					{
						// size is captured, so each action keeps its button's index at the time it
						// was added; removing buttons would shift those indexes.
						requestFocusForward(size - 2);
					}
				});
		
		// up key
		currentRadioButton.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_LEFT, 0), REQUEST_FOCUS_BACKWARD_KEY);
		currentRadioButton.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_UP, 0), REQUEST_FOCUS_BACKWARD_KEY);

		currentRadioButton.getActionMap().put(REQUEST_FOCUS_BACKWARD_KEY,
				new AbstractAction(REQUEST_FOCUS_BACKWARD_KEY)
				{
					public void actionPerformed(ActionEvent event)
					{
						requestFocusBackward(size - 1);
					}
				});
		
		// down key
		currentRadioButton.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_RIGHT, 0), REQUEST_FOCUS_FORWARD_KEY);
		currentRadioButton.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DOWN, 0), REQUEST_FOCUS_FORWARD_KEY);

		currentRadioButton.getActionMap().put(REQUEST_FOCUS_FORWARD_KEY,
				new AbstractAction(REQUEST_FOCUS_FORWARD_KEY)
				{
					public void actionPerformed(ActionEvent event)
					{
						requestFocusForward(size - 1);
					}
				});
		
		// up key
		firstRadioButton.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_LEFT, 0), REQUEST_FOCUS_BACKWARD_KEY);
		firstRadioButton.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_UP, 0), REQUEST_FOCUS_BACKWARD_KEY);

		firstRadioButton.getActionMap().put(REQUEST_FOCUS_BACKWARD_KEY,
				new AbstractAction(REQUEST_FOCUS_BACKWARD_KEY)
				{
					public void actionPerformed(ActionEvent event)
					{
						requestFocusBackward(0);
					}
				});
   }
	/*
	 * Requests focus on next active visible and enabled radio button in the forward direction.
	 * 
	 * @param counter index of the radio button to start from
	 */
	final void requestFocusForward(int counter)
	{
		// Walks forward with wrap-around and gives up on returning to the start index, so with no
		// eligible button the focus stays put. Example: 3 buttons, counter 2 gives 0, then 1.
		int index = counter + 1;
		JRadioButton rb;
		do
		{
			if (index > buttons.size() - 1)
				index = 0;
			if (index == counter)
				return;
			rb = (JRadioButton)buttons.get(index++);
		}
		while (!rb.isFocusTraversable() || !rb.isVisible() || !rb.isEnabled());
		rb.requestFocus();
	}
	/**
	 * Requests focus on next active visible and enabled radio button in the backward direction.
	 * 
	 * @param counter index of the radio button to start from
	 */
	void requestFocusBackward(int counter)
	{
		// Mirror of requestFocusForward, walking backward and wrapping from 0 to the last index.
		int index = counter - 1;
		JRadioButton rb;
		do
		{
			if (index < 0)
				index = buttons.size() - 1;
			if (index == counter)
				return;
			rb = (JRadioButton)buttons.get(index--);
		}
		while (!rb.isFocusTraversable() || !rb.isVisible() || !rb.isEnabled());
		rb.requestFocus();
	}
}
