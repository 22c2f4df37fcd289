package com.dranotia.util;

import java.awt.Component;
import java.awt.Font;
import java.text.MessageFormat;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * MVPLabel This class extends JLabel and adds the abilities to specify an ID
 * for getting the labels text from the resource files and having the label
 * displayed in any font.
 * <P>
 * The component must be instantiated with a default font, such as "Dialog" then
 * setText should be called with the ID for the text to display. Once setText is
 * called the font should not be modified, but a call to the setFont method will
 * make sure the new font does get used.
 */

public class MVPLabel extends JLabel
{
    private static final String EMPTY_STRING = "";

    public LabelResource _labels = LabelResourceManager.getLabelResource("Label");
    protected String _labelLookUpId;
    protected String _labelText;
    protected String _unformattedLabelText;
    protected boolean _containsHTML = false;
    private boolean _displayMnemonic = true;

    /**
     * Sets whether the component should be enabled.
     * 
     * @param flag
     *            a boolean value, where true indicates enabled and false
     *            disabled
     */
    public void setEnabled(boolean flag)
    {
    	super.setEnabled(flag);
    	
    	// HTML text carries the enabled colour, font and icon state inside its markup, so it must
    	// be rebuilt; plain text is left alone.
    	if (_containsHTML) 
    	{
    		update();
    	}
    }
    
	/**
	 * Sets the font of the label
	 * 
	 * @param font
	 *            - the font to be used in the label
	 */
	public void setFont(Font font) 
	{
		super.setFont(font);
		
		if (_containsHTML) 
		{
			update();
		}
	}

	/**
	 * Sets the icon for the label
	 * 
	 * @param icon
	 *            - the image icon
	 */
	public void setIcon(Icon icon) 
	{
		super.setIcon(icon);
		
		if (_containsHTML)
		{
			update();
		}
	}

    /**
     * @see javax.swing.JLabel#setLabelFor(Component)
     */
    public void setLabelFor(Component component)
    {
    	super.setLabelFor(component);
    	
    	// The lookup id is null after setTextLiteral, so that call should come before this one.
    	AccessibilityHelper.setAccessibleInfo(_labelLookUpId, false, (JComponent)component);
    }


	/**
	 * Sets the text for the label to the specified string.
	 * 
	 * @param text
	 *            - the text to be used in the label
	 */
    public void setTextLiteral(String text)
    {
    	// Clears the lookup id so update looks up no mnemonic for literal text.
    	_labelLookUpId = null;
    	
        _labelText = text;
        _unformattedLabelText = text;
        update(); 
    }

    /**
     * Sets the textual id for the label used to lookup the text to be used from
     * the resource files.
     * 
     * @param resourceId -
     *            the resource id associated with the text.
     */
    public void setText(String resourceId)
    {
        _labelText = EMPTY_STRING;
        _labelLookUpId = resourceId;
        
        // An empty id skips the lookup, leaving _unformattedLabelText at its previous value.
        if (!EMPTY_STRING.equals(_labelLookUpId)) 
        {
        	_unformattedLabelText = _labelText = _labels.getString(_labelLookUpId);
        }
        
        update(); 
    }

    /**
     * Sets the textual id for the label used to lookup the text to be used from
     * the resource files.
     * 
     * @param resourceId -
     *            the resource id associated with the text.
     * @param arguments -
     *            the arguments used in the MessageFormat
     */
    public void format(String resourceId, Object[] arguments)
    {
        _labelText = EMPTY_STRING;
        _labelLookUpId = resourceId;
        
        if (!EMPTY_STRING.equals(_labelLookUpId))
        {
            String formatString = _labels.getString(_labelLookUpId);
            
            _unformattedLabelText = _labelText = MessageFormat.format(formatString, arguments);
        }
        
        update(); 
    }

    protected void update()
    {
		// Always starts again from the unformatted text, so repeated updates never nest the HTML
		// wrapper.
		_labelText = _unformattedLabelText;

		// Text that starts or ends with "***" is left undisplayed and unwrapped, as is text when
		// no font is set yet.
		if (getFont() == null || _labelText == null || _labelText.startsWith("***") || _labelText.endsWith("***"))
		{
			return;
		}
		else 
		{
			checkForHTML();
		
			if (_containsHTML) 
			{
				// Wraps the text with the current font face, style and a gray colour when
				// disabled, so HTML rendering keeps the label's look.
				_labelText = "<html><font face=\"" + getFont().getName() + "\""
					+ (isEnabled() ? "" : " color=\"gray\"")
					+ ">" + (getFont().isBold() ? "<b>" : "") 
					+ (getFont().isItalic() ? "<i>" : "") + _labelText
					+ (getFont().isItalic() ? "</i>" : "")
					+ (getFont().isBold() ? "</b>" : "")
					+ "</font></html>";
			}
		
			super.setText(_labelText);			
		
			if (_displayMnemonic)
			{
				AccessibilityHelper.setMnemonic(_labelLookUpId, this);
			}
		}
	}	

	private void checkForHTML() 
	{
		StringBuffer stringBuffer = new StringBuffer();
		
		// Each newline becomes <br>; the tokenizer drops empty lines, so "a\n\nb" becomes
		// "a<br>b".
		if (_labelText.indexOf('\n') != -1)
		{
			StringTokenizer tokenizer = new StringTokenizer(_labelText, "\n");
			
			while (tokenizer.hasMoreTokens()) 
			{
				stringBuffer.append(tokenizer.nextToken());
			
				stringBuffer.append(tokenizer.hasMoreTokens() ? "<br>" : EMPTY_STRING);
			}
			
			_labelText = stringBuffer.toString();
		}
		
		if ((_labelText.indexOf("<b>") != -1) || (_labelText.indexOf("<br>") != -1))
		{
			// The flag is only ever set, never cleared, so a later plain text still goes through
			// the HTML wrapper.
			_containsHTML = true;
		}
	}

    /**
     * MVPLabel
     * 
     * @param resourceId - the resource id associated with the text.
     * @param horizontalAlignment -  One of the following constants defined in SwingConstants: 
     * LEFT, CENTER, RIGHT, LEADING or TRAILING.
     * @param icon - The icon to be displayed by this label.
     */
    public MVPLabel(String resourceId, Icon icon, int horizontalAlignment)
    {
        super(EMPTY_STRING, icon, horizontalAlignment);
        setText(resourceId);
    }

    /**
     * MVPLabel
     * 
     * @param resourceId - the resource id associated with the text.
     * @param horizontalAlignment -  One of the following constants defined in SwingConstants: 
     * LEFT, CENTER, RIGHT, LEADING or TRAILING.
     * @param icon - The icon to be displayed by this label.
     * @param labeledComponent - The component labeled by this label, may be null.
     */
    public MVPLabel(String resourceId, Icon icon, int horizontalAlignment, Component labeledComponent)
    {
    	this(resourceId, icon, horizontalAlignment);

    	if (labeledComponent != null)
    	{
    		setLabelFor(labeledComponent);

    		AccessibilityHelper.setAccessibleInfo(resourceId, false, (JComponent)labeledComponent);
    	}
    }

    /**
     * MVPLabel
     * 
     * @param resourceId - the resource id associated with the text.
     * @param horizontalAlignment -  One of the following constants defined in SwingConstants: 
     * LEFT, CENTER, RIGHT, LEADING or TRAILING.
     */
    public MVPLabel(String resourceId, int horizontalAlignment)
    {
        this(resourceId, null, horizontalAlignment);
    }

    /**
     * MVPLabel
     * 
     * @param resourceId - the resource id associated with the text.
     * @param horizontalAlignment -  One of the following constants defined in SwingConstants: 
     * LEFT, CENTER, RIGHT, LEADING or TRAILING.
     * @param labeledComponent - The component labeled by this label, may be null.
     */
    public MVPLabel(String resourceId, int horizontalAlignment, Component labeledComponent)
    {
        this(resourceId, null, horizontalAlignment, labeledComponent);
    }

    /**
     * MVPLabel
     * 
     * @param resourceId - the resource id associated with the text.
     */
    public MVPLabel(String resourceId)
    {
        this(resourceId, null, SwingConstants.LEADING);
    }
    
    /**
     * MVPLabel without a mnemonic.
     * 
     * @param text - the resource id associated with the text.
     * @param isLiteralText - not used.
     */
    public MVPLabel(String text, boolean isLiteralText)
    {
        // The flag is set before setText so the first update already skips the mnemonic. The text
        // is still looked up as a resource id.
        super(EMPTY_STRING, null, SwingConstants.LEADING);
        
        _displayMnemonic = false;
        setText(text);
    }

    /**
     * MVPLabel
     * 
     * @param resourceId - the resource id associated with the text.
     * @param labeledComponent - The component labeled by this label, may be null.
     */
    public MVPLabel(String resourceId, Component labeledComponent)
    {
        this(resourceId, null, SwingConstants.LEADING, labeledComponent);
    }

    /**
     * MVPLabel
     * 
     * @param icon - The icon to be displayed by this label.
     * @param horizontalAlignment -  One of the following constants defined in SwingConstants: 
     * LEFT, CENTER, RIGHT, LEADING or TRAILING.
     */
    public MVPLabel(Icon icon, int horizontalAlignment)
    {
        this(null, icon, horizontalAlignment);
    }

    /**
     * MVPLabel
     * 
     * @param icon - The icon to be displayed by this label.
     * @param horizontalAlignment -  One of the following constants defined in SwingConstants: 
     * LEFT, CENTER, RIGHT, LEADING or TRAILING.
     * @param labeledComponent - The component labeled by this label, may be null.
     */
    public MVPLabel(Icon icon, int horizontalAlignment, Component labeledComponent)
    {
        this(null, icon, horizontalAlignment, labeledComponent);
    }

    /**
     * MVPLabel
     * 
     * @param icon - The icon to be displayed by this label.
     */
    public MVPLabel(Icon icon)
    {
        this(null, icon, 0);
    }

    /**
     * MVPLabel
     * 
     * @param icon - The icon to be displayed by this label.
     * @param labeledComponent - The component labeled by this label, may be null.
     */
    public MVPLabel(Icon icon, Component labeledComponent)
    {
        this(null, icon, 0, labeledComponent);
    }

    /**
     * MVPLabel
     * 
     * @param icon - The icon to be displayed by this label.
     * @param resourceId - the resource id associated with the text.
     */
    public MVPLabel(Icon icon, String resourceId)
    {
    	// Passes no text, so no update runs; resourceId only sets the accessible info.
    	super(EMPTY_STRING, icon, 0);

    	AccessibilityHelper.setAccessibleInfo(resourceId, false, this);
    }
    
    /**
     * MVPLabel
     */
    public MVPLabel()
    {
        this(EMPTY_STRING, null, SwingConstants.LEADING);
    }

    /**
     * MVPLabel
     * 
     * @param labeledComponent - The component labeled by this label, may be null.
     */
    public MVPLabel(Component labeledComponent) 
    {
        this(EMPTY_STRING, null, SwingConstants.LEADING, labeledComponent);
    }
}
