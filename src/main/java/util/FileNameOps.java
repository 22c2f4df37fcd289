package util;

import java.io.File;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.StringSubstitution;
import org.apache.oro.text.regex.Util;

/**
 * File name helpers.
 */
public class FileNameOps {

    /**
     * Turns every '/' and '\' of a file name into this system's separator.
     */
    public static String substitutePathSep(String fileName) throws MalformedPatternException {
        // The Java literal is the regex [\\/], which matches a backslash or a slash. The pattern
        // is compiled on every call.
        return Util.substitute(new Perl5Matcher(), new Perl5Compiler().compile("[\\\\/]"),
                               new StringSubstitution(File.separator), fileName, Util.SUBSTITUTE_ALL);
    }
}
