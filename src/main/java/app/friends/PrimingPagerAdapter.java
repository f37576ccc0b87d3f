package app.friends;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.valrorio.appviewer.R;

import java.util.List;

public class PrimingPagerAdapter extends PagerAdapter {

    /**
     * Every element must be a PrimingItem, or instantiateItem fails on the cast. The caller's list
     * is held directly.
     */
    private final List items;

    public PrimingPagerAdapter(List items) {
        this.items = items;
    }

    /**
     * Removes the page for the given position from its container.
     *
     * @param container The containing View from which the page will be removed.
     * @param position The page position to be removed.
     * @param object The page view that was returned by {@link #instantiateItem(ViewGroup, int)}.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes each page root is a LinearLayout, because the object is the view
        // returned by instantiateItem.
        container.removeView((LinearLayout) object);
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Creates the page for the given position and adds it to the container.
     *
     * @param container The containing View in which the page will be shown.
     * @param position The page position to be instantiated.
     * @return The page view.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false so that the single addView below is the only place the page joins
        // the container.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.activity_mobile_priming_items, container, false);
        PrimingItem item = (PrimingItem) items.get(position);
        ImageView iconView = view.findViewById(R.id.descriptive_image);
        iconView.setImageResource(item.getIconRes());
        TextView titleView = view.findViewById(R.id.permission_title);
        titleView.setText(item.getTitle());
        TextView descriptionView = view.findViewById(R.id.permission_description);
        descriptionView.setText(item.getDescription());
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is its own key, so identity comparison is enough.
        return view == object;
    }
}
