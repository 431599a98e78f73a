/*
 * Runs one background thread that sends the same ParamMap event through EventBus about once per
 * second, each time with a counter value; start launches the thread and clearing running ends the
 * loop.
 */
package game;

public final class HeartbeatThread implements Runnable {
	// Singleton parts
	private static HeartbeatThread instance = null;
	private HeartbeatThread() {
		this.running = true;
		this.heartbeatEvent = new ParamMap();
		this.heartbeatEvent.code = 8192;
	}
	public static final HeartbeatThread getInstance() {
		if (HeartbeatThread.instance != null)
			return HeartbeatThread.instance;

		HeartbeatThread.instance = new HeartbeatThread();

		return HeartbeatThread.instance;
	}

	// Methods
	public final void start() {
		if (this.thread == null)
			this.thread = new Thread(this);

		this.running = true;
		if (!this.thread.isAlive())
			this.thread.start();
	}

	// Sends a numbered heartbeat about once per second
	public final void run() {
		while (this.running) {
			long startTime = System.currentTimeMillis();
			
			// The same event object is reused, so "num" is overwritten on every beat.
			this.heartbeatEvent.setParam("num", this.counter + "");
			EventBus.dispatchEvent(this.heartbeatEvent);

			this.counter += 1;
			// The counter wraps back to 0 after 9999999.
			if (this.counter > 9999999)
				this.counter = 0;

			long elapsed = System.currentTimeMillis() - startTime;
			// Sleeps only the rest of the second, e.g. a 300 ms dispatch sleeps 700 ms; a dispatch
			// over 1000 ms starts the next beat at once.
			if (1000L > elapsed) {
				long sleepTime = 1000L - elapsed;
				ArgUtil.sleep(sleepTime);
			}

		}//while(this.running)

		// Clearing the thread lets a later start create a fresh Thread.
		this.thread = null;
	}

	// Fields
	public boolean running;
	public Thread thread;
	public ParamMap heartbeatEvent;
	public int counter;

}
