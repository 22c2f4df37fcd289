package util;

import core.Element;
import core.ListElem;
import core.OperationElem;
import core.StringElem;

import logging.Severity;
import logging.log;

/**
 * A utility class to handle an arp table purge on the host system.
 * On both Windows and Unix systems the command "arp -d" is used.
 */
public class PurgeArpTableCache extends OperationElem {
    
    /**
     * Evaluate method.
     */
    public Element eval(Element caller, ListElem args) {
        
        String cmd = "";
        
        try {
            
            // Any exception while reading the first argument falls through to purging every entry
            // with "arp -d *".
            String address = args.getChild(0).stringValue();
            
            // the address is passed to a shell, so only plain host/address characters are accepted
            if (address != null && !address.matches("[0-9A-Za-z.:_-]+")) {
                log.write("util", Severity.ERROR, "Invalid address for ARP purge");
                return new StringElem("Failed");
            }
            
            cmd = "arp -d " + address;
            
        } catch (Exception e) {
        
            cmd = "arp -d *";
        }            
        
        return execute(cmd);
    }
    
    /**
     * Spawns the actual process.
     */
    public Element execute(String cmd) {
        
        System.out.println(
            "-------------------------------------------------------------------------------");
        System.out.println("PurgeArpTableCache.execute()");
        
        String result = "Done";
        
        try {
            
            log.write("util", Severity.INFORMATION, "\nPurgeArpTableCache.execute(arp -d)");
            
                        /* Command to be executed
                         * Note that this array contains platform- dependent
                         * items and each element is a token of a command
                         */
                        String []cmds = new String[]{
                                Parameter.get("action.shellcommand"),
                                Parameter.get("action.shellparam"),
                                cmd
                        };
                        
                        // cheaply display the command info...
                        for (int i=0; i<cmds.length; i++) {
                                log.write("util", Severity.INFORMATION, 
                                        "The Command[" + i + "]: " + cmds[i]);
                        }
                        
                        // Each array element is one argument. The whole arp command is the last
                        // one and is interpreted by the configured shell.
                        Process p = Runtime.getRuntime().exec(cmds);
            
            // Both output streams are drained on their own threads before waitFor, so a full pipe
            // cannot stall the process.
            ReadThread et = new ReadThread(p.getErrorStream());
            et.start();
            
            ReadThread ot = new ReadThread(p.getInputStream());
            ot.start();
            
            System.out.println("PurgeArpTableCache.execute() - waiting");
            p.waitFor();
            System.out.println("PurgeArpTableCache.execute() - done");
            
            // Joining ensures the output is logged before the result is returned.
            et.join();
            ot.join();
            
        } catch (Exception e) {
            
            // "Failed" is set only on an exception. The process exit value is never checked, so a
            // failing arp still returns "Done".
            result = "Failed";
            
            log.write("util", Severity.ERROR, "Errror while trying to flush ARP table", e);
        }
        
        return new StringElem(result);
    }
}
