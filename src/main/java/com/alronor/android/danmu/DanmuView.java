/*
 * Animates danmaku over a video inside an Android View. A frame Runnable calls step(), which reads
 * the video time, launches the time-sorted items it has reached, and slides the flying ones left
 * at a fixed speed; onDraw then paints whatever step() left in flying. launch() picks a lane from
 * the view height. Images load once per url through Glide into a shared map, and a missing bitmap
 * shows as a translucent box. Frames run only while the view is shown and attached and has either
 * a provider or flying items; hide() and detachment stop them.
 */
package com.alronor.android.danmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Danmaku (bullet comments) over a video. Each item enters from the right edge when the video
 * reaches its time and flies to the left in one of the lanes that fit the view's height. The
 * video time comes from a DanmuPositionProvider; when it goes back (the video looped), the items
 * fly again. Items stand still while the video time stands still (paused). A tap on an item goes
 * to the DanmuClickListener.
 */
public class DanmuView extends View {

    /**
     * Supplies the video time in milliseconds; it is read once per frame or per poll.
     */
    public interface DanmuPositionProvider {
        long getCurrentPosition();
    }

    /**
     * Called from onTouchEvent when a press goes down and comes up on the same flying item.
     */
    public interface DanmuClickListener {
        void onDanmuClick(DanmuItem danmuItem);
    }

    /** Items older than this (ms) when they are reached, e.g. after a seek, are skipped. */
    private static final long LATE_LIMIT = 3000;
    /** The video counts as playing while its time moved within this span (ms). */
    private static final long STILL_LIMIT = 500;
    /** While nothing flies, the video time is looked at this often (ms) instead of every frame. */
    private static final long POLL_INTERVAL = 250;

    /**
     * Holds all items sorted by time. step() relies on this order to stop at the first item that
     * is not yet due.
     */
    private final List<DanmuItem> danmus = new ArrayList<>();
    /**
     * Items on screen with their positions. They are drawn in list order, so later launches are
     * painted on top and hit() finds them first.
     */
    private final List<Flying> flying = new ArrayList<>();
    /**
     * Items already launched in this pass of the video. They are compared by identity, so two
     * items with equal fields stay distinct. The set is cleared when the time goes back.
     */
    private final Set<DanmuItem> launched = Collections.newSetFromMap(new IdentityHashMap<DanmuItem, Boolean>());
    /**
     * Loaded bitmaps by url, kept for the view's lifetime so each image is fetched once.
     */
    private final Map<String, Bitmap> images = new HashMap<>();
    /**
     * Urls whose load is in progress, so a second launch of the same image does not start another
     * request.
     */
    private final Set<String> pendingImages = new HashSet<>();
    private DanmuPositionProvider positionProvider;
    private DanmuClickListener clickListener;
    /**
     * False after hide(); it stops frames, drawing and touch handling.
     */
    private boolean showing = true;
    /**
     * True while the frame Runnable is scheduled; it guards startFrames() against posting twice.
     */
    private boolean running;
    /**
     * Starts at -1, so the first position read always counts as a change.
     */
    private long lastPosition = -1;
    /**
     * Uptime of the last change in the video time, compared with STILL_LIMIT.
     */
    private long lastPositionChange;
    /**
     * Uptime of the previous step(). A value of 0 means no frame has run yet, so the first step
     * moves nothing.
     */
    private long lastFrameTime;
    /**
     * Whether the video time changed recently. step() sets it, and the frame Runnable reads it to
     * choose between per-frame ticks and polling.
     */
    private boolean moving;
    /**
     * The item under the finger since ACTION_DOWN, or null.
     */
    private Flying pressed;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Lane height, gap within a lane, and speed in px per ms are all converted from dp once, at
     * construction.
     */
    private final float laneHeight;
    private final float gap;
    private final float speed;

    /**
     * One item on screen: its left edge x, its width in pixels, and the lane it was placed in.
     */
    private static class Flying {
        DanmuItem item;
        float x;
        float width;
        int lane;
    }

    /**
     * Compares without subtraction, so large long times cannot overflow into the wrong sign.
     */
    private final Comparator<DanmuItem> byTime = new Comparator<DanmuItem>() {
        @Override
        public int compare(DanmuItem a, DanmuItem b) {
            return a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
        }
    };

    /**
     * One tick of the loop. It returns at once when running was cleared, which is how hide() and
     * detachment stop a tick that was already posted.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (step()) {
                invalidate();
            }
            // With no provider nothing new can launch, so once the last item leaves, the loop ends
            // until startFrames() runs again.
            if (positionProvider == null && flying.isEmpty()) {
                running = false;
                return;
            }
            // frames only while items fly; otherwise a slow look at the video time
            if (moving && !flying.isEmpty()) {
                postOnAnimation(this);
            } else {
                // For example, while the video is paused moving is false, so the time is checked
                // every 250 ms; when it moves again, the next tick switches back to per-frame
                // ticks.
                postDelayed(this, POLL_INTERVAL);
            }
        }
    };

    public DanmuView(Context context) {
        this(context, null);
    }

    public DanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixes the metrics for DisplayUtil before any dp value below is computed.
        DisplayUtil.init(context.getResources());
        textPaint.setTextSize(DisplayUtil.dpToPx(15));
        textPaint.setShadowLayer(DisplayUtil.dpToPx(1), 0, 0, Color.BLACK);
        placeholderPaint.setColor(0x66FFFFFF);
        laneHeight = DisplayUtil.dpToPx(36);
        gap = DisplayUtil.dpToPx(16);
        // pixels per millisecond: 90dp a second
        speed = DisplayUtil.dpToPx(90) / 1000f;
    }

    /**
     * Replaces the items and starts flying them along the video time.
     */
    public void setDanmusAndPlay(List<DanmuItem> list, DanmuPositionProvider provider) {
        // A null list leaves no items; the loop still starts if a provider is given.
        danmus.clear();
        if (list != null) {
            danmus.addAll(list);
        }
        // Sorting is required because step() breaks at the first item past the current time.
        Collections.sort(danmus, byTime);
        // Clears what is on screen and the launched marks. With lastPosition at -1, the next
        // step() treats the current time as new and launches the items due within LATE_LIMIT.
        flying.clear();
        launched.clear();
        lastPosition = -1;
        positionProvider = provider;
        // Does nothing if the loop is already running, or the view is hidden or detached; show()
        // and onAttachedToWindow() try again.
        startFrames();
    }

    /**
     * Adds an item (one the user just sent) and lets it fly at once.
     */
    public void addDanmu(DanmuItem item) {
        // Finds the index after the last item whose time is <= item.time, keeping the list sorted
        // with equal times in insertion order. For example, with times 1000, 2000, 2000, a new
        // item at 2000 goes in at index 3.
        int index = 0;
        while (index < danmus.size() && danmus.get(index).time <= item.time) {
            index++;
        }
        danmus.add(index, item);
        // Marked as launched first, so step() does not launch it a second time when the video
        // reaches its time.
        launched.add(item);
        // Flies at once, whatever its time compared with the current position.
        launch(item);
        invalidate();
        // Starts frames even without a provider, because flying is no longer empty; they stop once
        // the item flies out.
        startFrames();
    }

    /**
     * Read-only view over the live list, so it reflects later changes.
     */
    public List<DanmuItem> getDanmus() {
        return Collections.unmodifiableList(danmus);
    }

    public void setDanmuClickListener(DanmuClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Restarts frames but not the cleared items. Items already launched appear again only after
     * the time goes back.
     */
    public void show() {
        showing = true;
        setVisibility(VISIBLE);
        startFrames();
    }

    /**
     * Drops what is on screen and stops the loop. Launched marks stay, so items whose time passed
     * while hidden are not replayed.
     */
    public void hide() {
        showing = false;
        flying.clear();
        pressed = null;
        setVisibility(INVISIBLE);
        running = false;
        removeCallbacks(frame);
    }

    private void startFrames() {
        // nothing to play yet (e.g. an image page's view)
        if (running || !showing || !isAttachedToWindow() || (positionProvider == null && flying.isEmpty())) {
            return;
        }
        // Resetting lastFrameTime to 0 makes the first step move nothing, so a long stop does not
        // turn into a jump.
        running = true;
        lastFrameTime = 0;
        postOnAnimation(frame);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startFrames();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing running also lets startFrames() begin again on the next attach.
        running = false;
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    /**
     * Launches the items the video time has reached and moves the flying ones. Returns whether
     * anything changed on screen.
     */
    private boolean step() {
        long now = SystemClock.uptimeMillis();
        // a frame after a slow look moves no more than a short frame would
        long elapsed = lastFrameTime == 0 ? 0 : Math.min(now - lastFrameTime, 50);
        lastFrameTime = now;

        boolean changed = false;
        // Stays true without a provider, so items added by addDanmu() still move.
        moving = true;
        if (positionProvider != null) {
            long position = positionProvider.getCurrentPosition();
            if (position != lastPosition) {
                if (position < lastPosition) {
                    // looped or sought back: the items fly again from here
                    launched.clear();
                }
                lastPosition = position;
                lastPositionChange = now;
            }
            // For example, if the time last changed 600 ms ago, 600 >= 500, so moving is false and
            // nothing slides.
            moving = now - lastPositionChange < STILL_LIMIT;
            // Walks the sorted list from the start each step and stops at the first future item.
            // Every reached item is marked once, but only those less than 3 s late are launched.
            // So a forward seek from 5 s to 60 s drops the items between 5 s and 57 s.
            for (DanmuItem item : danmus) {
                if (item.time > position) {
                    break;
                }
                if (!launched.contains(item)) {
                    launched.add(item);
                    if (position - item.time < LATE_LIMIT) {
                        launch(item);
                        changed = true;
                    }
                }
            }
        }
        // Without a provider, moving stays true and items keep sliding; elapsed is 0 on the first
        // frame.
        if (moving && elapsed > 0 && !flying.isEmpty()) {
            changed = true;
            // For example, 16 ms at 0.27 px/ms moves 4.32 px. Because elapsed is capped at 50 ms,
            // a 250 ms poll gap moves 13.5 px rather than 67.5 px.
            float dx = speed * elapsed;
            Iterator<Flying> it = flying.iterator();
            while (it.hasNext()) {
                Flying f = it.next();
                f.x -= dx;
                // An item leaves once its right edge passes x 0. The press is dropped with it, so
                // a later ACTION_UP cannot report an item that is no longer flying.
                if (f.x + f.width < 0) {
                    if (f == pressed) {
                        pressed = null;
                    }
                    it.remove();
                }
            }
        }
        return changed;
    }

    /**
     * Number of whole lanes that fit in the height, at least one. For example, a 200 px height
     * with 108 px lanes gives 1, and before layout (height 0) it also gives 1.
     */
    private int laneCount() {
        return Math.max(1, (int) (getHeight() / laneHeight));
    }

    /**
     * Images fill the lane less 4 dp; text uses the text size as its height.
     */
    private float itemHeight(DanmuItem item) {
        return item.image != null ? laneHeight - DisplayUtil.dpToPx(4) : textPaint.getTextSize();
    }

    /**
     * Image width keeps the aspect ratio from the metadata; for example, a 96 px height and a
     * 400x200 image give 192 px. Missing sizes give a square.
     */
    private float itemWidth(DanmuItem item) {
        if (item.image != null) {
            float h = itemHeight(item);
            if (item.image.width > 0 && item.image.height > 0) {
                return h * item.image.width / item.image.height;
            }
            return h;
        }
        return TextMeasure.measureWidthWithSize(item.text, textPaint.getTextSize());
    }

    private void launch(DanmuItem item) {
        Flying f = new Flying();
        f.item = item;
        f.width = itemWidth(item);
        // the first lane whose last item has fully entered, else the one that frees first
        int lanes = laneCount();
        // tails[i] is the x just past the rightmost item in lane i plus the gap, or 0 for an empty
        // lane. Items in lanes beyond the current count, left over after the view shrank, are
        // ignored.
        float[] tails = new float[lanes];
        for (Flying other : flying) {
            if (other.lane < lanes) {
                tails[other.lane] = Math.max(tails[other.lane], other.x + other.width + gap);
            }
        }
        int lane = 0;
        // A lane is free when its tail is at or left of the right edge. For example, with width
        // 1000 and tails 1200, 1050, 900, lane 2 is chosen. With tails 1200, 1050, 1100 no lane is
        // free, and lane 1 wins because it has the smallest tail.
        for (int i = 0; i < lanes; i++) {
            if (tails[i] <= getWidth()) {
                lane = i;
                break;
            }
            if (tails[i] < tails[lane]) {
                lane = i;
            }
        }
        f.lane = lane;
        // Starts just off the right edge, or behind the lane's last item plus the gap, so items in
        // a lane never overlap. With a tail of 1050, the new item starts at 1050.
        f.x = Math.max(getWidth(), tails[lane]);
        flying.add(f);
        // The image load starts at launch, so a placeholder box shows until the bitmap arrives.
        if (item.image != null) {
            loadImage(item.image.imageUrl);
        }
    }

    /**
     * Skips empty urls and any url that is already loaded or loading. Glide is given the
     * application context, so the request is not tied to this view's lifecycle.
     */
    private void loadImage(final String url) {
        if (TextUtils.isEmpty(url) || images.containsKey(url) || pendingImages.contains(url)) {
            return;
        }
        pendingImages.add(url);
        Glide.with(getContext().getApplicationContext())
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Glide delivers the result on the main thread, the same thread on which
                        // onDraw() reads these collections.
                        pendingImages.remove(url);
                        images.put(url, resource);
                        invalidate();
                    }
                });
    }

    /**
     * Box of an item, centred vertically in its lane and shared by drawing and hit(). For example,
     * lane 2 with 108 px lanes and a 96 px height gives top 222 and bottom 318.
     */
    private RectF bounds(Flying f) {
        float top = f.lane * laneHeight + (laneHeight - itemHeight(f.item)) / 2;
        return new RectF(f.x, top, f.x + f.width, top + itemHeight(f.item));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showing) {
            return;
        }
        for (Flying f : flying) {
            RectF rect = bounds(f);
            // Skips items still waiting off the right edge behind others.
            if (rect.right < 0 || rect.left > getWidth()) {
                continue;
            }
            if (f.item.image != null) {
                Bitmap bitmap = images.get(f.item.image.imageUrl);
                if (bitmap != null) {
                    // Scales the whole bitmap into the box.
                    canvas.drawBitmap(bitmap, null, rect, null);
                } else {
                    canvas.drawRect(rect, placeholderPaint);
                }
            } else {
                int color = Color.WHITE;
                try {
                    // A colour that Color.parseColor rejects leaves the text white.
                    color = Color.parseColor(f.item.fontColor);
                } catch (RuntimeException ignore) {
                }
                textPaint.setColor(color);
                // Puts the baseline at the box bottom less the descent, so descenders stay inside
                // the box.
                canvas.drawText(f.item.text, rect.left, rect.bottom - textPaint.descent(), textPaint);
            }
        }
    }

    /**
     * Searches from the end, so the last drawn and topmost item is found first.
     */
    private Flying hit(float x, float y) {
        for (int i = flying.size() - 1; i >= 0; i--) {
            Flying f = flying.get(i);
            if (bounds(f).contains(x, y)) {
                return f;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here lets every touch reach the views below.
        if (!showing || clickListener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // only a touch on an item is taken; the rest goes to the video below
                pressed = hit(event.getX(), event.getY());
                return pressed != null;
            case MotionEvent.ACTION_UP:
                Flying up = hit(event.getX(), event.getY());
                // A click needs the press and release on the same flying item; if a different
                // item, or none, is under the finger at release, nothing is reported.
                if (pressed != null && up == pressed) {
                    clickListener.onDanmuClick(pressed.item);
                }
                pressed = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressed = null;
                return true;
            default:
                // Further events are kept while an item is pressed, so the matching ACTION_UP
                // arrives here.
                return pressed != null;
        }
    }
}
