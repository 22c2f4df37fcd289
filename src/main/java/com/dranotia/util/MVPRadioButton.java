package com.dranotia.util;

import java.awt.Font;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * This class represents a radio button whose text is looked up from the label resources.
 *
 */
public class MVPRadioButton extends JRadioButton
{
	private static final String EMPTY_STRING = "";
	/**
	 * Every button instance looks up its text in the "Label" resource.
	 */
	LabelResource _labels = LabelResourceManager.getLabelResource("Label");
	protected String _labelLookUpId;
	protected String _labelText;
	protected String _unformattedLabelText;
	protected boolean _containsHTML = false;
	
	/**
	* Enables or disables the MVPRadioButton.
	*/
	public void setEnabled(boolean value)
	{
		super.setEnabled(value);
		// HTML markup holds the enabled state (gray colour), so the text is rebuilt when it
		// changes.
		if (_containsHTML)
			update();
	}
	/**
	* Sets the font for the button.
	*/
	public void setFont(Font font)
	{
		super.setFont(font);
		// The HTML markup names the font face and bold or italic, so a font change rebuilds it.
		if (_containsHTML)
			update();
	}
	/**
	 * Sets the text value of the label, without localization.
	 */
	public void setTextLiteral(String text)
	{
		_labelText = text;
		_unformattedLabelText = _labelText;
		update();
	}
	/**
	 * Sets the text value of the label.
	 */
	public void setText(String label)
	{
		// An empty id leaves _labelText empty while _unformattedLabelText keeps its previous
		// value, so update() shows the earlier text again.
		_labelText = EMPTY_STRING;
		_labelLookUpId = label; // save the label id
		if (!EMPTY_STRING.equals(_labelLookUpId)) // if label id isn't empty string
		{
			_unformattedLabelText = _labelText = _labels.getString(_labelLookUpId);
		}
		update();
	}
	protected void update()
	{
		// Always start from the raw text so markup is never wrapped twice.
		_labelText = _unformattedLabelText;
		// Null, empty or "***"-marked text is not passed to super.setText, so the button keeps its
		// previous display text. getFont() is checked because the markup reads the font.
		if (getFont() != null && _labelText != null && _labelText.length() > 0 && 
							!_labelText.startsWith("***") && !_labelText.endsWith("***"))
		{
			// _containsHTML is only ever set true here; once set, it stays set for later plain
			// text.
			checkForHTML();
			if (_containsHTML)
			{
				// only add the html markup if: 1) there is html, 2) the text value is not empty,
				// and 3) the text value is not starting or ending with "***"
				_labelText = "<html><font face=\"" + getFont().getName() + "\"" + 
									(isEnabled() ? "" : " color=\"gray\"") + 
									">" + 
									(getFont().isBold() ? "<b>" : "") + 
									(getFont().isItalic() ? "<i>" : "")	+ 
									_labelText + 
									(getFont().isItalic() ? "</i>" : "") +
									(getFont().isBold() ? "</b>" : "") +
									"</font></html>";
			}
			super.setText(_labelText); // set the label down to be displayed
			AccessibilityHelper.setAccessibleInfo(_labelLookUpId, true, this);
		}
	}
	/*
	 * Converts line breaks in the label text to <br> tags and marks the text
	 * as HTML if it contains <b> or <br> tags.
	 */
	private void checkForHTML()
	{
		StringBuffer buffer = new StringBuffer();
		// Example: "a\nb" becomes "a<br>b". Empty lines vanish, since the tokenizer merges
		// consecutive newlines.
		if (_labelText.indexOf('\n') != -1)
		{
			StringTokenizer strtok = new StringTokenizer(_labelText, "\n");
			while (strtok.hasMoreTokens())
			{
				buffer.append(strtok.nextToken());
				buffer.append(strtok.hasMoreTokens() ? "<br>" : EMPTY_STRING);
			}
			_labelText = buffer.toString();
		}
		if (_labelText.indexOf("<b>") != -1 || _labelText.indexOf("<br>") != -1)
			_containsHTML = true;
	}
	/**
	 * Creates an initially unselected radio button 
	 * with no set text.
	 */
	public MVPRadioButton()
	{
		this(null, null, false);
	}	
	/**
     * Creates an initially unselected radio button
     * with the specified image but no text.
     * @param icon the image that the button should display
     */
	public MVPRadioButton(Icon icon)
	{
		this(null, icon, false);
	}	
	/**
     * Creates a radio button where properties are taken from the
     * <code>Action</code> supplied.
     * @param a the <code>Action</code> used to specify the new radio button
     */	
	public MVPRadioButton(Action a)
	{
		this(null, null, false);
		setAction(a);
	}	
	/**
     * Creates an initially unselected radio button with
     * the specified image and selection state, but no text.
     *
     * @param icon  the image that the button should display
     * @param selected if true, the button is initially selected;
     *                 otherwise, the button is initially unselected
     */
	public MVPRadioButton(Icon icon, boolean selected)
	{
		this(null, icon, selected);
	}
	/**
     * Creates an unselected radio button with the specified text.
     * @param text  the string displayed on the radio button
     */
	public MVPRadioButton(String text)
	{
		this(text, null, false);
	}
	/**
     * Creates a radio button with text and specifies whether
     * the radio button is initially selected.
     * @param text  the string displayed on the radio button
     * @param selected if true, the button is initially selected;
     *         otherwise, the button is initially unselected
     */
	public MVPRadioButton(String text, boolean selected)
	{
		this(text, null, selected);
	}
	/**
     * Creates an unselected radio button with the specified
     * text and image.
     * @param text       the string displayed on the radio button
     * @param icon   the image that the button should display
     */
	public MVPRadioButton(String text, Icon icon)
	{
		this(text, icon, false);
	}
	/**
     * Creates a radio button with the specified text, image, and
     * selection state.
     * @param text       the string displayed on the radio button
     * @param icon   the image that the button should display
     * @param selected   if true, the button is initially selected;
     *                   otherwise, the button is initially unselected
     */
	public MVPRadioButton(String text, Icon icon, boolean selected)
	{
		// Text goes through setText below so it is treated as a lookup id, not as literal text.
		super(null, icon, selected);		
		setBorderPainted(false);
		setHorizontalAlignment(SwingConstants.LEADING);
		setText(text);
	}
}
