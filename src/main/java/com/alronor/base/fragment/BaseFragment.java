/*
 * Base for the app's fragments. onCreateView inflates getLayoutId() and binds ButterKnife views,
 * and onDestroyView closes the progress dialog and unbinds them. onCreate and onDestroy register
 * and unregister with the default EventBus only when a subclass declares @Subscribe methods.
 * onResume and onPause report the page to MobclickAgent under its class simple name, unless a
 * subclass turns tracking off. A permission request keeps its code and callback in fields until
 * onRequestPermissionsResult runs the callback once, and the arg helpers fall back to null or a
 * default when there are no arguments.
 */
package com.alronor.base.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alronor.base.view.LoadingDialog;
import com.lanvarix.android.R;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 所有 Fragment 的父类
 * <p>
 * 加载布局并绑定视图，有 @Subscribe 方法的子类自动注册 EventBus，提供提示、进度框、参数读取和页面统计。
 */
public abstract class BaseFragment extends Fragment {
    /**
     * 由 getLayoutId() 加载的根视图
     */
    protected View rootView;

    /**
     * Set in onCreateView; onDestroyView unbinds it, which assumes super.onCreateView ran for this
     * instance.
     */
    private Unbinder unbinder;
    /**
     * Created on the first showProgressDialog and reused afterwards, so text updates go to the
     * same dialog.
     */
    private LoadingDialog progressDialog;
    /**
     * Remembers whether register ran, so onDestroy unregisters only what was registered.
     */
    private boolean eventBusRegistered;
    /**
     * -1 until a request goes out; onRequestPermissionsResult ignores results whose code doesn't
     * match.
     */
    private int permissionRequestCode = -1;
    /**
     * Cleared before it runs, so one grant result runs it at most once.
     */
    private Runnable permissionGrantedAction;

    /**
     * 布局文件ID
     */
    protected abstract int getLayoutId();

    /**
     * 返回键是否已被页面处理，默认为否，由 Activity 继续处理
     */
    public boolean isFinishable() {
        return false;
    }

    /**
     * 是否统计页面，默认统计
     */
    protected boolean isPageTrackingEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the whole life, so pages that are hidden still get their events.
        if (hasSubscriberMethods()) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed before the view goes, so the dialog doesn't outlive the screen that showed it.
        dismissProgressDialog();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end use the same class name so the analytics pair matches; an override of
        // isPageTrackingEnabled must return the same value in both.
        if (isPageTrackingEnabled()) {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isPageTrackingEnabled()) {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }

    /**
     * EventBus refuses to register a class without @Subscribe methods.
     */
    private boolean hasSubscriberMethods() {
        // Walks from the runtime class up to, but not including, BaseFragment. getDeclaredMethods
        // also returns private methods, so private @Subscribe methods count.
        for (Class<?> c = getClass(); c != null && c != BaseFragment.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void showToast(String text, boolean isShort) {
        Context context = getContext();
        // A late network answer may arrive after the page left its activity.
        if (context == null) return;
        Toast.makeText(context, text, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public void showToastRes(int resId, boolean isShort) {
        Context context = getContext();
        if (context == null) return;
        showToast(context.getString(resId), isShort);
    }

    /**
     * 显示进度框，已显示时只更新文字
     */
    public void showProgressDialog(String text) {
        // Without a context no dialog can be built, so the call does nothing.
        if (getContext() == null) return;
        if (progressDialog == null) {
            // The dialog stays tied to the context of the first show.
            progressDialog = new LoadingDialog(getContext(), R.style.ProgressDialogEx);
        }
        progressDialog.setLoadText(text);
        progressDialog.show();
    }

    /**
     * 更新已显示的进度框文字
     */
    public void updateProgressDialog(String text) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setLoadText(text);
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void hideProgressDialog() {
        dismissProgressDialog();
    }

    /**
     * 权限都已授予时立即执行 granted，否则先申请，全部授予后再执行；被拒绝时提示。
     */
    public void requestPermissionsThen(List<String> permissions, int requestCode, Runnable granted) {
        // Collects only the permissions not yet granted; an empty input list runs granted at once.
        // checkSelfPermission gets getContext(), so the fragment must be attached.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            granted.run();
            return;
        }
        // A later request replaces the stored code and action, so only the newest pending callback
        // can run.
        permissionRequestCode = requestCode;
        permissionGrantedAction = granted;
        requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != permissionRequestCode || permissionGrantedAction == null) return;
        Runnable action = permissionGrantedAction;
        permissionGrantedAction = null;
        // Any single denial shows a toast and drops the action; for example, results {GRANTED,
        // DENIED} run nothing.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                showToastRes(R.string.perm_not_granted, true);
                return;
            }
        }
        // An empty result array runs nothing either.
        if (grantResults.length > 0) action.run();
    }

    public boolean hasArg(String key) {
        return getArguments() != null && getArguments().containsKey(key);
    }

    public String getStringArg(String key) {
        return getArguments() == null ? null : getArguments().getString(key);
    }

    public int getIntArg(String key) {
        // Missing arguments or a missing key give 0.
        return getIntArgOrDefault(key, 0);
    }

    public int getIntArgOrDefault(String key, int defaultValue) {
        return getArguments() == null ? defaultValue : getArguments().getInt(key, defaultValue);
    }

    public long getLongArg(String key) {
        // Bundle.getLong gives 0 when the key is absent, the same as when there are no arguments.
        return getArguments() == null ? 0L : getArguments().getLong(key);
    }

    public boolean getBooleanArg(String key, boolean defaultValue) {
        return getArguments() == null ? defaultValue : getArguments().getBoolean(key, defaultValue);
    }

    public Serializable getSerializableArg(String key) {
        return getArguments() == null ? null : getArguments().getSerializable(key);
    }

    public List<String> getStringListArg(String key) {
        return getArguments() == null ? null : getArguments().getStringArrayList(key);
    }
}
