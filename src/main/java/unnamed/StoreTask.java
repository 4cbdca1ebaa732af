package unnamed;

final class StoreTask
    implements Runnable
{

    StoreTask(PlaylistScreen mp3player, String key, String value)
    {
        this.mp3player = mp3player;
        this.key = key;
        this.value = value;
    }

    public final void run()
    {
        PlaylistScreen.connect(mp3player, key.toLowerCase(), value);
    }

    private final PlaylistScreen mp3player;
    private final String key;
    private final String value;
}
