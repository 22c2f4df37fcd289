/*
 * Edits the email delivery settings used for statistics (SMTP server, to, from, cc list, user and
 * password) in six labelled text fields and moves them to and from the service's "emailConfig"
 * record. Loading goes through initialize, which reads either the initial data handed to the
 * constructor or a "Get" call on the Statistics Configure service, then fills the fields in
 * setData on the Swing event thread. Saving goes through synchronize, which runs hasValidData
 * first and only then sends a "Set" call built from getData, reporting the outcome to the given
 * listener. Every edit in a field fires an event whose code is 10 or 9, chosen by isComplete.
 */
package com.dranotia.clientui.device.printer.statistics;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.schedule.ScheduledService;
import com.dranotia.util.AddressDocument;
import com.dranotia.util.ChicletHelpButton;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * VisualProxy for the statistics programming email settings.
 */
public class EmailSettings extends MVPanel implements ScheduledService
{
   /**
    * Initial text of every field, and the message value hasValidData starts from before a failed
    * check replaces it.
    */
   private static final String BLANK_STRING = "";

   /**
    * Wraps the current field values under the key "emailConfig", the same shape initialize expects
    * when it reads _initialData.
    */
   public Element getRunData()
   {
      MapElem data = (MapElem)getData();
      MapElem newChild = new MapElem();
      newChild.addChild("emailConfig", data);

      return newChild;
   }

   public void initialize()
   {
      // With initial data from the constructor, no service call is made; the record is taken from
      // its "emailConfig" child.
      if(_initialData != null)
      {
         // setData changes Swing components, so it is queued onto the event dispatch thread rather
         // than run from the calling thread.
         SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  setData((MapElem)_initialData.getChild("emailConfig"));
               }
            });
      }
      else
      {
         // Same request shape as synchronize, but with the "Get" verb and only the "name" entry.
         MapElem param = new MapElem();
         param.addChild("name", new StringElem("emailConfig"));

         try
         {
            // On a RuleException the fields keep their current text and no event is fired.
            final Element response = _conduit.callRule("CallService",
               new ListElem().add("Statistics").add("Configure")
               .add(new ListElem().add("Get").add(param)));

            SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     setData(response);
                  }
               });
         }
         catch(RuleException e)
         {
         }
      }
   }

   public void refresh()
   {
      // The reload is handed to the conduit's post, while event code 3 with an empty string fires
      // here without waiting for it.
      _conduit.post(new Runnable()
         {
            public void run()
            {
               initialize();
            }
         });

      eventOccurred(this, new String(), 3);
   }

   /**
    * Only the six text fields are switched; the labels and help buttons keep their own state.
    */
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);

      _SMTPServer.setEnabled(enabled);
      _emailAddress.setEnabled(enabled);
      _fromAddress.setEnabled(enabled);
      _ccAddress.setEnabled(enabled);
      _userID.setEnabled(enabled);
      _password.setEnabled(enabled);
   }

   public void synchronize(final SynchronizationListener listener)
   {
      // Validation runs first, so invalid input never reaches the service; hasValidData has
      // already queued its error dialog by then.
      if(hasValidData())
      {
         final MapElem parameters = new MapElem();
         parameters.addChild("name", new StringElem("emailConfig"));
         // The values are captured now, so later edits do not change what is sent.
         parameters.addChild("data", (MapElem)getData());

         // The rule call and both listener callbacks happen inside this Runnable, so success or
         // failure is reported from wherever the conduit runs it.
         _conduit.post(new Runnable()
            {
               public void run()
               {
                  try
                  {
                     _conduit.callRule("CallService",
                        new ListElem().add("Statistics").add("Configure")
                        .add(new ListElem().add("Set").add(parameters)));

                     listener.synchronizationSucceeded(EmailSettings.this);
                  }
                  catch(RuleException e)
                  {
                     listener.synchronizationFailed(EmailSettings.this);
                  }
               }
            });

         // Event code 3 fires as soon as the request is handed off, before its outcome is known.
         eventOccurred(this,
            new String(VisualProxy._labels.getString("EmailSettings")),
            3);
      }
      else
         listener.synchronizationFailed(this);
   }

   /**
    * Checks run in order server, to, from, cc, and stop at the first failure, so the dialog names
    * only that field.
    */
   public boolean hasValidData()
   {
      boolean valid = true;
      Element data = (MapElem)getData();
      String message = BLANK_STRING;

      if(!isValidServer(data.getChild("smtpServer").stringValue()))
      {
         valid = false;
         message =
            VisualProxy._labels.getString("PleaseEnterValidSMTP");
      }
      else if(!isValidEmail(data.getChild("emailTo").stringValue()))
      {
         valid = false;
         message =
            VisualProxy._labels.getString("PleaseEnterValidEmailAddress");
      }
      else if(!isValidEmail(data.getChild("emailFrom").stringValue()))
      {
         valid = false;
         message =
            VisualProxy._labels.getString("PleaseEnterValidFromAddress");
      }
      else if(new String(data.getChild("ccList").stringValue()).length() >
         0 && !isValidEmailList(data.getChild("ccList").stringValue()))
      {
         valid = false;
         message =
            VisualProxy._labels.getString("PleaseEnterValidCcAddress");
      }

      if(!valid)
      {
         final String error = message;

         // The dialog is queued, so this method returns its result before the user sees the
         // message.
         SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  JOptionPane.showMessageDialog(EmailSettings.this, error,
                     VisualProxy._labels.getString("ErrorApplyingEmailChanges"),
                     JOptionPane.ERROR_MESSAGE);
               }
            });
      }

      return valid;
   }

   /**
    * Builds a new map on every call from the six fields; its keys are the ones setData and
    * hasValidData read.
    */
   protected core.Element getData()
   {
      MapElem data = new MapElem();
      data.addChild("smtpServer", new StringElem(_SMTPServer.getText()));
      data.addChild("emailTo", new StringElem(_emailAddress.getText()));
      data.addChild("emailFrom", new StringElem(_fromAddress.getText()));
      data.addChild("ccList", new StringElem(_ccAddress.getText()));
      data.addChild("user", new StringElem(_userID.getText()));
      // getPassword returns a char array, so it is turned into a String for the StringElem.
      data.addChild("password",
         new StringElem(String.valueOf(_password.getPassword())));

      return data;
   }

   /**
    * Needs all six children; each is read with stringValue without a check for absence.
    */
   protected void setData(Element node)
   {
      _SMTPServer.setText(node.getChild("smtpServer").stringValue());
      _emailAddress.setText(node.getChild("emailTo").stringValue());
      _fromAddress.setText(node.getChild("emailFrom").stringValue());
      _ccAddress.setText(node.getChild("ccList").stringValue());
      _userID.setText(node.getChild("user").stringValue());
      _password.setText(node.getChild("password").stringValue());

      // Fires code 3, then 10 or 9 depending on whether the loaded values make the form complete.
      eventOccurred(this,
         new String(VisualProxy._labels.getString("EmailSettings")),
         3);

      eventOccurred(this,
         new String(VisualProxy._labels.getString("EmailSettings")),
         isComplete() ?
            10 : 9);
   }

   /**
    * Complete means both addresses are at least 6 characters long and the server is not empty; no
    * format check is done here.
    */
   private boolean isComplete()
   {
      if(_emailAddress.getText().length() > 5 &&
         _fromAddress.getText().length() > 5 &&
         _SMTPServer.getText().length() > 0)
         return true;

      return false;
   }

   private boolean isValidEmail(String email)
   {
      email = email.trim();

      if(email.length() < 6)
         return false;
      if(email.indexOf("@") == -1)
         return false;
      if(email.indexOf(",") != -1)
         return false;
      if(email.indexOf("#") != -1)
         return false;
      if(email.indexOf("!") != -1)
         return false;
      if(email.indexOf(" ") != -1)
         return false;
      if(email.indexOf("..") != -1)
         return false;
      if(email.indexOf("@.") != -1)
         return false;
      // Requires at least four characters after the '@': with length 7 the '@' must be at index 2
      // or lower.
      if(email.lastIndexOf('@') > email.length() - 5)
         return false;
      if(email.lastIndexOf('.') > email.length() - 3)
         return false;
      if(email.lastIndexOf('.') < email.length() - 4)
         return false;
      if(!(email.indexOf("@") == email.lastIndexOf("@")))
         return false;
      if(email.startsWith("@"))
         return false;
      if(email.endsWith("@"))
         return false;

      return true;
   }

   private boolean isValidEmailList(String emails)
   {
      emails = emails.trim();
      StringTokenizer stringTokenizer = new StringTokenizer(emails, ",");

      while(stringTokenizer.hasMoreTokens())
      {
         if(!isValidEmail(stringTokenizer.nextToken().trim()))
            return false;
      }
      return true;
   }

   /**
    * Rejects any listed character and any dot at the ends or doubled, so "smtp.example.com" passes
    * and "mail:25" fails on ':'.
    */
   private boolean isValidServer(String server)
   {
      server = server.trim().toLowerCase();

      char[] invalidCharacters = {'\"','/','\\',';',',',':','*','?','~','[',']','>','<','|','+',' ','!','@','#','$','%','^','&','(',')','+'};

      for(int i = 0; i < invalidCharacters.length; i++)
         if(server.indexOf(invalidCharacters[i]) != -1)
            return false;

      if( (server.indexOf("..") != -1) || server.startsWith(".") || server.endsWith(".") )
         return false;

      return true;
   }

   /**
    * Builds a six-row grid of label, field and help button, puts the SMTP field on an
    * AddressDocument, and attaches change listeners to every field.
    */
   public EmailSettings(OutputConduit conduit)
   {
      super(conduit);

      JPanel emailSettings = new JPanel();
      emailSettings.setLayout(new GridBagLayout());
      emailSettings.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
      // One constraints object is reused for all cells; each row resets gridx to 0 and increases
      // gridy by one.
      GridBagConstraints c = new GridBagConstraints();

      c.gridx = 0;
      c.gridy = 0;
      c.insets = new Insets(0, 3, 0, 3);
      // Labels are anchored east so they sit right-aligned beside their fields.
      c.weightx = 0.5;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      JLabel label1 = new JLabel(VisualProxy._labels.getString("SMTPServer") + ": ");
      emailSettings.add(label1, c);

      c.gridx++;
      _SMTPServer = new JTextField(BLANK_STRING, 15);
      emailSettings.add(_SMTPServer, c);

      c.gridx++;
      ChicletHelpButton help1 = new ChicletHelpButton(_SMTPServer, "Help.SMTPServer");
      emailSettings.add(help1, c);

      c.gridy++;
      c.gridx = 0;
      JLabel label2 = new JLabel(VisualProxy._labels.getString("EmailAddressTo") + ": ");
      emailSettings.add(label2, c);

      c.gridx++;
      _emailAddress = new JTextField(BLANK_STRING, 15);
      emailSettings.add(_emailAddress, c);

      c.gridx++;
      ChicletHelpButton help2 = new ChicletHelpButton(_emailAddress, "Help.EmailAddress");
      emailSettings.add(help2, c);

      c.gridy++;
      c.gridx = 0;
      JLabel label3 = new JLabel(VisualProxy._labels.getString("EmailAddressFrom") + ": ");
      emailSettings.add(label3, c);

      c.gridx++;
      _fromAddress = new JTextField(BLANK_STRING, 15);
      emailSettings.add(_fromAddress, c);

      c.gridx++;
      ChicletHelpButton help3 = new ChicletHelpButton(_fromAddress, "Help.From");
      emailSettings.add(help3, c);

      c.gridy++;
      c.gridx = 0;
      JLabel label4 = new JLabel(VisualProxy._labels.getString("CcOptional") + ": ");
      emailSettings.add(label4, c);

      c.gridx++;
      _ccAddress = new JTextField(BLANK_STRING, 15);
      emailSettings.add(_ccAddress, c);

      c.gridx++;
      ChicletHelpButton help4 = new ChicletHelpButton(_ccAddress, "Help.CC");
      emailSettings.add(help4, c);

      c.gridy++;
      c.gridx = 0;
      JLabel label5 = new JLabel(VisualProxy._labels.getString("UserIDOptional") + ": ");
      emailSettings.add(label5, c);

      c.gridx++;
      _userID = new JTextField(BLANK_STRING, 15);
      emailSettings.add(_userID, c);

      c.gridx++;
      ChicletHelpButton help5 = new ChicletHelpButton(_userID, "Help.SMTPID");
      emailSettings.add(help5, c);

      c.gridy++;
      c.gridx = 0;
      JLabel label6 = new JLabel(VisualProxy._labels.getString("PasswordOptional") + ": ");
      emailSettings.add(label6, c);

      c.gridx++;
      // Horizontal fill is set here and never reset, so it also applies to the password help
      // button that follows.
      c.fill = GridBagConstraints.HORIZONTAL;
      _password = new JPasswordField(BLANK_STRING, 15);
      emailSettings.add(_password, c);

      c.gridx++;
      ChicletHelpButton help6 = new ChicletHelpButton(_password, "Help.SMTPPassword");
      emailSettings.add(help6, c);

      // Replacing the document must happen before the listener is added, since a listener on the
      // old document would never fire.
      AddressDocument doc = new AddressDocument(true, true, false, false);
      _SMTPServer.setDocument(doc);

      // For the first four fields, insert and remove both go through changedUpdate, which fires
      // code 2 and then 10 or 9 from isComplete.
      _SMTPServer.getDocument().addDocumentListener(new DocumentListener()
         {
            public void changedUpdate(DocumentEvent e)
            {
               eventOccurred(this,
                  new String(VisualProxy._labels.getString("EmailSettings")),
                  2);

               eventOccurred(this,
                  new String(VisualProxy._labels.getString("EmailSettings")),
                  isComplete() ?
                    10 :
                       9);
            }

            public void insertUpdate(DocumentEvent e)
            {
               changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
               changedUpdate(e);
            }
         });

      _emailAddress.getDocument().addDocumentListener(new DocumentListener()
         {
            public void changedUpdate(DocumentEvent e)
            {
               eventOccurred(this,
                  new String(VisualProxy._labels.getString("EmailSettings")),
                  2);

               eventOccurred(this,
                  new String(VisualProxy._labels.getString("EmailSettings")),
                  isComplete() ?
                     10 :
                        9);
            }

            public void insertUpdate(DocumentEvent e)
            {
               changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
               changedUpdate(e);
            }
         });

      _fromAddress.getDocument().addDocumentListener(new DocumentListener()
         {
            public void changedUpdate(DocumentEvent e)
            {
               eventOccurred(this,
                  new String(VisualProxy._labels.getString("EmailSettings")),
                  2);
               eventOccurred(this,
                  new String(VisualProxy._labels.getString("EmailSettings")),
                  isComplete() ?
                     10 :
                        9);
            }

            public void insertUpdate(DocumentEvent e)
            {
               changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
               changedUpdate(e);
            }
         });

      _ccAddress.getDocument().addDocumentListener(new DocumentListener()
         {
            public void changedUpdate(DocumentEvent e)
            {
               eventOccurred(this,
                  new String(VisualProxy._labels.getString("EmailSettings")),
                  2);
               eventOccurred(this,
                  new String(VisualProxy._labels.getString("EmailSettings")),
                  isComplete() ?
                     10 :
                        9);
            }

            public void insertUpdate(DocumentEvent e)
            {
               changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
               changedUpdate(e);
            }
         });

      // The user and password listeners fire only the 10-or-9 event, without the code 2 event the
      // other fields send.
      _userID.getDocument().addDocumentListener(new DocumentListener()
         {
            public void changedUpdate(DocumentEvent e)
            {
               eventOccurred(this,
                  new String(VisualProxy._labels.getString("EmailSettings")),
                  isComplete() ?
                     10 :
                        9);
            }

            public void insertUpdate(DocumentEvent e)
            {
               changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
               changedUpdate(e);
            }
         });
      _password.getDocument().addDocumentListener(new DocumentListener()
         {
            public void changedUpdate(DocumentEvent e)
            {
               eventOccurred(this,
                  new String(VisualProxy._labels.getString("EmailSettings")),
                  isComplete() ?
                     10 :
                        9);
            }

            public void insertUpdate(DocumentEvent e)
            {
               changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
               changedUpdate(e);
            }
         });

      // The inner panel sits alone in the outer grid, anchored north-west; with both weights at 1,
      // extra space falls to its right and below it.
      setLayout(new GridBagLayout());
      c = new GridBagConstraints();
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 1;
      c.weighty = 1;
      c.insets = new Insets(10, 3, 3, 3);
      c.gridx = 0;
      c.gridy = 0;
      add(emailSettings, c);
   }

   /**
    * Runs the full constructor first, then keeps "InitialData" if present; initialize reads its
    * "emailConfig" child instead of calling the service.
    */
   public EmailSettings(OutputConduit conduit, HashMap params)
   {
      this(conduit);

      if(params.containsKey("InitialData"))
         _initialData = (Element)params.get("InitialData");
   }

   /**
    * Set once in the constructor; getData, setData, setEnabled and the validators read them
    * directly.
    */
   JTextField _SMTPServer;
   JTextField _emailAddress;
   JTextField _fromAddress;
   JTextField _ccAddress;
   JTextField _userID;
   JPasswordField _password;

   /**
    * Null unless the map given to the constructor holds "InitialData"; initialize uses it to
    * decide where the values come from.
    */
   Element _initialData;
}
