package ch.landerel.ccorebtlib.messaging;

import android.content.Context;

import ch.landerel.ccorebtlib.utils.Converter;

/**
 * App-facing, localized form of a MessageNotification.
 */
public class Notification {

    /**
     * The notification status (OK, ERROR).
     */
    public enum Status {
        OK,
        ERROR,
    }

    /**
     * The notification id.
     */
    public int id;

    /**
     * True if the notification was sent by the peer after sending a service job request.
     */
    public boolean acceptedServiceJob;

    /**
     * True if the notification is the final notification.
     */
    public boolean finalNotification;

    /**
     * True if the device is ready for a next scan advertisement / init.
     */
    public boolean initReady;

    /**
     * The message translated in the mobile app users language.
     */
    public String message;

    /**
     * The localized error message.
     */
    public String errorMessage;

    /**
     * The message requestId.
     */
    public byte[] requestId;

    /**
     * The localized solution message of an error.
     */
    public String solutionMessage;

    /**
     * The state of the notification (OK, ERROR).
     */
    public Status status;

    /**
     * Constructor.
     * @param notification The peer notification.
     */
    public Notification(MessageNotification notification, Context context) {

        // Requires a non-null status; a notification with an unknown or undecoded status makes
        // this throw.
        this.id = notification.getStatus().getValue();

        if (notification.getError() != 0) {
            this.status = Status.ERROR;
        } else {
            this.status = Status.OK;
        }

        this.requestId = notification.getRequestId();

        // These flags depend only on the status, so they can be true even when an error is
        // reported.
        this.acceptedServiceJob = (notification.getStatus() == MessageNotification.Status.WAIT_FOR_SERVER);
        this.finalNotification = (notification.getStatus() == MessageNotification.Status.INIT_COMPLETE);

        // Unlike the other flags, initReady also requires error code zero.
        this.initReady = notification.getStatus() == MessageNotification.Status.INIT_READY && notification.getError() == 0;

        NotificationLocalizer localizer = new NotificationLocalizer(context);

        // messages are dependent on the app language
        this.message = localizer.statusText(notification.getStatus());

        if (this.status == Status.ERROR) {
            String errorName = localizer.errorName(notification.getError());
            if (errorName == null || errorName.isEmpty()) {
                // Falls back to a generic label when no localized name exists for the code, e.g.
                // "Error (7)".
                errorName = "Error";
            }
            this.errorMessage = errorName + " (" + notification.getError() + ")";
            this.solutionMessage = localizer.solutionText(notification.getError());
        } else {
            // solutionMessage stays null when there is no error.
            this.errorMessage = null;
        }

    }

    /**
     * @return The localized error message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @return The notification id (the peer device notification status).
     */
    public int getId() {
        return id;
    }

    /**
     * @return The localized message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return The notified Requests requestId.
     */
    public byte[] getRequestId() {
        return this.requestId;
    }

    /**
     * @return A localized solution message for the ccore.
     */
    public String getSolutionMessage() {
        return solutionMessage;
    }

    /**
     * @return The notification Status (OK, ERROR) for UI elements.
     */
    public Status getStatus() {
        return status;
    }

    /**
     * @return The notification received after a service request.
     */
    public boolean isAcceptedServiceJob() {
        return this.acceptedServiceJob;
    }

    /**
     * @return Returns true if this is the final notification of a request.
     */
    public boolean isFinalNotification() {
        return this.finalNotification;
    }

    /**
     * @return Returns true if the device is now ready to receive a service request.
     */
    public boolean isInitReady() {
        return initReady;
    }

    @Override
    public String toString() {
        return "Notification for request " + Converter.bytesToHex(this.requestId) + ": " + this.status + " - " + ((this.status == Status.OK) ? this.message : this.errorMessage);
    }
}
