package sydavel.rmi;

import core.StringElem;

import java.rmi.Remote;
import java.rmi.RemoteException;

import sydavel.parser.ASTNode;
import sydavel.parser.ExternalizedElement;

/**
 * A remote party told about each parsed script (SydaVel.addListener).
 */
public interface RMISydaVelListener extends Remote {
    /** A stream was parsed: its name, its text (null when no listener wants it) and its tree. */
    void notify(String streamName, StringElem data, ASTNode tree) throws RemoteException;

    /** A script published an element with a bare "name;" statement. */
    void writeExternalizedElement(ExternalizedElement element) throws RemoteException;
}
