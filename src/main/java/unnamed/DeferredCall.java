/*
 * Packages a deferred owner.uploadLogs(state) call as a Runnable, with both values fixed at
 * construction.
 */
package unnamed;

final class DeferredCall implements Runnable {

    private final Logger owner;
    private final String state;

    DeferredCall(Logger owner, String state) {
    	this.owner	= owner;
    	this.state	= state;
    }

    public final void run()	{
    	owner.uploadLogs(state);
    }
}
