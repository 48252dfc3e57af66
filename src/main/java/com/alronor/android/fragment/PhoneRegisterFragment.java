/*
 * Lets a user sign in or register with a phone number and a texted code. clickCode posts the
 * number to the SMS endpoint and, on success, starts a one-second countdown on the code button;
 * handler and countdownTask drive it and share lastSendTime. clickNext posts the number and code
 * to the login endpoint. A normal user is finished directly through finishLogin, while a new user
 * goes to a profile-setup screen whose OK result, received in onActivityResult, closes the host
 * activity. Every network callback first checks isAdded, so nothing touches views or resources
 * after the fragment is detached.
 */
package com.alronor.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.CodeBean;
import com.alronor.android.bean.UserProfileBean;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.util.ScreenUtils;
import com.alronor.base.fragment.BaseFragment;
import com.alronor.base.model.ContentModel;
import com.lanvarix.android.R;
import app.resources.base.network.HttpRequest;
import app.resources.base.util.NetworkUtils;

/**
 * 手机号码登录或注册界面。
 */
public class PhoneRegisterFragment extends BaseFragment {

  /**
   * Package-private so the view binding class in the same package can assign it.
   */
  EditText phone;

  EditText code;

  TextView codeButton;

  TextView nextButton;

  /**
   * Created on the thread that builds the fragment, so countdownTask runs on that thread's looper.
   */
  private Handler handler = new Handler();

  /**
   * 最近短信发送的时间,用于计算验证码按钮的时间显示。
   */
  private long lastSendTime;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_phone_register;
  }

  /**
   * Checks run in order, and each shows its own toast and stops: network first, then an empty
   * phone field.
   */
  void clickCode() {
    if (!NetworkUtils.isNetworkAvailable()) {
      showToastRes(R.string.toast_no_network, true);
      return;
    }
    if (TextUtils.isEmpty(phone.getText())) {
      showToastRes(R.string.phone_empty, true);
      return;
    }
    showProgressDialog(getString(R.string.progress_submit));
    HttpRequest<ContentModel<CodeBean>> request = new HttpRequest<>();
    request.setMethod(Request.Method.POST);
    request.setUrl("https://api.appservice.example/app/anon/sms/send/only/mobile");
    request.setType(new TypeToken<ContentModel<CodeBean>>() {}.getType());
    request.addParam("mobile", phone.getText().toString());
    request.addParam("type", "5");
    // The same guid value is sent again with the login request in clickNext.
    request.addParam("guid", ScreenUtils.getGuid(getContext()));
    request.setListener(new Listener<ContentModel<CodeBean>>() {
      @Override
      public void onResponse(ContentModel<CodeBean> response) {
        // A late response after the fragment is detached is ignored, because getString and the
        // views are not usable then; the progress dialog is left as it is in that case.
        if (!isAdded()) {
          return;
        }
        dismissProgressDialog();
        if (response.getCode() == 0) {
          // The countdown starts only when the server reports code 0, so a failed send leaves the
          // button enabled for another try.
          lastSendTime = System.currentTimeMillis();
          handler.post(countdownTask);
          codeButton.setEnabled(false);
        } else {
          showToast(response.getMessage(), true);
        }
      }
    });
    request.setErrorListener(new ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        if (!isAdded()) {
          return;
        }
        dismissProgressDialog();
        showToastRes(R.string.toast_network_error, true);
      }
    });
    request.send();
  }

  void clickLicense() {
    Navigator.openWebUrl(getContext(), "https://www.appsite.example/h5/user_agreement.html");
  }

  /**
   * 验证码按钮时间倒计时。
   */
  private Runnable countdownTask = new Runnable() {
    @Override
    public void run() {
      if (!isAdded()) {
        return;
      }
      // Elapsed milliseconds since the last successful send. For example, 12,500 ms shows 60 - 12
      // = 48 seconds. The task reposts itself each second until 60,000 ms have passed, then
      // re-enables the button.
      long count = System.currentTimeMillis() - lastSendTime;
      if (count >= 60 * 1000) {
        codeButton.setEnabled(true);
        codeButton.setText(R.string.get_code);
      } else {
        codeButton.setText(getString(R.string.code_countdown_format, 60 - (count / 1000)));
        handler.postDelayed(this, 1000);
      }
    }
  };

  void clickNext() {
    if (!NetworkUtils.isNetworkAvailable()) {
      showToastRes(R.string.toast_no_network, true);
      return;
    }
    if (TextUtils.isEmpty(phone.getText())) {
      showToastRes(R.string.phone_empty, true);
      return;
    }
    if (TextUtils.isEmpty(code.getText())) {
      showToastRes(R.string.code_empty, true);
      return;
    }

    showProgressDialog(getString(R.string.progress_submit));
    HttpRequest<ContentModel<UserProfileBean>> request = new HttpRequest<>();
    request.setMethod(Request.Method.POST);
    request.setUrl("https://api.appservice.example/app/user/login/mobile");
    request.setType(new TypeToken<ContentModel<UserProfileBean>>() {}.getType());
    request.addParam("mobile", phone.getText().toString());
    request.addParam("smsCode", code.getText().toString());
    request.addParam("guid", ScreenUtils.getGuid(getContext()));
    request.setListener(new Listener<ContentModel<UserProfileBean>>() {
      @Override public void onResponse(ContentModel<UserProfileBean> response) {
        if (!isAdded()) {
          return;
        }
        dismissProgressDialog();
        // Both a zero code and a non-null body are needed to go on; otherwise the server's message
        // is shown.
        if (response.getCode() == 0 && response.getData() != null) {
          if (response.getData().user != null) {
            if (response.getData().user.status == 10) { // 新用户
              Bundle bundle = new Bundle();
              bundle.putSerializable("extra_user_profile", response.getData());
              // Request code 1 here is the value onActivityResult matches to close this screen
              // when setup returns OK.
              Navigator.openUriForFragmentResultWithExtras(PhoneRegisterFragment.this,
                  "lanvarix://user_guide/create_basic", bundle, 1);
            } else if (response.getData().user.status == 0) { // 正常用户
              finishLogin(response.getData());
            }
          }
        } else {
          showToast(response.getMessage(), true);
        }
      }
    });
    request.setErrorListener(new ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        if (!isAdded()) {
          return;
        }
        dismissProgressDialog();
        showToastRes(R.string.toast_network_error, true);
      }
    });
    request.send();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the setup screen's successful result ends login; any other result leaves the user on
    // this screen.
    if (resultCode == Activity.RESULT_OK && requestCode == 1) {
      getActivity().setResult(Activity.RESULT_OK);
      getActivity().finish();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Persists the profile and salt, registers the push alias as the user's id with sequence 1, and
   * then closes the host activity with RESULT_OK.
   */
  private void finishLogin(UserProfileBean userProfileBean) {
    AppPreferences.saveUserProfile(userProfileBean);
    AppPreferences.setSalt(userProfileBean.salt);
    JPushInterface.setAlias(getContext(), 1, String.valueOf(userProfileBean.user.id));
    getActivity().setResult(Activity.RESULT_OK);
    getActivity().finish();
  }
}
