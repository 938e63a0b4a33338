/*
 * Shows a notifications switch whose starting state is read through notificationsEnabled(false,
 * false); each toggle writes the new state through notificationsEnabled(true, isChecked) and
 * reports it to PAEventLogger. It also logs lifecycle steps and records the screen view.
 */
package com.brivadex.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import com.brivadex.R
import com.brivadex.binding.FragmentSettingsBinding
import com.brivadex.logging.AnalyticsLogger
import ecommerce.plobalapps.shopify.common.PAEventLogger

class SettingsFragment : BaseFragment() {

    private var binding: FragmentSettingsBinding? = null

    override fun onCreateView(mInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AnalyticsLogger.log("$LOG_TAG" + "onCreateView")

        binding = DataBindingUtil.inflate<FragmentSettingsBinding>(mInflater, R.layout.fragment_settings, container, false)
        // The checked state is set before the listener is attached, so the stored value is not
        // written back or reported on creation.
        binding!!.notificationSwitch.setChecked(cartAnalytics.notificationsEnabled(false, false))
        binding!!.notificationSwitch.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked -> cartAnalytics.notificationsEnabled(true, isChecked)
            PAEventLogger.getInstance(fragmentActivity).setUsersNotification(fragmentActivity, isChecked)
        })
        cartAnalytics.trackScreen(getString(R.string.settings), activity)
        return binding!!.root
    }

    override fun onResume() {
        AnalyticsLogger.log("$LOG_TAG" + "onResume")
        super.onResume()
    }

    companion object {

        private const val LOG_TAG = "Settings-"
    }
}
