package jp.dralefen.littlebridge;

/**
 * PingThreadクラス<BR>
 * 定期的な接続継続のためのスレッド。
 */
public class PingThread implements Runnable {

	volatile boolean blnRoop = true;

	public PingThread() {
	}

	/**
	 * 定期的な接続継続のためのスレッド。
	 *
	 */
	public void run() {
		while(blnRoop==true) {

			try {
				Thread.sleep(300000);
			} catch (InterruptedException t) {
				t.printStackTrace();
			}
			LittleBridge.pinging();
		}
	}

	public boolean isRoop() {
		return blnRoop;
	}
	public void setRoop(boolean blnRoop) {
		this.blnRoop = blnRoop;
	}
}
