package com.dranotia.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.LabelUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * MVPLinkLabel This class extends MVPLabel and adds the ability to specify a
 * "link" area to the text.
 * <p>
 * The component must be instantiated with a default font, such as "Dialog"
 * before setText should be called. Once setText is called the font should not
 * be modified, but a call to the setFont method will make sure the new font
 * does get used.
 * <p>
 * The link text is marked with braces in the string passed in to setText:
 * <pre>
 * Text before link{link text}text after link
 * </pre>
 * A missing '{' starts the link at the beginning of the text, a missing '}'
 * ends it at the end of the text.
 * <p>
 * The accessibility text returned represents the text minus the '{' and '}'
 * characters.
 */

public class MVPLinkLabel extends MVPLabel
{
    private static final String EMPTY_STRING = "";

    protected List _listeners = new LinkedList();
    protected String _actionCommand = null;

    protected int _linkStartIndex;
    protected int _linkEndIndex;
    
    protected boolean _windows;
    protected Color _focusColor;
    protected boolean _paintFocus = true;
    protected boolean _allowWrapping = true;

    public void addActionListener(ActionListener listener)
    {
        _listeners.add(listener);
    }

    public void removeActionListener(ActionListener listener)
    {
        _listeners.remove(listener);
    }

    public String getActionCommand()
    {
        return _actionCommand;
    }
    
    public void setActionCommand(String actionCommand)
    {
        _actionCommand = actionCommand;
    }

    public boolean isFocusPainted()
    {
	    return _paintFocus;
    }
    
    public void setFocusPainted(boolean state)
    {
	    _paintFocus = state;
    }

    /**
     * Disabled link labels are skipped in focus traversal.
     */
    public boolean isFocusTraversable()
    {
	    return isEnabled();
    }
    
    public void setUI(LabelUI ui)
    {
    	super.setUI(ui);
    	
		// Cached per UI install so paint need not query the look and feel each time.
		_windows = UIManager.getLookAndFeel().getName().equals("Windows");
		_focusColor = UIManager.getColor("Button.focus");
    }
    
    public boolean isWrappingAllowed()
    {
        return _allowWrapping;
    }

    public void setWrappingAllowed(boolean allowWrapping)
    {
        _allowWrapping = allowWrapping;
    }

    public void doClick()
    {
        // Listeners are called in the order they were added, on the calling thread.
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, _actionCommand);
        
        for (Iterator i = _listeners.iterator(); i.hasNext();)
        {
            ActionListener listener = (ActionListener)i.next();
    		
            listener.actionPerformed(event);
        }
    }
    
    public void paint(Graphics g)
    {
        super.paint(g);
        
        if (_paintFocus && hasFocus())
        {
            Color oldColor = g.getColor();
    	
            g.setColor(_focusColor);
        
            Dimension dim = getSize();
        
            if (_windows)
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

	/** 
     * Used by MVPLabel to update the text placed in the Swing components.
     */
    protected void update()
    {
		// Always HTML, so MVPLabel's update wraps this markup without looking for <b> or <br>.
		_containsHTML = true;
		_labelText = _unformattedLabelText;

		if ((getFont() != null) && (_labelText != null) && _labelText.length() > 0
			&& !_labelText.startsWith("***") && !_labelText.endsWith("***"))
		{
			String s = _labelText;
            int i;		
		
			_linkStartIndex = 0;
			_linkEndIndex = -1;

			// "\{" becomes a literal "{". Of the unescaped braces the last one wins, e.g. "a{b{c"
			// sets the start at 2 and strips both braces.
			int from = 0;
			while ((i = from = s.indexOf("{", from)) != -1)
			{
				if (i != 0 && s.charAt(i - 1) == '\\')
					s = s.substring(0, i - 1) + s.substring(i);
				else
				{
					_linkStartIndex = i;
					s = s.substring(0, i) + s.substring(i + 1);
				}				
			}
				
			// Runs on text already stripped of "{", so the indices refer to the text without
			// braces.
			from = 0;
			while ((i = from = s.indexOf("}", from)) != -1)
			{
				if (i != 0 && s.charAt(i - 1) == '\\')
					s = s.substring(0, i-1) + s.substring(i);
	                   	else
				{
					_linkEndIndex = i;
					s = s.substring(0, i) + s.substring(i+1);					
				}
			}
								
			// With no "}" the link runs to the end of the text; with no "{" it starts at 0.
			if (_linkEndIndex == -1)
				_linkEndIndex = s.length();
				
			// An end before the start, e.g. "}a{", makes substring throw
			// StringIndexOutOfBoundsException.
			_labelText = (_allowWrapping ? "" : "<nobr>")
					+ s.substring(0, _linkStartIndex)
					+ "<font face=\"" + getFont().getName() + "\" color=\""
					+ (isEnabled() ? "blue" : "gray") + "\">"
					+ (getFont().isBold() ? "<b>" : "")
					+ (getFont().isItalic() ? "<i>" : "")
					+ "<u>" + s.substring(_linkStartIndex, _linkEndIndex)
					+ "</u>" + (getFont().isItalic() ? "</i>" : "")
					+ (getFont().isBold() ? "</b>" : "") + "</font>"
					+ s.substring(_linkEndIndex) + (_allowWrapping ? "" : "</nobr>");
		}
		
		String oldText = _unformattedLabelText;
		
		// Hands the markup to MVPLabel's update through _unformattedLabelText, then restores the
		// raw text so the next update parses braces again instead of HTML.
		_unformattedLabelText = _labelText;
		
		super.update();
		
		_unformattedLabelText = oldText;
    } 
    
    /**
     * MVPLinkLabel
     * 
     * @param resourceId - the resource id associated with the text.
     * @param horizontalAlignment -  One of the following constants defined in SwingConstants: 
     * LEFT, CENTER, RIGHT, LEADING or TRAILING.
     * @param icon - The icon to be displayed by this label.
     */
    public MVPLinkLabel(String resourceId, Icon icon, int horizontalAlignment)
    {
        super(resourceId, icon, horizontalAlignment);
        
	    LinkMouseInputAdapter se = new LinkMouseInputAdapter(this);
        
	    addMouseMotionListener(se);
        addMouseListener(se);
        
        addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent evt)
            {
                if (evt.getKeyCode() == KeyEvent.VK_SPACE)
                {
                    doClick();
                }
            }
        });
        
        addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent evt)
            {
                repaint();
            }
        	
            public void focusLost(FocusEvent evt)
            {
                // Focus loss also repaints, so the focus rectangle is removed.
                focusGained(evt);
            }
        });
    }

	/**
	 * MVPLinkLabel
	 * 
	 * @param resourceId -
	 *            the resource id associated with the text.
	 * 
     * @param horizontalAlignment -  One of the following constants defined in SwingConstants: 
     * LEFT, CENTER, RIGHT, LEADING or TRAILING.
	 * 
	 * @param icon -
	 *            The icon to be displayed by this label.
	 * 
	 * @param labeledComponent -
	 *            The component labeled by this label, may be null.
	 */
	public MVPLinkLabel(String resourceId, Icon icon, int horizontalAlignment,
			Component labeledComponent)
	{
		this(resourceId, icon, horizontalAlignment);

		if (labeledComponent != null)
		{
			setLabelFor(labeledComponent);

			AccessibilityHelper.setAccessibleInfo(resourceId, false,
					(JComponent) labeledComponent);
		}
	}

    /**
     * MVPLinkLabel
     * 
     * @param resourceId - the resource id associated with the text.
     * @param horizontalAlignment -  One of the following constants defined in SwingConstants: 
     * LEFT, CENTER, RIGHT, LEADING or TRAILING.
     */
    public MVPLinkLabel(String resourceId, int horizontalAlignment)
    {
        this(resourceId, null, horizontalAlignment);
    }

    /**
     * MVPLinkLabel
     * 
     * @param resourceId - the resource id associated with the text.
     * @param horizontalAlignment -  One of the following constants defined in SwingConstants: 
     * LEFT, CENTER, RIGHT, LEADING or TRAILING.
     * @param labeledComponent - The component labeled by this label, may be null.
     */
    public MVPLinkLabel(String resourceId, int horizontalAlignment, Component labeledComponent)
    {
        this(resourceId, null, horizontalAlignment, labeledComponent);
    }

    /**
     * MVPLinkLabel
     * 
     * @param resourceId - the resource id associated with the text.
     */
    public MVPLinkLabel(String resourceId)
    {
        this(resourceId, null, SwingConstants.LEADING);
    }

    /**
     * MVPLinkLabel
     * 
     * @param resourceId - the resource id associated with the text.
     * @param labeledComponent - The component labeled by this label, may be null.
     */
    public MVPLinkLabel(String resourceId, Component labeledComponent)
    {
        this(resourceId, null, SwingConstants.LEADING, labeledComponent);
    }

    /**
     * MVPLinkLabel
     */
    public MVPLinkLabel()
    {
        this(EMPTY_STRING, null, SwingConstants.LEADING);
    }

    /**
     * MVPLinkLabel
     * 
     * @param labeledComponent -
     *            The component labeled by this label, may be null.
     */
    public MVPLinkLabel(Component labeledComponent)
    {
        this(EMPTY_STRING, null, SwingConstants.LEADING, labeledComponent);
    }
    
    static class LinkMouseInputAdapter extends MouseInputAdapter
    {
	    private final MVPLinkLabel linkLabel;

	    public void mouseDragged(MouseEvent me)
	    {
		    // The character index under the pointer is compared with the link indices, both
		    // counted without braces; the end index is treated as inclusive.
		    int i = linkLabel.getAccessibleContext().getAccessibleText().getIndexAtPoint(me.getPoint());
		    
            linkLabel.setCursor((i < linkLabel._linkStartIndex || i > linkLabel._linkEndIndex)	? Cursor.getDefaultCursor() 
				: Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    }

	    public void mouseMoved(MouseEvent me)
	    {
	        mouseDragged(me);
	    }

	    public void mousePressed(MouseEvent me)
	    {
	        linkLabel.requestFocus();
	    }

	    public void mouseReleased(MouseEvent me)
	    {
	        int i = linkLabel.getAccessibleContext().getAccessibleText().getIndexAtPoint(me.getPoint());
	    	
	        // Only a single, non-popup click on the link fires; clicks elsewhere in the label are
	        // ignored.
	        if (!me.isPopupTrigger() && me.getClickCount() == 1 
	            && i >= linkLabel._linkStartIndex && i <= linkLabel._linkEndIndex) 
	        {
	            linkLabel.doClick();
	        }
	    }

        LinkMouseInputAdapter(MVPLinkLabel linkLabel) 
        {
            this.linkLabel = linkLabel;
        }
    }
}
