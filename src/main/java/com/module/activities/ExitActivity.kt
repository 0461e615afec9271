/*
 * Full-screen confirm screen: No and back finish only this activity, while Yes calls
 * finishAffinity to also close the activities below it in the task with the same affinity.
 */
package com.module.activities

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.module.R

class ExitActivity : AppCompatActivity() {

    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)
        initView()
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun initView() {
       // The ?. calls skip wiring a button if the layout has no view with that id.
       findViewById<AppCompatButton>(R.id.btnNo)?.setOnClickListener { finish() }
        findViewById<AppCompatButton>(R.id.btnYes)?.setOnClickListener { finishAffinity() }
    }
}
