package util;

/**
 * Like java.util.StringTokenizer, but two delimiters in a row give an empty token, so fields
 * keep their positions ("a||c" is "a", "", "c").
 */
public class ExStringTokenizer
{
    private final String _text;
    private final String _delimiters;
    private int _position = 0;

    public boolean hasMoreTokens()
    {
        // Using <= lets a trailing delimiter yield a final empty token, so "a|" gives "a" and "".
        // An empty text gives one empty token.
        return _position <= _text.length();
    }

    public String nextToken()
    {
        if (!hasMoreTokens())
            throw new java.util.NoSuchElementException();
        int end = _position;
        while (end < _text.length() && _delimiters.indexOf(_text.charAt(end)) < 0)
            end++;
        String token = _text.substring(_position, end);
        // Steps over the delimiter. After the last token _position is length + 1, which makes
        // hasMoreTokens return false.
        _position = end + 1;
        return token;
    }

    public ExStringTokenizer(String text, String delimiters)
    {
        _text = text;
        _delimiters = delimiters;
    }
}
