/*
 * Round-trips a fixed WakeLockEvent through the creator and requires identical marshalled bytes. A
 * second test shortens the recorded object length so that the reader's overread check must fire.
 */
package com.google.android.gms.common.stats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WakeLockEventParcelTest {
    /**
     * secondaryWakeLockName is null, so id 10 is omitted on write and reads back as null, which
     * keeps the rewritten bytes identical.
     */
    private static final WakeLockEvent EVENT = new WakeLockEvent(1, 1700000000000L, 7, "lock", 1,
        Arrays.asList("cz.solledor.gpstrack", "com.example"), "key", 123456L, 2, null, "host", 0.5F, 60000L);

    private static byte[] bytes(WakeLockEvent event) {
        Parcel parcel = Parcel.obtain();
        event.writeToParcel(parcel, 0);
        return parcel.marshall();
    }

    private static Parcel parcel(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end of the data, so the parcel must be rewound
        // before reading.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void eventReadsBackEqual() {
        byte[] written = bytes(EVENT);
        WakeLockEvent read = (WakeLockEvent) WakeLockEvent.CREATOR.createFromParcel(parcel(written));
        assertArrayEquals(written, bytes(read));
    }

    @Test
    public void fieldClaimingMoreThanTheObjectHoldsThrows() {
        byte[] written = bytes(EVENT);
        Parcel parcel = parcel(written);
        // Offset 4 holds the object length that follows the header int. Writing length minus 12
        // instead of minus 8 moves the end 4 bytes early, so the last field reads past it and the
        // position check throws.
        parcel.setDataPosition(4);
        parcel.writeInt(written.length - 8 - 4);
        parcel.setDataPosition(0);
        assertThrows(SafeParcelReader.ParseException.class, () -> WakeLockEvent.CREATOR.createFromParcel(parcel));
    }
}
