/*
 * Runs the main game activity. It passes the application and an app id string to YvLoginInit on
 * create. Every lifecycle callback and each activity result is forwarded to ThirdPartyHelper after
 * the superclass has handled it.
 */
package pridarel.games;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.tmgp.pridarel.shanximaj.R;
import com.pridarel.api.GameBaseActivity;
import com.pridarel.thirdparty.ThirdPartyHelper;
import com.yunva.im.sdk.lib.YvLoginInit;

public class AppActivity extends GameBaseActivity {
	
	static{
		System.loadLibrary("YvImSdk");
		System.loadLibrary("wlgame");
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//在onCreate方法中调用  
		YvLoginInit.initApplicationOnCreate(getApplication(),getString(R.string.yv_appid)); 
		ThirdPartyHelper.onMainCreate(this);
	}
	protected void onResume() {
		super.onResume();
		ThirdPartyHelper.onResume(this);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ThirdPartyHelper.onActivityResult(requestCode, resultCode, data);
	}
    protected void onPause() {
    	super.onPause();
    	ThirdPartyHelper.onPause(this);
    }
    protected void onDestroy() {
    	super.onDestroy();
    	ThirdPartyHelper.onDestroy(this);
    }
    protected void onRestart() {
    	super.onRestart();
    	ThirdPartyHelper.onRestart(this);
    }
    protected void onStop() {
    	super.onStop();
    	ThirdPartyHelper.onStop(this);
    }

}
