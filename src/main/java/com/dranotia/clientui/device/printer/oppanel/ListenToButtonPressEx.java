/*
 * Sorts mouse activity on one OpPanelTx button into a short, long or double click and reports a
 * numeric code to the base panel. The first quick release starts a 400 ms timer. A second release
 * before the timer fires is a double click, and a timer firing with no second release is a short
 * click. A press held over 3000 ms is a long click. populateIconHashtable must be called before
 * any click is classified, because setclickType reads the pressed-state icons from that table.
 */
package com.dranotia.clientui.device.printer.oppanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.Timer;

/**
 * Listens to Button Press events.
 *
 */

class ListenToButtonPressEx implements ActionListener, MouseListener {

	/**
	 * Counts short releases still waiting for the timer: 0 means none and 1 means a first release
	 * is waiting for either the timer or a second release.
	 */
	int countPress = 0;
	long mousePressTime = 0, mouseReleaseTime = 0;
	int buttonId = 0;
	int checkClick = 0;
	String toolTipString;
	public BaseOpPanel 	 base;
	Hashtable buttonDetails;
	BaseOpPanel.PanelButton panelButton;
	/**
	 * With this object as listener, the timer firing calls actionPerformed. That method stops the
	 * timer, so it fires at most once per first release.
	 */
	Timer click = new Timer(400, this);
	/**
	 * Keys are default, shortpress, longpress, doublepress and rollover. Until the table is
	 * filled, Hashtable.get returns null for every key.
	 */
	Hashtable icons;

	public void mouseClicked(MouseEvent evt) {}

	public void mousePressed(MouseEvent evt) {
		mousePressTime = System.currentTimeMillis();
	}

	public void mouseReleased(MouseEvent evt) {
		// For example, a press at 1000 ms and a release at 4500 ms give 3500 > 3000, a long click.
		// A release at 1200 ms gives 200 and takes the short path.
		mouseReleaseTime = System.currentTimeMillis();
		// A press held longer than 3 seconds counts as a long click.
		if ((mouseReleaseTime - mousePressTime) > 3000L)
			setclickType(3);
		else {
			if (countPress == 0) {
				// Code 9 marks the first release. It matches no branch in setclickType, so nothing
				// is reported yet.
				setclickType(9);
				click.start();
			}
			else if (countPress == 1) {
				// The second release stops the timer before it fires, so no short click is
				// reported along with the double click.
				click.stop();
				setclickType(2);
				countPress = 0;
			}
		}
		// The counter stays 0 after a double click or a long click.
		if (checkClick != 2 && checkClick != 3)
			countPress++;
	}

	public void mouseEntered(MouseEvent evt) {
		// The tooltip shows the kind of the last classified click, as set in setclickType.
		panelButton.setToolTipText(toolTipString);
	}

	public void mouseExited(MouseEvent evt) {
	}

	/**
	 * The timer fired with no second release, so the pending press is reported as a short click.
	 */
	public void actionPerformed(ActionEvent evt) {
		setclickType(1);
		click.stop();
		countPress = 0;
	}

	/**
	 * The array needs at least five entries in the order default, short, long, double, rollover. A
	 * shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public void populateIconHashtable(ImageIcon[] icons)
	{
		this.icons.put("default",icons[0]);
		this.icons.put("shortpress",icons[1]);
		this.icons.put("longpress",icons[2]);
		this.icons.put("doublepress",icons[3]);
		this.icons.put("rollover",icons[4]);
	}

	public void setRolloverIcon(ImageIcon icon)
	{
		panelButton.setRolloverIcon(icon);
	}

	public void setIcon(ImageIcon icon)
	{
		panelButton.setIcon(icon);
	}


	/**
	 * 1 is short, 3 is long and 2 is double. Button 129 reports 129, 130 or 131, and button 145
	 * reports 145, 146 or 147. For any other id, or for kind 9, only checkClick is recorded.
	 */
	void setclickType(int ct) {
		checkClick = ct;
		if (buttonId == 129)
		{
			if (checkClick == 1)
			{
				toolTipString = "Short Click";
				panelButton.pressedButton((ImageIcon)icons.get("shortpress"));
				base.onButtonPress(new Integer(129)
						.toString());
			}
			else if (checkClick == 3)
			{
				toolTipString = "Long Click";
				panelButton.pressedButton((ImageIcon)icons.get("longpress"));
				base.onButtonPress(new Integer(130)
						.toString());
			}
			else if (checkClick == 2)
			{
				toolTipString = "Double Click";
				panelButton.pressedButton((ImageIcon)icons.get("doublepress"));
				base.onButtonPress(new Integer(
						131).toString());
			}
		}
		else if (buttonId == 145)
		{
			if (checkClick == 1)
			{
				toolTipString = "Short Click";
				panelButton.pressedButton((ImageIcon)icons.get("shortpress"));
				base.onButtonPress(new Integer(145)
						.toString());
			}
			else if (checkClick == 3)
			{
				toolTipString = "Long Click";
				panelButton.pressedButton((ImageIcon)icons.get("longpress"));
				base.onButtonPress(new Integer(146)
						.toString());
			}
			else if (checkClick == 2)
			{
				toolTipString = "Double Click";
				panelButton.pressedButton((ImageIcon)icons.get("doublepress"));
				base.onButtonPress(new Integer(147)
						.toString());
			}
		}
	}

	/*
	 * Constructor for ListenToButtonPressEx - takes two arguments which are name
	 * and the reference to baseoppanel
	 */

	ListenToButtonPressEx(String name, BaseOpPanel base) {
		this.base = base;
		icons = new Hashtable();
		// The base must be an OpPanelTx whose button table has an entry for this name.
		buttonDetails = (Hashtable) ((OpPanelTx) this.base).buttonHashReal.get(name);
		// selectableId is turned into a string and parsed; a non-numeric value throws
		// NumberFormatException.
		buttonId = new Integer(buttonDetails.get("selectableId").toString()).intValue();
		panelButton = (BaseOpPanel.PanelButton) buttonDetails.get("button");
	}
}
