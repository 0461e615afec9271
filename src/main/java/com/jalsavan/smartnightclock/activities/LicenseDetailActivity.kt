package com.jalsavan.smartnightclock.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.jalsavan.smartnightclock.R
import listeners.ActivityCallbacks

/**
 * Lists the open-source libraries the app ships, each with its version and licence.
 */
class LicenseDetailActivity : BaseActivity(), ActivityCallbacks {

    override fun getLayoutId(): Int {
        return R.layout.activity_license_detail
    }

    override fun getPresenter(): ActivityCallbacks {
        return this
    }

    override fun onComplete() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(R.string.licenses)
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<ListView>(R.id.lvLicenses).adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, resources.getStringArray(R.array.open_source_libraries))
    }
}
