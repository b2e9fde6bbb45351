package unnamed;

/**
 * STAND-IN for the SMS payment service, which is not rebuilt. It sends nothing and answers
 * every payment request "not paid". Only a test's own call to answerPaid(true) changes that.
 */
public final class SmsStandIn extends Billing {

	private static boolean paid;

	public boolean send(int product, int price) {
		return paid;
	}

	/** For tests only. */
	static void answerPaid(boolean answer) {
		paid = answer;
	}
}
