package unnamed;

final class DeferredCall implements Runnable {

    private final Logger owner;
    private final String link;

    DeferredCall(Logger owner, String link) {
    	this.owner	= owner;
    	this.link	= link;
    }

    public final void run()	{
    	owner.uploadLogs(link);
    }
}
