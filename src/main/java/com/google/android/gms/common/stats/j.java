package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a_2;
import com.google.android.gms.common.internal.safeparcel.b;
import com.google.android.gms.common.internal.safeparcel.c;

import java.util.ArrayList;

/**
 * Creates WakeLockEvent objects from parcels. The field ids written by the static writer must
 * match the case labels read below.
 */
public class j implements Parcelable.Creator {
    /**
     * Writes fields under ids 1, 2, 4, 5, 6, 8 and 10 to 16. Ids 3, 7 and 9 are never written.
     */
    static void a(WakeLockEvent event, Parcel parcel, int flags) {
        int size = c.a(parcel);
        c.a(parcel, 1, event.a);
        c.a(parcel, 2, event.a());
        c.a(parcel, 4, event.c(), false);
        c.a(parcel, 5, event.e());
        c.b(parcel, 6, event.f(), false);
        c.a(parcel, 8, event.h());
        c.a(parcel, 10, event.d(), false);
        c.a(parcel, 11, event.b());
        c.a(parcel, 12, event.g(), false);
        c.a(parcel, 13, event.k(), false);
        c.a(parcel, 14, event.j());
        c.a(parcel, 15, event.m());
        c.a(parcel, 16, event.n());
        c.a(parcel, size);
    }

    public WakeLockEvent a(Parcel parcel) {
        int end = a_2.b(parcel);
        int field1 = 0;
        long field2 = 0L;
        int field11 = 0;
        String field4 = null;
        int field5 = 0;
        ArrayList field6 = null;
        String field12 = null;
        long field8 = 0L;
        int field14 = 0;
        String field10 = null;
        String field13 = null;
        float field15 = 0.0F;
        long field16 = 0L;
        // Reads id-tagged fields until the recorded end. Fields absent from the parcel keep the
        // zero or null defaults above.
        while (parcel.dataPosition() < end) {
            int header = a_2.a(parcel);
            switch (a_2.a(header)) {
                case 1:
                    field1 = a_2.e(parcel, header);
                    continue;
                case 2:
                    field2 = a_2.g(parcel, header);
                    continue;
                case 4:
                    field4 = a_2.l(parcel, header);
                    continue;
                case 5:
                    field5 = a_2.e(parcel, header);
                    continue;
                case 6:
                    field6 = a_2.p(parcel, header);
                    continue;
                case 8:
                    field8 = a_2.g(parcel, header);
                    continue;
                case 10:
                    field10 = a_2.l(parcel, header);
                    continue;
                case 11:
                    field11 = a_2.e(parcel, header);
                    continue;
                case 12:
                    field12 = a_2.l(parcel, header);
                    continue;
                case 13:
                    field13 = a_2.l(parcel, header);
                    continue;
                case 14:
                    field14 = a_2.e(parcel, header);
                    continue;
                case 15:
                    field15 = a_2.i(parcel, header);
                    continue;
                case 16:
                    field16 = a_2.g(parcel, header);
                    continue;
                // Unknown ids are skipped rather than rejected, so a parcel carrying extra fields
                // still reads.
                default:
                    a_2.b(parcel, header);
                    continue;
            }
        }
        // Landing past the end means a field claimed more bytes than the object holds.
        if (parcel.dataPosition() != end) {
            throw new b("Overread allowed size end=" + end, parcel);
        }
        // Argument order differs from id order: field11 goes third, field12 seventh and field10
        // tenth.
        return new WakeLockEvent(field1, field2, field11, field4, field5, field6, field12, field8, field14, field10,
                field13, field15, field16);
    }

    public WakeLockEvent[] a(int size) {
        return new WakeLockEvent[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return a(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return a(i);
    }
}
