/*
 * Immutable value holding four integers that describe the serving cell, set once in the
 * constructor and read through getters. GPSLoggerService builds one for each fix from the network
 * operator string and the phone state monitor. toString prints them labelled on one line, for
 * example MCC: 230 MNC: 3 LAC: 100 CID: 4711.
 */
package cz.solledor.gpstrack.database.model;

/**
 * The serving cell of a fix: country and network code of the operator, location area and cell id.
 */
public class CellInfo {
    private final int mcc;
    private final int mnc;
    private final int lac;
    private final int cellId;

    public CellInfo(int mcc, int mnc, int lac, int cellId) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cellId = cellId;
    }

    public int getMcc() {
        return mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public int getLac() {
        return lac;
    }

    public int getCellId() {
        return cellId;
    }

    @Override
    public String toString() {
        return "MCC: " + mcc + " MNC: " + mnc + " LAC: " + lac + " CID: " + cellId;
    }
}
