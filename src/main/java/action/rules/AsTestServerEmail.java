package action.rules;

import org.apache.commons.net.SocketClient;
import org.apache.commons.net.smtp.ESMTPClient;
import org.apache.commons.net.smtp.SMTP;
import org.apache.commons.net.smtp.SMTPClient;
import org.apache.commons.net.smtp.SMTPReply;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.OperationElem;
import core.StringElem;

import java.util.StringTokenizer;

import logging.Severity;
import logging.log;

/**
 * Operation that checks email settings over an ESMTP session and returns a StringElem code:
 * "valid", or the last failing stage ("from", "to", "cc", "login", "connection") or "general" on
 * any exception.
 */
public class AsTestServerEmail extends OperationElem {

    /**
     * Validates the email settings with an ESMTP connection
     *
     * @param ae
     *            The action engine
     * @param p
     *            List containing the map of email settings
     * @return The return code
     */
    public Element eval(Element ae, ListElem p) {

		// Only the first child of p is read, and it must be a MapElem or the cast throws outside
		// the try.
		MapElem action = (MapElem) p.getChild(0);

		String sReturn = "valid";

		// The source, server, from, serverLogin and serverPwd entries are required; a missing one
		// makes the result "general" through the catch below.
		try {
	    	// get the settings from the map element
	   		String sCheckString = action.getChild("source").stringValue();
            String sServer = action.getChild("server").stringValue();
			String sFrom = action.getChild("from").stringValue();
            String sServerLogin =  action.getChild("serverLogin").stringValue();
            String sServerPwd = action.getChild("serverPwd").stringValue();

            String sTo = "";
            if (action.hasChild("to")) {
               sTo = action.getChild("to").stringValue();
            }

            String sCc = "";
            if (action.hasChild("ccList")) {
               sCc = action.getChild("ccList").stringValue();
            }

    		log.write("action", Severity.INFORMATION, "AsTestServerEmail() - server="+sServer+", source="+sCheckString);
            
            // Create an ESMTPClient object and connect to the mail server.
            ESMTPClient client = new ESMTPClient();
            client.connect(sServer);

    		// After connection attempt, you should check the reply code to verify success.
            if(SMTPReply.isPositiveCompletion(client.getReplyCode())) {
                // Attempt to Login to the server with autnticated username and password
                if (client.login(sServer, sServerLogin, sServerPwd)) {
            		log.write("action", Severity.INFORMATION,
                        "AsTestServerEmail - from: ", sFrom);

                    if (!client.verify(sFrom)) {
                        sReturn = "from";
	               		log.write("action", Severity.ERROR,
                            "AsTestServerEmail: from verify() error");
                    }
                    // Recipients are only checked when source is "emailCheck"; otherwise only the
                    // sender is verified.
                    if ("emailCheck".equals(sCheckString)) {
                        log.write("action", Severity.INFORMATION, "Within logic for to/cc ", sCheckString);
                        // cycle thru to values
                        StringTokenizer stToken = new StringTokenizer(sTo, ",");
                        while (stToken.hasMoreTokens()) {
                            String sToken = stToken.nextToken().trim();
                            log.write("action", Severity.INFORMATION, "AsTestServerEmail - to: ", sToken);
                            // Entries made only of ${...} expressions are not real addresses, so
                            // they skip the server check.
                            if (!keywordValidate(sToken)) {
                                log.write("action", Severity.INFORMATION, "Not a keyword ",  sToken);
                                if (!client.verify(sToken)) {
                                    // A later failing cc overwrites this code, so the result names
                                    // only the last failing field, not all of them.
                                    sReturn = "to";
                                    log.write("action", Severity.ERROR, "AsTestServerEmail: to verify() error");
                                }
                            }
                        }
                        // cycle through cc
                        if (!"".equals(sCc)) {
                            stToken = new StringTokenizer(sCc, ",");
                            while (stToken.hasMoreTokens()) {
                                String sToken = stToken.nextToken().trim();
                                log.write("action", Severity.INFORMATION, "AsTestServerEmail - cc: ", sToken);
                                if (!keywordValidate(sToken)) {
                                    if (!client.verify(sToken)) {
                                        sReturn = "cc";
                                        log.write("action", Severity.ERROR, "AsTestServerEmail: cc verify() error");
                                    }
                                }
                            }
                        }
                    }

                    // Logout only happens after a successful login; disconnect below runs on both
                    // branches.
                    client.logout();
                } else {
                    sReturn = "login";
                    log.write("action", Severity.ERROR, "AsTestServerEmail: login() error");
                }

                client.disconnect();

            } else {
                sReturn = "connection";
                client.disconnect();
	    		log.write("action", Severity.ERROR,
	        		"\nAsTestServerEmail: SMTP server refused connection.");
            }
            
        } catch (Exception e) {
            // Any exception, including one from connect, ends here and may leave the client
            // connected.
            sReturn = "general";
	    	log.write("action", Severity.ERROR,
				"\nAsTestServerEmail\nError:\n", e);

        }

        log.write("action", Severity.INFORMATION, 
            "AsTestServerEmail - sReturn: ",  sReturn);

        
        return new StringElem(sReturn);
    }

    /**
    * Checks whether the value consists of ${} tokens / constants whose names contain a dot
    *
    * @param pValue
    * @return true if the value is a valid token / constant expression
    */
    public boolean keywordValidate(String pValue) {
        int iStart = 0;
        int iEnd = 0;
        boolean bError = false;
        String sError = "";
        iStart = 0;

        // The loop stops at the first error or once the whole value is scanned.
        while ((bError != true) && (iStart != -1) && (iStart < pValue.length())) {
            // Text before or between expressions is skipped, so "a${x.y}" still passes.
            iStart = pValue.indexOf("${", iStart);

            if (iStart != -1) {
                iEnd = pValue.indexOf("}", iStart + 2);

                if (iEnd != -1) {
                    String sToken = pValue.substring(iStart + 2, iEnd);

                    // make sure it is a valid token / constant
                    if (sToken.indexOf('.') == -1) {
                        bError = true;
                    }

                    // Resume after the closing brace so the next expression is found; e.g.
                    // "${a.b}${c.d}" checks both tokens.
                    iStart = iEnd + 1;
                } else {
                    bError = true;
                }
            } else {
                // No further "${" after a valid token also ends here, so a value like "${a.b}x" is
                // rejected, and an empty string returns true since the loop never runs.
                bError = true;
            }
        }

	    return (bError == false);
    }

    /**
     * Creates an instance of the class AsTestServerEmail
     */
    public AsTestServerEmail() {}

    /**
     * Creates an instance of the class AsTestServerEmail
     *
     * @param fields
     *            List of fields for this element
     */
    public AsTestServerEmail(ListElem fields) {}
}
