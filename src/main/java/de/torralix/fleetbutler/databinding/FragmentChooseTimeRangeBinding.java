/*
 * Binds the time-range selection layout to typed fields. inflate builds the tree from
 * R.layout.fragment_choose_time_range. bind then resolves thirty-eight descendants by id, in
 * alphabetical order of their id names, and reuses the root itself as a thirty-ninth view. The
 * constructor is private and is called only from bind after every lookup has returned non-null.
 * Because of that, each public field of a returned binding refers to a live view in that single
 * tree. A missing id stops bind at the first gap and throws with that id's resource name.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.ui.CustomSingleDateAndTimePicker;

public final class FragmentChooseTimeRangeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actionLayout;

  @NonNull
  public final TextView availabilitySlotSubtitle;

  @NonNull
  public final TextView availabilitySlotTitle;

  @NonNull
  public final TextView availabilityTitle;

  @NonNull
  public final ConstraintLayout availableBlock;

  @NonNull
  public final View bottomActionSeparator;

  @NonNull
  public final View bottomSeparator;

  @NonNull
  public final TextView changeTimeRange;

  @NonNull
  public final TextView changeTimeSlot;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView emptyState;

  @NonNull
  public final TextView failureMessage;

  @NonNull
  public final TextView from;

  @NonNull
  public final LinearLayout fromFrame;

  @NonNull
  public final TextView fromTitle;

  @NonNull
  public final Guideline guidelineCenter;

  @NonNull
  public final CardView highlight;

  @NonNull
  public final ConstraintLayout innerLayout;

  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final TextView max;

  @NonNull
  public final TextView min;

  @NonNull
  public final CustomSingleDateAndTimePicker picker;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView priceFootNotes;

  @NonNull
  public final ConstraintLayout pricingLayout;

  @NonNull
  public final ProgressBar pricingProgress;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ImageView showTariffsIndicator;

  @NonNull
  public final LinearLayout slotInfo;

  @NonNull
  public final TextView status;

  @NonNull
  public final CardView statusAvailable;

  @NonNull
  public final MaterialButton take;

  @NonNull
  public final CardView timeFrame;

  @NonNull
  public final View topSeparator;

  @NonNull
  public final TextView until;

  @NonNull
  public final LinearLayout untilFrame;

  @NonNull
  public final TextView untilTitle;

  /**
   * Parameter order matches field order and the argument list in bind; keep the three in step when
   * adding a view, or same-typed views such as the many TextViews can silently swap.
   */
  private FragmentChooseTimeRangeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionLayout, @NonNull TextView availabilitySlotSubtitle,
      @NonNull TextView availabilitySlotTitle, @NonNull TextView availabilityTitle,
      @NonNull ConstraintLayout availableBlock, @NonNull View bottomActionSeparator,
      @NonNull View bottomSeparator, @NonNull TextView changeTimeRange,
      @NonNull TextView changeTimeSlot, @NonNull ConstraintLayout constraintLayout,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull TextView emptyState,
      @NonNull TextView failureMessage, @NonNull TextView from, @NonNull LinearLayout fromFrame,
      @NonNull TextView fromTitle, @NonNull Guideline guidelineCenter, @NonNull CardView highlight,
      @NonNull ConstraintLayout innerLayout, @NonNull LinearLayout layoutLoading,
      @NonNull TextView max, @NonNull TextView min, @NonNull CustomSingleDateAndTimePicker picker,
      @NonNull TextView price, @NonNull TextView priceFootNotes,
      @NonNull ConstraintLayout pricingLayout, @NonNull ProgressBar pricingProgress,
      @NonNull ProgressBar progress, @NonNull NestedScrollView scrollView,
      @NonNull ImageView showTariffsIndicator, @NonNull LinearLayout slotInfo,
      @NonNull TextView status, @NonNull CardView statusAvailable, @NonNull MaterialButton take,
      @NonNull CardView timeFrame, @NonNull View topSeparator, @NonNull TextView until,
      @NonNull LinearLayout untilFrame, @NonNull TextView untilTitle) {
    this.rootView = rootView;
    this.actionLayout = actionLayout;
    this.availabilitySlotSubtitle = availabilitySlotSubtitle;
    this.availabilitySlotTitle = availabilitySlotTitle;
    this.availabilityTitle = availabilityTitle;
    this.availableBlock = availableBlock;
    this.bottomActionSeparator = bottomActionSeparator;
    this.bottomSeparator = bottomSeparator;
    this.changeTimeRange = changeTimeRange;
    this.changeTimeSlot = changeTimeSlot;
    this.constraintLayout = constraintLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.emptyState = emptyState;
    this.failureMessage = failureMessage;
    this.from = from;
    this.fromFrame = fromFrame;
    this.fromTitle = fromTitle;
    this.guidelineCenter = guidelineCenter;
    this.highlight = highlight;
    this.innerLayout = innerLayout;
    this.layoutLoading = layoutLoading;
    this.max = max;
    this.min = min;
    this.picker = picker;
    this.price = price;
    this.priceFootNotes = priceFootNotes;
    this.pricingLayout = pricingLayout;
    this.pricingProgress = pricingProgress;
    this.progress = progress;
    this.scrollView = scrollView;
    this.showTariffsIndicator = showTariffsIndicator;
    this.slotInfo = slotInfo;
    this.status = status;
    this.statusAvailable = statusAvailable;
    this.take = take;
    this.timeFrame = timeFrame;
    this.topSeparator = topSeparator;
    this.until = until;
    this.untilFrame = untilFrame;
    this.untilTitle = untilTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChooseTimeRangeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes are ignored and the result is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChooseTimeRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so the call returns the inflated root and not parent;
    // attaching is done manually just after, so bind always gets the layout root.
    View root = inflater.inflate(R.layout.fragment_choose_time_range, parent, false);
    // A true attachToParent with a null parent fails at addView, so callers that attach must pass
    // a container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChooseTimeRangeBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, keeping its id for the error.
    int id;
    missingId: {
      id = R.id.action_layout;
      // Lookups run in alphabetical order of id names, so when several views are missing the
      // reported id is the earliest name; for example, with both from and until absent, the error
      // names from.
      ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.availability_slot_subtitle;
      TextView availabilitySlotSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (availabilitySlotSubtitle == null) {
        break missingId;
      }

      id = R.id.availability_slot_title;
      TextView availabilitySlotTitle = ViewBindings.findChildViewById(rootView, id);
      if (availabilitySlotTitle == null) {
        break missingId;
      }

      id = R.id.availability_title;
      TextView availabilityTitle = ViewBindings.findChildViewById(rootView, id);
      if (availabilityTitle == null) {
        break missingId;
      }

      id = R.id.available_block;
      ConstraintLayout availableBlock = ViewBindings.findChildViewById(rootView, id);
      if (availableBlock == null) {
        break missingId;
      }

      id = R.id.bottom_action_separator;
      View bottomActionSeparator = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionSeparator == null) {
        break missingId;
      }

      id = R.id.bottom_separator;
      View bottomSeparator = ViewBindings.findChildViewById(rootView, id);
      if (bottomSeparator == null) {
        break missingId;
      }

      id = R.id.change_time_range;
      TextView changeTimeRange = ViewBindings.findChildViewById(rootView, id);
      if (changeTimeRange == null) {
        break missingId;
      }

      id = R.id.change_time_slot;
      TextView changeTimeSlot = ViewBindings.findChildViewById(rootView, id);
      if (changeTimeSlot == null) {
        break missingId;
      }

      // The root cast happens between lookups, so a root of another type throws ClassCastException
      // here, before coordinator_layout and later ids are checked.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.coordinator_layout;
      // Each typed local gets its cast at assignment from the generic return value, so a view of
      // the wrong class under a right id fails here rather than returning null.
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.empty_state;
      TextView emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.failure_message;
      TextView failureMessage = ViewBindings.findChildViewById(rootView, id);
      if (failureMessage == null) {
        break missingId;
      }

      id = R.id.from;
      TextView from = ViewBindings.findChildViewById(rootView, id);
      if (from == null) {
        break missingId;
      }

      id = R.id.from_frame;
      LinearLayout fromFrame = ViewBindings.findChildViewById(rootView, id);
      if (fromFrame == null) {
        break missingId;
      }

      id = R.id.from_title;
      TextView fromTitle = ViewBindings.findChildViewById(rootView, id);
      if (fromTitle == null) {
        break missingId;
      }

      id = R.id.guideline_center;
      // Guidelines take part in the search like any other child view, so the id must be present in
      // the inflated layout.
      Guideline guidelineCenter = ViewBindings.findChildViewById(rootView, id);
      if (guidelineCenter == null) {
        break missingId;
      }

      id = R.id.highlight;
      CardView highlight = ViewBindings.findChildViewById(rootView, id);
      if (highlight == null) {
        break missingId;
      }

      id = R.id.inner_layout;
      ConstraintLayout innerLayout = ViewBindings.findChildViewById(rootView, id);
      if (innerLayout == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      LinearLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.max;
      TextView max = ViewBindings.findChildViewById(rootView, id);
      if (max == null) {
        break missingId;
      }

      id = R.id.min;
      TextView min = ViewBindings.findChildViewById(rootView, id);
      if (min == null) {
        break missingId;
      }

      id = R.id.picker;
      // This lookup uses the custom picker type; the runtime class of the found view decides
      // whether the assignment's cast passes.
      CustomSingleDateAndTimePicker picker = ViewBindings.findChildViewById(rootView, id);
      if (picker == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.price_foot_notes;
      TextView priceFootNotes = ViewBindings.findChildViewById(rootView, id);
      if (priceFootNotes == null) {
        break missingId;
      }

      id = R.id.pricing_layout;
      ConstraintLayout pricingLayout = ViewBindings.findChildViewById(rootView, id);
      if (pricingLayout == null) {
        break missingId;
      }

      id = R.id.pricing_progress;
      ProgressBar pricingProgress = ViewBindings.findChildViewById(rootView, id);
      if (pricingProgress == null) {
        break missingId;
      }

      id = R.id.progress;
      // Distinct from pricing_progress above; a single ProgressBar cannot satisfy both, because
      // each id is searched separately.
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.show_tariffs_indicator;
      ImageView showTariffsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (showTariffsIndicator == null) {
        break missingId;
      }

      id = R.id.slot_info;
      LinearLayout slotInfo = ViewBindings.findChildViewById(rootView, id);
      if (slotInfo == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.status_available;
      CardView statusAvailable = ViewBindings.findChildViewById(rootView, id);
      if (statusAvailable == null) {
        break missingId;
      }

      id = R.id.take;
      // A button under any id other than take does not count; the search matches ids only, not
      // view types.
      MaterialButton take = ViewBindings.findChildViewById(rootView, id);
      if (take == null) {
        break missingId;
      }

      id = R.id.time_frame;
      CardView timeFrame = ViewBindings.findChildViewById(rootView, id);
      if (timeFrame == null) {
        break missingId;
      }

      id = R.id.top_separator;
      View topSeparator = ViewBindings.findChildViewById(rootView, id);
      if (topSeparator == null) {
        break missingId;
      }

      id = R.id.until;
      TextView until = ViewBindings.findChildViewById(rootView, id);
      if (until == null) {
        break missingId;
      }

      id = R.id.until_frame;
      LinearLayout untilFrame = ViewBindings.findChildViewById(rootView, id);
      if (untilFrame == null) {
        break missingId;
      }

      id = R.id.until_title;
      // The last lookup; passing it means all thirty-eight searched views exist, so the
      // constructor below receives no null.
      TextView untilTitle = ViewBindings.findChildViewById(rootView, id);
      if (untilTitle == null) {
        break missingId;
      }

      // The second cast of rootView repeats the one already done for constraintLayout, so it
      // cannot fail at this point.
      return new FragmentChooseTimeRangeBinding((ConstraintLayout) rootView, actionLayout,
          availabilitySlotSubtitle, availabilitySlotTitle, availabilityTitle, availableBlock,
          bottomActionSeparator, bottomSeparator, changeTimeRange, changeTimeSlot, constraintLayout,
          coordinatorLayout, emptyState, failureMessage, from, fromFrame, fromTitle,
          guidelineCenter, highlight, innerLayout, layoutLoading, max, min, picker, price,
          priceFootNotes, pricingLayout, pricingProgress, progress, scrollView, showTariffsIndicator,
          slotInfo, status, statusAvailable, take, timeFrame, topSeparator, until, untilFrame,
          untilTitle);
    }
    // Builds the message from the id of whichever lookup broke out, for example
    // "de.torralix.fleetbutler:id/take" if only the take button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException signals the missing view; callers that want to recover must catch that
    // type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
