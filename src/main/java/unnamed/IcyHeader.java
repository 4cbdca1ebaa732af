/*
 * Parses the header block of an ICY stream response into tag-style values. The stream name and
 * content type go into the inherited frames table under TIT2 and TCON, while the bitrate and the
 * metadata interval go into fields. Parsing only happens when the text contains the ICY 200 OK
 * status; otherwise every value keeps its default. describe turns the stored values into a short
 * multi-line summary.
 */
package unnamed;

public final class IcyHeader extends Id3Tag {
    /**
     * Header keys to look for, matched case-sensitively and including the trailing colon.
     */
    private String[] icyKeys = {"icy-notice1:", "icy-notice2:", "icy-name:",
                  "icy-genre:", "icy-url:", "content-type:",
                  "icy-pub:", "icy-metaint:", "icy-br:"};

    private int bitrate;

    /**
     * Byte interval between inline metadata blocks as given by the server; 0 when the header is
     * absent or its value does not parse.
     */
    public int metaInt = 0;

    /**
     * Simple dummy constructor
     */
    public IcyHeader() {
    }

    public IcyHeader(final String str) {
        boolean isIcy = str.indexOf("ICY 200 OK") != -1;
        if(!isIcy) {
            return;
        }

        for(int i=0;i<icyKeys.length;i++) {
            if(str.indexOf(icyKeys[i]) != -1) {
                // Only the first occurrence of each key counts. The value starts right after the
                // colon and ends at the first CR or LF, or at the end of the text; for example,
                // "icy-br:128\r\n" yields "128".
                int start = str.indexOf(icyKeys[i]) + icyKeys[i].length();
                int end = str.indexOf('\n', start);
                if(end == -1) // the last line, without its terminator
                    end = str.length();
                if(str.indexOf('\r', start) != -1 && str.indexOf('\r', start) < end)
                    end = str.indexOf('\r', start);

                if(icyKeys[i].equals("icy-url:")) {
                    final String stationUrl = str.substring(start, end);
                }
                else if(icyKeys[i].equals("icy-br:")) {
                    try {
                        bitrate = Integer.parseInt(str.substring(start, end));
                    } catch (final Exception e) {
                        bitrate = 0;
                    }
                }
                else if(icyKeys[i].equals("icy-name:")) {
                    frames.put("TIT2", str.substring(start, end));
                }
                else if(icyKeys[i].equals("content-type:")) {
                    frames.put("TCON", str.substring(start, end));
                }
                else if(icyKeys[i].equals("icy-metaint:")) {
                    try {
                        metaInt = Integer.parseInt(str.substring(start, end));
                        Logger.debug("XMX42XMX" + metaInt);
                    } catch (final Exception e) {
                        metaInt = 0;
                    }
                }
            }
        }

        System.out.println("IcyHeader created :" + toString());

    }

    /**
     * Builds lines for the stream name and the bitrate followed by bps, adding the artist frame
     * only when one is set.
     */
    public final String describe(int detail) {
		final StringBuffer sb = new StringBuffer();

 		sb.append(getFrame("TIT2") + "\n");
 		sb.append(bitrate + "bps\n");
 		if(getFrame("TPE1") != null) {
 			sb.append(getFrame("TPE1") + "\n");
 		}
		return sb.toString();
    }

}
