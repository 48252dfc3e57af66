/*
 * Composes and publishes a post made of text with emoji, media picked on a chooser screen or from
 * favourite images, a voice clip recorded by holding a button, vote options, topics and an
 * anonymous flag. The emoji, favourite-image and record panels are toggled against each other and
 * the keyboard, each toggle calling hideAllPanels first. Holding the record button starts the
 * speech recognizer, which saves raw audio to a PCM file and inserts its final text at the cursor;
 * on release the PCM is wrapped into a WAV clip. Publishing hands the selected media and the clip
 * to MediaUploader, whose onUploadComplete callback sends the POST. Request codes 1, 2 and 3 route
 * chooser, favourite-image and topic results through onActivityResult.
 */
package com.alronor.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.RecogResult;
import com.baidu.aip.asrwakeup3.core.recog.listener.IRecogListener;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.adapter.MediaGridAdapter;
import com.alronor.android.bean.AudioMetaBean;
import com.alronor.android.bean.FavImageBean;
import com.alronor.android.bean.ImageMetaBean;
import com.alronor.android.bean.MediaBean;
import com.alronor.android.bean.VideoMetaBean;
import com.alronor.android.dialog.VoteFormDialog;
import com.alronor.android.imageupload.EmojiController;
import com.alronor.android.imageupload.FavImagePanel;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.upload.MediaUploader;
import com.alronor.android.util.AudioConverter;
import com.alronor.android.util.AudioUtil;
import com.alronor.android.util.KeyboardUtils;
import com.alronor.android.view.MyGridView;
import com.alronor.base.fragment.BaseFragment;
import com.alronor.base.model.BaseModel;
import com.lanvarix.android.R;

import app.resources.base.network.HttpRequest;
import app.resources.view.ViewInflater;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发布内容编辑页面
 */
public class PublishFormFragment extends BaseFragment
        implements MediaUploader.UploadCallback, FavImagePanel.Listener {

    /**
     * Post text: sent as the "title" param, and the target of emoji input and recognition results.
     */
    EditText contentInputView;
    MyGridView mediaContainerView;

    /**
     * Shows only the most recently chosen topic, while topicNames keeps all of them.
     */
    TextView addTopicView;

    LinearLayout emojiDotContainerView;
    FrameLayout emojiBarView;
    ViewPager emojiViewPagerView;
    public FrameLayout favImageBarView;
    public LinearLayout favImageDotContainerView;
    public ViewPager favImageViewPagerView;

    /**
     * Record panel; its visibility, with the emoji and favourite-image bars, decides what
     * isFinishable does.
     */
    RelativeLayout recordBarView;
    ImageView recordButtonView;

    TextView recordTipView;

    TextView recordLengthView;
    /**
     * Shown once a clip exists, and hidden again by clickVoiceDeleteButton.
     */
    LinearLayout voiceContainerView;
    ImageView voicePlayButtonView;

    TextView voiceLengthView;

    /**
     * Toolbar voice icon: shows the keyboard icon while the record bar is open and is reset to the
     * voice icon by hideAllPanels.
     */
    ImageView voiceIconView;

    CheckBox anonymousCheckboxView;

    FrameLayout voteContainerView;

    /**
     * Holds one TextView row per vote option plus divider views; getVoteOptions reads the options
     * back from here, so these views are the only store of the vote.
     */
    LinearLayout voteOpinionContainerView;

    private MediaGridAdapter mediaAdapter;
    private EmojiController emojiPanel;
    private FavImagePanel favImagePanel;

    /**
     * Uploads media and the voice clip, then calls onUploadComplete on this fragment.
     */
    private MediaUploader publisher;

    /**
     * Raw recognizer output of the latest recording; a new recording replaces the reference.
     */
    private File recordPcmFile;
    /**
     * WAV built from recordPcmFile; non-null means a clip is attached, which counts as content in
     * clickPublishButton and is passed to the uploader.
     */
    private File voiceWavFile;

    /**
     * Non-null only while playback is active; clickVoiceContent and voiceTimer treat null as "not
     * playing".
     */
    private MediaPlayer voicePlayer;
    private long voicePlayStartTime;

    /**
     * Closes all three bottom panels; every toggle calls this first, so at most one panel is open
     * at a time.
     */
    private void hideAllPanels() {
        emojiBarView.setVisibility(View.GONE);
        favImageBarView.setVisibility(View.GONE);
        recordBarView.setVisibility(View.GONE);
        voiceIconView.setImageResource(R.drawable.ic_voice);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_publish_form;
    }

    /**
     * Collects the text of every TextView child in order; returns an empty list when no vote has
     * been built, so no "options" param is sent.
     */
    private List<String> getVoteOptions() {
        List<String> options = new ArrayList<>();

        for (int i = 0; i < voteOpinionContainerView.getChildCount(); i++) {
            View view = voteOpinionContainerView.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                String text = textView.getText().toString();
                options.add(text);
            }
        }

        return options;
    }

    /**
     * Builds Lanvarix/sound under external storage, creating missing folders; the mkdirs result is
     * not checked.
     */
    private String getSoundDir() {
        File dir = Environment.getExternalStorageDirectory();
        dir = new File(dir, "Lanvarix");
        dir = new File(dir, "sound");
        dir.mkdirs();

        return dir.getPath();
    }

    private void startRecording() {
        // Timestamped name keeps each recording in its own file.
        recordPcmFile = new File(getSoundDir(), System.currentTimeMillis() + ".pcm");
        HashMap<String, Object> params = new HashMap<>();
        // Asks the recognizer to save the captured audio to outfile and not to report volume.
        params.put("accept-audio-data", true);
        params.put("outfile", recordPcmFile.getPath());
        params.put("accept-audio-volume", false);

        recognizer.start(params);
        // recordTimer keeps ticking only while this flag is true.
        recording = true;
    }

    private void encodeWavFile() {
        // Must run after stopRecording so the PCM file is complete; the PCM file itself is kept.
        voiceWavFile = new File(getSoundDir(), System.currentTimeMillis() + ".wav");
        // The recognizer's outfile is 16 kHz, mono, 16-bit PCM.
        AudioConverter.pcmToWav(recordPcmFile, voiceWavFile, 16_000, 1, 16);
    }

    private void stopRecording() {
        recognizer.stop();
        // Clearing the flag makes recordTimer stop at its next tick.
        recording = false;
    }

    @Override
    public boolean isFinishable() {
        // If any bottom panel is open, closes them all and returns true without consulting the
        // superclass; otherwise defers to it.
        if (emojiBarView.getVisibility() == View.VISIBLE ||
                favImageBarView.getVisibility() == View.VISIBLE ||
                recordBarView.getVisibility() == View.VISIBLE) {
            hideAllPanels();
            return true;
        } else {
            return super.isFinishable();
        }
    }

    void clickAnonymousButton() {
        // Flips the box; onUploadComplete sends its state as isAnon "1" or "0".
        anonymousCheckboxView.setChecked(!anonymousCheckboxView.isChecked());
    }


    void clickBackButton() {
        KeyboardUtils.hideKeyboard(contentInputView);
        getActivity().finish();
    }


    void clickContentInputView() {
        hideAllPanels();
        contentInputView.requestFocus();
        KeyboardUtils.showKeyboard(contentInputView);
    }

    void clickEmojiButton() {
        // Reads visibility before hideAllPanels resets it: if the emoji bar was open, closing it
        // refocuses the input and shows the keyboard; otherwise the bar opens and the keyboard
        // hides. clickStarButton and clickVoiceButton follow the same pattern.
        boolean show = emojiBarView.getVisibility() == View.VISIBLE;
        hideAllPanels();
        if (show) {
            contentInputView.requestFocus();
            KeyboardUtils.showKeyboard(contentInputView);
        } else {
            emojiBarView.setVisibility(View.VISIBLE);
            contentInputView.clearFocus();
            KeyboardUtils.hideKeyboard(contentInputView);
        }
    }

    void clickImageButton() {
        hideAllPanels();
        contentInputView.clearFocus();
        KeyboardUtils.hideKeyboard(contentInputView);
        Bundle bundle = new Bundle();
        // Sends the current selection as JSON so the chooser can show it; the result comes back
        // under request code 1 and replaces the adapter's list.
        bundle.putString("extra_medias",
                new Gson().toJson(mediaAdapter.getSelectedMedias()));
        Navigator.openUriForFragmentResultWithExtras(this, "lanvarix://publish/choose", bundle, 1);
    }

    void clickPublishButton() {
        List<MediaBean> medias = mediaAdapter.getSelectedMedias();
        // At least one of text, media or voice clip is required; vote options or topics alone are
        // rejected.
        if (TextUtils.isEmpty(contentInputView.getText()) && medias.size() == 0 &&
                voiceWavFile == null) {
            showToastRes(R.string.toast_content_empty, true);
            return;
        }
        KeyboardUtils.hideKeyboard(contentInputView);
        // Upload runs asynchronously; the post itself is sent from onUploadComplete.
        publisher.startUpload(medias, voiceWavFile);
    }

    void clickStarButton() {
        boolean show = favImageBarView.getVisibility() == View.VISIBLE;
        hideAllPanels();
        if (show) {
            contentInputView.requestFocus();
            KeyboardUtils.showKeyboard(contentInputView);
        } else {
            favImageBarView.setVisibility(View.VISIBLE);
            contentInputView.clearFocus();
            KeyboardUtils.hideKeyboard(contentInputView);
        }
    }

    void clickTopicButton() {
        // Result arrives in onActivityResult with request code 3.
        Navigator.openUriForFragmentResult(this, "lanvarix://topic/choice", 3);
    }

    void clickVoiceButton() {
        boolean show = recordBarView.getVisibility() == View.VISIBLE;
        hideAllPanels();
        if (show) {
            contentInputView.requestFocus();
            KeyboardUtils.showKeyboard(contentInputView);
        } else {
            recordBarView.setVisibility(View.VISIBLE);
            // Icon switches to the keyboard so pressing it again returns to typing.
            voiceIconView.setImageResource(R.drawable.ic_keyboard);
            contentInputView.clearFocus();
            KeyboardUtils.hideKeyboard(contentInputView);
        }
    }

    void clickVoiceContent() {
        // Toggles playback. Stopping releases the player and shows the full clip length in whole
        // seconds, e.g. a 3500 ms clip shows 3.
        if (voicePlayer != null) {
            voicePlayer.stop();
            voicePlayer.release();
            voicePlayer = null;
            voicePlayButtonView.setImageResource(R.drawable.ic_play_small);
            voiceLengthView.setText(getString(R.string.record_length_format,
                    AudioUtil.getDuration(voiceWavFile) / 1000));

        } else {
            try {
                voicePlayer = new MediaPlayer();
                voicePlayer.setDataSource(voiceWavFile.getPath());
                // Playback starts in onPrepared once asynchronous preparation ends; the listeners
                // are attached right after this call.
                voicePlayer.prepareAsync();
                voicePlayer.setOnPreparedListener(
                        new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                            }
                        });
                voicePlayer.setOnCompletionListener(
                        new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                voicePlayButtonView.setImageResource(R.drawable.ic_play_small);
                                voiceLengthView.setText(getString(R.string.record_length_format,
                                        AudioUtil.getDuration(voiceWavFile) / 1000));
                                // Stops, releases and nulls the player, which also ends voiceTimer
                                // at its next tick.
                                voicePlayer.stop();
                                voicePlayer.release();
                                voicePlayer = null;
                            }
                        });
                voicePlayButtonView.setImageResource(R.drawable.ic_pause_small);
                // Counter restarts at 0 and voiceTimer advances it each second while voicePlayer
                // is non-null.
                voiceLengthView.setText(getString(R.string.record_length_format, 0));
                voicePlayStartTime = System.currentTimeMillis();
                handler.postDelayed(voiceTimer, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void clickVoiceDeleteButton() {
        // Removes the clip completely: hides it, deletes both files, stops playback and resets the
        // counter; with voiceWavFile null, publish no longer sends voice.
        voiceContainerView.setVisibility(View.GONE);
        recordTipView.setText(R.string.long_press_start);

        if (recordPcmFile != null) {
            recordPcmFile.delete();
            recordPcmFile = null;
        }

        if (voiceWavFile != null) {
            voiceWavFile.delete();
            voiceWavFile = null;
        }

        if (voicePlayer != null) {
            voicePlayer.stop();
            voicePlayer.release();
            voicePlayer = null;
        }

        voicePlayButtonView.setImageResource(R.drawable.ic_play_small);
        voiceLengthView.setText(getString(R.string.record_length_format, 0));
    }

    void clickVoteButton() {
        hideAllPanels();
        contentInputView.clearFocus();
        KeyboardUtils.hideKeyboard(contentInputView);
        // Dialog opens with the current options, so an existing vote is edited, not replaced from
        // scratch.
        VoteFormDialog voteSettingDialog = new VoteFormDialog(getContext(), getVoteOptions(),
                voteDialogListener);
        voteSettingDialog.show();
    }

    void clickVoteCloseButton() {
        // Only hides the container; the option views stay in voteOpinionContainerView.
        voteContainerView.setVisibility(View.GONE);
    }

    private VoteFormDialog.SubmitListener voteDialogListener =
            new VoteFormDialog.SubmitListener() {
                @Override
                public void onSubmit(List<String> opinions) {
                    // Rebuilds the option rows from the dialog's list before showing the
                    // container.
                    showVoteOptions(opinions);
                    voteContainerView.setVisibility(View.VISIBLE);
                }
            };

    /**
     * Hold-to-record. DOWN starts the animation, the elapsed-seconds counter and the recognizer;
     * UP or CANCEL stops recording, converts to WAV and shows the clip with its length. Returning
     * true on DOWN is what lets this view receive the later MOVE and UP events.
     */
    private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                recordButtonView.setImageResource(R.drawable.ic_record_animation);
                AnimationDrawable animationDrawable =
                        (AnimationDrawable) recordButtonView.getDrawable();
                animationDrawable.start();
                recordTipView.setText(R.string.release_finish);
                recordLengthView.setVisibility(View.VISIBLE);
                recordLengthView.setText(getString(R.string.record_length_format, 0));
                recordStartTime = System.currentTimeMillis();
                handler.postDelayed(recordTimer, 1000);

                startRecording();
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL ||
                    motionEvent.getAction() == MotionEvent.ACTION_UP) {
                recordButtonView.setImageResource(R.drawable.ic_record_normal);
                recordTipView.setText(R.string.click_record);
                recordLengthView.setVisibility(View.GONE);

                stopRecording();
                encodeWavFile();

                voiceContainerView.setVisibility(View.VISIBLE);
                voiceLengthView.setText(getString(R.string.record_length_format,
                        AudioUtil.getDuration(voiceWavFile) / 1000));
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // MOVE is consumed so dragging neither stops nor changes the recording.
                return true;
            }

            return false;
        }
    };

    /**
     * Touching the input closes any open panel and shows the keyboard; returning false lets the
     * EditText still handle the touch itself, such as placing the cursor.
     */
    private View.OnTouchListener contentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                hideAllPanels();
                contentInputView.requestFocus();
                KeyboardUtils.showKeyboard(contentInputView);
            }

            return false;
        }
    };

    /**
     * Runs both one-second timers and is given to the recognizer listener.
     */
    private Handler handler = new Handler();
    private long recordStartTime;
    /**
     * Each tick shows whole seconds since the press, e.g. 2500 ms elapsed shows 2, then
     * reschedules itself until recording is false.
     */
    private Runnable recordTimer = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            recordLengthView.setText(getString(R.string.record_length_format,
                    (System.currentTimeMillis() - recordStartTime) / 1000));
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Same one-second counter for playback, measured from when play was requested and stopped once
     * voicePlayer is null.
     */
    private Runnable voiceTimer = new Runnable() {
        @Override
        public void run() {
            if (voicePlayer == null) {
                return;
            }
            voiceLengthView.setText(getString(R.string.record_length_format,
                    (System.currentTimeMillis() - voicePlayStartTime) / 1000));
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Created in onViewCreated and released in onDestroy.
     */
    private MyRecognizer recognizer;
    private boolean recording = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled: code 1 replaces the media list with the chooser's
        // JSON, code 2 goes to favImagePanel, code 3 adds a non-empty topic name.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                String resultJson = data.getStringExtra("extra_medias");
                List<MediaBean> medias = new Gson().fromJson(resultJson,
                        new TypeToken<List<MediaBean>>() { }.getType());
                mediaAdapter.setMedias(medias);
            } else if (requestCode == 2) {
                favImagePanel.onActivityResult(requestCode, data);
            } else if (requestCode == 3) {
                String topicName = data.getStringExtra("extra_topic_name");
                if (topicName != null && !topicName.equals("")) {
                    addTopicView.setText(topicName);
                    // Names accumulate; the same topic chosen twice is stored twice.
                    topicNames.add(topicName);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recognizer != null) {
            recognizer.release();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adapter starts with an empty list so getSelectedMedias works before anything is picked.
        mediaAdapter = new MediaGridAdapter(this);
        mediaAdapter.setMedias(new ArrayList<MediaBean>());
        mediaContainerView.setAdapter(mediaAdapter);
        contentInputView.setOnTouchListener(contentTouchListener);
        emojiPanel = new EmojiController(emojiViewPagerView, emojiDotContainerView);
        emojiPanel.bindEditText(contentInputView);
        emojiPanel.setup();
        // This fragment is both the host and the listener, receiving onAddRequested and
        // onImageChosen.
        favImagePanel = new FavImagePanel(this, favImageViewPagerView, favImageDotContainerView,
                this);
        favImagePanel.bindPages();
        publisher = new MediaUploader(this, this);
        recordButtonView.setOnTouchListener(recordTouchListener);
        // Recognizer results and status come back through recogListener.
        recognizer = new MyRecognizer(getContext(), recogListener);
    }

    @Override
    public void onUploadComplete(List<ImageMetaBean> imageMetaBeans,
                                 List<VideoMetaBean> videoMetaBeans,
                                 List<AudioMetaBean> audioMetaBeans, String topicName) {
        // Builds and sends the form POST after all uploads finish; media metadata, vote options
        // and topics are added only when non-empty.
        showProgressDialog(getString(R.string.progress_submit));
        Gson gson = new Gson();
        HttpRequest<BaseModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.publisher.example/huotui/api/ugc/article/v2/save");
        request.addParam("title", contentInputView.getText().toString());
        request.addParam("isAnon", anonymousCheckboxView.isChecked() ? "1" : "0");
        request.setType(new TypeToken<BaseModel>() { }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                // Ignores a response that arrives after the fragment is detached.
                if (!isAdded()) {
                    return;
                }
                dismissProgressDialog();
                // Code 0 means success, which closes the screen; otherwise the server message is
                // shown, or a network error when there is no response.
                if (response != null && response.getCode() == 0) {
                    getActivity().finish();
                    showToastRes(R.string.toast_publish_success, true);
                } else {
                    showToast(response != null ? response.getMessage()
                            : getString(R.string.toast_network_error), true);
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                showToastRes(R.string.toast_network_error, true);
            }
        });

        if (imageMetaBeans != null && imageMetaBeans.size() > 0) {
            request.addParam("images", gson.toJson(imageMetaBeans));
        }

        if (videoMetaBeans != null && videoMetaBeans.size() > 0) {
            request.addParam("videos", gson.toJson(videoMetaBeans));
        }

        if (audioMetaBeans != null && audioMetaBeans.size() > 0) {
            request.addParam("audios", gson.toJson(audioMetaBeans));
        }

        if (!TextUtils.isEmpty(topicName)) {
            // The topic name supplied by the uploader callback goes out as orderInfo.
            request.addParam("orderInfo", topicName);
        }

        // Options are read from the views at send time.
        List<String> voteOptions = getVoteOptions();
        if (voteOptions.size() > 0) {
            request.addParam("options", gson.toJson(voteOptions));
        }

        if (topicNames.size() > 0) {
            request.addParam("topicNames", gson.toJson(topicNames));
        }

        request.send();
    }

    /**
     * 展示投票并信息
     *
     * @param options 投票选项
     */
    private void showVoteOptions(List<String> options) {
        // Clears and rebuilds the rows: a 1 dp divider goes before every option but the first, and
        // each option row is 40 dp, converted by density, so at density 3 the divider is 3 px and
        // a row 120 px.
        voteOpinionContainerView.removeAllViews();
        float density = getContext().getResources().getDisplayMetrics().density;

        for (int i = 0; i < options.size(); i++) {
            if (i > 0) {
                // divider line between options
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (1 * density));

                View lineView = ViewInflater.inflate(getContext(), R.layout.form_opinion_line);
                voteOpinionContainerView.addView(lineView, layoutParams);
            }

            String option = options.get(i);
            TextView opinionText = (TextView) ViewInflater.inflate(getContext(),
                    R.layout.form_opinion_text);
            opinionText.setText(option);
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (40 * density));
            voteOpinionContainerView.addView(opinionText, textLayoutParams);
        }
    }

    @Override
    public void onAddRequested() {
        // Called when the favourite-image panel wants to add an image; without a login it only
        // opens the login screen.
        if (!AppPreferences.isLoggedIn()) {
            // 如果用户未登录，则跳转到登录页面
            Navigator.openUri(getContext(), "lanvarix://login");
            return;
        }
        List<MediaBean> medias = new ArrayList<>();
        Bundle bundle = new Bundle();
        // Chooser opens with no preselection, video disabled and a single pick; request code 2
        // sends the result back to favImagePanel.
        bundle.putBoolean("extra_enable_video", false);
        bundle.putInt("extra_max_count", 1);
        bundle.putString("extra_medias", new Gson().toJson(medias));
        Navigator.openUriForFragmentResultWithExtras(this, "lanvarix://publish/choose", bundle,
                2);

    }

    @Override
    public void onImageChosen(FavImageBean favImageBean) {
        // Limits the total media to 9, rejects an image whose URL is already selected, then
        // appends it as an "image" item and hands the list back to the adapter.
        List<MediaBean> medias = mediaAdapter.getSelectedMedias();
        final int maxMediaCount = 9;

        // 已经达到最大数量，则停止继续选择
        if (medias.size() >= maxMediaCount) {
            showToast(getString(R.string.toast_below_n_format, maxMediaCount), true);
            return;
        }

        // 不能出现两遍
        for (MediaBean mediaBean : medias) {
            if (mediaBean.favImage != null && favImageBean.image != null &&
                    TextUtils.equals(mediaBean.favImage.imageUrl, favImageBean.image.imageUrl)) {
                showToastRes(R.string.toast_fav_image_only_once, true);
                return;
            }
        }

        // 添加到媒体
        medias.add(new MediaBean("image", favImageBean.image));
        mediaAdapter.setMedias(medias);
    }

    /**
     * Posts recognizer status through handler; the override keeps the base handling by calling
     * super first.
     */
    private IRecogListener recogListener = new MessageStatusRecogListener(
            handler) {

        @Override
        public void onAsrFinalResult(String[] results, RecogResult recogResult) {
            super.onAsrFinalResult(results, recogResult);
            // Only the first recognition result is used. It replaces the current selection, or is
            // inserted at the cursor when nothing is selected, and a negative selection start or end
            // is clamped to 0.
            if (results != null && results.length > 0) {
                int start = contentInputView.getSelectionStart();
                int end = contentInputView.getSelectionEnd();
                if (start < 0) {
                    start = 0;
                }
                if (end < 0) {
                    end = 0;
                }
                contentInputView.getText().replace(start, end, results[0]);
            }
        }
    };

    /**
     * Every topic chosen via request code 3; nothing in this class removes entries, and they are
     * sent as a JSON list.
     */
    private List<String> topicNames = new ArrayList<>();

}
