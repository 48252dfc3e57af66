/*
 * Drives a comment input bar inside a fragment: text entry, an emoji panel, a FavImagePanel,
 * attached images and videos, and a push-to-talk voice clip whose speech is also transcribed into
 * the text. initViews binds the views and builds the panels, uploader and recognizer, so it must
 * run before the click handlers, touch listeners or activity-result routing are used. The shared
 * state is mediaList, the pcm and wav files of the latest recording, the MediaPlayer, and one
 * Handler whose timers refresh the duration labels. Each change to text, media or voice
 * re-evaluates the publish button. Publishing passes mediaList and the wav file to the uploader,
 * which reports to the callback given to the constructor.
 */
package com.alronor.android.input;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import app.resources.view.ViewInflater;

import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.RecogResult;
import com.baidu.aip.asrwakeup3.core.recog.listener.IRecogListener;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.FavImageBean;
import com.alronor.android.bean.MediaBean;
import com.alronor.android.imageupload.EmojiController;
import com.alronor.android.imageupload.FavImagePanel;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.upload.MediaUploader;
import com.alronor.android.util.AudioConverter;
import com.alronor.android.util.AudioUtil;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.KeyboardUtils;
import com.alronor.android.util.TimeUtils;
import com.lanvarix.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the FavImagePanel listener, so picks from that panel land in the same mediaList as
 * images chosen through the chooser screen.
 */
public class InputBarManager implements FavImagePanel.Listener {

    private Fragment fragment;
    private MediaUploader uploader;
    private MediaPlayer player;
    private EmojiController emojiPanel;
    private FavImagePanel favImagePanel;

    public FrameLayout recordBarView;
    public RelativeLayout recordPreBarView;
    public RelativeLayout recordFinishBarView;
    public RelativeLayout inputContainerView;
    public LinearLayout inputImageContainerView;
    public FrameLayout emojiBarView;
    public FrameLayout favImageBarView;
    public RelativeLayout voiceButtonView;
    public ImageView voiceDotView;
    public ImageView voiceIconView;
    public ImageView recordButtonView;
    public TextView recordTipView;
    public TextView recordLengthView;
    public RelativeLayout voiceContentView;
    public ImageView voicePlayButtonView;
    public TextView voiceLengthView;
    public TextView voiceStatusView;
    public TextView voiceRerecordButtonView;
    public EditText commentInputView;
    public LinearLayout buttonContainerView;
    public LinearLayout emojiDotContainerView;
    public LinearLayout favImageDotContainerView;
    public ViewPager emojiViewPagerView;
    public ViewPager favImageViewPagerView;
    public LinearLayout anonymousButtonView;
    public CheckBox anonymousCheckboxView;
    public FrameLayout emojiButtonView;
    public FrameLayout imageButtonView;
    public FrameLayout starButtonView;
    public TextView publishButtonView;

    private MediaUploader.UploadCallback callback;
    private long recordStartTime;
    private long playStartTime;
    /**
     * The wav clip made from the last recording. While it is non-null, a finished clip exists: it
     * shows the voice dot, enables publishing and is passed to the uploader. Rerecord and clear
     * delete it and set it back to null.
     */
    private File voiceFile;
    /**
     * Raw pcm file the recognizer writes while recording. convertToWav reads it to make voiceFile.
     */
    private File recordFile;
    private MyRecognizer recognizer;

    private TextWatcher commentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {

        }

        // Any edit, including setText from clear, re-evaluates whether publishing is allowed.
        @Override
        public void afterTextChanged(Editable editable) {
            updatePublishButton();
        }
    };

    private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // On press, the animated icon starts and the first timer tick is scheduled one second
            // out, so the label starts at 0 and then counts whole seconds.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                recordButtonView.setImageResource(R.drawable.ic_record_animation);
                ((AnimationDrawable)recordButtonView.getDrawable()).start();
                recordTipView.setText(R.string.release_finish);
                recordLengthView.setVisibility(View.VISIBLE);
                recordLengthView.setText(fragment.getString(R.string.record_length_format, 0));

                recordStartTime = System.currentTimeMillis();
                handler.postDelayed(recordTimerTask, 1000);
                startRecording();
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL
                    || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                recordButtonView.setImageResource(R.drawable.ic_record_normal);
                recordTipView.setText(R.string.click_record);
                recordLengthView.setVisibility(View.GONE);
                stopRecording();
                convertToWav();

                recordPreBarView.setVisibility(View.GONE);
                recordFinishBarView.setVisibility(View.VISIBLE);
                voicePlayButtonView.setImageResource(R.drawable.ic_play_small);
                voiceLengthView.setText(fragment.getString(R.string.record_length_format
                        , AudioUtil.getDuration(voiceFile) / 1000));
                updatePublishButton();
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }

            return false;
        }
    };

    private View.OnTouchListener commentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN opens the text path, and false is returned so the EditText still
            // handles the touch itself, for example to place the cursor.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                hideBars();
                commentInputView.requestFocus();
                KeyboardUtils.showKeyboard(commentInputView);
            }

            return false;
        }
    };

    /**
     * Ordered attachments shared by the chooser round trip, FavImagePanel picks, the thumbnail row
     * and the upload. Removing an item by index relies on the row being rebuilt after each change.
     */
    private List<MediaBean> mediaList = new ArrayList<>();
    /**
     * Created by the constructing thread, so both timers and the recognizer listener post to that
     * thread's looper. release clears everything queued on it.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself every second until recording turns false, then stops on the next tick. The
     * label uses integer division: after 3400 ms it shows 3.
     */
    private Runnable recordTimerTask = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }

            recordLengthView.setText(fragment.getString(R.string.record_length_format
                    , (System.currentTimeMillis() - recordStartTime) / 1000));
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Same one-second loop for playback. It ends on the first tick after player becomes null,
     * which happens when playback is stopped, completes, or is reset by rerecord.
     */
    private Runnable playTimerTask = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }

            voiceLengthView.setText(fragment.getString(R.string.record_length_format
                    , (System.currentTimeMillis() - playStartTime) / 1000));
            handler.postDelayed(this, 1000);
        }
    };
    private boolean recording = false;
    private IRecogListener recogListener = new MessageStatusRecogListener(handler) {

        @Override
        public void onAsrFinalResult(String[] results, RecogResult recogResult) {
            super.onAsrFinalResult(results, recogResult);
            // Only the first candidate is used. A null, empty or blank-first result leaves the
            // text untouched and shows the no-text status instead.
            if (results != null && results.length > 0 && !TextUtils.isEmpty(results[0])) {
                voiceStatusView.setText("");
                int start = commentInputView.getSelectionStart();
                int end = commentInputView.getSelectionEnd();
                // getSelectionStart and getSelectionEnd return -1 when the field has no cursor, so
                // both are clamped to 0 and the text is inserted at the start; with a cursor it is
                // inserted there, and with a selection, made in either direction, it replaces the
                // selection.
                if (start < 0) {
                    start = 0;
                }
                if (end < 0) {
                    end = 0;
                }
                commentInputView.getText().replace(Math.min(start, end), Math.max(start, end), results[0]);
            } else {
                voiceStatusView.setText(R.string.recog_status_no_text);
            }
        }
    };

    /**
     * The views, uploader and recognizer stay unset until initViews is called.
     */
    public InputBarManager(Fragment fragment, MediaUploader.UploadCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    void clickAnonymousButton() {
        anonymousCheckboxView.setChecked(!anonymousCheckboxView.isChecked());
    }

    void clickCommentInput() {
        hideBars();
        commentInputView.requestFocus();
        KeyboardUtils.showKeyboard(commentInputView);
    }

    void clickEmojiButton() {
        // Each panel button toggles. If its own bar is already open, pressing it closes every bar
        // and returns to the keyboard. Otherwise it opens that bar alone and hides the keyboard.
        boolean needShowSoftInput = emojiBarView.getVisibility() == View.VISIBLE;
        hideBars();
        if (needShowSoftInput) {
            commentInputView.requestFocus();
            KeyboardUtils.showKeyboard(commentInputView);
        } else {
            emojiBarView.setVisibility(View.VISIBLE);
            commentInputView.clearFocus();
            KeyboardUtils.hideKeyboard(commentInputView);
        }
    }

    void clickImageButton() {
        hideBars();
        commentInputView.clearFocus();
        KeyboardUtils.hideKeyboard(commentInputView);

        // The current list goes out as JSON under extra_medias. handleActivityResult reads request
        // code 1 back from the same key and replaces the whole list.
        Bundle extras = new Bundle();
        extras.putString("extra_medias", new Gson().toJson(mediaList));
        Navigator.openUriForFragmentResultWithExtras(fragment
                , "lanvarix://publish/choose", extras, 1);
    }

    void clickPublishButton() {
        // Without a login, the keyboard is hidden and the login screen opens instead of uploading.
        // voiceFile may be null when there is no clip.
        if (!AppPreferences.isLoggedIn()) {
            KeyboardUtils.hideKeyboard(commentInputView);
            Navigator.openUri(fragment.getContext(), "lanvarix://login");
            return;
        }

        uploader.startUpload(mediaList, voiceFile);
    }

    void clickStarButton() {
        boolean needShowSoftInput = favImageBarView.getVisibility() == View.VISIBLE;
        hideBars();
        if (needShowSoftInput) {
            commentInputView.requestFocus();
            KeyboardUtils.showKeyboard(commentInputView);
        } else {
            favImageBarView.setVisibility(View.VISIBLE);
            commentInputView.clearFocus();
            KeyboardUtils.hideKeyboard(commentInputView);
        }
    }

    void clickVoiceButton() {
        // Apart from the toggle, opening the record bar swaps the voice icon to a keyboard icon
        // and hides the dot. hideBars puts both back.
        boolean needShowSoftInput = recordBarView.getVisibility() == View.VISIBLE;
        hideBars();
        if (needShowSoftInput) {
            commentInputView.requestFocus();
            KeyboardUtils.showKeyboard(commentInputView);
        } else {
            recordBarView.setVisibility(View.VISIBLE);
            voiceIconView.setImageResource(R.drawable.ic_keyboard);
            voiceDotView.setVisibility(View.GONE);
            commentInputView.clearFocus();
            KeyboardUtils.hideKeyboard(commentInputView);
        }
    }

    void clickVoiceContent() {
        // Acts as a play/stop toggle keyed on whether player is non-null. Stopping restores the
        // full clip length in the label, in place of the running play timer.
        if (player != null) {
            player.stop();
            player.release();
            player = null;

            voicePlayButtonView.setImageResource(R.drawable.ic_play_small);
            voiceLengthView.setText(fragment.getString(R.string.record_length_format
                    , AudioUtil.getDuration(voiceFile) / 1000));
        } else {
            try {
                player = new MediaPlayer();
                player.setDataSource(voiceFile.getPath());
                // Preparation is asynchronous, and playback only begins in onPrepared. The label
                // and timer start right away, so the elapsed count is measured from the click.
                player.prepareAsync();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        voicePlayButtonView.setImageResource(R.drawable.ic_play_small);
                        voiceLengthView.setText(fragment.getString(R.string.record_length_format
                                , AudioUtil.getDuration(voiceFile) / 1000));
                        player.stop();
                        player.release();
                        player = null;
                    }
                });

                voicePlayButtonView.setImageResource(R.drawable.ic_pause_small);
                voiceLengthView.setText(fragment.getString(R.string.record_length_format, 0));

                playStartTime = System.currentTimeMillis();
                handler.postDelayed(playTimerTask, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns to the pre-record state. It deletes both files, stops any playback, and re-evaluates
     * publishing now that voiceFile is null.
     */
    void clickVoiceRerecordButton(){
        recordPreBarView.setVisibility(View.VISIBLE);
        recordFinishBarView.setVisibility(View.GONE);
        recordTipView.setText(R.string.long_press_start);
        if (recordFile != null) {
            recordFile.delete();
            recordFile = null;
        }
        if (voiceFile != null) {
            voiceFile.delete();
            voiceFile = null;
        }

        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        voicePlayButtonView.setImageResource(R.drawable.ic_play_small);
        voiceLengthView.setText(fragment.getString(R.string.record_length_format, 0));
        updatePublishButton();
    }

    private void refreshInputImages() {
        // Rebuilt from scratch on every call. A blank spacer goes before every item except the
        // first, so three items give five children. When the list is empty, the row is hidden.
        inputImageContainerView.removeAllViews();

        if (mediaList.size() > 0) {
            inputImageContainerView.setVisibility(View.VISIBLE);
            for (int i = 0; i < mediaList.size(); ++i) {
                if (i > 0) {
                    View blankView = ViewInflater.inflate(fragment.getContext(), R.layout.input_item_blank);
                    inputImageContainerView.addView(blankView);
                }

                FrameLayout itemView = (FrameLayout) ViewInflater.inflate(fragment.getContext(), R.layout.input_item_image);
                ImageView imageView = itemView.findViewById(R.id.image);
                ImageView deleteView = itemView.findViewById(R.id.close_button);
                TextView durationView = itemView.findViewById(R.id.duration);

                MediaBean media = mediaList.get(i);
                // Images from FavImagePanel load from their URL, and local images from their path.
                // Videos also load a frame from the path and show their formatted duration. Any
                // other type leaves the item blank.
                if (TextUtils.equals(media.type, "image")) {
                    if (media.favImage != null) {
                        GlideUtils.loadImage(fragment.getContext(), media.favImage.imageUrl, imageView);
                    } else {
                        GlideUtils.loadFileImage(fragment.getContext(), new File(media.path), imageView);
                    }
                } else if (TextUtils.equals(media.type, "video")) {
                    GlideUtils.loadFileImage(fragment.getContext(), new File(media.path), imageView);
                    durationView.setText(TimeUtils.formatDuration(mediaList.get(i).duration));
                }

                inputImageContainerView.addView(itemView);
                // The captured index matches the list only because each removal rebuilds the whole
                // row, which renumbers every item's delete handler.
                final int position = i;
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mediaList.remove(position);
                        refreshInputImages();
                        updatePublishButton();
                    }
                });
            }
        } else {
            inputImageContainerView.setVisibility(View.GONE);
        }
    }

    private void hideBars() {
        emojiBarView.setVisibility(View.GONE);
        favImageBarView.setVisibility(View.GONE);
        recordBarView.setVisibility(View.GONE);
        voiceIconView.setImageResource(R.drawable.ic_voice);
        // With the bars closed, the dot shows whenever a finished voice clip exists.
        voiceDotView.setVisibility(voiceFile != null ? View.VISIBLE : View.GONE);
    }

    private String getSoundDir() {
        // Recordings live under Lanvarix/sound on external storage. mkdirs is called on each use,
        // and its result is not checked. File names are the current time in milliseconds.
        File sdcard = Environment.getExternalStorageDirectory();
        File soundDir = new File(new File(sdcard, "Lanvarix")
                , "sound");
        soundDir.mkdirs();
        return soundDir.getPath();
    }

    private void startRecording() {
        recordFile = new File(getSoundDir(), System.currentTimeMillis() + ".pcm");

        // the recognizer also writes the raw audio into the pcm file
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("accept-audio-data", true);
        params.put("outfile", recordFile.getPath());
        params.put("accept-audio-volume", false);
        recognizer.start(params);
        // The flag is set after start and cleared in stopRecording. recordTimerTask reads it to
        // decide whether to keep ticking.
        recording = true;
    }

    private void convertToWav() {
        voiceFile = new File(getSoundDir(), System.currentTimeMillis() + ".wav");
        AudioConverter.pcmToWav(recordFile, voiceFile, 16000, 1, 16);
    }

    private void stopRecording() {
        recognizer.stop();
        recording = false;
    }

    private void updatePublishButton() {
        // Enabled when any one of the three kinds of content is present. The text view's length
        // counts characters, so a single space is enough.
        publishButtonView.setEnabled(commentInputView.length() > 0
                || mediaList.size() > 0 || voiceFile != null);
    }

    public void clear() {
        // Resets text, attachments and voice files, and removes the thumbnail views. The open bars
        // and player are left as they are.
        commentInputView.setText("");
        mediaList.clear();
        inputImageContainerView.removeAllViews();
        if (recordFile != null) {
            recordFile.delete();
            recordFile = null;
        }
        if (voiceFile != null) {
            voiceFile.delete();
            voiceFile = null;
        }
        voiceDotView.setVisibility(View.GONE);
    }

    public void release() {
        // initViews must have run first, because it creates the recognizer. Playback and the
        // timers stop too.
        recognizer.release();
        if (player != null) {
            player.release();
            player = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Must run before any other method, because the views, panels, uploader and recognizer are
     * all created here. ButterKnife binding comes first since the panels take the bound views.
     */
    public void initViews(View inputBar) {
        ButterKnife.bind(this, inputBar);

        emojiPanel = new EmojiController(emojiViewPagerView, emojiDotContainerView);
        emojiPanel.setup();
        emojiPanel.bindEditText(commentInputView);

        favImagePanel = new FavImagePanel(fragment, favImageViewPagerView, favImageDotContainerView, this);
        favImagePanel.bindPages();

        uploader = new MediaUploader(fragment, callback);

        commentInputView.setOnTouchListener(commentTouchListener);
        commentInputView.addTextChangedListener(commentTextWatcher);

        recordButtonView.setOnTouchListener(recordTouchListener);

        recognizer = new MyRecognizer(fragment.getContext(), recogListener);
    }

    public boolean handleActivityResult(int requestCode, Intent data) {
        // Code 1 is the chooser opened by clickImageButton, and code 2 is the one opened by
        // onAddRequested, which FavImagePanel handles itself. Any other code returns false, so the
        // caller can handle it.
        if (requestCode == 1) {
            String json = data.getStringExtra("extra_medias");
            List<MediaBean> medias = new Gson().fromJson(json, new TypeToken<List<MediaBean>>(){}.getType());
            replaceMedias(medias);
            return true;
        } else if (requestCode == 2) {
            return favImagePanel.onActivityResult(requestCode, data);
        }
        return false;
    }

    private void replaceMedias(List<MediaBean> medias) {
        // Gson returns null for a null JSON string, so a result without extra_medias leaves the
        // current attachments as they are.
        if (medias == null) {
            return;
        }

        mediaList.clear();
        mediaList.addAll(medias);
        refreshInputImages();
        updatePublishButton();
    }

    @Override
    public void onAddRequested() {
        if (!AppPreferences.isLoggedIn()) {
            KeyboardUtils.hideKeyboard(commentInputView);
            Navigator.openUri(fragment.getContext(), "lanvarix://login");
            return;
        }

        // This local list hides the field, so the chooser always opens with no preselection. It
        // also allows only one item and no video, and its result comes back under request code 2.
        List<MediaBean> mediaList = new ArrayList<>();
        Bundle extras = new Bundle();
        extras.putBoolean("extra_enable_video", false);
        extras.putInt("extra_max_count", 1);
        extras.putString("extra_medias", new Gson().toJson(mediaList));
        Navigator.openUriForFragmentResultWithExtras(fragment
                , "lanvarix://publish/choose", extras, 2);
    }

    @Override
    public void onImageChosen(FavImageBean image) {
        // At most nine attachments are allowed. For example, with nine already present, the toast
        // names the limit of 9 and nothing is added.
        if (mediaList.size() >= 9) {
            showToast(fragment.getString(R.string.toast_below_n_format
                    , 9), true);
            return;
        }

        // The same FavImagePanel image is refused a second time, compared by image URL. Entries
        // from the chooser have no favImage and never match.
        for (MediaBean media : mediaList) {
            if (media.favImage != null && image.image != null
                    && TextUtils.equals(media.favImage.imageUrl, image.image.imageUrl)) {
                showToast(fragment.getString(R.string.toast_fav_image_only_once), true);
                return;
            }
        }

        mediaList.add(new MediaBean("image", image.image));
        refreshInputImages();
        updatePublishButton();
    }

    private void showToast(String text, boolean longDuration) {
        Toast.makeText(fragment.getContext(), text
                , longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
