/*
 * Shows booking filter items in a list with sticky section headers and hands the user's selection
 * to a listener when the apply button is pressed. A caller supplies the starting selection and the
 * listener through newInstance. onCreateView binds the layout, subscribes to the view model's
 * filter data and passes it the selection. Each non-empty list the view model publishes is drawn
 * in the recycler view, while an empty one finishes the host activity. Item clicks edit
 * selectedBookingFilters in place, and that is the same list object the caller passed in.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.adapter.BookingFilterSettingsAdapter
import de.torralix.fleetbutler.databinding.FragmentBookingFilterSettingsBinding
import de.torralix.fleetbutler.extensions.observe
import de.torralix.fleetbutler.models.FilterSettingsItem
import de.torralix.fleetbutler.viewmodels.BookingFilterSettingsViewModel

@AndroidEntryPoint
class BookingFilterSettingsFragment : Hilt_BookingFilterSettingsFragment(),
    FragmentViewBindingHolder<FragmentBookingFilterSettingsBinding> {

    private val bindingHolder = FragmentViewBindingHolderImpl<FragmentBookingFilterSettingsBinding>()

    @VisibleForTesting
    val viewModel: BookingFilterSettingsViewModel by viewModels()

    /**
     * Assigned only in newInstance and read when the apply button is pressed.
     */
    private lateinit var listener: BookingFilterSettingsListener
    /**
     * Current selection, shared by reference with the caller and the view model. When it is null,
     * the safe calls below skip every add, remove and clear, and the listener receives null.
     */
    private var selectedBookingFilters: ArrayList<FilterSettingsItem>? = ArrayList()

    interface BookingFilterSettingsListener {
        fun onApplyFiltersClicked(selectedBookingStates: ArrayList<FilterSettingsItem>?)
    }

    companion object {
        fun newInstance(
            selectedBookingFilters: ArrayList<FilterSettingsItem>?,
            listener: BookingFilterSettingsListener
        ): BookingFilterSettingsFragment {
            return BookingFilterSettingsFragment().apply {
                this.selectedBookingFilters = selectedBookingFilters
                this.listener = listener
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentBookingFilterSettingsBinding.inflate(layoutInflater)

        // Inside this block the receiver is the binding, so the fragment's own binding property
        // needs the qualified this@ form.
        return initBinding(binding, this) {
            observeViewModel()

            this@BookingFilterSettingsFragment.binding?.recyclerView?.layoutManager = LinearLayoutManager(context)

            this@BookingFilterSettingsFragment.binding?.applyFiltersButton?.setOnClickListener {
                listener.onApplyFiltersClicked(selectedBookingFilters)
            }

            // Passes the list reference itself, not a copy, so later in-place edits also touch
            // what the view model was given.
            viewModel.initWithData(selectedBookingFilters)
        }
    }

    private fun observeViewModel() {
        observe(viewModel.bookingFiltersData, ::handleGetSelectedBookingFiltersChange)
    }

    @VisibleForTesting
    fun handleGetSelectedBookingFiltersChange(bookingFiltersData: List<FilterSettingsItem>) {
        // An empty result is treated as nothing to show, and the whole activity is closed instead
        // of drawing an empty list.
        if (bookingFiltersData.isNotEmpty()) {
            refreshRecyclerView(bookingFiltersArray = bookingFiltersData)
        } else {
            activity?.finish()
        }
    }

    private fun refreshRecyclerView(bookingFiltersArray: List<FilterSettingsItem>) {
        context?.let { context ->
            var bookingFilterSettingsAdapter = binding?.recyclerView?.adapter as? BookingFilterSettingsAdapter

            // The adapter gets its own ArrayList copy, so it never holds the list the view model
            // published.
            val filters = ArrayList(bookingFiltersArray)

            // Decorations, the layout manager and the click listener are set up only when no
            // adapter exists yet. Later updates reuse that adapter and swap its entries, so
            // decorations are not added twice.
            if (bookingFilterSettingsAdapter == null) {
                bookingFilterSettingsAdapter = BookingFilterSettingsAdapter(filters)

                binding?.recyclerView?.itemAnimator = DefaultItemAnimator()

                val linearLayoutManager = LinearLayoutManager(context)

                binding?.recyclerView?.let {
                    val dividerItemDecoration =
                        DividerItemDecoration(context, linearLayoutManager.orientation)
                    it.addItemDecoration(dividerItemDecoration)

                    // Replaces the layout manager assigned in onCreateView with the one whose
                    // orientation the divider uses.
                    it.layoutManager = linearLayoutManager

                    val headersDecoration = StickyRecyclerHeadersDecoration(bookingFilterSettingsAdapter)
                    it.addItemDecoration(headersDecoration)

                    it.adapter = bookingFilterSettingsAdapter
                }

                bookingFilterSettingsAdapter.setListener(object :
                    BookingFilterSettingsAdapter.BookingFilterRecyclerItemListener {
                    override fun onBookingFilterItemClicked(bookingFilterItem: FilterSettingsItem) {
                        // Only an explicit false removes the item. True or null falls to the else
                        // branch and adds it. The contains checks keep the list free of duplicates
                        // and depend on FilterSettingsItem equality.
                        if (bookingFilterItem.checkedState == false) {
                            if (selectedBookingFilters?.contains(bookingFilterItem) == true) {
                                selectedBookingFilters?.remove(bookingFilterItem)
                            }
                        } else {
                            if (selectedBookingFilters?.contains(bookingFilterItem) == false) {
                                selectedBookingFilters?.add(bookingFilterItem)
                            }
                        }
                    }
                })
            }

            // Runs for both new and reused adapters. For a new one this repeats the list it was
            // constructed with.
            bookingFilterSettingsAdapter.setEntries(filters)
            bookingFilterSettingsAdapter.notifyDataSetChanged()

            showRecyclerView()
        }
    }

    /**
     * Clears the shared list in place, so the caller's list empties too, then sends it through the
     * view model again to redraw.
     */
    fun resetFilters() {
        this.selectedBookingFilters?.clear()
        this.viewModel.initWithData(this.selectedBookingFilters)
    }

    private fun showRecyclerView() {
        binding?.recyclerView?.visibility = View.VISIBLE
    }

    /**
     * Delegates to bindingHolder and returns whatever the holder currently stores.
     */
    override val binding: FragmentBookingFilterSettingsBinding?
        get() = bindingHolder.binding

    override fun initBinding(
        binding: FragmentBookingFilterSettingsBinding,
        fragment: Fragment,
        onBound: (FragmentBookingFilterSettingsBinding.() -> Unit)?
    ): View {
        return bindingHolder.initBinding(binding, fragment, onBound)
    }
}
