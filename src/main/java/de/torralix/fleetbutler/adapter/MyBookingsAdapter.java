package de.torralix.fleetbutler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.GraphitiBasicCallback;
import de.torralix.fleetbutler.helper.BookingHelper;
import de.torralix.fleetbutler.helper.ErrorHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.models.EnumFilterSettingsCategory;
import de.torralix.fleetbutler.models.FilterSettingsItem;
import de.torralix.fleetbutler.models.GraphitiBooking;
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse;
import de.torralix.fleetbutler.models.GraphitiVehicle;
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;
import de.torralix.fleetbutler_sdk.models.EnumSharingSchema;
import de.torralix.fleetbutler_sdk.models.Pagination;
import de.torralix.fleetbutler_sdk.models.Team;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class MyBookingsAdapter extends PaginatedAdapter<GraphitiBooking, RecyclerView.ViewHolder> {
	private int mActiveColor;
	private int mLineColor;
	private int mPrimaryColor;
	private int mGrayColor;
	private int mBlackColor;
	private ArrayList<FilterSettingsItem> mBookingFilters;
	private int mCurrentPage = 0;
	private OnActionsListener mListener;


	/**
	 * Constructor.
	 */
	public MyBookingsAdapter(Context ctx, ArrayList<FilterSettingsItem> bookingFilters, OnActionsListener listener) {
		// With no context the fields stay unset and the colours stay 0, so binds draw with
		// transparent colours.
		if(ctx == null)
			return;
		mBookingFilters = bookingFilters;
		mListener = listener;

		mActiveColor = ContextCompat.getColor(ctx, R.color.colorWhiteLabelMyBookingsActiveDot);
		mLineColor = ContextCompat.getColor(ctx, R.color.colorWhiteLabelMyBookingsLine);
		mPrimaryColor = ContextCompat.getColor(ctx, R.color.colorPrimary);
		mGrayColor = ContextCompat.getColor(ctx, R.color.colorLightGray);
		mBlackColor = ContextCompat.getColor(ctx, R.color.colorTextDark);
	}

	/**
	 * Setter for the booking filters. Must be called before reload(), otherwise results will not
	 * be filtered!
	 */
	public void setBookingFilters(ArrayList<FilterSettingsItem> bookingFilters) {
		mBookingFilters = bookingFilters;
	}

	/**
	 * Only reloads the adapter. It is required to use the setter for setting the booking filters!
	 */
	@Override
	public void reload(Context c, boolean showProgress) {
		// Reset before super.reload() so the following loadPage() call starts again at page 1
		// instead of continuing from the last page fetched.
		mCurrentPage = 0;
		super.reload(c, showProgress);
	}

	/**
	 * This method fetches all bookings. It applies the selected booking filters to the request.
	 */
	@Override
	protected void loadPage(Context c, int page) {
		// The counter advances before the request, so the first call after reload() asks for page
		// 1; page numbers here are one-based and the page argument is not used.
		mCurrentPage++;
		final Context ctx = c;

		ParamsForGraphitiCallBuilder paramsBuilder = new ParamsForGraphitiCallBuilder();
		String typeName = "bookings";

		// Fields that will be loaded
		paramsBuilder.setFields(typeName, Arrays.asList("id", "from", "until", "started_at", "ended_at", "state", "team_id"));
		paramsBuilder.setInclude(Arrays.asList("car", "team"));
		paramsBuilder.setFields("cars", Arrays.asList("id", "license", "image", "label"));
		paramsBuilder.setFields("teams", Arrays.asList("id", "sharing_schema"));
		paramsBuilder.setExtraFields(typeName,
				Arrays.asList("pricing", "incomplete_drivers_log_count", "started_at_or_from"));

		// Check for selected filters to apply
		if(mBookingFilters != null && !mBookingFilters.isEmpty()) {
			// Check for booking state filters to apply
			ArrayList<String> selectedBookingStateFiltersNameList =
					FilterSettingsItem.getFilterNamesList(mBookingFilters, EnumFilterSettingsCategory.BOOKING_STATE);

			if(!selectedBookingStateFiltersNameList.isEmpty())
				paramsBuilder.setFilter("state", null, selectedBookingStateFiltersNameList);

			// Check for booking drivers log filters to apply
			ArrayList<String> selectedBookingDriverLogFiltersNameList =
					FilterSettingsItem.getFilterNamesList(mBookingFilters, EnumFilterSettingsCategory.BOOKING_DRIVER_LOGS);

			if(!selectedBookingDriverLogFiltersNameList.isEmpty())
				paramsBuilder.setFilter("with_incomplete_drivers_logs", null, true);
		}

		// Set filter by active team.
		Team team = Api.getInstance().getSelectedTeam();
		if(team != null && team.id != null)
			paramsBuilder.setFilter("team_id", null, team.id);

		// Pagination
		paramsBuilder.setPage("size", 50);
		paramsBuilder.setPage("number", mCurrentPage);

		// Sorting
		paramsBuilder.setSort("started_at", true);

		// Send request to the server
		Api.GraphitiApi graphitiApi = new Api.GraphitiApi<>();
		graphitiApi.getGraphitiCallResults(c,
				new GraphitiGenericArrayResponse<>(GraphitiBooking.class).getClassType(),
				Collections.singletonList(typeName),
				paramsBuilder.export(),
				new GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiBooking>>(c) {
					@Override
					public void success(GraphitiGenericArrayResponse<GraphitiBooking> response) {
						// Stays null when the page is empty, which tells onSuccess there is no
						// further page to load.
						Pagination pagination = null;

						// Build the pagination and clear the stored finishing state of bookings
						// that are already finished
						if(response.data != null && !response.data.isEmpty()) {
							pagination = new Pagination();
							pagination.currentPage = mCurrentPage;
							// Always one past the page just loaded; e.g. after page 3 returned
							// data, the next request asks for page 4, and loading stops only when
							// a page comes back empty.
							pagination.nextPage = mCurrentPage + 1;

							for(GraphitiBooking booking : response.data) {
								// Bookings already finished on the server no longer need the
								// locally stored finishing flag, so it is dropped here for every
								// finished booking in the page.
								if(BookingHelper.isFinished(booking.state))
									BookingHelper.removeIsFinishingBookingState(ctx, booking.id);
							}
						}

						MyBookingsAdapter.this.onSuccess(response.data, pagination);
					}

					@Override
					public void failure(Callback.Error error, JSONObject rawError) {
						// The base callback handles the error first, then the adapter records it
						// so onAfterEmptyState can show the error text and a retry button.
						super.failure(error, rawError);
						MyBookingsAdapter.this.onFailure(ctx, error, rawError);
					}
				});
	}

	@Override
	public int getItemViewType(int position) {
		// The base class decides between entry (0) and loading item (1); only entries are
		// re-mapped here.
		int defaultViewType = super.getItemViewType(position);

		// Adjust viewType for entries (0) based on the state; cancelled and expired ones use the small entry (2).
		// Keep the other view types as they are!
		if(defaultViewType == 0) {
			GraphitiBooking booking = mEntries.get(position);

			// A booking without state is treated as cancelled, so it gets the small entry; this
			// default must match the one in the bind methods.
			EnumBookingState bookingState =
					booking.state != null ? booking.state : EnumBookingState.CANCELLED;

			switch (bookingState) {
				case EXPIRED:
				case CANCELLED:
					// View type 2 must be handled by onCreateViewHolder and onBindViewHolder;
					// adding states here without a small-entry binding leaves the state text
					// unset.
					return 2;
			}
		}

		return defaultViewType;
	}

	/**
	 * Creates the view holder for the given view type: 0 big entry, 1 loading, 2 small entry.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;

		// Types must match getItemViewType: 0 big entry, 1 loading item, 2 small entry; any other
		// type yields no holder.
		switch(viewType) {
			case 0:
				viewHolder = onCreateBigEntryViewHolder(parent);
				break;
			case 1:
				viewHolder = onCreateLoadingViewHolder(parent);
				break;
			case 2:
				viewHolder = onCreateSmallEntryViewHolder(parent);
				break;
			default:
				viewHolder = null;
		}

		return viewHolder;
	}

	/**
	 * Binds the entry at the given position. The loading item triggers loading of the next page,
	 * entries are bound with the methods from this class.
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		int viewType = getItemViewType(position);

		if(viewType == 1) {
			// A loading item at position 0 means no entries yet, so no further page is requested
			// from here.
			if(position != 0) // Only load more if the loading item isn't the first item
				loadMore(holder.itemView.getContext());
			return;
		}

		switch(viewType) {
			case 0:
				onBindBigEntryViewHolder((BigEntryViewHolder) holder, position);
				break;
			case 2:
				onBindSmallEntryViewHolder((SmallEntryViewHolder) holder, position);
				break;
		}
	}

	@Override
	protected RecyclerView.ViewHolder onCreateEntryViewHolder(ViewGroup parent) {
		// Entries are created per view type in onCreateViewHolder, so the generic hook is not used
		// by this adapter.
		return null;
	}

	private RecyclerView.ViewHolder onCreateBigEntryViewHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_my_booking, parent, false);
		return new BigEntryViewHolder(v);
	}

	@Override
	protected RecyclerView.ViewHolder onCreateLoadingViewHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_loading, parent, false);
		// The loading row reuses the big-entry holder class; its lookups find nothing in the
		// loading layout, which is fine because loading rows are never bound to data.
		return new BigEntryViewHolder(v);
	}

	private RecyclerView.ViewHolder onCreateSmallEntryViewHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_my_booking_small, parent, false);
		return new SmallEntryViewHolder(v);
	}

	@Override
	protected void onBindEntryViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	/**
	 * Adds the values of the item at the given position to the view. Uses the booking as part of an
	 * onClick listener.
	 */
	private void onBindBigEntryViewHolder(final BigEntryViewHolder holder, int position) {
		final GraphitiBooking booking = mEntries.get(position);
		final GraphitiVehicle vehicle = booking.vehicle;
		Context c = holder.title.getContext();

		// Holders are recycled, so every colour is set to its default first and then overridden
		// for the first and last positions.
		holder.timeLineTop.setBackgroundColor(mLineColor);
		holder.timeLineCircle.setCardBackgroundColor(mActiveColor);
		holder.timeLineBottom.setBackgroundColor(mLineColor);
		if(position == 0) { // If it is the first item
			holder.timeLineTop.setBackgroundColor(mPrimaryColor);
			holder.timeLineBottom.setBackgroundColor(mLineColor);
		}
		if(position == mEntries.size()-1) { // If it is the last item
			holder.timeLineTop.setBackgroundColor(mLineColor);
			holder.timeLineBottom.setBackgroundColor(mPrimaryColor);
		}
		// With a single entry both line halves use the primary colour; this check must come after
		// the first/last checks so it wins.
		if(mEntries.size() == 1) { // If it is the fist AND last item
			holder.timeLineTop.setBackgroundColor(mPrimaryColor);
			holder.timeLineBottom.setBackgroundColor(mPrimaryColor);
		}

		// Show the image section
		holder.imageFrame.setVisibility(View.VISIBLE);

		// Without a vehicle the title and license are left as they were, which on a recycled
		// holder means the previous entry's text.
		if(vehicle != null) {
			// Set image of the vehicle
			if(vehicle.image != null && vehicle.image.url != null)
				PrintHelper.picture(holder.image.getContext(), vehicle.image.url, holder.image, 0, false);
			else
				holder.image.setImageDrawable(null);

			// Set car text
			holder.title.setText(vehicle.label);
			holder.license.setText(vehicle.license);
		}

		// Set date
		holder.date.setText(holder.date.getContext()
				.getString(R.string.date_formatted_from_until,
						PrintHelper.getDateTimeString((booking.startedAtOrFrom != null) ? booking.startedAtOrFrom : booking.from),
						PrintHelper.getDateTimeString((booking.endedAt != null) ? booking.endedAt : booking.until)));

		// Set an additional message if the booking has an open drivers log entry
		if(booking.incompleteDriversLogCount != null && booking.incompleteDriversLogCount > 0) {
			holder.additionalMessage.setVisibility(View.VISIBLE);

			// The singular text has no count placeholder, so only counts above one go through
			// String.format.
			if(booking.incompleteDriversLogCount == 1) {
				// Singular
				holder.additionalMessage.setText(c.getString(R.string.drivers_logs_open_entries_warning_singular_text));
			} else {
				// Plural
				holder.additionalMessage.setText(String.format(Locale.getDefault(),
						c.getString(R.string.drivers_logs_open_entries_warning_plural_text),
						booking.incompleteDriversLogCount));
			}
		} else {
			// Hide the field otherwise
			holder.additionalMessage.setVisibility(View.GONE);
			// Cleared as well as hidden so a recycled holder never keeps an earlier warning.
			holder.additionalMessage.setText("");
		}

		EnumBookingState bookingState = (booking.state != null) ? booking.state : EnumBookingState.CANCELLED;

		// Hidden by default and only shown for finished bookings that carry a total price.
		holder.price.setVisibility(View.GONE);
		holder.timeLineCircle.setVisibility(View.VISIBLE);

		// Actions based on the booking state
		switch(bookingState) {
			case NOT_YET_STARTED:
				holder.timeLineCircle.setCardBackgroundColor(mActiveColor);
				holder.state.setText(c.getString(R.string.booking_state_short_not_yet_started));
				break;
			case NEEDS_APPROVAL:
				holder.timeLineCircle.setCardBackgroundColor(mGrayColor);
				// Only this state changes the text colour, and it is never reset, so a recycled
				// holder may keep the gray text for other states.
				holder.state.setTextColor(mGrayColor);
				holder.state.setText(c.getString(R.string.booking_state_short_needs_approval));
				break;
			case RUNNING:
				holder.timeLineCircle.setCardBackgroundColor(mActiveColor);
				holder.timeLineCircle.setVisibility(View.VISIBLE);
				holder.state.setText(c.getString(R.string.booking_state_short_running));
				break;
			case FINISHED:
				holder.timeLineCircle.setCardBackgroundColor(mBlackColor);
				holder.state.setText(c.getString(R.string.booking_state_short_finished));

				// Shows the total price
				if(booking.pricing != null && booking.pricing.totalToPay != null) {
					holder.price.setText(booking.pricing.totalToPay.formatted);
					holder.price.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}

		// Disable click if the team is missing, or for running and upcoming free-floating bookings
		holder.parent.setClickable(true);
		holder.parent.setEnabled(true);
		// The check uses booking.state directly, so a booking with null state stays clickable if
		// it has a team.
		if(booking.team == null
				|| (booking.team.sharingSchema == EnumSharingSchema.FREE_FLOATING
					&& (booking.state == EnumBookingState.RUNNING || booking.state == EnumBookingState.NOT_YET_STARTED)
		)) {
			holder.parent.setClickable(false);
			holder.parent.setEnabled(false);
		}

		// Click listener for the entire item
		holder.parent.setOnClickListener(v -> {
			// Read at click time, so a listener set after binding is still used.
			if(mOnItemClickListener != null)
				mOnItemClickListener.onItemClick(v, booking);
		});
	}

	/**
	 * Adds the values of the item at the given position to the view. Uses the booking as part of an
	 * onClick listener.
	 */
	private void onBindSmallEntryViewHolder(final SmallEntryViewHolder holder, int position) {
		final GraphitiBooking booking = mEntries.get(position);
		final GraphitiVehicle vehicle = booking.vehicle;
		Context c = holder.title.getContext();

		holder.timeLineTop.setBackgroundColor(mLineColor);
		holder.timeLineCircle.setCardBackgroundColor(mActiveColor);
		holder.timeLineBottom.setBackgroundColor(mLineColor);
		// Unlike the big entry, there is no single-entry case here, so a lone small entry gets the
		// last-item colours.
		if(position == 0) { // If it is the first item
			holder.timeLineTop.setBackgroundColor(mPrimaryColor);
			holder.timeLineBottom.setBackgroundColor(mLineColor);
		}
		if(position == mEntries.size()-1) { // If it is the last item
			holder.timeLineTop.setBackgroundColor(mLineColor);
			holder.timeLineBottom.setBackgroundColor(mPrimaryColor);
		}

		if(vehicle != null) {
			// Set car text
			holder.title.setText(vehicle.label);
			holder.license.setText(vehicle.license);
		}

		// Set date
		holder.date.setText(holder.date.getContext()
				.getString(R.string.date_formatted_from_until,
						PrintHelper.getDateTimeString((booking.startedAtOrFrom != null) ? booking.startedAtOrFrom : booking.from),
						PrintHelper.getDateTimeString((booking.endedAt != null) ? booking.endedAt : booking.until)));

		EnumBookingState bookingState = (booking.state != null) ? booking.state : EnumBookingState.CANCELLED;

		// Actions based on the booking state
		switch(bookingState) {
			case CANCELLED:
				holder.timeLineCircle.setCardBackgroundColor(mGrayColor);
				holder.state.setTextColor(mGrayColor);
				holder.state.setText(c.getString(R.string.booking_state_short_cancelled));
				break;
			case EXPIRED:
				holder.timeLineCircle.setCardBackgroundColor(mGrayColor);
				holder.state.setTextColor(mGrayColor);
				holder.state.setText(c.getString(R.string.booking_state_short_expired));
				break;
			default:
				break;
		}

		// Disable click if the team is missing, or for running and upcoming free-floating bookings
		holder.parent.setClickable(true);
		holder.parent.setEnabled(true);
		if(booking.team == null
				|| (booking.team.sharingSchema == EnumSharingSchema.FREE_FLOATING
				&& (booking.state == EnumBookingState.RUNNING || booking.state == EnumBookingState.NOT_YET_STARTED)
		)) {
			holder.parent.setClickable(false);
			holder.parent.setEnabled(false);
		}

		// Click listener for the entire item
		holder.parent.setOnClickListener(v -> {
			if(mOnItemClickListener != null)
				mOnItemClickListener.onItemClick(v, booking);
		});
	}

	/**
	 * Method can be called with the view group which would be filled with the empty state view.
	 * This method makes the needed views visible, changes the wording matching what should be
	 * displayed and modifies the predefined button correspondingly.
	 */
	@Override
	protected void onAfterEmptyState(View parent) {
		final ImageView emptyIcon = (ImageView) parent.findViewById(R.id.empty_icon);
		final ImageView emptyImage = (ImageView) parent.findViewById(R.id.empty_image);
		final TextView emptyTitle = (TextView) parent.findViewById(R.id.empty_title);
		final TextView emptyDescription = (TextView) parent.findViewById(R.id.empty_description);
		final Button emptyActionButton = (Button) parent.findViewById(R.id.empty_action_button);

		// Everything optional is hidden first, then each of the three cases below turns on only
		// its own views.
		emptyTitle.setVisibility(View.GONE);
		emptyImage.setVisibility(View.GONE);
		emptyIcon.setVisibility(View.GONE);
		emptyDescription.setVisibility(View.VISIBLE);
		emptyActionButton.setVisibility(View.VISIBLE);

		// A non-null string means the last request failed; it decides both the shown text and what
		// the action button does.
		String errorString = ErrorHelper.getErrorString(parent.getContext(), mLastRequestError);

		// Set the view dependent on the happened error
		if(errorString != null) {
			// Error detected
			emptyIcon.setVisibility(View.VISIBLE);
			emptyIcon.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.ic_error_outline_red_24dp));
			ImageViewCompat.setImageTintList(emptyIcon, ContextCompat.getColorStateList(parent.getContext(), R.color.colorIcons));
			emptyTitle.setVisibility(View.VISIBLE);
			emptyTitle.setText(R.string.common_error_title);
			emptyDescription.setText(errorString);
			emptyActionButton.setText(R.string.common_retry);
		} else {
			// No error, but still no entries

			if(mBookingFilters != null && mBookingFilters.size() > 0) {
				// Filters applied but no entries to show
				emptyIcon.setVisibility(View.VISIBLE);
				emptyIcon.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.ic_filter_settings));
				ImageViewCompat.setImageTintList(emptyIcon, ContextCompat.getColorStateList(parent.getContext(), R.color.colorIcons));
				emptyDescription.setText(R.string.my_bookings_no_booking_filter_applied_title);
				emptyActionButton.setText(R.string.my_bookings_no_booking_filter_applied_button_title);
			} else {
				// No filters applied and no entries to show
				emptyImage.setVisibility(View.VISIBLE);
				emptyTitle.setVisibility(View.VISIBLE);
				emptyImage.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.img_first_intro_screen_image));
				emptyTitle.setText(R.string.my_bookings_no_booking_filter_not_applied_title);
				emptyDescription.setText(R.string.my_bookings_no_booking_filter_not_applied_description);
				emptyActionButton.setText(R.string.my_bookings_no_booking_filter_not_applied_button_title);
			}
		}

		// Set onClick listener
		emptyActionButton.setOnClickListener(v -> {
			if(mListener != null) {
				// errorString is captured when the view is built, so the button action matches the
				// texts shown, not any later state.
				if(errorString != null)
					mListener.onRetryButtonClicked();
				else
					mListener.onEmptyButtonClicked((mBookingFilters != null && mBookingFilters.size() > 0));
			}
		});
	}

	public static class SmallEntryViewHolder extends RecyclerView.ViewHolder {
		public final View parent;
		final View timeLineTop;
		final CardView timeLineCircle;
		final View timeLineBottom;
		public final TextView state;
		final TextView date;
		final TextView title;
		final TextView license;

		SmallEntryViewHolder(View v) {
			super(v);
			parent = v.findViewById(R.id.my_booking_layout);
			timeLineTop = v.findViewById(R.id.timeline_top);
			timeLineCircle = (CardView) v.findViewById(R.id.timeline_circle);
			timeLineBottom = v.findViewById(R.id.timeline_bottom);
			state = (TextView) v.findViewById(R.id.state);
			date = (TextView) v.findViewById(R.id.date);
			title = (TextView) v.findViewById(R.id.title);
			license = (TextView) v.findViewById(R.id.license);
		}
	}

	public static class BigEntryViewHolder extends RecyclerView.ViewHolder {
		public final View parent;
		final View timeLineTop;
		final CardView timeLineCircle;
		final View timeLineBottom;
		public final TextView state;
		final TextView date;
		final ImageView image;
		final View imageFrame;
		final TextView title;
		final TextView license;
		final TextView additionalMessage;
		final TextView price;

		BigEntryViewHolder(View v) {
			super(v);
			parent = v.findViewById(R.id.my_booking_layout);
			timeLineTop = v.findViewById(R.id.timeline_top);
			timeLineCircle = (CardView) v.findViewById(R.id.timeline_circle);
			timeLineBottom = v.findViewById(R.id.timeline_bottom);
			state = (TextView) v.findViewById(R.id.state);
			date = (TextView) v.findViewById(R.id.date);
			image = (ImageView) v.findViewById(R.id.image);
			imageFrame = v.findViewById(R.id.image_frame);
			title = (TextView) v.findViewById(R.id.title);
			license = (TextView) v.findViewById(R.id.license);
			additionalMessage = (TextView) v.findViewById(R.id.additional_message);
			price = (TextView) v.findViewById(R.id.price);
		}
	}

	/**
	 * Interface for the callbacks
	 */
	public interface OnActionsListener {
		void onRetryButtonClicked();
		void onEmptyButtonClicked(Boolean hasBookingFiltersApplied);
	}
}
