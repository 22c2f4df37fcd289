/*
 * Builds a wizard around the file-download page: the constructor puts one color into a table,
 * hands it and the conduit's download-page proxy to an MVWizard, subscribes this panel to the
 * wizard's events, then shows the wizard. The other overrides return the localized title or pass
 * shutdown to the superclass.
 */
package com.dranotia.clientui.device.download;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MVWizard;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.SequencePane;

import java.awt.CardLayout;
import java.awt.Color;
import java.util.Hashtable;

import javax.swing.JPanel;

public class GenericFileDownload extends MVPanel {
    String _persistentObject;
    Hashtable _colorinfo = new Hashtable(1);
    private MVWizard _wizard;
    SequencePane sequencePane;
    private CardLayout cardPane;
    private JPanel visualPanel;

    public boolean eventOccurred(Object source, Object data, int eventID)
    {
        return true;
    }

    public String getTitle()
    {
        return VisualProxy._labels.getString("GenericFileDownload");
    }

    public void initialize() {
    }

    protected void download() {
    }

    protected void onDownloadButton() {
    }

    protected void onInitialize() throws OutputConduitException {
    }

    protected void onSynchronize(SynchronizationMonitor monitor) {
    }

    public void shutDown()
    {
        super.shutDown();
    }

    public GenericFileDownload(OutputConduit conduit)
    {
        super(conduit);

        // The table is filled here, before the wizard is constructed, so it already holds the
        // "color" entry when it is passed in below.
        this._colorinfo.put("color", new Color(148, 186, 222));

        this._wizard = new MVWizard(this, this._conduit, this._conduit.requestVisualProxy("clientui.device.download.GenericFileDownloadPage"), this._colorinfo);

        // Subscribes to event IDs 4 through 8 inclusive (five registrations), on top of the named
        // clean and complete events that follow.
        for (int i = 4; i <= 8; ++i) {
          this._wizard.registerForEvent(i, this);
        }
        this._wizard.registerForEvent(MVEventListener.EVENT_CLEAN, this);
        this._wizard.registerForEvent(MVEventListener.EVENT_COMPLETE, this);
        this._wizard.unregisterForEvent(MVEventListener.EVENT_DIRTY, this);

        // The wizard is shown only after every subscription is in place, so events it raises while
        // opening can reach this panel.
        this._wizard.show();
    }
}
