package shoppinglist.com.constentstuff

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

/**
 * The ad consent of users without a purchase, through the User Messaging Platform. The answers
 * read the stored consent state, so they hold at once, before the update started by
 * initConsentCheck comes back.
 */
class CheckConsent(private val activity: Activity, context: Context) {

    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(context)

    /** Updates the consent state and shows the consent form when one is still needed. */
    fun initConsentCheck() {
        val params = ConsentRequestParameters.Builder().build()
        consentInformation.requestConsentInfoUpdate(activity, params,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    if (formError != null) {
                        Log.w(TAG, "Consent form: ${formError.errorCode} ${formError.message}")
                    }
                }
            },
            { requestError ->
                Log.w(TAG, "Consent update: ${requestError.errorCode} ${requestError.message}")
            })
    }

    /** True when the consent given allows ads to be requested. */
    fun AdsAreServing(): Boolean {
        return consentInformation.canRequestAds()
    }

    /** True where privacy options must be offered (users in the EEA). */
    fun IsUserinEurope(): Boolean {
        return consentInformation.privacyOptionsRequirementStatus ==
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }

    /** Shows the privacy options form, from which the user can change the consent. */
    fun loadFormoptionsfromUserlink() {
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
            if (formError != null) {
                Log.w(TAG, "Privacy options form: ${formError.errorCode} ${formError.message}")
            }
        }
    }

    companion object {
        const val TAG = "CONSENTSTUFF"
    }
}
