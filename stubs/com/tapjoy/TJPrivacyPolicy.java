// Stand-in for the ad service SDK's privacy settings (not served).
package com.tapjoy;

public class TJPrivacyPolicy {
    private boolean belowConsentAge;

    public void setBelowConsentAge(boolean belowConsentAge) {
        this.belowConsentAge = belowConsentAge;
    }

    public boolean isBelowConsentAge() {
        return belowConsentAge;
    }
}
