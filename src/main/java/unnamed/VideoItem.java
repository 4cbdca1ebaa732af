/*
 * Video media item with type code 3. Its MIME type comes from the path's text after the last '.',
 * compared case-sensitively: "clip.mp4" gives video/mp4, while an unknown extension logs an error
 * and sets an empty type. getFileName returns the text after the last '/', and readTag does
 * nothing.
 */
package unnamed;

public final class VideoItem extends MediaItem {
   public VideoItem() {
      super((byte)3);
   }

   public VideoItem(String path) {
      super((byte)3, path);
      String extension;
      String mimeType;
      if(!(extension = path.substring(path.lastIndexOf(46) + 1)).equals("3gp") && !extension.equals("3gpp")) {
         if(extension.equals("mpg") || extension.equals("mpeg")) {
            mimeType = "video/mpeg";
         } else if(extension.equals("mp4")) {
            mimeType = "video/mp4";
         } else if(extension.equals("wmv")) {
            mimeType = "video/ms-x-wmv";
         } else {
            Logger.error("XMX183XMX");
            mimeType = "";
         }
      } else {
         mimeType = "video/3gpp";
      }

      this.mimeType = mimeType;
   }

   public final String getFileName() {
      return this.path.indexOf(47) != -1?this.path.substring(this.path.lastIndexOf(47) + 1):this.path;
   }

   public final String getTitle() {
      return this.path;
   }

   public final void readTag(TagSource source, long position) {
   }
}
