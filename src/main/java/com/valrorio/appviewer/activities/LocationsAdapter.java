/*
 * Shows a RecyclerView list in which each organization is a header row followed by one row per
 * location it holds. The organization list is read as a flattened sequence. getItemCount sizes
 * that sequence, and getItemAt maps an adapter position back to an organization or a location. The
 * view type, the holder class and the binding are all chosen from that lookup. Location rows show
 * the distance from userLocation when it is set, and a round initials badge. The badges are drawn
 * once per entry id and kept in a static cache that every adapter instance shares.
 */
package com.valrorio.appviewer.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cache.MemoryCache;
import com.valrorio.appviewer.R;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.UnitLocale;
import com.valrorio.meridian.views.RippleView;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.valrorio.appviewer.utils.glide.GlideImageLoader;
import model.LocationEntry;
import model.LocationOrganization;
import com.valrorio.appviewer.utils.views.ViewUtils;
import app.util.DistanceUnits;

import java.io.ByteArrayOutputStream;
import java.util.List;

class LocationsAdapter extends RecyclerView.Adapter {
    /**
     * Shared by every adapter instance and keyed by entry id, so a badge survives when the list is
     * rebuilt.
     */
    private static MemoryCache<String, Bitmap> bitmapCache;
    List items;
    Location userLocation;

    static {
        // The budget is in KiB, one sixteenth of the maximum heap. With a 256 MiB heap that is
        // 262144 / 16 = 16384 KiB.
        int maxSize = (int)(Runtime.getRuntime().maxMemory()/1024) / 16;
        bitmapCache = new MemoryCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The size is reported in KiB to match the budget's unit. A 120×120 ARGB_8888
                // badge is 57600 bytes, which counts as 56 KiB after integer division.
                return (bitmap).getByteCount()/1024;
            }
        };
    }

    LocationsAdapter() {
        this.viewTypeOrg = 0;
        this.viewTypeItem = 1;
    }

    private final int viewTypeOrg;
    private final int viewTypeItem;

    private OnLocationClickListener listener;

    /**
     * Takes the first letter of the first word and of the second word, uppercased, so "ana maria
     * lopez" gives "AM" and "ana" gives "A". A blank name trims to "", which splits into one empty
     * token and returns "". The name must be non-null.
     */
    private String initials(String name) {
        String[] tokens = name.trim().split(" +");
        if (tokens.length == 1 && !tokens[0].isEmpty()) {
            return tokens[0].substring(0,1).toUpperCase();
        } else
        if (tokens.length > 1) {
            return tokens[0].substring(0,1).toUpperCase() + tokens[1].substring(0,1).toUpperCase();
        } else {
            return "";
        }
    }

    // Walks the flattened list of organizations and their locations.
    private Object getItemAt(int position) {
        // Needs a non-empty items list, because position 0 is answered from items.get(0) without
        // walking.
        int i = position;
        Object result = items.get(0);
        if (i == 0) {
            return result;
        }
        // The walk decrements before it tests, so this offset makes the first organization land on
        // zero at the right position. With A holding two locations and B one, position 3 starts at
        // i = 4, and A, A's first location and A's second location bring it down to 1. B then
        // reaches 0 and is returned.
        i++;
        outer:
        for (LocationOrganization org : (List<LocationOrganization>) items) {
            i--;
            result = org;
            if (i == 0) {
                break;
            }
            for (LocationEntry location : org.getLocations()) {
                i--;
                result = location;
                if (i == 0) {
                    break outer;
                }
            }
        }
        return result;
    }

    /**
     * The cache is checked by code alone, so a later call with the same code returns the first
     * rendering even if the size, text size or color differ. The text is drawn in white and
     * centered from its measured bounds. For a 120 px square with bounds 50×40, x = 35 and the
     * baseline y = 80.
     */
    public Bitmap renderInitialsBitmap(String name, String code, int width, int height, int textSize, int backgroundColor) {
        if (bitmapCache.get(code) != null) return bitmapCache.get(code);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(backgroundColor);
        Canvas canvas = new Canvas(bmp);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xFFFFFFFF);
        p.setTextSize(textSize);
        Rect rect = new Rect();
        String initials = initials(name);
        p.getTextBounds(initials, 0, initials.length(), rect);
        canvas.drawText(initials, (bmp.getWidth() - rect.width())/2, (bmp.getHeight() + rect.height())/2, p);
        bitmapCache.put(code, bmp);
        return bmp;
    }

    interface OnLocationClickListener {
        void onLocationClick(String id);
    }

    /**
     * The listener is read when a row is tapped, not when it is bound, so a listener set after
     * binding still receives clicks.
     */
    void setListener(OnLocationClickListener listener) { this.listener = listener; }

    @Override
    public int getItemCount() {
        int result = 0;
        if( items == null || items.isEmpty() ) return 0;
        for(LocationOrganization org : (List<LocationOrganization>) items) {
            result++;
            // An organization whose location list is null still counts as one header row.
            if (org.getLocations() != null) result += org.getLocations().size();
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItemAt(position);
        if (o instanceof LocationOrganization) {
            return viewTypeOrg;
        } else {
            return viewTypeItem;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // create a new view
        if (viewType == viewTypeOrg) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_show_locations_org, parent, false);
            return new OrgViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_show_locations_item, parent, false);
            return new LocationViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class is picked by the same view-type test that chose it in
        // onCreateViewHolder, so the casts below match the holder.
        if (getItemViewType(position) == viewTypeOrg) {
            LocationOrganization org = (LocationOrganization)getItemAt(position);
            OrgViewHolder h = (OrgViewHolder)holder;
            h.nameView.setText(org.getName().toUpperCase());
        } else {
            final LocationEntry entry = (LocationEntry)getItemAt(position);
            LocationViewHolder h = (LocationViewHolder)holder;
            Context ctx = h.root.getContext();
            h.nameView.setText(entry.getName());
            if (userLocation != null && entry.getCoordinates() != null && ctx != null) {
                // The user's fix is copied and only its latitude and longitude are replaced.
                // Coordinates are read as [0] = latitude and [1] = longitude, and distanceTo gives
                // meters.
                Location loc = new Location(userLocation);
                loc.setLatitude(entry.getCoordinates()[0]);
                loc.setLongitude(entry.getCoordinates()[1]);
                if( UnitLocale.getDefault() == UnitLocale.Metric ) {
                    h.distanceView.setText(ctx.getString(R.string.distance_kms, DistanceUnits.metersToKilometers(userLocation.distanceTo(loc))));
                } else {
                    h.distanceView.setText(ctx.getString(R.string.distance_miles, DistanceUnits.metersToMiles(userLocation.distanceTo(loc))));
                }
                h.distanceView.setVisibility(View.VISIBLE);
            } else {
                // Holders are reused, so the distance must be hidden here explicitly, or a
                // recycled row would keep another entry's distance.
                h.distanceView.setVisibility(View.GONE);
            }
            ViewUtils.applyColor(h.imageView, ContextCompat.getColor(h.imageView.getContext().getApplicationContext(), R.color.app_color_primary));
            h.imageView.setVisibility(View.VISIBLE);
            Bitmap logo = renderInitialsBitmap(
                    entry.getName(),
                    entry.getId(),
                    Dev.get().dpToPix(40),
                    Dev.get().dpToPix(40),
                    Dev.get().dpToPix(24),
                    ContextCompat.getColor(h.imageView.getContext().getApplicationContext(), R.color.app_color_primary)
            );
            // The bitmap is sent through Glide as PNG bytes so that the CircleCrop transform can
            // round it as it loads into the view.
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            logo.compress(Bitmap.CompressFormat.PNG, 100, bs);
            GlideImageLoader.with(h.imageView.getContext().getApplicationContext()).load(bs.toByteArray()).transform(new CircleCrop()).into(h.imageView);
            h.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onLocationClick(entry.getId());
                }
            });
        }
    }

    private class LocationViewHolder extends RecyclerView.ViewHolder {
        RippleView root;
        TextView nameView;
        TextView distanceView;
        ImageView imageView;

        LocationViewHolder(final View rootView) {
            super(rootView);
            // The item layout's root view has to be a RippleView, or this cast fails.
            this.root = (RippleView) rootView;
            this.imageView = rootView.findViewById(R.id.asli_location_image);
            this.nameView = rootView.findViewById(R.id.asli_name);
            this.distanceView = rootView.findViewById(R.id.asli_distance);
        }
    }

    private class OrgViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        OrgViewHolder(final View rootView) {
            super(rootView);
            this.nameView = rootView.findViewById(R.id.asli_org_name);
        }
    }

}
