/*
 * Runs one caller-supplied job at a time inside a separate activity, which gives the job an
 * Activity to run on and to receive activity results through. Create stores the executor and
 * result callback in static fields, marks the single slot busy and starts the activity. onCreate
 * then passes itself to the executor as both host and finisher, and onActivityResult forwards each
 * result to the callback. FinishActivity clears the shared statics and frees the slot, and
 * onDestroy calls it when the activity is closed any other way.
 */
package com.renririo.huawei.payments.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renririo.huawei.payments.utils.PaymentsLoggerObject;

public class SupportActivity extends Activity implements ISupportActivityFinisher
{
	// Private

	private static boolean Alive;
	private static ISupportActivityExecutor Executor;
	private static ISupportActivityResultCallback ResultCallback;
	private static PaymentsLoggerObject Logger = new PaymentsLoggerObject();
	private boolean Finished;

	// Public

	public static boolean Create(Activity mainActivity, boolean logsEnabled, ISupportActivityExecutor executor, ISupportActivityResultCallback callback)
	{
		// Only one instance is allowed. Alive stays true until FinishActivity runs, or the activity
		// is closed.
		if (Alive)
		{
			return false;
		}

		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_SEND);
		intent.setClass(mainActivity, SupportActivity.class);

		Executor = executor;
		ResultCallback = callback;

		Logger.SetLogsEnabled(logsEnabled);

		// Set before startActivity, so a second Create made before onCreate runs is already
		// refused.
		Alive = true;
		mainActivity.startActivity(intent);

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Alive = true;

		Logger.Log("SupportActivity: created");

		if (Executor == null)
		{
			Logger.LogError("SupportActivity: Executor is null");

			FinishActivity();

			return;
		}

		Executor.Execute(this, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		Logger.Log("SupportActivity: Got activity result");

		// Null once FinishActivity has run, so results arriving after that are dropped.
		if (ResultCallback != null)
		{
			Logger.Log("SupportActivity: send activity result");

			ResultCallback.OnActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Closed by back or by the system without FinishActivity: Alive must not stay set, or every
		// later Create is refused.
		if (!Finished && isFinishing())
		{
			FinishActivity();
		}
	}

	public void FinishActivity()
	{
		Finished = true;

		Executor = null;
		ResultCallback = null;

		Alive = false;

		Logger.Log("SupportActivity: finished");

		finish();
	}
}
