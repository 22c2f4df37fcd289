/*
 * Sends an email through an SMTP server in two phases. exec runs when an event fires: it counts
 * the action if the event source reports an ACTIVE state, and expands keywords in the recipients,
 * subject and body. It then serializes itself with externalize and queues a fresh instance, built
 * from that map, on the ActionService executor. execute is called later on that queued copy and
 * reads only the expanded values to run the SMTP dialog: connect, check the greeting, log in, set
 * the sender, add every To and Cc address, stream headers and body, and confirm the transfer.
 * Failures are logged rather than thrown to the caller.
 */
package action;

import org.apache.commons.net.SocketClient;
import org.apache.commons.net.smtp.ESMTPClient;
import org.apache.commons.net.smtp.SMTP;
import org.apache.commons.net.smtp.SMTPClient;
import org.apache.commons.net.smtp.SMTPReply;
import org.apache.commons.net.smtp.SimpleSMTPHeader;

import core.Element;
import core.MapElem;
import core.NoSuchElementException;
import core.StringElem;

import eventManager.EventAdapterObject;

import java.io.Writer;
import java.util.StringTokenizer;

import logging.Severity;
import logging.log;

import util.Parameter;

public class CmdEmailSmtp extends CmdBase
{
   private String _from;
   /**
    * Login and password are optional: they stay null when the map lacks them, and both
    * serialization methods then leave them out.
    */
   private String _serverLogin;
   private String _serverPwd;
   private String _to;
   /**
    * Each template field has an expanded twin that exec fills; the twins start empty and are what
    * execute actually sends.
    */
   private String _expandedTo              ="";

   private String _ccList                  ="";
   private String _expandedCcList          ="";
   
   private String _subject                 ="";
   private String _expandedSubject         ="";
   
   private String _body                    ="";
   private String _expandedBody            ="";
   private String _server;
   
   /**
    * Builds the configuration-only view: templates, server and credentials, without action name,
    * description, notes or any expanded value; externalize is the fuller form.
    */
   public MapElem makeMapElem()
   {
      MapElem m = new MapElem();
      m.addChild("type", new StringElem("CmdEmailSmtp"));
      m.addChild("from", new StringElem(_from));
      if (_serverLogin != null)
         m.addChild("serverLogin", new StringElem(_serverLogin));
      if (_serverPwd != null)
         m.addChild("serverPwd", new StringElem(_serverPwd));
      m.addChild("to", new StringElem(_to));
      m.addChild("ccList", new StringElem(_ccList));
      m.addChild("subject", new StringElem(_subject));
      m.addChild("body", new StringElem(_body));
      m.addChild("server", new StringElem(_server));
      return m;
   }

   public boolean validate()
   {

      // Passes only when all four keyword-bearing templates pass keywordValidate; from and server
      // are not checked here.
      if (keywordValidate(_subject) && keywordValidate(_body) &&
          keywordValidate(_to) && keywordValidate(_ccList))
         return true;
      else return false;
   }

   public void exec(String eventName, EventAdapterObject eao)
   {
      log.write("action.commandExecution", Severity.INFORMATION, "CmdEmailSmtp.exec()");
      try
      {
         // The action count goes up only for an ACTIVE state, but the mail is still prepared and
         // queued for any other state; if the looked-up state is null the call throws, the catch
         // below logs it and nothing is queued.
         if ( eao.getEventSourceProxy().getEventData( eao.getEventType().getEventTypeName(), "state").equals("ACTIVE") )
            incrementActionCount(eventName, eao);

         _expandedTo = keywordReplace(_to, eao, eventName, false,false);
         _expandedCcList = keywordReplace(_ccList, eao, eventName, false,false);
         _expandedSubject = keywordReplace(_subject, eao, eventName, false, false);
         
         // The footer is appended to a local copy, so the stored _body template stays the same
         // across repeated events.
         String body = _body;
         String signature = Parameter.get("action.email.footer");
         if(signature!=null&&!signature.equals(""))
         {
            // Parentheses in the footer become braces before expansion, so a sequence written as
            // (x) reaches keywordReplace as {x}.
            signature = signature.replace('(','{').replace(')','}');
            // Example: body "Disk full" with footer "Ops" yields "Disk full\n\nOps" before
            // expansion.
            body = new StringBuffer().append(body).append("\n\n").append(signature).toString();
         }
         _expandedBody = keywordReplace(body, eao, eventName, false, false);
         
         ActionService as = ActionService.getActionService();
         // externalize carries the expanded values and the constructor reads them back, so the
         // queued copy sends exactly what was expanded now, even after the next event overwrites
         // this instance's expanded fields.
         MapElem me = (MapElem) externalize();
         as.addCommandToExecutor(new CmdEmailSmtp(me));
         return;
      }
      catch (Exception e)
      {
         log.write("action", Severity.ERROR, "CmdEmailSmtp.exec() - exception:\n", e);
      }
   }

   public void execute()
   {
      try
      {
         // Only the first comma-separated To address goes into the To header; every address is
         // added as a recipient below. Example: " a@x, b@y" gives header To a@x and recipients a@x
         // and b@y. An empty _expandedTo makes nextToken throw, which the outer catch logs before
         // any connection is made.
         StringTokenizer st = new StringTokenizer(_expandedTo, ",");
         String tokenTo = st.nextToken().trim();
         SimpleSMTPHeader sh = new SimpleSMTPHeader(_from, tokenTo, _expandedSubject);
         // Every Cc address is both listed in the header here and added as an envelope recipient
         // below; an empty list adds neither.
         StringTokenizer cct = new StringTokenizer(_expandedCcList, ",");
         while (cct.hasMoreTokens())
         {
            String cc = cct.nextToken().trim();
            sh.addCC(cc);
         }
         
         ESMTPClient c = new ESMTPClient();
         c.connect(_server);
         
//       After connecting to the server, check the reply code to verify success
         if (SMTPReply.isPositiveCompletion(c.getReplyCode()))
         {
            // If the host requires authentication and login is successful:
            if (c.login(_server, _serverLogin,  _serverPwd))
            {
               // Set the sender address
               if (c.setSender(_from))
               {
                  // Add each 'To' recipient.
                  StringTokenizer toList = new StringTokenizer(_expandedTo, ",");
                  // A rejected recipient is only logged; the loop goes on and the message is still
                  // sent to the accepted ones.
                  while (toList.hasMoreTokens())
                  {
                     if(!c.addRecipient(toList.nextToken().trim()))
                        log.write("action.commandExecution", Severity.ERROR,"CmdEmailSmtp: Error in addRecipient()");
                  }
                  // Add Cc recipients.
                  StringTokenizer ccRecipientList = new StringTokenizer(_expandedCcList, ",");
                  while (ccRecipientList.hasMoreTokens())
                  {
                     if(!c.addRecipient(ccRecipientList.nextToken().trim()))
                        log.write("action.commandExecution", Severity.ERROR,"CmdEmailSmtp: Error adding 'CC' recipients");
                  }
                  // Open the data transfer stream and write the message:
                  Writer writer = c.sendMessageData();
                  // A null writer means no data stream was opened, so the message is skipped, but
                  // logout and disconnect still run.
                  if (writer != null)
                  {
                     // The SimpleSMTPHeader text ends with the blank line that separates headers
                     // from body, so the body can follow directly.
                     writer.write(sh.toString());	// write only headers
                     writer.write(_expandedBody);	// write message body
                     // Closing the writer ends the DATA stream; completePendingCommand then reads
                     // the server's final reply to learn whether the message was accepted.
                     writer.close();
                     if (!c.completePendingCommand())
                     {
                        log.write("action.commandExecution", Severity.ERROR,"CmdEmailSmtp: completePendingCommand() error: " + c.getReplyString());
                     }
                  }
                  else
                     log.write("action.commandExecution", Severity.ERROR,"CmdEmailSmtp: sendMessageData() returned null");
               }
               else
               {
                  log.write("action.commandExecution", Severity.ERROR,"CmdEmailSmtp: setSender() error");
               }
               // Logout is sent only after a successful login, while disconnect below runs on
               // every path once the greeting was positive.
               c.logout();
            }
            else
            {
               log.write("action.commandExecution", Severity.ERROR,"CmdEmailSmtp: login() error");
            }
            c.disconnect();
            log.write("action.commandExecution", Severity.INFORMATION, "CmdEmailSmtp.execute() - *** SENT ***");
            return;
         }
         else
         {
            // A refused greeting still needs disconnect to release the socket opened by connect.
            c.disconnect();
            log.write("action", Severity.ERROR, "\nCmdEmailSmtp: " + "SMTP server refused connection.");
         }
      }
      catch (Exception e)
      {
         log.write("action", Severity.ERROR, "\nCmdEmailSmtp" + "\nError:\n" , e);
      }
   }

   /**
    * Full serialized form that the constructor reads back: it adds action name, description and
    * notes, plus each expanded twin beside its template.
    */
   public Element externalize()
   {
      MapElem m = new MapElem();
      m.addChild("actionName", new StringElem(_actionName));
      m.addChild("actionDescription", new StringElem(_actionDescription));
      m.addChild("actionNotes", new StringElem(_actionNotes));
      m.addChild("type", new StringElem("CmdEmailSmtp"));
      m.addChild("from", new StringElem(_from));
      if (_serverLogin != null)
         m.addChild("serverLogin", new StringElem(_serverLogin));
      if (_serverPwd != null)
         m.addChild("serverPwd", new StringElem(_serverPwd));
      m.addChild("to", new StringElem(_to));
      m.addChild("expandedTo", new StringElem(_expandedTo));
      m.addChild("ccList", new StringElem(_ccList));
      m.addChild("expandedCcList", new StringElem(_expandedCcList));
      m.addChild("subject", new StringElem(_subject));
      m.addChild("expandedSubject", new StringElem(_expandedSubject));
      m.addChild("body", new StringElem(_body));
      m.addChild("expandedBody", new StringElem(_expandedBody));
      m.addChild("server", new StringElem(_server));
      return m;
   }

   /**
    * Rebuilds a command from a serialized map. actionName, actionDescription, actionNotes, from,
    * to, subject, body and server are read in that order; if one raises NoSuchElementException,
    * the error is logged, and that field and every later one keep their defaults.
    */
   public CmdEmailSmtp(MapElem m)
   {
      try
      {
         _actionName = ((StringElem) m.getChild("actionName")).stringValue();
         _actionDescription = ((StringElem) m.getChild("actionDescription")).stringValue();
         _actionNotes = ((StringElem) m.getChild("actionNotes")).stringValue();
         _from = ((StringElem) m.getChild("from")).stringValue();
         _to = ((StringElem) m.getChild("to")).stringValue();
         _subject = ((StringElem) m.getChild("subject")).stringValue();
         _body = ((StringElem) m.getChild("body")).stringValue();
         _server= ((StringElem) m.getChild("server")).stringValue();
         
         if(m.hasChild("serverLogin"))
            _serverLogin = ((StringElem) m.getChild("serverLogin")).stringValue();
         log.write("action", Severity.INFORMATION, "CmdEmailSmtp.CmdEmailSmtp(MapElem) - serverLogin: ", _serverLogin);
         if(m.hasChild("serverPwd"))
            _serverPwd = ((StringElem) m.getChild("serverPwd")).stringValue();
         // The password itself is masked in the log.
         log.write("action", Severity.INFORMATION, "CmdEmailSmtp.CmdEmailSmtp(MapElem) - serverPwd: ", _serverPwd == null ? null : "********");
         
         // The expanded values and the Cc list are optional, so a map without them leaves the
         // empty-string defaults in place.
         if (m.hasChild("expandedTo"))
            _expandedTo = ((StringElem) m.getChild("expandedTo")).stringValue();
         if (m.hasChild("ccList"))
            _ccList = ((StringElem) m.getChild("ccList")).stringValue();
         if (m.hasChild("expandedCcList"))
            _expandedCcList = ((StringElem) m.getChild("expandedCcList")).stringValue();
         if (m.hasChild("expandedSubject"))
            _expandedSubject = ((StringElem) m.getChild("expandedSubject")).stringValue();
         if (m.hasChild("expandedBody"))
            _expandedBody = ((StringElem) m.getChild("expandedBody")).stringValue();

      }
      catch (NoSuchElementException x)
      {
         log.write("action", Severity.ERROR, "CmdEmailSmtp.CmdEmailSmtp(MapElem) - child missing from MapElem: ", x);
      }
   }
}
