/*
 * Icon button that, when pressed, pops up a JavaHelp content viewer showing one help topic beside
 * the component it documents. The constructor takes the shared HelpSet from MVPHelpButtonHelper
 * and resolves the topic ID. Each press builds a new popup in actionPerformed and stores it in
 * _popupView. showPopup then places it with computePopupBounds, which tries a fixed series of
 * positions around _componentToHelp until one fits inside the enclosing dialog or the screen.
 * paint draws its own focus outline because the constructor turns off the default one.
 */
package com.dranotia.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.help.HelpSet;
import javax.help.JHelpContentViewer;
import javax.help.Map.ID;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class MVPHelpButton extends MVPButton
	implements ActionListener
{
	/**
	 * Loaded once for all instances; if loading fails it stays null and every button is built with
	 * a null icon.
	 */
	static ImageIcon _icon;
	
	/**
	 * Read from the Core config on each construction; a value that is not an integer makes the
	 * constructor throw NumberFormatException.
	 */
	int _defaultWidth = Integer.parseInt(
		ConfigResourceManager.getConfigResource("Core").getValue("Chicklet.defaultWidth"));
	int _defaultHeight = Integer.parseInt(
		ConfigResourceManager.getConfigResource("Core").getValue("Chicklet.defaultHeight"));
	
	/**
	 * Pairs the popup with its viewer; jheditor stays null when no HelpSet was available.
	 */
	class PopupView
	{
		public PopupView(JPopupMenu pop, JHelpContentViewer jhec)
		{
			popup = pop;
			jheditor = jhec;
		}
		
		public JPopupMenu popup = null;
		public JHelpContentViewer jheditor = null;
	}
	
	PopupView _popupView;
	Component _componentToHelp;
	HelpSet _helpset;
	ID _mapId;
	
	
	static
	{
		try
		{    
			_icon = new ImageIcon(ImageLoader.getImage("/graphics/chiclet.gif"));
		}
		catch(IOException ioe)
		{
			System.err.println("Error loading ChicletHelpButton icon: " 
							   + ioe.getMessage());
		}	
	}
		
	/**
	 * After normal painting, outlines the button while it has focus: dashed over the full size
	 * under the Windows look and feel, otherwise a solid rectangle one pixel smaller, because
	 * drawRect covers width+1 by height+1 pixels.
	 */
	public void paint(Graphics g)
	{				
		super.paint(g);
		if (hasFocus())
		{
			Color oldColor = g.getColor();
			g.setColor(UIManager.getColor("Button.focus"));
			Dimension dim = getSize();
			
			if (UIManager.getLookAndFeel().getName().equals("Windows"))
			{
				BasicGraphicsUtils.drawDashedRect(g, 0, 0, dim.width, dim.height);
			}
			else
			{
				g.drawRect(0, 0, dim.width-1, dim.height-1);
			}
			g.setColor(oldColor);
		}
	}
	
	public void actionPerformed(ActionEvent evt)
	{
	
		JPopupMenu pm = new JPopupMenu();
		pm.setLayout(new BoxLayout(pm, BoxLayout.Y_AXIS));
		pm.setBorderPainted(true);
		pm.setBorder(BorderFactory.createLineBorder(Color.black));
		pm.setOpaque(false);
		pm.setDoubleBuffered(true);
		
		// Escape closes the help popup
		pm.registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent escEvt)
			{
				hidePopup();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		
		JHelpContentViewer jhec = null;
		
		// Without a HelpSet the popup is still shown, but empty.
		if (_helpset != null)
		{
			jhec = new JHelpContentViewer(_helpset);
			pm.add(jhec);
		}
		else
		{
			System.out.println("HelpSet was null!");
		}
		
		_popupView = new PopupView(pm, jhec);
		
		Object obj = SwingUtilities.getAncestorOfClass(JPopupMenu.class, this);
		if (obj != _popupView.popup)
		{
			_popupView.popup.setInvoker(this);
		}
		
		// Any exception while selecting the topic is caught and logged, including the case where
		// no viewer was built, so the popup is shown regardless.
		if (_mapId != null)
		{
			try
			{
				_popupView.jheditor.setCurrentID(_mapId);
			}
			catch (Exception e) 
			{ 
				System.out.println("_mapId was null!");
			}
		}
		
		showPopup();
		
	}
	
	/**
	 * Requires a prior actionPerformed, since _popupView is only set there; focus returns to the
	 * parent of the helped component.
	 */
	public void hidePopup()
	{
		_popupView.popup.setVisible(false);
		_componentToHelp.getParent().requestFocus();
	}
	
	/**
	 * Bounds come back in screen coordinates, but JPopupMenu.show expects a location relative to
	 * the invoker, hence the conversion before showing.
	 */
	private void showPopup()
	{
		_popupView.popup.setLightWeightPopupEnabled(true);
		
		MVPHelpButton invoker = this;
		
		if (_popupView.popup.getInvoker() instanceof MVPHelpButton)
		{
			invoker = (MVPHelpButton)_popupView.popup.getInvoker();
		}
	
		Rectangle popupBounds = invoker.computePopupBounds(
			new Dimension(_defaultWidth,_defaultHeight));
		
		
		_popupView.popup.setPreferredSize(popupBounds.getSize());
		Point p = popupBounds.getLocation();
		SwingUtilities.convertPointFromScreen(p, invoker);
		_popupView.popup.setVisible(false);
		_popupView.popup.show(invoker, p.x, p.y);
		
	
	
	}
	
	/**
	 * Returns the first candidate that lies wholly inside the window bounds, in this order: below
	 * the component, below and pushed left, above, above and pushed left, to its right, to its
	 * right and pushed up, to its left, to its left and pushed up, the window's top-left corner,
	 * and finally that corner clipped to the window. Example: window 0,0,800,600, component at
	 * 700,100 sized 20x20, popup 200x150. Below gives 700,120, whose right edge 900 overflows, so
	 * the pushed version moves x by 100 to 600,120, which fits.
	 */
	protected Rectangle computePopupBounds(Dimension popupSize)
	{
		Rectangle tempWindowBounds;
		Dialog d = getDialog();
		boolean dialogExists = (d != null);
	
		//figure out the size of the dialog or the screen
		if (dialogExists)
		{
			if (d instanceof JDialog)
			{
				JRootPane jr = ((JDialog)d).getRootPane();
				Point jrPoint = jr.getLocationOnScreen();
				Rectangle dialogBounds = jr.getBounds();
				dialogBounds.x = jrPoint.x;
				dialogBounds.y = jrPoint.y;
				tempWindowBounds = dialogBounds;
			}
			else
			{
				tempWindowBounds = d.getBounds();
			}
		}
		else
		{
		  // Also used for frames, since getDialog only returns Dialog ancestors.
		  Dimension d2 = Toolkit.getDefaultToolkit().getScreenSize();
		  tempWindowBounds = new Rectangle(0,0,d2.width,d2.height);
		}
		
		//these are currently screen coordinates
		//figure out the left bound of the popup where we attach it to the 
		//parent component we logically extends from.
		Point pt = new Point(0, _componentToHelp.getBounds().height);
		// The component's bottom-left corner in screen coordinates, where the default placement
		// starts.
		SwingUtilities.convertPointToScreen(pt, _componentToHelp);
		
		//remember we are popping up under the component in the first case.
		Rectangle popupRect = new Rectangle(pt.x, pt.y, popupSize.width, popupSize.height);
		
		if (SwingUtilities.isRectangleContainingRectangle(tempWindowBounds, popupRect))
		{
			return popupRect;
		}
		
		Rectangle popupRect1 = new Rectangle(popupRect);
		// Moves left by the amount the right edge passes the window width.
		popupRect1.setLocation(popupRect.x - (popupRect.x + popupRect.width - tempWindowBounds.width),popupRect.y);
		
		if (SwingUtilities.isRectangleContainingRectangle(tempWindowBounds,popupRect1))
		{
			return popupRect1;
		}
		
		//lets try popping up on top of the component.
		Rectangle popupRect2 = new Rectangle(popupRect.x, (popupRect.y - (popupRect.height + _componentToHelp.getBounds().height)),popupRect.width, popupRect.height);
		
		if (SwingUtilities.isRectangleContainingRectangle(tempWindowBounds,popupRect2))
		{
			return popupRect2;
		}
		
		Rectangle popupRect3 = new Rectangle(popupRect2);
		popupRect3.setLocation(popupRect2.x - (popupRect2.x + popupRect2.width - tempWindowBounds.width),popupRect3.y);
	
		if (SwingUtilities.isRectangleContainingRectangle(tempWindowBounds,popupRect3))
		{
			return popupRect3;
		}
		
		// The component's top-right corner, for side placements.
		Point consumeRightPt = new Point(_componentToHelp.getBounds().width, 0);
		SwingUtilities.convertPointToScreen(consumeRightPt, _componentToHelp);
																			 
		Rectangle popupRect4 = new Rectangle(consumeRightPt.x, consumeRightPt.y, popupSize.width, popupSize.height);
		
		if (SwingUtilities.isRectangleContainingRectangle(tempWindowBounds, popupRect4))
		{
			return popupRect4;
		}	
		
		Rectangle popupRect5 = new Rectangle(popupRect4);
		// Moves up by the amount the bottom edge passes the window height.
		popupRect5.setLocation(popupRect5.x,popupRect4.y - (popupRect4.y + popupRect4.height - tempWindowBounds.height));
		
		if (SwingUtilities.isRectangleContainingRectangle(tempWindowBounds,popupRect5))
		{
			return popupRect5;
		}
		
		// Ends the popup at the component's left edge.
		Rectangle popupRect6 = new Rectangle(
			(popupRect4.x - (popupRect4.width+_componentToHelp.getBounds().width)),
			popupRect4.y, popupRect4.width, popupRect4.height);
		
		if (SwingUtilities.isRectangleContainingRectangle(tempWindowBounds, popupRect6))
		{
			return popupRect6;
		}
		
		Rectangle popupRect7 = new Rectangle(popupRect6.x,popupRect6.y - (popupRect6.y + popupRect6.height - tempWindowBounds.height),popupRect6.width,popupRect6.height);
		
		if (SwingUtilities.isRectangleContainingRectangle(tempWindowBounds,popupRect7))
		{
			return popupRect7;
		}
		
		Rectangle popupRect8 = new Rectangle(tempWindowBounds.x, tempWindowBounds.y, popupSize.width, popupSize.height);
		
		if (SwingUtilities.isRectangleContainingRectangle(tempWindowBounds, popupRect8))
		{
			return popupRect8;
		}
		
		// Shrinks popupRect8 in place to its overlap with the window, so an oversized popup is cut
		// to fit.
		SwingUtilities.computeIntersection(tempWindowBounds.x, tempWindowBounds.y, tempWindowBounds.width, tempWindowBounds.height, popupRect8);
		return popupRect8;
		
	}
	
	/**
	 * Walks up from the helped component's parent to the first Window and returns it only if it is
	 * a Dialog; frames, or no window at all, give null.
	 */
	private Dialog getDialog()
	{
		Component c = _componentToHelp.getParent();
		
		while (c != null)
		{
			if ((c instanceof Dialog) || (c instanceof Window))
			{
				break;
			}
			
			c = c.getParent();
		}
		
		if (c instanceof Dialog)
		{
			return ((Dialog)c);
		}
		else
		{
			return null;
		}
	}
			
	/**
	 * The HelpSet may be null if loading failed. The focus listener repaints so the outline drawn
	 * in paint appears and disappears with focus.
	 */
	public MVPHelpButton(JComponent comp, String mapIdString)
	{
		super(_icon, "MVPHelpButton");
		setBorder(null);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setFocusPainted(false);
		_componentToHelp = comp;
		_helpset = MVPHelpButtonHelper.getInstance().getHelpSet();
		_mapId = ID.create(mapIdString, _helpset);
		addActionListener(this);
		addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent evt)
			{
				repaint();
			}
			
			public void focusLost(FocusEvent evt)
			{
				repaint();
			}
		});
		
	}

}
