/*
 * Gives every activity the same setup and teardown. onCreate inflates getLayoutId, binds annotated
 * views, colors the status bar if asked, and registers with the default EventBus so that a posted
 * FinishEvent closes the activity. Lifecycle hooks report resume and pause to MobclickAgent and
 * pass activity results to ShareManager. onDestroy undoes the registration, dismisses the loading
 * dialog and releases the bindings. Subclasses change the layout or the status bar by overriding
 * the two hooks, which onCreate calls before the views exist.
 */
package com.alronor.base.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.alronor.android.share.ShareManager;
import com.alronor.base.event.FinishEvent;
import com.alronor.base.view.LoadingDialog;
import com.lanvarix.android.R;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 所有 Activity 的父类
 * <p>
 * 设置布局并绑定视图，注册 EventBus（收到 FinishEvent 时关闭页面），提供提示和进度框。
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Holds the bindings made in onCreate; onDestroy unbinds them, which clears the bound fields.
     */
    private Unbinder unbinder;
    /**
     * Created by the first showProgress and reused after that.
     */
    private LoadingDialog progressDialog;

    /**
     * 布局文件ID，默认布局只有一个 frame_container 容器
     */
    protected int getLayoutId() {
        return R.layout.activity_base;
    }

    /**
     * 是否给状态栏着色，不着色的页面自己设置状态栏
     */
    protected boolean shouldTintStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        // Subclasses use their bound views right after super.onCreate returns.
        unbinder = ButterKnife.bind(this);

        // setStatusBarColor exists from Lollipop on; older devices keep the bar color from the
        // theme.
        if (shouldTintStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        // EventBus requires at least one @Subscribe method in a registered class, and
        // onMessageEvent provides it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops a FinishEvent from reaching an activity that is already being
        // torn down.
        EventBus.getDefault().unregister(this);
        // Dismissing here keeps a dialog that is still showing from outliving the activity's
        // window.
        hideProgress();
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ and Weibo answer a share through the result of the activity that opened the dialog.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FinishEvent event) {
        finish();
    }

    public void showToast(String text, boolean isShort) {
        Toast.makeText(this, text, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public void showToastRes(int resId, boolean isShort) {
        showToast(getString(resId), isShort);
    }

    /**
     * 显示进度框，已显示时只更新文字
     */
    public void showProgress(String text) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.ProgressDialogEx);
        }
        progressDialog.setLoadText(text);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
