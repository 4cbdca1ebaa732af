/*
 * Runnable that makes a later PlaylistScreen.connect call, with the stored URL lowercased and the
 * stored name passed as given, so the lookup can run on another thread.
 */
package unnamed;

final class DeferredLookup implements Runnable {
    private final PlaylistScreen target;
    private final String url;
    private final String name;

    DeferredLookup(final PlaylistScreen target, final String url, final String name) {
         this.target = target;
         this.url = url;
         this.name = name;
    }

    public final void run() {
        PlaylistScreen.connect(target, url.toLowerCase(), name);
    }
}
