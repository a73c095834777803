/*
 * Wraps in-app purchase jobs behind one object, which the app creates with its main activity and
 * must initialize before anything else. Init and purchases each run inside a support activity
 * launched for that call, and results reaching that activity come back through OnActivityResult to
 * the running job. The other operations run straight on the main activity. All other methods
 * refuse to work before initialization succeeds, and only one init and one purchase may run at a
 * time.
 */
package com.renririo.huawei.payments;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.renririo.huawei.payments.jobs.CheckSandboxActivationJob;
import com.renririo.huawei.payments.jobs.ConsumeProductJob;
import com.renririo.huawei.payments.jobs.InitializationJob;
import com.renririo.huawei.payments.jobs.PurchaseProductJob;
import com.renririo.huawei.payments.jobs.RequestProductsListJob;
import com.renririo.huawei.payments.jobs.RequestProductsToRestoreListJob;
import com.renririo.huawei.payments.listeners.ICheckSandboxActivationJobResultListener;
import com.renririo.huawei.payments.listeners.IConsumeProductJobResultListener;
import com.renririo.huawei.payments.listeners.IInitializationJobResultListener;
import com.renririo.huawei.payments.listeners.IPurchaseProductJobResultListener;
import com.renririo.huawei.payments.listeners.IRequestProductsListJobResultListener;
import com.renririo.huawei.payments.listeners.IRequestProductsToRestoreListJobResultListener;
import com.renririo.huawei.payments.support.ISupportActivityExecutor;
import com.renririo.huawei.payments.support.ISupportActivityFinisher;
import com.renririo.huawei.payments.support.ISupportActivityResultCallback;
import com.renririo.huawei.payments.support.SupportActivity;
import com.renririo.huawei.payments.utils.PaymentsLogger;

import java.util.List;

public class RenririoHuaweiPaymentController extends PaymentsLogger implements ISupportActivityResultCallback {
 
	/**
	 * Host activity from which each support activity is launched, and the context for the jobs
	 * that need no activity result.
	 */
	private Activity 			MainActivity;
	
	/**
	 * Set only in the init job's callback, and true only on a success code; nothing here sets it
	 * back to false afterwards.
	 */
	private boolean 			IapInited = false;
	/**
	 * Non-null exactly while an initialization job runs; it blocks a second Init and receives
	 * forwarded activity results.
	 */
	private InitializationJob 	JobInit;
	/**
	 * Same role as JobInit for purchases: non-null while one runs, so a second purchase is
	 * refused.
	 */
	private PurchaseProductJob 	JobPurchase;
	
	public RenririoHuaweiPaymentController(
			@NonNull Activity mainActivity) {
		
		MainActivity = mainActivity;
	}

	public void Init(IInitializationJobResultListener listener) {
		
		// After a success, later Init calls answer at once without a support activity.
		if(IapInited) {
			Log("Controller.Init: success");
			
			listener.OnFinished(PaymentControllerResultCodes.INITIALIZATION_SUCCESS, "");
			return;
		}
		
		// A concurrent Init is rejected, not queued; its listener gets only this in-progress code
		// and is not called when the running job ends.
		if(JobInit != null) {
			LogError("Controller.Init: another job is in progress");
			
			listener.OnFinished(PaymentControllerResultCodes.INITIALIZATION_IS_IN_PROGRESS, "Initialization is already in progress");
			return;
		}

		// The executor receives the new support activity and a finisher that closes it; passing
		// this controller as the result callback routes that activity's results to
		// OnActivityResult.
		if(!SupportActivity.Create(MainActivity, LogsEnabled, new ISupportActivityExecutor() {
			@Override
			public void Execute(
					@NonNull Activity activity, 
					@NonNull ISupportActivityFinisher finisher) {
				
				Log("Controller.Init: creating job");
				
				// The job is built on the support activity, whose activity results are routed back
				// to it through OnActivityResult.
				JobInit = new InitializationJob(activity, LogsEnabled);
				JobInit.Init(new IInitializationJobResultListener() { 
					public void OnFinished(int resultCode, String resultData) {
						IapInited = resultCode == PaymentControllerResultCodes.INITIALIZATION_SUCCESS;
						
						// The job field is cleared before the activity is finished and the
						// listener is called, so a listener that calls Init again is not turned
						// away as in progress.
						JobInit = null;
						finisher.FinishActivity();
						
						Log("Controller.Init: finished");
						
						listener.OnFinished(resultCode, resultData);
					}
				});
			}
		}, this)) {
			LogError("Controller.Init: can't create support activity. Missed manifest declaration?");
			
			listener.OnFinished(PaymentControllerResultCodes.INITIALIZATION_SUPPORT_ACTIVITY_NOT_CREATED, "Support activity was not created");
		}
	}
	
	/**
	 * Results from the support activity go to each job field that is non-null; if an init and a
	 * purchase overlap, both jobs receive the same call.
	 */
	@Override
	public void OnActivityResult(
			int requestCode,
			int resultCode, 
			Intent data) {
		
		if(JobInit != null) JobInit.OnActivityResult(requestCode, resultCode, data);
		if(JobPurchase != null) JobPurchase.OnActivityResult(requestCode, resultCode, data);
	}
	
	public void RequestProductsListOfType(
			@NonNull List<String> productIds, 
			int productType,
			@NonNull IRequestProductsListJobResultListener listener) {

		if(!IapInited) {
			LogError("Controller.RequestProducts: not inited");
			
			listener.OnFinished(
					null, 
					PaymentControllerResultCodes.REQUEST_PRODUCTS_LIST_NOT_INITED, 
					"Controller is not inited");
			return;
		}
		
		// Each call builds a fresh job on the main activity, and no field tracks it, so several
		// requests can overlap.
		RequestProductsListJob job = new RequestProductsListJob(MainActivity, LogsEnabled);
		job.RequestProductsOfType(productIds, productType, listener);
	}

	public void PurchaseProductOfType(
			@NonNull final String productId, 
			final int productType, 
			@NonNull final String developerPayload,
			@NonNull final IPurchaseProductJobResultListener listener) {
		
		if(!IapInited) {
			LogError("Controller.PurchaseProduct: not inited");
			
			// Failure replies carry empty strings, null purchase data and false for the
			// subscription flag.
			listener.OnFinished(
				"", null,
				"", "",
				PaymentControllerResultCodes.PRODUCT_PURCHASE_NOT_INITED, 
				"Controller is not inited",
				false);
			return;
		}
		
		// Only one purchase runs at a time: a second call while one is pending gets this code and
		// does not wait.
		if(JobPurchase != null) {
			LogError("Controller.PurchaseProduct: another job is in progress");
			
			listener.OnFinished(
				"", null,
				"", "",
				PaymentControllerResultCodes.PRODUCT_PURCHASE_ANOTHER_PURCHASE_IN_PROGRESS, 
				"Another purchase is in progress",
				false);
			return;
		}

		if(!SupportActivity.Create(MainActivity, LogsEnabled, new ISupportActivityExecutor() {
			@Override
			public void Execute(
					@NonNull Activity activity, 
					@NonNull ISupportActivityFinisher finisher) {
				
				Log("Controller.PurchaseProduct: creating job");
			
				JobPurchase = new PurchaseProductJob(activity, LogsEnabled);				
				JobPurchase.Purchase(productId, productType, developerPayload, new IPurchaseProductJobResultListener() { 
					public void OnFinished(
							String productId, 
							InAppPurchaseData purchaseData, 
							String purchaseDataSign,
							String purchaseStatus, 
							int resultCode, 
							String resultData,
							boolean isSubscribed) {
						
						// Cleared before finishing and relaying, so the listener can start another
						// purchase straight away.
						JobPurchase = null;
						finisher.FinishActivity();
						
						Log("Controller.PurchaseProduct: finished");
						
						listener.OnFinished(
							productId, purchaseData, 
							purchaseDataSign, purchaseStatus, 
							resultCode, resultData, 
							isSubscribed);
					}
				});
			}
		}, this)) {
			LogError("Controller.PurchaseProduct: can't create support activity. Missed manifest declaration?");
			
			listener.OnFinished(
				"", null,
				"", "",
				PaymentControllerResultCodes.PRODUCT_PURCHASE_SUPPORT_ACTIVITY_NOT_CREATED, 
				"Support activity was not created",
				false);
		}
	}

	/**
	 * Consumes by product id; the overload below takes purchase data instead, behind the same init
	 * guard.
	 */
	public void ConsumeProduct(
			@NonNull String productId, 
			@NonNull IConsumeProductJobResultListener listener) {

		if(!IapInited) {
			LogError("Controller.ConsumeProduct: not inited");
			
			listener.OnFinished(
					PaymentControllerResultCodes.PRODUCT_CONSUME_NOT_INITED, 
					"Controller is not inited");
			return;
		}
		
		ConsumeProductJob job = new ConsumeProductJob(MainActivity, LogsEnabled);
		job.Consume(productId, listener);
	}

	public void ConsumeProduct(
			@NonNull InAppPurchaseData purchaseData,
			@NonNull IConsumeProductJobResultListener listener) {
		
		if(!IapInited) {
			LogError("Controller.ConsumeProduct: not inited");
			
			listener.OnFinished(
					PaymentControllerResultCodes.PRODUCT_CONSUME_NOT_INITED, 
					"Controller is not inited");
			return;
		}
		
		ConsumeProductJob job = new ConsumeProductJob(MainActivity, LogsEnabled);
		job.Consume(purchaseData, listener);
	}
	
	public void RequestProductsToRestoreList(
			@NonNull IRequestProductsToRestoreListJobResultListener listener) {

		if(!IapInited) {
			LogError("Controller.RestoreProductsList: not inited");
			
			// The not-inited reply uses null for both object arguments and zero for both ints.
			listener.OnFinished(
					null, null,
					0, 0, 
					PaymentControllerResultCodes.PRODUCTS_TO_RESTORE_NOT_INITED, 
					"Controller is not inited");
			return;
		}
		
		RequestProductsToRestoreListJob job = new RequestProductsToRestoreListJob(MainActivity, LogsEnabled);
		job.Restore(listener);
	}

	public void CheckSandboxActivation(
			@NonNull ICheckSandboxActivationJobResultListener listener) {

		if(!IapInited) {
			LogError("Controller.CheckSandbox: not inited");
			
			// Both boolean results are false in this not-inited reply, so check the result code
			// before reading them.
			listener.OnFinished(false, false, PaymentControllerResultCodes.SANDBOX_ACTIVATION_NOT_INITED, "Controller is not inited");
			return;
		}
		
		CheckSandboxActivationJob job = new CheckSandboxActivationJob(MainActivity, LogsEnabled);
		job.Check(listener);
	}
}
