/*
 * Sends a flash file to one device over TCP/IP, by TFTP or FTP as the file's getDownloadMethod
 * chooses. The constructor looks up the device's IP address once through a CallMethod task, and
 * both transfer methods use that address. isValidFlashFile accepts every file. The TFTP path sends
 * the whole file with retry and timeout settings read from parameters, while the FTP path logs in
 * anonymously and skips the file's network header before the upload.
 */
package velroVia;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import core.Element;
import core.ListElem;
import core.Task;

import ixraVik.Resource;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import logging.Severity;
import logging.log;

import com.dranotia.ctt.transportImpl.TcpipAddress;

import util.Parameter;

/**
 * This class is the TCP/IP-specific implementation of a FlashRequest
 */
public class FlashRequestTcpip extends FlashRequestImpl {

    //----- Implements ---------------------------------------------------
    // isValidFlashFile returns true if the flash file 
    // is valid, otherwise false
    public boolean isValidFlashFile() {
        // Every file is accepted
        return true;
    }

    // downloadFlashFile transfers the flash file 
    // to the selected device
    public void downloadFlashFile() throws java.io.IOException {
        // Logged before the transfer starts, with the local file name and the target address.
        log.write("ixraVik", Severity.INFORMATION, 
                "FlashRequestTcpip.downloadFlashFile() " 
                + _flashFile.getFlashFileName() + " to " 
                + _address.getInetAddress().getHostAddress());
                
        // Any method other than FTP or TFTP is rejected with an IOException before any stream or
        // connection is opened.
        switch (_flashFile.getDownloadMethod()) {
            case Resource.DOWNLOAD_FTP:
                downloadFtp();
                break;
            case Resource.DOWNLOAD_TFTP:
                downloadTftp();
                break;
            default:
                throw new java.io.IOException("Unknown Download Method");
        }
    }
    
    private void downloadTftp() throws java.io.IOException {
        TFTPSession session = null;
        InputStream in = null;
        
        try {
            session = new TFTPSession();
            in = new BufferedInputStream(
                           new FileInputStream(_flashFile.getFlashFileName()));
                           
            // Retries, receive timeouts and timeout length come from parameters with defaults of
            // 5, 2 and 1; a non-numeric value makes parseInt throw NumberFormatException.
            int tftpRetries = Integer.parseInt(
                           Parameter.get("services.flash.tftpRetries", "5"));  
                           
            int tftpNumAttempts = Integer.parseInt(
                           Parameter.get("services.flash.tftpTimeouts", "2"));
                           
            int tftpRcvTimeout = Integer.parseInt(
                           Parameter.get("services.flash.tftpRcvTimeout", "1"));  

            session.setMaxSndRetries(tftpRetries);
            session.setMaxRcvTimeouts(tftpNumAttempts);
            // The parameter is in seconds and the session takes milliseconds, so the default 1
            // becomes 1000.
            session.setDefaultTimeout(tftpRcvTimeout * 1000);
                           
            // The session is opened before sending; the file then goes in mode 1 to port 69, with
            // getTFTPDirectory as the remote name.
            session.open();
            
            // Binary transfer to the standard TFTP port
            session.sendFile(_flashFile.getTFTPDirectory(), 
                    1, 
                    in, 
                    _address.getInetAddress().getHostAddress(), 69); 
            
        } finally {
            // Each close has its own try, so a failure in one, or a null left by an earlier
            // exception, does not skip the other.
            try { session.close(); } catch (Exception ee) {}
            try { in.close(); } catch (Exception ee) {}
        }
    }
    
    /**
     * The steps run in order: connect, check the reply code, log in, set binary mode, then upload;
     * any failed step throws an IOException and the outer finally disconnects.
     */
    private void downloadFtp() throws java.io.IOException {
        FTPClient client = new FTPClient();
        String server = _address.getInetAddress().getHostAddress();
        
        try {
            client.connect(server);
            if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                throw new java.io.IOException("Error connecting to server: " +
                        server);
            }
            
            // Anonymous login with an empty password.
            if (!client.login("anonymous", "")) {
                throw new java.io.IOException("Error logging in as anonymous");
            }
            
            if (!client.setFileType(FTP.IMAGE_FILE_TYPE)) {
                throw new java.io.IOException(
                        "Error setting file type to IMAGE");
            }
        
            // Unlike the TFTP path, the first getNetworkHeaderSize() bytes are skipped;
            // GenericFile reports 0, so its files are sent whole.
            InputStream in = new BufferedInputStream(
                           new FileInputStream(_flashFile.getFlashFileName()));
            
            // Strip the network header
            in.skip(_flashFile.getNetworkHeaderSize());
            // Prints the header size to standard output, outside the logging system.
            System.out.println("_flashFile.getNetworkHeaderSize() : " + _flashFile.getNetworkHeaderSize());
                        
            try {
                // The remote name is getTFTPDirectory even for FTP; a false return means the
                // server refused the upload.
                if (!client.storeFile(_flashFile.getTFTPDirectory(), in)) {
                    throw new java.io.IOException(
                            "Error storing file on server: " 
                            + _flashFile.getFlashFileName() + ", " + server);
                }
            } finally {
                // Closed whether or not the upload succeeded.
                in.close();
            }   
        } finally {
            // Disconnects only if still connected, and its IOException is ignored so that any
            // earlier exception is the one that reaches the caller.
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (java.io.IOException ee) {}
            }
        }
    }
    
    //----- end Implements -----------------------------------------------
    
    //----- Specific implementation methods ------------------------------
    public FlashRequestTcpip(Resource flashFile, String deviceID) {
        // The base constructor stores the file and device id first, because the task below reads
        // _deviceID.
        super(flashFile, deviceID);
        // CallMethod runs getTransportAddress with IP on the device; the ipAddress string of the
        // result becomes _address.
        Task task = new Task("CallMethod", 
                new ListElem().add(_deviceID).add("getTransportAddress").add("IP"));
        task.start();
        Element ipElement = task.getResult();
        _address = new TcpipAddress(
                ipElement.getChild("ipAddress").stringValue());
    }
    
    //----- end Specific implementation methods --------------------------
    
    //----- Private members and methods ----------------------------------
    TcpipAddress _address;  //ip address

    //----- end Private members and methods ------------------------------
}
