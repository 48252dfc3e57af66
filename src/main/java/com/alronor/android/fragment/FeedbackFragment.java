/*
 * Shows a feedback text box whose hint is fetched from the server and whose text is posted to the
 * feedback endpoint when the toolbar's submit item is chosen. A text watcher enables or disables
 * that item as the box becomes non-empty or empty, which needs the host activity to be a
 * ToolbarActivity. On submit a progress dialog is shown, and both reply paths dismiss it. Success
 * closes the activity, a server error shows the server's message, and a network failure shows a
 * fixed toast.
 */
package com.alronor.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.util.KeyboardUtils;
import com.alronor.base.activity.ToolbarActivity;
import com.alronor.base.fragment.BaseFragment;
import com.alronor.base.model.BaseModel;
import com.alronor.base.model.ContentModel;
import com.lanvarix.android.R;

import app.resources.base.network.HttpRequest;

public class FeedbackFragment extends BaseFragment {
  EditText commentView;

  private TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      // Do nothing.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Do nothing.
    }

    // This runs after every edit, so deleting the last character disables submit at once; the cast
    // fails if the host is not a ToolbarActivity.
    @Override
    public void afterTextChanged(Editable s) {
      ((ToolbarActivity) getActivity()).setMenuItemEnabled(R.id.submit, s.length() > 0);
    }
  };

  private void loadHint() {
    HttpRequest<ContentModel<String>> httpRequest = new HttpRequest<>();
    httpRequest.setMethod(Request.Method.POST);
    httpRequest.setUrl("https://api.service.example/huotui/feedback/hint");
    httpRequest.setType(new TypeToken<ContentModel<String>>() {}.getType());
    // The box's current text is sent under the webview key; loadHint runs from onViewCreated,
    // right after the watcher is attached.
    httpRequest.addParam("webview", commentView.getText().toString());
    httpRequest.setListener(new Response.Listener<ContentModel<String>>() {
      @Override
      public void onResponse(ContentModel<String> contentModel) {
        if (!isAdded()) {
          return;
        }
        // An empty hint, a non-zero code and a network error all fall back to the local
        // input_feedback string, so the box always gets a hint once a reply or error arrives.
        if (contentModel.getCode() == 0 && !TextUtils.isEmpty(contentModel.getData())) {
          setHint(contentModel.getData());
        } else {
          setHint(getString(R.string.input_feedback));
        }
      }
    });
    httpRequest.setErrorListener(new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        if (!isAdded()) {
          return;
        }
        setHint(getString(R.string.input_feedback));
      }
    });
    httpRequest.send();
  }

  private void setHint(String hint) {
    SpannableString ss = new SpannableString(hint);
    // The true flag makes 15 a size in dip, and the span covers the whole hint, so the hint is
    // drawn at that size whatever the box's own text size is.
    AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(15, true);
    ss.setSpan(sizeSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    commentView.setHint(ss);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_feedback;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.submit) {
      // The length is checked again here; an empty box only gets a toast and no request is sent.
      if (commentView.length() > 0) {
        KeyboardUtils.hideKeyboard(commentView);

        showProgressDialog(getString(R.string.progress_submit));
        HttpRequest<BaseModel> httpRequest = new HttpRequest<>();
        httpRequest.setMethod(Request.Method.POST);
        httpRequest.setUrl("https://api.service.example/huotui/feedback/add");
        httpRequest.setType(new TypeToken<BaseModel>() {}.getType());
        httpRequest.addParam("content", commentView.getText().toString());
        httpRequest.setListener(new Response.Listener<BaseModel>() {
          @Override
          public void onResponse(BaseModel baseModel) {
            if (!isAdded()) {
              return;
            }
            dismissProgressDialog();
            if (baseModel.getCode() == 0) {
              showToastRes(R.string.toast_submit_success, true);
              getActivity().finish();
            } else {
              showToast(baseModel.getMessage(), true);
            }
          }
        });
        httpRequest.setErrorListener(new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            if (!isAdded()) {
              return;
            }
            dismissProgressDialog();
            showToastRes(R.string.toast_network_error, true);
          }
        });
        httpRequest.send();
      } else {
        showToastRes(R.string.toast_input_feedback, true);
      }
      // Returning true marks the submit item as handled whether or not a request went out.
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    commentView.addTextChangedListener(textWatcher);
    loadHint();
  }
}
