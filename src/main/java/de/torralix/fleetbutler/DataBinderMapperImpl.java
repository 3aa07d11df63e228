/*
 * Resolves AndroidX data-binding classes for this module's layouts. A resource layout id is first
 * mapped to a small local number, and the view's tag must then name that same layout, as
 * "layout/<name>_0", before the matching binding class is built; a mismatched tag throws, and an
 * unknown layout yields null. Reverse lookups turn a tag back into a layout id and a
 * binding-variable id into its name. The base-adapters mapper is listed as a dependency.
 */
package de.torralix.fleetbutler;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.torralix.fleetbutler.databinding.ActivityBookingDetailsBindingImpl;
import de.torralix.fleetbutler.databinding.ItemBoldActionBindingImpl;
import de.torralix.fleetbutler.databinding.ItemDateTimeRangeBindingImpl;
import de.torralix.fleetbutler.databinding.ItemDetailedTextBindingImpl;
import de.torralix.fleetbutler.databinding.ItemEllipsizedTextBindingImpl;
import de.torralix.fleetbutler.databinding.ItemExtensiveOptionSwitchBindingImpl;
import de.torralix.fleetbutler.databinding.ItemHeaderBindingImpl;
import de.torralix.fleetbutler.databinding.ItemLongTextBindingImpl;
import de.torralix.fleetbutler.databinding.ItemMessageBindingImpl;
import de.torralix.fleetbutler.databinding.ItemPricingSlotBindingImpl;
import de.torralix.fleetbutler.databinding.ItemSimpleActionBindingImpl;
import de.torralix.fleetbutler.databinding.ItemSimpleButtonBindingImpl;
import de.torralix.fleetbutler.databinding.ItemSimpleTextBindingImpl;
import de.torralix.fleetbutler.databinding.ItemSpaceBindingImpl;
import de.torralix.fleetbutler.databinding.ItemVehicleDataActionBindingImpl;
import de.torralix.fleetbutler.databinding.ItemVehicleDataBindingImpl;
import de.torralix.fleetbutler.databinding.ItemVehicleFeaturesHighlightsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for absent keys, so 0 has to mean
   * "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYBOOKINGDETAILS = 1;

  private static final int LAYOUT_ITEMBOLDACTION = 2;

  private static final int LAYOUT_ITEMDATETIMERANGE = 3;

  private static final int LAYOUT_ITEMDETAILEDTEXT = 4;

  private static final int LAYOUT_ITEMELLIPSIZEDTEXT = 5;

  private static final int LAYOUT_ITEMEXTENSIVEOPTIONSWITCH = 6;

  private static final int LAYOUT_ITEMHEADER = 7;

  private static final int LAYOUT_ITEMLONGTEXT = 8;

  private static final int LAYOUT_ITEMMESSAGE = 9;

  private static final int LAYOUT_ITEMPRICINGSLOT = 10;

  private static final int LAYOUT_ITEMSIMPLEACTION = 11;

  private static final int LAYOUT_ITEMSIMPLEBUTTON = 12;

  private static final int LAYOUT_ITEMSIMPLETEXT = 13;

  private static final int LAYOUT_ITEMSPACE = 14;

  private static final int LAYOUT_ITEMVEHICLEDATA = 15;

  private static final int LAYOUT_ITEMVEHICLEDATAACTION = 16;

  private static final int LAYOUT_ITEMVEHICLEFEATURESHIGHLIGHTS = 17;

  /**
   * The initial capacity of 17 matches the seventeen puts below; each R.layout id maps to exactly
   * one local constant.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(17);

  static {
    // A new layout needs a constant, a put here, a case in getDataBinder and an entry in
    // InnerLayoutIdLookup; without the put or the case, getDataBinder returns null for it, and
    // without the entry, getLayoutId returns 0.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_booking_details, LAYOUT_ACTIVITYBOOKINGDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_bold_action, LAYOUT_ITEMBOLDACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_date_time_range, LAYOUT_ITEMDATETIMERANGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_detailed_text, LAYOUT_ITEMDETAILEDTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_ellipsized_text, LAYOUT_ITEMELLIPSIZEDTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_extensive_option_switch, LAYOUT_ITEMEXTENSIVEOPTIONSWITCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_header, LAYOUT_ITEMHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_long_text, LAYOUT_ITEMLONGTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_message, LAYOUT_ITEMMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_pricing_slot, LAYOUT_ITEMPRICINGSLOT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_simple_action, LAYOUT_ITEMSIMPLEACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_simple_button, LAYOUT_ITEMSIMPLEBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_simple_text, LAYOUT_ITEMSIMPLETEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_space, LAYOUT_ITEMSPACE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_vehicle_data, LAYOUT_ITEMVEHICLEDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_vehicle_data_action, LAYOUT_ITEMVEHICLEDATAACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_vehicle_features_highlights, LAYOUT_ITEMVEHICLEFEATURESHIGHLIGHTS);
  }

  /**
   * Builds the binding for a single-root view. Example: the id of item_header maps to 7, the
   * view's tag must be "layout/item_header_0", and an ItemHeaderBindingImpl is returned; with the
   * tag "layout/item_space_0", the same call throws IllegalArgumentException instead.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id not in the table gives 0, which skips straight to the null return without touching the
    // view.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for known layouts, so views of other layouts need no tag at all.
      final Object tag = view.getTag();
      // For a known layout, a missing tag throws rather than returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag by value with equals, so a tag of any other type or text falls
      // through to that case's throw.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBOOKINGDETAILS: {
          // The "_0" suffix is part of the expected text; the same layout name with any other
          // suffix is rejected.
          if ("layout/activity_booking_details_0".equals(tag)) {
            return new ActivityBookingDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_booking_details is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBOLDACTION: {
          if ("layout/item_bold_action_0".equals(tag)) {
            return new ItemBoldActionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_bold_action is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDATETIMERANGE: {
          if ("layout/item_date_time_range_0".equals(tag)) {
            return new ItemDateTimeRangeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_date_time_range is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDETAILEDTEXT: {
          if ("layout/item_detailed_text_0".equals(tag)) {
            return new ItemDetailedTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_detailed_text is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMELLIPSIZEDTEXT: {
          if ("layout/item_ellipsized_text_0".equals(tag)) {
            return new ItemEllipsizedTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_ellipsized_text is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMEXTENSIVEOPTIONSWITCH: {
          if ("layout/item_extensive_option_switch_0".equals(tag)) {
            return new ItemExtensiveOptionSwitchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_extensive_option_switch is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHEADER: {
          if ("layout/item_header_0".equals(tag)) {
            return new ItemHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLONGTEXT: {
          if ("layout/item_long_text_0".equals(tag)) {
            return new ItemLongTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_long_text is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMESSAGE: {
          if ("layout/item_message_0".equals(tag)) {
            return new ItemMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_message is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPRICINGSLOT: {
          if ("layout/item_pricing_slot_0".equals(tag)) {
            return new ItemPricingSlotBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_pricing_slot is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSIMPLEACTION: {
          if ("layout/item_simple_action_0".equals(tag)) {
            return new ItemSimpleActionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_simple_action is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSIMPLEBUTTON: {
          if ("layout/item_simple_button_0".equals(tag)) {
            return new ItemSimpleButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_simple_button is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSIMPLETEXT: {
          if ("layout/item_simple_text_0".equals(tag)) {
            return new ItemSimpleTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_simple_text is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSPACE: {
          if ("layout/item_space_0".equals(tag)) {
            return new ItemSpaceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_space is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVEHICLEDATA: {
          if ("layout/item_vehicle_data_0".equals(tag)) {
            return new ItemVehicleDataBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_vehicle_data is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVEHICLEDATAACTION: {
          if ("layout/item_vehicle_data_action_0".equals(tag)) {
            return new ItemVehicleDataActionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_vehicle_data_action is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVEHICLEFEATURESHIGHLIGHTS: {
          if ("layout/item_vehicle_features_highlights_0".equals(tag)) {
            return new ItemVehicleFeaturesHighlightsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_vehicle_features_highlights is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in the table; every known id either returns a binding
    // or throws above.
    return null;
  }

  /**
   * Overload for bindings given several root views; the tag is taken from the first view only.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before the lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // As in the single-view overload, a known layout whose first view has no tag throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so a known layout with a tagged first view still ends at the null
      // below.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Maps a "layout/<name>_0" tag back to its resource id; a null tag, or one not listed in
   * InnerLayoutIdLookup, gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // HashMap.get returns null for an unknown tag, so the result is checked before unboxing to
    // avoid a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a binding-variable id into its name: 0 becomes "_all", and 1 and 2 become the two
   * view-model names; any other id returns null, as SparseArray.get does for absent keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Each call returns a fresh list holding one new base-adapters mapper, so the data-binding
   * runtime also consults that mapper's layouts and variables.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: its static block builds the map the first time the nested class is used, not
   * when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      // Id 0, "_all", is the data-binding id that stands for a change to every property.
      sKeys.put(0, "_all");
      sKeys.put(1, "itemViewModel");
      sKeys.put(2, "viewModel");
    }
  }

  /**
   * Holder for the reverse direction, from expected tag string to resource id, initialised lazily
   * like InnerBrLookup.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(17);

    static {
      // Keys must match the strings tested in getDataBinder character for character, or
      // getLayoutId and getDataBinder disagree about a layout.
      sKeys.put("layout/activity_booking_details_0", R.layout.activity_booking_details);
      sKeys.put("layout/item_bold_action_0", R.layout.item_bold_action);
      sKeys.put("layout/item_date_time_range_0", R.layout.item_date_time_range);
      sKeys.put("layout/item_detailed_text_0", R.layout.item_detailed_text);
      sKeys.put("layout/item_ellipsized_text_0", R.layout.item_ellipsized_text);
      sKeys.put("layout/item_extensive_option_switch_0", R.layout.item_extensive_option_switch);
      sKeys.put("layout/item_header_0", R.layout.item_header);
      sKeys.put("layout/item_long_text_0", R.layout.item_long_text);
      sKeys.put("layout/item_message_0", R.layout.item_message);
      sKeys.put("layout/item_pricing_slot_0", R.layout.item_pricing_slot);
      sKeys.put("layout/item_simple_action_0", R.layout.item_simple_action);
      sKeys.put("layout/item_simple_button_0", R.layout.item_simple_button);
      sKeys.put("layout/item_simple_text_0", R.layout.item_simple_text);
      sKeys.put("layout/item_space_0", R.layout.item_space);
      sKeys.put("layout/item_vehicle_data_0", R.layout.item_vehicle_data);
      sKeys.put("layout/item_vehicle_data_action_0", R.layout.item_vehicle_data_action);
      sKeys.put("layout/item_vehicle_features_highlights_0", R.layout.item_vehicle_features_highlights);
    }
  }
}
