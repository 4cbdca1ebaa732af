package unnamed;

final class DeferredLookup implements Runnable {
    private final PlaylistScreen target;
    private final String name;
    private final String value;

    DeferredLookup(final PlaylistScreen target, final String connect, final String string) {
         this.target = target;
         this.name = connect;
         this.value = string;
    }

    public final void run() {
        PlaylistScreen.connect(target, name.toLowerCase(), value);
    }
}
