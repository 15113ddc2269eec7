package android.misalix.stickboy;

import com.misalix.platform.Platform;

/**
 * Stand-in for the phone store's in-app billing service: nothing is charged or granted, a purchase
 * answers unpaid. Only a test's own call of paid() reports a purchase, as the store's success
 * callback would: message 9 to the game's platform.
 */
public class Billing {
	private final Platform platform;

	public Billing(Platform platform) {
		this.platform = platform;
	}

	public boolean buy(int productId) {
		return false;
	}

	public void paid(int productId) {
		Platform.Bundle bd = new Platform.Bundle();
		bd.i = productId;
		platform.callPlatform(9, bd);
	}
}
