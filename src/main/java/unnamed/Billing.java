/*
 * pay creates the class named unnamed.SmsStandIn by reflection and forwards the request to its
 * send.
 */
package unnamed;

/**
 * Purchase flags, and the way to the SMS payment service. The service is not rebuilt: its
 * stand-in (stubs/unnamed/SmsStandIn.java) is found by name at run time; without it, or when it
 * says so, a payment is "not paid".
 */
public abstract class Billing {

	/** The extra equipment slots (product 12) are bought. */
	public static boolean enabled;

	/** Sends the payment request of product at price yuan; true only when it was paid. */
	public abstract boolean send(int product, int price);

	static boolean pay(int product, int price) {
		try {
			// Any failure, a missing class, a class that is not a Billing or an error in send,
			// counts as unpaid.
			return ((Billing) Class.forName("unnamed.SmsStandIn").newInstance()).send(product, price);
		} catch (Throwable e) {
			return false;
		}
	}
}
