/*
 * Lets the user pick images and videos from the device's media store and returns the picks as JSON
 * in the activity result. onViewCreated sets up the grid adapter and restores earlier picks passed
 * in as a JSON argument. loadData then queries images, and videos when they are enabled, merges
 * them newest first, shows them in the grid and groups them into folders. Tapping the folder
 * header toggles the folder list, and a FolderSelectEvent received on the main thread switches the
 * grid to that folder's media. Picks live in the adapter's selectedMedias list, whose order sets
 * the numbers shown on cells and the order of the result.
 */
package com.alronor.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.view.ViewInflater;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.adapter.TemplateAdapter;
import com.alronor.android.bean.FolderBean;
import com.alronor.android.bean.MediaBean;
import com.alronor.android.event.FolderSelectEvent;
import com.alronor.android.model.TemplateType;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.TimeUtils;
import com.alronor.base.fragment.LazyLoadFragment;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.WideDividerItemDecoration;
import com.lanvarix.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 相册选择 fragment。
 */

public class PublishChooseFragment extends LazyLoadFragment {
    /**
     * Bound by the view binding class; its enabled state and text follow the number of picks after
     * each tap.
     */
    TextView nextButtonView;

    TextView folderNameView;

    ImageView folderArrowView;

    GridView mediaContainerView;

    /**
     * Shown and hidden by clickFolder, and hidden again once a folder is chosen.
     */
    RecyclerView folderListView;

    private TemplateAdapter<FolderBean> folderAdapter;
    private MediaAdapter mediaAdapter;

    // 按顺序保存文件夹名。
    private List<String> folderNames = new ArrayList<>();

    // 保存文件夹与媒体列表的映射。
    private Map<String, List<MediaBean>> mediaByFolder = new HashMap<>();

    /**
     * When false, videos are not queried and no video folder is listed; set from the arguments in
     * onViewCreated.
     */
    private boolean enableVideo = true;

    // 最大数量。
    private int maxCount = 9;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_publish_choose;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before the picks argument is applied, and loadData reads its
        // selectedMedias, so onViewCreated has to run before loadData.
        mediaAdapter = new MediaAdapter();
        mediaContainerView.setAdapter(mediaAdapter);

        String mediaJson = getStringArg("extra_medias");
        if (!TextUtils.isEmpty(mediaJson)) {
            // The TypeToken keeps the element type, so Gson builds MediaBean objects rather than
            // maps; a null result is ignored by setSelectedMedias.
            mediaAdapter.setSelectedMedias(new Gson().fromJson(mediaJson, new TypeToken<List<MediaBean>>() {
            }.getType()));
        }

        enableVideo = getBooleanArg("extra_enable_video", true);
        // Caps how many items can be picked; taps beyond it are blocked by the cell mask or
        // refused with a toast.
        maxCount = getIntArgOrDefault("extra_max_count", 9);

        folderAdapter = new TemplateAdapter<>();
        folderListView.setItemViewCacheSize(2);
        folderListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Without an animator, replacing the folder items redraws them without change animations.
        folderListView.setItemAnimator(null);
        folderListView.setAdapter(folderAdapter);

        WideDividerItemDecoration divider = new WideDividerItemDecoration();
        folderListView.addItemDecoration(divider);
    }

    @Override
    public void loadData() {
        // Passing the current picks lets picks with a favImage be placed at the head of the list,
        // ahead of the queried files.
        List<MediaBean> allMedias = collectMedias(mediaAdapter.selectedMedias);
        mediaAdapter.setMedias(allMedias);

        // The header starts on the all-media folder with its total count.
        folderNameView.setText(getString(R.string.folder_name_format,
                getString(R.string.folder_name_all),
                allMedias.size()));

        // Folders are built from the same merged list, so the all-media folder's count matches the
        // header.
        buildFolders(allMedias);
    }

    /**
     * 点击关闭按钮。
     */
    void clickClose() {
        getActivity().finish();
    }

    /**
     * 点击文件夹。
     */
    void clickFolder() {
        // The arrow's selected state mirrors the list's visibility, so the two toggle together.
        if (folderListView.getVisibility() == View.VISIBLE) {
            folderListView.setVisibility(View.GONE);
            folderArrowView.setSelected(false);
        } else {
            folderListView.setVisibility(View.VISIBLE);
            folderArrowView.setSelected(true);
        }
    }

    /**
     * 点击下一步按钮。
     */
    void clickNext() {
        Intent intent = new Intent();
        // Picks are serialized in pick order under the same key as the incoming argument, so the
        // result can be passed back in as extra_medias to restore the picks.
        intent.putExtra("extra_medias", new Gson().toJson(mediaAdapter.selectedMedias));

        // finish must come after setResult or the caller would not receive the picks.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FolderSelectEvent event) {
        folderNameView.setText(getString(R.string.folder_name_format,
                event.folderBean.folderName,
                event.folderBean.count));

        // buildFolders gives every listed folder a list, even an empty one; a missing key yields
        // null, which setMedias ignores, leaving the grid unchanged.
        List<MediaBean> medias = mediaByFolder.get(event.folderBean.folderName);
        mediaAdapter.setMedias(medias);

        // 隐藏文件夹列表。
        folderListView.setVisibility(View.GONE);
        folderArrowView.setSelected(false);
    }

    /**
     * 构建文件夹列表。
     */
    private void buildFolders(List<MediaBean> allMedias) {
        // Tracks names already in folderNames so each parent directory is listed once.
        HashSet<String> folderSet = new HashSet<>();
        String name = getString(R.string.folder_name_all);
        String videoName = getString(R.string.folder_name_video);

        // The all-media folder maps to the merged list itself, not a copy.
        mediaByFolder.put(name, allMedias);
        folderNames.add(name);
        folderSet.add(name);

        if (enableVideo) {
            // The video folder is always listed second; its list is created on the first video or,
            // if there are none, when counts are taken below.
            folderNames.add(videoName);
        }

        for (MediaBean mediaBean : allMedias) {
            // Items without a path stay in the all-media folder but join no other folder.
            if (TextUtils.isEmpty(mediaBean.path)) {
                continue;
            }

            // For a path such as /a/b/c.jpg this yields b, so media are grouped by their immediate
            // directory.
            String parentFolderName = getParentFolderName(mediaBean.path);
            if (!TextUtils.isEmpty(parentFolderName)) {
                getOrCreateFolderMedias(parentFolderName).add(mediaBean);
            }

            if (TextUtils.equals(mediaBean.type, "video")) {
                getOrCreateFolderMedias(videoName).add(mediaBean);
            }

            // Names are added in first-seen order, and allMedias is newest first, so folders are
            // ordered by their newest item.
            if (!folderSet.contains(parentFolderName)) {
                folderSet.add(parentFolderName);
                folderNames.add(parentFolderName);
            }
        }

        // 遍历文件夹名，创建 FolderBean。
        List<Model<FolderBean>> folderModels = new ArrayList<>();

        for (String folderName : folderNames) {
            FolderBean folderBean = new FolderBean();
            folderBean.folderName = folderName;
            // Using getOrCreateFolderMedias here also creates empty lists for folders with no
            // entries, so their count is 0 and a later selection finds a list.
            folderBean.count = getOrCreateFolderMedias(folderName).size();

            Model<FolderBean> folderModel = new Model<>(folderBean);
            // Tags each item with the FOLDER_ITEM template type for the TemplateAdapter.
            folderModel.setTemplateType(TemplateType.FOLDER_ITEM.getValue());

            folderModels.add(folderModel);
        }

        folderAdapter.setItems(folderModels);
    }

    /**
     * Returns the list stored in the map, so callers that add to it update the folder directly.
     */
    private List<MediaBean> getOrCreateFolderMedias(String folderName) {
        if (mediaByFolder.containsKey(folderName)) {
            return mediaByFolder.get(folderName);
        }

        List<MediaBean> list = new ArrayList<>();
        mediaByFolder.put(folderName, list);

        return list;
    }

    /**
     * Takes the text between the last two slashes: for /a/b/c.jpg the last slash is at 4 and the
     * one before at 2, giving substring(3, 4) = b. A path with fewer than two slashes, such as
     * /c.jpg or c.jpg, gives an empty string.
     */
    private String getParentFolderName(String mediaPath) {
        int pos = mediaPath.lastIndexOf("/");
        if (pos != -1) {
            int startPos = mediaPath.lastIndexOf("/", pos - 1);
            if (startPos != -1) {
                return mediaPath.substring(startPos + 1, pos);
            }
        }

        return "";
    }

    /**
     * Grid adapter showing the current folder's media and holding the picks, which persist across
     * folder switches.
     */
    private class MediaAdapter extends BaseAdapter {
        /**
         * A copy of the shown folder's list, replaced wholesale by setMedias.
         */
        private List<MediaBean> medias = new ArrayList<>();

        // 当前所选位置。
        private int selectedPosition = 0;

        // 所有已选媒体。
        private List<MediaBean> selectedMedias = new ArrayList<>();

        MediaAdapter() {
        }

        /**
         * Copies into the existing list so references to selectedMedias stay valid; null input
         * keeps the current picks.
         */
        void setSelectedMedias(List<MediaBean> selectedMedias) {
            if (selectedMedias != null) {
                this.selectedMedias.clear();
                this.selectedMedias.addAll(selectedMedias);

                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return medias.size();
        }

        @Override
        public MediaBean getItem(int position) {
            return medias.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Holds the holder in one local so the click listener below can capture it.
            ViewHolder clickHolder;
            if (view == null) {
                // A recycled view already carries its holder as its tag, so lookups happen only on
                // first inflation.
                view = ViewInflater.inflate(viewGroup, R.layout.grid_item_local_media);

                ViewHolder holder = new ViewHolder();
                holder.imageView = view.findViewById(R.id.image);
                holder.shadeView = view.findViewById(R.id.shade);
                holder.numberView = view.findViewById(R.id.number);
                holder.durationView = view.findViewById(R.id.duration);
                holder.maskView = view.findViewById(R.id.mask);

                view.setTag(holder);

                clickHolder = holder;
            } else {
                clickHolder = (ViewHolder) view.getTag();
            }

            MediaBean item = getItem(position);
            // Videos show their duration and a thumbnail loaded from the file; images load from
            // favImage's URL when present, otherwise from the file.
            if (TextUtils.equals(item.type, "video")) {
                // 时长。
                clickHolder.durationView.setVisibility(View.VISIBLE);
                clickHolder.durationView.setText(TimeUtils.formatDuration(item.duration));

                // 图片。
                GlideUtils.loadFileImage(viewGroup.getContext(),
                        new File(item.path),
                        clickHolder.imageView);
            } else {
                clickHolder.durationView.setVisibility(View.GONE);

                if (item.favImage != null) {
                    GlideUtils.loadImage(viewGroup.getContext(),
                            item.favImage.imageUrl,
                            clickHolder.imageView);
                } else {
                    GlideUtils.loadFileImage(viewGroup.getContext(),
                            new File(item.path),
                            clickHolder.imageView);
                }
            }

            // 是否选择。
            clickHolder.shadeView.setSelected(position == selectedPosition);

            // 序号。
            clickHolder.numberView.setSelected(false);
            // Cleared first because recycled views may still show another item's number.
            clickHolder.numberView.setText("");

            boolean selected = false;
            // The number shown is the 1-based position in pick order, so the third item picked
            // shows 3.
            for (int i = 0; i < selectedMedias.size(); i++) {
                MediaBean mediaBean = selectedMedias.get(i);
                if (isSameMedia(mediaBean, item)) {
                    selected = true;
                    clickHolder.numberView.setSelected(true);
                    clickHolder.numberView.setText(String.valueOf(i + 1));

                    break;
                }
            }

            clickHolder.maskView.setVisibility(View.GONE);
            // Once maxCount items are picked, every unpicked cell is masked; with the default of 9
            // and 9 picks, only the picked cells stay tappable.
            if (!selected && selectedMedias.size() >= maxCount) {
                clickHolder.maskView.setVisibility(View.VISIBLE);
            }

            // A new listener is set on each bind, capturing this cell's position and item in place
            // of the recycled view's old ones.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A masked cell ignores taps, so no more items can be picked once the limit is
                    // reached.
                    if (clickHolder.maskView.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    boolean found = false;
                    int index = -1;
                    for (int i = 0; i < selectedMedias.size(); i++) {
                        MediaBean mediaBean = selectedMedias.get(i);
                        if (isSameMedia(mediaBean, item)) {
                            found = true;
                            index = i;
                            break;
                        }
                    }

                    if (!found) {
                        // Adding is refused with a toast when the limit is already reached.
                        if (selectedMedias.size() >= maxCount) {
                            String msg = getString(R.string.toast_below_n_format, maxCount);
                            showToast(msg, true);
                        } else {
                            selectedMedias.add(item);
                        }
                    } else {
                        // Removing shifts later picks down one place, and the redraw renumbers
                        // them.
                        selectedMedias.remove(index);
                    }

                    // The tapped cell becomes the highlighted one, whether it was added or
                    // removed.
                    selectedPosition = position;
                    // Every cell is redrawn because one tap can change numbers and masks on other
                    // cells.
                    notifyDataSetChanged();

                    // The button is enabled only while at least one item is picked, and its text
                    // shows the count.
                    nextButtonView.setEnabled(selectedMedias.size() > 0);
                    nextButtonView.setText(getString(R.string.next_step_format,
                            selectedMedias.size()));
                }
            });

            return view;
        }

        /**
         * Copies the given list so later changes to a folder's list do not affect the grid until
         * setMedias is called again; null is ignored.
         */
        void setMedias(List<MediaBean> medias) {
            if (medias != null) {
                this.medias.clear();
                this.medias.addAll(medias);

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Cached child views of a grid cell, stored as the cell's tag.
     */
    private class ViewHolder {
        public ImageView imageView;
        public FrameLayout shadeView;
        public TextView numberView;
        public TextView durationView;
        public View maskView;
    }

    /**
     * 组合图片和视频为一个媒体列表。
     */
    private List<MediaBean> collectMedias(List<MediaBean> selectedMedias) {
        List<MediaBean> imageMedias = new ArrayList<>();
        List<MediaBean> videoMedias = new ArrayList<>();

        // Sorting by DATE_ADDED descending makes each list newest first, which the merge below
        // relies on.
        Cursor cursor = getContext().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null,
                        null,
                        null,
                        MediaStore.Images.Media.DATE_ADDED + " desc");
        if (cursor != null) {
            // DATA holds the file path, which is used for thumbnails, folder names and matching
            // picks.
            int pathCol = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int timeCol = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);

            while (cursor.moveToNext()) {
                String path = cursor.getString(pathCol);
                long time = cursor.getLong(timeCol);

                MediaBean mediaBean = new MediaBean("image", path, time);
                imageMedias.add(mediaBean);
            }

            cursor.close();
        }

        // Videos are queried only when enabled; otherwise videoMedias stays empty and the merge
        // copies only images.
        if (enableVideo) {
            cursor = getContext().getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            null,
                            null,
                            null,
                            MediaStore.Video.Media.DATE_ADDED + " desc");
            if (cursor != null) {
                int pathCol = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int timeCol = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                int durationCol = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);

                while (cursor.moveToNext()) {
                    String path = cursor.getString(pathCol);
                    long time = cursor.getLong(timeCol);
                    long duration = cursor.getLong(durationCol);

                    MediaBean mediaBean = new MediaBean("video", path, time, duration);
                    videoMedias.add(mediaBean);
                }

                cursor.close();
            }
        }

        List<MediaBean> list = new ArrayList<>();

        // Picks with a favImage are put at the head of the list; other picks are matched to
        // queried items by path.
        for (MediaBean mediaBean : selectedMedias) {
            if (mediaBean.favImage != null) {
                list.add(mediaBean);
            }
        }

        // Merges the two newest-first lists by time, taking the newer head each round. For image
        // times 30, 10 and a video at 20, the order is 30, 20, 10; on equal times the video goes
        // first because the comparison is strict.
        while (imageMedias.size() > 0 || videoMedias.size() > 0) {
            if (imageMedias.size() == 0) {
                list.addAll(videoMedias);
                break;
            }

            if (videoMedias.size() == 0) {
                list.addAll(imageMedias);
                break;
            }

            if (imageMedias.get(0).time > videoMedias.get(0).time) {
                list.add(imageMedias.remove(0));
            } else {
                list.add(videoMedias.remove(0));
            }
        }

        return list;
    }

    /**
     * When both items have a favImage, they match by its URL; otherwise they match by file path.
     */
    private boolean isSameMedia(MediaBean mediaBean, MediaBean item) {
        if (mediaBean.favImage != null && item.favImage != null) {
            return TextUtils.equals(mediaBean.favImage.imageUrl, item.favImage.imageUrl);
        }

        return TextUtils.equals(mediaBean.path, item.path);
    }
}
