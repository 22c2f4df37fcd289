/*
 * Drains the "PrinterStatistics" persistent queue into CSV files in a temp directory under the
 * data directory, zips them into one archive, and mails that archive as a base64 MIME attachment
 * over ESMTP. The constructor reads the SMTP settings from the "emailConfig" child of the config.
 * runServiceTask does the work inside a blocking call on the current Task: queue to CSV files,
 * then zipFile, then emailZippedFile. It sends progress steps from 1 to 10 to statisticsService
 * observers, then reports completion or a stop to the owning context. The shared _stopped flag,
 * set by stopServiceTask, is checked between queue items and between zip entries.
 */
package services.statistics;

import org.apache.commons.net.smtp.ESMTPClient;
import org.apache.commons.net.smtp.SMTPReply;
import org.apache.commons.net.smtp.SimpleSMTPHeader;
import org.apache.oro.text.regex.MalformedPatternException;

import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectStore;
import core.ObjectStoreException;
import core.StringElem;
import core.Task;

import database.CSVDbDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import logging.Severity;
import logging.log;

import services.ServiceTask;

import java.util.Base64;

import util.FileNameOps;
import util.Parameter;
import util.PersistentQueue;
import util.Queue;

/**
 * Task created by the statistics Service for its "Email" method; its outcome goes into the
 * inherited _taskResults before the context is told the task finished.
 */
public class EmailTask extends ServiceTask
{

    /** Constants ********************                                     */
    private static final String LoggingId = "objectModel.services.statistics";
    
    private static final String MsgStartPending      = "EmailTask start pending";
    private static final String MsgExecuting         = "EmailTask executing";
    private static final String MsgStopPending       = "EmailTask ending execution";
    private static final String MsgStopped           = "EmailTask ended execution";
    private static final String MsgProgress          = "EmailTask progress notification";
    
    /** Static Variables *******************                              */
    private static final String _emailTmpDir = Parameter.get("directories.dataDir",
                                                        ".") + File.separator + "tmp";
    /**
     * The zip is written outside _emailTmpDir, so removing the temp files and directory after the
     * mail leaves the archive in place.
     */
    private static final String _zipFile = Parameter.get("directories.dataDir", ".") 
                                                         + File.separator + "PrinterStatistics.zip"; 
    
    /** Member Variables *******************                              */
    private String _to = null;
    /**
     * Sender address, used both as the MAIL FROM sender and in the From header.
     */
    private String _from = null;
    /**
     * SMTP host name passed to connect and to login.
     */
    private String _server = null;
    private String _serverLogin = null;
    private String _serverPwd = null;
    /**
     * These three stay null when the config has no "user", "password" or "ccList" child. A
     * missing "user" also skips the password assignment (see the constructor).
     */
    private String _ccList = null;
    
    /**
     * The task id wrapped as a StringElem, sent as "taskId" in every progress notification.
     */
    private final Element taskID;
    
    /**
     * Set by stopServiceTask or by an InterruptedException while draining the queue; once true the
     * run ends with an error state and _taskStopped instead of _taskComplete.
     */
    private boolean _stopped  = false;
    
    /** Public Interface *******************                              */
    /**
     * Runs the task.  It is the responsibility of this task to perform the requested
     * service.
     */
    public void runServiceTask()
    {
        log.write( LoggingId, Severity.INFORMATION, MsgExecuting);  
        Element results = null;
        try
        {
            // The work runs through this task's invokeBlockingResult, so this method waits for the
            // Runnable's return value; a null return means the run did not finish with a sent
            // mail.
            Task statisticsTask = Task.getCurrentTask();
            
            results = (Element) statisticsTask.invokeBlockingResult(new Task.Runnable() {
                public Object run() {
                    MapElem rc = null;
                
                    Queue statisticsQueue = PersistentQueue.getInstance("PrinterStatistics");
                    // The count is taken once, so the loop handles at most this many items even if
                    // the queue changes during the run.
                    int size = statisticsQueue.count();
                
                    // send progress 
                    int progress = 0;
                    // Progress steps 1 to 8 are spread over the queue. With 5 items, count is 0,
                    // so every item resets counter and sends a step (1 to 5), and the top-up below
                    // sends 6 to 8. With 16 items, count is 2, so steps 1 to 7 go out at items 2,
                    // 4 up to 14, and the top-up sends 8.
                    int count = size / 8;
                    int counter = 0;
                    for (int i = 0; (i < size) && !_stopped; i++)
                    {
                        try {
                            if (counter < count) {
                                counter++;
                            }
                            else {
                                counter = 1;
                                progress++;
                                notifyProgress(progress);
                            }
                    
                            // remove hands back a cursor rather than deleting outright; the item
                            // leaves the queue only through delete.
                            Queue.Cursor removedItem = statisticsQueue.remove();
                            Element serializedEle = removedItem.get();
                        
                            // Child 0 of the stored element is written as CSV into the temp dir.
                            // On failure putBack keeps the row in the queue for a later run, so no
                            // row is lost.
                            if (CSVDbDriver.writeFiles("statisticsService", _emailTmpDir, serializedEle.getChild(0)) == false)
                                removedItem.putBack();
                            else
                                // Written successfully, remove it from the queue
                                removedItem.delete();
                        }
                        catch (InterruptedException ie) {
                            // Ends the loop at its next check and makes the run report as stopped.
                            _stopped = true;
                        }
                    }  
                    
                    if (!_stopped) {
                        // make sure that progress is now @ 8
                        while (progress < 8) {
                            progress++;
                            notifyProgress(progress);
                        }
                    
                        // A false result from zipFile or emailZippedFile leaves rc null, which the
                        // finally block turns into an error state.
                        if (zipFile()) {
                            notifyProgress(9);
                            if (emailZippedFile()) {
                                // The CSV files go only once their archive is sent; after a failed
                                // send the next run zips them again with its own rows.
                                File[] files = new File(_emailTmpDir).listFiles();
                                for (int i=0; i<files.length; i++) {
                                    files[i].delete();
                                }
                                // Removes the emptied directory; writeFiles is given the same path
                                // on the next run.
                                new File(_emailTmpDir).delete();
                                notifyProgress(10);
                                // The only path that returns a non-null result, marked with the
                                // shared success state element.
                                rc = new MapElem();
                                rc.addChild("state", services.Service.RC_SUCCESS_ELEM);
                            }
                        }
                    }
                    return rc;
                 }  
              }
            );
        }
        finally
        {
            // Non-null only after the queue was drained, the archive built and the mail accepted.
            if (results != null)
            {
                _taskResults = results;
    
                // The completion call comes first; then the current "View" configuration is
                // fetched so observers get it with the "archiveChanged" notification.
                ObjectStore.callMethod( _context, "_taskComplete", 
                                        new ListElem().add( getId()));
                
                // invoke archiveChanged method to notify configure view of change
                
                Element lastStatus = ObjectStore.callMethod("statisticsService", "Configure",
                                            new ListElem().add("View").add(new MapElem()));
                
                ListElem notificationParams = new ListElem().add("archiveChanged").add(lastStatus);
                            
                ObjectStore.callMethod(_context, "notifyObservers", notificationParams);
            }
            else
            {
                
                // Any failure or stop reports the shared error state.
                _taskResults = new MapElem();
                _taskResults.addChild( "state", services.Service.RC_ERROR_ELEM);

                // A stop is reported as _taskStopped; other failures, such as a failed zip or
                // send, still count as complete.
                if ( _stopped )
                    ObjectStore.callMethod( _context, "_taskStopped", 
                                            new ListElem().add( getId()));
                else
                    ObjectStore.callMethod( _context, "_taskComplete", 
                                            new ListElem().add( getId()));
            }
        }
        log.write( LoggingId, Severity.INFORMATION, MsgStopped);                
    }

    /*
     * Stop the task
     */
    public void stopServiceTask()
    {
        log.write( LoggingId, Severity.INFORMATION, MsgStopPending);  
        // Only sets the flag. The queue loop and the zip loop see it at their next check, but a
        // mail already being sent runs to its end.
        _stopped = true;
    }
    
    /**
     * Packs every file in the temp directory into _zipFile, overwriting any earlier archive.
     * Returns true only if no stop was requested. The CSV files stay in the temp directory; they
     * are deleted once the archive is mailed.
     */
    public boolean zipFile()
    {
        File zipDir = null;
        boolean rc = false;
        String emailTmpDir = null;
        
        // Substitution of path separator in name 
        try
        {
            // Makes the path separators in the directory name match the platform form; a bad
            // pattern is only logged.
            emailTmpDir = FileNameOps.substitutePathSep(_emailTmpDir);
        }
        catch (MalformedPatternException e)
        {
            log.write(LoggingId,
                      Severity.ERROR,
                      "Invalid directory name: " + _emailTmpDir,
                      e);
        }
        
        zipDir = new File(emailTmpDir);
        // No directory or no files means nothing to send, so this returns false and the queue rows
        // stay written for the next run.
        if (!zipDir.exists()) {
            return rc;  
        }
            
        File[] files = zipDir.listFiles();
        if (files.length == 0) {
            return rc;  
        }
        
        try {
            
            byte[] buf = new byte[1024];
            int ctr = 0;
            long numBytes = 0;
            FileInputStream in;   
            // FileOutputStream truncates the file, so each run replaces the earlier archive.
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(_zipFile));
            
            // A stop between entries still closes a partial archive, but rc stays false, so it is
            // not mailed.
            for (int i=0; (i < files.length) && !_stopped; i++) 
            {
                // Only the file name is stored, so the archive has a flat layout with no directory
                // paths.
                ZipEntry zipEntry = new ZipEntry(files[i].getName());
                zipEntry.setMethod(ZipEntry.DEFLATED);
                out.putNextEntry(zipEntry);
                in = new FileInputStream(files[i]);
                numBytes = files[i].length();
                // Copies the file in chunks of at most 1024 bytes, driven by the file length. A
                // 2500-byte file goes as 1024, 1024, then 452, which brings numBytes to 0.
                while (numBytes != 0) {
                    if (numBytes > 1024) {
                        ctr = 1024;
                    }
                    else {
                        ctr = (int) numBytes;
                    }   
                    in.read(buf,0, ctr);
                    out.write(buf,0, ctr);
                    numBytes = numBytes - ctr;
                }
                out.closeEntry();
                in.close();
            }
            out.close();
            
            // true only when no stop arrived during the loop; an exception lands in the catch and
            // also returns false.
            if (!_stopped) {
                rc = true;
            }
        }
        catch (Exception e) {
            log.write(LoggingId,
                    Severity.ERROR,
                    "Error creating Zip file/ deleting temp dir  " + e);
        }
        return rc;
    }
    /*
     * Email Zipped file
     */
    public boolean emailZippedFile()
    {
        boolean rc = false;
        String subject = "Printer Statistics";
        String bodyText = "Please see attached zip File";
        String type = "application/x-zip-compressed";
        // MIME multipart boundary; it must not appear inside the body text or the base64 data.
        String divider = "DataSeparatorString";
        String pzipFileName = "PrinterStatistics.zip";
        
        // Substitution of path separator in name
        String zipFile = null;
        try
        {
            // On a bad pattern this is only logged and zipFile stays null.
            zipFile = FileNameOps.substitutePathSep(_zipFile);
        }
        catch (MalformedPatternException e)
        {
            log.write(LoggingId,
                      Severity.ERROR,
                      "Invalid file name: " + _zipFile,
                      e);
        }
            
        try {
            // determine if zipped file is there to mail
            File zipFileName = new File(zipFile);
            // No archive means nothing to send, so this returns false without opening a
            // connection.
            if (!zipFileName.exists()) {
                return rc;
            }
            StringTokenizer toStrTok = new StringTokenizer(_to, ",");
            
            String toAddr = toStrTok.nextToken().trim();
            
            // The header's To field carries the whole comma-separated _to string, while the
            // envelope recipients below are added one by one.
            SimpleSMTPHeader header = new SimpleSMTPHeader(_from, _to, subject);
                
            // The CC header lists the same addresses that are later added as envelope recipients.
            if (_ccList != null) {
                StringTokenizer ccStrTok = new StringTokenizer(_ccList, ",");
                while(ccStrTok.hasMoreTokens())
                    header.addCC(ccStrTok.nextToken().trim());
            }
        
            ESMTPClient emailer;   
            
            emailer = new ESMTPClient();
            emailer.connect(_server);
            // Goes on only if the server greeting is a 2xx reply; otherwise it disconnects and
            // logs the refusal.
            if (SMTPReply.isPositiveCompletion(emailer.getReplyCode())) {
                if (emailer.login(_server,_serverLogin, _serverPwd)) {
                    if (emailer.setSender(_from)) {
                        StringTokenizer strTok = new StringTokenizer(_to, ",");
                        while(strTok.hasMoreTokens()) {
                            // A rejected recipient is logged and skipped; the message still goes
                            // to the others.
                            if(!emailer.addRecipient(strTok.nextToken().trim())) {
                                log.write(LoggingId,
                                Severity.ERROR,
                                "EmailTask: Error in addRecipient()");
                            }
                        }    
                        //  process ccList
                        if (_ccList != null) {
                            strTok = new StringTokenizer(_ccList, ",");
                            
                            while (strTok.hasMoreTokens()) {
                                if (!emailer.addRecipient(strTok.nextToken().trim())) {
                                   log.write(LoggingId,
                                   Severity.ERROR,
                                   "EmailTask: Error adding 'CC' recipients");
                                }
                            }
                        }
                        
                        // Starts DATA; a null writer means the server did not accept the command.
                        Writer msgMIME = emailer.sendMessageData();
                        if (msgMIME != null) {
                            // The MIME and multipart headers are written ahead of the
                            // SimpleSMTPHeader text, so they land in the message's header block.
                            msgMIME.write("MIME-Version: 1.0\n");
                            msgMIME.write("Content-Type: multipart/mixed; boundary=\"" + divider + "\"" + "\n"); 
                            // handle email header
                            msgMIME.write(header.toString());
                            // Message mime header and message body    
                            msgMIME.write("--" +divider + "\n");
                            // First part: the plain-text body, after the boundary line.
                            msgMIME.write("Content-Type: text/plain; charset=\"us-ascii\"\n");
                            msgMIME.write("\n" + bodyText + "\n");
                            // Mime header for file attachment
                            msgMIME.write("\n--" + divider + "\n");
                            // Second part: the zip attachment headers, followed by its base64
                            // content.
                            msgMIME.write ("Content-Type:" + type +"; name=\"" + pzipFileName + "\"" + "\n");
                            msgMIME.write ("Content-Disposition: attachment;filename=\"" + pzipFileName + "\"" +"\n");
                            msgMIME.write ("Content-transfer-encoding: base64\n");
                        
                            FileInputStream zippedfile = new FileInputStream(zipFile);
                            // The whole archive is read in a single read into a buffer the size of
                            // the file, so the archive must fit in memory and be under 2 GB for
                            // this int cast.
                            int numBytes = (int) zipFileName.length();
                            // create byte array for encoder
                            byte [] binaryData = new byte [numBytes];
                            //Read file into buffer of length bytes.
                            int bytesRead = zippedfile.read(binaryData);
                          
                            if (bytesRead >= 1) {
                                //Base64 the byte  
                                System.out.println("Encoding ....");
                                // The MIME encoder splits the output into lines of at most 76
                                // characters, separated by CRLF, as mail transport expects.
                                String encodedContent = Base64.getMimeEncoder().encodeToString (binaryData);
                                
                                msgMIME.write ("\n"+ encodedContent + "\n");
                                msgMIME.flush();
                            }
                            msgMIME.write("\n--" + divider + "\n");
                            msgMIME.close();
                        
                            // Confirms the server accepted the message data; only this sets rc to
                            // true.
                            if (!emailer.completePendingCommand()) {
                                System.out.println("completePendingCommand() error");
                            }
                            else {
                                rc = true;
                            }
                        }
                        else {
                            log.write(LoggingId,
                                    Severity.ERROR,
                                    "EmailTask: sendMessageData() returned null");
                        }
                    }
                    else {
                        log.write(LoggingId,
                            Severity.ERROR,
                            "EmailTask: setSender() error");
                    }
                    // Logs out on every path that got past login, whether or not the send worked.
                    emailer.logout();
                }
                else {
                    log.write(LoggingId,
                        Severity.ERROR,
                        "EmailTask: login() error");
                }
                
                emailer.disconnect();
                
                log.write( LoggingId, Severity.INFORMATION,
                            "EmailTask.emailZippedFile() - *** SENT ***"); 
                
            }  /* Server Valid */
            else {
                emailer.disconnect();
                log.write(LoggingId,
                        Severity.ERROR,
                        "\nEmailTask: SMTP server refused connection.");
            }
            
            
        }catch (Exception e) {
            // Any I/O or SMTP exception is logged and returns false, so the temp CSV files are
            // kept.
            log.write(LoggingId,
                    Severity.ERROR,
                    "\nEmailTask\nError:\n", e);
        }   
        return rc;
    }
         
        // notify observers of the current progress (out of 10)
    private void notifyProgress(int progress) {
            
            // Progress is reported as numberCompleted out of a fixed numberOfTargets of 10: steps
            // 1 to 8 cover the queue, 9 the zip and 10 the mail.
            MapElem notification = new MapElem();
        
            notification.addChild("taskId", taskID);
            notification.addChild("numberCompleted", new IntegerElem(progress));
            notification.addChild("numberOfTargets", new IntegerElem(10));
        
        
            // The notification goes through a "CallMethod" task on
            // statisticsService.notifyObservers with the topic "progress".
            Task notifyTask = new Task( "CallMethod",
                        new ListElem().add("statisticsService").add("notifyObservers")
                        .add("progress").add(notification));
            
            notifyTask.start();
            
            // Waiting for the result makes each notification finish before the work goes on, so
            // observers see the steps in order.
            notifyTask.getResult();
            
    }
    /** Creation & Initialization ******************                      */
    /**
     * Constructor
     */
    public EmailTask( Element context, Element taskID, Element config)
    throws ObjectStoreException
    {
        // The superclass takes the id as a string; taskID keeps it as an element for the
        // notification maps.
        super( context, taskID.stringValue());
        this.taskID = new StringElem(getId());
        
        // emailConfig and its emailTo, emailFrom and smtpServer children are required; a missing
        // one throws, and nothing here catches it.
        Element params = config.getChild("emailConfig");
        Element child = params.getChild("emailTo");
        
        _to = child.stringValue();
        
        child = params.getChild("emailFrom");
        _from = child.stringValue();
        child = params.getChild("smtpServer");
        _server = child.stringValue();
        try
        {            
            // user and password are read in one try, so a missing "user" also leaves _serverPwd
            // null; the missing element is only logged.
            child = params.getChild("user");
            _serverLogin = child.stringValue();
            child = params.getChild("password");
            _serverPwd = child.stringValue();
        }             
        catch( NoSuchElementException eCreate)
        {
        	log.write( LoggingId, Severity.INFORMATION,
        	            "Server Parameter exception ", eCreate); 
        }
        try
        {            
            // ccList is optional; when it is absent _ccList stays null and both CC steps in
            // emailZippedFile are skipped.
            child = params.getChild("ccList");
            _ccList = child.stringValue();
        }             
        catch( NoSuchElementException eCreate)
        {
        	log.write( LoggingId, Severity.INFORMATION,
        	            "Server Parameter exception ", eCreate); 
        }
        // write log message
        log.write( LoggingId, Severity.INFORMATION,
                   MsgStartPending); 
    }
}
