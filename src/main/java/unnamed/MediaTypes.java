/*
 * Maps file names to small media type codes and lists the audio and video subtypes the device
 * reports. A static initializer asks the media Manager for its supported content types once,
 * before any method runs, and keeps the subtypes lowercased; appendSubtypes prints them, while
 * typeOfExtension looks only at the extension and caches each answer.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Manager;

public final class MediaTypes {
    private static String[] audioSubtypes;
    private static String[] videoSubtypes;
    /**
     * Filled lazily by typeOfExtension; the empty string key caches names with no extension.
     */
    private static Hashtable extensionCache = new Hashtable();

    static {
        MediaTypes.loadSupportedTypes();
    }

    /**
     * The extension counts only when the last dot comes after the last AppStrings.separator, so a
     * dot in a folder name is ignored. Song.MP3 gives mp3 and code 1, 3gp or mpg give 3, anything
     * else 0; gsk returns 127 and is never cached.
     */
    public static byte typeOfExtension(String fileName) {
        String extension = "";
        if (fileName.indexOf('.') != -1 && fileName.lastIndexOf('.') > fileName.lastIndexOf(AppStrings.separator)) {
        	extension = fileName.toLowerCase().substring(fileName.lastIndexOf('.') + 1);
        }
        if (extension.equals("gsk")) {
            return 127;
        }
        Byte cached = (Byte)extensionCache.get(extension);
        if (cached != null) {
            return cached.byteValue();
        }
        if (extension.equals("mp3")) {
            extensionCache.put(extension, new Byte((byte)1));
            return 1;
        }
        if (extension.equals("3gp") || extension.equals("mpg")) {
            extensionCache.put(extension, new Byte((byte)3));
            return 3;
        }
        extensionCache.put(extension, new Byte((byte)0));
        return 0;
    }

    private static void loadSupportedTypes() {
        // null requests types for every protocol. The subtype follows the last hyphen, or else the
        // six-character prefix: audio/x-wav yields wav, audio/mpeg yields mpeg.
        String[] mimeTypes = Manager.getSupportedContentTypes(null);
        Vector audio = new Vector();
        Vector video = new Vector();
        for (int i = 0; i < mimeTypes.length; i++) {
            if (mimeTypes[i].startsWith("audio/")) {
                if (mimeTypes[i].lastIndexOf('-') != -1) {
                    if (!audio.contains(mimeTypes[i].substring(mimeTypes[i].lastIndexOf('-') + 1))) {
                        audio.addElement(mimeTypes[i].substring(mimeTypes[i].lastIndexOf('-') + 1));
                    }
                } else if (!audio.contains(mimeTypes[i].substring(6))) {
                    audio.addElement(mimeTypes[i].substring(6));
                }
            }
            if (mimeTypes[i].startsWith("video/")) {
                if (mimeTypes[i].lastIndexOf('-') != -1) {
                    if (!video.contains(mimeTypes[i].substring(mimeTypes[i].lastIndexOf('-') + 1))) {
                        video.addElement(mimeTypes[i].substring(mimeTypes[i].lastIndexOf('-') + 1));
                    }
                } else if (!video.contains(mimeTypes[i].substring(6))) {
                    video.addElement(mimeTypes[i].substring(6));
                }
            }
        }
        MediaTypes.audioSubtypes = new String[audio.size()];
        MediaTypes.videoSubtypes = new String[video.size()];
        for (int i = 0; i < MediaTypes.audioSubtypes.length; i++) {
            MediaTypes.audioSubtypes[i] = ((String)audio.elementAt(i)).toLowerCase();
        }
        for (int i = 0; i < MediaTypes.videoSubtypes.length; i++) {
            MediaTypes.videoSubtypes[i] = ((String)video.elementAt(i)).toLowerCase();
        }
    }

    /**
     * Audio before video, each followed by a comma and space, the last included: wav, mpeg, mp4, .
     */
    public static void appendSubtypes(StringBuffer sb) {
        for (int i = 0; i < MediaTypes.audioSubtypes.length; i++) {
            sb.append(MediaTypes.audioSubtypes[i] + ", ");
        }
        for (int i = 0; i < MediaTypes.videoSubtypes.length; i++) {
            sb.append(MediaTypes.videoSubtypes[i] + ", ");
        }
    }
}
