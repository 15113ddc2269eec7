package android.misalix.stickboy;

import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.misalix.entry.MainGame;
import com.misalix.platform.Platform;
import com.misalix.platform.PlatformDC;
import com.tellerix.external.Controller;
import com.tellerix.internal.BaseController;

/**
 * The phone's start: hands itself to the game as its Platform, sets up the ad controller and runs
 * MainGame.
 */
public class MainActivity extends MyDoodleGame {
	final Billing billing = new Billing(this);

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before the game starts, with the activity passed in; its result is not kept here.
		new PlatformDC(this);
		// Once the server's config has made the controller, the first ad is cached.
		BaseController.init(new Controller.Listener() {
			public void onInitialized() { BaseController.getInstance().cache(MainActivity.this); }
			public void onInitFailed() {}
			public void onLoaded() {}
			public void onFailed(Throwable t) {}
			public void onShown() {}
			public void onClicked() {}
			public void onClosed() {}
		});
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// libGDX starts MainGame on its own render thread after this call.
		initialize(new MainGame(), config);
	}

	@Override
	protected void showAd() {
		final Controller controller = BaseController.getInstance();
		// No controller until the server has answered; then there is no ad to show.
		if (controller == null) return;
		// Shows the cached ad, then caches the next one, both on the Android UI thread.
		runOnUiThread(() -> {
			controller.show();
			controller.cache(this);
		});
	}

	@Override
	protected void showMore() {
		// As rate() does, but the store's publisher search; the only maker name the code holds is
		// that of its packages (com.misalix).
		runOnUiThread(() -> {
			try {
				// If no app handles market: links, the exception is printed and nothing opens.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:misalix")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	@Override
	public void callPlatform(int message, Platform.Bundle bd) {
		switch (message) {
			// PlatformUtils.buyGoods: the product id is in bd.i.
			case 10: {
				// The buy result goes back to the caller through the same bundle, in bd.b.
				bd.b = billing.buy(bd.i);
				break;
			}
			// A purchase success, as DoodleGame handles it; MyDoodleGame's switch has no case for it.
			case 9: {
				buyOk(bd.i);
				break;
			}
			// Every other message goes to MyDoodleGame unchanged.
			default: {
				super.callPlatform(message, bd);
				break;
			}
		}
	}
}
