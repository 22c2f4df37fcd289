package com.dranotia.clientui.device.printer.oppanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.Timer;

/*
 * Detect the mouse button click type which are selected from the configuration file    
 * This method is called to provide the callback when a ButtonPress is called 
 */
class ListenToButtonPress implements MouseListener, ActionListener {
    // Variables need for detecting mousetype
    int             countPress       = 0;
    long            mousePressTime   = 0;
    long            mouseReleaseTime = 0;
    int             buttonId         = 0;
    int             checkClick       = 0;
    String          toolTipString;
    public BaseOpPanel base;
    Hashtable       buttonDetails;
    BaseOpPanel.PanelButton panelButton;

    /**
     * The 200 ms timer is the double click window. It fires actionPerformed once unless a second
     * release stops it first.
     */
    Timer           click            = new Timer(200, this);

    /*
     * Check for Click. Extended MouseListener
     */
    public void mouseClicked(MouseEvent me) {

    }

    /*
     * Record the time of the mouse press, Extended MouseListener
     */
    public void mousePressed(MouseEvent me) {
        mousePressTime = System.currentTimeMillis();
    }

    /*
     * Find the time elapsed between mouse press and release and calculates click type, Extended MouseListener
     */
    public void mouseReleased(MouseEvent me) {
        mouseReleaseTime = System.currentTimeMillis();
        // A hold longer than 3000 ms counts as a long click, whatever the press count.
        if ((mouseReleaseTime - mousePressTime) > 3000) {
            setclickType(3);
        } else if (countPress == 0) {
            // Code 9 marks a first short release that is still waiting: no button branch matches
            // 9, so nothing is sent yet.
            setclickType(9);
            click.start();
        } else if (countPress == 1) {
            click.stop();
            setclickType(2);
            countPress = 0;
        }
        // After a double click countPress was reset to 0 and stays 0, and a long click leaves it
        // alone; a first short release adds one.
        if (checkClick != 2 && checkClick != 3) {
            countPress++;
        }
    }

    /*
     * Set the Tool tip on the button, Extended MouseListener
     */
    public void mouseEntered(MouseEvent me) {
    	panelButton.setToolTipText(toolTipString);
    }

    public void mouseExited(MouseEvent me) {
    }

    /*
     * Direct the control to Click type which is not a double click, the double click did not occur within the specified time..
     */
    public void actionPerformed(ActionEvent ae) {
        // Reached only when the timer runs out with no second release, so the pending press counts
        // as a single short click.
        setclickType(1);
        click.stop();
        countPress = 0;
    }

    /*
     * Decides the Click type which is passed as arguement
     * @param clickType the click type 1, 2, or 3 
     */
    void setclickType(int clickType) {
        checkClick = clickType;
        // Only selectable ids 146 and 130 are mapped. For each, short, long and double clicks send
        // the id minus one, the id itself and the id plus one. For 146 that is 145, 146 and 147.
        if (buttonId == 146) {
            if (checkClick == 1) {
                toolTipString = "Short Click";
                panelButton.pressedButton(OpPanelTx._buttonShortClick);
                base.onButtonPress(new Integer(145).toString());
            } else if (checkClick == 3) {
                toolTipString = "Long Click";
                panelButton.pressedButton(OpPanelTx._buttonLongClick);
                base.onButtonPress(new Integer(146).toString());
            } else if (checkClick == 2) {
                toolTipString = "Double Click";
                panelButton.pressedButton(OpPanelTx._buttonDoubleClick);
                base.onButtonPress(new Integer(147).toString());
            }
        }
        else if (buttonId == 130) {
            if (checkClick == 1) {
                toolTipString = "Short Click";
                panelButton.pressedButton(OpPanelTx._buttonShortClick);
                base.onButtonPress(new Integer(129).toString());
            } else if (checkClick == 3) {
                toolTipString = "Long Click";
                panelButton.pressedButton(OpPanelTx._buttonLongClick);
                base.onButtonPress(new Integer(130).toString());
            } else if (checkClick == 2) {
                toolTipString = "Double Click";
                panelButton.pressedButton(OpPanelTx._buttonDoubleClick);
                base.onButtonPress(new Integer(131).toString());
            }
        }
    }

    /*
     * Class Constructor, Extended MouseListener
     * @param buttonType  Located in  buttonHashReal in OpPanelTx
     * @param baseOpPanel the baseop panel object
     */
    ListenToButtonPress(String buttonType, BaseOpPanel baseOpPanel) {
        this.base = baseOpPanel;
        // The cast means base must be an OpPanelTx, and buttonType must be a key in buttonHashReal
        // with "selectableId" and "button" entries.
        buttonDetails = (Hashtable) ((OpPanelTx)base).buttonHashReal.get(buttonType);
        buttonId = new Integer(buttonDetails.get("selectableId").toString()).intValue();
        panelButton = (BaseOpPanel.PanelButton) buttonDetails.get("button");
    }
}
