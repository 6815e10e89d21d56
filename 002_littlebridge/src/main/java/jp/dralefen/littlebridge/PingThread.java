/*
 * Calls LittleBridge.pinging every five minutes until the loop flag is cleared.
 */
package jp.dralefen.littlebridge;

/**
 * PingThreadクラス<BR>
 * 定期的な接続継続のためのスレッド。
 */
public class PingThread implements Runnable {

	/**
	 * Volatile so a setLoop call from another thread is seen by the loop.
	 */
	volatile boolean blnLoop = true;

	public PingThread() {
	}

	/**
	 * 定期的な接続継続のためのスレッド。
	 *
	 */
	public void run() {
		while(blnLoop==true) {

			try {
				// 300000 ms is five minutes; an interrupt ends the wait early, and a ping is still
				// sent.
				Thread.sleep(300000);
			} catch (InterruptedException t) {
				t.printStackTrace();
			}
			LittleBridge.pinging();
		}
	}

	public boolean isLoop() {
		return blnLoop;
	}
	/**
	 * Setting false ends the loop only after the current sleep and its ping finish.
	 */
	public void setLoop(boolean blnLoop) {
		this.blnLoop = blnLoop;
	}
}
