/*
 * Drives a cash-withdrawal screen: the user picks one of four fixed amounts, can link an Alipay
 * account, and submits a withdrawal request. loadData fetches the consecutive-reading summary and
 * the user record, and the user record decides whether the bind button shows the bound or unbound
 * state. Coin and money figures arrive separately through an EventBus subscriber. The selected
 * amount and the loaded user are the state that the click handlers read, and each HTTP response
 * listener first checks isAdded because responses can arrive after the fragment is detached.
 */
package com.alronor.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.resources.base.network.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.ActionCallback;
import com.alronor.android.StringCallback;
import com.alronor.android.bean.SerialReadBean;
import com.alronor.android.bean.UserBean;
import com.alronor.android.bean.WalletCoinBean;
import com.alronor.android.n.Navigator;
import com.alronor.android.o.ApiRequests;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.util.AlipayAuthHelper;
import com.alronor.base.fragment.LazyLoadFragment;
import com.alronor.base.model.BaseModel;
import com.alronor.base.model.ContentModel;
import com.lanvarix.android.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 现金
 */
public class CashoutFragment extends LazyLoadFragment {

    /**
     * View references assigned by CashoutFragment_ViewBinding and set back to null by its unbind,
     * so they can be used only while that binding is active.
     */
    ImageView topBg;
    TextView bubbleCount;
    TextView bubbleMoney;
    TextView loginDays;
    TextView bindButton;
    RelativeLayout cashoutGrid1;
    RelativeLayout cashoutGrid2;
    RelativeLayout cashoutGrid3;
    RelativeLayout cashoutGrid4;
    TextView loginTips;
    RelativeLayout successPanel;
    TextView cashoutAmount;

    // 用户信息
    private UserBean user;
    // 选中的提现金额
    private int selectedAmount;

    /**
     * Clears the selected state on all four amount tiles; each clickGridN calls this first, so
     * exactly one tile ends up selected.
     */
    private void resetGridSelection() {
        cashoutGrid1.setSelected(false);
        cashoutGrid2.setSelected(false);
        cashoutGrid3.setSelected(false);
        cashoutGrid4.setSelected(false);
    }

    /**
     * Posts a withdrawal for selectedAmount with accountType fixed to "0". A response with code 0
     * hides the top background and shows the success panel. Any other code toasts the server's
     * message, and a null response or a transport error toasts the generic network error.
     */
    private void requestCashout() {
        HttpRequest<BaseModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/app/wallet/withdraw/apply");
        request.addParam("amount", String.valueOf(selectedAmount));
        request.addParam("accountType", "0");
        request.setType(new TypeToken<BaseModel>() {}.getType());

        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                // Responses are asynchronous, and once the fragment is detached getString and the
                // views can no longer be used, so the result is dropped.
                if (!isAdded()) {
                    return;
                }

                // A null response has no server message to show, so it falls back to the generic
                // network error text.
                if (response == null || response.getCode() != 0) {
                    String message = response != null ? response.getMessage() : getString(R.string.toast_network_error);
                    showToast(message, true);
                    return;
                }
                topBg.setVisibility(View.GONE);
                successPanel.setVisibility(View.VISIBLE);
                // Example: after clickGrid3, selectedAmount is 10, so the request sent amount "10"
                // and this line formats 10 into the success text.
                cashoutAmount.setText(getString(R.string.cashout_amount_format, selectedAmount));
            }
        });

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                showToastRes(R.string.toast_network_error, true);
            }
        });
        request.send();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // Requests the user record by the id stored in AppPreferences; the stored profile and its
        // user are read without null checks, so both must exist before this runs.
        HttpRequest<ContentModel<UserBean>> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/user/get");
        request.addParam("id", AppPreferences.getUserProfile().user.id);
        request.setType(new TypeToken<ContentModel<UserBean>>() {}.getType());

        request.setListener(new Response.Listener<ContentModel<UserBean>>() {
            @Override
            public void onResponse(ContentModel<UserBean> response) {
                if (!isAdded()) {
                    return;
                }

                if (response == null || response.getCode() != 0 || response.getData() == null) {
                    String message = response != null ? response.getMessage() : getString(R.string.toast_network_error);
                    showToast(message, true);
                    return;
                }

                // Caching the user lets clickBindButton check the binding without another request.
                // An empty alipayUid means no account is linked, so the button is selected and
                // reads go_bind; otherwise it is deselected and reads binded.
                user = response.getData();
                if (!TextUtils.isEmpty(response.getData().alipayUid)) {
                    bindButton.setSelected(false);
                    bindButton.setText(R.string.binded);
                } else {
                    bindButton.setSelected(true);
                    bindButton.setText(R.string.go_bind);
                }
            }
        });

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.send();
    }

    /**
     * 加载连续阅读信息
     */
    private void loadSerialReadInfo() {
        // Fetches the consecutive-reading day count. A null response, a non-zero code or missing
        // data leaves loginDays unchanged without a toast.
        HttpRequest<ContentModel<SerialReadBean>> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/app/api/serial/read/info");
        request.setType(new TypeToken<ContentModel<SerialReadBean>>() {}.getType());

        request.setListener(new Response.Listener<ContentModel<SerialReadBean>>() {
            @Override
            public void onResponse(ContentModel<SerialReadBean> response) {
                if (!isAdded()) {
                    return;
                }
                if (response == null || response.getCode() != 0 || response.getData() == null) {
                    return;
                }

                SerialReadBean bean = response.getData();
                loginDays.setText(getString(R.string.serial_read_format, bean.serialDayCount));
            }
        });

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.send();
    }

    // Click methods
    void clickBackButton() {
        // Finishes the whole host activity, not just this fragment; the back, second back and
        // finish buttons are all wired here.
        getActivity().finish();
    }

    void clickRecordButton() {
        // Opens the withdrawal history screen through the app's URI navigator.
        Navigator.openUri(getContext(), "lanvarix://list/cashout_record");
    }

    void clickBindButton() {
        // Nothing happens until loadUserInfo has stored a user, or once an account is already
        // linked.
        if (user == null) {
            return;
        }
        if (!TextUtils.isEmpty(user.alipayUid)) {
            return;
        }

        // 尚未绑定时发起授权，成功后重新加载用户信息
        showProgressDialog(getString(R.string.progress_submit));
        // On success the user record is reloaded, so the bind button switches to the bound state.
        // On failure the returned string is shown as a toast. Both paths close the progress dialog
        // first.
        AlipayAuthHelper.startAlipayAuth(getActivity(), new ActionCallback() {
            @Override
            public void call() {
                dismissProgressDialog();
                loadUserInfo();
            }
        }, new StringCallback() {
            @Override
            public void onString(String result) {
                dismissProgressDialog();
                showToast(result, true);
            }
        });
    }

    /**
     * The four tiles map to the fixed amounts 1, 5, 10 and 20, which requestCashout sends
     * unchanged.
     */
    void clickGrid1() {
        resetGridSelection();
        cashoutGrid1.setSelected(true);
        selectedAmount = 1;
    }

    void clickGrid2() {
        resetGridSelection();
        cashoutGrid2.setSelected(true);
        selectedAmount = 5;
    }

    void clickGrid3() {
        resetGridSelection();
        cashoutGrid3.setSelected(true);
        selectedAmount = 10;
    }

    void clickGrid4() {
        resetGridSelection();
        cashoutGrid4.setSelected(true);
        selectedAmount = 20;
    }

    void clickCashoutButton() {
        // Sends the amount of the currently selected tile; onViewCreated preselects tile 1, so an
        // amount is set before any tile is clicked.
        requestCashout();
    }

    /**
     * EventBus delivers WalletCoinBean events here on the main thread, which lets the handler
     * write to views directly; a null payload is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WalletCoinBean payload) {
        if (payload == null) {
            return;
        }
        bubbleCount.setText(String.valueOf(payload.coin));
        bubbleMoney.setText(getString(R.string.coin_money_format, payload.amount));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Preselects tile 1 with amount 1 and shows the bind button in its unbound state until
        // loadUserInfo reports otherwise.
        resetGridSelection();
        cashoutGrid1.setSelected(true);
        selectedAmount = 1;
        bindButton.setSelected(true);
        // Starts the wallet coin request when the view is created, separately from loadData.
        ApiRequests.fetchWalletCoinInfo();
    }

    @Override
    public void loadData() {
        // Lazy-load hook. The reading summary and the user record are two independent requests, so
        // their responses may arrive in either order.
        loadSerialReadInfo();
        loadUserInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cashout;
    }
}
