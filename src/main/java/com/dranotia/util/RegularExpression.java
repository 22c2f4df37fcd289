package com.dranotia.util;

/** Turns a search entry with the wildcards '*' (any text) and '?' (one character) into a regular expression. */
public class RegularExpression
{
	/**
	 * Maps '*' to ".*" and '?' to "." and escapes regex metacharacters, so "a*.txt" gives
	 * "a.*\.txt". No ^ or $ is added.
	 */
	public static String convertToRegularExpression(String text)
	{
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '*')
				result.append(".*");
			else if (c == '?')
				result.append('.');
			else
			{
				// The backslash is in this set too, so a literal backslash is matched literally
				// rather than starting an escape.
				if ("\\^$.|+()[]{}".indexOf(c) >= 0)
					result.append('\\');
				result.append(c);
			}
		}
		return result.toString();
	}
}
