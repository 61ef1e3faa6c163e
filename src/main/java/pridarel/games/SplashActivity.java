/*
 * Shows a splash layout, then starts AppActivity after about two seconds and finishes itself. A
 * static reference keeps a single splash in charge. A later instance created while it is set hands
 * its intent to ThirdPartyHelper and closes.
 */
package pridarel.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.tmgp.pridarel.shanximaj.R;
import com.pridarel.thirdparty.ThirdPartyHelper;

public class SplashActivity extends Activity {
	private final static int sleepTime = 2000;

	/**
	 * Static so it is shared by all instances. It is cleared once the wait ends, so a later launch
	 * can become the splash again.
	 */
	private static Activity mActivity = null;

	/**
	 * Set when the wait starts, so coming back to the splash during it starts no second one.
	 */
	private boolean mWaitStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View view = View.inflate(this, R.layout.wl_activity_splash, null);
		setContentView(view);
		super.onCreate(savedInstanceState);
		if (mActivity != null && !mActivity.equals(this)) {
			ThirdPartyHelper.onNewIntent(this.getIntent());
			finish();
		} else {
			ThirdPartyHelper.onLaunchCreate(this);
			mActivity = this;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ThirdPartyHelper.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mWaitStarted) {
			return;
		}
		mWaitStarted = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				long start = System.currentTimeMillis();
				// Measured right after start, so costTime is about 0 and the thread sleeps about
				// 2000 ms. A negative remainder would skip the sleep.
				long costTime = System.currentTimeMillis() - start;
				if (sleepTime - costTime > 0) {
					try {
						Thread.sleep(sleepTime - costTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(SplashActivity.this, AppActivity.class);
				startActivity(intent);
				finish();
				// Cleared after finish so a new launch is no longer treated as a duplicate.
				mActivity = null;
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ThirdPartyHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ThirdPartyHelper.onResume(this);
	}
}
