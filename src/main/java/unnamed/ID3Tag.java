/*
 * Reads an ID3 version 2.3 tag from a stream into text frames kept by the parent class, plus an
 * optional scaled album-art image. parse checks the header and decodes the syncsafe tag size. It
 * then walks the frames and hands each one to storeFrame until the size runs out or a frame looks
 * invalid. describe builds a multi-line summary from the stored title, album, artist and year
 * frames. The helpers decode big-endian sizes, check frame IDs and read zero-terminated strings.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

public final class ID3Tag extends Id3Tag {
    /**
     * Stays null unless an APIC frame decodes while option 4 is set.
     */
    public Image albumArt;
    
    public ID3Tag() {
        albumArt = null;
    }

    /**
     * The stream must already be past the three identifier bytes, since the first byte read is
     * taken as the major version. Returns false on a short header, a version other than 3, any low
     * flag bit set or an IOException, and true once frame walking has begun, even if it stops
     * early.
     */
    public final boolean parse(InputStream stream) {
        try {
            int bytesRead;
            byte header[];
            if ((bytesRead = readFully(stream, header = new byte[7])) < 7) {
                return false;
            } else {
                byte majorVersion = header[0];
                byte revision = header[1];
                Logger.debug((new StringBuffer()).append("XMX43XMX").append(majorVersion).append("XMX44XMX").append(revision).toString());
                if (majorVersion != 3) {
                    return false;
                } else {
                    byte flags;
                    int hasExtendedHeader;
                    if (((flags = header[2]) & 0x40) != 0) {
                        hasExtendedHeader = 1;
                    } else {
                        hasExtendedHeader = 0;
                    }
                    boolean supported;
                    // Any of the four low flag bits set marks the tag as unsupported.
                    if ((flags & 0xf) == 0) {
                        supported = true;
                    } else {
                        supported = false;
                    }
                    if (!supported) {
                        Logger.warn("XMX45XMX");
                        return false;
                    }
                    byte sizeBytes[];
                    System.arraycopy(header, 3, sizeBytes = new byte[4], 0, 4);
                    // Each size byte carries 7 bits, so bytes 00 00 02 01 give 2<<7 | 1 = 257.
                    int tagSize = (sizeBytes[0] & 0x7f) << 21 | (sizeBytes[1] & 0x7f) << 14 | (sizeBytes[2] & 0x7f) << 7 | sizeBytes[3] & 0x7f; // syncsafe
                    Logger.debug((new StringBuffer()).append("XMX46XMX").append(tagSize).toString());
                    // remaining counts tag bytes not yet consumed; each frame header and body read
                    // is subtracted from it.
                    int remaining = tagSize;
                    if (hasExtendedHeader != 0) {
                        Logger.debug("XMX47XMX");
                        // skip the extended header, its size excludes its own 4 bytes
                        remaining = (int) (remaining - readFully(stream, sizeBytes = new byte[4]) - skipFully(stream, bytesToInt(sizeBytes)));
                    }
                    try {
                        do {
                            if (remaining <= 0) {
                                break;
                            }
                            byte frameHeader[] = new byte[10];
                            remaining -= readFully(stream, frameHeader);
                            String frameId = new String(frameHeader, 0, 4);
                            // Zero padding after the last frame gives an ID that is not upper-case
                            // alphanumeric, which ends the walk and reports success.
                            if (!isValidFrameId(frameId)) {
                                return supported;
                            }
                            sizeBytes = new byte[]{ 0, 0, 0, 0 };
                            System.arraycopy(frameHeader, 4, sizeBytes, 0, 4);
                            // Frame sizes here are plain big-endian, not syncsafe: 00 00 01 00 is
                            // 256.
                            int frameSize = bytesToInt(sizeBytes);
                            // A size beyond what is left of the tag stops parsing before the body
                            // array is allocated.
                            if (frameSize < 0 || frameSize > remaining) {
                                return supported;
                            }
                            byte frameData[] = new byte[frameSize];
                            remaining -= readFully(stream, frameData);
                            // storeFrame returns false only for an empty body.
                            if (!storeFrame(frameId, frameData)) {
                                return supported;
                            }
                            // Asks for a collection after each frame so the dropped frame arrays
                            // can be reclaimed before the next allocation.
                            System.gc();
                        } while (true);
                    } catch (OutOfMemoryError e) {
                        Logger.error("XMX48XMX");
                    }
                    return supported;
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Stores a text frame under its ID, or for APIC decodes the picture; returns false only when
     * data is empty.
     */
    private boolean storeFrame(String frameId, byte data[]) {
        if (data.length < 1) {
            return false;
        }
        if (frameId.equals("APIC")) {
            try {
                String text;
                // encoding byte, MIME type, picture type byte and description precede the image data
                int offset = 0;
                readBytesAsLong(data, 0, 1);
                offset++;
                if ((text = readString(data, 1)) != null) {
                    // With encoding 0 and MIME type image/jpeg, the 10 characters plus terminator
                    // move offset from 1 to 12, then to 13 after the picture type byte; an empty
                    // description adds one more, so the image starts at 14.
                    offset += text.length() + 1;
                }
                readBytesAsLong(data, offset, 1);
                offset++;
                if (data[0] == 1) {
                    // a UTF-16 description ends with two zero bytes
                    while (data[offset] != 0 || data[offset + 1] != 0) offset += 2;
                    offset += 2;
                } else if ((text = readString(data, offset)) != null) {
                    offset += text.length() + 1;
                }
                if (data == null) {
                    throw new NullPointerException("Byte array is null");
                }
                if (offset < 0 || offset >= data.length) {
                    throw new IndexOutOfBoundsException((new StringBuffer()).append("Offset to byte array is out of bounds: offset = ").append(offset).append(", array.length = ").append(data.length).toString());
                }
                // Everything after the description is taken as the image bytes, copied out so that
                // only they are decoded.
                byte imageData[] = new byte[data.length - offset];
                System.arraycopy(data, offset, imageData, 0, imageData.length);
                // Decoding and scaling happen only when option 4 is set; otherwise the frame is
                // passed over without being recorded.
                if (EqualizerSettings.isOptionSet(4)) {
                Image image = Image.createImage(imageData, 0, imageData.length);
                albumArt = ImageScaler.scaleToScreen(image);
                super.frames.put("APIC", "Yes");
                }
            } catch (Exception exception) {
				Logger.error((new StringBuffer()).append("XMX49XMX").append(exception.getMessage()).toString());
                exception.printStackTrace();
            }
			return true;
        }
        String value;
        try {
            // With encoding 1 the first byte is dropped before UTF-16 decoding; otherwise the
            // encoding byte is decoded too, and an encoding byte of 0 becomes a leading zero
            // character that trim removes.
            value = (data[0] == 1 ? new String(data, 1, data.length - 1, "UTF-16") : new String(data, "ISO-8859-1")).trim();
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default encoding if the named one is unavailable.
            value = new String(data);
        }
        // Line breaks become spaces and the value is trimmed again, so each stored value is a
        // single line.
        super.frames.put(frameId, UrlCodec.replaceChar(UrlCodec.replaceChar(value, '\n', ' '), '\r', ' ').trim());
        return true;
    }

    /**
     * Combines up to the first four bytes big-endian, each taken unsigned: FF 01 gives 0xFF01 =
     * 65281.
     */
    private static int bytesToInt(byte bytes[]) {
        int i = 0;
        for (int j = 0; j < bytes.length && j < 4; j++) {
            i = (i << 8) + (bytes[j] & 0xff);
        }

        return i;
    }

    /**
     * Lists title and album, then artist (TPE1, else TOPE), each on its own line. j ends at 3 when
     * both title and album exist, so the year is left out then; title alone gives j = 2 and the
     * year is shown.
     */
    public final String describe(int detail) {
        int j = 0;
        StringBuffer result = new StringBuffer();
        if (getFrame("TIT2") != null) {
            result.append((new StringBuffer()).append(getFrame("TIT2")).append("\n").toString());
            j++;
        }
        if (getFrame("TALB") != null) {
            result.append((new StringBuffer()).append(getFrame("TALB")).append("\n").toString());
            j++;
        }
        if (getFrame("TPE1") != null) {
            result.append((new StringBuffer()).append(getFrame("TPE1")).append("\n").toString());
        } else if (getFrame("TOPE") != null) {
            result.append((new StringBuffer()).append(getFrame("TOPE")).append("\n").toString());
        }
        j++;
        if (getFrame("TYER") != null && j < 3) {
            result.append((new StringBuffer()).append(getFrame("TYER")).append("\n").toString());
        }
        return result.toString();
    }

    /**
     * True when every character is A to Z or 0 to 9; the result is also printed to standard
     * output.
     */
    private static boolean isValidFrameId(String id) {
        boolean valid = true;
        for (int i = 0; i < id.length(); i++) {
            char c;
            if ((c = id.charAt(i)) < 'A' || c > 'Z') {
                if (c < '0' || c > '9') {
                    valid = false;
                }
            }
        }

        System.out.println((new StringBuffer()).append("Identifier ").append(id).append(" valid:").append(valid).toString());
        return valid;
    }

    /**
     * Throws on a null array or an offset outside it; otherwise returns the byte at offset as a
     * signed value.
     */
    private static long readBytesAsLong(byte bytes[], int offset, int length) {
        if (bytes == null) {
            throw new NullPointerException("Byte array is null");
        }
        if (offset < 0 || offset >= bytes.length) {
            throw new IndexOutOfBoundsException((new StringBuffer()).append("Offset to byte array is out of bounds: offset = ").append(offset).append(", array.length = ").append(bytes.length).toString());
        }
        long l = 0L;
        for (int k = offset; k < offset + 1; k++) {
            l = (l <<= 8) + bytes[k];
        }

        return l;
    }

    /**
     * Decodes the whole array with the platform default encoding and returns the text from offset
     * up to the first zero character, or to the end if there is none; throws when offset lies
     * outside the text.
     */
    private static String readString(byte bytes[], int offset) {
        String text = new String(bytes);
        if (offset < 0 || offset >= text.length()) {
            throw new IndexOutOfBoundsException((new StringBuffer()).append("Offset to String is out of bounds: offset = ").append(offset).append(", string.length()").append(text.length()).toString());
        }
        int end;
        if ((end = text.indexOf(0, offset)) >= 0) {
            return text.substring(offset, end);
        }
        return text.substring(offset);
    }
}
