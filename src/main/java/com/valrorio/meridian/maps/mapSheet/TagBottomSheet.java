/*
 * Shows one tag beacon in a bottom sheet. The beacon is fetched by MAC through a TagsRequest
 * started in onCreate, and UpdateTagLocationEvent posts on the event bus keep it current
 * afterwards. updateViews draws the whole sheet from tagBeacon and tagTitle: a spinner while the
 * beacon is null, otherwise its image, info sections and directions button. A one-second Handler
 * loop rewrites only the last-heard text. The loop starts when the request completes or when the
 * first event arrives, and stops in onDestroyView or when a bottom-sheet event targets the
 * half-expanded state. Section and Label turn the beacon's labels and external id into rows of
 * SectionAdapter.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.ColorUtil;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.Misc;
import com.valrorio.meridian.internal.util.RecyclerViewOrderedListAdapter;
import com.valrorio.meridian.internal.util.TintedRectShapeDrawable;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.TagsRequest;
import com.valrorio.meridian.tags.TagBeacon;
import com.valrorio.meridian.util.Strings;
import com.valrorio.meridian.views.MeridianLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.Request;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagBottomSheet extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate and the directions click read back.
     */
    private static final String TAG_TITLE = "TagBottomSheet.TAG_TITLE";
    private static final String TAG_MAC_KEY = "TagBottomSheet.TAG_MAC_KEY";
    private static final String APP_EDITOR_KEY = "TagBottomSheet.APP_EDITOR_KEY";

    private ImageView tagImage;
    private LinearLayout loadingLayout;
    private TextView locatingTitle, lastHeardText;
    private TextView titleText;
    private ProgressBar progressBar;
    private RecyclerView sectionList;
    private AppCompatButton directionsButton;

    private MeridianLoader loader, tagLoader;

    private TagsRequest tagsRequest = null;
    private SectionAdapter sectionAdapter;
    private Request imageRequest;

    private String tagTitle;
    private TagBeacon tagBeacon;

    /**
     * Adds the title, MAC and editor key to the arguments bundle, creating one if the fragment has
     * none. onCreate sends the tag request only when the MAC is non-empty.
     */
    public static TagBottomSheet newInstance(String title, String tagMac, EditorKey appKey) {
        TagBottomSheet bottomSheet = new TagBottomSheet();

        Bundle args = bottomSheet.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable(APP_EDITOR_KEY, appKey);
        args.putString(TAG_TITLE, title);
        args.putString(TAG_MAC_KEY, tagMac);
        bottomSheet.setArguments(args);

        return bottomSheet;
    }

    /**
     * The Handler posts to the looper of the thread that created the fragment. refreshRunnable
     * queues itself again after every tick, so the loop continues until cancelRefresh removes it.
     */
    private final Handler handler = new Handler();
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateLastHeard();
            scheduleRefresh();
        }
    };

    /**
     * Each call queues one more run 1000 ms ahead. removeCallbacks in cancelRefresh drops every
     * queued copy at once.
     */
    private void scheduleRefresh() {
        handler.postDelayed(refreshRunnable,1000);
    }

    private void cancelRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Picks the age from the first source that applies. A location with a non-negative age is used
     * as is. Otherwise the NEVER_HEARD marker shows fixed text. Otherwise the age is derived from
     * getLastHeard.
     */
    private void updateLastHeard() {
        // The isAdded and context checks matter because a tick or event can arrive after the
        // fragment has left its activity, and the age string needs the context's resources.
        if (TagBottomSheet.this.isAdded() && tagBeacon != null && getContext() != null){
            // set tag's last heard value
            if (tagBeacon.getLocation() != null && tagBeacon.getLocation().getAgeMillis() >= 0) {
                lastHeardText.setText(Misc.getFormattedAgeString(getContext().getResources(), tagBeacon.getLocation().getAgeMillis()));
            } else if (tagBeacon.getLastHeard() == TagBeacon.NEVER_HEARD) {
                lastHeardText.setText(R.string.mr_fts_last_heard_unheard);
            } else {
                // getLastHeard is scaled by 1000, so it is treated as seconds while the clock is
                // in milliseconds. For example, a lastHeard of 100 read at a clock of 105000 ms
                // gives a diff of 5000 ms.
                long diff = (long) (System.currentTimeMillis() - tagBeacon.getLastHeard() * 1000.0);
                lastHeardText.setText(Misc.getFormattedAgeString(getContext().getResources(), diff));
            }
        }
    }

    /**
     * Redraws everything from the current fields. It is called from onCreateView, from the
     * request's completion and from location events, and it needs the views and sectionAdapter
     * that onCreateView creates.
     */
    private void updateViews() {
        if (!isAdded())
            return;
        final FragmentActivity activity = getActivity();

        // see if we have the name for the tag so we can put it in the textview
        titleText.setText(tagTitle);

        // set the icon colors
        if (getActivity() != null) {
            loader.setTintColor(ContextCompat.getColor(getActivity(), R.color.mr_color_primary));
            tagLoader.setTintColor(ContextCompat.getColor(getActivity(), R.color.mr_color_primary));
            locatingTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.mr_color_primary));
        }

        // With no beacon yet, the sheet shows only the main spinner, and the sections are emptied
        // so stale rows from an earlier beacon disappear.
        if (tagBeacon == null) {
            loader.setVisibility(View.VISIBLE);
            loader.runAnimation(true);
            tagImage.setVisibility(View.GONE);
            directionsButton.setVisibility(View.GONE);
            sectionAdapter.clear();
            sectionAdapter.notifyDataSetChanged();
        } else {
            sectionAdapter.setBeacon(tagBeacon);
            sectionAdapter.notifyDataSetChanged();

            // The partial-show event is posted only on the change from spinner to content. Hiding
            // the spinner here makes later redraws skip this branch.
            if (loader.getVisibility() == View.VISIBLE) {
                loader.setVisibility(View.GONE);
                loader.runAnimation(false);
                BottomSheetEvent.showPartial(false).post();
            }

            // if we have an image url, display it
            if (Strings.isNullOrEmpty(tagBeacon.getImageURL())) {
                tagImage.setVisibility(View.GONE);
            } else {
                tagImage.setVisibility(View.VISIBLE);
                if (activity != null) {
                    // The previous Glide request is cleared before a new load is started, so only
                    // the latest image load targets tagImage.
                    synchronized (this) {
                        if (imageRequest != null) {
                            imageRequest.clear();
                            imageRequest = null;
                        }

                        imageRequest = Glide.with(activity)
                                .load(Misc.getHttpsUrl(tagBeacon.getImageURL()))
                                .transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.mr_corner_radius)))
                                .into(tagImage)
                                .getRequest();
                    }
                }
            }

            // directions are only offered once the tag has a located point
            if (tagBeacon.getLocation() == null || tagBeacon.getLocation().getPoint() == null) {
                directionsButton.setVisibility(View.GONE);
                // Without a located point, the locating row and its spinner take the button's
                // place.
                loadingLayout.setVisibility(View.VISIBLE);
                tagLoader.runAnimation(true);
            } else {
                directionsButton.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                tagLoader.runAnimation(false);
            }
        }
        // This also runs when tagBeacon is null, and then it changes nothing.
        updateLastHeard();
    }


    /**
     * The lookup starts before any view exists, so handleTags only stores fields and drawing waits
     * for onComplete. With no MAC, no request is sent and the sheet waits for an
     * UpdateTagLocationEvent.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            EditorKey editorKey = (EditorKey) getArguments().getSerializable(APP_EDITOR_KEY);
            String tagMac = getArguments().getString(TAG_MAC_KEY);
            tagTitle = getArguments().getString(TAG_TITLE);
            if (!Strings.isNullOrEmpty(tagMac)) {
                tagsRequest = new TagsRequest.Builder()
                        .setAppKey(editorKey)
                        .setTagMac(tagMac)
                        .setListener(new MeridianRequest.PageListener<List<TagBeacon>>() {

                            public void handleTags(List<TagBeacon> beacons) {
                                // If several beacons arrive, the last one wins. An empty list
                                // leaves tagBeacon null and tagsRequest set, so onDetach can still
                                // cancel the request.
                                for (TagBeacon beacon : beacons) {
                                    tagBeacon = beacon;
                                    tagTitle = beacon.getName();
                                    // Clearing the field here tells onDetach that nothing is left
                                    // to cancel.
                                    tagsRequest = null;
                                }
                            }

                            @Override public void onResponse(List<TagBeacon> beacons) {
                                handleTags(beacons);
                            }

                            // The ticks and the view update need a live view: once onDestroyView
                            // has cancelled the ticks, a late answer starts none. The view update
                            // goes through runOnUiThread, because updateViews touches views.
                            @Override public void onComplete() {
                                if (isAdded() && getView() != null && getActivity() != null) {
                                    scheduleRefresh();
                                    getActivity().runOnUiThread(() -> refreshSheet(TagBottomSheet.this));
                                }
                            }

                            private void refreshSheet(TagBottomSheet sheet) {
                                sheet.updateViews();
                            }
                        })
                        .setErrorListener(new MeridianRequest.ErrorListener() {
                            @Override
                            public void onError(Throwable error) {
                                // On failure only the main spinner is hidden. tagBeacon stays
                                // null, so any later updateViews shows the spinner again.
                                if (TagBottomSheet.this.isAdded() && (TagBottomSheet.this.getView() != null) && TagBottomSheet.this.getActivity() != null) {
                                    TagBottomSheet.this.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (TagBottomSheet.this.loader != null) {
                                                TagBottomSheet.this.loader.setVisibility(View.GONE);
                                                TagBottomSheet.this.loader.runAnimation(false);
                                            }
                                        }
                                    });
                                }
                            }
                        }).build();

                tagsRequest.sendRequest();
            }
        }
        super.onCreate(savedInstanceState);
    }
    /**
     * Binds the views and builds sectionAdapter before updateViews runs, because it dereferences
     * both. A beacon already fetched by then is drawn at once.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mr_tag_sheet, container, false);

        titleText = (TextView) view.findViewById(R.id.fts_title);
        directionsButton = (AppCompatButton) view.findViewById(R.id.fts_directions_button);
        progressBar = (ProgressBar) view.findViewById(R.id.ftl_progress);
        loader = (MeridianLoader) view.findViewById(R.id.fts_loader);
        tagLoader = (MeridianLoader) view.findViewById(R.id.fts_tag_loader);
        locatingTitle = (TextView) view.findViewById(R.id.fts_locating_title);
        tagImage = (ImageView) view.findViewById(R.id.fts_image);
        loadingLayout = (LinearLayout) view.findViewById(R.id.fts_loading_layout);
        lastHeardText = (TextView) view.findViewById(R.id.fts_last_heard_value);
        sectionList = (RecyclerView) view.findViewById(R.id.fts_data);

        // The title from the arguments shows before any beacon arrives. updateViews later replaces
        // it with the beacon's name.
        titleText.setText(tagTitle);
        sectionList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        sectionAdapter = new SectionAdapter(getResources());
        sectionList.setAdapter(sectionAdapter);


        if (getContext() != null) {
            ColorUtil.tintBackground(directionsButton, ContextCompat.getColor(getContext(), R.color.mr_color_primary));
            Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.mr_ic_directions);
            if (icon != null) {
                // mutate keeps the white colour filter from reaching other users of the same
                // drawable resource.
                icon.mutate();
                icon.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(getContext(), R.color.mr_white), BlendMode.SRC_IN));
                // 30 dp are converted to pixels to shift the icon's bounds right. At density 2.0
                // this gives 60 px, so the bounds run from 60 to 60 plus the icon's intrinsic
                // width.
                int iconLeftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
                icon.setBounds(iconLeftMargin, 0, icon.getIntrinsicWidth() + iconLeftMargin, icon.getIntrinsicHeight());
                directionsButton.setCompoundDrawables(icon, null, null, null);
            }
            directionsButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_white));
            directionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is visible only while tagBeacon is set (see updateViews). A link
                    // is posted only when the beacon names a map.
                    if (!Strings.isNullOrEmpty(tagBeacon.getMapId())) {
                        EditorKey editorKey = (EditorKey) getArguments().getSerializable(APP_EDITOR_KEY);
                        OpenLinkEvent.link(Link.forDirectionsToTag(tagBeacon, editorKey)).post();
                    }
                }
            });
        }
        updateViews();
        return view;
    }
    /**
     * Drops the view-bound helpers with the view. updateViews must not run again until
     * onCreateView recreates them. Cancelling the ticks stops updateLastHeard from writing to the
     * old text view.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        loader.dispose();
        tagLoader.dispose();
        loader = null;
        tagLoader = null;
        sectionAdapter = null;
        cancelRefresh();
    }

    /**
     * Cancels only a request still pending; handleTags has already cleared the field for a request
     * that returned beacons.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (tagsRequest != null) {
            tagsRequest.cancel();
            tagsRequest = null;
        }
    }

    /**
     * The fragment is on the bus only between onStart and onStop, so beacon and sheet events
     * posted while it is stopped are not received.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        BottomSheetStateEvent.setState(7).post();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Moving to half-expanded stops the last-heard ticks. Only a later request completion or a
     * first beacon event restarts them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomSheetEvent(BottomSheetEvent event) {
        if (event != null) {
            if (event.targetState() == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                cancelRefresh();
            }
        }
    }

    /**
     * An update with the same name, the same image URL (compared ignoring case, with null shown as
     * "null") and the same with or without location state only swaps the beacon and refreshes the
     * age text. Any other update redraws the sheet. For example, an update that first gives the
     * tag a location takes the full path, so the directions button appears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTagLocationEvent(UpdateTagLocationEvent event) {
        if (tagBeacon != null && tagTitle.equals(event.getTagBeacon().getName()) && String.valueOf(tagBeacon.getImageURL()).equalsIgnoreCase(String.valueOf(event.getTagBeacon().getImageURL()))) {
            if ((tagBeacon.getLocation() != null) == (event.getTagBeacon().getLocation() != null)) {
                tagBeacon = event.getTagBeacon();
                updateLastHeard();
                return;
            }
        }
        // The first beacon from an event starts the tick loop. This covers sheets whose request
        // never ran or never returned a beacon.
        if (tagBeacon == null) {
            scheduleRefresh();
        }
        tagBeacon = event.getTagBeacon();
        tagTitle = tagBeacon.getName();
        updateViews();
    }

    /**
     * Carries a beacon to the sheet. It is created only through update, and its beacon is read
     * through the package-private getter.
     */
    public static class UpdateTagLocationEvent extends BaseEvent {
        TagBeacon tagBeacon;
        private UpdateTagLocationEvent(TagBeacon tagBeacon) {
            super();
            this.tagBeacon = tagBeacon;
        }

        TagBeacon getTagBeacon() {
            return tagBeacon;
        }

        public static UpdateTagLocationEvent update(TagBeacon tagBeacon) {
            return new UpdateTagLocationEvent(tagBeacon);
        }
    }

    /**
     * Shows one section's labels as chips. Tapping a chip posts a link to the list for that
     * label's name and id.
     */
    private static class LabelAdapter extends RecyclerViewOrderedListAdapter {

        LabelAdapter() {
            super(Label.class, R.layout.mr_tag_sheet_label);
        }

        @Override protected void bindView(View v, Object o) {
            bindLabel(v, (Label) o);
        }

        protected void bindLabel(View v, Label label) {
            TextView textView = (TextView) v;
            textView.setText(label.getLabelName());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenLinkEvent.link(Link.forSingleLabelList(label.getLabelName(), label.getLabelId())).post();
                }
            });
            // Each chip gets the primary colour for both its text and its tinted rectangle
            // background. The 5 and 2 dp values are converted to pixels through Dev.
            int color = ContextCompat.getColor(v.getContext(), R.color.mr_color_primary);
            textView.setBackground(
                    new TintedRectShapeDrawable(
                            color,
                            Dev.get().dpToPix(5),
                            Dev.get().dpToPix(2)
                    )
            );
            textView.setTextColor(color);
        }
    }

    /**
     * compare ranks sections by sortOrder. setBeacon gives labels 0 and the external id 1, so the
     * labels rank first.
     */
    private static class SectionAdapter extends RecyclerViewOrderedListAdapter {

        private final Resources resources;

        SectionAdapter(Resources resources) {
            super(Section.class, R.layout.mr_tag_sheet_item);
            this.resources = resources;
        }

        @Override protected void bindView(View v, Object o) {
            bindSection(v, (Section) o);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareSections((Section)o1, (Section)o2);
        }

        public int compareSections(Section section1, Section section2) {
            return Integer.compare(section1.sortOrder, section2.sortOrder);
        }

        /**
         * A section shows either its label chips or its details text: a non-null labels list picks
         * the chips. A new LabelAdapter is built on each bind.
         */
        protected void bindSection(View v, Section section) {
            TextView sectionName = (TextView) v.findViewById(R.id.fts_section_name);
            sectionName.setText(section.title);
            TextView detailsTV = (TextView) v.findViewById(R.id.fts_section_details);
            RecyclerView labelList = (RecyclerView) v.findViewById(R.id.fts_section_label_list);
            if (section.labels != null) {
                detailsTV.setVisibility(View.GONE);
                labelList.setVisibility(View.VISIBLE);
                labelList.setLayoutManager(new LinearLayoutManager(v.getContext(), RecyclerView.HORIZONTAL, false));
                LabelAdapter adapter = new LabelAdapter();
                adapter.addAll(section.labels);
                labelList.setAdapter(adapter);
            } else {
                detailsTV.setVisibility(View.VISIBLE);
                labelList.setVisibility(View.GONE);
                detailsTV.setText(section.details);
            }
        }

        /**
         * Clearing first means repeated calls replace the rows instead of adding to them, and a
         * null beacon leaves the list empty. The labels section needs a non-empty label list, and
         * the external id section needs a non-empty id.
         */
        void setBeacon(TagBeacon beacon) {
            clear();
            if (beacon == null) {
                return;
            }
            if (beacon.getLabels() != null && beacon.getLabels().size() > 0) {
                add(new Section(0, resources.getString(R.string.mr_labels), null, beacon.getLabels(), beacon.getLabelIDs()));
            }
            if (!Strings.isNullOrEmpty(beacon.getExternalId())) {
                add(new Section(1, resources.getString(R.string.mr_fts_external_id), beacon.getExternalId(), null, null));
            }
        }
    }

    /**
     * Pairs label names with ids by index, looping over the ids, so labelNames needs at least as
     * many entries. For example, names [A, B] with ids [1, 2] give Label(1, A) and Label(2, B). If
     * either list is null, labels stays null and the section shows its details.
     */
    private static class Section {
        private final int sortOrder;
        private final String title;
        private final String details;
        private final List<Label> labels;

        Section(int sortOrder, String title, String details, List<String> labelNames, List<String> labelIds){
            this.sortOrder = sortOrder;
            this.title = title;
            this.details = details;
            if (labelNames != null && labelIds != null) {
                this.labels = new ArrayList<>(labelIds.size());
                for (int i = 0; i < labelIds.size(); i++) {
                    this.labels.add(new Label(labelIds.get(i), labelNames.get(i)));
                }
            } else {
                labels = null;
            }
        }
    }

    private static class Label {
        private final String labelName;
        private final String labelId;

        /**
         * The id comes first in the constructor, the reverse of the field order.
         */
        Label(String labelId, String labelName) {
            this.labelName = labelName;
            this.labelId = labelId;
        }

        public String getLabelId() {
            return labelId;
        }

        public String getLabelName() {
            return labelName;
        }
    }
}
