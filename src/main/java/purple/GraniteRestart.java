/*
 * Restarts the service in two stages. eval spawns a separate JVM running this class's main. main
 * then launches the restart command. eval does not wait for the child and always returns a null
 * element; failures are only logged.
 */
package purple;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.OperationElem;

import logging.Severity;
import logging.log;

import util.Parameter;

public class GraniteRestart extends OperationElem {


	
    public Element eval(Element arguments, ListElem scope) {
    	try {
    		// The classpath is libDir (default ".") joined to the jar name with a backslash.
    		String g = Parameter.get("directories.libDir", ".") + "\\granite.jar";
    		String[] cmd = { "java", "-classpath", g, "purple.GraniteRestart" };
            Runtime.getRuntime().exec(cmd);
            log.write("purple", Severity.INFORMATION, "Restarting Granite Service.");
    	} catch (Exception ex) {
    		log.write("purple", Severity.INFORMATION, "Error in restarting Granite Service.", ex.getMessage());
    	}
        return NullElem.getInstance();

    }
	
    public static void main(String[] args) {
    	try {
    		// Exits with status 1 if the command cannot be started.
    		Runtime.getRuntime().exec("LexMvService -restart");
    	} catch (Exception e) {
    		e.printStackTrace();
    		System.exit(1);
    	}
    }

}
