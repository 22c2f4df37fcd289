/*
 * Shows a non-modal download status window with a status line and animated icon, a progress bar, a
 * table of per-device results, and Stop and Close buttons. The owning panel pushes changes through
 * updateText and updateProgress, and it builds table rows with buildRenderer, where the status
 * string picks a red, yellow or green icon. Stop and Close are forwarded to the parent, which must
 * be a DownloadStatusPanel. The progress position is kept in static fields that every instance
 * shares, and they are reset to zero when the dialog shuts down.
 */
package com.dranotia.clientui.device.download;

import com.dranotia.clientui.ConvSortedTable;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPDialog;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.SortedTableModel;
import com.dranotia.util.SortedTableRenderer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class StatusFeedbackDialog
{
    MVPDialog _statusDialog;
    ConvSortedTable _table;
    protected OutputConduit _conduit;
    JProgressBar _progressBar;
    public LabelResource _labels;
    JLabel _textLabel;
    private String _deviceName;
    private String _currentNo;
    private String _totalNo;
    private String _status;
    private int _currentProgress;
    private int _totalProgress;
    private VisualProxy _parent;
    JLabel _iconLabel;
    MVPButton _stopButton;
    MVPButton _closeButton;
    private String _taskId;
    /**
     * The icons are static: the block below loads them once for the class, and all dialogs and
     * rows share them.
     */
    static ImageIcon _red = null;
    static ImageIcon _green = null;
    static ImageIcon _yellow = null;
    static ImageIcon _downloadAnimation = null;
    /**
     * value is the progress bar position, and _counter counts the single steps of the
     * small-increment path in updateProgress. Both are static, so they carry over across instances
     * until onShutdown clears them.
     */
    static int value = 0;
    static int _counter = 0;
    int _incrementValue;

    static
    {
        try
        {
            // If a load throws IOException, the error is printed, and that icon and any after it
            // stay null.
            _red = new ImageIcon(ImageLoader.getImage("/graphics/red.gif"));
            _green = new ImageIcon(ImageLoader.getImage("/graphics/green.gif"));
            _yellow = new ImageIcon(ImageLoader.getImage("/graphics/yellow.gif"));
            _downloadAnimation = new ImageIcon(ImageLoader.getImage("/graphics/GFDtransfer.gif"));
        } catch (IOException e)
        {
            System.err.println("Error loading status icons: " + e.getMessage());
        }
    }


    /**
     * Describes one read-only table row: column 0 is the device name and column 1 is an MVPLabel
     * carrying the status icon.
     */
    class RowRenderer implements SortedTableRenderer
    {
        String _deviceName = "--";

        MVPLabel _result = new MVPLabel();
        int _referenceID;

        final static int DEVICE_NAME = 0;
        final static int RESULT = RowRenderer.DEVICE_NAME + 1;

        public Class getColumnClass(int column)
        {
            // String cells report JLabel as their class, while other cells report the class of
            // their actual value, here MVPLabel.
            return ((getValue(column) instanceof String) ? new JLabel().getClass() : getValue(column).getClass());
        }

        public Object getValue(int column)
        {
            switch (column)
            {
                case DEVICE_NAME:
                    return _deviceName;
                case RESULT:
                    return _result;
            }
            // Any column number other than the two known ones falls back to the device name.
            return _deviceName;
        }

        public String getName()
        {
            return (String) getValue(RowRenderer.DEVICE_NAME);
        }

        public int getID()
        {
            return _referenceID;
        }

        public boolean isEditable(int column)
        {
            return false;
        }

        public void setValue(int column, Object newValue)
        {
        }


        protected void shutDown()
        {
        }

        protected RowRenderer(String deviceName, String status)
        {
            _deviceName = deviceName;

            // status must be non-null. ERROR gives the red icon, WARNING gives yellow, and any
            // other value, including an empty string, gives green.
            if (status.equals("ERROR"))
            {
                _result = new MVPLabel("ScheduleErrorIcon", _red, SwingConstants.LEFT);
            } else if (status.equals("WARNING"))
            {
                _result = new MVPLabel("ScheduleWarningIcon", _yellow, SwingConstants.LEFT);
            } else
            {
                _result = new MVPLabel("ScheduleOkIcon", _green, SwingConstants.LEFT);
            }
        }

    }

    public RowRenderer buildRenderer(String deviceName, String status)
    {

        return new RowRenderer(deviceName, status);
    }

    public void updateText(String deviceName, String currentNo, String totalNo,
                           String status)
    {
        _deviceName = deviceName;
        _currentNo = currentNo;
        _totalNo = totalNo;
        _status = status;
        String finalStatus;
        // A null status means a download is in progress, so the formatted message is filled with
        // the device name, current number and total. Otherwise status is itself a label key and is
        // looked up as is.
        if (_status == null)
        {
            finalStatus = java.text.MessageFormat.format(_labels.getString("DownloadingFilesFormat"), new Object[]{_deviceName, _currentNo, _totalNo});
            _textLabel.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 11));
            _textLabel.setText(finalStatus);

        }
        else
        {
            finalStatus = _labels.getString(_status);
            _textLabel.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 11));
            _textLabel.setText(finalStatus);
        }

    }

    public void updateProgress(int currentProgress, int totalProgress, String taskId)
    {
        _currentProgress = currentProgress;
        _totalProgress = totalProgress;

        // The bar stays hidden from construction until the first progress update.
        _progressBar.setEnabled(true);
        _progressBar.setVisible(true);

        // taskId must be non-null. These three states each move the bar two of its twelve steps,
        // whatever counts are passed in.
        if (taskId.equals("start pending") || (taskId.equals("running")) ||
                (taskId.equals("complete")))
        {

            value += 2;
            _progressBar.setValue(value);
        } else
        {
            if (_totalProgress != 0)
            {
                // Integer division of six by the total: a total of 2 gives 3 per call, 4 gives 1,
                // and 7 or more gives 0.
                _incrementValue = 6 / _totalProgress;

                // With a zero increment, the bar moves forward one step at a time until _counter
                // passes 6, which is seven steps from a fresh counter. Afterwards _counter is 7,
                // and this loop does nothing until onShutdown resets it.
                if (_incrementValue == 0)
                {
                    while (_counter <= 6)
                    {
                        _counter++;
                        value++;
                        _progressBar.setValue(value);
                    }

                }

                value += _incrementValue;
                _progressBar.setValue(value);
            } else
            {
                // A zero total skips the division and just re-applies the current position.
                _progressBar.setValue(value);
            }

        }

        // Completion also disables Stop and hides the animated transfer icon, while Close stays
        // enabled.
        if (taskId.equals("complete"))
        {
            _stopButton.setEnabled(false); // Stop Button has to disable on completion
            _iconLabel.setVisible(false);
        }


    }


    public void onStopButton()
    {
        ((DownloadStatusPanel) _parent).statusDialogStop();
    }

    public void onCloseButton()
    {
        ((DownloadStatusPanel) _parent).statusDialogClose();
    }

    /**
     * Called from the dialog's shutdown hook set up in the constructor. Clearing the static
     * position lets the next dialog start its bar at zero.
     */
    public void onShutdown()
    {
        value = 0;
        _counter = 0;

        return;

    }

    public StatusFeedbackDialog(VisualProxy parent)
    {
        _labels = LabelResourceManager.getLabelResource("Label");
        // The anonymous subclass sends the dialog's own shutdown to this object so the shared
        // progress state is reset.
        _statusDialog = new MVPDialog()
        {
            protected void onShutdown()
            {
                StatusFeedbackDialog.this.onShutdown();
            }
        };
        _parent = parent;
        // updateText replaces this value before it reads it.
        _status = new String();
        _statusDialog.setBounds(450, 400, 450, 350);
        _statusDialog.setResizable(false);
        _statusDialog.setTitle(_labels.getString("DownloadingFiles"));
        _statusDialog.setModal(false);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(5, 5, 5, 5);
        c.fill = GridBagConstraints.BOTH;

        // Rows from the top are the status line at gridy 1, the progress bar, the result table,
        // then the buttons. The c.gridy++ before each add keeps that order.
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 10.0;
        c.weighty = 3.0;
        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new GridBagLayout());
        GridBagConstraints s = new GridBagConstraints();

        s.insets = new Insets(5, 5, 5, 5);
        s.fill = GridBagConstraints.BOTH;

        s.gridx = 0;
        s.gridy = 0;
        s.weightx = 10.0;
        s.weighty = 1.0;

        _textLabel = new JLabel();
        statusPanel.add(_textLabel, s);

        s.gridx++;
        s.gridy = 0;
        s.weightx = 1.0;
        s.weighty = 1.0;
        // The animated transfer icon sits to the right of the status text until a complete update
        // hides it.
        _iconLabel = new JLabel(_downloadAnimation, JLabel.LEFT);
        statusPanel.add(_iconLabel, s);

        mainPanel.add(statusPanel, c);
        c.gridy++;
        c.weightx = 10.0;
        c.weighty = 1.0;

        // The range 0 to 12 fits the step sizes used in updateProgress.
        _progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 12);
        _progressBar.setEnabled(false);
        _progressBar.setVisible(false);

        mainPanel.add(_progressBar, c);


        _table = new ConvSortedTable(_conduit, "StatusTable", "");
        // The table's model also serves as its selection model, so it must be a SortedTableModel.
        SortedTableModel treeModel = (SortedTableModel) _table.getModel();
        _table.setSelectionModel(treeModel);

        // Cells whose value is a Component, such as the status MVPLabel from RowRenderer, are
        // drawn as that component so the icon shows. Other values fall back to default text
        // rendering.
        TableCellRenderer renderer = new DefaultTableCellRenderer()
        {
            // the result column holds the status label itself
            public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                return value instanceof java.awt.Component ? (java.awt.Component) value : super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        };

        ListSelectionModel lsm = _table.getSelectionModel();
        lsm.addListSelectionListener(new ListSelectionListener()
                {
                    public void valueChanged(ListSelectionEvent e)
                    {
                    }
                }
        );


        String[] headers = new String[]{_labels.getString("Device"), _labels.getString("Status")};


        // Columns are added by hand so each one gets the component-aware renderer. Model index ile
        // matches RowRenderer's DEVICE_NAME and RESULT.
        for (int ile = 0; ile < headers.length; ++ile)
        {
            TableColumn col = new TableColumn(ile);
            col.setHeaderValue(headers[ile]);
            col.setCellRenderer(renderer);
            _table.addColumn(col);
        }

        InnerScrollPane spane = new InnerScrollPane(_table, true);
        spane.setBorder(BorderFactory.createLineBorder(Color.black));


        spane.getViewport().setBackground(Color.white);
        c.gridy++;
        c.weightx = 10.0;
        // The largest vertical weight lets the table take most of the spare height.
        c.weighty = 25.0;
        mainPanel.add(spane, c);


        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        _stopButton = new MVPButton("Stop", 1);
        _stopButton.setPreferredSize(_stopButton.getMinimumSize());
        _stopButton.setEnabled(true);
        _stopButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                StatusFeedbackDialog.this.onStopButton();
            }
        });


        buttonPanel.add(_stopButton);
        _closeButton = new MVPButton("Close", 1);
        _closeButton.setPreferredSize(_closeButton.getMinimumSize());
        _closeButton.setEnabled(true);
        _closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                StatusFeedbackDialog.this.onCloseButton();

            }
        });


        buttonPanel.add(_closeButton);


        c.gridy++;
        // Zero weights keep the button row at its preferred size.
        c.weightx = 0.0;
        c.weighty = 0.0;
        mainPanel.add(buttonPanel, c);


        _statusDialog.getContentPane().add(mainPanel);
        // The dialog is shown at once and, being non-modal, does not block the caller.
        _statusDialog.show();

    }

}
