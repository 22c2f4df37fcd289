/*
 * Base for printer operator-panel views. It holds the printer name, the shared panel colors and
 * font, and styled label and button classes that subclasses lay out. A button press in a subclass
 * becomes a remote "pushButton" call on the printer's remoteOpPanel object, sent through the
 * conduit with a MethodAdapter as the result handler.
 */
package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.ServerConduit;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPLabel;

import core.ListElem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public abstract class BaseOpPanel extends MVPanel
{
	/**
	 * Panel-face grey used by both labels and buttons, so they blend into the subclass's
	 * background.
	 */
	static final Color BACKGROUND = new Color(224, 224, 220);
	static final Color FOREGROUND = Color.black;
	static final Font LABEL_FONT = new Font("SansSerif", Font.BOLD | Font.ITALIC, 12);

	/**
	 * Printer object name. onButtonPress uses it as the prefix of the remote call target.
	 */
	protected String _printer;

	/**
	 * Label drawn with the panel grey, black text and bold italic font. Its default text is empty
	 * and centered.
	 */
	static class PanelLabel extends MVPLabel
	{
		private final BaseOpPanel owner;
		public PanelLabel(BaseOpPanel owner)
		{
			this(owner, "");
		}

		public PanelLabel(BaseOpPanel owner, String text)
		{
			this(owner, text, JLabel.CENTER);
		}
		
		public PanelLabel(BaseOpPanel owner, String text, int alignment)
		{
			super(text, alignment);
			this.owner = owner;
			setBackground(BACKGROUND);
			setForeground(FOREGROUND);
			setFont(LABEL_FONT);
		}
	}

	static class PanelButton extends MVPButton implements FocusListener
	{
		Icon defaultIcon;
		private final BaseOpPanel owner;
		/**
		 * Sets the pressed icon and reapplies the same flat styling the constructor uses.
		 */
		public void pressedButton(ImageIcon pressed)
		{
			setPressedIcon(pressed);
			setBackground(BACKGROUND);
			setBorder(null);
			setFocusPainted(false);
			setMargin(new Insets(0,0,0,0));
			setOpaque(false);
		}
			
		/**
		 * Buttons are flat and transparent, with no border, focus ring or margin, so only their
		 * icons show. The pressed icon is optional.
		 */
		public PanelButton(BaseOpPanel owner, ImageIcon defaultIcon, ImageIcon pressed, ImageIcon rollover, String id)
		{
			super(defaultIcon, id);
			this.owner = owner;
			this.defaultIcon = defaultIcon;
			if (pressed != null)
			{
				setPressedIcon(pressed);
			}
			setRolloverIcon(rollover);
			setRolloverEnabled(true);
			setBackground(BACKGROUND);
			setBorder(null);
			setFocusPainted(false);
			setMargin(new Insets(0,0,0,0));
			setOpaque(false);
			addFocusListener(this);
		}

		public PanelButton(BaseOpPanel owner, ImageIcon defaultIcon, ImageIcon rollover, String id)
		{
			this(owner, defaultIcon, null, rollover, id);
		}
		
		/**
		 * Focus shows the rollover icon as a keyboard cue. focusLost restores the icon given at
		 * construction.
		 */
		public void focusGained(FocusEvent e)
		{
			Icon icon = getRolloverIcon();
			if (icon != null)
			{
				setIcon(icon);
			}
		}

		public void focusLost(FocusEvent e)
		{
			setIcon(defaultIcon);
		}
	}

	public BaseOpPanel (OutputConduit conduit, String printer){
		super(conduit);
		_printer = printer;
		setBackground(Color.white);
	}

	/**
	 * Sends the button id as a one-element argument list to "<printer>.remoteOpPanel". For
	 * example, printer "p1" and "Select" calls pushButton(["Select"]) on "p1.remoteOpPanel". The
	 * conduit must be a ServerConduit, or the cast throws ClassCastException.
	 */
	protected void onButtonPress (String button)
	{
		((ServerConduit)_conduit).callMethod(_printer + ".remoteOpPanel",
			"pushButton", new ListElem().add(button), new MethodAdapter());
			
	}
}
