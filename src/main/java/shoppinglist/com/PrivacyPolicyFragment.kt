package shoppinglist.com

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import shoppinglist.com.einkaufsliste.R

/**
 * The privacy policy, shown over the whole screen. MainActivity adds it on android.R.id.content
 * with a back-stack entry, so Back removes it.
 */
class PrivacyPolicyFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.policy_page, container, false)
        view.findViewById<TextView>(R.id.policy_text).setText(R.string.privacy_text)
        return view
    }
}
