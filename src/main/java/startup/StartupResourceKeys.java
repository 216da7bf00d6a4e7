package startup;

import nic.hp.vendorpayment.R;

/** The resource whose value marks an initializer's meta-data entry. */
public final class StartupResourceKeys {

    public static final int STARTUP_KEY = R.string.androidx_startup;

    private StartupResourceKeys() {
    }
}
