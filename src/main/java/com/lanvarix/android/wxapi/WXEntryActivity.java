/*
 * Receives results returned by WeChat and passes them on to share and login code. Each launch or
 * new intent hands the intent to the SDK with this activity as handler, then finishes, so it shows
 * no screen of its own. Share results are sent to ShareManager as success, cancel or failure.
 * Login results post an AuthEvent carrying the auth code, and only on success.
 */
package com.lanvarix.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alronor.android.share.ShareManager;
import com.alronor.base.event.AuthEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Must come after registerApp so the SDK can route the result to onReq or onResp.
        wxApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keeps getIntent in step with the latest delivery before it is handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        finish();
    }

    /**
     * Requests started from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Every error code other than success and cancel counts as a share failure.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            //分享的回调
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                //分享成功
                ShareManager.getInstance().onShareSucceeded();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                //分享取消
                ShareManager.getInstance().cancelShare();
            } else {
                //分享失败
                ShareManager.getInstance().onShareFailed();
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            //授权的回调
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            // A cancelled, denied or codeless login posts nothing, so listeners get no failure
            // event from here.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && !TextUtils.isEmpty(resp.code)) {
                EventBus.getDefault().post(new AuthEvent(resp.code));
            }
        }
    }
}
