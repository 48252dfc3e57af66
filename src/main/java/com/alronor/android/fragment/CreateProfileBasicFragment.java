/*
 * Collects a user's basic profile (avatar, nickname, gender, signature, birthday, city),
 * pre-filled from a serialized profile argument, and posts it to the profile update endpoint.
 * Choosing an avatar takes two activity results: a gallery pick (request 1) is copied to a cache
 * file and handed to a crop activity (request 2), whose output becomes avatarPath. On finish, a
 * non-empty avatarPath goes token request, then upload, then submitProfile with the uploaded URL;
 * without one, submitProfile runs straight away. The three parallel city lists load from an asset
 * on the first city tap and are reused after that.
 */
package com.alronor.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.picker.builder.OptionsPickerBuilder;
import app.picker.builder.TimePickerBuilder;
import app.picker.listener.OnOptionsSelectListener;
import app.picker.listener.OnTimeSelectListener;
import app.picker.view.OptionsPickerView;
import app.picker.view.TimePickerView;
import app.resources.base.network.HttpRequest;
import app.resources.util.ListUtils;
import app.resources.base.util.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.alronor.android.bean.CityJsonBean;
import com.alronor.android.bean.QiniuTokenBean;
import com.alronor.android.bean.UserProfileBean;
import com.alronor.android.dialog.ChooseGenderDialog;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.upload.UploadConfig;
import com.alronor.android.util.AssetFileReader;
import com.alronor.android.util.FileUtils;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.KeyboardUtils;
import com.alronor.android.util.TimeUtils;
import com.alronor.base.fragment.BaseFragment;
import com.alronor.base.model.ContentModel;
import com.lanvarix.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The generated binder assigns the view fields and routes row taps to the click methods, so the
 * view fields are null before binding and after unbind.
 */
public class CreateProfileBasicFragment extends BaseFragment {
    /**
     * Package-private so the binder in the same package can assign it.
     */
    ImageView avatar;
    EditText nickView;
    ImageView genderIconView;
    TextView genderTextView;
    EditText signatureView;
    EditText birthdayView;
    EditText cityView;

    /**
     * Read from the fragment arguments in onViewCreated. requestUploadToken and submitProfile take
     * uid, token and salt from it, so both need it and its user to be non-null.
     */
    private UserProfileBean profile;
    /**
     * Where the crop activity writes its output. It is set just before the crop intent starts and
     * read when request 2 returns.
     */
    private File cropFile;
    /**
     * Set only by a successful crop result. clickFinishButton uses it to decide whether an upload
     * comes before the submit.
     */
    private String avatarPath;
    /**
     * Starts at -1. showGender stores any value it receives, but it only draws 0 and 1.
     */
    private int gender = -1;
    /**
     * -1 means no birthday has been picked. In that case the picker opens at the current time and
     * submitProfile substitutes its default.
     */
    private long birthdayMillis = -1;

    /**
     * The dialog reports the chosen value here, and showGender updates both the field and the row
     * display.
     */
    private ChooseGenderDialog.GenderListener genderListener = new ChooseGenderDialog.GenderListener() {
        @Override
        public void onGenderSelected(int gender) {
            showGender(gender);
        }
    };

    /**
     * Parallel picker data: provinces[i] owns cityNames[i][j] and districtNames[i][j][k].
     * loadCityData fills all three in one pass, so index i means the same province in each list.
     */
    private List<CityJsonBean> provinces = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> districtNames = new ArrayList<>();

    /**
     * Turns the city text, written as "province city district" by showCityPicker, back into picker
     * indexes. Matching stops at the first level that fails, so the result has 0 to 3 entries. For
     * example, "P C X", where X is not a district of C, gives [i, j]. Empty text gives an empty
     * list.
     */
    private List<Integer> parseCityIndexes() {
        List<Integer> indexes = new ArrayList<>();
        String text = cityView.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            String[] items = text.split(" ");
            if (items.length > 0) {
                int province = -1;
                // Provinces are matched by name with a linear scan; cities and districts use
                // indexOf on the parallel lists.
                for (int i = 0; i < provinces.size(); ++i) {
                    if (TextUtils.equals(provinces.get(i).getName(), items[0])) {
                        indexes.add(i);
                        province = i;
                        break;
                    }
                }
                // A city is looked up only under a matched province, and a district only under a
                // matched city.
                if (province >= 0 && items.length > 1) {
                    int city = cityNames.get(province).indexOf(items[1]);
                    if (city >= 0) {
                        indexes.add(city);
                        if (items.length > 2) {
                            int district = districtNames.get(province).get(city).indexOf(items[2]);
                            if (district >= 0) {
                                indexes.add(district);
                            }
                        }
                    }
                }
            }
        }
        return indexes;
    }

    /**
     * Appends to cityNames and districtNames without clearing them, so it depends on clickCityLine
     * calling it only while provinces is empty. If parsing yields nothing, all three lists stay
     * empty and the next city tap tries again.
     */
    private void loadCityData() {
        AssetFileReader reader = new AssetFileReader();
        String cityJson = reader.readAssetFile(getContext(), "province.json");
        provinces = parseCityJson(cityJson);
        for (int i = 0; i < provinces.size(); ++i) {
            ArrayList<String> cityNameItem = new ArrayList<>();
            ArrayList<ArrayList<String>> districtNameItem = new ArrayList<>();
            for (int j = 0; j < provinces.get(i).getCityList().size(); ++j) {
                cityNameItem.add(provinces.get(i).getCityList().get(j).getName());
                ArrayList<String> districts = new ArrayList<>();
                // Copies each city's area names into a new list owned by the picker data.
                districts.addAll(provinces.get(i).getCityList().get(j).getArea());
                districtNameItem.add(districts);
            }
            cityNames.add(cityNameItem);
            districtNames.add(districtNameItem);
        }
    }

    /**
     * Opens the progress dialog that stays up through upload and submit. Only the failure paths
     * here dismiss it; on success, control passes to uploadAvatar.
     */
    private void requestUploadToken() {
        showProgressDialog(getString(R.string.progress_submit));

        HttpRequest<ContentModel<QiniuTokenBean>> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/api/qiniu/common/token");

        request.addParam("uid", String.valueOf(profile.user.id));
        request.addParam("token", profile.token);
        request.addParam("salt", profile.salt);

        request.setType(new TypeToken<ContentModel<QiniuTokenBean>>() {}.getType());

        request.setListener(new Response.Listener<ContentModel<QiniuTokenBean>>() {
            @Override
            public void onResponse(ContentModel<QiniuTokenBean> model) {
                // Callbacks can arrive after the fragment is detached, when getString and the
                // dialog helpers can no longer run.
                if (!isAdded()) {
                    return;
                }
                // Success needs code 0, data and a non-empty token. Anything else shows the
                // server's message.
                if (model.getCode() == 0 && model.getData() != null
                        && !TextUtils.isEmpty(model.getData().token)) {
                    uploadAvatar(model.getData());
                } else {
                    dismissProgressDialog();
                    showToast(model.getMessage(), true);
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();
                showToastRes(R.string.toast_network_error, true);
            }
        });

        request.send();
    }

    /**
     * The selection becomes "province city district", and an empty list at a level leaves that
     * part empty. For example, a city with no districts gives "P C ", which parseCityIndexes
     * splits back into two items because trailing empty strings are dropped.
     */
    private void showCityPicker() {
        OptionsPickerBuilder options = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int province, int city, int district, View v) {
                String provinceText = "";
                // Size checks keep the callback from indexing into lists that stayed empty when
                // the asset failed to parse.
                if (provinces.size() > 0) {
                    provinceText = provinces.get(province).getPickerViewText();
                }
                String cityText = "";
                if (cityNames.size() > 0 && cityNames.get(province).size() > 0) {
                    cityText = cityNames.get(province).get(city);
                }
                String districtText = "";
                if (cityNames.size() > 0 && districtNames.get(province).size() > 0
                        && districtNames.get(province).get(city).size() > 0) {
                    districtText = districtNames.get(province).get(city).get(district);
                }
                String text = provinceText + " " + cityText + " " + districtText;
                cityView.setText(text);
            }
        });
        options.setCancelColor(0xFF999EAA);
        options.setSubmitColor(0xFF303136);

        OptionsPickerView pickerView = options.build();
        pickerView.setPicker(provinces, cityNames, districtNames);
        // Preselect the entries matching the city text already shown
        List<Integer> indexes = parseCityIndexes();
        // Passes as many indexes as were matched. For example, [3, 0] selects province 3 and city
        // 0 and passes no district index.
        if (indexes.size() >= 3) {
            pickerView.setSelectOptions(indexes.get(0), indexes.get(1), indexes.get(2));
        } else if (indexes.size() >= 2) {
            pickerView.setSelectOptions(indexes.get(0), indexes.get(1));
        } else if (indexes.size() >= 1) {
            pickerView.setSelectOptions(indexes.get(0));
        }
        pickerView.show();
    }

    /**
     * Asks for storage read and write permission under request code 10. The runnable opens the
     * gallery with request code 1, which onActivityResult treats as a picked image.
     */
    void clickAvatar() {
        requestPermissionsThen(ListUtils.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), 10, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        });
    }

    void clickNickLine() {
        nickView.requestFocus();
        KeyboardUtils.showKeyboard(nickView);
    }

    /**
     * Hides the nickname keyboard so the dialog isn't covered. The dialog opens with the current
     * gender, and the choice returns through genderListener.
     */
    void clickGenderLine() {
        KeyboardUtils.hideKeyboard(nickView);
        ChooseGenderDialog dialog = new ChooseGenderDialog(getContext(), gender, genderListener);
        dialog.show();
    }

    void clickSignatureLine() {
        signatureView.requestFocus();
        KeyboardUtils.showKeyboard(signatureView);
    }

    /**
     * Limits the picker to 1940-01-01 through 2017-01-01 and shows only the year, month and day
     * columns, the first three flags in setType. It opens at the stored birthday if there is one,
     * otherwise now.
     */
    void clickBirthdayLine() {
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.set(1940, Calendar.JANUARY, 1, 0, 0, 0);
        endDate.set(2017, Calendar.JANUARY, 1, 0, 0, 0);

        KeyboardUtils.hideKeyboard(nickView);
        TimePickerBuilder options = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Keeps the exact millis so reopening the picker and submitting use the same date
                // as the text shown.
                birthdayMillis = date.getTime();
                birthdayView.setText(TimeUtils.formatDisplayDate(date));
            }
        });
        options.setType(new boolean[] {true, true, true, false, false, false});
        options.setCancelColor(0xFF999EAA);
        options.setSubmitColor(0xFF303136);
        options.setSubmitText(getString(R.string.done));
        options.setDateRange(startDate, endDate);
        TimePickerView picker = options.build();
        Calendar defaultValue = Calendar.getInstance();
        if (birthdayMillis != -1) {
            defaultValue.setTimeInMillis(birthdayMillis);
        }
        picker.setDate(defaultValue);
        picker.show();
    }

    /**
     * Loads the city data lazily on the first tap; later taps reuse the filled lists.
     */
    void clickCityLine() {
        if (provinces.size() == 0) {
            loadCityData();
        }
        showCityPicker();
    }

    /**
     * Checks run in order (network, nickname, gender), and the first failure shows its toast and
     * stops.
     */
    void clickFinishButton() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showToastRes(R.string.toast_no_network, true);
            return;
        }

        if (TextUtils.isEmpty(nickView.getText())) {
            showToastRes(R.string.nick_empty, true);
            return;
        }

        // 100 marks a gender that has not been chosen
        if (gender == 100) {
            showToastRes(R.string.gender_empty, true);
            return;
        }

        // With an avatar, the chain is requestUploadToken, then uploadAvatar, then
        // submitProfile(url). Without one, submitProfile(null) sends no imageUrl.
        if (!TextUtils.isEmpty(avatarPath)) {
            requestUploadToken();
        } else {
            submitProfile(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_profile_basic;
    }

    /**
     * Ignores every result except RESULT_OK. Any exception in the pick branch is printed and
     * dropped, which leaves avatarPath unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                try {
                    // Resolves the gallery URI to a file path through the DATA column of the media
                    // store.
                    Uri uri = data.getData();
                    String[] proj = { MediaStore.Images.Media.DATA };
                    Cursor cursor = getContext().getContentResolver().query(uri, proj, null, null,
                            null);
                    cursor.moveToFirst();
                    String path = cursor.getString(cursor.getColumnIndex(proj[0]));
                    cursor.close();

                    // Copies the image into the app cache so it can be shared through this app's
                    // FileProvider authority, the package name plus ".fileprovider". The grant
                    // flags let the crop activity read the URI.
                    File file = FileUtils.getCacheFile("" + System.currentTimeMillis());
                    FileUtils.copyFile(new File(path), file);
                    Uri fileUri = FileProvider.getUriForFile(getContext(),
                            getActivity().getPackageName() + ".fileprovider", file);

                    // Both cache file names come from the current time in milliseconds. The crop
                    // output is fixed at a 1:1 aspect and 600 by 600 pixels.
                    cropFile = FileUtils.getCacheFile("" + System.currentTimeMillis());
                    Intent cropIntent = new Intent("com.android.camera.action.CROP");
                    cropIntent.setDataAndType(fileUri, "image/*");
                    cropIntent.putExtra("crop", "true");
                    cropIntent.putExtra("aspectX", 1);
                    cropIntent.putExtra("aspectY", 1);
                    cropIntent.putExtra("outputX", 600);
                    cropIntent.putExtra("outputY", 600);
                    cropIntent.putExtra("output", Uri.fromFile(cropFile));
                    cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(cropIntent, 2);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 2) {
                // Request 2 is the crop result. Its file becomes the upload source and is
                // previewed in the avatar view.
                avatarPath = cropFile.getPath();
                GlideUtils.loadFileImage(getContext(), cropFile, avatar);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The profile comes from the "extra_user_profile" argument. Without it, or without a user,
        // the fields stay blank and gender stays -1.
        profile = (UserProfileBean) getSerializableArg("extra_user_profile");
        if (profile != null && profile.user != null) {
            showGender(profile.user.sex);
            GlideUtils.loadImage(getContext(), profile.user.imageUrl, avatar);
            if (!TextUtils.isEmpty(profile.user.nickname)) {
                nickView.setText(profile.user.nickname);
            }
            // Puts the cursor at the end of any prefilled nickname.
            nickView.setSelection(nickView.getText().length());
            if (!TextUtils.isEmpty(profile.user.brief)) {
                signatureView.setText(profile.user.brief);
            }
            // Converts the stored birth string to millis so the picker opens on it and an
            // unchanged value is sent back as is.
            if (!TextUtils.isEmpty(profile.user.birth)) {
                Date date = TimeUtils.parseDate(profile.user.birth);
                birthdayMillis = date.getTime();
                birthdayView.setText(TimeUtils.formatDisplayDate(date));
            }
            if (!TextUtils.isEmpty(profile.user.city)) {
                cityView.setText(profile.user.city);
            }
        }
    }

    /**
     * Stores the value even when it is neither 0 nor 1; in that case the icon and text keep
     * whatever they showed before.
     */
    private void showGender(int gender) {
        this.gender = gender;
        if (gender == 0) {
            genderIconView.setImageResource(R.drawable.ic_female_normal);
            genderTextView.setText(R.string.female);
        } else if (gender == 1) {
            genderIconView.setImageResource(R.drawable.ic_male_normal);
            genderTextView.setText(R.string.male);
        }
    }

    /**
     * Ends the chain started in clickFinishButton. imageUrl is null when no new avatar was
     * uploaded.
     */
    private void submitProfile(String imageUrl) {
        showProgressDialog(getString(R.string.progress_submit));
        // Default birthday (start of the year 2000) when none was picked
        if (birthdayMillis == -1) {
            birthdayMillis = 946702985000L;
        }

        HttpRequest<ContentModel<Boolean>> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/api/user/update");

        request.setType(new TypeToken<ContentModel<Boolean>>() {}.getType());

        request.addParam("uid", String.valueOf(profile.user.id));
        request.addParam("token", profile.token);
        request.addParam("salt", profile.salt);
        request.addParam("nickname", nickView.getText().toString());
        request.addParam("sex", String.valueOf(gender));
        request.addParam("brief", signatureView.getText().toString());
        request.addParam("birth", TimeUtils.formatDate(new Date(birthdayMillis)));
        request.addParam("city", cityView.getText().toString());

        request.setListener(new Response.Listener<ContentModel<Boolean>>() {
            @Override
            public void onResponse(ContentModel<Boolean> data) {
                if (!isAdded()) {
                    return;
                }

                // This is the last step of the chain, so the dialog is dismissed on every attached
                // response.
                dismissProgressDialog();
                // Success needs code 0 and a data value of true. The local profile is then updated
                // with the same values that were sent, saved, posted on the default EventBus, and
                // the activity finishes with RESULT_OK.
                if (data.getCode() == 0 && data.getData() != null && data.getData()) {
                    profile.user.nickname = nickView.getText().toString();
                    profile.user.sex = gender;
                    profile.user.brief = signatureView.getText().toString();
                    profile.user.birth = TimeUtils.formatDate(new Date(birthdayMillis));
                    profile.user.city = cityView.getText().toString();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        profile.user.imageUrl = imageUrl;
                    }

                    AppPreferences.saveUserProfile(profile);
                    AppPreferences.setSalt(profile.salt);

                    EventBus.getDefault().post(profile);

                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    showToast(data.getMessage(), true);
                }
            }
        });

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();
                showToastRes(R.string.toast_network_error, true);
            }
        });

        // Added after the listeners but before send, and only when non-empty, so the request
        // leaves the field out when there is no new avatar.
        if (!TextUtils.isEmpty(imageUrl)) {
            request.addParam("imageUrl", imageUrl);
        }

        request.send();
    }

    /**
     * Converts each element of the JSON array with Gson. Any exception ends parsing and returns
     * the beans collected so far, so a malformed array gives an empty list and a non-object
     * element stops parsing at that point.
     */
    public ArrayList<CityJsonBean> parseCityJson(String result) {
        ArrayList<CityJsonBean> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                CityJsonBean bean = gson.fromJson(item.toString(), CityJsonBean.class);
                items.add(bean);
            }
        } catch (Exception e) {
        }

        return items;
    }

    /**
     * Uploads the cropped file with the fetched token while the existing progress dialog shows a
     * percentage. For example, a progress of 0.42 displays 42. On success it passes the image URL
     * to submitProfile.
     */
    private void uploadAvatar(QiniuTokenBean token) {
        UploadManager uploadManager = UploadConfig.createUploadManager();
        // Of the options, only the progress handler is set; the other arguments are null or false.
        UploadOptions opt = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                if (!isAdded()) {
                    return;
                }
                updateProgressDialog(getString(R.string.upload_progress_single, (int) (percent
                        * 100)));
            }
        }, null);

        // Passes no key and reads the stored key back from the response. With domain "d" and key
        // "k", the submitted URL is "d/k".
        uploadManager.put(avatarPath, null, token.token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                if (!isAdded()) {
                    return;
                }
                if (info.isOK()) {
                    try {
                        submitProfile(token.domain + "/" + res.getString("key"));
                    } catch (JSONException e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                    }
                } else {
                    dismissProgressDialog();
                    showToastRes(R.string.toast_upload_failed, true);
                }
            }
        }, opt);
    }
}
