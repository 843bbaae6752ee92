/*
 * Empty subclass that takes all its behaviour from AbsWXPayCallbackActivity, placed in this
 * application's wxapi package.
 */
package plus.UNI102055C.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
