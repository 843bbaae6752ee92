// Stand-in for the host runtime's WeChat sign-in callback activity, which no registry serves.
// Sign-in is not rebuilt here: the activity finishes at once.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
