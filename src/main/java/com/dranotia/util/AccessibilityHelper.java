package com.dranotia.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Applies label-resource text to Swing components, keyed by a tag plus a fixed suffix such as
 * "Mnemonic", "Accelerator", "ToolTip", "AccessibleDescription" or "AccessibleName".
 */
public class AccessibilityHelper {
  private static final LabelResource _labels;
  
  // Program instructions to the Java run-time to initialize the static variables.
  static {
    _labels = LabelResourceManager.getLabelResource("Label");
  }

  /* Sets all of the accessibility info for a component.
   */
  public static void setAccessibleInfo(String tag, boolean mnemonic, JComponent component) {
    String accelerator;
    
    if(mnemonic)
      AccessibilityHelper.setMnemonic(tag, component);
    
    // The accelerator must be set before the tool tip, because its returned text is appended to
    // the tool tip.
    accelerator = setAccelerator(tag, component);
    setToolTip(tag, accelerator, component);
    setAccessibleDescription(tag, component);
    setAccessibleName(tag, component);
  }
  
  /* Sets the mnemonic for a component.
   */
  public static void setMnemonic(String tag, JComponent component) {
    String mnemonic;
    String language;
    int index;
    
    // A mnemonic value may carry ",n" after the first character; n is the index of the character
    // to underline, e.g. "F,0" underlines the first character.
    if ((mnemonic = getString(tag, "Mnemonic")) != null) {
      // Get the current user language.
      language = System.getProperty("user.language");
      
      // If specified, get the index value of the character in the text to be used for the mnemonic. 
      if ((index = mnemonic.indexOf(',')) != -1)
        index = Integer.parseInt(mnemonic.substring(index + 1));
      
      // Only AbstractButton and JLabel receive a mnemonic; other component types are left
      // unchanged.
      if (component instanceof AbstractButton) {
        // Here the mnemonic is shown as a bracketed suffix, e.g. text "File" with mnemonic "f"
        // becomes "File(F)". The comparison uses user.language as read, so values like "zh_TW"
        // only match if the property holds that exact string.
        if (language.equals("ja") || language.equals("ko") || language.equals("zh") || 
            language.equals("zh_HK") || language.equals("zh_TW")) {
          
          char mnemonicCharacter = mnemonic.toUpperCase().charAt(0);
          String mnemonicString = new StringBuffer().append("(").append(mnemonicCharacter).append(")").toString();
          
          // The suffix is added only when the upper-cased character is absent from the text, so
          // calling this twice does not append it twice.
          if (((AbstractButton) component).getText().indexOf(mnemonicCharacter) == -1)
            if (component instanceof MVPButton)
              ((MVPButton) component).setTextLiteral(new StringBuffer().append(((MVPButton) component).getText()).append(mnemonicString).toString());
            else if (component instanceof MVPCheckBox)
              ((MVPCheckBox) component).setTextLiteral(new StringBuffer().append(((MVPCheckBox) component).getText()).append(mnemonicString).toString());
            else if (component instanceof MVPRadioButton)
              ((MVPRadioButton) component).setTextLiteral(new StringBuffer().append(((MVPRadioButton) component).getText()).append(mnemonicString).toString());
            else
              ((AbstractButton) component).setText(new StringBuffer().append(((AbstractButton) component).getText()).append(mnemonicString).toString());
          
          // Use the built-in mnemonic functionality.
          ((AbstractButton) component).setMnemonic(mnemonic.charAt(0));
        } else {
          // The first character is used as is, and the ",n" part after it is ignored here.
          char mnemonicCharacter = mnemonic.charAt(0);
          
          // Use the built-in mnemonic functionality.
          ((AbstractButton) component).setMnemonic(mnemonicCharacter);
          
          // Use the built-in underlining functionality when an index (of the character in the text to be used for the mnemonic) is given.
          if (index != -1)
            try {
              ((AbstractButton) component).setDisplayedMnemonicIndex(index);
            }
            catch(IllegalArgumentException e) {
              // An index outside the text is reported and skipped, so the mnemonic key still works
              // without an underline.
              System.out.println(new StringBuffer("setMnemonic() failed, ").append(e.toString()).toString());
              System.err.println(new StringBuffer("Exception in finding appropriate mnemonic: the character at index ").append(index).append(" cannot be found in \"").append(tag).append("\" in the displayed language").toString());
            }
        }
      } else if (component instanceof JLabel) {
        char mnemonicCharacter = mnemonic.charAt(0);
        
        if (language.equals("ja") || language.equals("ko") || language.equals("zh") || 
            language.equals("zh_HK") || language.equals("zh_TW")) {
          String mnemonicString = new StringBuffer().append("(").append(mnemonic.toUpperCase().charAt(0)).append(")").toString();
          
          // Unlike the button branch, this tests for the whole "(X)" suffix rather than the bare
          // character. An MVPLabel takes the text as a literal; a plain JLabel takes it through
          // setText.
          if (((JLabel) component).getText().indexOf(mnemonicString) == -1)
            if (component instanceof MVPLabel)
              ((MVPLabel) component).setTextLiteral(new StringBuffer().append(((MVPLabel) component).getText()).append(mnemonicString).toString());
            else
              ((JLabel) component).setText(new StringBuffer().append(((JLabel) component).getText()).append(mnemonicString).toString());
            
          // Use the built-in mnemonic functionality.
          ((JLabel) component).setDisplayedMnemonic(mnemonicCharacter);
        } else {
          // Use the built-in mnemonic functionality.
          ((JLabel) component).setDisplayedMnemonic(mnemonicCharacter);
          
          // Use the built-in underlining functionality when an index (of the character in the text to be used for the mnemonic) is given.
          if (index != -1)
            try {
              ((JLabel) component).setDisplayedMnemonicIndex(index);
            }
            catch(IllegalArgumentException e) {
              System.out.println(new StringBuffer("setMnemonic() failed, ").append(e.toString()).toString());
              System.err.println(new StringBuffer("Exception in finding appropriate mnemonic: the character at index ").append(index).append(" cannot be found in \"").append(tag).append("\"in the displayed language").toString());
            }
        }
      }
    }
  }
  
  /* Sets the accelerator for a component and returns the accelerator text
   * to be appended to the tool tip, or null if there is none.
   */
  public static String setAccelerator(String tag, JComponent component) {
    String acceleratorDesc = null;
    String accelerator     = null;
    
    if ((accelerator = getString(tag, "Accelerator")) != null) {
      // JMenuItem is tested before AbstractButton because JMenuItem is a subclass of it and has
      // its own accelerator support.
      if (component instanceof JMenuItem)
      {
        ((JMenuItem) component).setAccelerator(KeyStroke.getKeyStroke(accelerator));
      }
      else if (component instanceof AbstractButton)
      {
        ((AbstractButton) component).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(accelerator), new StringBuffer().append(tag).append("Accelerator").toString());
        ((AbstractButton) component).getActionMap().put(new StringBuffer().append(tag).append("Accelerator").toString(), new AbstractAction((new StringBuffer().append(tag).append("Accelerator").toString())) {
          // The action command is set to the binding name, so listeners can tell a keyboard
          // activation from a mouse click.
          public void actionPerformed(ActionEvent e) {
            ((AbstractButton) e.getSource()).setActionCommand(getValue(NAME).toString());
            ((AbstractButton) e.getSource()).doClick();
          }
        });
        
        // Substitute all spaces in the accelerator string with plus signs, capitalize the first character of the string, and concatenate the accelerator string to the formatted String string.
        if (UIManager.getLookAndFeel().getName().startsWith("Win")) {
          StringBuffer acceleratorFormatter = new StringBuffer(accelerator.replace(' ', '+'));
          
          acceleratorFormatter.setCharAt(0, Character.toUpperCase(acceleratorFormatter.charAt(0)));
          acceleratorFormatter.insert(0, " (");
          acceleratorFormatter.insert(acceleratorFormatter.length(), ")");
          acceleratorDesc = acceleratorFormatter.toString();
        }
      }
      else
      {
        // For components that are neither menu items nor buttons, nothing is bound; the raw string
        // only goes to the tool tip.
        acceleratorDesc = accelerator;
      }
    }

    return acceleratorDesc;
  }
  
  /* Sets the tool tip description for a component.
   */
  public static void setToolTip(String tag, String acceleratorDesc, JComponent component) {
    String toolTip;
    
    // Add the toolTip description and the accelerator formatted String accelerator description.
    if ((toolTip = getString(tag, "ToolTip")) != null) {
      // The accelerator text starts with a space, so appending it directly gives "Save (Ctrl+S)".
      if (acceleratorDesc != null)
        toolTip = new StringBuffer().append(toolTip).append(acceleratorDesc).toString();
      
      component.setToolTipText(toolTip);
    }
    else if (acceleratorDesc != null)
      component.setToolTipText(acceleratorDesc);
  }

  /* Sets the accessible description for a component.
   */
  public static void setAccessibleDescription(String tag, JComponent component) {
    String accessibleDesc;
    
    if ((accessibleDesc = getString(tag, "AccessibleDescription")) != null)
      component.getAccessibleContext().setAccessibleDescription(accessibleDesc);
  }
  
  /* Sets the accessible name for a component.
   */
  public static void setAccessibleName(String tag, JComponent component) {
    String accessibleName;
    
    if ((accessibleName = getString(tag, "AccessibleName")) != null)
      component.getAccessibleContext().setAccessibleName(accessibleName);
  }
  
  /**
   * Returns null for a null tag, a blank value, or a value with a leading or trailing "***".
   * Callers treat null as "leave this property unchanged".
   */
  private static String getString(String tag, String label) {
    String value = null;
    
    if (tag != null) {
      value = _labels.getString(new StringBuffer().append(tag).append(label).toString()).trim();
      if ("".equals(value) || value.startsWith("***") || value.endsWith("***"))
        value = null;
    }
    
    return value;
  }
}
