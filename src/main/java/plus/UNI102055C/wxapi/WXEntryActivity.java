/*
 * Adds no code of its own; all behaviour is inherited from AbsWXCallbackActivity under this
 * application's wxapi package.
 */
package plus.UNI102055C.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
