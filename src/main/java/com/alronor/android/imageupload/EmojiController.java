/*
 * Runs an emoji keyboard: emoji strings are split into fixed-size pages shown as grids in the
 * ViewPager, with one dot per page when there are two or more pages. Grid taps return through
 * onEmojiSelected, which edits the bound EditText by inserting at the selection or by sending a
 * backspace. setup fills the pager and dots, and bindEditText picks the target field; taps are
 * ignored until one is bound.
 */
package com.alronor.android.imageupload;

import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanvarix.android.R;

import app.resources.view.ViewInflater;

import java.util.ArrayList;
import java.util.List;

public class EmojiController implements EmojiListener {

    private ViewPager viewPager;
    private LinearLayout dotsContainer;
    private EditText editText;
    private TextWatcher textWatcher = new TextWatcher() {

        private int start;
        private int count;

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.start = start;
            this.count = count;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Renders only the range that onTextChanged just recorded: where the latest edit began
            // and how many characters it added.
            RichTextRenderer.render(viewPager.getContext(), editable, start, count);
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                    selectDot(position);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            };

    public EmojiController(ViewPager viewPager, LinearLayout dotsContainer) {
        this.viewPager = viewPager;
        this.dotsContainer = dotsContainer;
    }

    private List<List<String>> buildPages() {
        // The last emoji is the delete key, so it is kept out of the normal cells and appended to
        // every page instead.
        int emojiCount = EmojiUtils.getEmojiCount() - 1;
        // All pages.
        List<List<String>> pages = new ArrayList<>();
        // The current page.
        List<String> emojis = null;
        for (int i = 0; i < emojiCount; i++) {
            if (emojis == null) {
                emojis = new ArrayList<>();
            }
            emojis.add(EmojiUtils.getEmoji(i));
            // A page holds 23 emojis plus delete. Example: a getEmojiCount() of 51 gives
            // emojiCount 50, so two full pages and 4 emojis left over.
            if (emojis.size() >= 23) {
                // Each page ends with the delete key.
                emojis.add(EmojiUtils.getEmoji(emojiCount));
                pages.add(emojis);
                emojis = null;
            }
        }
        if (emojis != null) {
            // Pads the leftover page with empty strings so its delete key sits in the same cell as
            // on full pages.
            for (int i = emojis.size(); i < 23; i++) {
                emojis.add("");
            }
            emojis.add(EmojiUtils.getEmoji(emojiCount));
            pages.add(emojis);
        }

        return pages;
    }

    public void setup() {
        List<List<String>> pages = buildPages();

        viewPager.setAdapter(new EmojiPagerAdapter(viewPager.getContext(), pages, this));
        if (pages.size() >= 2) {
            for (int i = 0; i < pages.size(); i++) {
                dotsContainer.addView(ViewInflater.inflate(dotsContainer, R.layout.dot_emoji));
            }
        }
        viewPager.addOnPageChangeListener(pageChangeListener);
        selectDot(0);
    }

    public void bindEditText(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(textWatcher);
    }

    private void selectDot(int index) {
        // With no dots, as with a single page, this does nothing; each dot view must contain an
        // R.id.dot child.
        if (dotsContainer.getChildCount() > index) {
            for (int i = 0; i < dotsContainer.getChildCount(); i++) {
                View view = dotsContainer.getChildAt(i);
                View dot = view.findViewById(R.id.dot);
                dot.setSelected(i == index);
            }
        }
    }

    @Override
    public void onEmojiSelected(final String emoji) {
        if (editText == null) {
            return;
        }
        boolean isDeleteEmoji = TextUtils.equals(EmojiUtils.getEmoji(
                EmojiUtils.getEmojiCount() - 1), emoji);
        if (isDeleteEmoji) {
            // The delete cell is known by its text, not its position; only ACTION_DOWN is sent,
            // which the field handles as a backspace.
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            // Selection indexes are negative when the field has none, so both clamp to 0 and the
            // emoji goes at the start.
            start = start >= 0 ? start : 0;
            end = end >= 0 ? end : 0;
            Editable editable = editText.getText();
            // min and max allow for a backwards selection: start 5, end 2 replaces characters 2 to
            // 5.
            editable.replace(Math.min(start, end), Math.max(start, end), emoji);
        }
    }
}
