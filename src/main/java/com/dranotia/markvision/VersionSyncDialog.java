/*
 * Shows a modal error dialog with a header, a wrapped message and, when the given version compares
 * greater than the client version, an Upgrade button plus a block of upgrade steps. The static
 * comparison methods split versions on dots and compare them field by field, either as whole
 * integers or as a leading number followed by one letter. Upgrade records the choice, asks an
 * AppLaunchConduit to launch a URL built from the conduit's name, and disposes the dialog; Cancel,
 * Close and Escape only dispose it. The constructor blocks in setVisible until the dialog is
 * disposed, so callers read upgradePressed once it returns.
 */
package com.dranotia.markvision;

import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.RuleListener;
import com.dranotia.clientui.ServerConduit;
import com.dranotia.clientui.conduit.AppLaunchConduit;
import com.dranotia.clientui.conduit.Conduit;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;

import core.Element;
import core.ListElem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

class VersionSyncDialog extends JDialog 
{
    /**
     * Handed to AppLaunchConduit in onUpgrade together with the conduit.
     */
    JFrame _frame;
    /**
     * Set by the constructor; onUpgrade uses its name as the host of the upgrade URL and wraps it
     * in an AppLaunchConduit.
     */
    Conduit _conduit;
    
    /**
     * Field initializers run before the constructor body, so the title and button labels can be
     * looked up from it there.
     */
    LabelResource _labels = LabelResourceManager.getLabelResource("Label");
    /**
     * Set only by onUpgrade; because the dialog is modal and shown from the constructor, callers
     * read it through upgradePressed after construction has returned.
     */
    boolean _upgradePressed = false;

    // Member Functions.
    public boolean upgradePressed() {  return _upgradePressed; }

    // ***********************************************************
    // olderVersion
    protected
    boolean
    olderVersion(String java_version, String client_version) 
    {
        // Compares the versions field by field. For "3.1" against "2.9", 3 > 2 gives 1, so the
        // result is true. For "2.1" against "2.0", the second fields give 1, so the result is true.
        int ret = compareJavaVersionStrings(java_version, client_version);
        
        // Only a result of exactly 1 counts, so equal versions (0) and a lower first version (-1)
        // both give false and no upgrade is offered.
        if (ret == 1)
            return true;
        else
		    return false;
    }

    //   ********************************************************    
    //   *                 compareJavaVersionFields             *    
    //   ********************************************************  
    // 
    //   Compares one field of two java versions, such as
    //   "2beta2" and "1rc1". The leading numbers are compared
    //   first; if they are equal, the first character following
    //   the numbers is compared, ignoring case.
    //
    //                       << inputs >>                         *//
    // v1: java version string to be compared
    // v2: java version string to be compared
    //
    //                       << return >>                        *//
    //  1:  v1 > v2 (numbers differ)                             *//
    // -1:  v1 < v2 (numbers differ)                             *//
    //  otherwise the result of comparing the following chars    *//
    // ********************************************************* *//
    private static 
    int 
    compareJavaVersionFields(String v1, String v2) 
    {
        StringBuffer s1, s2;
        int intValue1, intValue2;
        String chars = "";
        boolean breakFlag = false;
        
        int subLength = v1.length();
        
        // get the leading integral values from (v1, v2) and
        // the first character following them
        
        s1 = new StringBuffer(subLength);
        s1.setLength(0);                    //  initialize to zero length
        
        // Collects digits until the first non-digit, which is kept alone in chars and stops the
        // loop; for "2beta2", s1 becomes "2" and chars becomes "b", and "eta2" is never read. A
        // field that starts with a non-digit leaves s1 empty, and the parseInt below then throws
        // NumberFormatException.
        for (int i = 0; i < subLength && breakFlag == false; ++i) {
            char currentChar = v1.charAt(i);
            if (Character.isDigit( currentChar) ){  
                s1.append( currentChar );
            }else {
                chars = chars + currentChar;
                breakFlag = true;
            }
        }
        
        // parse integers from first string
        intValue1 = Integer.parseInt(s1.toString() );
        
        // parse the other string
        
        subLength = v2.length();
        
        s2 = new StringBuffer(subLength);
        s2.setLength(0);
        breakFlag = false;
        String chars2 = "";
        // Same scan for v2, with its single following character kept in chars2.
        for (int i=0; i < subLength && breakFlag == false; ++i) {
            char tmpchar = v2.charAt(i);
            if ( Character.isDigit( tmpchar ) ) {
                s2.append( tmpchar );
            }else {
                chars2 = chars2 + tmpchar;
                breakFlag = true;
            }
        }
        
        // parse integers from second string
        intValue2 = Integer.parseInt(s2.toString());
        
        // Numbers decide first, so "10a" against "9z" returns 1 even though z sorts after a.
        if (intValue1 < intValue2) return -1;
        else if (intValue1 > intValue2) return 1;
        
        // converting to upper case to be able to compare the letters.
        chars = chars.toUpperCase();
        chars2 = chars2.toUpperCase();  
        
        // With equal numbers, the upper-cased characters decide through compareTo: "2beta2"
        // against "2rc1" gives 'B' - 'R' = -16, and "2" against "2a" gives "" against "A" = -1;
        // the caller looks only at the sign.
        return (chars.compareTo(chars2));
    }
    
    
    
    
    
    // ***********************************************************
    // compareJavaVersionStrings
    public 
    static 
    int
    compareJavaVersionStrings(String currentVersion, String version) 
    {
        StringTokenizer v1Token, v2Token;
        String v1, v2;
        int ret = -1;
        int field1, field2;
        
        // StringTokenizer drops empty pieces, so "1..2" yields the same two fields as "1.2".
        v1Token = new StringTokenizer(currentVersion, ".");
        v2Token = new StringTokenizer(version, ".");

        // compare each field of a version
        while (v1Token.hasMoreTokens() && v2Token.hasMoreTokens()) {
            // Becomes true only when both fields parse as plain integers and are equal, which
            // skips the letter comparison for this field.
            boolean forwardFlag = false;
            
            field1 = field2 = -1;
            
            v1 = v1Token.nextToken();
            v2 = v2Token.nextToken();
            
            // If either field holds non-digits, such as "2beta", parseInt throws before
            // forwardFlag is set, and the field falls through to compareJavaVersionFields.
            try { 
                // compare as integers
                field1 = Integer.parseInt(v1);
                field2 = Integer.parseInt(v2);
                forwardFlag = true;
                
                if (field1 < field2) 
                    return -1;
                else if (field1 > field2) 
                    return 1;
            }catch(NumberFormatException e){
                // ignorable
            }
            
            // compare as strings
            if (forwardFlag == false) {
                // Reached for fields such as "0" against "0rc"; its raw compareTo value is reduced
                // to -1 or 1 here. A field with no leading digits makes it throw
                // NumberFormatException, which is not caught in this method.
                ret = compareJavaVersionFields(v1, v2);
                
                if (ret < 0) 
                    return -1;
                else if (ret > 0) 
                    return 1;
            }
        }
        
        // compare field length
        if ( (v1Token.hasMoreTokens()) == false && (true == v2Token.hasMoreTokens()) ) 
            return -1;
        
    // All shared fields matched: "1.2" against "1.2.1" has already returned -1 above, while
    // "1.2.1" against "1.2" and "1.2" against "1.2" both end here with 0.
    return ( 0 );
    }
    
    
    
        
        

    protected 
    void 
    onUpgrade()
    {
        // Recorded first, so upgradePressed reports true even if the URL cannot be built.
        _upgradePressed = true; 

        // launch browser to upgrade URL
        ServerConduit client = new AppLaunchConduit(_conduit, _frame);
        
        URL appURL = null;
       
          
        try {
            // The host is the conduit's name, with port 9180 and path /markvision; if the URL
            // cannot be formed, the error is printed and appURL stays null.
            appURL =  new java.net.URL("http://"+_conduit.getConduitName()+
            ":9180/markvision");
        }catch (MalformedURLException muex) {
            System.out.println("Error, URL improperly formed: " +  muex.toString() );
        }
        
        // The URL is the only argument passed to the launch rule.
        ListElem inputList = (new ListElem()).add(appURL);

        // The listener only logs a failure; a success needs no further handling here.
        client.callRule("AppLaunchConduit.LaunchURL",
                        inputList, 
                        new RuleListener() {
           public void ruleSucceeded(String ruleName, ListElem results, Element data) { }
           public void ruleFailed(RuleException ex) {
              System.out.println("Rule failed (inner class).");
           }
        });    
                
 	    // Disposing ends the modal wait in the constructor's setVisible call; it runs as soon as
 	    // callRule returns.
 	    dispose();
    }




    // *****************************************************************
    // onCancel
    protected 
    void 
    onCancel()
    {
    	// Closes without touching _upgradePressed; the Cancel or Close button and the Escape key
    	// all lead here.
    	dispose();
    }


    // *****************************************************************
    // VersionSyncDialog
    protected
    VersionSyncDialog(Conduit conduit, JFrame parent, String headerText, 
                           String infoText, String version, String clientVersion)
    {
        _conduit = conduit;
        setTitle(_labels.getString("Error"));

        GridBagConstraints gc;

        // Add the labels and button.
        JLabel           label1;
        JTextArea        label2;

        label1 = 
        new JLabel(headerText, UIManager.getIcon("OptionPane.errorIcon"), 
                   SwingConstants.CENTER);

        // A read-only, wrapping JTextArea styled to look like a label, so that long infoText wraps
        // at the width computed below.
        label2 = new JTextArea(infoText);
        label2.setForeground(Color.black);
        label2.setSelectedTextColor(label2.getForeground() );
        label2.setSelectionColor(UIManager.getColor("Label.background"));
        label2.setCaretColor(label2.getBackground());
        label2.setMargin(new java.awt.Insets(2,2,2,2));
        label2.setLineWrap(true);
        label2.setWrapStyleWord(true);
        label2.setEditable(false);
        label2.setBackground(UIManager.getColor("Label.background"));
        // Adds bold to the label font's own style and keeps its name and size.
        label2.setFont(new java.awt.Font(UIManager.getFont("Label.font").getName(), 
                                  UIManager.getFont("Label.font").getStyle() + 
                                  java.awt.Font.BOLD, 
                                  UIManager.getFont("Label.font").getSize()));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));  
        buttons.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));  
 
		// Decides the layout below: with an upgrade, an Upgrade button, a Cancel button and a
		// steps text area are added; without one, only a Close button.
		boolean upgrade = false;
        // Add Upgrade button if needed
        upgrade = olderVersion(version,clientVersion);
        if (upgrade) {
            JButton upgradeButton = new JButton(_labels.getString("UpgradeClient"));
            upgradeButton.addActionListener(new ActionListener() 
            {
                public void actionPerformed(ActionEvent e)
                {
                    onUpgrade();
                }
            });
            buttons.add(upgradeButton);
        }
        // Add the Cancel or Close Button.
        JButton cancel = null;
        if (upgrade) 
    	    cancel = new JButton(_labels.getString("Cancel"));
        else
    	    cancel = new JButton(_labels.getString("Close"));
        cancel.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e)
            {
                onCancel();
            }
        });
        buttons.add(cancel);


        JPanel container = (JPanel) getContentPane(); 
      
        // Set the layout.
        container.setLayout(new GridBagLayout());
        container.setBorder(BorderFactory.createRaisedBevelBorder());

        // Add the Labels.
        gc = new GridBagConstraints();
        // One constraints object is reused for every row: gridx stays 0 and gridy goes up by one
        // per row, so the header, message, optional steps and buttons stack in a single column.
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        JPanel pnl1 = new JPanel();
        pnl1.add(label1);
        container.add(pnl1, gc);

        // Determine Width & Height of the message text.
        FontMetrics fm = 
          Toolkit.getDefaultToolkit().getFontMetrics(label2.getFont());
        // The message width is 1.5 times the wider of the button row and the header panel, so the
        // text area is sized from those rather than from its own text.
        int minWidth = 
          Math.max(buttons.getPreferredSize().width, pnl1.getPreferredSize().width);
        minWidth = (int)(minWidth * 1.5);
        int len = fm.stringWidth(label2.getText());
        int width = minWidth;
        // Line count is text width divided by box width, rounded up, times the font's line height,
        // plus 10 pixels; 750 pixels of text in a 300-pixel box with 16-pixel lines gives 3 lines,
        // 48 + 10 = 58.
        int height = ((len / width) + ((len % width > 0)? 1 : 0)) * 
                      (fm.getHeight()) + 10;

        // make message text bigger
        label2.setPreferredSize( new Dimension( width, height ) );
        JPanel pnl2 = new JPanel();
        pnl2.add(label2);
        gc.gridy++;
        container.add(pnl2, gc);

 		JTextArea label3 = null;
        if (upgrade) {

            label3 = new JTextArea(_labels.getString("UpgradeClientSteps"));

            label3.setForeground(Color.black);
            label3.setSelectedTextColor(UIManager.getColor("Label.background"));
            label3.setSelectionColor(this.getBackground());
            label3.setCaretColor(label3.getBackground());
            label3.setMargin(new java.awt.Insets(0,0,0,0));
            label3.setLineWrap(true);
            label3.setWrapStyleWord(true);
            label3.setEditable(false);
            label3.setBackground(UIManager.getColor("Label.background"));
            label3.setFont(new java.awt.Font(UIManager.getFont("Label.font").getName(), 
                                  UIManager.getFont("Label.font").getStyle(), 
                                  UIManager.getFont("Label.font").getSize()));

            // Determine Width & Height of the upgrade steps text.
            fm = Toolkit.getDefaultToolkit().getFontMetrics(label3.getFont());
             // The steps width has no 1.5 factor; pnl2 uses JPanel's default FlowLayout, whose
             // 5-pixel gaps on each side make its preferred width width + 10, so width2 ends up
             // wider than width.
             minWidth = 
             Math.max(buttons.getPreferredSize().width, pnl2.getPreferredSize().width);
            len = fm.stringWidth(label3.getText());
            int width2 = minWidth;
            // Same rounded-up line count as the message, plus three extra line heights; 500 pixels
            // of text in a 310-pixel box with 16-pixel lines gives 2 lines, 32 + 48 = 80.
            int height3 = (len / width2 + ((len % width2 > 0) ? 1 : 0)) * fm.getHeight();
            height3 = height3 + fm.getHeight() * 3;
            
            label3.setPreferredSize( new Dimension( width2, height3 ) );
            
            // Widening label2 to width2 keeps the message and steps rows the same width.
            JPanel pnl3 = new JPanel();
 
            // make message text bigger  
            if (width2 > width)
                label2.setPreferredSize( new Dimension( width2, label2.getPreferredSize().height ) );
            
 		    pnl3.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
            pnl3.add(label3);    
            gc.gridy++;
            container.add(pnl3, gc);
        }

        // Add the Buttons.
        gc.anchor = GridBagConstraints.CENTER;
        // Buttons take the last row; weighty 1.0 gives this row any extra height, and anchor
        // CENTER replaces the NORTHWEST used by the text rows.
        gc.gridy++;
        gc.weighty = 1.0;
        container.add(buttons, gc);


        // Add the KeyListener for the ESC key. 
        addKeyListener(new KeyAdapter() 
        {
            // Escape acts like the Cancel or Close button.
            public void keyReleased(KeyEvent event) 
            {
                // Check if the user pressed the ESC key.
                if ( event.getKeyCode() == KeyEvent.VK_ESCAPE )
                    onCancel();
            }
        });

        // Packing first gives getSize the real dialog size, which the centering below needs.
        pack();


    	// Set the location.
        // This is in the center of the screen.
    	setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-getSize().width)/2, 
    	            (Toolkit.getDefaultToolkit().getScreenSize().height-getSize().height)/2);
    	
    	// Closing the window from its frame disposes the dialog like Cancel, Close and Escape; the
    	// refused login then ends the client.
    	setDefaultCloseOperation(DISPOSE_ON_CLOSE); 
    	setResizable(false);
    	setModal(true);
    	
    	// Because modal is set beforehand, this call blocks until one of the disposing actions
    	// runs, and only then does the constructor return.
    	setVisible(true);
    }
}
