/*
 * Shows one author's released articles using the recommend feed's list, reply and exposure
 * handling. It picks the logged-in or anonymous endpoint and parses a plain content page with an
 * ordinary DataLoader. It adds the author identity from the fragment arguments to every request's
 * parameters.
 */
package com.alronor.android.fragment;

import app.resources.core.network.DataLoader;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.storage.AppPreferences;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;

import java.lang.reflect.Type;
import java.util.Map;

public class AuthorArticlesFragment extends RecommendFeedFragment {
    @Override
    protected String getPageUrl() {
        if (AppPreferences.isLoggedIn()) {
            return "https://api.feedapp.example/huotui/api/author/release/article/list";
        } else {
            return "https://api.feedapp.example/huotui/anon/author/release/article/list";
        }
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ContentModel<ContentBean<UgcFeedBean>>>() {
        }.getType();
    }

    @Override
    protected DataLoader createDataLoader() {
        return new DataLoader<>(getPageUrl(),
                getResponseType(), this, this);
    }

    @Override
    public Map<String, String> getRequestParams(boolean refresh) {
        // Starts from the parent's parameters so the shared fields stay. It then adds only the
        // arguments that were actually passed, so a missing argument leaves its key out rather
        // than sending an empty value.
        Map<String, String> params = super.getRequestParams(refresh);

        if (hasArg("extra_person_id")) {
            params.put(
                    "userId", getStringArg("extra_person_id"));
        }

        if (hasArg("extra_user_type")) {
            // The user type is stored as an int argument and sent as its decimal string, so 2
            // becomes "2".
            params.put("userType", String.valueOf(getIntArg("extra_user_type")));
        }

        if (hasArg("extra_user_key")) {
            params.put("userKey", getStringArg("extra_user_key"));
        }

        return params;
    }
}
