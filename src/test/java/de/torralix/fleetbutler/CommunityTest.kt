/*
 * Robolectric tests drive the carpooling, family sharing, referral, message center and support
 * screens end to end. Each test talks to a backend created before it and stopped after it, and
 * starts out signed in as the campus team's seed user with team 800 selected. A test launches
 * activities, follows the intents they start into the next activity, clicks rows and dialog
 * buttons, and checks both the views and the request lines the backend recorded in `received`.
 * Pending work is flushed either by idling the main looper once or by settle(), which idles and
 * sleeps repeatedly so that replies from other threads get time to arrive. A test that signs in as
 * another user must select its team again before opening team screens.
 */
package de.torralix.fleetbutler

import android.app.Activity
import android.app.AlertDialog as PlatformAlertDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import de.torralix.backend.Backend
import de.torralix.fleetbutler.activities.*
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.CarpoolUser
import de.torralix.fleetbutler_sdk.models.Family
import de.torralix.fleetbutler_sdk.models.Team
import de.torralix.fleetbutler_sdk.models.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Carpooling, family sharing, friends referral, the message center, support and licences. */
@RunWith(RobolectricTestRunner::class)
class CommunityTest {
    /**
     * Created fresh for every test in startBackend. Its `received` list holds request lines such
     * as "POST carpools", which sent() filters by prefix.
     */
    private lateinit var backend: Backend
    /**
     * A getter, so each access reads the application that Robolectric set up for the test
     * currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The backend is created before signing in, so the sign-in and team lookup that follow have a
     * backend to answer them.
     */
    @Before
    fun startBackend() {
        backend = backendForApp()
        signInToCampusTeam()
    }

    /**
     * Stops the backend after every test, so the next test's startBackend begins with a new one.
     */
    @After
    fun stopBackend() = backend.stop()

    /**
     * Runs twenty rounds of idling the main looper and sleeping 50 ms, about one second in all.
     * Replies that arrive later from other threads are posted and then run; a single idle() only
     * runs what is already queued.
     */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    /** Signs in the seed user of the campus team (carpooling, family sharing, referral) and selects that team. */
    private fun signInToCampusTeam() {
        signInAs("carla@example.com")
        // The callback makes the fetched team the selected team. async is set to false before the
        // call, and the idle() below flushes what the call posts to the main looper, so the
        // assertion then sees the selection.
        val team = object : Callback<Team>() { override fun success(t: Team) = Api.getInstance().setSelectedTeam(app, t) }
        team.async = false
        Api.getInstance().getTeam(app, "800", team)
        shadowOf(Looper.getMainLooper()).idle()
        // Fails in setup if team 800 wasn't selected, instead of letting later team screens fail
        // for an unclear reason.
        assertEquals(800, Api.getInstance().selectedTeam?.id)
    }

    /**
     * Robolectric's setup() moves the activity through create, start, resume and visible. The
     * default intent only names the class; callers pass the intent a previous screen started, so
     * its extras reach the new screen.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)) =
        Robolectric.buildActivity(type, intent).setup()

    /** The row of the list that shows the text. */
    private fun RecyclerView.row(text: String): View {
        // Forces an exact 1000×4000 px measure and layout so the RecyclerView binds children that
        // can be searched. A row placed beyond those 4000 px is not bound and would not be found.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 4000)
        // Returns the first child with a TextView whose text equals the string exactly. Any
        // TextView of the row counts, so a bare "2" matches a seat count as well as a title.
        for (i in 0 until childCount) if (getChildAt(i).texts().contains(text)) return getChildAt(i)
        // The error lists the texts of every bound row, to show what the list held instead.
        throw AssertionError("no row shows \"$text\" in ${(0 until childCount).map { getChildAt(it).texts() }}")
    }

    /** Presses the dialog's positive button (its listener runs on the main looper). */
    private fun android.app.Dialog.confirm() {
        ((this as? AlertDialog)?.getButton(PlatformAlertDialog.BUTTON_POSITIVE) ?: (this as PlatformAlertDialog).getButton(PlatformAlertDialog.BUTTON_POSITIVE)).performClick()
        // The button lookup tries the AppCompat AlertDialog first, then casts to the platform
        // AlertDialog. A TimePickerDialog is a platform AlertDialog, so it works too; any other
        // Dialog type throws ClassCastException. Idling afterwards runs what the click listener
        // posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Collects the texts of all TextViews under the view, depth first and in child order. Buttons
     * and EditTexts are TextViews and are included; other leaf views add nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Matches by prefix, so "POST carpools" would also match "POST carpools/801/users". A check
     * with single() on a short prefix relies on no other request of that kind being sent in the
     * test.
     */
    private fun sent(start: String) = backend.received.filter { it.startsWith(start) }

    /** Saves a new first name and mobile number of the signed-in user, as the account screen does. */
    private fun changeNameAndPhone(first: String, phone: String) {
        // An empty callback, because only the sent update matters here. As with the other direct
        // Api calls, async is false.
        val saved = object : Callback<User>() {}
        saved.async = false
        Api.getInstance().updateAccount(app, Api.ParamsForUpdateAccountBuilder().setFirstName(first).setMobileNumber(phone), saved)
    }

    /** Follows the routing to the campus team's station dashboard; returns it and what it started meanwhile. */
    private fun stationDashboard(): Pair<StationBasedMapDashboardActivity, List<Intent>> {
        // Permissions are granted before RoutingActivity starts, so they are already in place when
        // the routing and the dashboard run.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.POST_NOTIFICATIONS, android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT)
        start(RoutingActivity::class.java)
        // The started intent is passed on unchanged, so whatever extras the routing set reach the
        // dashboard.
        val next = nextStarted()
        assertEquals(StationBasedMapDashboardActivity::class.java.name, next.component!!.className)
        val dashboard = start(StationBasedMapDashboardActivity::class.java, next).get()
        settle()
        // generateSequence stops at the first null, so this drains every activity the dashboard
        // started during setup and settle. Later checks then see only what the test's own clicks
        // start.
        return dashboard to generateSequence { shadowOf(app).nextStartedActivity }.toList()
    }

    @Test
    fun carpoolWithDirectionTimeSeatsAndWeekdaysIsCreatedAndListedAndBlankSeatsAreRefused() {
        val carpools = start(CarpoolsActivity::class.java)
        settle()
        // The create button is checked by its label before it is clicked; the options screen is
        // then built from the intent that click started.
        carpools.get().findViewById<View>(R.id.create_carpools).apply { assertEquals(app.getString(R.string.carpools_create_button), word()) }.performClick()
        val options = start(CarpoolOptionsActivity::class.java, nextStarted()).get()
        val rows = options.findViewById<RecyclerView>(R.id.recycler_view)
        // Rows are located by their title text. The click goes to row_frame, the clickable part of
        // the row.
        rows.row(app.getString(R.string.carpool_options_return_journey_title)).findViewById<View>(R.id.row_frame).performClick()
        rows.row(app.getString(R.string.carpool_options_weekdays_selection_title)).findViewById<View>(R.id.row_frame).performClick()
        val weekdays = ShadowDialog.getLatestDialog() as AlertDialog
        // Clicks items 0 and 4 of the weekday list. The request checks below expect "monday" and
        // "friday" true and "tuesday" false.
        weekdays.listView.performItemClick(null, 0, 0)
        weekdays.listView.performItemClick(null, 4, 4)
        weekdays.confirm()
        rows.row(app.getString(R.string.carpool_options_departure_time_selection_title)).findViewById<View>(R.id.row_frame).performClick()
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        // Sets 17:30. The request is only checked for the text "5:30".
        time.updateTime(17, 30)
        time.confirm()
        val seatsTitle = app.getString(R.string.carpool_options_seats_number_title)
        // The first pass confirms an empty field: the seats row must keep its "please select"
        // text, so a blank number is refused. The second pass types 2, which the request must
        // carry as total_seats 2.
        for (typed in listOf("", "2")) {
            rows.row(seatsTitle).findViewById<View>(R.id.row_frame).performClick()
            val seats = ShadowDialog.getLatestDialog() as AlertDialog
            seats.findViewById<EditText>(R.id.input_field)!!.setText(typed)
            seats.confirm()
            if (typed.isEmpty()) assertTrue(rows.row(seatsTitle).texts().contains(app.getString(R.string.common_please_select)))
        }
        options.findViewById<View>(R.id.main_action).performClick()
        settle()
        // single() fails if no carpool or more than one was posted.
        val created = sent("POST carpools").single()
        // Saving also finishes the options screen.
        assertTrue(options.isFinishing)
        listOf("\"direction\":\"return_trip\"", "\"total_seats\":2", "\"monday\":true", "\"friday\":true", "\"tuesday\":false", "5:30")
            .forEach { assertTrue(created, created.contains(it)) }

        // Pausing and resuming the list screen makes it show the new carpool; its row is found by
        // its place text and must show the seat count 2.
        carpools.pause().resume()
        settle()
        val row = carpools.get().findViewById<RecyclerView>(R.id.recycler_view).row("Campus, Harbour Road 1")
        assertTrue(row.texts().contains("2"))
    }

    @Test
    fun carpoolingSwitchedOffInTheSettingsLeavesTheStartInPlaceOfTheCarpoolsList() {
        val carpools = start(CarpoolsActivity::class.java)
        settle()
        val screen = carpools.get()
        // The enrolled seed user starts with the carpools list visible.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.carpools_list_layout).visibility)
        screen.findViewById<View>(R.id.user_settings).apply { assertEquals(app.getString(R.string.carpooling_settings_title), word()) }.performClick()
        settle()
        val settings = start(CarpoolingSettingsActivity::class.java, nextStarted()).get()
        settle()
        val useCarpooling = settings.findViewById<View>(R.id.use_carpooling_switch)
        assertEquals(app.getString(R.string.carpooling_settings_use_carpooling_switch), useCarpooling.word())
        assertEquals(app.getString(R.string.carpooling_settings_privacy_policy_button), settings.findViewById<View>(R.id.use_carpooling_privacy_policy).word())
        assertTrue("the seed user drives a carpool and is enrolled", (useCarpooling as android.widget.CompoundButton).isChecked)
        useCarpooling.performClick() // off, then on, then off
        // Switching carpooling off asks for confirmation. Switching it on again at the next click
        // needs none, which is why only the two off toggles confirm a dialog.
        ShadowDialog.getLatestDialog().confirm()
        settle()
        useCarpooling.performClick()
        settle()
        useCarpooling.performClick()
        ShadowDialog.getLatestDialog().confirm()
        settle()
        // One PATCH per toggle: three toggles, three requests. Confirmations send nothing of their
        // own.
        assertEquals(3, sent("PATCH carpool_settings").size)
        // After the reload the list is gone and the main action offers to start carpooling
        // instead.
        carpools.pause().resume()
        settle()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.carpools_list_layout).visibility)
        assertEquals(app.getString(R.string.carpools_start_button), screen.findViewById<View>(R.id.main_action).word())
        // Dana, of the same team, who drives carpools, stays enrolled: her list and her switch on
        signInAs("driver@example.com")
        // A new sign-in needs team 800 selected again before the carpool screens open.
        selectTeam(800)
        val dana = start(CarpoolsActivity::class.java).get()
        settle()
        assertEquals(View.VISIBLE, dana.findViewById<View>(R.id.carpools_list_layout).visibility)
        dana.findViewById<View>(R.id.user_settings).performClick()
        settle()
        val hers = start(CarpoolingSettingsActivity::class.java, nextStarted()).get()
        settle()
        // The driver's switch stays on, so switching carpooling off for the seed user left this
        // user's setting alone.
        assertTrue(hers.findViewById<android.widget.CompoundButton>(R.id.use_carpooling_switch).isChecked)
    }

    @Test
    fun joinRequestIsSentForAFoundCarpool() {
        val find = start(FindCarpoolsActivity::class.java)
        // FindCarpoolsActivity starts a place picker for a result as soon as it opens. The test
        // answers that request with a Place under "places/place" instead of running the picker.
        val picker = shadowOf(find.get()).nextStartedActivityForResult
        shadowOf(find.get()).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra("places/place", Place("Ottensen", "Ottensen, Hamburg", LatLng(53.553, 9.925))))
        settle()
        // With the place set, the matching carpool row appears; clicking it opens its details.
        find.get().findViewById<RecyclerView>(R.id.recycler_view).row("Altona – Campus, Harbour Road 1").performClick()
        val details = start(CarpoolDetailsActivity::class.java, nextStarted()).get()
        // The found carpool offers 3 seats, formatted into the seats label.
        assertEquals(app.getString(R.string.carpool_details_seats_label, "3"), details.findViewById<TextView>(R.id.seats).text.toString())
        details.findViewById<View>(R.id.main_action).performClick()
        val joining = nextStarted()
        val request = start(CarpoolJoinRequestActivity::class.java, joining).get()
        shadowOf(Looper.getMainLooper()).idle()
        val send = request.findViewById<View>(R.id.join_request_action)
        assertEquals(app.getString(R.string.carpool_join_request_send_button), send.word())
        // The send button stays disabled until a message is typed, and becomes enabled as soon as
        // the text is set.
        assertFalse(send.isEnabled)
        request.findViewById<EditText>(R.id.join_request_text).setText("I can be at Ottensen station")
        assertTrue(send.isEnabled)
        send.performClick()
        settle()
        // The join request body must carry the typed message and the picked latitude: 53.553
        // contains the text "53.55".
        val sentRequest = sent("POST carpools/801/users").single()
        assertTrue(sentRequest, sentRequest.contains("Ottensen station") && sentRequest.contains("53.55"))
        assertTrue(request.isFinishing)
        // the details take the answer: Carla is now a pending member who may leave
        shadowOf(details).receiveResult(joining, shadowOf(request).resultCode, shadowOf(request).resultIntent)
        settle()
        assertTrue(details.findViewById<RecyclerView>(R.id.carpool_users).row("Carla Commuter").isShown)
        assertEquals(app.getString(R.string.carpool_details_leave_button), details.findViewById<TextView>(R.id.main_action).text.toString())

        // Carla changes her name and number; Dana, the driver, sees them in the request and rejects it
        changeNameAndPhone("Carola", "+4915100000888")
        // The name and number were changed before this sign-in. The request row and the
        // CarpoolUser extra below are expected to show the new values.
        signInAs("driver@example.com")
        selectTeam(800)
        val dana = start(CarpoolsActivity::class.java)
        settle()
        dana.get().findViewById<RecyclerView>(R.id.recycler_view).row("Altona – Campus, Harbour Road 1").performClick()
        val driven = start(CarpoolDetailsActivity::class.java, nextStarted()).get()
        val users = driven.findViewById<RecyclerView>(R.id.carpool_users)
        users.row("Carola Commuter").performClick()
        val answering = nextStarted()
        // The answer screen receives the member as a parcelable CarpoolUser under
        // "ARGUMENT_CARPOOL_USER".
        assertEquals("+4915100000888", answering.getParcelableExtra<CarpoolUser>("ARGUMENT_CARPOOL_USER")!!.phone)
        val answer = start(CarpoolAnswerRequestActivity::class.java, answering).get()
        answer.findViewById<View>(R.id.decline).performClick()
        settle()
        // The two activities were built separately, so the answer screen's result is passed to the
        // details by hand.
        shadowOf(driven).receiveResult(answering, shadowOf(answer).resultCode, shadowOf(answer).resultIntent)
        settle()
        // row() throws if the driver's row is missing, so this also checks that the rebuilt member
        // list is bound.
        users.row("Dana Driver")
        assertFalse((0 until users.childCount).flatMap { users.getChildAt(it).texts() }.contains("Carola Commuter"))
        // the carpool isn't Carla's then, and she may ask again
        signInAs("carla@example.com")
        selectTeam(800)
        val carlas = start(CarpoolsActivity::class.java)
        settle()
        // The seed user's list still shows her other carpool, but not the one whose request was
        // declined.
        val list = carlas.get().findViewById<RecyclerView>(R.id.recycler_view).apply { row("Campus, Harbour Road 1 – Barmbek") }
        assertFalse((0 until list.childCount).flatMap { list.getChildAt(it).texts() }.contains("Altona – Campus, Harbour Road 1"))
        val again = start(FindCarpoolsActivity::class.java)
        shadowOf(again.get()).receiveResult(shadowOf(again.get()).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("places/place", Place("Ottensen", "Ottensen, Hamburg", LatLng(53.553, 9.925))))
        settle()
        again.get().findViewById<RecyclerView>(R.id.recycler_view).row("Altona – Campus, Harbour Road 1").performClick()
        val found = start(CarpoolDetailsActivity::class.java, nextStarted()).get()
        found.findViewById<TextView>(R.id.main_action).apply { assertEquals(app.getString(R.string.carpool_join_request_title), text.toString()) }.performClick()
        val second = start(CarpoolJoinRequestActivity::class.java, nextStarted()).get()
        shadowOf(Looper.getMainLooper()).idle()
        second.findViewById<EditText>(R.id.join_request_text).setText("Please ask me again")
        second.findViewById<View>(R.id.join_request_action).performClick()
        settle()
        // The screen finishes only once the request is taken, so a declined user may ask again.
        assertTrue("the second request is taken", second.isFinishing)
    }

    @Test
    fun driverAnswersAPendingRequestAndAPassengerLeavesInTheDetailsWhichListTheTrips() {
        val carpools = start(CarpoolsActivity::class.java)
        settle()
        val list = carpools.get().findViewById<RecyclerView>(R.id.recycler_view)
        list.row("Campus, Harbour Road 1 – Eimsbuettel").performClick()
        val driven = start(CarpoolDetailsActivity::class.java, nextStarted()).get()
        // The details toolbar shows the carpools title.
        assertEquals(app.getString(R.string.carpools_title), driven.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        val trips = driven.findViewById<RecyclerView>(R.id.carpool_trips)
        // All seven trip rows are bound within the 4000 px layout.
        assertEquals(7, trips.childCount)
        // a stop of a planned trip opens navigation to it; a cancelled trip's stops don't react
        trips.row("Planned").performClick()
        start(CarpoolTripStopsActivity::class.java, nextStarted()).get().findViewById<RecyclerView>(R.id.recycler_view).row("Eimsbuettel, Hamburg").performClick()
        // The coordinates are floats. Widened to Double, 53.57f is not exactly 53.57, so the
        // expected URI is built the same way instead of being typed out.
        assertEquals("google.navigation:q=${53.57f.toDouble()},${9.95f.toDouble()}&mode=d", nextStarted().data.toString())
        trips.row(app.getString(R.string.carpool_trip_participation_cancelled)).performClick()
        start(CarpoolTripStopsActivity::class.java, nextStarted()).get().findViewById<RecyclerView>(R.id.recycler_view).row("Eimsbuettel, Hamburg").performClick()
        // A stop of a cancelled trip starts nothing, so the queue of started activities is empty.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        val members = driven.findViewById<RecyclerView>(R.id.carpool_users)
        val pending = members.row("Paul Passenger")
        assertTrue(pending.texts().contains(app.getString(R.string.carpool_details_answer_request_button)))
        pending.performClick()
        val answering = nextStarted()
        val answer = start(CarpoolAnswerRequestActivity::class.java, answering).get()
        answer.findViewById<View>(R.id.accept).performClick()
        settle()
        // Accepting sends exactly one PATCH for user 860 of carpool 802, with role member.
        assertTrue(sent("PATCH carpools/802/users/860").single().contains("\"role\":\"member\""))
        shadowOf(driven).receiveResult(answering, shadowOf(answer).resultCode, shadowOf(answer).resultIntent)
        settle()
        // After the result comes back, the passenger's row shows "Member" instead of the answer
        // button.
        assertTrue(members.row("Paul Passenger").texts().contains("Member"))

        // Second part: a carpool the seed user has joined as a passenger.
        list.row("Campus, Harbour Road 1 – Barmbek").performClick()
        val joined = start(CarpoolDetailsActivity::class.java, nextStarted()).get()
        val leave = joined.findViewById<TextView>(R.id.main_action)
        assertEquals(app.getString(R.string.carpool_details_leave_button), leave.text.toString())
        // Leaving removes her from the members at once. The driver's row keeps its call option,
        // and the main action turns back into a join request.
        leave.performClick()
        settle()
        val users = joined.findViewById<RecyclerView>(R.id.carpool_users)
        assertEquals(app.getString(R.string.carpool_details_call_user_button), users.row("Dana Driver").findViewById<View>(R.id.carpool_user_more_options).word())
        assertFalse((0 until users.childCount).flatMap { users.getChildAt(it).texts() }.contains("Carla Commuter"))
        assertEquals(app.getString(R.string.carpool_join_request_title), leave.text.toString())
    }

    @Test
    fun familyMemberIsRemovedFromTheList() {
        // The name is changed first, so the family list must show the account's current name, not
        // an older copy.
        changeNameAndPhone("Carola", "+4915100000888")
        val family = start(FamilySharingActivity::class.java)
        settle()
        assertEquals("Invite family member", family.get().findViewById<View>(R.id.invite_member).word())
        val list = family.get().findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue("the organizer's name as changed in her account", list.row("Carola Commuter").isShown)
        // The member's more-options button opens a popup menu held by the activity. Its delete
        // item asks for confirmation before anything is sent.
        tap(list.row("Max Commuter").findViewById(R.id.member_more_options))
        family.get().popupMenu!!.menu.performIdentifierAction(R.id.delete, 0)
        ShadowDialog.getLatestDialog().confirm()
        settle()
        // Exactly one DELETE is sent, for member 811. The list then keeps the other member and
        // drops the removed one.
        assertEquals(1, sent("DELETE family/members/811").size)
        val names = (0 until list.childCount).flatMap { list.getChildAt(it).texts() }
        assertTrue(names.toString(), names.contains("Mia Commuter") && !names.contains("Max Commuter"))
        // the family's invite and benefits texts are those of its team, the campus team
        assertEquals("Invite your family to the Campus Commuters.", family.get().findViewById<TextView>(R.id.family_members_invite_info_text).text.toString())
        tap(family.get().findViewById(R.id.invite_member))
        // The Family passed to the invite screen carries the team's benefits text.
        assertEquals("Family members drive at campus rates.", nextStarted().getParcelableExtra<Family>("ARGUMENT_FAMILY")!!.benefitsDescription)
    }

    @Test
    fun userWithoutAFamilyYetOpensTheInviteLink() {
        // The driver has no family yet, so the screen offers to create one through main_action.
        signInAs("driver@example.com")
        selectTeam(800)
        val family = start(FamilySharingActivity::class.java)
        settle()
        // the new family's benefits and invite texts are those of the user's team (the invite text goes with the family to the invite screen)
        assertTrue(family.get().window.decorView.texts().contains("Family members drive at campus rates."))
        // For a user without a family, the main action leads straight to the invite screen.
        tap(family.get().findViewById(R.id.main_action))
        val invite = nextStarted()
        assertEquals(InviteFamilyMemberActivity::class.java.name, invite.component!!.className)
        assertEquals("Invite your family to the Campus Commuters.", invite.getParcelableExtra<Family>("ARGUMENT_FAMILY")!!.inviteDescription)
        // a user of another team gets that team's texts
        signInAs("verified@example.com")
        // Team 10 has its own family texts, which must replace those of the campus team.
        selectTeam(10)
        val other = start(FamilySharingActivity::class.java)
        settle()
        assertTrue(other.get().window.decorView.texts().contains("Family members book station cars at your rates."))
        tap(other.get().findViewById(R.id.main_action))
        assertEquals("Invite your family to book the City Station Cars with you.", nextStarted().getParcelableExtra<Family>("ARGUMENT_FAMILY")!!.inviteDescription)
    }

    @Test
    fun friendsReferralShowsTheTeamsOfferAndSharesIt() {
        val referral = start(FriendsReferralActivity::class.java).get()
        // The team's discount, formatted as "10.00 EUR", fills the referral text resource.
        assertEquals(app.getString(R.string.friends_referral_discount_text, "10.00 EUR"),
            referral.findViewById<TextView>(R.id.referral_text).text.toString())
        referral.findViewById<View>(R.id.invite).performClick()
        val share = nextStarted()
        // Sharing starts a chooser. The text shared is read from the wrapped intent's EXTRA_TEXT
        // and includes the team's referral code.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals("Drive with me: code FRIEND10",
            (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun stationDashboardShowsTheReferralEntryWhichOpensTheOffer() {
        val dashboard = stationDashboard().first
        // Clicking the navigation header loads the organizations, which shows up as a recorded GET
        // graph/organizations.
        dashboard.findViewById<com.google.android.material.navigation.NavigationView>(R.id.navigation).getHeaderView(0).performClick() // the team selection
        settle()
        assertTrue(sent("GET graph/organizations").isNotEmpty())
        assertEquals("no organization of the user's teams", View.GONE, dashboard.findViewById<View>(R.id.organizations_layout).visibility)
        val referral = dashboard.findViewById<View>(R.id.friends_referral)
        assertEquals(app.getString(R.string.friends_referral_button), referral.word())
        referral.performClick()
        assertEquals(FriendsReferralActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun actionRequiredDialogShowsItsTextAndItsCheckOpensTheMessageCenter() {
        // The action-required dialog is one of the activities the dashboard started during
        // startup. single() fails if it was started never or more than once.
        val (dashboard, started) = stationDashboard()
        val request = started.single { it.component?.className == ActionRequiredDialogActivity::class.java.name }
        val dialog = start(ActionRequiredDialogActivity::class.java, request).get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.findViewById<View>(android.R.id.content).texts().contains(app.getString(R.string.action_required_dialog_text)))
        assertEquals(app.getString(R.string.app_update_later), dialog.findViewById<View>(R.id.later).word())
        val check = dialog.findViewById<View>(R.id.check)
        assertEquals(app.getString(R.string.action_required_dialog_check_button), check.word())
        check.performClick()
        // The check button finishes the dialog with a result code.
        assertTrue(dialog.isFinishing)
        // Only the dialog's result code is fed back to the dashboard, with no data. The dashboard
        // then opens the message center.
        shadowOf(dashboard).receiveResult(request, shadowOf(dialog).resultCode, null)
        assertEquals(AppUserNotificationsActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun notificationIsOpenedAndMarkedReadAndItsActionOpensItsScreen() {
        val center = start(AppUserNotificationsActivity::class.java)
        settle()
        assertEquals("Close", center.get().findViewById<View>(R.id.close).word())
        assertTrue(center.get().window.decorView.texts().contains("Messages"))
        val list = center.get().findViewById<RecyclerView>(R.id.recycler_view)
        // Opening a notification starts its details screen and marks it read on the backend.
        list.row("Workshop closed").findViewById<View>(R.id.app_user_notification_layout).performClick()
        val details = nextStarted()
        assertEquals(InAppNotificationDetailsActivity::class.java.name, details.component!!.className)
        settle()
        assertEquals(1, sent("POST app_user_notifications/820/mark_as_read").size)
        // After the mark-as-read reply, the row's unread badge is hidden.
        assertEquals(View.GONE, list.row("Workshop closed").findViewById<View>(R.id.unread_badge).visibility)
        val screen = start(InAppNotificationDetailsActivity::class.java, details).get()
        assertEquals("The campus workshop is closed on Friday.", screen.findViewById<TextView>(R.id.text_block).text.toString())
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<View>(R.id.action).apply { assertEquals(app.getString(R.string.in_app_notification_details_action_button), word()) }.performClick()
        val page = nextStarted()
        // The details action opens the notification's link as the data of the started intent.
        assertEquals("http://127.0.0.1/news/workshop", page.dataString)

        list.row("Payment missing").findViewById<View>(R.id.app_user_notification_layout).performClick()
        // A notice about a missing payment opens the pay-in sources instead of the details screen.
        assertEquals(PayInSourcesActivity::class.java.name, nextStarted().component!!.className)

        // Carla has no licence number on record: its notice opens her account at the licence-number entry
        list.row("Licence number missing").findViewById<View>(R.id.app_user_notification_layout).performClick()
        // The notice of the missing licence number opens the account screen with a flag to open
        // the licence-number entry.
        val entry = nextStarted()
        assertEquals(AccountActivity::class.java.name, entry.component!!.className)
        assertTrue(entry.getBooleanExtra("ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY", false))
        // and her licence check, due since 2020, asks to check it: it starts her team's (manual) licence check
        list.row("Licence check due").apply { assertTrue(texts().contains("Verify your driving licence to keep booking.")) }
            .findViewById<View>(R.id.app_user_notification_layout).performClick()
        // The licence-check notice opens the manual licence check set for this team.
        assertEquals(ManualLicenseCheckActivity::class.java.name, nextStarted().component!!.className)

        // Carla's open drivers' log entry (log 840 of booking 850) asks to be completed: it opens her bookings with open entries, and goes once it is complete
        list.row("Driver's log incomplete").findViewById<View>(R.id.app_user_notification_layout).performClick()
        val open = nextStarted()
        assertEquals(MyBookingsActivity::class.java.name, open.component!!.className)
        // The bookings screen is opened with the flag that limits it to open drivers' log entries.
        assertTrue(open.getBooleanExtra(MyBookingsActivity.ARGUMENT_SHOW_OPEN_DRIVERS_LOGS, false))
        // Completes log 840 directly through the Api, with kind and purpose. After a reload the
        // notice about it is expected to go.
        val saved = object : Callback<de.torralix.fleetbutler_sdk.models.DriversLog>() {}
        saved.async = false
        Api.getInstance().updateDriversLog(app, 840, Api.ParamsForUpdateDriversLogBuilder()
            .setKind(de.torralix.fleetbutler_sdk.models.EnumDriversLogKind.OFFICIAL).setPurpose("Client visit"), saved)
        val changed = object : Callback<User>() {} // and her new email address, until confirmed, asks to be confirmed
        changed.async = false
        // The changed email is expected to add an "Email not confirmed" notice.
        Api.getInstance().updateAccount(app, Api.ParamsForUpdateAccountBuilder().setEmail("carla.c@example.com"), changed)
        center.pause().resume()
        fun shown() = (0 until list.childCount).flatMap { list.getChildAt(it).texts() }
        // The reload is asynchronous. The loop runs up to 20 settle rounds, about a second each,
        // until the log notice is gone and the list shows "Payment missing" again, and stops early
        // once both hold.
        for (i in 0 until 20) if (shown().contains("Driver's log incomplete") || !shown().contains("Payment missing")) settle() else break
        assertTrue(shown().toString(), shown().contains("Payment missing") && !shown().contains("Driver's log incomplete"))
        list.row("Email not confirmed").findViewById<View>(R.id.app_user_notification_layout).performClick()
        // Confirming the dialog sends exactly one POST confirmation.
        ShadowDialog.getLatestDialog().confirm()
        settle()
        assertEquals(1, sent("POST confirmation").size)
    }

    @Test
    fun supportAndTheLicencesScreenOpenWithTheirContent() {
        val support = start(SupportActivity::class.java).get()
        shadowOf(Looper.getMainLooper()).idle()
        // The version line starts with the version label resource.
        assertTrue(support.findViewById<TextView>(R.id.app_version).text.toString().startsWith(app.getString(R.string.help_app_version_label)))
        support.findViewById<View>(R.id.open_help_center).apply { assertEquals(app.getString(R.string.help_center_goto_button), word()) }.performClick()
        // The help center opens through a link whose path contains the static redirect for the
        // help center.
        assertTrue(nextStarted().dataString!!.contains("/static_redirects/help_center"))
        support.findViewById<View>(R.id.licenses).apply { assertEquals(app.getString(R.string.support_licenses_button), word()) }.performClick()
        val licenses = start(LicensesActivity::class.java, nextStarted()).get()
        settle()
        val text = licenses.findViewById<TextView>(R.id.licenses).text.toString()
        // The licences text must contain the first entry of the open_source_licenses array.
        assertTrue(text, text.contains(app.resources.getStringArray(R.array.open_source_licenses)[0]))
    }
}
