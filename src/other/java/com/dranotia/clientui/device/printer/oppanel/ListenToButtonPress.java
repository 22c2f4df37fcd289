/*
 * Sorts mouse activity on one OpPanelTx button into a short, long or double click and reports a
 * numeric code to the base panel. A first quick release starts a 200 ms timer. A second release
 * before it fires is a double click, and a timer firing with no second release is a short click. A
 * press held over 3000 ms is a long click. The pressed-state icons come from OpPanelTx's static
 * fields.
 */
package com.dranotia.clientui.device.printer.oppanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.Timer;

/**
 * Listens to Button Press events.
 *
 */

class ListenToButtonPress implements ActionListener, MouseListener {

	int countPress = 0;
	long mousePressTime = 0, mouseReleaseTime = 0;
	int buttonId = 0;
	int checkClick = 0;
	String toolTipString;
	public BaseOpPanel 	 base;
	Hashtable buttonDetails;
	BaseOpPanel.PanelButton panelButton;
	/**
	 * Double-click window: the timer calls actionPerformed, which stops it, so it fires at most
	 * once per first release.
	 */
	Timer click = new Timer(200, this);

	public void mouseClicked(MouseEvent evt) {}

	public void mousePressed(MouseEvent evt) {
		mousePressTime = System.currentTimeMillis();
	}

	public void mouseReleased(MouseEvent evt) {
		// For example, a press at 0 ms and a release at 3100 ms is a long click. A release at 150
		// ms instead starts or closes the double-click window.
		mouseReleaseTime = System.currentTimeMillis();
		// A press held longer than 3 seconds counts as a long click.
		if ((mouseReleaseTime - mousePressTime) > 3000L)
			setclickType(3);
		else {
			if (countPress == 0) {
				// Code 9 matches no branch in setclickType, so nothing is reported until the timer
				// fires or a second release arrives.
				setclickType(9);
				click.start();
			}
			else if (countPress == 1) {
				click.stop();
				setclickType(2);
				countPress = 0;
			}
		}
		// Only a first short release moves the counter to 1; after a double click or a long click
		// it stays at 0.
		if (checkClick == 9)
			countPress++;
	}

	public void mouseEntered(MouseEvent evt) {
		// The tooltip shows the kind of the last classified click.
		panelButton.setToolTipText(toolTipString);
	}

	public void mouseExited(MouseEvent evt) {
	}

	/**
	 * The window closed with no second release, so the click is reported as short.
	 */
	public void actionPerformed(ActionEvent evt) {
		setclickType(1);
		click.stop();
		countPress = 0;
	}

	/**
	 * Button 146 reports 145, 146 or 147, and button 130 reports 129, 130 or 131, for short, long
	 * and double clicks. Other ids, and kind 9, only record checkClick.
	 */
	void setclickType(int ct) {
		checkClick = ct;
		if (buttonId == 146)
		{
			if (checkClick == 1)
			{
				toolTipString = "Short Click";
				panelButton.pressedButton(OpPanelTx._buttonShortClick);
				base.onButtonPress(new Integer(145)
						.toString());
			}
			else if (checkClick == 3)
			{
				toolTipString = "Long Click";
				panelButton.pressedButton(OpPanelTx._buttonLongClick);
				base.onButtonPress(new Integer(146)
						.toString());
			}
			else if (checkClick == 2)
			{
				toolTipString = "Double Click";
				panelButton.pressedButton(OpPanelTx._buttonDoubleClick);
				base.onButtonPress(new Integer(
						147).toString());
			}
		}
		else if (buttonId == 130)
		{
			if (checkClick == 1)
			{
				toolTipString = "Short Click";
				panelButton.pressedButton(OpPanelTx._buttonShortClick);
				base.onButtonPress(new Integer(129)
						.toString());
			}
			else if (checkClick == 3)
			{
				toolTipString = "Long Click";
				panelButton.pressedButton(OpPanelTx._buttonLongClick);
				base.onButtonPress(new Integer(130)
						.toString());
			}
			else if (checkClick == 2)
			{
				toolTipString = "Double Click";
				panelButton.pressedButton(OpPanelTx._buttonDoubleClick);
				base.onButtonPress(new Integer(131)
						.toString());
			}
		}
	}

	/*
	 * Constructor for ListenToButtonPress - takes two arguments which are name
	 * and the reference to baseoppanel
	 */

	ListenToButtonPress(String name, BaseOpPanel base) {
		this.base = base;
		buttonDetails = (Hashtable) ((OpPanelTx) this.base).buttonHashReal
				.get(name);
		// selectableId is parsed from its string form; a non-numeric value throws
		// NumberFormatException.
		buttonId = new Integer(buttonDetails.get("selectableId").toString())
				.intValue();
		panelButton = (BaseOpPanel.PanelButton) buttonDetails.get("button");
	}
}
