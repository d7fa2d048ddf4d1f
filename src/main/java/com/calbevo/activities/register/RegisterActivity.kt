/*
 * Hosts the registration screen: it inflates the root layout, places a RegisterFragment in
 * contentFrame and creates the presenter that links itself to that fragment.
 */
package com.calbevo.activities.register

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.aidmed.R

class RegisterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_root)

        val registerFragment = RegisterFragment()
        supportFragmentManager.beginTransaction().replace(R.id.contentFrame, registerFragment).commit()

        // The presenter attaches itself to the fragment.
        RegisterPresenterImpl(registerFragment)
    }
}
