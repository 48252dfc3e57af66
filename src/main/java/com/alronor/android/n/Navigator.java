package com.alronor.android.n;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.net.URLEncoder;

/**
 * 导航
 */
public class Navigator {

    public static void openUri(final Context context, final String uriString) {
        try {
            Intent intent = new Intent();
            Uri uri = Uri.parse(uriString);
            intent.setData(uri);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openWebUrl(final Context context, final String webUrl) {
        openUri(context, String.format("lanvarix://web?url=%1$s", URLEncoder.encode(webUrl)));
    }

    public static void openUriWithExtras(final Context context, final String uriString, final Bundle extras) {
        try {
            Intent intent = new Intent();
            Uri uri = Uri.parse(uriString);
            intent.setData(uri);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtras(extras);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUriForResult(final Activity activity, final String uriString, final int requestCode) {
        try {
            Intent intent = new Intent();
            Uri uri = Uri.parse(uriString);
            intent.setData(uri);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUriForResultWithExtras(final Activity activity, final String uriString, final Bundle extras, final int requestCode) {
        try {
            Intent intent = new Intent();
            Uri uri = Uri.parse(uriString);
            intent.setData(uri);
            intent.putExtras(extras);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUriForFragmentResult(final Fragment fragment, final String uriString, final int requestCode) {
        Intent intent = new Intent();
        Uri uri = Uri.parse(uriString);
        intent.setData(uri);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openUriForFragmentResultWithExtras(final Fragment fragment, final String uriString, final Bundle extras, final int requestCode) {
        Intent intent = new Intent();
        Uri uri = Uri.parse(uriString);
        intent.setData(uri);
        intent.putExtras(extras);
        fragment.startActivityForResult(intent, requestCode);
    }
}
