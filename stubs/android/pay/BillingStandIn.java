// Stand-in for the Alipay and WeChat billing SDKs (their pay calls). No payment can be made here,
// so every payment answers unpaid; only a test's own call to setPaid makes it answer paid.
package pay;

public class BillingStandIn {

	private static boolean paid;

	/** For tests only: the answer the next payments get. */
	public static void setPaid(boolean answer) {
		paid = answer;
	}

	/**
	 * Pays an order with the pay way's SDK (3 Alipay, 4 WeChat) and the pay info from the app
	 * server. Returns whether the payment completed.
	 */
	public static boolean pay(int payCode, String payInfo) {
		if ((payCode != 3 && payCode != 4) || payInfo == null || payInfo.length() == 0) {
			return false;
		}
		return paid;
	}
}
