/*
 * Keeps one TabHomeFragment in frame_container for the life of the activity. onCreate reuses the
 * fragment the FragmentManager restored, or creates one with the intent's path. onNewIntent
 * forwards later paths and tab queries to it, and onBackPressed lets it take the back key first.
 * The first onCreate in a process also starts the device-data upload through the application's
 * flags.
 */
package com.alronor.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alronor.android.AlronorApplication;
import com.alronor.android.fragment.TabHomeFragment;
import com.alronor.base.activity.BaseActivity;
import com.lanvarix.android.R;

/**
 * 首页：启动页，也是 lanvarix://home/index、/discovery、/message、/me 的宿主
 * <p>
 * 页面是 TabHomeFragment，参数 extra_path 取 URI 的路径（直接启动时为 /index）；新的 home URI
 * 到来时切到它的标签页，查询参数 tab 选中其中的子标签。
 */
public class MainActivity extends BaseActivity {

    private TabHomeFragment tabHomeFragment;

    @Override
    public void onBackPressed() {
        // 返回键先交给当前标签页处理
        if (!tabHomeFragment.isFinishable()) {
            // When isFinishable() returns true, the activity does not go back.
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first home of this process uploads the device data.
        AlronorApplication application = AlronorApplication.get();
        if (application.isFirstLaunch()) {
            // The flag is cleared before the upload, so a second MainActivity in the same process
            // skips it.
            application.setFirstLaunch(false);
            application.tryUploadDeviceData();
        }

        if (savedInstanceState != null) {
            // After a restore the FragmentManager has already re-added the fragment, so it is
            // looked up instead of replaced; a new one is created only if the lookup finds
            // nothing.
            tabHomeFragment = (TabHomeFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        }
        if (tabHomeFragment == null) {
            Bundle args = new Bundle();
            args.putString("extra_path", getPath(getIntent()));
            tabHomeFragment = new TabHomeFragment();
            tabHomeFragment.setArguments(args);

            // commitAllowingStateLoss lets the commit go ahead even after state has been saved,
            // though the change is lost if the activity is then killed before it is applied.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_container, tabHomeFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent() calls return this newest intent.
        setIntent(intent);

        // A plain start of the running home keeps the tab it shows.
        Uri uri = intent.getData();
        if (uri != null) {
            tabHomeFragment.navigateTo(getPath(intent), uri.getQueryParameter("tab"));
        }
    }

    private static String getPath(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        String path = uri == null ? null : uri.getPath();
        // A missing URI, a missing path and an empty path all fall back to /index.
        return TextUtils.isEmpty(path) ? "/index" : path;
    }
}
