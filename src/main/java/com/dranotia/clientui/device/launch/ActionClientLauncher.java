package com.dranotia.clientui.device.launch;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RuleException;

import core.ListElem;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Class which is responsible for launching action clients. (MarkVision
 * Messenger)
 */
public class ActionClientLauncher {

  public ActionClientLauncher(final OutputConduit conduit) {

    // These should be safe to run on another thread.
    conduit.post(new Runnable() {

      public void run() {

        // Launch MarkVision Messenger.
        try {

          // This stays empty when there are no user accounts, so the launch URL then has no query
          // string.
          String sessionID = "";

          String accountsOp = conduit.callRule("GetAccounts").stringValue();

          if (conduit.callMethod(accountsOp, "getUsers").getNumChildren() > 0) {
            // Get the current user
            String currUser = null;
            try {
              currUser = conduit.callRule("GetCurrentUser").stringValue();
            }
            catch (RuleException e) {
              // If there is no current user, the session is stored under the admin account.
              currUser = conduit.callMethod(accountsOp, "getAdmin").stringValue();
            }

            // Store the user under a new session id in the global persistent data.
            sessionID = conduit.getConduitName() + new BigInteger(128, new SecureRandom()).toString();

            String globalPersistOp = conduit.callRule("GetPersistentData", new ListElem().add("global")).stringValue();

            // The user is stored before the launch, so it is already there when the messenger
            // reads the session id from the URL.
            conduit.callMethod(globalPersistOp, "putData", new ListElem().add("ActionClient").add(sessionID).add(new ListElem().add(currUser)));
          }

          // Launch It!
          conduit.callRule("AppLaunchConduit.LaunchURL",
                           new ListElem().add("http://" + conduit.getConduitName() +
                                              ":9180/messenger/servlet/messenger" + (sessionID.length() > 0 ? "?" : "") + sessionID));
        }
        catch (OutputConduitException e) {
        }
      }
    });
  }
}
