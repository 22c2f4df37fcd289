/*
 * Edits the browser path and extra browser command-line parameters stored under the
 * "LocalSettings.Browser" key of the local settings conduit. The constructor lays out both text
 * fields disabled, registers the panel as a listener on that key and requests its value.
 * dataUpdate, or dataRequestFailed with fallback values, then fills the fields on the Swing event
 * thread and enables them. Edits to either field report the panel dirty through eventOccurred,
 * synchronize writes both texts back as a map under the same key, and shutDown drops the listener
 * registration.
 */
package com.dranotia.clientui.conduit;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPHelpButton;
import com.dranotia.util.MVPLabel;

import core.Element;
import core.MapElem;
import core.StringElem;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class BrowserSelectionPanel extends MVPanel implements DataListener, ActionListener, DocumentListener {
    JTextField _browserPath;
    JTextField _xtraCmdLine;

    /**
     * Any action event reported to the panel marks it dirty in the same way as a text edit.
     */
    public void actionPerformed(ActionEvent event) {
        eventOccurred(this, new String(), MVEventListener.EVENT_DIRTY);
    }

    /**
     * insertUpdate and removeUpdate both delegate here, so every change to either field's document
     * raises one dirty event.
     */
    public void changedUpdate(DocumentEvent event) {
        eventOccurred(this, new String(), MVEventListener.EVENT_DIRTY);
    }

    @Override
    public void dataRequestFailed(GetDataException e) {
        // Fallback when the conduit cannot supply the key: browser path "netscape" and empty extra
        // parameters. The fields are touched only inside invokeLater because the callback may
        // arrive off the event thread.
        SwingUtilities.invokeLater(() -> {
            // The document listener is detached around setText so that loading a value does not
            // fire insertUpdate or removeUpdate and mark the panel dirty.
            _browserPath.getDocument().removeDocumentListener(this);
            _browserPath.setText("netscape");
            _browserPath.getDocument().addDocumentListener(this);
            _browserPath.setEnabled(true);
    
            _xtraCmdLine.getDocument().removeDocumentListener(this);
            _xtraCmdLine.setText("");
            _xtraCmdLine.getDocument().addDocumentListener(this);
            _xtraCmdLine.setEnabled(true);
        });
    }

    @Override
    public void dataUpdate(Hashtable data) {
        SwingUtilities.invokeLater(() -> {
            Element item = (Element)data.get("LocalSettings.Browser");
    
            _browserPath.getDocument().removeDocumentListener(this);
            // BrowserPath is read without a presence check, while XtraCmdLineParam is optional and
            // becomes an empty field when the map lacks it.
            _browserPath.setText(item.getChild("BrowserPath").stringValue());
            _browserPath.getDocument().addDocumentListener(this);
            _browserPath.setEnabled(true);
    
            _xtraCmdLine.getDocument().removeDocumentListener(this);
            _xtraCmdLine.setText(item.hasChild("XtraCmdLineParam") ? item.getChild("XtraCmdLineParam").stringValue() : "");
            _xtraCmdLine.getDocument().addDocumentListener(this);
            _xtraCmdLine.setEnabled(true);
        });
    }

    @Override
    public String getTitle() {
        return VisualProxy._labels.getString("BrowserInformation");
    }

    public void insertUpdate(DocumentEvent event) {
        changedUpdate(event);
    }

    @Override
    public void refresh() {
        // Requests the same single key again; the answer comes back through dataUpdate or
        // dataRequestFailed, not as a return value.
        Vector item = new Vector(1, 1);
        item.addElement("LocalSettings.Browser");
        LocalConduit.getInstance().getData(item, this);
    }

    public void removeUpdate(DocumentEvent event) {
        changedUpdate(event);
    }

    @Override
    public void shutDown() {
        // Removes the registration made in the constructor, using the same one-key vector.
        super.shutDown();
        Vector item = new Vector(1, 1);
        item.addElement("LocalSettings.Browser");
        LocalConduit.getInstance().removeListener(item, this);
    }

    @Override
    public void synchronize(SynchronizationListener listener) {
        // The monitor counts outstanding conduit calls: incrementCalls(ht.size()) adds 1 for the
        // one key, and finalCall signals that no more calls will be added. Both texts are always
        // stored as StringElem, so an empty extra-parameters field is saved as an empty string
        // rather than left out.
        SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener);
        MapElem data = new MapElem();
        data.addChild("BrowserPath", new StringElem(_browserPath.getText()));
        data.addChild("XtraCmdLineParam", new StringElem(_xtraCmdLine.getText()));
        Hashtable ht = new Hashtable(1);
        ht.put("LocalSettings.Browser", data);
        monitor.incrementCalls(ht.size());
        LocalConduit.getInstance().setData(ht, monitor);
        monitor.finalCall();
    }

    protected void onBrowse() {
        // An empty path becomes null, which makes JFileChooser open in its default directory
        // instead of a directory named by an empty string.
        String pathName = !_browserPath.getText().equals("") ? _browserPath.getText() : null;
        JFileChooser chooser = new JFileChooser(pathName);
        chooser.setDialogTitle(VisualProxy._labels.getString("NewFile"));
        chooser.setApproveButtonText(VisualProxy._labels.getString("Load"));
        // Mode 0 is JFileChooser.FILES_ONLY, so directories cannot be chosen as the browser.
        chooser.setFileSelectionMode(0);
        // The dialog is parented to the enclosing Frame, if there
        // is one.
        if (chooser.showDialog((Frame)SwingUtilities.getAncestorOfClass((frameClass != null) ? frameClass : (frameClass = classForName("java.awt.Frame")), this), VisualProxy._labels.getString("Load")) == JFileChooser.APPROVE_OPTION) {
            // The field keeps its document listener here, so a chosen file marks the panel dirty
            // like typing does; a cancelled dialog leaves the path unchanged.
            _browserPath.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }
    // Lazily resolved java.awt.Frame class, used to find the owning frame for the file dialog
    private static Class frameClass;
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so that
     * callers such as the frame lookup need no try block.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

    /**
     * Builds a two-row grid with a label, a field and a Browse or help button on each row. Only
     * the field columns get horizontal weight, and the second row gets vertical weight so extra
     * height collects below the controls.
     */
    public BrowserSelectionPanel(OutputConduit conduit) {
        super(conduit);
        _browserPath = new JTextField(25);
        _xtraCmdLine = new JTextField(25);
        setBackground(Color.white);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 0, 5, 5);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        MVPLabel label = new MVPLabel("BrowserPath", _browserPath);
        add(label, constraints);
        // The listener is attached before any text exists; later loads detach it while they set
        // text, so only user edits count as changes.
        _browserPath.getDocument().addDocumentListener(this);
        _browserPath.setEnabled(false);
        constraints.gridx++;
        constraints.weightx = 1.0;
        add(_browserPath, constraints);
        AbstractButton button = new MVPButton("Browse...");
        button.addActionListener(event -> onBrowse());
        constraints.gridx++;
        add(button, constraints);
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.gridy++;
        constraints.weighty = 1.0;
        MVPLabel label2 = new MVPLabel("AdditionalBrowserParams", _xtraCmdLine);
        add(label2, constraints);
        _xtraCmdLine.getDocument().addDocumentListener(this);
        _xtraCmdLine.setEnabled(false);
        constraints.gridx++;
        constraints.weightx = 1.0;
        add(_xtraCmdLine, constraints);
        constraints.gridx++;
        JComponent comp = new MVPHelpButton(_xtraCmdLine, "AdditionalBrowserParams");
        comp.setBackground(Color.white);
        add(comp, constraints);
        Vector item = new Vector(1, 1);
        item.addElement("LocalSettings.Browser");
        LocalConduit conduit2 = LocalConduit.getInstance();
        // The listener is registered before the first read, so the panel receives both the initial
        // value and later changes to the key.
        conduit2.addListener(item, this);
        conduit2.getData(item, this);
    }
}
