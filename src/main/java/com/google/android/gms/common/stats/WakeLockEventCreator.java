/*
 * Serialises and rebuilds WakeLockEvent in the SafeParcel format. writeToParcel frames the fields
 * inside an object header whose length finishObjectHeader fills in afterwards. createWakeLockEvent
 * reads that header to find where the object ends, then decodes each tagged field by its id.
 * Because fields are found by id rather than by position, the reader tolerates missing and extra
 * fields, and the id numbers are the only contract between writer and reader. createFromParcel and
 * newArray are the untyped Parcelable.Creator entry points and delegate to the typed methods.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

/**
 * Creates WakeLockEvent objects from parcels. The field ids written by the static writer must
 * match the case labels read below.
 */
public class WakeLockEventCreator implements Parcelable.Creator {
    /**
     * Writes fields under ids 1, 2, 4, 5, 6, 8 and 10 to 16. Ids 3, 7 and 9 are never written.
     */
    static void writeToParcel(WakeLockEvent event, Parcel parcel, int flags) {
        // The returned position must be passed unchanged to finishObjectHeader after the last
        // field, so that the recorded length covers exactly the bytes written.
        int size = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, event.versionCode);
        SafeParcelWriter.writeLong(parcel, 2, event.getTimeMillis());
        // With false, a null string is left out of the parcel instead of being written, so the
        // reader keeps its null default for that id.
        SafeParcelWriter.writeString(parcel, 4, event.getWakeLockName(), false);
        SafeParcelWriter.writeInt(parcel, 5, event.getWakeLockType());
        // The list follows the same rule: a null list writes nothing under id 6.
        SafeParcelWriter.writeStringList(parcel, 6, event.getCallingPackages(), false);
        SafeParcelWriter.writeLong(parcel, 8, event.getElapsedRealtime());
        SafeParcelWriter.writeString(parcel, 10, event.getSecondaryWakeLockName(), false);
        SafeParcelWriter.writeInt(parcel, 11, event.getEventType());
        SafeParcelWriter.writeString(parcel, 12, event.getEventKey(), false);
        SafeParcelWriter.writeString(parcel, 13, event.getHostPackage(), false);
        SafeParcelWriter.writeInt(parcel, 14, event.getDeviceState());
        SafeParcelWriter.writeFloat(parcel, 15, event.getBeginPowerPercentage());
        SafeParcelWriter.writeLong(parcel, 16, event.getTimeout());
        SafeParcelWriter.finishObjectHeader(parcel, size);
    }

    public WakeLockEvent createWakeLockEvent(Parcel parcel) {
        // Reads the header that beginObjectHeader wrote and returns the absolute data position at
        // which this object's fields end.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        long timeMillis = 0L;
        int eventType = 0;
        String wakeLockName = null;
        int wakeLockType = 0;
        ArrayList callingPackages = null;
        String eventKey = null;
        long elapsedRealtime = 0L;
        int deviceState = 0;
        String secondaryWakeLockName = null;
        String hostPackage = null;
        float beginPowerPercentage = 0.0F;
        long timeout = 0L;
        // Reads id-tagged fields until the recorded end. Fields absent from the parcel keep the
        // zero or null defaults above.
        while (parcel.dataPosition() < end) {
            // Each header packs a field id and a payload size. getFieldId extracts the id, and the
            // read method given the same header consumes exactly that field's bytes.
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 2:
                    timeMillis = SafeParcelReader.readLong(parcel, header);
                    continue;
                case 4:
                    wakeLockName = SafeParcelReader.createString(parcel, header);
                    continue;
                case 5:
                    wakeLockType = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 6:
                    callingPackages = SafeParcelReader.createStringList(parcel, header);
                    continue;
                case 8:
                    elapsedRealtime = SafeParcelReader.readLong(parcel, header);
                    continue;
                case 10:
                    secondaryWakeLockName = SafeParcelReader.createString(parcel, header);
                    continue;
                case 11:
                    eventType = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 12:
                    eventKey = SafeParcelReader.createString(parcel, header);
                    continue;
                case 13:
                    hostPackage = SafeParcelReader.createString(parcel, header);
                    continue;
                case 14:
                    deviceState = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 15:
                    beginPowerPercentage = SafeParcelReader.readFloat(parcel, header);
                    continue;
                case 16:
                    timeout = SafeParcelReader.readLong(parcel, header);
                    continue;
                // Unknown ids are skipped rather than rejected, so a parcel carrying extra fields
                // still reads.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
            }
        }
        // Landing past the end means a field claimed more bytes than the object holds.
        if (parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }
        // Argument order differs from id order: eventType (id 11) goes third, eventKey (12)
        // seventh and secondaryWakeLockName (10) tenth.
        return new WakeLockEvent(versionCode, timeMillis, eventType, wakeLockName, wakeLockType,
                callingPackages, eventKey, elapsedRealtime, deviceState, secondaryWakeLockName,
                hostPackage, beginPowerPercentage, timeout);
    }

    /**
     * This is the typed factory behind newArray, and every element starts null.
     */
    public WakeLockEvent[] newWakeLockEventArray(int size) {
        return new WakeLockEvent[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        // Returns Object because the Creator is implemented raw, so callers cast the result to
        // WakeLockEvent, as the parcel test does.
        return createWakeLockEvent(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newWakeLockEventArray(size);
    }
}
