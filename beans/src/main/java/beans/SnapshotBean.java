package beans;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class SnapshotBean {
    // snapshot:
    // @return A LinkedList containing both lines of tracedata and blank lines
    public LinkedList getSnapshot(int port) throws ServerConnectionException {
        String server = "localhost"; // Since it's only used locally, this is hard coded

        LinkedList lines = new LinkedList();
        try {
            // Both commands are sent at once; "quit" makes the server close the stream so the read
            // loop ends on null.
            Socket s = new Socket(server, port);
            s.setSoLinger(true, 1);
            // Reads block at most 10 seconds; a timeout ends in ServerConnectionException like any
            // other failure.
            s.setSoTimeout(10000);

            PrintWriter out =
                new PrintWriter(s.getOutputStream(), true);
            BufferedReader in =
                new BufferedReader(new InputStreamReader(s.getInputStream()));

            String line;
            out.println("snapshot");
            out.println("quit");
            in.readLine(); // read and discard the header line
            while ( (line = in.readLine()) != null ) {
                // Strips a bracketed prefix such as "[12:00] foo" to " foo"; lines without it,
                // including blank separators, are kept as they are.
                if ( line.startsWith("[") ) { // potential data line
                    line = line.substring(line.indexOf("]")+1, line.length());
                }
                lines.add(line);
            }
            in.close();
            out.close();
            s.close();

        } catch (Exception e) {
            throw new ServerConnectionException(e.toString());
        }
        return lines;
    }

    public ArrayList getSnapshotFilterProperties(int port) throws ServerConnectionException {
        ArrayList filterProperties = new ArrayList();

        String server = "localhost"; // Since it's only used locally, this is hard coded
        try {
            Socket s = new Socket(server, port);
            s.setSoLinger(true, 1);
            s.setSoTimeout(10000);

            PrintWriter out =
                new PrintWriter(s.getOutputStream(), true);
            BufferedReader in =
                new BufferedReader(new InputStreamReader(s.getInputStream()));

            String line;
            // get the current order filter list
            out.println("snapshot getOrder");
            out.println("quit");
            in.readLine(); // read and discard the header line
            // next line holds the order filter list

            line = in.readLine();
            // Assumes the second line exists; a null here throws and is reported as a connection
            // failure.
            line = line.substring(line.indexOf("]")+1, line.length());
            // "line" now should contain the proper filter properties list
            StringTokenizer st = new StringTokenizer(line, " ,\t\r\n");
            String token;
            while (st.hasMoreTokens()){
                token = st.nextToken();
                filterProperties.add(token);
            }

            in.close();
            out.close();
            s.close();
        } catch (Exception e) {
            throw new ServerConnectionException(e.toString());
        }
        return filterProperties;
    }
}
