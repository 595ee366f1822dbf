/*
 * Re-exports the generated raw keystore resource id to code outside the app's R package.
 */
package app;

import cz.solledor.gpstrack.R;

/**
 * Resource ids that the shared app classes read.
 */
public final class AppResources {
    public static final int mykeystore = R.raw.mykeystore;
}
