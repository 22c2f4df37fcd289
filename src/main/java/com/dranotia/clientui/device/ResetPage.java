/*
 * Resets the printers and print servers named in a semicolon-separated target list that comes from
 * the hashtable passed to the constructor. The constructor builds two buttons that start disabled.
 * initialize then asks the conduit for each target's category, name and connected devices, sorts
 * the devices into _printers and _printservers, and enables a button only when its list is
 * non-empty. Pressing a button may first ask for confirmation; it then disables both buttons and
 * sends one reset call per device, with this page as the listener. methodSucceeded and
 * methodFailed count the replies down, post a status or error message per device, and re-enable
 * the buttons when the last reply of the batch arrives.
 */
package com.dranotia.clientui.device;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ChicletHelpButton;
import com.dranotia.util.ImageLoader;

import core.Element;
import core.ElementIterator;
import core.ListElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A page used for resetting devices.
 */
public class ResetPage extends MVPanel implements MethodListener, EventListener {
    /**
     * Device ids that initialize classified as print servers; onResetPrintServers walks this list.
     */
    Vector _printservers = new Vector(20, 20);
    /**
     * Device ids that initialize classified as printers; onResetPrinters walks this list, and the
     * reply callbacks check it to decide which counter a reply belongs to.
     */
    Vector _printers = new Vector(20, 20);
    
    /**
     * Replies still awaited from the current printer batch. It is set to the printer count when a
     * batch starts and decremented once per reply; for example, 3 printers give 3, and the third
     * reply brings it to 0 and re-enables the buttons.
     */
    int _outstandingPrinterCalls;
    /**
     * Same counter for print-server batches. methodFailed also decrements it for any failing
     * object that is not in _printers.
     */
    int _outstandingPrintServerCalls;
    
    /**
     * Id of the user's persistent-data object from the GetPersistentData rule; shutDown needs it
     * to remove the observer added in initialize.
     */
    String _persistentData;
    /**
     * Semicolon-separated device ids from the constructor's "Target" entry; initialize splits
     * them.
     */
    String _target;
    
    JButton _resetPrintersButton;
    JButton _resetPrintServersButton;
    
    /**
     * Maps device id to display name, filled from each getName reply and used as the {0} argument
     * of every status and error message.
     */
    Hashtable _names = new Hashtable(50);
    
    /**
     * Whether a reset asks for confirmation first; it stays true until the stored setting is read
     * or an event changes it.
     */
    boolean _confirmReset = true;

    /**
     * Observer callback for the confirm-reset setting, also called directly by initialize with the
     * current value; source and attribute are not checked, so any event delivered here sets the
     * flag.
     */
    public void event(String source, String attribute, Element data) {
        _confirmReset = data.booleanValue();
    }

    /**
     * Fills the device lists and enables the buttons, so resets only become possible after this
     * has run; an OutputConduitException anywhere ends it early and leaves both buttons disabled
     * as the constructor set them.
     */
    public void initialize() {
        try {
            _persistentData = _conduit.callRule("GetPersistentData", new ListElem().add("user")).stringValue();
            // Registering before reading means a change made after the read still reaches event.
            _conduit.addObserver(_persistentData, "MarkVision.PersonalSettings.ConfirmDeviceReset", this);
            
            // A MethodException from the read is ignored, so _confirmReset keeps its current
            // value.
            try {
                Element confirm = _conduit.callMethod(
                                                      _persistentData,
                                                      "getData", 
                                                      new ListElem()
                                                          .add("MarkVision")
                                                          .add("PersonalSettings.ConfirmDeviceReset"));
                event(_persistentData, "MarkVision.PersonalSettings.ConfirmDeviceReset", confirm);
            } catch(MethodException ex) {}
            
            Vector keys;
            
            Vector unknown = new Vector(20, 20);
            // For example, "A;B" gives unknown = [A, B]; StringTokenizer yields no empty tokens
            // for repeated separators.
            StringTokenizer st = new StringTokenizer(_target, ";");
            while(st.hasMoreTokens())
                unknown.addElement(st.nextToken());
                
            // the first pass also collects the devices connected to the targets,
            // which are classified in the second pass
            for(int i = 0; i < 2; i++) {
                // Pass 0 asks for category, name and connected devices of each target; pass 1 asks
                // only for category and name of the newly found neighbours. Devices are therefore
                // followed one hop: with targets A;B where A connects to C, C is queried in pass 1
                // but C's own neighbours are not.
                keys = new Vector(unknown.size(), 1);
                for(Enumeration en = unknown.elements();
                    en.hasMoreElements();) {
                    String dev = (String) en.nextElement();
                    keys.addElement(dev + ".category");
                    keys.addElement(dev + ".getName");
                    if(i == 0) keys.addElement(dev + ".connectedDevices");
                }
                
                // An empty target string leaves keys empty, and the conduit call is skipped.
                if(keys.size() > 0) {
                    // One batched request; each reply is looked up by the same "id.attribute"
                    // string that was requested.
                    Hashtable hash = _conduit.getData(keys);
                    // Works on a copy so unknown can be emptied and refilled with neighbours while
                    // this pass's devices are walked.
                    Vector devs = (Vector) unknown.clone();
                    unknown.removeAllElements();
                    
                    for(Enumeration en = devs.elements(); en.hasMoreElements();) {
                        String dev = (String) en.nextElement();
                        // Categories other than PrintServer and Printer still get a name but join
                        // neither list, so they are never reset.
                        String category = ((Element) hash.get(dev + ".category")).stringValue();
                        if(category.equals("PrintServer"))
                            _printservers.addElement(dev);
                        else if(category.equals("Printer"))
                            _printers.addElement(dev);
                        _names.put(dev, ((Element) hash.get(dev + ".getName")).stringValue());
                        
                        if(i == 0) {
                            ElementIterator it = ((Element) hash.get(dev + ".connectedDevices")).iterator();
                            while(it.hasNext()) {
                                String name = it.next().getChild("name").stringValue();
                                // Skips a neighbour that is already classified, already queued, or
                                // queried in this pass (its category key is already in keys), so
                                // no id is queued twice.
                                if(!_printservers.contains(name) && !_printers.contains(name) &&
                                   !unknown.contains(name) && !keys.contains(name + ".category"))
                                    unknown.addElement(name);
                            }
                        }
                    }
                }
            }
            
            // Button state is changed on the Swing event thread, since initialize need not run
            // there.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _resetPrintServersButton.setEnabled(_printservers.size() > 0);
                    _resetPrintersButton.setEnabled(_printers.size() > 0);
                }
            });
        } catch(OutputConduitException ex) {}
    }

    /**
     * Reply for a failed reset. The counter of the batch the object belongs to is decremented, and
     * at 0 that batch's button is re-enabled while the other returns only if its list is
     * non-empty.
     */
    public void methodFailed(MethodException e) {
        if(_printers.contains(e.getObjName())) {
            _outstandingPrinterCalls--;
            if(_outstandingPrinterCalls == 0) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _resetPrintersButton.setEnabled(true);
                        _resetPrintServersButton.setEnabled(_printservers.size() > 0);
                    }
                });
            }
        } else {
            _outstandingPrintServerCalls--;
            if(_outstandingPrintServerCalls == 0) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _resetPrintersButton.setEnabled(_printers.size() > 0);
                        _resetPrintServersButton.setEnabled(true);
                    }
                });
            }
        }
        
        // Posts the ErrorResetingX label with the device's display name as {0}.
        eventOccurred(this, MessageFormat.format(VisualProxy._labels.getString("ErrorResetingX"),
                                                 new Object[] {_names.get(e.getObjName())}),
                      MVEventListener.EVENT_ERRORMESSAGE);
    }

    /**
     * A true result means the reset is done; it is counted down the same way as in methodFailed
     * and reported with FinishedResetingX.
     */
    public void methodSucceeded(String target, String method, ListElem param,
                                Element result) {
        if(result.booleanValue()) {
            if(_printers.contains(target)) {
                _outstandingPrinterCalls--;
                if(_outstandingPrinterCalls == 0) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            _resetPrintersButton.setEnabled(true);
                            _resetPrintServersButton.setEnabled(_printservers.size() > 0);
                        }
                    });
                }
            } else {
                _outstandingPrintServerCalls--;
                if(_outstandingPrintServerCalls == 0) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            _resetPrintersButton.setEnabled(_printers.size() > 0);
                            _resetPrintServersButton.setEnabled(true);
                        }
                        
                    });
                }
            }
            
            eventOccurred(this, MessageFormat.format(VisualProxy._labels.getString("FinishedResetingX"),
                                                     new Object[] {_names.get(target)}),
                          MVEventListener.EVENT_STATUSMESSAGE);
        } else {
            // A false result is passed to methodFailed as an exception built from the same target,
            // method and param, so it is counted and reported as an error.
            methodFailed(new MethodException(target, method, param, null));
        }
    }

    /**
     * Undoes the observer registration from initialize; a NullPointerException raised by the call
     * is ignored.
     */
    public void shutDown() {
        try {
            _conduit.removeObserver(_persistentData, "MarkVision.PersonalSettings.ConfirmDeviceReset", this,
                                    new RemoveObserverAdapter());
        } catch(NullPointerException ex) {}
    }
    
    /**
     * Builds the widgets only; the device lookup waits for initialize. h is read for its "Target"
     * entry.
     */
    public ResetPage(OutputConduit conduit, Hashtable h) {
        super (conduit);

        _target = (String) h.get("Target");
        
        setLayout(new BorderLayout());
        
        // The icon stays null if loading fails; the buttons then show their text alone.
        ImageIcon icon = null;
        try {
            icon = new ImageIcon(ImageLoader.getImage("/graphics/tasks/RD.gif"));
        } catch(IOException ex) {
            System.err.println("Error loading reset icon: " + ex.getMessage());
        }

        JPanel contentPane = new JPanel(new GridBagLayout());
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.setBackground(Color.white);
        
        // Shared constraints for the single row: top-left anchor, 10 pixels right of each cell,
        // and all spare height given to the row.
        GridBagConstraints c2 = new GridBagConstraints();
        c2.anchor = GridBagConstraints.NORTHWEST;
        c2.insets = new java.awt.Insets(0, 0, 0, 10);
        c2.weighty = 1.0;
        c2.gridy = 0;
    
        //
        // set up the printer reset button
        //
        _resetPrintersButton = new JButton(VisualProxy._labels.getString("ResetPrinters"), icon);
        // Stays off until initialize finds at least one printer.
        _resetPrintersButton.setEnabled(false);
        _resetPrintersButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onResetPrinters();
            }
        });
        c2.weightx = 0.0;
        c2.gridx = 0;
            
        contentPane.add(_resetPrintersButton, c2);
        
        //
        // now set up the print server reset button
        //
        _resetPrintServersButton = new JButton(VisualProxy._labels.getString("ResetPrintServers"), icon);
        // Stays off until initialize finds at least one print server.
        _resetPrintServersButton.setEnabled(false);
        _resetPrintServersButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onResetPrintServers();
            }
        }); 
        c2.weightx = 0.0;
        c2.gridx = 1;   
            
        contentPane.add(_resetPrintServersButton, c2);
        
        // Column 2 takes all spare width, so both buttons stay packed at the left.
        c2.weightx = 1.0;
        c2.gridx   = 2;
        c2.anchor  = GridBagConstraints.WEST;
        
        JComponent help = new ChicletHelpButton(_resetPrintServersButton, "Help.Reset");
        help.setBackground(Color.white);
        contentPane.add(help, c2);
        add(contentPane, BorderLayout.NORTH);
    }

    /**
     * Starts a printer batch; answering No or closing the dialog returns before any state changes.
     */
    protected void onResetPrinters() {
        if (_confirmReset) {
            // ask if they are sure
            if(JOptionPane.showConfirmDialog(
                                             this,
                                             VisualProxy._labels.getString("VerifyReset"),
                                             VisualProxy._labels.getString("ConfirmDeviceReset"),
                                             JOptionPane.YES_NO_OPTION,
                                             JOptionPane.QUESTION_MESSAGE)
               != JOptionPane.YES_OPTION) return;
        }
        // Both buttons go off so no second batch can start while replies to this one are
        // outstanding; they return when the counter reaches 0.
        _resetPrintersButton.setEnabled(false);
        _resetPrintServersButton.setEnabled(false);
        
        // Set before the first call so that replies arriving while the loop still runs are counted
        // against the full batch.
        _outstandingPrinterCalls = _printers.size();
        Enumeration enu = _printers.elements();
        while(enu.hasMoreElements()) {
            String printer = (String) enu.nextElement();
            eventOccurred(this, MessageFormat.format(VisualProxy._labels.getString("ResetingX"),
                                                     new Object[] {_names.get(printer)}),
                          MVEventListener.EVENT_STATUSMESSAGE);
            // The reset result comes back through methodSucceeded or methodFailed with this page
            // as the listener.
            _conduit.callMethod(printer, "reset", this);
        }
    }

    /**
     * Print-server counterpart of onResetPrinters, with the same confirmation, disabling and
     * counting rules.
     */
    protected void onResetPrintServers() {
        if (_confirmReset) {
            // ask if they are sure
            if(JOptionPane.showConfirmDialog(
                                             this,
                                             VisualProxy._labels.getString("VerifyReset"),
                                             VisualProxy._labels.getString("ConfirmDeviceReset"),
                                             JOptionPane.YES_NO_OPTION,
                                             JOptionPane.QUESTION_MESSAGE)
               != JOptionPane.YES_OPTION) return;
        }
        _resetPrintersButton.setEnabled(false);
        _resetPrintServersButton.setEnabled(false);
        
        // Set before the first call, for the same reason as the printer counter.
        _outstandingPrintServerCalls = _printservers.size();
        Enumeration enu = _printservers.elements();
        while(enu.hasMoreElements()) {
            String printServer = (String) enu.nextElement();
            eventOccurred(this, MessageFormat.format(VisualProxy._labels.getString("ResetingX"),
                                                     new Object[] {_names.get(printServer)}),
                          MVEventListener.EVENT_STATUSMESSAGE);
            _conduit.callMethod(printServer, "reset", this);
        }
    }
    
}
