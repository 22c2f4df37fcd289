/*
 * Turns a character stream into antlr tokens one at a time: nextToken skips blanks and comments,
 * returns single-character punctuation at once, and hands quotes to quoted and digits to number.
 * All reading goes through read and unread, so _line, the line stamped on each token and error,
 * stays right across pushback; peek bypasses that counting because it puts its character straight
 * back. Keywords are recognised through a table built once, when the class loads, from the
 * parser's token names.
 */
package sydavel.parser;

import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;
import antlr.RecognitionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.util.Hashtable;

/**
 * Scanner for SydaVel scripts. Keywords are the quoted names of SydaVelParser._tokenNames;
 * white space and // and slash-star comments are skipped. String and character literals give
 * their text without the quotes and with escapes left as written (the parser resolves them);
 * hexadecimal numbers are written 0x1F and octal ones 0o17; an integer or float may start with '-'.
 */
public class SydaVelLexer implements TokenStream, SydaVelTokenTypes {
    /**
     * Maps a keyword's bare text to its token code: the name "root", with quotes, sits at index 5
     * (LITERAL_root), so the key root maps to 5.
     */
    private static final Hashtable _literals = new Hashtable();
    static {
        for (int i = 0; i < SydaVelParser._tokenNames.length; i++) {
            String name = SydaVelParser._tokenNames[i];
            // Only quoted names are keywords; the substring strips the surrounding quotes.
            if (name.startsWith("\""))
                _literals.put(name.substring(1, name.length() - 1), new Integer(i));
        }
    }

    private final PushbackReader _in;
    private int _line = 1;

    public SydaVelLexer(InputStream in) {
        // Pushback depth 2 is needed: for the input 1.x, number peeks at the x, which goes back
        // into the buffer, and then unreads the dot in front of it.
        _in = new PushbackReader(new InputStreamReader(in), 2);
    }

    private int read() throws IOException {
        int c = _in.read();
        // Counting here and undoing it in unread keeps _line equal to the line of the next
        // character to be read.
        if (c == '\n')
            _line++;
        return c;
    }

    private void unread(int c) throws IOException {
        // End of stream is never pushed back, so a caller may unread whatever read returned.
        if (c == -1)
            return;
        if (c == '\n')
            _line--;
        _in.unread(c);
    }

    private int peek() throws IOException {
        int c = _in.read();
        if (c != -1)
            _in.unread(c);
        return c;
    }

    public Token nextToken() throws TokenStreamException {
        try {
            int c = read();
            // white space and comments
            while (true) {
                if (c != -1 && Character.isWhitespace((char) c)) {
                    c = read();
                } else if (c == '/' && peek() == '/') {
                    while (c != -1 && c != '\n')
                        c = read();
                } else if (c == '/' && peek() == '*') {
                    read();
                    int last = 0;
                    while ((c = read()) != -1 && !(last == '*' && c == '/'))
                        last = c;
                    if (c == -1)
                        throw error("unterminated comment");
                    c = read();
                } else {
                    break;
                }
            }
            // Taken after skipping, so the token carries the line it starts on.
            int line = _line;
            if (c == -1)
                return token(Token.EOF_TYPE, "<EOF>", line);
            switch (c) {
            case '.': return token(DOT, ".", line);
            case '[': return token(LBRACK, "[", line);
            case ']': return token(RBRACK, "]", line);
            case ':': return token(COLON, ":", line);
            case ';': return token(SEMI, ";", line);
            case '~': return token(BNOT, "~", line);
            case '{': return token(LCURLY, "{", line);
            case '}': return token(RCURLY, "}", line);
            case '=': return token(ASSIGN, "=", line);
            case '(': return token(LPAREN, "(", line);
            case ')': return token(RPAREN, ")", line);
            case ',': return token(COMMA, ",", line);
            case '"':
            case '\'':
                return quoted(c, line);
            }
            StringBuffer text = new StringBuffer();
            // Keywords match on exact, case-sensitive text, so Root and root get different codes
            // and any other word becomes IDENT.
            if (Character.isJavaIdentifierStart((char) c)) {
                while (c != -1 && Character.isJavaIdentifierPart((char) c)) {
                    text.append((char) c);
                    c = read();
                }
                // Gives back the character that ended the word, so the next call sees it.
                unread(c);
                Integer literal = (Integer) _literals.get(text.toString());
                return token(literal == null ? IDENT : literal.intValue(), text.toString(), line);
            }
            // A minus belongs to the number only when a digit follows at once: -5 is one token,
            // while - 5 or a lone - is reported as an unexpected char.
            if (c == '-' && Character.isDigit((char) peek())) {
                text.append('-');
                c = read();
            }
            if (Character.isDigit((char) c))
                return number(c, text, line);
            throw error("unexpected char: '" + (char) c + "'");
        } catch (IOException e) {
            throw new TokenStreamIOException(e);
        }
    }

    private Token quoted(int quote, int line) throws IOException, TokenStreamException {
        StringBuffer text = new StringBuffer();
        int c;
        // A backslash and the character after it are both kept, so an escaped quote does not end
        // the literal; a newline before the closing quote is an error.
        while ((c = read()) != quote) {
            if (c == -1 || c == '\n')
                throw error("unterminated literal");
            text.append((char) c);
            if (c == '\\') {
                if ((c = read()) == -1)
                    throw error("unterminated literal");
                text.append((char) c);
            }
        }
        return token(quote == '"' ? STRING_LITERAL : CHAR_LITERAL, text.toString(), line);
    }

    private Token number(int c, StringBuffer text, int line) throws IOException, TokenStreamException {
        int next = peek();
        // 0x1F and 0o17 take this branch, and the prefix letter stays in the token text.
        if (c == '0' && (next == 'x' || next == 'X' || next == 'o' || next == 'O')) {
            boolean hex = next == 'x' || next == 'X';
            text.append((char) c).append((char) read());
            while ((c = read()) != -1 && Character.digit((char) c, hex ? 16 : 8) >= 0)
                text.append((char) c);
            unread(c);
            // An unsigned prefix with no digits, such as 0x followed by a space, has text length 2
            // and is rejected.
            if (text.length() < 3)
                throw error("malformed number " + text);
            return token(hex ? NUM_HEX : NUM_OCTAL, text.toString(), line);
        }
        while (c != -1 && Character.isDigit((char) c)) {
            text.append((char) c);
            c = read();
        }
        boolean isFloat = false;
        // The dot joins the number only when a digit follows, so in 1.x the dot is pushed back and
        // 1 becomes NUM_INT.
        if (c == '.' && Character.isDigit((char) peek())) {
            isFloat = true;
            do {
                text.append((char) c);
                c = read();
            } while (c != -1 && Character.isDigit((char) c));
        }
        if (c == 'e' || c == 'E') {
            isFloat = true;
            text.append((char) c);
            c = read();
            if (c == '+' || c == '-') {
                text.append((char) c);
                c = read();
            }
            while (c != -1 && Character.isDigit((char) c)) {
                text.append((char) c);
                c = read();
            }
        }
        // A type suffix is consumed and kept, so 3f is NUM_FLOAT with text 3f; any other ending
        // character is pushed back.
        if (c == 'f' || c == 'F' || c == 'd' || c == 'D') {
            isFloat = true;
            text.append((char) c);
        } else {
            unread(c);
        }
        return token(isFloat ? NUM_FLOAT : NUM_INT, text.toString(), line);
    }

    private Token token(int type, String text, int line) {
        CommonToken token = new CommonToken(type, text);
        token.setLine(line);
        return token;
    }

    private TokenStreamException error(String message) {
        // Reports the line the scanner has reached, which for an unterminated comment or literal
        // is where the input ran out, not where it began.
        return new TokenStreamRecognitionException(new RecognitionException(message, null, _line));
    }
}
