/*
 * Follows one vehicle action through its BLE events. The constructor maps the requested action to
 * an operation and starts timeout 0. In onEvent, the first event for that operation becomes the
 * action event, and a later COMPLETED event becomes the completion event. These two fields,
 * together with an optional VehicleSynthesis that may be attached before or after the action
 * event, decide canProceed and what applySynthesis writes. Results reach subclasses through the
 * abstract callbacks, and timeouts are reported on the main looper.
 */
package com.callebex.sdk.action;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.callebex.sdk.core.converter.EventDecoder;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventByte;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.Synthesis;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

abstract class VehicleActionCallback extends LoggedCallback {

	/**
	 * Null until setVehicleSynthesis is called; it is written only once an action event exists.
	 */
	private VehicleSynthesis synthesis;
	private final OtaOperation operation;
	private final boolean askConfirmation;
	/**
	 * Null until the first event for this operation arrives; after that, events go to the
	 * completion branch of onEvent.
	 */
	private EventValue actionEvent;
	private EventValue completionEvent;

	/**
	 * Operation stays UNKNOWN and no timeout is started, so nothing here reports a timeout
	 * failure.
	 */
	public VehicleActionCallback() {
		super("SdkBleActionCallback");
		operation = OtaOperation.UNKNOWN;
		askConfirmation = false;
	}

	public VehicleActionCallback(boolean askConfirmation, VehicleAction action) {
		super("SdkBleActionCallback");
		this.askConfirmation = askConfirmation;
		// Lock, unlock and engine actions wait 6000, the other named actions 12000. For example,
		// UNLOCK_DOORS_NO_AUTH_START maps to UNLOCK_DOORS with 6000.
		int timeout;
		switch (action) {
			case UNNAMED_ACTION_ONE:
				operation = OtaOperation.UNNAMED_ACTION_ONE;
				timeout = 12000;
				break;
			case UNLOCK_DOORS:
			case UNLOCK_DOORS_NO_AUTH_START:
				operation = OtaOperation.UNLOCK_DOORS;
				timeout = 6000;
				break;
			case LOCK_DOORS:
				operation = OtaOperation.LOCK_DOORS;
				timeout = 6000;
				break;
			case UNNAMED_ACTION_TWO:
				operation = OtaOperation.UNNAMED_ACTION_TWO;
				timeout = 12000;
				break;
			case UNNAMED_ACTION_THREE:
				operation = OtaOperation.UNNAMED_ACTION_THREE;
				timeout = 12000;
				break;
			case UNNAMED_ACTION_FOUR:
				operation = OtaOperation.UNNAMED_ACTION_FOUR;
				timeout = 12000;
				break;
			case UNNAMED_ACTION_FIVE:
				operation = OtaOperation.UNNAMED_ACTION_FIVE;
				timeout = 12000;
				break;
			case UNNAMED_ACTION_SIX:
				operation = OtaOperation.UNNAMED_ACTION_SIX;
				timeout = 12000;
				break;
			case ENABLE_ENGINE:
				operation = OtaOperation.ENABLE_ENGINE;
				timeout = 6000;
				break;
			case DISABLE_ENGINE:
				operation = OtaOperation.DISABLE_ENGINE;
				timeout = 6000;
				break;
			default:
				operation = OtaOperation.UNKNOWN;
				timeout = 6000;
		}

		OtaLogger.log(Log.DEBUG, "SdkBleActionCallback", "callback listening for action: " + operation);
		// Timeout 0 covers the wait for the action event and is cancelled when that event arrives
		// in onEvent.
		startTimeout(0, timeout);
	}

	/**
	 * If the action event has already arrived, the synthesis is updated and reported at once;
	 * otherwise onEvent does this later. Passing null only clears the field.
	 */
	public final void setVehicleSynthesis(VehicleSynthesis synthesis) {
		this.synthesis = synthesis;
		if ((synthesis != null) && (actionEvent != null)) {
			applySynthesis();
			onSynthesisUpdated(this.synthesis, canProceed());
		}
	}

	public final void onEvent(EventValue value) {
		// Events of other operations are passed on, except an ENABLE_ENGINE event while DISABLE_ENGINE is awaited
		if (operation != EventDecoder.getOperation(value.getEventByte())) {
			if ((operation != OtaOperation.DISABLE_ENGINE) || (EventDecoder.getOperation(value.getEventByte()) != OtaOperation.ENABLE_ENGINE)) {
				onOtherOperationEvent(value);
				return;
			}
		}
		if (actionEvent == null) {
			// OPERATION_DONE is taken as an OK acknowledgement of the same operation
			if (value.getEventByte().getStatusExtended() == EventByte.StatusExtended.OPERATION_DONE) {
				cancelTimeout(0);
				// The synthetic OK event keeps the operation and action id. The same incoming
				// event then falls into the else branch below, where it is checked for COMPLETED.
				actionEvent = new EventValue(new EventByte(value.getEventByte().getOperationExtended(), EventByte.StatusExtended.OK), value.getActionId());
				if (synthesis != null) {
					applySynthesis();
					onSynthesisUpdated(synthesis, canProceed());
				}
				onStateChange(canProceed());
			}
		}
		if (actionEvent == null) {
			cancelTimeout(0);
			actionEvent = value;
			if ((synthesis != null) && (value != null)) {
				applySynthesis();
				onSynthesisUpdated(synthesis, canProceed());
			}
			// Any non-OK state is reported as a failure, except ENABLE_ENGINE with REVOKED. That
			// event can arrive while DISABLE_ENGINE is awaited and carries on as a normal state
			// change.
			if (EventDecoder.getState(value.getEventByte()) != OtaState.OK) {
				if ((EventDecoder.getOperation(value.getEventByte()) != OtaOperation.ENABLE_ENGINE) || (EventDecoder.getState(value.getEventByte()) != OtaState.REVOKED)) {
					onBleFailure(EventDecoder.toBleError(EventDecoder.getState(actionEvent.getEventByte())), canProceed());
					return;
				}
			}
			onStateChange(canProceed());
			// Only lock and unlock wait a further 3000 on timeout 1 for a COMPLETED confirmation.
			if ((operation == OtaOperation.UNLOCK_DOORS) || (operation == OtaOperation.LOCK_DOORS)) {
				startTimeout(1, 3000);
			}
		} else {
			// Only the first COMPLETED event ends the action with success and cancels timeout 1;
			// any other later event is just logged.
			if (completionEvent == null) {
				if (EventDecoder.getState(value.getEventByte()) == OtaState.COMPLETED) {
					cancelTimeout(1);
					completionEvent = value;
					onFinished(true, canProceed());
					return;
				}
			}
			OtaLogger.log(Log.WARN, "SdkBleActionCallback", "duplicated EventByte: " + value.getEventByte().toString());
		}
	}

	public abstract void onOtherOperationEvent(EventValue value);

	public abstract void onSynthesisUpdated(VehicleSynthesis synthesis, boolean canProceed);

	public abstract void onStateChange(boolean canProceed);

	public abstract void onFinished(boolean success, boolean canProceed);

	/**
	 * True before the action event, and true when confirmation is asked but no synthesis is
	 * attached. Otherwise the action event must be OK or GRACE_PERIOD and LOCK or UNLOCK, and
	 * there must be no completion yet. Example: UNLOCK with GRACE_PERIOD gives true, then false
	 * once COMPLETED arrives.
	 */
	private boolean canProceed() {
		if (actionEvent == null) {
			return true;
		}
		if (askConfirmation) {
			if (synthesis == null) {
				return true;
			}
		}

		if ((actionEvent.getEventByte().getStatusExtended() != EventByte.StatusExtended.OK) &&
				(actionEvent.getEventByte().getStatusExtended() != EventByte.StatusExtended.GRACE_PERIOD)) {
			return false;
		}
		if ((actionEvent.getEventByte().getOperationExtended() != EventByte.OperationExtended.LOCK) &&
				(actionEvent.getEventByte().getOperationExtended() != EventByte.OperationExtended.UNLOCK)) {
			return false;
		}

		if (completionEvent == null) {
			return true;
		}

		return false;
	}

	private void applySynthesis() {
		if (actionEvent != null) {
			if (synthesis != null) {
				synthesis.setActionId(actionEvent.getActionId().intValue());
				Synthesis current = null;
				if ((synthesis != null) && (synthesis.getSynthesisData() != null)) {
					current = synthesis.getSynthesis();
				}
				// The existing synthesis is used as the base only when synthesis data is present;
				// otherwise the update starts from null.
				synthesis.setSynthesis(EventDecoder.updateSynthesis(current, actionEvent.getEventByte()));
				synthesis.setLastOperation(EventDecoder.getOperation(actionEvent.getEventByte()));
				synthesis.setLastState(EventDecoder.getState(actionEvent.getEventByte()));
			}
		}
	}

	@Override
	public final void onTimeOutReached(int timeoutId) {
		// Id 0 reports an action timeout and id 1 an unconfirmed finish, both with canProceed
		// false; any other id is only logged.
		Runnable timeoutRunnable = new Runnable() {
			@Override
			public final void run() {
				switch (timeoutId) {
					case 0:
						OtaLogger.log(Log.ERROR, "Action", "Time out for action");
						onBleFailure(BleError.TIME_OUT_ACTION, false);
						return;
					case 1:
						OtaLogger.log(Log.ERROR, "Action", "Time out for confirmation");
						onFinished(false, false);
						return;
				}
				OtaLogger.log(Log.ERROR, "Action", "onTimeOutReached ID#" + timeoutId);
			}
		};
		// Posted to the main looper, so subclass callbacks for timeouts run on the main thread.
		new Handler(Looper.getMainLooper()).post(timeoutRunnable);
	}

	public final void onBleError(BleError error) {
		// All timeouts are stopped first so that none of them reports a second failure after this
		// error.
		stopTimeouts();
		onBleFailure(error, false);
	}

	public abstract void onBleFailure(BleError bleError, boolean canProceed);

}
