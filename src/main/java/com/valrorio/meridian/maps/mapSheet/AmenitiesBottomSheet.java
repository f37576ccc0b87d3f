/*
 * Shows a titled, vertical list of links, with placemark links drawn as facility icons on coloured
 * backgrounds. newInstance packs the title, links, on-map flag, map title and facility list into
 * the argument Bundle under fixed keys, and onCreate reads them back into fields. onCreateView
 * inflates the sheet, attaches the inner adapter, picks the title margin and details line from the
 * on-map flag, and posts a BottomSheetEvent. The adapter reads the fragment's links and facilities
 * directly, and tapping a row posts an OpenLinkEvent for that row's link.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.internal.util.ColorUtil;
import com.valrorio.meridian.util.Icons;
import com.valrorio.meridian.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AmenitiesBottomSheet extends Fragment {

    private ArrayList<Link> links;
    private LinksAdapter adapter;
    private RecyclerView recyclerView;
    private String title;
    private boolean onMap;
    private TextView titleText;
    private TextView detailsText;
    private String mapTitle;
    /**
     * Read only by colorForType to find a placemark's background tint by facility type.
     */
    private List<Facility> facilities;

    /**
     * The facilities list is cast to Serializable before it goes into the Bundle, so a List
     * implementation that is not Serializable throws ClassCastException here instead of being
     * stored.
     */
    public static AmenitiesBottomSheet newInstance(String title, ArrayList<Link> links, boolean onMap, String mapTitle, List<Facility> facilities) {
        AmenitiesBottomSheet fragment = new AmenitiesBottomSheet();
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable("AmenitiesBottomSheet.AMENITY_TITLE", title);
        args.putSerializable("AmenitiesBottomSheet.AMENITY_LINKS", links);
        args.putBoolean("AmenitiesBottomSheet.AMENITY_ON_MAP", onMap);
        args.putSerializable("AmenitiesBottomSheet.AMENITY_MAP_TITLE", mapTitle);
        args.putSerializable("AmenitiesBottomSheet.AMENITY_FACILITIES", (Serializable) facilities);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // These keys must match the ones written in newInstance exactly; a mismatched key
            // reads back null or false.
            this.links = (ArrayList) getArguments().getSerializable("AmenitiesBottomSheet.AMENITY_LINKS");
            this.title = args.getString("AmenitiesBottomSheet.AMENITY_TITLE");
            this.onMap = args.getBoolean("AmenitiesBottomSheet.AMENITY_ON_MAP");
            this.mapTitle = args.getString("AmenitiesBottomSheet.AMENITY_MAP_TITLE");
            this.facilities = (List) args.getSerializable("AmenitiesBottomSheet.AMENITY_FACILITIES");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mr_amenities_sheet, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.mr_fas_list);
        titleText = view.findViewById(R.id.mr_fas_title_text);
        detailsText = view.findViewById(R.id.mr_fas_details_text);
        // The layout manager is set before the adapter, and always, even when the adapter is
        // skipped below.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The adapter is created only while the fragment is attached to an activity.
        if (getActivity() != null) {
            adapter = new LinksAdapter();
            recyclerView.setAdapter(adapter);
        }
        titleText.setText(title);
        // On the map, the details line is hidden and the title gets a 16dp bottom margin.
        // Otherwise the title gets 4dp and the details line names mapTitle through a format
        // string.
        if (onMap) {
            detailsText.setVisibility(View.GONE);
            if(getContext() != null){
                float scale = getContext().getResources().getDisplayMetrics().density;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
                // Converts dp to pixels, and the added 0.5 rounds to nearest before the int cast
                // truncates; at density 2.0 this gives 16*2+0.5 = 32.5, so 32 px, and at 1.5 it
                // gives 24.5, so 24 px.
                int dpMargin = (int) (16 * scale + 0.5f); //margin bottom of 16
                lp.bottomMargin = dpMargin;
                titleText.setLayoutParams(lp);
            }
        } else{
            if(getContext() != null){
                float scale = getContext().getResources().getDisplayMetrics().density;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
                // Same rounding at 4dp; at density 2.625 this gives 10.5+0.5 = 11.0, so 11 px.
                int dpMargin = (int) (4 * scale + 0.5f); //margin bottom of 4
                lp.bottomMargin = dpMargin;
                titleText.setLayoutParams(lp);
            }
            detailsText.setText(getString(R.string.mr_search_no_amenities_on_floor, mapTitle));
            detailsText.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        // Goes to the default EventBus each time the view is created, not just on first creation.
        BottomSheetEvent.showPartial(true).post();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is released with the view; the next onCreateView builds a fresh one.
        adapter = null;
    }

    /**
     * Non-static inner class, so it reads the fragment's links and facilities fields and calls the
     * fragment's getContext and getString.
     */
    class LinksAdapter extends RecyclerView.Adapter<LinksAdapter.ViewHolder> {

        @Override
        public LinksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                  final int viewType) {
            final RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.mr_search_list_item,
                    parent,
                    false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder vh, int position) {
            // Rows are recycled, so every visibility is reset first; a row last bound as a
            // placemark would otherwise keep its icon container shown.
            final Link link = links.get(position);
            vh.icon.setVisibility(View.VISIBLE);
            vh.iconContainer.setVisibility(View.INVISIBLE);
            vh.distance.setVisibility(View.GONE);
            // Only PLACEMARK links swap the plain icon for a facility icon on a tinted background;
            // other kinds keep the plain icon visible.
            if (link.getKind() == Link.Kind.PLACEMARK) {
                vh.icon.setImageResource(R.drawable.mr_ic_placemark);
                // A disabled placemark gets the generic icon on the disabled colour at full alpha
                // (0xff), whatever its facility type.
                if (link.isDisabled()) {
                    Drawable drawable = Icons.Type.GENERIC.getIconDrawable(getContext());
                    vh.facilityIcon.setImageDrawable(drawable);
                    vh.iconContainer.setVisibility(View.VISIBLE);
                    vh.icon.setVisibility(View.INVISIBLE);
                    if (getContext() != null)
                        ColorUtil.tintBackground(vh.iconBackground, ContextCompat.getColor(getContext(), R.color.mr_icon_disabled), 0xff);
                } else {
                    Facility.Type type = link.getFacilityType();
                    // The facility type is mapped to an icon type through its string form, so the
                    // two enums must share names.
                    Icons.Type iconType = Icons.Type.fromString(type.toString());
                    Drawable drawable = iconType.getIconDrawable(getContext());
                    vh.facilityIcon.setImageDrawable(drawable);
                    vh.iconContainer.setVisibility(View.VISIBLE);
                    vh.icon.setVisibility(View.INVISIBLE);
                    // A colour of -1 falls back to the facility list's colour for the type. In
                    // ARGB, -1 is 0xFFFFFFFF, so a link coloured exactly opaque white also takes
                    // this fallback.
                    if(link.getColor()==-1){
                        ColorUtil.tintBackground(vh.iconBackground, colorForType(type));
                    } else{
                        ColorUtil.tintBackground(vh.iconBackground, link.getColor(), 0xff);
                    }
                }
            }

            vh.title.setText(link.getName());
            if (getContext() != null) {
                ColorUtil.tintImageView(vh.icon, ContextCompat.getColor(getContext(), R.color.mr_color_secondary));
                if (link.isDisabled()) {
                    vh.title.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_icon_disabled));
                } else {
                    vh.title.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_black));
                }
                // Default details colour; a disabled link overrides it again below.
                vh.details.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_md_gray_600));
            }

            // The disabled text takes precedence over map info. Without that, null or empty map
            // info hides the details line, and any other value is shown as it is.
            if (link.isDisabled()) {
                vh.details.setText(getString(R.string.mr_disabled_text));
                if (getContext() != null) {
                    vh.details.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_icon_disabled));
                }
                vh.details.setVisibility(View.VISIBLE);
            } else if (Strings.isNullOrEmpty(link.getMapInfo())) {
                vh.details.setVisibility(View.GONE);
            } else {
                vh.details.setText(link.getMapInfo());
                vh.details.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind and captures this position's link, so a
            // recycled row opens its current link and not an earlier one.
            vh.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the event as coming from search and passes the tapped row view along.
                    OpenLinkEvent.link(link).fromSearch().fromView(view).post();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list and an empty list both report zero rows, so onBindViewHolder is never
            // reached with a null list.
            if (links != null && links.size() > 0) {
                return links.size();
            }
            return 0;
        }

        /**
         * Caches the row's child views by id once, so binding does no lookups; distance is looked
         * up but this adapter always hides it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView title;
            TextView details;
            TextView distance;
            RelativeLayout row;
            RelativeLayout iconContainer;
            ImageView iconBackground;
            ImageView facilityIcon;

            /**
             * The row layout's root must be a RelativeLayout, because onCreateViewHolder casts the
             * inflated view to one.
             */
            public ViewHolder(RelativeLayout row) {
                super(row);
                this.row = row;
                this.icon = (ImageView) row.findViewById(R.id.fs_li_icon);
                this.title = (TextView) row.findViewById(R.id.fs_li_link_title);
                this.details = (TextView) row.findViewById(R.id.fs_li_link_details);
                this.distance = (TextView) row.findViewById(R.id.fs_li_link_distance);
                this.iconContainer = (RelativeLayout) row.findViewById(R.id.fs_icon_container);
                this.iconBackground = (ImageView) row.findViewById(R.id.fs_icon_background);
                this.facilityIcon = (ImageView) row.findViewById(R.id.fs_facility_icon);
            }
        }

        /**
         * The first facility whose type name matches wins; a null or empty list, or no match,
         * falls back to the colour mr_text_grey_dark.
         */
        int colorForType(@NonNull Facility.Type type) {
            // getContext is used for the fallback colour, so this relies on the fragment still
            // being attached when a row is bound.
            if (facilities == null || facilities.isEmpty()) {
                return ContextCompat.getColor(getContext(), R.color.mr_text_grey_dark);
            }
            for (Facility f : facilities) {
                if (f.getType().name().equals(type.name())) {
                    return f.getColor();
                }
            }
            return ContextCompat.getColor(getContext(), R.color.mr_text_grey_dark);
        }
    }

}
