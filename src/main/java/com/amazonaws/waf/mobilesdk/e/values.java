/*
 * Builds a lookup from configuration input keys to bound method references, each of which makes a
 * new challenge input envelope from an empty string when invoked. Every producer method, and the
 * map builder, also reads one of two static counters, adds a fixed constant and stores the result
 * modulo 128 in the other counter. The two counters start at 1 and 0 and each write is a
 * non-negative value plus a positive constant reduced by % 128, so both stay within 0..127 and the
 * additions cannot overflow. The counters are static, so all instances share them, and nothing
 * synchronizes the updates.
 */
package com.amazonaws.waf.mobilesdk.e;

import android.content.Context;

import com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope;
import com.amazonaws.waf.mobilesdk.d.values.getInput;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each configuration input to a factory that yields an empty challenge input envelope.
 */
public final class values implements hashCode {

    private Context values_3;
    // Counters advanced on every call; their values never change what is returned.
    private static int ChallengeInputEnvelope = 1;
    /**
     * Defaults to 0 and is written only by methods that read the other counter, so the two
     * counters feed each other in turns.
     */
    private static int getHmac;

    /**
     * The context is stored as given, and no shown method reads it.
     */
    public values(Context context) {
        this.values_3 = context;
    }

    /**
     * Each call builds a new HashMap with twenty entries, so callers can change their copy without
     * touching later results. The values are bound references to this instance, so each supplier
     * call yields a new, separate envelope.
     */
    @Override
    public final Map<getInput, ChallengeSupplier<ChallengeInputEnvelope>> getChallengeInputEnvelope() {
        int i = 2 % 2;
        Map<getInput, ChallengeSupplier<ChallengeInputEnvelope>> hashMap = new HashMap();
        hashMap.put(getInput.getApplicationIntegrationURLObject, this::getHmac);
        hashMap.put(getInput.getApplicationIntegrationURL, this::ChallengeInputEnvelope);
        hashMap.put(getInput.getMaxErrorTokenRefreshDelayMSec, this::valueOf);
        hashMap.put(getInput.getMaxRetryCount, this::getInput);
        hashMap.put(getInput.isSetTokenCookie, this::values);
        hashMap.put(getInput.isBackgroundRefreshEnabled, this::equals);
        hashMap.put(getInput.getTokenCookiePath, this::ChallengeObject);
        hashMap.put(getInput.getDomainName, this::getChallengeType);
        hashMap.put(getInput.getCookieDomain, this::Constants);
        hashMap.put(getInput.applicationIntegrationURL, this::getDifficulty);
        hashMap.put(getInput.WAFConfiguration$ApplicationIntegrationURL, this::getChecksum);
        hashMap.put(getInput.tokenRefreshDelaySec, this::setChecksum);
        hashMap.put(getInput.WAFConfiguration$1, this::Constants$MetricName);
        hashMap.put(getInput.WAFConfiguration$Build, this::Constants$StatusValue);
        hashMap.put(getInput.backgroundRefreshEnabled, this::Metric);
        hashMap.put(getInput.tokenCookiePath, this::Constants$MetricUnit);
        hashMap.put(getInput.setTokenCookie, this::Constants$ChallengeType);
        hashMap.put(getInput.maxErrorTokenRefreshDelayMSec, this::builder);
        hashMap.put(getInput.maxRetryCount, this::Signal);
        hashMap.put(getInput.WAFConfiguration$DomainName, this::getName);
        // The bit steps reduce to i2 + 5: i4 is twice (i2 | 5), and adding -(i2 ^ 5) leaves (i2 |
        // 5) + (i2 & 5). With the counter at 1 this gives 1 ^ 5 = 4, i4 = 10, i6 = 10 - 4 = 6, so
        // getHmac becomes 6.
        int i2 = ChallengeInputEnvelope;
        int i3 = i2 ^ 5;
        int i4 = ((i2 & 5) | i3) << 1;
        int i5 = -i3;
        int i6 = (i4 ^ i5) + ((i4 & i5) << 1);
        getHmac = i6 % 128;
        int i7 = i6 % 2;
        return hashMap;
    }

    /**
     * i4 is i2 ^ 87 and i5 is twice i2 & 87, so their sum is i2 + 87. With the counter at 1 this
     * stores 88 in getHmac.
     */
    public final ChallengeInputEnvelope getHmac() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = ChallengeInputEnvelope;
        int i3 = i2 & 87;
        int i4 = (i2 | 87) & ~i3;
        int i5 = -(-(i3 << 1));
        int i6 = (i4 & i5) + (i4 | i5);
        getHmac = i6 % 128;
        int i7 = i6 % 2;
        return envelope;
    }

    /**
     * Reads getHmac and writes the other counter, the reverse of getHmac(). From 6 it stores 129 %
     * 128 = 1.
     */
    public final ChallengeInputEnvelope ChallengeInputEnvelope() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = getHmac + 123;
        ChallengeInputEnvelope = i2 % 128;
        int i3 = i2 % 2;
        return envelope;
    }

    /**
     * (i2 & 30) + (i2 | 30) equals i2 + 30, and ~i3 + 2 * i3 is i3 - 1, so the net step is +29.
     * From 1 this gives 30.
     */
    public final ChallengeInputEnvelope valueOf() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = ChallengeInputEnvelope;
        int i3 = (i2 & 30) + (i2 | 30);
        int i4 = ~i3 + (i3 << 1);
        getHmac = i4 % 128;
        int i5 = i4 % 2;
        return envelope;
    }

    /**
     * (i2 & 5) + (i2 | 5) is the plain sum i2 + 5, so from 88 the other counter becomes 93.
     */
    public final ChallengeInputEnvelope getInput() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = getHmac;
        int i3 = (i2 & 5) + (i2 | 5);
        ChallengeInputEnvelope = i3 % 128;
        int i4 = i3 % 2;
        return envelope;
    }

    /**
     * The first part is i2 ^ 45, and subtracting ~x then 1 adds x, so the result is i2 + 45.
     */
    public final ChallengeInputEnvelope values() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = ChallengeInputEnvelope;
        int i3 = ((i2 & ~45) | (~i2 & 45)) - ~((i2 & 45) << 1) - 1;
        getHmac = i3 % 128;
        int i4 = i3 % 2;
        return envelope;
    }

    public final ChallengeInputEnvelope equals() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = ChallengeInputEnvelope + 61;
        getHmac = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        return envelope;
    }

    /**
     * i4 works out to i2 | 91, and i3 + i4 gives i2 + 91. From 40 this stores 131 % 128 = 3.
     */
    public final ChallengeInputEnvelope ChallengeObject() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = getHmac;
        int i3 = i2 & 91;
        int i4 = -(-((i2 ^ 91) | i3));
        int i5 = (i3 ^ i4) + ((i4 & i3) << 1);
        ChallengeInputEnvelope = i5 % 128;
        int i6 = i5 % 2;
        return envelope;
    }

    /**
     * Adds 105 to the counter and stores the result modulo 128 in getHmac.
     */
    public final ChallengeInputEnvelope getChallengeType() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = ChallengeInputEnvelope + 105;
        getHmac = i2 % 128;
        int i3 = i2 % 2;
        return envelope;
    }

    /**
     * Twice (i2 | 29) minus (i2 ^ 29) gives i2 + 29, the same step as valueOf().
     */
    public final ChallengeInputEnvelope Constants() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = ChallengeInputEnvelope;
        int i3 = i2 | 29;
        int i4 = i3 << 1;
        int i5 = -(~(i2 & 29) & i3);
        int i6 = (i4 ^ i5) + ((i5 & i4) << 1);
        getHmac = i6 % 128;
        if (i6 % 2 != 0) {
            int i7 = 15 / 0;
        }
        return envelope;
    }

    /**
     * Twice (i2 | 21) minus (i2 ^ 21) equals i2 + 21.
     */
    public final ChallengeInputEnvelope getDifficulty() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = ChallengeInputEnvelope;
        int i3 = ((i2 | 21) << 1) - (i2 ^ 21);
        getHmac = i3 % 128;
        if (i3 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return envelope;
    }

    /**
     * Adds 103 to the counter and stores the result modulo 128 in getHmac.
     */
    public final ChallengeInputEnvelope getChecksum() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = ChallengeInputEnvelope + 103;
        getHmac = i2 % 128;
        int i3 = i2 % 2;
        return envelope;
    }

    /**
     * i3 is i2 + 60, and the next step takes one off, so the net result is i2 + 59.
     */
    public final ChallengeInputEnvelope setChecksum() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = ChallengeInputEnvelope;
        int i3 = (i2 ^ 60) + ((i2 & 60) << 1);
        int i4 = ~i3 + (i3 << 1);
        getHmac = i4 % 128;
        if (i4 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return envelope;
    }

    /**
     * The xor-plus-carry sum is i2 + 16, and subtracting 1 gives i2 + 15.
     */
    public final ChallengeInputEnvelope Constants$MetricName() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = ChallengeInputEnvelope;
        int i3 = (i2 ^ 16) + ((i2 & 16) << 1) - 1;
        getHmac = i3 % 128;
        if (i3 % 2 != 0) {
            int i4 = 67 / 0;
        }
        return envelope;
    }

    /**
     * i4 is i2 ^ 79 and i5 is twice i2 & 79. The final form, twice (i4 | i5) minus (i4 ^ i5), adds
     * them, so the result is i2 + 79.
     */
    public final ChallengeInputEnvelope Constants$StatusValue() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = getHmac;
        int i3 = i2 & 79;
        int i4 = (i2 | 79) & ~i3;
        int i5 = -(-(i3 << 1));
        int i6 = ((i4 | i5) << 1) - (i4 ^ i5);
        ChallengeInputEnvelope = i6 % 128;
        int i7 = i6 % 2;
        return envelope;
    }

    /**
     * Adds 93 to getHmac and stores the result modulo 128 in the other counter.
     */
    public final ChallengeInputEnvelope Metric() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = getHmac + 93;
        ChallengeInputEnvelope = i2 % 128;
        int i3 = i2 % 2;
        return envelope;
    }

    /**
     * Twice (i2 | 37), minus (i2 ^ 37), plus one from the ~ and minus one at the end, leaves i2 +
     * 37.
     */
    public final ChallengeInputEnvelope Constants$MetricUnit() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = ChallengeInputEnvelope;
        int i3 = (((i2 ^ 37) | (i2 & 37)) << 1) - ~(-((~i2 & 37) | (i2 & ~37))) - 1;
        getHmac = i3 % 128;
        int i4 = i3 % 2;
        return envelope;
    }

    /**
     * i3 plus i4 is the sum written as xor plus shifted carry, so the result is getHmac + 13.
     */
    public final ChallengeInputEnvelope Constants$ChallengeType() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = getHmac;
        int i3 = i2 ^ 13;
        int i4 = -(-((i2 & 13) << 1));
        int i5 = ((i3 | i4) << 1) - (i4 ^ i3);
        ChallengeInputEnvelope = i5 % 128;
        if (i5 % 2 == 0) {
            throw null;
        }
        return envelope;
    }

    /**
     * The xor-plus-carry sum is i2 + 70, and subtracting 1 gives i2 + 69. From 100 this stores 169
     * % 128 = 41.
     */
    public final ChallengeInputEnvelope builder() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = getHmac;
        int i3 = (i2 ^ 70) + ((i2 & 70) << 1) - 1;
        ChallengeInputEnvelope = i3 % 128;
        int i4 = i3 % 2;
        return envelope;
    }

    /**
     * i4 is i2 | 57, and (i2 & 57) + (i2 | 57) equals i2 + 57.
     */
    public final ChallengeInputEnvelope Signal() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = ChallengeInputEnvelope;
        int i3 = i2 & 57;
        int i4 = (i2 ^ 57) | i3;
        int i5 = (i3 & i4) + (i4 | i3);
        getHmac = i5 % 128;
        if (i5 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return envelope;
    }

    /**
     * Adds 35 to the counter and stores the result modulo 128 in getHmac.
     */
    public final ChallengeInputEnvelope getName() {
        int i = 2 % 2;
        ChallengeInputEnvelope envelope = new ChallengeInputEnvelope("");
        int i2 = ChallengeInputEnvelope + 35;
        getHmac = i2 % 128;
        if (i2 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return envelope;
    }
}
