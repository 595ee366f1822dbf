package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Stand-in for Google Play services' wake lock statistics event: the fields and getters that j
 * reads and writes, parcelled through j.
 */
public final class WakeLockEvent implements Parcelable {
    public static final Parcelable.Creator CREATOR = new j();

    final int a;
    private final long time;
    private final int eventType;
    private final String lockName;
    private final int lockType;
    private final List<String> packages;
    private final String eventKey;
    private final long elapsedTime;
    private final int deviceState;
    private final String secondaryName;
    private final String hostPackage;
    private final float batteryLevel;
    private final long timeout;

    WakeLockEvent(int versionCode, long time, int eventType, String lockName, int lockType,
            List<String> packages, String eventKey, long elapsedTime, int deviceState,
            String secondaryName, String hostPackage, float batteryLevel, long timeout) {
        this.a = versionCode;
        this.time = time;
        this.eventType = eventType;
        this.lockName = lockName;
        this.lockType = lockType;
        this.packages = packages;
        this.eventKey = eventKey;
        this.elapsedTime = elapsedTime;
        this.deviceState = deviceState;
        this.secondaryName = secondaryName;
        this.hostPackage = hostPackage;
        this.batteryLevel = batteryLevel;
        this.timeout = timeout;
    }

    public long a() { return time; }

    public int b() { return eventType; }

    public String c() { return lockName; }

    public String d() { return secondaryName; }

    public int e() { return lockType; }

    public List<String> f() { return packages; }

    public String g() { return eventKey; }

    public long h() { return elapsedTime; }

    public int j() { return deviceState; }

    public String k() { return hostPackage; }

    public float m() { return batteryLevel; }

    public long n() { return timeout; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        j.a(this, parcel, flags);
    }
}
