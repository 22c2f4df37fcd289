/*
 * Each call to nextToken skips blanks and comments, then chooses the token kind by its first
 * character: a symbol from the table, a quoted literal, a number, or an identifier checked against
 * the keyword map. Input runs through a PushbackReader with room for two characters. read and
 * unread keep the line counter in step, while peek looks ahead without changing it. Every token
 * carries the line it ends on. Read errors and bad input both surface as TokenStreamException.
 */
package com.dranotia.ctt.sydavel.parser;

import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Token source of SydaVelParser: splits a SydaVel file into the SydaVelTokenTypes tokens.
 * Blanks and comments (// to end of line, /* to * /) are skipped. String and char literals are
 * returned without their quotes, escapes resolved; numbers are NUM_INT (optional minus sign),
 * NUM_HEX (0x...), NUM_OCTAL (0o...) and NUM_FLOAT (with a point or an exponent).
 */
public class SydaVelLexer implements TokenStream, SydaVelTokenTypes
{
    /**
     * Words that become keyword token types instead of IDENT.
     */
    private static final Map<String, Integer> LITERALS = new HashMap<String, Integer>();
    /**
     * The character at position i maps to SYMBOL_TYPES[i], e.g. '=' at 1 gives ASSIGN, so the two
     * must keep the same order and length.
     */
    private static final String SYMBOLS = "{=;}.[],():~";
    private static final int[] SYMBOL_TYPES =
        { LCURLY, ASSIGN, SEMI, RCURLY, DOT, LBRACK, RBRACK, COMMA, LPAREN, RPAREN, COLON, BNOT };

    static
    {
        LITERALS.put("static", LITERAL_static);
        LITERALS.put("Map", LITERAL_Map);
        LITERALS.put("aliases", LITERAL_aliases);
        LITERALS.put("true", LITERAL_true);
        LITERALS.put("false", LITERAL_false);
        LITERALS.put("null", LITERAL_null);
        LITERALS.put("void", LITERAL_void);
    }

    private final PushbackReader in;
    private int line = 1;

    public SydaVelLexer(InputStream input)
    {
        in = new PushbackReader(new InputStreamReader(input), 2);
    }

    private int read() throws IOException
    {
        int c = in.read();
        if (c == '\n') line++;
        return c;
    }

    private void unread(int c) throws IOException
    {
        // End of input is never pushed back. Pushing back a newline lowers the counter, so the
        // newline is counted once when it is read again.
        if (c == -1) return;
        if (c == '\n') line--;
        in.unread(c);
    }

    /**
     * Reads and unreads on the raw stream, so a peeked newline is counted only by the later
     * read().
     */
    private int peek() throws IOException
    {
        int c = in.read();
        if (c != -1) in.unread(c);
        return c;
    }

    public Token nextToken() throws TokenStreamException
    {
        try
        {
            int c = read();
            // blanks and comments
            while (true)
            {
                if (Character.isWhitespace(c)) { c = read(); continue; }
                // The line comment stops on the newline, which the next pass skips as a blank. At
                // end of input it falls through to the EOF token.
                if (c == '/' && peek() == '/')
                {
                    while (c != -1 && c != '\n') c = read();
                    continue;
                }
                if (c == '/' && peek() == '*')
                {
                    read();
                    for (int prev = 0; (c = read()) != -1 && !(prev == '*' && c == '/'); prev = c) { }
                    c = read();
                    continue;
                }
                break;
            }
            if (c == -1) return token(Token.EOF_TYPE, "");
            int symbol = SYMBOLS.indexOf(c);
            if (symbol >= 0) return token(SYMBOL_TYPES[symbol], String.valueOf((char) c));
            if (c == '"' || c == '\'') return quoted(c);
            // A '-' starts a number only when a digit follows; a lone '-' reaches the error below.
            if (Character.isDigit(c) || (c == '-' && Character.isDigit(peek()))) return number(c);
            if (Character.isJavaIdentifierStart(c))
            {
                StringBuilder text = new StringBuilder();
                // The character that ends the identifier is pushed back for the next token.
                for (; c != -1 && Character.isJavaIdentifierPart(c); c = read()) text.append((char) c);
                unread(c);
                Integer literal = LITERALS.get(text.toString());
                return token(literal != null ? literal : IDENT, text.toString());
            }
            throw new TokenStreamException("line " + line + ": unexpected character '" + (char) c + "'");
        }
        catch (IOException e)
        {
            throw new TokenStreamException(e.getMessage());
        }
    }

    private Token quoted(int quote) throws IOException, TokenStreamException
    {
        StringBuilder text = new StringBuilder();
        // The other kind of quote inside a literal is kept as an ordinary character.
        for (int c = read(); c != quote; c = read())
        {
            if (c == -1 || c == '\n') throw new TokenStreamException("line " + line + ": unterminated literal");
            if (c == '\\')
            {
                c = read();
                // n, t, r, b and f become control characters; any other escaped character is kept
                // as it is, so \" gives " and \\ gives \.
                int i = "ntrbf".indexOf(c);
                c = i >= 0 ? "\n\t\r\b\f".charAt(i) : c;
            }
            text.append((char) c);
        }
        return token(quote == '"' ? STRING_LITERAL : CHAR_LITERAL, text.toString());
    }

    private Token number(int c) throws IOException
    {
        StringBuilder text = new StringBuilder();
        text.append((char) c);
        int next = peek();
        // The prefix letter stays in the token text, and digits are taken while Character.digit
        // accepts them in base 16.
        if (c == '0' && (next == 'x' || next == 'X' || next == 'o' || next == 'O'))
        {
            text.append((char) read());
            for (c = read(); c != -1 && Character.digit(c, 16) >= 0; c = read()) text.append((char) c);
            unread(c);
            return token(next == 'x' || next == 'X' ? NUM_HEX : NUM_OCTAL, text.toString());
        }
        int type = NUM_INT;
        // Any '.', 'e' or 'E' makes the token NUM_FLOAT. "-3" is NUM_INT with the text "-3", and
        // "1e-5" is NUM_FLOAT.
        for (c = read(); c != -1 && (Character.isDigit(c) || c == '.' || c == 'e' || c == 'E'); c = read())
        {
            if (!Character.isDigit(c)) type = NUM_FLOAT;
            text.append((char) c);
            // A sign is taken only directly after the exponent letter.
            if ((c == 'e' || c == 'E') && (peek() == '-' || peek() == '+')) text.append((char) read());
        }
        unread(c);
        return token(type, text.toString());
    }

    private Token token(int type, String text)
    {
        CommonToken t = new CommonToken(type, text);
        // A newline that ends a token is pushed back, so the counter here is the token's own line.
        t.setLine(line);
        return t;
    }
}
