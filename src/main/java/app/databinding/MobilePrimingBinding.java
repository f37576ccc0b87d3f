/*
 * Exposes the activity_mobile_priming views from a LinearLayout root: a continue button and the
 * layout around it, a CustomViewPager, and the LinearLayout that holds the pager's count dots.
 * Both inflate overloads end in bind, which looks up the four IDs in a fixed order. The first ID
 * not found stops the search and is named in the exception, so a returned binding never holds
 * null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.valrorio.appviewer.R;
import com.valrorio.appviewer.utils.views.CustomViewPager;

public final class MobilePrimingBinding {
    private final LinearLayout rootView;

    public final Button continueButton;

    public final LinearLayout continueButtonLayout;

    public final CustomViewPager pagerIntroduction;

    public final LinearLayout viewPagerCountDots;

    private MobilePrimingBinding(LinearLayout rootView, Button continueButton,
            LinearLayout continueButtonLayout,
            CustomViewPager pagerIntroduction, LinearLayout viewPagerCountDots) {
        this.rootView = rootView;
        this.continueButton = continueButton;
        this.continueButtonLayout = continueButtonLayout;
        this.pagerIntroduction = pagerIntroduction;
        this.viewPagerCountDots = viewPagerCountDots;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * A null parent means no parent-derived layout parameters and no attach.
     */
    public static MobilePrimingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MobilePrimingBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when attaching; addView below does the attach and needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.activity_mobile_priming, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MobilePrimingBinding bind(View rootView) {
        // Breaks out with the ID of the first missing child view.
        int id;
        missingId: {
            id = R.id.continue_button;
            Button continueButton = ViewBindings.findChildViewById(rootView, id);
            if (continueButton == null) {
                break missingId;
            }

            id = R.id.continue_button_layout;
            LinearLayout continueButtonLayout = ViewBindings.findChildViewById(rootView, id);
            if (continueButtonLayout == null) {
                break missingId;
            }

            id = R.id.pager_introduction;
            CustomViewPager pagerIntroduction = ViewBindings.findChildViewById(rootView, id);
            if (pagerIntroduction == null) {
                break missingId;
            }

            id = R.id.viewPagerCountDots;
            LinearLayout viewPagerCountDots = ViewBindings.findChildViewById(rootView, id);
            if (viewPagerCountDots == null) {
                break missingId;
            }

            // No field here refers to the root besides getRoot, and the cast runs only after all
            // four views are found.
            return new MobilePrimingBinding((LinearLayout) rootView, continueButton,
                    continueButtonLayout, pagerIntroduction, viewPagerCountDots);
        }
        // Example: with viewPagerCountDots absent, three lookups succeed and the message names
        // viewPagerCountDots.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
