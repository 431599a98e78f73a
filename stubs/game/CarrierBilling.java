package game;

// Stand-in for the phone carrier's paid-SMS billing, which can't be had here.
// It always answers unpaid; only a test's own call may set paid.
public final class CarrierBilling {
	public static boolean paid = false;

	public static boolean pay(int price) {
		return paid;
	}
}
