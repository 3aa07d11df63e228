/*
 * Lists the attachments passed in the legal documents extra and opens the tapped one's URL. The
 * screen closes straight away when the extra is missing. The list is shown with dividers and
 * sticky headers. When every document has no kind or is the insurance conditions, the title
 * switches to the insurance title, and the adapter is told so through its constructor flag.
 */
package de.torralix.fleetbutler.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.adapter.LegalDocumentsAdapter;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.WebRoutesHelper;
import de.torralix.fleetbutler_sdk.models.Attachment;
import de.torralix.fleetbutler_sdk.models.EnumAttachmentKind;

import java.util.List;

public class LegalDocumentsActivity extends IndividualBluetoothConnectionAwareActivity {

    public static final String ARGUMENT_LEGAL_DOCUMENTS = "ARGUMENT_LEGAL_DOCUMENTS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_documents);
        ActivityExtensionKt.setupToolbarWithHome(this);

        List<Attachment> documents = getIntent().getParcelableArrayListExtra(ARGUMENT_LEGAL_DOCUMENTS);
        // A missing extra closes the screen; an empty list goes on and shows the empty view wired
        // below.
        if (documents == null) {
            overridePendingTransitionAndFinish();
            return;
        }

        // If there is no document of a known kind other than the insurance conditions, change the title
        boolean hasNonInsuranceDocuments = false;
        for (Attachment document : documents) {
            // Documents with a null kind are ignored here; a single non-null kind other than the
            // insurance conditions is enough to keep the default title.
            if (document.kind != null && !document.kind.equals(EnumAttachmentKind.INSURANCE_CONDITIONS)) {
                hasNonInsuranceDocuments = true;
                break;
            }
        }

        if (!hasNonInsuranceDocuments) {
            setTitle(getString(R.string.booking_insurance_title));
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LegalDocumentsAdapter adapter = new LegalDocumentsAdapter(hasNonInsuranceDocuments);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));

        // The empty view is attached before the entries are set, so the adapter can toggle it when
        // the content loads.
        adapter.applyEmptyState(recyclerView, findViewById(R.id.empty));

        // Actually set the items
        adapter.setEntries(documents);

        adapter.reload(this, false);

        adapter.setOnItemClickListener((v, attachment) -> {
            // Each row opens its attachment's URL, through the same helper that the force-end
            // screen uses for penalties.
            WebRoutesHelper.openUrl(this, attachment.url);
        });
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "attachments");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow closes with the slide-out animation; returning false leaves no
        // further up navigation to the system.
        overridePendingTransitionAndFinish();
        return false;
    }
}
