/*
 * Holds one challenge submission (challenge envelope, solution, checksum, client, domain, signals,
 * existing token and metrics) as immutable fields that Gson maps to the JSON keys in the
 * SerializedName annotations. equals, hashCode and toString read every field through private
 * getters rather than directly, and each getter also advances two static counters shared by all
 * instances. toString gets its literal text from the static decode routine, which looks up helper
 * methods by reflection, caches them in a map keyed by integers, and builds each string one char
 * at a time from the static encoded tables. Every path through decode runs inside one try block
 * whose throwables are rethrown unchanged via sneakyThrow.
 */
package com.amazonaws.waf.mobilesdk.d;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.amazonaws.waf.mobilesdk.publicmodel.Metric;
import com.amazonaws.waf.mobilesdk.publicmodel.Signal;
import com.b.d.DecodeCursor;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Declared final, so the instanceof check in equals cannot match a subclass, and all eight payload
 * fields are final and set only by the constructor.
 */
public final class ChallengeSubmission {
    /**
     * decodeCounter and decodeToggle are touched only inside decode; each update takes a sum
     * modulo 128, so from their non-negative starts they stay within 0..127.
     */
    private static int decodeCounter;
    private static int decodeToggle = 1;
    /**
     * flowCounter and flowToggle are advanced by the getters, equals, hashCode and toString; being
     * static, every instance and thread shares them.
     */
    private static int flowCounter;
    private static int flowToggle = 1;
    /**
     * decode reads this table through its short branches, taken only when its local byte table is
     * null.
     */
    private static short[] encodedShorts;
    /**
     * Source table for decode; decode reads it and builds transformed copies into new local
     * arrays, but never writes back into this field.
     */
    private static byte[] encodedBytes = {-75, -48, -36, -34, -30, -54, -27, 4, -84, -38, -32, -33, 0, -63, -37, -44,
            -28, -44, -35, -26, -44, -32, 22, -111, -36, -21, -51, -31, -23, -18, -56, -37, -44, -28, -44, -35, -26,
            -44, 0, -89, -18, -40, -46, -24, -22, 4, 52, 61, 42, 52, 62, 50, 51, -120, 43, -101, -61, -51, -45, -45,
            -55, -58, -50, 12, -65, 99, -98, -93, -108, -105, -93, -35, -116, 22, 76, 81, 61, 71, 82, -115, 61, -7, 52,
            56, 32, 52, 45, 37, -128, 35, 48, 106, 93, 95, 124, 78, 90, 102, 86, 98, 109, 82, 116, -90, 87, 51, 121, 99,
            94, 103, 118, 97, -76, 93, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * These three values are passed as arguments to the reflected helpers or folded into table
     * offsets in decode; nothing in the shown code reassigns them.
     */
    private static int lengthMask = 2111217522;
    private static int indexMask = -1620895902;
    private static int appendMask = 20823452;
    /**
     * Each SerializedName value fixes the JSON key Gson uses, so renaming a Java field leaves the
     * wire format unchanged while changing the annotation string changes it.
     */
    @SerializedName("challenge")
    private final com.amazonaws.waf.mobilesdk.publicmodel.ChallengeInputEnvelope challenge;
    @SerializedName("solution")
    private final String solution;
    @SerializedName("checksum")
    private final String checksum;
    @SerializedName("client")
    private final String client;
    @SerializedName("domain")
    private final String domain;
    @SerializedName("signals")
    private final List<Signal> signals;
    @SerializedName("existing_token")
    private final String existingToken;
    @SerializedName("metrics")
    private final List<Metric> metrics;

    /**
     * Stores every argument as given, with no null checks and no copies, so the two lists stay the
     * caller's objects and later changes to them show through equals, hashCode and toString.
     */
    public ChallengeSubmission(final com.amazonaws.waf.mobilesdk.publicmodel.ChallengeInputEnvelope challenge, final String solution, final String checksum, final String client, final String domain, final List<Signal> signals, final String existingToken, final List<Metric> metrics) {
        this.challenge = challenge;
        this.solution = solution;
        this.checksum = checksum;
        this.client = client;
        this.domain = domain;
        this.signals = signals;
        this.existingToken = existingToken;
        this.metrics = metrics;
    }

    @Override
    public final boolean equals(Object o) {
        int i = 2 % 2;
        int counter = flowCounter;
        int i1 = counter + 9;
        flowToggle = i1 % 128;
        int i2 = i1 % 2;
        if (o == this) {
            counter += 7;
            flowToggle = counter % 128;
            int i3 = counter % 2;
            return true;
        }
        if (!(o instanceof ChallengeSubmission)) {
            return false;
        }
        ChallengeSubmission other = (ChallengeSubmission) o;
        com.amazonaws.waf.mobilesdk.publicmodel.ChallengeInputEnvelope envelope = getChallenge();
        com.amazonaws.waf.mobilesdk.publicmodel.ChallengeInputEnvelope envelope1 = other.getChallenge();
        // Null-safe comparison used for every field: two nulls count as equal, one null against a
        // value is unequal, and otherwise the field's own equals decides.
        if (envelope == null ? envelope1 != null : !envelope.equals(envelope1)) {
            return false;
        }
        String s = getSolution();
        String s1 = other.getSolution();
        if (s == null ? s1 != null : !s.equals(s1)) {
            return false;
        }
        String ownChecksum = getChecksum();
        String otherChecksum = other.getChecksum();
        if (ownChecksum == null) {
            int i3 = flowCounter + 41;
            flowToggle = i3 % 128;
            if (i3 % 2 == 0) {
                ((Object) null).hashCode();
                throw null;
            }
            if (otherChecksum != null) {
                return false;
            }
        } else if (!ownChecksum.equals(otherChecksum)) {
            return false;
        }
        String s2 = getClient();
        String s3 = other.getClient();
        if (s2 == null ? s3 != null : !s2.equals(s3)) {
            return false;
        }
        String ownDomain = getDomain();
        String otherDomain = other.getDomain();
        if (ownDomain == null ? otherDomain != null : !ownDomain.equals(otherDomain)) {
            return false;
        }
        // List.equals compares element by element in order, so the same signals in another order
        // make two submissions unequal.
        List<Signal> ownSignals = getSignals();
        List<Signal> otherSignals = other.getSignals();
        if (ownSignals == null) {
            int i3 = flowCounter + 27;
            flowToggle = i3 % 128;
            int i4 = i3 % 2;
            if (otherSignals != null) {
                return false;
            }
        } else if (!ownSignals.equals(otherSignals)) {
            return false;
        }
        String s4 = getExistingToken();
        String s5 = other.getExistingToken();
        if (s4 == null ? s5 != null : !s4.equals(s5)) {
            return false;
        }
        // Metrics are compared last, so a difference there is only reached after all seven earlier
        // fields matched.
        List<Metric> list = getMetrics();
        List<Metric> list1 = other.getMetrics();
        if (list == null ? list1 != null : !list.equals(list1)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = 2 % 2;
        com.amazonaws.waf.mobilesdk.publicmodel.ChallengeInputEnvelope envelope = getChallenge();
        int i1 = 43;
        int i2;
        if (envelope == null) {
            i2 = 43;
        } else {
            i2 = envelope.hashCode();
        }
        // Adding 59 to the first field's hash is the same as starting from a seed of 1 and
        // computing 1 * 59 + hash; a null challenge gives 43 + 59 = 102, which the next line turns
        // into 102 * 59 = 6018 before the solution's hash is added.
        i2 += 59;
        String s = getSolution();
        int i3 = i2 * 59;
        int i4;
        if (s == null) {
            int i5 = flowCounter + 37;
            flowToggle = i5 % 128;
            i4 = i5 % 2 == 0 ? 114 : 43;
        } else {
            i4 = s.hashCode();
        }
        // Running total so far: (challenge part) * 59 plus the solution part; int overflow simply
        // wraps, which is acceptable for a hash.
        int i5 = i3 + i4;
        String ownChecksum = getChecksum();
        int i6 = i5 * 59 + (ownChecksum == null ? 43 : ownChecksum.hashCode());
        String s1 = getClient();
        int i7 = i6 * 59 + (s1 == null ? 43 : s1.hashCode());
        String ownDomain = getDomain();
        int i8 = i7 * 59;
        int i9;
        if (ownDomain == null) {
            int i10 = flowToggle + 59;
            flowCounter = i10 % 128;
            int i11 = i10 % 2;
            i9 = 43;
        } else {
            i9 = ownDomain.hashCode();
            int i10 = flowCounter + 71;
            flowToggle = i10 % 128;
            int i11 = i10 % 2;
        }
        // Adds the domain part; a null domain contributes 43, exactly like the other null fields.
        int i10 = i8 + i9;
        List<Signal> ownSignals = getSignals();
        int i11 = i10 * 59;
        int i12;
        if (ownSignals == null) {
            int i13 = flowToggle + 15;
            flowCounter = i13 % 128;
            i12 = i13 % 2 != 0 ? 105 : 43;
        } else {
            i12 = ownSignals.hashCode();
        }
        int i13 = i11 + i12;
        String s2 = getExistingToken();
        int i14 = i13 * 59 + (s2 == null ? 43 : s2.hashCode());
        List<Metric> list = getMetrics();
        // i1 still holds 43 from its declaration, so a null metrics list adds the same null marker
        // as the other fields.
        return i14 * 59 + (list != null ? list.hashCode() : i1);
    }

    @Override
    public final String toString() {
        int i = 2 % 2;
        StringBuilder builder = new StringBuilder();
        // The five decode arguments for each label are computed from fixed constants combined with
        // platform calls made on fixed inputs; changing any of them changes the text decode
        // produces.
        int i1 = -2095784519 - (ViewConfiguration.getPressedStateDuration() >> 16);
        byte b = (byte) (-1 - MotionEvent.axisFromString(""));
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        int i2 = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 491419549;
        int i3 = -69 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        short s = (short) (37 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1));
        Object[] os;
        // os and os1 name the same one-element array; decode returns nothing and instead stores
        // its result string in element 0.
        Object[] os1 = os = new Object[1];
        decode(i1, b, i2, i3, s, os);
        // The decoded label is interned before use, so repeated toString calls share one String
        // instance per label.
        StringBuilder builder1 = builder.append(((String) os1[0]).intern()).append(getChallenge());
        int i4 = (ViewConfiguration.getTapTimeout() >> 16) - 2095784561;
        byte b1 = (byte) (ViewConfiguration.getWindowTouchSlop() >> 8);
        int i5 = 491419594 - Gravity.getAbsoluteGravity(0, 0);
        int i6 = -56 - AndroidCharacter.getMirror('0');
        short s1 = (short) (TextUtils.getCapsMode("", 0, 0) - 54);
        Object[] os2 = new Object[1];
        decode(i4, b1, i5, i6, s1, os2);
        StringBuilder builder2 = builder1.append(((String) os2[0]).intern()).append(getSolution());
        int i7 = (ViewConfiguration.getPressedStateDuration() >> 16) - 2095784561;
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        byte b2 = (byte) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
        float minVolume = AudioTrack.getMinVolume();
        int i8 = 491419604 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
        float minVolume1 = AudioTrack.getMinVolume();
        int i9 = -104 - (minVolume1 > 0.0F ? 1 : minVolume1 == 0.0F ? 0 : -1);
        short s2 = (short) (ExpandableListView.getPackedPositionType(0L) + 54);
        Object[] os3 = new Object[1];
        decode(i7, b2, i8, i9, s2, os3);
        StringBuilder builder3 = builder2.append(((String) os3[0]).intern()).append(getChecksum());
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        int i10 = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) - 2095784562;
        byte b3 = (byte) (TextUtils.lastIndexOf("", '0') + 1);
        long currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis();
        int i11 = 491419615 - (currentThreadTimeMillis1 < -1L ? -1 : currentThreadTimeMillis1 == -1L ? 0 : 1);
        int i12 = (ViewConfiguration.getWindowTouchSlop() >> 8) - 106;
        short s3 = (short) (View.getDefaultSize(0, 0) + 103);
        Object[] os4 = new Object[1];
        decode(i10, b3, i11, i12, s3, os4);
        StringBuilder builder4 = builder3.append(((String) os4[0]).intern()).append(getClient());
        int i13 = -2095784561 - (ViewConfiguration.getScrollBarSize() >> 8);
        byte b4 = (byte) View.resolveSize(0, 0);
        long uptimeMillis = SystemClock.uptimeMillis();
        int i14 = 491419623 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
        int i15 = TextUtils.indexOf("", "", 0) - 106;
        short s4 = (short) ((ViewConfiguration.getEdgeSlop() >> 16) - 72);
        Object[] os5 = new Object[1];
        decode(i13, b4, i14, i15, s4, os5);
        StringBuilder builder5 = builder4.append(((String) os5[0]).intern()).append(getDomain());
        int i16 = View.MeasureSpec.getMode(0) - 2095784561;
        byte b5 = (byte) Color.blue(0);
        int i17 = View.resolveSize(0, 0) + 491419630;
        float scrollFriction = ViewConfiguration.getScrollFriction();
        int i18 = -104 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
        short s5 = (short) (TextUtils.indexOf("", '0', 0, 0) - 45);
        Object[] os6 = new Object[1];
        decode(i16, b5, i17, i18, s5, os6);
        StringBuilder builder6 = builder5.append(((String) os6[0]).intern()).append(getSignals());
        int i19 = -2095784562 - android.os.Process.getGidForName("");
        byte b6 = (byte) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        int i20 = KeyEvent.getDeadChar(0, 0) + 491419639;
        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        int i21 = (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) - 99;
        short s6 = (short) (-50 - AndroidCharacter.getMirror('0'));
        Object[] os7 = new Object[1];
        decode(i19, b6, i20, i21, s6, os7);
        StringBuilder builder7 = builder6.append(((String) os7[0]).intern()).append(getExistingToken());
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        int i22 = -2095784561 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
        byte b7 = (byte) (android.os.Process.getThreadPriority(0) + 20 >> 6);
        int i23 = 491419654 - KeyEvent.normalizeMetaState(0);
        int i24 = -105 - ExpandableListView.getPackedPositionType(0L);
        short s7 = (short) (-104 - View.getDefaultSize(0, 0));
        Object[] os8 = new Object[1];
        decode(i22, b7, i23, i24, s7, os8);
        StringBuilder builder8 = builder7.append(((String) os8[0]).intern()).append(getMetrics());
        int i25 = TextUtils.lastIndexOf("", '0') - 2095784563;
        byte b8 = (byte) (-1 - TextUtils.indexOf("", '0'));
        int i26 = Color.alpha(0) + 491419663;
        int i27 = View.MeasureSpec.makeMeasureSpec(0, 0) - 114;
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        short s8 = (short) (-35 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
        Object[] os9 = new Object[1];
        decode(i25, b8, i26, i27, s8, os9);
        // Appends the closing label after the metrics and turns the builder into the final string.
        String s9 = builder8.append(((String) os9[0]).intern()).toString();
        int i28 = flowCounter + 17;
        flowToggle = i28 % 128;
        if (i28 % 2 == 0) {
            throw null;
        }
        return s9;
    }

    /**
     * Returns the challenge field; the counter arithmetic around the read only updates the static
     * counters and does not change the value returned.
     */
    private com.amazonaws.waf.mobilesdk.publicmodel.ChallengeInputEnvelope getChallenge() {
        int i = 2 % 2;
        int counter = flowCounter;
        int i1 = counter + 43;
        flowToggle = i1 % 128;
        int i2 = i1 % 2;
        com.amazonaws.waf.mobilesdk.publicmodel.ChallengeInputEnvelope challenge = this.challenge;
        if (i2 == 0) {
            int i3 = 72 / 0;
        }
        counter += 87;
        flowToggle = counter % 128;
        if (counter % 2 == 0) {
            int i3 = 81 / 0;
        }
        return challenge;
    }

    /**
     * Returns the solution field; flowToggle is set from flowCounter, and flowCounter is then set
     * from that new flowToggle.
     */
    private String getSolution() {
        int i = 2 % 2;
        int i1 = flowCounter + 97;
        int i2 = flowToggle = i1 % 128;
        int i3 = i1 % 2;
        String solution = this.solution;
        int i4 = i2 + 37;
        flowCounter = i4 % 128;
        int i5 = i4 % 2;
        return solution;
    }

    /**
     * Returns the checksum field after updating both static counters, the second from the first's
     * new value.
     */
    private String getChecksum() {
        int i = 2 % 2;
        int i1 = flowCounter + 7;
        int i2 = flowToggle = i1 % 128;
        int i3 = i1 % 2;
        String s = checksum;
        int i4 = i2 + 111;
        flowCounter = i4 % 128;
        if (i4 % 2 != 0) {
            throw null;
        }
        return s;
    }

    /**
     * Returns the client field after the same two-step counter update pattern with different
     * increments.
     */
    private String getClient() {
        int i = 2 % 2;
        int i1 = flowCounter + 9;
        int i2 = flowToggle = i1 % 128;
        int i3 = i1 % 2;
        String client = this.client;
        int i4 = i2 + 99;
        flowCounter = i4 % 128;
        if (i4 % 2 != 0) {
            throw null;
        }
        return client;
    }

    /**
     * Returns the domain field; both counter updates write flowToggle, starting from the
     * flowCounter value read at entry.
     */
    private String getDomain() {
        int i = 2 % 2;
        int counter = flowCounter;
        int i1 = counter + 109;
        flowToggle = i1 % 128;
        int i2 = i1 % 2;
        String domain = this.domain;
        if (i2 == 0) {
            int i3 = 35 / 0;
        }
        counter += 77;
        flowToggle = counter % 128;
        if (counter % 2 == 0) {
            int i3 = 64 / 0;
        }
        return domain;
    }

    /**
     * Returns the signals list as stored, not a copy, so callers of the getter see the
     * caller-supplied list.
     */
    private List<Signal> getSignals() {
        int i = 2 % 2;
        int i1 = flowCounter + 123;
        int i2 = i1 % 128;
        flowToggle = i2;
        if (i1 % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        List<Signal> signals = this.signals;
        i2 += 37;
        flowCounter = i2 % 128;
        if (i2 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return signals;
    }

    /**
     * Unlike the other getters, this one reads flowToggle and writes flowCounter, twice, before
     * returning the existing token.
     */
    private String getExistingToken() {
        int i = 2 % 2;
        int toggle = flowToggle;
        int i1 = toggle + 11;
        flowCounter = i1 % 128;
        int i2 = i1 % 2;
        String s = existingToken;
        int i3 = toggle + 89;
        flowCounter = i3 % 128;
        if (i3 % 2 != 0) {
            throw null;
        }
        return s;
    }

    /**
     * Returns the metrics list as stored, after updating flowToggle twice from the flowCounter
     * value read at entry.
     */
    private List<Metric> getMetrics() {
        int i = 2 % 2;
        int counter = flowCounter;
        int i1 = counter + 89;
        flowToggle = i1 % 128;
        if (i1 % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        List<Metric> metrics = this.metrics;
        counter += 93;
        flowToggle = counter % 128;
        int i2 = counter % 2;
        return metrics;
    }

    // Decodes one of the encoded strings into out[0]; helper methods are resolved reflectively and cached.
    private static void decode(int i, byte b, int i1, int i2, short s, Object[] os) {
        // The whole body is one try block, so any throwable from reflection, unboxing or array
        // access reaches sneakyThrow and leaves decode unchanged.
        try {
            int i3 = 2 % 2;
            // The cursor carries the decode state (position in the table, current char, previous
            // char, loop step) and is also passed to a reflected helper.
            DecodeCursor cursor = new DecodeCursor();
            StringBuilder builder = new StringBuilder();
            int lengthMaskValue = lengthMask;
            int intValue;
            try {
                // The helper's arguments are (i2, lengthMask), in that order; its Integer result
                // becomes intValue, which later sets how many chars are produced.
                Object[] os1 = new Object[2];
                os1[1] = lengthMaskValue;
                os1[0] = i2;
                // Cache lookup by integer key; on a miss, the value returned by getHmac is cast to
                // Class, the named method is looked up by its parameter types and stored, so later
                // calls with the same key skip the reflective lookup.
                Object o = com.amazonaws.waf.mobilesdk.a.values.Metric.get(1222284372);
                if (o == null) {
                    o = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(Drawable.resolveOpacity(0, 0) + 44,
                            (char) (Color.argb(0, 0, 0, 0) + 29545), View.getDefaultSize(0, 0) + 365))
                            .getMethod("g", int.class, int.class);
                    com.amazonaws.waf.mobilesdk.a.values.Metric.put(1222284372, o);
                }
                // Invoked with a null receiver, so the resolved method must be static; the result
                // is unboxed straight to int.
                intValue = (Integer) ((Method) o).invoke(null, os1);
            } catch (Throwable e) {
                // Method.invoke wraps an exception thrown by the target in
                // InvocationTargetException, so the cause is rethrown when present to let the
                // outer handler see the original throwable.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int i4;
            // i4 records whether the first helper returned -1; that flag selects the table-based
            // length below and adds one to the start offset later.
            if (intValue == -1) {
                i4 = 1;
            } else {
                i4 = 0;
            }
            if (i4 != 0) {
                // Builds a new array of the same length in which each byte of encodedBytes is
                // replaced by the reflected single-argument helper's result; the static table
                // itself is not modified.
                byte[] bytes = encodedBytes;
                if (bytes != null) {
                    int i5 = decodeToggle + 7;
                    decodeCounter = i5 % 128;
                    int i6 = i5 % 2;
                    int length = bytes.length;
                    byte[] bs = new byte[length];
                    int i7 = 0;
                    while (i7 < length) {
                        // The parity of decodeCounter + 121 selects which of two copies of the
                        // lookup code runs for this element; both resolve the same cached key and
                        // store the result in bs at the same index.
                        int i8 = decodeCounter + 121;
                        decodeToggle = i8 % 128;
                        if (i8 % 2 == 0) {
                            byte b1 = bytes[i7];
                            byte byteValue;
                            try {
                                Object[] os1 = {(int) b1};
                                Object o = com.amazonaws.waf.mobilesdk.a.values.Metric.get(332528709);
                                if (o == null) {
                                    int i9 = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 60;
                                    char c = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
                                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                    o = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(i9, c,
                                            188 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)))
                                            .getMethod("i", int.class);
                                    com.amazonaws.waf.mobilesdk.a.values.Metric.put(332528709, o);
                                }
                                byteValue = (Byte) ((Method) o).invoke(null, os1);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            bs[i7] = byteValue;
                            continue;
                        }
                        byte b1 = bytes[i7];
                        byte byteValue;
                        try {
                            Object[] os1 = {(int) b1};
                            Object o = com.amazonaws.waf.mobilesdk.a.values.Metric.get(332528709);
                            if (o == null) {
                                o = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(60 - Color.blue(0),
                                        (char) (-1 - MotionEvent.axisFromString("")),
                                        (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 187))
                                        .getMethod("i", int.class);
                                com.amazonaws.waf.mobilesdk.a.values.Metric.put(332528709, o);
                            }
                            byteValue = (Byte) ((Method) o).invoke(null, os1);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        bs[i7] = byteValue;
                        i7++;
                    }
                    bytes = bs;
                }
                if (bytes != null) {
                    // With a non-null table, the length is re-read from encodedBytes at an index
                    // returned by the two-argument helper given (i1, indexMask), then narrowed to
                    // a byte; a negative result later skips decoding.
                    int i5 = decodeToggle + 85;
                    decodeCounter = i5 % 128;
                    int i6 = i5 % 2;
                    byte[] sourceBytes = encodedBytes;
                    int indexMaskValue = indexMask;
                    int intValue1;
                    try {
                        Object[] os1 = new Object[2];
                        os1[1] = indexMaskValue;
                        os1[0] = i1;
                        Object o = com.amazonaws.waf.mobilesdk.a.values.Metric.get(1222284372);
                        if (o == null) {
                            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                            int i7 = 43 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
                            char c = (char) (29545 - TextUtils.indexOf("", "", 0));
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            o = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(i7, c,
                                    (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 364))
                                    .getMethod("g", int.class, int.class);
                            com.amazonaws.waf.mobilesdk.a.values.Metric.put(1222284372, o);
                        }
                        intValue1 = (Integer) ((Method) o).invoke(null, os1);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    intValue = (byte) ((byte) (int) (sourceBytes[intValue1] ^ 0x9d55a1e37dd69f01L)
                            + (int) (lengthMask ^ 0x9d55a1e37dd69f01L));
                } else {
                    // Short-table variant of the same length computation, indexing encodedShorts
                    // from i1 plus a masked offset and narrowing to short instead of byte.
                    intValue = (short) ((short) (int) (encodedShorts[i1 + (int) (indexMask ^ 0x9d55a1e37dd69f01L)]
                            ^ 0x9d55a1e37dd69f01L) + (int) (lengthMask ^ 0x9d55a1e37dd69f01L));
                    int i5 = decodeCounter + 119;
                    decodeToggle = i5 % 128;
                    int i6 = i5 % 2;
                }
            }
            // When the length is zero or negative nothing is appended, and os[0] receives the
            // empty string from the untouched builder.
            if (intValue > 0) {
                int i5 = decodeCounter + 17;
                int i6 = i5 % 128;
                decodeToggle = i6;
                int i7;
                int i8;
                // The labeled block picks the start index from i1, the length and indexMask by
                // parity of decodeCounter, then adds 1 when i4 is set and 0 otherwise, leaving the
                // two branches through one exit.
                startOffset: {
                    if (i5 % 2 == 0) {
                        i7 = (i1 >>> intValue) - 4 >> (int) (indexMask & 0x9d55a1e37dd69f01L);
                        if (i4 == 0) {
                            i8 = 0;
                            break startOffset;
                        }
                    } else {
                        i7 = i1 + intValue - 2 + (int) (indexMask ^ 0x9d55a1e37dd69f01L);
                        if (i4 == 0) {
                            i8 = 0;
                            break startOffset;
                        }
                    }
                    i6 += 75;
                    decodeCounter = i6 % 128;
                    int i9 = i6 % 2;
                    i8 = 1;
                }
                // Start position for reading; later reads step downward from here, so the table is
                // consumed from this index toward lower indices.
                cursor.index = i7 + i8;
                int i9 = appendMask;
                Object o;
                try {
                    // The four-argument helper receives (cursor, i, appendMask, builder); its
                    // return value is treated as a StringBuilder and must hold the first char in
                    // cursor.current when it returns.
                    Object[] os1 = new Object[4];
                    os1[3] = builder;
                    os1[2] = i9;
                    os1[1] = i;
                    os1[0] = cursor;
                    Object o1 = com.amazonaws.waf.mobilesdk.a.values.Metric.get(676971381);
                    if (o1 == null) {
                        float maxVolume = AudioTrack.getMaxVolume();
                        o1 = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(45
                                - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                (char) (29545 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)),
                                TextUtils.getOffsetAfter("", 0) + 365))
                                .getMethod("h", Object.class, int.class, int.class, Object.class);
                        com.amazonaws.waf.mobilesdk.a.values.Metric.put(676971381, o1);
                    }
                    o = ((Method) o1).invoke(null, os1);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((StringBuilder) o).append(cursor.current);
                cursor.previous = cursor.current;
                // Whether this transformed copy exists decides the loop below: non-null means
                // chars come from encodedBytes, null means from encodedShorts.
                byte[] bytes = encodedBytes;
                if (bytes != null) {
                    int i10 = decodeCounter + 43;
                    decodeToggle = i10 % 128;
                    int length;
                    byte[] bs;
                    int i11;
                    if (i10 % 2 == 0) {
                        length = bytes.length;
                        bs = new byte[length];
                        i11 = 1;
                    } else {
                        length = bytes.length;
                        bs = new byte[length];
                        i11 = 0;
                    }
                    for (; i11 < length; i11++) {
                        bs[i11] = (byte) (int) (bytes[i11] ^ 0x9d55a1e37dd69f01L);
                    }
                    bytes = bs;
                }
                int i10;
                int i11;
                if (bytes != null) {
                    i10 = 1;
                    i11 = 1;
                } else {
                    i10 = 1;
                    i11 = 0;
                }
                // Step starts at 1 and the loop stops once it reaches the length, so with the
                // first char already appended the builder ends with exactly length chars; for a
                // length of 3, steps 1 and 2 add the second and third.
                while (true) {
                    cursor.step = i10;
                    if (cursor.step >= intValue) {
                        break;
                    }
                    if (i11 != 0) {
                        // Reads the table at the cursor position and moves the position down by
                        // one in the same expression, so each step consumes the next lower entry.
                        byte b1 = (byte) (int) (encodedBytes[cursor.index--] ^ 0x9d55a1e37dd69f01L);
                        // Each char is the previous char plus ((entry + s) ^ b), truncated to a
                        // char, so an error in any entry shifts every char decoded after it.
                        cursor.current = (char) (cursor.previous + ((byte) (b1 + s) ^ b));
                    } else {
                        short s1 = (short) (int) (encodedShorts[cursor.index--] ^ 0x9d55a1e37dd69f01L);
                        cursor.current = (char) (cursor.previous + ((short) (s1 + s) ^ b));
                    }
                    builder.append(cursor.current);
                    cursor.previous = cursor.current;
                    // The step is advanced through the cursor, so the helper state and the loop
                    // bound stay in step with each other.
                    i10 = cursor.step + 1;
                }
            }
            // Hands the finished string back through the caller's one-element array; the caller
            // casts element 0 to String.
            os[0] = builder.toString();
        } catch (Throwable thrown) {
            // Rethrows any throwable from the block as is; the throw in front of the call marks
            // the path as ending even though sneakyThrow never returns normally.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The type variable is inferred as an unchecked exception at the call site and the cast is
        // erased, so the original throwable, checked or not, propagates without appearing in any
        // throws clause.
        throw (T) thrown;
    }
}
