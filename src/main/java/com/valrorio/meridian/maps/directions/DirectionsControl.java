/*
 * Shows a route's steps one per page in a ViewPager, with previous and next buttons, and speaks
 * steps aloud for accessibility services. onFinishInflate wires the pager, its StepPagerAdapter
 * and the buttons, so it must run before setRoute and the other methods. setRoute stores the
 * route, rebuilds the pages and announces the first step. Each page change goes through
 * onPageSelected, which notifies DirectionsControlListener, updates the buttons and announces the
 * step. The adapter and all listeners share the route, the options and the layout direction.
 * toDisplayIndex maps between pager positions and step indices and reverses their order in
 * right-to-left layouts.
 */
package com.valrorio.meridian.maps.directions;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.internal.util.UnitLocale;
import com.valrorio.meridian.util.Strings;

import java.util.List;

public class DirectionsControl extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Read when a page is inflated, so new options appear on pages created later, for example
     * after refresh rebuilds them all.
     */
    private DirectionsOptions options = DirectionsOptions.getDefaultOptions();

    private Route route;
    /**
     * The application context is kept for the accessibility service lookup in
     * updateNavigationButtons.
     */
    private Context context;
    private DirectionsControlListener listener;

    DirectionsStepPager stepPager;
    private ImageButton previousButton;
    private ImageButton nextButton;

    /**
     * Set to true once any page inflates the inverted slide; nothing here sets it back to false.
     */
    boolean invertedLayout;

    /*
     * Constructors
     */

    public DirectionsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        LayoutInflater.from(context).inflate(R.layout.mr_directions_control, this);
    }

    /*
     * Private methods
     */

    private int toDisplayIndex(int index) {
        // Without a route there is nothing to mirror, so the index passes through unchanged.
        if (this.route == null) {
            return index;
        }

        if (this.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // Mirrors the index in right-to-left layouts: with 5 steps, 0 maps to 4 and 3 maps to
            // 1. Applying it twice returns the input, so it converts in either direction.
            return this.route.getSteps().size() - index - 1;
        }

        return index;
    }

    private void updateNavigationButtons() {
        // The index is in step order, so 0 is always the first step and size-1 the last, whatever
        // the layout direction.
        final int index = this.toDisplayIndex(this.stepPager.getCurrentItem());

        // We're using TalkBack.
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // With touch exploration on, the next button is not hidden at once on the last step. A
        // delayed task later moves accessibility focus to the previous button and hides next.
        if (manager != null && manager.isTouchExplorationEnabled()) {
            this.previousButton.setVisibility((index == 0) ? INVISIBLE : VISIBLE);

            if (index == this.route.getSteps().size() - 1) {
                // At last step, after 3 seconds, move accessibility focus back to previous button
                // and hide next button.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the delayed change if the user has moved to another page during
                        // the three seconds.
                        if (index == toDisplayIndex(stepPager.getCurrentItem())) {
                            previousButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                            nextButton.setVisibility(INVISIBLE);
                        }
                    }
                }, 3000);
            } else {
                this.nextButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Both buttons are set at once here; a single-step route hides both, because index 0
            // is also the last index.
            this.previousButton.setVisibility((index == 0) ? INVISIBLE : VISIBLE);
            this.nextButton.setVisibility((index == this.route.getSteps().size() - 1) ? INVISIBLE : VISIBLE);
        }
    }


    @SuppressWarnings("WeakerAccess")
    public String getDisplayDistanceInFeet(double distance) {
            Resources resources = getResources();
            return (Double.compare(distance, 1) < 0) ?
                    resources.getQuantityString(R.plurals.mr_distance_display_feet, 1, (double) 1) :
                    resources.getQuantityString(R.plurals.mr_distance_display_feet, (int) distance, distance);
    }

    @SuppressWarnings("WeakerAccess")
    public String getDisplayDistanceInMeters(float distance) {
        Resources resources = getResources();
        return (Float.compare(distance, 1) < 0) ?
                resources.getQuantityString(R.plurals.mr_distance_display_meter, 1, (double) 1) :
                resources.getQuantityString(R.plurals.mr_distance_display_meter, (int) distance, distance);
    }

    public String getDistanceText(RouteStep step) {
        UnitLocale unitLocale = UnitLocale.getDefault();
        float metersUntilStepEnd = step.getUpdatingDistance();
        // For any locale other than Metric, the meter distance is converted with
        // UnitLocale.metersToDefaultDistanceMeasure and passed to the feet formatter; metric
        // locales format the meters directly.
        return (unitLocale != UnitLocale.Metric) ?
                getDisplayDistanceInFeet(UnitLocale.metersToDefaultDistanceMeasure(metersUntilStepEnd)) :
                getDisplayDistanceInMeters(metersUntilStepEnd);
    }

    /*
     * Public methods
     */

    public DirectionsControlListener getListener() {
        return this.listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.stepPager = findViewById(R.id.mr_view_pager);
        // The adapter reports zero pages until setRoute supplies a route.
        this.stepPager.setAdapter(new StepPagerAdapter());
        this.stepPager.addOnPageChangeListener(this);

        this.previousButton = findViewById(R.id.mr_previous_step);
        this.nextButton = findViewById(R.id.mr_next_step);

        OnClickListener navigationListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In right-to-left layouts, pager positions run opposite to step order. With 5
                // steps in RTL at position 2 (step 2), previous moves to position 3, which shows
                // step 1.
                int direction = 1;
                if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                    direction = -1;
                }

                final int currentItem = stepPager.getCurrentItem();

                if (v.equals(previousButton)) {
                    stepPager.setCurrentItem(currentItem - direction);
                } else if (v.equals(nextButton)) {
                    stepPager.setCurrentItem(currentItem + direction);
                }
            }
        };
        this.previousButton.setOnClickListener(navigationListener);
        this.nextButton.setOnClickListener(navigationListener);

        // Make sure the step is spoken when you tap the ViewPager
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the pager reads out the current step's distance and instructions; a
                // route is expected to be set by then.
                List<RouteStep> steps = route.getSteps();
                RouteStep step = steps.get(toDisplayIndex(stepPager.getCurrentItem()));
                String speech = getDistanceText(step) + " " + step.getInstructions();

                stepPager.announceForAccessibility(speech);
            }
        };

        this.stepPager.setOnClickListener(clickListener);
    }

    /*
     * ViewPager.OnPageChangeListener methods
     */

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // No op.
    }

    @Override
    public void onPageSelected(int position) {
        if (this.route.getSteps().size() == 2 && position == 1) {
            this.stepPager.measureCurrentView();
        }

        if (this.listener != null) {
            // The listener receives the step index, not the pager position: with 4 steps in RTL,
            // position 0 reports step 3.
            this.listener.onDirectionsStepChanged(this.toDisplayIndex(position));
        }

        this.updateNavigationButtons();

        // Every page change is announced with the same distance-plus-instructions text as a tap.
        List<RouteStep> steps = route.getSteps();
        RouteStep step = steps.get(this.toDisplayIndex(position));
        String speech = getDistanceText(step) + " " + step.getInstructions();
        this.stepPager.announceForAccessibility(speech);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // No op.
    }

    /*
     * Public methods
    */

    public void refresh() {
        // getItemPosition returns POSITION_NONE, so this destroys and re-inflates every page,
        // picking up new distances, options and colours.
        if (this.stepPager.getAdapter() != null) {
            this.stepPager.getAdapter().notifyDataSetChanged();
        }
    }

    public void setDirectionsOptions(DirectionsOptions options) {
        // Passing null restores the default options rather than leaving them unset.
        this.options = (options == null) ? DirectionsOptions.getDefaultOptions() : options;
    }

    public void setListener(DirectionsControlListener listener) {
        this.listener = listener;
    }

    public void setRoute(Route route) {
        // Passing the same Route instance returns early, with no rebuild and no announcement; use
        // refresh to redraw changed steps.
        if (route == this.route) {
            return;
        }

        this.route = route;

        if (this.stepPager.getAdapter() != null) {
            this.stepPager.getAdapter().notifyDataSetChanged();
        }

        this.updateNavigationButtons();
        // get(0) runs unconditionally, so the route must be non-null and hold at least one step.
        RouteStep step = route.getSteps().get(0);
        String speech = this.getDistanceText(step) + " " + step.getInstructions();

        this.stepPager.announceForAccessibility(speech);
    }

    public void setStepIndex(int i) {
        // Converts a step index to a pager position, which is the same mapping in reverse.
        this.stepPager.setCurrentItem(this.toDisplayIndex(i));
    }

    /*
     * Classes and interfaces
     */

    private class StepPagerAdapter extends PagerAdapter {

        /**
         * Each page object is its inflated view itself, so destroyItem removes that view and
         * isViewFromObject compares identity.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return route != null ? route.getSteps().size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as stale, so notifyDataSetChanged recreates all of them instead of
            // reusing any.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // The position is mapped to a step, so in RTL the first pager position shows the last
            // step.
            RouteStep step = route.getSteps().get(toDisplayIndex(position));
            String instructions = step.getInstructions();

            int layoutResource = R.layout.mr_directions_slide;

            // If enabled, the instructions content is show on top instead of the distance.
            if (options.DIRECTIONS_INSTRUCTIONS_ON_TOP && !Strings.isNullOrEmpty(instructions)) {
                layoutResource = R.layout.mr_directions_slide_inverted;
                invertedLayout = true;
            }

            ViewGroup layout =  (ViewGroup) inflater.inflate(layoutResource, container, false);

            // The tag uses the pager position, not the step index, so the two differ in RTL.
            layout.setTag("step" + position);

            TextView stepDistance = layout.findViewById(R.id.mr_step_distance);
            stepDistance.setText(getDistanceText(step));
            stepDistance.setTypeface(FontUtil.getSemiBoldFont(getContext()));

            TextView stepInstructions = layout.findViewById(R.id.mr_step_instructions);
            stepInstructions.setText(instructions);
            stepInstructions.setTypeface(FontUtil.getSemiBoldFont(getContext()));

            // If Dark Theme is on, replace appearance for Directions on Dark background
            RelativeLayout slideLayout = layout.findViewById(R.id.mr_directions_slide_layout);
            int instructionsTextColor;
            // In dark theme only the stock colours are swapped: a slide colour equal to
            // mr_callout_black becomes the dark header colour, and white text becomes the
            // dark-theme white. Any other custom colour is kept as given.
            if (Dev.isDarkThemeOn(getContext())) {
                int directionsBackgroundColor = options.DIRECTIONS_SLIDE_COLOR;
                if (directionsBackgroundColor == ContextCompat.getColor(getContext(), R.color.mr_callout_black))
                    directionsBackgroundColor = ContextCompat.getColor(getContext(), R.color.mr_directions_header_dark_theme);
                slideLayout.setBackgroundColor(directionsBackgroundColor);

                int textColor = options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR;
                if (textColor == ContextCompat.getColor(getContext(), R.color.mr_white))
                    textColor = ContextCompat.getColor(getContext(), R.color.mr_white_directions_dark_theme);
                stepDistance.setTextColor(textColor);

                instructionsTextColor = options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR;
                if (options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR == ContextCompat.getColor(getContext(), R.color.mr_white))
                    instructionsTextColor = ContextCompat.getColor(getContext(), R.color.mr_white_directions_dark_theme);
            } else {
                slideLayout.setBackgroundColor(options.DIRECTIONS_SLIDE_COLOR);
                stepDistance.setTextColor(options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR);
                instructionsTextColor = options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR;
            }
            stepInstructions.setTextColor(instructionsTextColor);

            // A non-null icon name decides the arrow. Only when the icon is null are the
            // instruction strings matched, and unknown values keep the straight arrow.
            int drawable = R.drawable.mr_ic_directions_straight;
            String icon = step.getIcon();
            if (icon != null) {
                switch (icon) {
                    case "DirectionArrowLeft":
                        drawable = R.drawable.mr_ic_directions_left;
                        break;
                    case "DirectionArrowLeftHard":
                        drawable = R.drawable.mr_ic_directions_left_hard;
                        break;
                    case "DirectionArrowLeftSoft":
                        drawable = R.drawable.mr_ic_directions_left_soft;
                        break;
                    case "DirectionArrowRight":
                        drawable = R.drawable.mr_ic_directions_right;
                        break;
                    case "DirectionArrowRightHard":
                        drawable = R.drawable.mr_ic_directions_right_hard;
                        break;
                    case "DirectionArrowRightSoft":
                        drawable = R.drawable.mr_ic_directions_right_soft;
                        break;
                    case "DirectionsArrived":
                        drawable = R.drawable.mr_ic_directions_arrived;
                        break;
                    case "DirectionArrowStraight":
                    default:
                        // No-op
                }
            } else if (instructions != null) {
                switch (instructions) {
                    case "Slight Right":
                        drawable = R.drawable.mr_ic_directions_right_soft;
                        break;
                    case "Slight Left":
                        drawable = R.drawable.mr_ic_directions_left_soft;
                        break;
                    case "Sharp Right":
                        drawable = R.drawable.mr_ic_directions_right_hard;
                        break;
                    case "Sharp Left":
                        drawable = R.drawable.mr_ic_directions_left_hard;
                        break;
                    case "Turn Right":
                        drawable = R.drawable.mr_ic_directions_right;
                        break;
                    case "Turn Left":
                        drawable = R.drawable.mr_ic_directions_left;
                        break;
                    case "Arrive at Your Destination":
                        drawable = R.drawable.mr_ic_directions_arrived;
                        break;
                    default:
                        // No-op
                }
            }

            ImageView stepIcon = layout.findViewById(R.id.mr_step_icon);
            stepIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), drawable));
            // Change color for dark theme if it's not custom color other from white
            int arrowColor = (Dev.isDarkThemeOn(getContext()) && options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR == ContextCompat.getColor(getContext(), R.color.mr_white)) ?
                    ContextCompat.getColor(getContext(), R.color.mr_white_directions_dark_theme) :
                    options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR;
            stepIcon.setColorFilter(arrowColor);

            container.addView(layout);
            // The shared navigation buttons are re-tinted each time a page is inflated, using the
            // same colour rule as the text.
            if (Dev.isDarkThemeOn(getContext())) {
                previousButton.setColorFilter((options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR == ContextCompat.getColor(getContext(), R.color.mr_white)) ?
                        ContextCompat.getColor(getContext(), R.color.mr_white_directions_dark_theme) :
                        options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR);
                nextButton.setColorFilter((options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR == ContextCompat.getColor(getContext(), R.color.mr_white)) ?
                        ContextCompat.getColor(getContext(), R.color.mr_white_directions_dark_theme) :
                        options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR);
            } else {
                previousButton.setColorFilter(options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR);
                nextButton.setColorFilter(options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR);
            }
            return layout;
        }
    }

    /**
     * The index passed to onDirectionsStepChanged is a step index in route order, already mapped
     * from the pager position.
     */
    public interface DirectionsControlListener {
        void onDirectionsStepChanged(int index);
    }
}
