/*
 * Runnable that passes its screen, the lower-cased URL and the name to PlaylistScreen.connect on
 * whichever thread runs it.
 */
package unnamed;

final class StoreTask
    implements Runnable
{

    StoreTask(PlaylistScreen screen, String url, String name)
    {
        this.screen = screen;
        this.url = url;
        this.name = name;
    }

    public final void run()
    {
        PlaylistScreen.connect(screen, url.toLowerCase(), name);
    }

    private final PlaylistScreen screen;
    private final String url;
    private final String name;
}
