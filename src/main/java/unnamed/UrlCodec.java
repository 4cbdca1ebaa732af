package unnamed;

/***********************************************************************
 * Implements encoding and decoding of Strings using
 * '%xx' escapes.
 *
 */
public final class UrlCodec {

//  Private
    private static String unreservedChars = "-_.!~*'()@";

// === General == >>

//  +++  Main interface  +++

    /****
     * Encode String using %xx escape encoding.
     *
     * @param String text the String.
     * @return encoded String.
     */
     public static String  encode(String text) {

    StringBuffer encoded = new StringBuffer();
    int    length  =  text.length();

    for (int i = 0;  i < length;  ++i) {

        int     value;
        char c;

        if ((c = text.charAt(i)) >= '0'  &&  c <= '9'
        ||   c >= 'a'  &&  c <= 'z'
        ||   c >= 'A'  &&  c <= 'Z'
        ) {

        encoded.append (c);

        } else if ((value = unreservedChars.indexOf (c)) >= 0) {
        encoded.append (c);

        } else {              // escape char as %xx, a char above 0xFF as its UTF-8 bytes
        int count = c > 0x7ff ? 3 : c > 0xff ? 2 : 1;
        for (int n = count - 1; n >= 0; --n) {
        value = count == 1 ? c : (c >> 6 * n) & 0x3f | (n < count - 1 ? 0x80 : count == 2 ? 0xc0 : 0xe0);
        encoded.append ('%');
        encoded.append (hexDigit ((value & 0xf0) >> 4));
        encoded.append (hexDigit (value & 0x0f));
        }
        }
    }

    return (encoded.toString());
    }


    /****
     * Decode String using %xx escape encoding.
     *
     * @param String encoded the encoded_String.
     * @return decoded String.
     */
     public static String  decode (String  encoded) {

    StringBuffer sb = new StringBuffer();
    int    length  =  encoded.length();

    for (int i = 0;  i < length;  ++i) {

        int     value;
        char c;

        if ((c = encoded.charAt(i)) == '%') {
        StringBuffer hd = new StringBuffer();
        hd.append (encoded.charAt(++i))
          .append (""  );
        hd.append (encoded.charAt(++i));
        value = hexValue (hd.toString());
        sb.append ((char) value);

        } else {
        sb.append (c);
        }
    }

    return (sb.toString());
    }

// ===  < == General

    // replaces every occurrence of c1 with a space
    public static String replaceChar(String str, char c1, char c2) {
    while (str.indexOf(c1) != -1)
        str = str.replace(c1, ' ');
    return str;
    }

// ==== Private assist == >>

    /****
     * Get the (hex) digit for a char value.
     *
     * @param int c char value.
     * @return char numeric char digit.
     */
     private static char   hexDigit (int  c) {

    if (c < 10)
        return ((char) ('0' + c));

// else
    return ((char) ('A' + (c - 10)));
    }


    /****
     * Get value as int for a (hex) string.
     *
     * @param String String containing hex chars.
     * @return int value.
     */
     private static int hexValue (String hs) {

    int     value = 0, length;
    String  digits;

    length  = hs.length() - 1;
    int position = length;
    int scale   = 1;
    hs   = hs.toUpperCase();
    digits  = "0123456789ABCDEF";

    for (int i = position;  i >= 0;  --i) {

        value += (digits.indexOf (hs.charAt(i)) * scale);
        scale <<= 4;  //  * 16;
    }

    return (value);
    }


// ===  < == Pvt. assist

// ===  < == Private
}
