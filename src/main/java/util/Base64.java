package util;

/**
 * Base64 decoding of the text content of binary elements in device XML replies.
 */
public class Base64
{
  /** Decodes base64 text; line breaks and other whitespace in the text are skipped. */
  public byte[] decode(String text)
  {
    // Any character outside the base64 alphabet is ignored, not only whitespace; bad padding
    // throws IllegalArgumentException.
    return java.util.Base64.getMimeDecoder().decode(text);
  }
}
