/*
 * Builds and shows a modal single-choice dialog entirely in its constructor. The buttons, the
 * Enter key and a double click all end in close, which records whether the choice was accepted and
 * then disposes the dialog. Callers read okPressed and getSelectedItem after the constructor
 * returns.
 */
package com.dranotia.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * A modal dialog that lets the user pick one item of a list; the constructor returns when the
 * dialog is closed. OK is enabled while an item is selected; a double click picks an item.
 */
public class ListSelectionDialog extends JDialog
{
   JList _list;
   /**
    * Stays false unless OK, Enter or a double click closes the dialog, so closing the window
    * counts as cancel.
    */
   boolean _ok;

   public ListSelectionDialog(Component parent, String label, String title, Object[] items, String ok, String cancel)
   {
      super(SwingUtilities.getWindowAncestor(parent), title, ModalityType.APPLICATION_MODAL);
      _list = new JList(items);
      _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      final JButton okButton = new JButton(ok);
      okButton.setEnabled(false);
      okButton.addActionListener(e -> close(true));
      JButton cancelButton = new JButton(cancel);
      cancelButton.addActionListener(e -> close(false));
      // OK follows the selection, so it can only accept while an item is chosen.
      _list.addListSelectionListener(e -> okButton.setEnabled(_list.getSelectedIndex() >= 0));
      _list.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            // Two clicks accept only while an item is selected.
            if (e.getClickCount() == 2 && _list.getSelectedIndex() >= 0)
               close(true);
         }
      });

      JPanel content = new JPanel(new BorderLayout(5, 5));
      content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      content.add(new JLabel(label), BorderLayout.NORTH);
      content.add(new JScrollPane(_list), BorderLayout.CENTER);
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(okButton);
      buttons.add(cancelButton);
      content.add(buttons, BorderLayout.SOUTH);
      setContentPane(content);
      // Enter triggers OK, which does nothing while OK is disabled.
      getRootPane().setDefaultButton(okButton);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      pack();
      setLocationRelativeTo(parent);
      // Blocks here until close or the window's close box disposes the dialog.
      setVisible(true);
   }

   void close(boolean ok)
   {
      _ok = ok;
      dispose();
   }

   public boolean okPressed()
   {
      return _ok;
   }

   public Object getSelectedItem()
   {
      // Still readable after dispose; null when nothing was selected.
      return _list.getSelectedValue();
   }
}
