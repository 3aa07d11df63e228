/*
 * Rebuilds the forced return report from the work input: the booking id, the reason stored as an
 * enum index, a description, an optional photo path and the missing requirements as JSON strings.
 * A bad id or reason index fails the work before any request is made. Problems with the photo or
 * the requirements only drop those parts of the report.
 */
package de.torralix.fleetbutler.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.EmptyHash;
import de.torralix.fleetbutler_sdk.models.EnumForceReturnReason;
import de.torralix.fleetbutler_sdk.models.MissingReturnRequirement;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends why a booking was ended with unmet return requirements, as
 * BookingHelper.scheduleSendForceReturnReason enqueued it: the reason, a description, an optional
 * photo and the missing requirements. The request runs on the worker thread; a failed connection
 * or server error is retried by WorkManager, any other error ends the work.
 */
public class SendForceReturnReasonWorker extends ApiCallWorker {

    public SendForceReturnReasonWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data arguments = getInputData();
        int bookingId = arguments.getInt("ARGUMENT_BOOKING_ID", -1);
        int reasonIndex = arguments.getInt("ARGUMENT_FORCE_RETURN_REASON_INDEX", -1);
        EnumForceReturnReason[] reasons = EnumForceReturnReason.values();
        // The reason is stored by its position in EnumForceReturnReason, so reordering that enum
        // changes which reason is sent for work already queued. An index outside 0 to length minus
        // 1 fails the work.
        if (bookingId == -1 || reasonIndex < 0 || reasonIndex >= reasons.length) {
            return Result.failure();
        }
        Api.ParamsForSendForceReturnReasonBuilder parameters = new Api.ParamsForSendForceReturnReasonBuilder()
                .setReason(reasons[reasonIndex])
                .setDescription(arguments.getString("ARGUMENT_FORCE_RETURN_DESCRIPTION"));
        String fileLocation = arguments.getString("ARGUMENT_FORCE_RETURN_FILE");
        if (fileLocation != null) {
            try {
                // Only setFile can throw the checked FileNotFoundException here, and a missing
                // photo leaves the file unset.
                parameters.setFile(new File(fileLocation));
            } catch (FileNotFoundException e) {
                // The photo is gone; the reason is still worth sending without it.
            }
        }
        String[] requirementsJSON = arguments.getStringArray("ARGUMENT_FORCE_RETURN_MISSING_RETURN_REQUIREMENTS");
        if (requirementsJSON != null) {
            List<MissingReturnRequirement> requirements = new ArrayList<>();
            // Entries that don't parse are skipped. For example, three strings with one unreadable
            // entry send two requirements.
            for (String json : requirementsJSON) {
                MissingReturnRequirement requirement = MissingReturnRequirement.fromJSON(json);
                if (requirement != null) {
                    requirements.add(requirement);
                }
            }
            // An empty array still sets an empty list, whereas a missing key leaves the
            // requirements unset.
            parameters.setMissingReturnRequirements(requirements);
        }
        Api.getInstance().sendForceReturnReason(getApplicationContext(), bookingId, parameters, this.<EmptyHash>getSyncCallback());
        return mResult;
    }
}
