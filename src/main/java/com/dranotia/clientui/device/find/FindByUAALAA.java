package com.dranotia.clientui.device.find;

import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ChicletHelpButton;
import com.dranotia.util.MACAddressDocument;
import com.dranotia.util.RegularExpression;
import com.dranotia.util.WrappedLabel;

import core.ElementIterator;
import core.ListElem;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.metal.MetalComboBoxEditor;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;

/** This component provides a GUI for searching for managed printers based on
 *  a UAA or LAA.
 */
public class FindByUAALAA extends FindByFilter {
	/** The label to be placed above the matching field. */
	WrappedLabel _addressLabel;

	/** Text field where address text is entered. */
	JComboBox _address;

	/** Initializer. */
	public void initialize() {
		// The parent initializer runs first, so _pulldownSize, _conduit and _persistentData are
		// taken as set up by it before the saved entries are read.
		super.initialize();

		try {
			// stash the most recent entries until we can create the list later.
			final Vector recentEntries = new Vector(_pulldownSize, 2);

			for (final ElementIterator it =
					 _conduit.callMethod(_persistentData,
														 "getData",
														 new ListElem().add(
																"MarkVision")
															 .add(
																"FindByUAALAA")).iterator();
					 it.hasNext(); ) {
				recentEntries.addElement(it.next().stringValue());
			}

			// The combo box model is filled on the event thread; recentEntries is final so the
			// deferred task can read it after initialize returns.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					DefaultComboBoxModel model =
						(DefaultComboBoxModel) _address.getModel();
					int numEntries = recentEntries.size();
					// Saved entries beyond the current pulldown size are dropped, e.g. 12 saved
					// with a size of 10 loads only the first 10.
					int floor = (numEntries > _pulldownSize) ? _pulldownSize : numEntries;

					for (int i = 0; i < floor; i++) {
						String val = (String) recentEntries.elementAt(i);
						model.addElement(val);
					}

					_address.setSelectedItem(null);
					_address.setEnabled(isEnabled());
				}
			});
		} catch (MethodException mE) {
			// When the saved list cannot be read, the field is still enabled to match this
			// component, just with an empty pulldown.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					_address.setEnabled(isEnabled());
				}
			});
		} catch (NullPointerException npE) {
		}
	}

	/** Enables or disables this component and its fields. */
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		_address.setEnabled(enable);
		_addressLabel.setEnabled(enable);
	}

	/** @Return the panel presenting the user with an input field for
	  * the address.
	  */
	protected JComponent getDataEntryPanel() {
		JPanel bodyPnl = new JPanel();

		bodyPnl.setBackground(Color.white);
		bodyPnl.setLayout(new GridBagLayout());

		GridBagConstraints g = new GridBagConstraints();

		g.anchor = GridBagConstraints.NORTHWEST;
		g.gridx = 0;
		_address = new JComboBox();
		_address.setEditable(true);
		_address.setEnabled(false);
		_address.getAccessibleContext().setAccessibleName("AddressComboBox");
		_addressLabel =
			new WrappedLabel(VisualProxy._labels.getString(
																		 "SelectOrTypeAHardwareAddress"));
		g.gridy = 0;
		g.weighty = 0.0;
		g.weightx = 1.0;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.insets = new Insets(0, 0, 5, 5);
		bodyPnl.add(_addressLabel, g);

		ChicletHelpButton help =
			new ChicletHelpButton(_address, "Help.HardwareAddress");

		help.setBackground(Color.white);
		// The help button sits in column 1 beside the label and does not stretch; the combo box
		// below spans both columns.
		++g.gridx;
		g.weightx = 0.0;
		g.insets = new Insets(0, 0, 5, 0);
		g.fill = GridBagConstraints.NONE;
		bodyPnl.add(help, g);

		// watch the document for changes and enable or disable the Find button
		// accordingly
		AbstractDocument document = new MACAddressDocument();
		ComboBoxEditor editor;

		// A new editor matching the current look and feel is built so the MACAddressDocument can
		// be installed in it before it is set on the combo box.
		if (UIManager.getLookAndFeel().getName().equals("Metal")) {
			editor = new MetalComboBoxEditor();
		} else {
			editor = new BasicComboBoxEditor();
		}

		final JTextField textField = (JTextField) editor.getEditorComponent();

		textField.setDocument(document);
		_address.setEditor(editor);

		document.addDocumentListener(new DocumentListener() {
						String oldValue = "";

					public void insertUpdate(DocumentEvent e) {
						changedUpdate(e);
					}

					public void removeUpdate(DocumentEvent e) {
						changedUpdate(e);
					}

					public void changedUpdate(DocumentEvent e) {
						String newValue = textField.getText();
						enableFind(!newValue.equals(oldValue) &&
											 newValue.length() > 0);
						oldValue = newValue;
					}
			});
		g.gridy++;
		g.gridx = 0;
		g.weighty = 1.0;
		g.gridwidth = 2;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.insets = new Insets(0, 0, 5, 0);
		bodyPnl.add(_address, g);

		return bodyPnl;
	}

	/** @Return the currently entered search text. */
	protected String getSearchText() {
		// The text is read from the MACAddressDocument instead of the selected item; on a bad
		// location this returns null.
		MACAddressDocument document =
			(MACAddressDocument) ((JTextField) _address.getEditor()
				.getEditorComponent()).getDocument();
		String docText = null;

		try {
			docText = document.getText(0, document.getLength());
		} catch (BadLocationException e) {
		}

		return docText;
	}

	/** Returns the string to be displayed above the search result tabs. */
	protected String getFindString() {
		return MessageFormat.format(VisualProxy._labels.getString(
																				"QuickFindByHardwareAddress"),
																new Object[] {getSearchText()});
	}

	/** Returns any UAA/LAA specific filter parameters. */
	protected ListElem getFilterParameters() {
		ListElem retElem = new ListElem();

		try {
			MACAddressDocument document =
				(MACAddressDocument) ((JTextField) _address.getEditor()
					.getEditorComponent()).getDocument();
			// One prefix pattern is tested against uaa, canonicalUaa and laa; each later triple is
			// followed by "OR", combining it with the result before it.
			String regularExp =
				RegularExpression.convertToRegularExpression(document.getText(0,
																										 document.getLength()));

			retElem.add("configuration.uaa");
			retElem.add(regularExp + ".*");
			retElem.add("EQUAL");

			retElem.add("configuration.canonicalUaa");
			retElem.add(regularExp + ".*");
			retElem.add("EQUAL");
			retElem.add("OR");

			retElem.add("configuration.laa");
			retElem.add(regularExp + ".*");
			retElem.add("EQUAL");
			retElem.add("OR");
		} catch (BadLocationException e) {
		}

		return retElem;
	}

	/** This method is invoked whenever the user wants to initiate a search. */
	protected void onFind() {
		try {
			// store the initial find criteria in persistent data
			MACAddressDocument document =
				(MACAddressDocument) ((JTextField) _address.getEditor()
					.getEditorComponent()).getDocument();
			String newValue = document.getText(0, document.getLength());
			DefaultComboBoxModel model =
				(DefaultComboBoxModel) _address.getModel();
			int size = model.getSize();
			boolean newEntry = true;
			int i;

			// The loop stops one past the first match, so after it i - 1 is the index of the
			// existing copy of the value.
			for (i = 0; i < size && newEntry; i++) {
				newEntry = !newValue.equals(model.getElementAt(i));
			}

			if (newEntry) {
				// A new value with a full list drops the last, oldest entry so the list stays at
				// _pulldownSize after the insert.
				if (model.getSize() == _pulldownSize) {
					model.removeElementAt(_pulldownSize - 1);
				}
			} else {
				// A repeated value is moved to the top rather than added twice, keeping the list
				// most recent first.
				i--;
				model.removeElementAt(i);
			}

			model.insertElementAt(newValue, 0);

			_address.setSelectedIndex(0);

			ListElem elem = new ListElem();

			for (i = 0; i < model.getSize(); i++) {
				elem.add(model.getElementAt(i));
			}

			_conduit.callMethod(_persistentData,
													"putData",
													new ListElem().add("MarkVision")
														.add("FindByUAALAA")
														.add(elem),
													new MethodAdapter());
		} catch (BadLocationException bE) {
		}

		// The search still runs even when the text could not be read and the history was not
		// updated.
		super.onFind();
	}

	/** Trims the pulldown to the new maximum number of saved entries. */
	protected void setPullDownSize(int newSize) {
		super.setPullDownSize(newSize);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				DefaultComboBoxModel model =
					(DefaultComboBoxModel) _address.getModel();

				// Entries are removed from the end, so the most recent ones at the top are kept
				// when the size shrinks.
				while (model.getSize() > _pulldownSize) {
					model.removeElement(model.getElementAt(model.getSize() - 1));
				}
			}
		});
	}

	/** This method is invoked by shared forms in the user interface to
	  * determine whether the find button should be enabled at the current
	  * point in time.  Returns true when an address has been entered.
	  */
	protected boolean shouldEnableFind() {
		JTextField textField =
			(JTextField) _address.getEditor().getEditorComponent();

		// This tests the length of the MACAddressDocument installed on the editor.
		return (textField.getDocument().getLength() > 0);
	}

	/** Constructor for the FindByUAALAA class. */
	public FindByUAALAA(OutputConduit conduit) {
		super(conduit);
	}
}
