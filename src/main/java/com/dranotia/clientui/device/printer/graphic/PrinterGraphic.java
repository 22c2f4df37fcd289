/*
 * Shows the printer's model name, an optional scan-unit line and a printer picture supplied by a
 * separately requested visual proxy. initialize chooses the picture source: a bundled binary file
 * for the printer family, binary image data from the device, or else a property-file graphic, and
 * remembers which so the picture gets suitable insets. It then searches the connected devices for
 * the first one that reports scanning and queues the grid layout on the Swing event thread. A
 * GetDataException shows an Error label instead, and shutDown also shuts down the picture proxy
 * when one exists.
 */
package com.dranotia.clientui.device.printer.graphic;

import com.dranotia.clientui.CachedOutputConduitAdapter;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.showImg.FamilyId;

import core.Element;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class PrinterGraphic extends MVPanel
{
	String			_printer;
	VisualProxy		_imageProxy;

	public void initialize()
	{
		try
		{
			int					familyId;
			OutputConduitAdapter			adapter = new CachedOutputConduitAdapter(_conduit);
			boolean	showPrt;

			familyId = _conduit.getData(new StringBuffer().append(_printer).append(".familyId").toString()).intValue();
			String	familyName = FamilyId.map(familyId);
			// The stream serves only as a presence test for the family's bundled file and is
			// closed straight away.
			InputStream	in = this.getClass().getResourceAsStream(new StringBuffer().append("/graphics/bin/DAT").append(familyName).append(".BIN").toString());
			if (in != null)
			{
				try {
					in.close();
				} catch (IOException ioe) { }
				Hashtable	properties = new Hashtable(2);
				properties.put("Target", _printer);
				properties.put("LocalFiles", new Boolean(true));
				_imageProxy = _conduit.requestVisualProxy("clientui.device.printer.graphic.ShowPrtPrinterGraphic", properties);
				showPrt = true;
			}
			else
			{
				Element	element = adapter.getData(new StringBuffer().append(_printer).append(".graphics").toString());
				// Binary image data from the device also uses the ShowPrt viewer, but with
				// LocalFiles false.
				if (element.getChild("ImageIds").hasChild("BINARY_DATA"))
				{
					Hashtable	properties = new Hashtable(2);
					properties.put("Target", _printer);
					properties.put("LocalFiles", new Boolean(false));
					_imageProxy = adapter.requestVisualProxy("clientui.device.printer.graphic.ShowPrtPrinterGraphic", properties);
					showPrt = true;
				}
				else {
					// The property-file viewer is requested with just the printer name rather than
					// a property table.
					_imageProxy = adapter.requestVisualProxy("clientui.device.printer.graphic.PropFilePrinterGraphic", _printer);
					showPrt = false;
				}
			}

			final String	modelName2 = _conduit.getData(new StringBuffer().append(_printer).append(".configuration.summary.modelName").toString()).stringValue();
			final boolean	showPrt2 = showPrt;
			String			scanName = null;
			Element			el = adapter.getData(new StringBuffer().append(_printer).append(".connectedDevices").toString());
			Enumeration		names = el.getChildNames();
			// Stops at the first scanning device; devices whose capability or name cannot be read
			// are skipped.
			while (names.hasMoreElements() && (scanName == null)) {
				String	devName;
				// Each child of connectedDevices names an entry under deviceFactory.devices.
				devName = new StringBuffer("deviceFactory.devices.").append((String)names.nextElement()).toString();
				try {
					if (adapter.getData(new StringBuffer().append(devName).append(".capabilities.scanning").toString()).booleanValue()) {
						scanName = adapter.getData(new StringBuffer().append(devName).append(".scannerName").toString()).stringValue();
					}
				} catch (GetDataException e) {}
			}
			final String	scanType = scanName;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					GridBagConstraints	c = new GridBagConstraints();
					c.anchor = GridBagConstraints.NORTHWEST;
					c.gridx = 0;
					c.gridy = 0;
					c.weightx = 0.0;
					c.weighty = 0.0;
					// Row 0 holds the printer label, an optional row 1 the scan unit, and the last
					// row the picture spanning both columns; weighty 1.0 there gives it all spare
					// height.
					c.insets = new Insets(10, 10, 0, 0);
					add(new JLabel(new StringBuffer().append(VisualProxy._labels.getString("Printer")).append(":").toString()), c);
					c.gridx++;
					c.weightx = 1.0;
					add(new JLabel(modelName2), c);
					if (scanType != null)
					{
						c.gridx = 0;
						c.gridy++;
						c.weightx = 0.0;
						c.insets = new Insets(5, 10, 0, 0);
						add(new JLabel(new StringBuffer().append(VisualProxy._labels.getString("ScanUnit")).append(":").toString()), c);
						c.gridx++;
						c.weightx = 1.0;
						add(new JLabel(scanType), c);
					}
					c.gridx = 0;
					c.gridy++;
					c.weighty = 1.0;
					c.gridwidth = 2;
					// Visible when the ShowPrt viewer is used; the property-file graphic gets
					// tighter insets.
					c.insets = (showPrt2) ? new Insets(10, 10, 10, 10) : new Insets(10, 3, 0, 0);
					add((JComponent)_imageProxy, c);
					revalidate();
					repaint();
				}
			});
		}
		catch (GetDataException e)
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setLayout(new BorderLayout());
					add(new JLabel(VisualProxy._labels.getString("Error")), BorderLayout.NORTH);
					revalidate();
					repaint();
				}
			});
		}
	}

	public void shutDown() {
		super.shutDown();
		// Catching the exception covers a proxy that was never created because initialize failed
		// or was not run.
		try {_imageProxy.shutDown();} catch (NullPointerException e2) {}
	}

	public PrinterGraphic(OutputConduit conduit, Hashtable properties)
	{
		super(conduit);
		_printer = (String)properties.get("Target");
		// Grid bag suits the normal layout; the error path switches to BorderLayout.
		setLayout(new GridBagLayout());
		setBackground(Color.white);
	}
}
