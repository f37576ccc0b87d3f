/*
 * Shows the details of one placemark in a sheet: a title, an optional image, an HTML description
 * and a sorted list of contact, link and event rows. onCreate fetches the placemark. Its response
 * calls updateViews, which starts a chained load: requestPages resolves "page/" links, and only
 * after that does requestEvents fetch calendar events. Each response refreshes the SectionAdapter.
 * Pending requests are cancelled in onDetach. The static fields emptyState and pendingPhoneUri are
 * shared between the fragment and its static adapter, which posts empty-state UI events and starts
 * phone calls through a CALL_PHONE permission request.
 */
package com.valrorio.appviewer.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.appviewer.MeridianApplication;
import com.valrorio.appviewer.R;
import com.valrorio.appviewer.databinding.FragmentPlacemarkSheetBinding;
import com.valrorio.appviewer.requests.EventsRequest;
import com.valrorio.appviewer.requests.PagesRequest;
import com.valrorio.appviewer.requests.PlacemarkRequest;
import com.valrorio.appviewer.events.ChangeToolbarEvent;
import com.valrorio.appviewer.events.NavigationEvents;
import com.valrorio.appviewer.events.UiEvents;
import com.valrorio.appviewer.models.CalendarEvent;
import com.valrorio.appviewer.models.Link;
import com.valrorio.appviewer.models.Page;
import com.valrorio.appviewer.models.WhitelabelPlacemark;
import com.valrorio.appviewer.utils.HtmlUtils;
import com.valrorio.appviewer.utils.WhitelabelPrefsManager;
import com.valrorio.appviewer.utils.glide.GlideImageLoader;
import com.valrorio.appviewer.utils.views.DialogUtils;
import com.valrorio.appviewer.utils.views.ViewUtils;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.RecyclerViewOrderedListAdapter;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.util.Strings;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.util.ValidationUtils;

public class PlacemarkSheetFragment extends BaseFragment {
    /**
     * Request code passed with the CALL_PHONE permission request made by the phone row's click
     * handler.
     */
    static final int PERM_CALL = 202;

    /**
     * Non-null only between onCreateView and onDestroyView, which is why the async callbacks check
     * the view or binding before touching it.
     */
    private FragmentPlacemarkSheetBinding binding;
    private SectionAdapter adapter;

    /**
     * Static, so it is shared by every instance of this fragment. requestPages sets it only when
     * the placemark has no links: it becomes true if the image or the description is showing. Its
     * value is posted through UiEvents.setEmptyState when there are no events or when a row's
     * detail is blank.
     */
    private static boolean emptyState;

    private String placemarkTitle;
    private EditorKey placemarkKey;
    private WhitelabelPlacemark placemark;
    /**
     * Stays null until the events response arrives. It is passed to the adapter together with the
     * placemark on each refresh.
     */
    private List<CalendarEvent> events;

    /**
     * Static so the static adapter's click handler can write it and onRequestPermissionsResult can
     * read it. It holds "tel:" plus the trimmed number, e.g. "tel:5550100".
     */
    private static String pendingPhoneUri;

    /**
     * Each request field is non-null while that request is in flight. A success response sets it
     * back to null, and onDetach cancels whatever is still set.
     */
    private PlacemarkRequest placemarkRequest;
    private PagesRequest pagesRequest;
    private EventsRequest eventsRequest;

    /**
     * Holds page ids waiting for the pages response. While it is non-empty, requestEvents returns
     * early, so it works as the gate between the pages and events steps.
     */
    private final List<String> pageIds = Collections.synchronizedList(new ArrayList<>());

    /**
     * A freshly constructed fragment has no arguments, so a new Bundle is created. Both the title
     * and the key are stored under fixed keys that onCreate reads back.
     */
    public static PlacemarkSheetFragment newInstance(String title, EditorKey key) {
        PlacemarkSheetFragment fragment = new PlacemarkSheetFragment();

        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable("PlacemarkSheetFragment.PLACEMARK_TITLE", title);
        args.putSerializable("PlacemarkSheetFragment.PLACEMARK_KEY", key);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The placemark request starts before super.onCreate. Without a key nothing is requested,
        // placemark stays null, and updateViews keeps showing the loading state.
        if (getArguments() != null) {
            placemarkKey = (EditorKey) getArguments().getSerializable("PlacemarkSheetFragment.PLACEMARK_KEY");
            placemarkTitle = getArguments().getString("PlacemarkSheetFragment.PLACEMARK_TITLE");

            if (placemarkKey != null) {
                PlacemarkRequest.Builder builder = new PlacemarkRequest.Builder();
                // The key's grandparent is used as the parent key and the key's own id as the
                // placemark id.
                builder.setParentKey(placemarkKey.getParent().getParent());
                builder.setPlacemarkId(placemarkKey.getId());

                builder.setContext(getContext());
                builder.setListener(new MeridianRequest.Listener<WhitelabelPlacemark>() {
                    @Override
                    public void onResponse(WhitelabelPlacemark response) {
                        placemark = response;
                        placemarkTitle = response.getName();
                        placemarkRequest = null;

                        if (isAdded() && getView() != null && getActivity() != null) {
                            getActivity().runOnUiThread(() -> updateViews());
                        }
                    }
                });
                builder.setErrorListener(new MeridianRequest.ErrorListener() {
                    @Override
                    public void onError(Throwable error) {
                        logger.warn("Error getting the placemark", error);
                        if (isAdded() && getView() != null && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (binding != null) {
                                        binding.loadingView.setVisibility(View.GONE);
                                        binding.loadingView.runAnimation(false);
                                    }
                                }
                            });
                        }
                    }
                });

                placemarkRequest = builder.build();
                placemarkRequest.sendRequest();
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPlacemarkSheetBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        // The spinner starts stopped. updateViews starts it when there is still no placemark.
        binding.loadingView.runAnimation(false);
        binding.list.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The adapter is created only when an activity is attached. Later code checks adapter for
        // null for this reason.
        if (this.getActivity() != null) {
            adapter = new SectionAdapter(this.getActivity());
            binding.list.setAdapter(adapter);
        }
        ViewUtils.setBackgroundTint(binding.directionsButton, MeridianApplication.getAppSettings().getTheme().getAccentColor());

        if (getContext() != null) {
            Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_directions);
            if (icon != null) {
                // mutate() gives this drawable its own state, so the white filter does not tint
                // other users of ic_directions. API 29 and later use BlendModeColorFilter, older
                // versions the PorterDuff overload.
                icon.mutate();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    BlendModeColorFilter layerColorFilter = new BlendModeColorFilter(ContextCompat.getColor(getContext(), R.color.white), BlendMode.SRC_IN);
                    icon.setColorFilter(layerColorFilter);
                } else {
                    icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
                }
                // 30dp is converted to pixels, e.g. 60px at density 2.0. The bounds keep the
                // intrinsic size but shift the icon right by that amount. setCompoundDrawables
                // uses these bounds as given, so they must be set before the call.
                int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
                int width = icon.getIntrinsicWidth();
                int height = icon.getIntrinsicHeight();
                icon.setBounds(offset, 0, width + offset, height);
                binding.directionsButton.setCompoundDrawables(icon, null, null, null);
            }
            binding.directionsButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }

        binding.directionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed first, then navigation goes to a placemark link built from
                // the current title, the key's id and the key's parent.
                UiEvents.closeSheet().post();
                NavigationEvents.navigateTo(Link.forPlacemark(placemarkTitle, placemarkKey.getId(), placemarkKey.getParent())).post();
            }
        });

        // First render. If the placemark already arrived (for example when the view is recreated),
        // content shows at once; otherwise the loading state shows.
        updateViews();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The spinner is disposed before the binding is dropped. Callbacks that run later see
        // binding as null.
        binding.loadingView.dispose();
        binding = null;
    }

    @Override
    protected ChangeToolbarEvent getChangeToolbarEvent() {
        return null;
    }

    @Override
    public void onDetach() {
        // Cancelling here stops in-flight listeners from touching the fragment after detach. Each
        // field is nulled so it is not cancelled twice.
        super.onDetach();
        if (placemarkRequest != null) {
            placemarkRequest.cancel();
            placemarkRequest = null;
        }
        if (pagesRequest != null) {
            pagesRequest.cancel();
            pagesRequest = null;
        }

        if (eventsRequest != null) {
            eventsRequest.cancel();
            eventsRequest = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked because a single permission is requested. dialPhone
        // checks the permission again and shows an error dialog if pendingPhoneUri is empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dialPhone(pendingPhoneUri, getActivity(), getString(R.string.wl_error_generic), getString(R.string.wl_ok));
        }
    }

    /**
     * Renders one of two states: loading (no placemark yet) or content. It is called from
     * onCreateView and from the placemark response.
     */
    private void updateViews() {
        if (!isAdded()) {
            return;
        }

        FragmentActivity activity = getActivity();
        binding.title.setText(placemarkTitle);

        // The disabled message and directions button are reset on every call, so a previously
        // shown disabled state does not linger before the placemark check below.
        binding.disabledMessage.setVisibility(View.GONE);
        binding.directionsButton.setVisibility(View.VISIBLE);
        binding.loadingView.setTintColor(MeridianApplication.getAppSettings().getTheme().getPrimaryColor());

        if (placemark == null) {
            binding.loadingView.setVisibility(View.VISIBLE);
            binding.loadingView.runAnimation(true);
            binding.imageContainer.setVisibility(View.GONE);
            if (adapter != null) {
                // In the loading state the list is emptied, because updateItems with a null
                // placemark adds no rows.
                adapter.updateItems(null, null);
                adapter.notifyDataSetChanged();
            }

        } else {
            // For a disabled placemark the disabled message replaces the directions button. The
            // list and image are still rendered.
            if (placemark.isDisabled()) {
                binding.disabledMessage.setVisibility(View.VISIBLE);
                binding.directionsButton.setVisibility(View.GONE);
            }

            if (adapter != null) {
                adapter.updateItems(placemark, events);
                adapter.notifyDataSetChanged();
            }

            // The spinner is stopped only if it is showing, so repeat calls leave it alone.
            if (binding.loadingView.getVisibility() == View.VISIBLE) {
                binding.loadingView.setVisibility(View.GONE);
                binding.loadingView.runAnimation(false);
            }

            if (Strings.isNullOrEmpty(placemark.getImageURL())) {
                binding.imageContainer.setVisibility(View.GONE);
            } else {
                binding.imageContainer.setVisibility(View.VISIBLE);
                String placemarkLayoutType = placemark.getLayoutType();
                // The constant is compared first, so a null layout type falls through to the
                // thumbnail branch. Only "full_page" gets the large image with rounded corners.
                if ("full_page".equals(placemarkLayoutType)) {
                    binding.thumbnailContainer.setVisibility(View.GONE);
                    binding.fullPageContainer.setVisibility(View.VISIBLE);

                    if (activity != null) {
                        // The request behind the target is fetched and begun explicitly when it is
                        // not null.
                        Request request = GlideImageLoader.with(activity)
                                .load(placemark.getImageURL())
                                .transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.corner_radius)))
                                .into(binding.fullPageImage)
                                .getRequest();
                        if (request != null) {
                            request.begin();
                        }
                    }
                } else {
                    binding.thumbnailContainer.setVisibility(View.VISIBLE);
                    binding.fullPageContainer.setVisibility(View.GONE);

                    if (activity != null) {
                        GlideImageLoader.with(activity)
                                .load(placemark.getImageURL())
                                .into(binding.thumbnailImage);
                    }
                }
            }

            if (!Strings.isNullOrEmpty(placemark.getDescription())) {
                // The description goes through HtmlUtils.prepare and is loaded with the app's
                // asset folder as the base URL, so relative references resolve against bundled
                // assets.
                binding.descriptionView.loadDataWithBaseURL("file:///android_asset/", HtmlUtils.prepare(binding.descriptionView.getContext(), placemark.getDescription()), "text/html; charset=utf-8", "utf-8", null);

                // Tapped links open in an external ACTION_VIEW activity, and returning true stops
                // the WebView from loading them itself. If starting the activity throws, a toast
                // is shown and false lets the WebView load the URL.
                binding.descriptionView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(request.getUrl());
                            view.getContext().startActivity(intent);
                        } catch (Exception e) {
                            if (getActivity() != null && getContext() != null) {
                                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.wl_error_opening_link), Toast.LENGTH_SHORT).show();
                            }
                            return false;
                        }
                        return true;
                    }
                });
                binding.descriptionView.setVisibility(View.VISIBLE);
            } else {
                binding.descriptionView.setVisibility(View.GONE);
            }

            // Runs on every content render, starting the pages-then-events chain for the current
            // placemark.
            requestPages();
        }
    }

    /**
     * Returns null for an empty id or one that does not split into exactly two parts on "_". For
     * example, "a_b" gives parts ["a","b"], and "a" is passed with the id and currentKey's id to
     * EditorKey.forPlacemark. "a_b_c" gives null, and so does "a_", because split drops the
     * trailing empty string and leaves one part.
     */
    static EditorKey buildPlacemarkKey(EditorKey currentKey, String placemarkId) {
        if (Strings.isNullOrEmpty(placemarkId)) {
            return null;
        }
        String[] parts = placemarkId.split("_");
        if (parts.length != 2) {
            return null;
        }
        return EditorKey.forPlacemark(placemarkId, parts[0], currentKey.getId());
    }

    private boolean isPageLink(Link link) {
        // A page link is any URL beginning with "page/". A null or empty URL is not a page link.
        return !Strings.isNullOrEmpty(link.getUrl()) && link.getUrl().startsWith("page/");
    }

    /**
     * It is only called after isPageLink, so indexOf is 0 and the 5 skips the five characters of
     * "page/". For example, "page/abc" gives "abc".
     */
    private String getPageId(Link link) {
        return link.getUrl().substring(link.getUrl().indexOf("page/") + 5);
    }

    /**
     * Fetches events for the placemark's own key id. Success stores the list, posts the empty
     * state if the list is empty and refreshes the rows. An error only redraws the existing rows.
     */
    private void requestEvents() {
        // Events are only requested once no page ids are pending.
        if (!pageIds.isEmpty()) {
            return;
        }

        EventsRequest.Builder builder = new EventsRequest.Builder();
        builder.setSession(MeridianApplication.getUserSession());
        builder.setLocationId(placemark.getKey().getId());

        builder.setContext(getContext());
        builder.setListener(new MeridianRequest.Listener<List<CalendarEvent>>() {
            @Override
            public void onResponse(List<CalendarEvent> response) {
                events = response;
                // A null response skips the empty-state post, but the adapter is still refreshed
                // with null events, which adds no event rows.
                if (events != null && events.size() == 0) {
                    UiEvents.setEmptyState(emptyState).post();
                }
                if (adapter != null) {
                    adapter.updateItems(placemark, events);
                    adapter.notifyDataSetChanged();
                }
                eventsRequest = null;
            }
        });
        builder.setErrorListener(new MeridianRequest.ErrorListener() {
            @Override
            public void onError(Throwable error) {
                logger.error("Error requesting events", error);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        eventsRequest = builder.build();
        eventsRequest.sendRequest();
    }

    /**
     * With no links, emptyState is computed and events are requested straight away. Otherwise page
     * ids are gathered. If none are found, events are requested directly. If any are found, a
     * pages request runs first, and both its success and error paths clear the ids and then
     * request events, so events always follow.
     */
    private void requestPages() {
        if (placemark.getLinks().isEmpty()) {
            // True when either the image container or the description is visible. This must run
            // after updateViews has set those visibilities.
            emptyState = binding.imageContainer.getVisibility() != View.GONE || binding.descriptionView.getVisibility() != View.GONE;
            requestEvents();
            return;
        }

        for (Link link : placemark.getLinks()) {
            if (isPageLink(link)) {
                pageIds.add(getPageId(link));
            }
        }

        if (pageIds.isEmpty()) {
            requestEvents();
            return;
        }

        PagesRequest.Builder builder = new PagesRequest.Builder();
        builder.setSession(MeridianApplication.getUserSession());
        // The ids are copied into an array for the request.
        builder.setPageIds(pageIds.toArray(new String[0]));

        builder.setContext(getContext());
        builder.setListener(new MeridianRequest.Listener<List<Page>>() {
            @Override
            public void onResponse(List<Page> response) {
                // Each page link is matched against the returned pages by id. A match sets the
                // page id, type, mode and PAGE kind on the link itself. The page title becomes the
                // link's name only when the link has neither a title nor a name. Only the first
                // matching page is used.
                for (Link link : placemark.getLinks()) {
                    if (isPageLink(link)) {
                        String pageId = getPageId(link);
                        for (Page page : response) {
                            if (page.getId().equals(pageId)) {
                                link.setPageId(page.getId());
                                if (Strings.isNullOrEmpty(link.getTitle()) && Strings.isNullOrEmpty(link.getName())) {
                                    link.setName(page.getTitle());
                                }
                                link.setPageType(page.getType());
                                link.setKind(Link.Kind.PAGE);
                                link.setMode(page.getMode());
                                break;
                            }
                        }
                    }
                }
                // Clearing must happen before requestEvents, because that method returns early
                // while any id is pending.
                pageIds.clear();
                requestEvents();
                pagesRequest = null;
            }
        });
        builder.setErrorListener(new MeridianRequest.ErrorListener() {
            @Override
            public void onError(Throwable error) {
                logger.error("Error getting the placemarks", error);
                // On error the links stay unresolved and are listed as ordinary links. The ids are
                // still cleared so the events step is not blocked.
                pageIds.clear();
                requestEvents();
            }
        });

        pagesRequest = builder.build();
        pagesRequest.sendRequest();
    }

    /**
     * One list row. order is the sort key, and link and event are set only for link and event
     * rows.
     */
    private static class Section {
        private enum Type {
            TYPE_LINK,
            TYPE_PHONE,
            TYPE_EMAIL,
            TYPE_WEBSITE,
            TYPE_EVENT
        }

        private final int order;
        private final Type type;
        private final String title;
        private final String detail;
        private final Link link;
        private final int iconRes;
        private final CalendarEvent event;

        Section(int order, Type type, String title, String detail, Link link, int iconRes) {
            this.order = order;
            this.type = type;
            this.title = title;
            this.detail = detail;
            this.link = link;
            this.iconRes = iconRes;
            this.event = null;
        }

        /**
         * Builds the row's link from the event's id and title through Link.forEvent, so event must
         * not be null.
         */
        Section(int order, Type type, CalendarEvent event, String title, String detail, int iconRes) {
            this.order = order;
            this.type = type;
            this.title = title;
            this.detail = detail;

            this.link = Link.forEvent(event.getId(), event.getTitle());

            this.iconRes = iconRes;

            this.event = event;
        }
    }

    /**
     * Keeps Section rows sorted by compare and binds each row into fragment_placemark_sheet_item.
     */
    private static class SectionAdapter extends RecyclerViewOrderedListAdapter<Section> {
        private final Resources resources;
        private final Activity activity;

        SectionAdapter(Activity activity) {
            super(Section.class, R.layout.fragment_placemark_sheet_item);
            this.resources = activity.getResources();

            this.activity = activity;
        }

        @Override
        public int compare(Section a, Section b) {
            // Ascending by order. updateItems hands out an increasing counter, so rows appear as
            // email, phone, website, links, then events.
            return Integer.compare(a.order, b.order);
        }

        /**
         * Uses the end time, falling back to the start time. An event counts as upcoming if that
         * date is today or later than now. One that ended earlier today still counts; one that
         * ended yesterday does not. An event with neither time is never upcoming.
         */
        private boolean isUpcoming(CalendarEvent event) {
            Date endDate = event.getEndTime();
            if (endDate == null) {
                endDate = event.getStartTime();
            }
            return endDate != null && (android.text.format.DateUtils.isToday(endDate.getTime()) || endDate.getTime() > new Date().getTime());
        }

        /**
         * Rebuilds the whole list from scratch, clearing it first. Only items present on the
         * placemark get rows, and a null placemark leaves the list empty.
         */
        void updateItems(WhitelabelPlacemark placemark, List<CalendarEvent> events) {
            int currentPriority = 0;

            clear();

            // Email and website rows need values that pass ValidationUtils. The phone row only
            // needs a non-empty string.
            if (placemark != null && ValidationUtils.isValidEmail(placemark.getEmail())) {
                add(new Section(currentPriority++, Section.Type.TYPE_EMAIL, resources.getString(R.string.fpd_send_email), placemark.getEmail(), null, R.drawable.ic_mail));
            }
            if (placemark != null && !Strings.isNullOrEmpty(placemark.getPhone())) {
                add(new Section(currentPriority++, Section.Type.TYPE_PHONE, resources.getString(R.string.fpd_call), placemark.getPhone(), null, R.drawable.ic_phone));
            }
            if (placemark != null && ValidationUtils.isValidUrl(placemark.getUrl())) {
                add(new Section(currentPriority++, Section.Type.TYPE_WEBSITE, resources.getString(R.string.fplk_visit_website), placemark.getUrl(), null, R.drawable.ic_link));
            }

            if (placemark != null && placemark.getLinks() != null) {
                for (Link link : placemark.getLinks()) {
                    // The link's title is preferred, and its name is used when the title is null
                    // or empty.
                    String title = !Strings.isNullOrEmpty(link.getTitle()) ? link.getTitle() : link.getName();

                    int iconRes = R.drawable.ic_link;

                    // The URL is shown as detail only when URLUtil accepts it. "page/abc" fails
                    // that check, so it shows no detail and gets the page icon once resolved to
                    // PAGE kind.
                    String detail = link.getUrl();
                    if (!URLUtil.isValidUrl(link.getUrl())) {
                        detail = null;
                        if (link.getKind() == Link.Kind.PAGE) {
                            iconRes = R.drawable.ic_page;
                        }
                    }

                    add(new Section(currentPriority++, Section.Type.TYPE_LINK, title, detail, link, iconRes));
                }
            }

            // Only upcoming events become rows. If the list has events but none is upcoming, the
            // shared emptyState flag is posted.
            if (placemark != null && events != null && events.size() > 0) {
                int eventsCtr = 0;
                for (CalendarEvent event : events) {
                    if (isUpcoming(event)) {
                        add(new Section(currentPriority++, Section.Type.TYPE_EVENT, event, event.getTitle(), null, R.drawable.ic_event));
                        eventsCtr++;
                    }
                }
                if (eventsCtr == 0) {
                    UiEvents.setEmptyState(emptyState).post();
                }
            }
        }

        @Override
        protected void bindView(final View v, final Section section) {
            TextView title = v.findViewById(R.id.fps_section_name);
            TextView detail = v.findViewById(R.id.fps_section_details);
            ImageView uploadIcon = v.findViewById(R.id.fps_upload_icon);

            title.setText(section.title);

            // Detail falls back to the event's own detail text and then to an empty string.
            if (!Strings.isNullOrEmpty(section.detail)) {
                detail.setText(section.detail);
            } else if (section.event != null) {
                detail.setText(section.event.getDetail(activity, true));
            } else {
                detail.setText("");
            }

            // Every bind posts an empty-state event: true when this row shows detail text,
            // otherwise the shared static flag.
            if (!Strings.isNullOrEmpty(detail.getText().toString())) {
                UiEvents.setEmptyState(true).post();
            } else {
                UiEvents.setEmptyState(PlacemarkSheetFragment.emptyState).post();
            }

            ImageView icon = v.findViewById(R.id.fps_section_icon);
            icon.setImageResource(section.iconRes);
            ViewUtils.setTint(icon, MeridianApplication.getAppSettings().getTheme().getPrimaryColor());

            switch (section.type) {
                case TYPE_LINK:
                    // Links with a full URL are turned into browser web pages here at bind time.
                    // This changes the Link object held by the placemark.
                    if (URLUtil.isValidUrl(section.link.getUrl())) {
                        section.link.setKind(Link.Kind.WEBPAGE);
                        section.link.setPageType(Page.Type.WEBPAGE);
                        section.link.setMode(Link.Mode.BROWSER);
                    }
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NavigationEvents.navigateTo(section.link).post();
                        }
                    });
                    break;
                case TYPE_PHONE:
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On devices where the isTablet resource is true, the number is shown
                            // in a dialog instead of being dialed.
                            if (resources.getBoolean(R.bool.isTablet)) {
                                DialogUtils.createDialog(v.getContext(), resources.getString(R.string.fpd_call), section.detail.trim(), resources.getString(R.string.fpd_close), new DialogUtils.DialogClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            } else {
                                // The URI is stored in the static field before asking for
                                // permission, so the permission result can dial it. If permission
                                // is already granted, it dials immediately.
                                pendingPhoneUri = "tel:" + section.detail.trim();
                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, PERM_CALL);
                                } else {
                                    dialPhone(pendingPhoneUri, activity, resources.getString(R.string.wl_error_generic), resources.getString(R.string.wl_ok));
                                }
                            }
                        }
                    });
                    break;
                case TYPE_EMAIL:
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The ACTION_SENDTO "mailto:" selector limits resolution to email
                            // apps, while the ACTION_SEND intent carries the recipient and an
                            // empty subject and body.
                            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                            selectorIntent.setData(Uri.parse("mailto:"));

                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{section.detail});
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                            emailIntent.setSelector(selectorIntent);

                            v.getContext().startActivity(Intent.createChooser(emailIntent, resources.getString(R.string.fplk_send_email)));
                        }
                    });
                    break;
                case TYPE_WEBSITE:
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The website is opened in BROWSER mode through a link built from the
                            // row's title and URL.
                            NavigationEvents.navigateTo(Link.forWebsite(section.title, section.detail, Link.Mode.BROWSER)).post();
                        }
                    });
                    break;
                case TYPE_EVENT:
                    if (section.event == null) {
                        break;
                    }

                    uploadIcon.setVisibility(View.VISIBLE);
                    ViewUtils.setTint(uploadIcon, MeridianApplication.getAppSettings().getTheme().getPrimaryColor());

                    uploadIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_INSERT with the calendar event item type opens an
                            // insert-event screen. The begin and end times are added only when
                            // known.
                            Intent intent = new Intent(Intent.ACTION_INSERT);
                            intent.setType("vnd.android.cursor.item/event");

                            intent.putExtra(CalendarContract.Events.ALL_DAY, section.event.isAllDay());

                            if (section.event.getStartTime() != null) {
                                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, section.event.getStartTime().getTime());
                            }

                            if (section.event.getEndTime() != null) {
                                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, section.event.getEndTime().getTime());
                            }

                            intent.putExtra(CalendarContract.Events.TITLE, section.title);

                            // The scheme depends on whether the EU environment is set. The custom
                            // URI points to "events/" followed by the row link's event id.
                            String urlScheme = resources.getString(R.string.url_scheme);

                            if (WhitelabelPrefsManager.getInstance().isEuEnvironment()) {
                                urlScheme = resources.getString(R.string.url_scheme_eu);
                            }
                            intent.putExtra("customAppUri", urlScheme + "://events/" + section.link.getEventId());
                            intent.putExtra("customAppPackage", activity.getPackageName());

                            intent.putExtra("customAppUri", urlScheme + "://events/" + section.link.getEventId());
                            // If no activity handles the insert intent, the exception is caught
                            // and an error dialog is shown instead.
                            try {
                                v.getContext().startActivity(intent);
                            } catch (Exception e) {
                                DialogUtils.createDialog(activity, "",
                                        v.getContext().getString(R.string.wl_error_loading_calendar),
                                        v.getContext().getString(R.string.wl_ok),
                                        new DialogUtils.DialogClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    });

                    // Tapping the row itself, as opposed to the calendar icon, navigates to the
                    // event link built in the Section constructor.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NavigationEvents.navigateTo(section.link).post();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Static so both the adapter and the fragment can call it. It does nothing without an activity
     * or without CALL_PHONE granted. An empty URI (e.g. pendingPhoneUri never set) shows the error
     * dialog. Otherwise ACTION_CALL places the call directly rather than opening the dialer.
     */
    private static void dialPhone(String phoneUri, Activity activity, String errorMessage, String okMessage) {
        if (activity == null || ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (Strings.isNullOrEmpty(phoneUri)) {
            DialogUtils.createDialog(activity, "", errorMessage, okMessage, new DialogUtils.DialogClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(phoneUri));
            activity.startActivity(intent);
        }
    }
}
