/*
 * Empty activity that only runs the base onCreate and sets no layout.
 */
package com.nordarel.quicklyask_doctor;

import android.app.Activity;
import android.os.Bundle;

public class DoctorGreatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
