/*
 * Builds one Signal for each key of the values.getInput enum, using input suppliers gathered from
 * four providers. getHmac(Context, WAFConfiguration) gets the providers from the factory and
 * merges their maps into one. It then walks the enum constants in declaration order and passes
 * each key, with its supplier or null, to the per-key builder. The builder turns each failure type
 * into a status code and message, so one failing input does not stop the rest. The four char
 * fields are set by the static initializer and are read only by a.
 */
package com.amazonaws.waf.mobilesdk.e;

import android.content.Context;

import com.amazonaws.waf.mobilesdk.publicmodel.Signal;
import com.amazonaws.waf.mobilesdk.status.SignalStatus;
import com.amazonaws.waf.mobilesdk.token.WAFConfiguration;
import com.decoder.state.DecodeState;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collects client signals from the registered challenge input providers.
 */
public final class getInput {

	private static char getHmac;

	private static char getInput_2;

	private static char valueOf;

	private static char values_3;

	static {
		// Runs when the class is initialised, so the four key chars are set before a can read
		// them.
		getInput();
	}

    /**
     * Returns a list of signals containing all keys from {@link com.amazonaws.waf.mobilesdk.d.values.getInput}.
     * If a specific signal can't be provided, it carries a status code and a message instead of a value.
     *
     * @return a list of signals
     */
	public static List<Signal> getHmac(Context context, WAFConfiguration configuration) {
        // Declared outside the try so the finally block can see whatever provider list was built.
        List<hashCode> signalProviders = null;
        List<Signal> signals = new ArrayList<>();
        Map<com.amazonaws.waf.mobilesdk.d.values.getInput, ChallengeSupplier<com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope>> challengeInputEnvelope = new HashMap<>();
        try {
			signalProviders = getInput(context, configuration);
            for (hashCode signalProvider : signalProviders) {
                // putAll lets a later provider overwrite an earlier one's supplier for the same
                // key, so factory order decides which supplier is kept.
                challengeInputEnvelope.putAll(signalProvider.getChallengeInputEnvelope());
            }
			// Each enum constant gets one Signal, in values() order, whether or not any provider
			// supplied it.
			Iterator<com.amazonaws.waf.mobilesdk.d.values.getInput> iterator = Arrays.asList(com.amazonaws.waf.mobilesdk.d.values.getInput.values()).iterator();
			while (iterator.hasNext()) {
				com.amazonaws.waf.mobilesdk.d.values.getInput inputKey = iterator.next();
				// A key no provider supplied gets a null supplier, which the builder reports as
				// ERROR instead of skipping.
				signals.add(getInput(inputKey, challengeInputEnvelope.get(inputKey)));
            }
            return signals;
        } finally {
            if (signalProviders != null) {
                for (hashCode provider : signalProviders) {
                    // no per-provider cleanup is performed
                }
            }
        }
	}

    /**
     * Sets the signal name from the key, then either the supplier's raw value or a status code and
     * message. The supplier's get() runs inside the try, so whatever it throws is sorted by type
     * into ACCESS_DENIED, NOT_AVAILABLE_IN_OS_VERSION or ERROR.
     */
    private static Signal getInput(com.amazonaws.waf.mobilesdk.d.values.getInput signalKey,
            ChallengeSupplier<com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope> dto) {
		Signal.Builder feature = Signal.builder();
		feature.name(signalKey.getHmac());
		try {
			if (dto != null) {
				feature.rawValue(dto.get().getHmac());
			} else {
				Object[] decoded = new Object[1];
				// Puts a 28-character text in decoded[0], which is interned and joined with the
				// key name to form the message.
				a("", 28, decoded);
				feature
						.statusCode(SignalStatus.InternalSignalStatusCode.ERROR)
						.message(((java.lang.String) decoded[0]).intern() + signalKey.getHmac());
			}
		} catch (com.amazonaws.waf.mobilesdk.b.getHmac exception) {
			feature
					.statusCode(SignalStatus.InternalSignalStatusCode.ACCESS_DENIED)
					.message(exception.getMessage());
		} catch (SecurityException securityException) {
			feature
					.statusCode(SignalStatus.InternalSignalStatusCode.ACCESS_DENIED)
					.message(securityException.getMessage());
		} catch (com.amazonaws.waf.mobilesdk.b.ChallengeInputEnvelope exception) {
			feature
					.statusCode(SignalStatus.InternalSignalStatusCode.NOT_AVAILABLE_IN_OS_VERSION)
					.message(exception.getMessage());
		}catch (com.amazonaws.waf.mobilesdk.b.getInput exception) {
			feature
					.statusCode(SignalStatus.InternalSignalStatusCode.ERROR)
					.message(exception.getMessage());
		} catch (final Exception exception) {
			// Any exception not matched by the earlier handlers is reported as ERROR with its own
			// message.
			feature
					.statusCode(SignalStatus.InternalSignalStatusCode.ERROR)
					.message(exception.getMessage());
		}
		// Built after the try, so every path returns a Signal.
		Signal signal = feature.build();
		return signal;
	}

    /**
     * Each call builds a new list of four providers; their order sets which supplier survives an
     * overlapping key.
     */
    private static List<hashCode> getInput(Context context, WAFConfiguration wafConfiguration) {
        final List<hashCode> providers = new ArrayList<>();
		providers.add(new ChallengeObject(context, wafConfiguration));
		providers.add(new ChallengeInputProvider(context));
		providers.add(new ChallengeInputEnvelope(context));
		providers.add(new values(context));
        return providers;
    }

	// Decodes an obfuscated string literal of length N into ret[0].
	private static void a(java.lang.String s, int N, java.lang.Object[] ret) {
		// Handles the input two chars at a time. Each pair runs 16 rounds, and each half is
		// replaced by a reflected method's result computed from the other half, that half mixed
		// with delta, the half shifted right by 5, and a key char.
		try {
			java.lang.String input = s;
			char[] in = input != null ? input.toCharArray() : null;
			DecodeState ctx = new DecodeState();
			// Reading in[index + 1] needs an input of even length.
			char[] out = new char[in.length];
			ctx.index = 0;
			char[] dkStrings = new char[2];
			while (ctx.index < in.length) {
				int delta = 58224;
				dkStrings[0] = in[ctx.index];
				dkStrings[1] = in[ctx.index + 1];
				for (int round = 0; round < 16; round++) {
					char k0 = dkStrings[1];
					char k1 = dkStrings[0];
					int mixed0 = k1 + delta ^ (k1 << 4) + (char) (int) (getInput_2 ^ 0x9f6bf37c9a50cc2cL);
					int shifted0 = k1 >>> 5;
					char next0;
					try {
						Object[] args = new Object[]{(int) k0, mixed0, shifted0, (int) valueOf};
						Method call = (Method) com.amazonaws.waf.mobilesdk.a.values.Metric
								.get(-1220526927);
						if (call == null) {
							call = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(41, (char) 0, 409))
									.getMethod("", int.class, int.class, int.class, int.class);
							com.amazonaws.waf.mobilesdk.a.values.Metric.put(-1220526927, call);
						}
						next0 = (Character) call.invoke(null, args);
					} catch (Throwable t) {
						Throwable tM = t.getCause();
						if (tM != null) {
							throw tM;
						}
						throw t;
					}
					dkStrings[1] = next0;
					char first = dkStrings[0];
					int mixed1 = next0 + delta ^ (next0 << 4) + (char) (int) (values_3 ^ 0x9f6bf37c9a50cc2cL);
					int shifted1 = next0 >>> 5;
					char next1;
					try {
						Object[] args = new Object[]{(int) first, mixed1, shifted1, (int) getHmac};
						Method call = (Method) com.amazonaws.waf.mobilesdk.a.values.Metric
								.get(-1220526927);
						if (call == null) {
							call = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(41, (char) 0, 409))
									.getMethod("", int.class, int.class, int.class, int.class);
							com.amazonaws.waf.mobilesdk.a.values.Metric.put(-1220526927, call);
						}
						next1 = (Character) call.invoke(null, args);
					} catch (Throwable t) {
						Throwable tM = t.getCause();
						if (tM != null) {
							throw tM;
						}
						throw t;
					}
					dkStrings[0] = next1;
					// delta starts at 58224 and drops by 40503 after each round, so no two rounds
					// use the same value.
					delta -= 40503;
				}
				int i = ctx.index;
				out[i] = dkStrings[0];
				out[i + 1] = dkStrings[1];
				Object[] pI = new Object[]{ctx, ctx};
				try {
					Method call = (Method) com.amazonaws.waf.mobilesdk.a.values.Metric
							.get(-1194841261);
					if (call == null) {
						call = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(44, (char) 29545, 365))
								.getMethod("",
										new Class[]{java.lang.Object.class, java.lang.Object.class});
						com.amazonaws.waf.mobilesdk.a.values.Metric.put(-1194841261,
								call);
					}
					// Gets the DecodeState twice; nothing else here changes ctx.index, so the loop
					// relies on this call to advance it.
					call.invoke(null, pI);
				} catch (Throwable t) {
					Throwable tM = t.getCause();
					if (tM != null) {
						throw tM;
					}
					throw t;
				}
			}
			// Only the first N decoded chars make up the result.
			ret[0] = new java.lang.String(out, 0, N);
		} catch (Throwable undeclared) {
			// Any Throwable, checked ones included, leaves a unchanged.
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Sets the four key chars; the static block calls it.
	 */
	static void getInput(){
		getHmac = '\u96b7';
		getInput_2 = '\uc56d';
		values_3 = '\ubeb4';
		valueOf = '\ud513';
	}

	// Rethrows a checked throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The cast to T is erased, so the throwable propagates as it is; the return type only lets
		// callers write throw.
		throw (T) thrown;
	}

}
