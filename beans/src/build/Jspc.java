import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/** Build step: runs the JSP 2.0 page compiler (jasper 5.5 JspC) on the pages; JspC needs a URLClassLoader as context loader. */
public class Jspc {
    public static void main(String[] args) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String p : System.getProperty("java.class.path").split(File.pathSeparator))
            urls.add(new File(p).toURI().toURL());
        // Every class path entry becomes a URL; this class's loader stays the parent, so classes
        // it already holds are not loaded a second time.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(urls.toArray(new URL[0]), Jspc.class.getClassLoader()));
        org.apache.jasper.JspC.main(args);
    }
}
