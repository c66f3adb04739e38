/*
 * Wraps the Play Store's billing service binder for in-app items. startSetup binds to the service,
 * keeps the binder only if the service reports billing supported, and tells the setup listener
 * once; on failure it unbinds first. Each operation claims the single asyncOp slot in startAsync
 * and frees it in endAsync. Query and consume do their binder calls on a new thread, which returns
 * a Runnable that is posted to the main looper. launchPurchaseFlow holds the slot until
 * handleActivityResult matches its request code. Starting an operation while the slot is held
 * throws IabAsyncInProgressException.
 */
package com.torvador.offical.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play in-app billing (version 3, served by the Play Store app) for in-app items. Query and
 * consume run on a background thread and end just before their listener is called on the main
 * thread; a purchase flow ends in handleActivityResult, or at once if it cannot start. One operation
 * at a time. Signatures are left to the game's server.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * This billing API version is passed on every call, and setup checks it together with INAPP.
     */
    private static final int API = 3;
    private static final String INAPP = "inapp";
    // Google Play's response codes, then the helper's own.
    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3;
    /**
     * These codes are negative, so each of them makes IabResult.isFailure true, and the code tells
     * them apart from the service's own codes.
     */
    private static final int REMOTE_ERROR = -1001, BAD_RESPONSE = -1002, SEND_INTENT_FAILED = -1003,
            UNKNOWN_RESULT = -1004, NO_TOKEN = -1005;

    private final Context context;
    /**
     * Delivers the query, consume and failed-purchase listeners, and a failed bind, on the main
     * thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * It is volatile because runAsync threads read it through billing() while the service
     * callbacks write it.
     */
    private volatile IInAppBillingService service;
    private ServiceConnection connection;
    private OnIabSetupFinishedListener setupListener;
    private boolean debug;
    /**
     * Holds the name of the operation in progress, or null when there is none; only the
     * synchronized startAsync and endAsync touch it.
     */
    private String asyncOp;
    /**
     * purchaseListener is non-null only between a started buy intent and the handleActivityResult
     * call that claims it.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        // The application context lets the binding outlive the activity that made the helper. The
        // fallback covers a context whose getApplicationContext is null.
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // connection also serves as the set-up flag, and nothing clears it. A helper can therefore
        // be set up once only, even after a failed setup.
        if (connection != null)
            throw new IllegalStateException("IabHelper is already set up.");
        setupListener = listener;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // If asInterface gives null, code stays BILLING_UNAVAILABLE and the service is
                // never called.
                IInAppBillingService billing = IInAppBillingService.Stub.asInterface(binder);
                int code = BILLING_UNAVAILABLE;
                try {
                    if (billing != null)
                        code = billing.isBillingSupported(API, context.getPackageName(), INAPP);
                } catch (RemoteException | RuntimeException e) {
                    code = REMOTE_ERROR;
                }
                // Only a supported service is kept. Otherwise billing() keeps throwing, and
                // setupFinished unbinds.
                if (code == OK)
                    service = billing;
                setupFinished(code);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, every call fails through billing() with REMOTE_ERROR until
                // onServiceConnected sets service again.
                service = null;
            }
        };
        // Binding needs an explicit package, because Android rejects implicit intents for
        // bindService on newer versions.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        boolean bound = false;
        try {
            // A SecurityException here is treated the same as a bind that returned false.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException ignored) {
        }
        // The result is posted rather than called, so the listener never runs inside startSetup
        // itself.
        if (!bound)
            main.post(() -> setupFinished(BILLING_UNAVAILABLE));
    }

    private void setupFinished(int code) {
        // Every non-zero code, REMOTE_ERROR included, gets the same message, and only the code
        // tells them apart.
        IabResult result = new IabResult(code, code == OK ? "Setup successful." : "Billing unavailable.");
        log("Setup finished: " + result);
        OnIabSetupFinishedListener listener = setupListener;
        setupListener = null; // told once, not again on reconnection
        if (listener == null)
            return;
        // Unbinding comes before the listener call, so the listener already sees the helper
        // disconnected.
        if (result.isFailure())
            unbind();
        listener.onIabSetupFinished(result);
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        runAsync("refresh inventory", () -> {
            // Purchases from every page collect in this inventory. The listener gets it only if
            // all pages succeed, and gets null otherwise.
            Inventory inventory = new Inventory();
            IabResult result = queryPurchases(inventory);
            Inventory found = result.isSuccess() ? inventory : null;
            return () -> listener.onQueryInventoryFinished(result, found);
        });
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        // A single purchase goes through the list path with only the one-purchase listener set.
        consume(Collections.singletonList(purchase), listener, null);
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        // The list is copied, so later changes to the caller's list cannot reach the background
        // loop or the list passed back.
        consume(new ArrayList<>(purchases), null, listener);
    }

    /** extraData is the developer payload. If the flow cannot start, the listener hears so via the main thread. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // The slot is claimed first, so a second flow started before this one ends throws instead
        // of overwriting purchaseListener.
        startAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle bundle = billing().getBuyIntent(API, context.getPackageName(), sku, INAPP, extraData);
            int code = responseCode(bundle);
            // The intent is read only when the code is OK. An OK bundle without an intent becomes
            // BAD_RESPONSE below.
            PendingIntent buy = code == OK ? bundle.getParcelable("BUY_INTENT") : null;
            if (buy != null) {
                // These fields are set only once a buy intent is about to start, and they are what
                // lets handleActivityResult claim the result.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(buy.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            // For example, a non-zero code such as 7 from Google Play is passed on as 7, while
            // code 0 with no intent becomes BAD_RESPONSE, which is -1002.
            failure = new IabResult(code == OK ? BAD_RESPONSE : code, "Unable to buy item " + sku + ".");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(SEND_INTENT_FAILED, "Failed to send buy intent: " + e.getMessage());
        } catch (RemoteException | RuntimeException e) {
            // This includes billing() throwing when the service is not connected, which gives
            // REMOTE_ERROR.
            failure = error(e);
        }
        // On any failure the flow is over. The listener is forgotten and the slot freed before the
        // failure is posted, so the listener may start another operation.
        purchaseListener = null;
        endAsync();
        final IabResult result = failure;
        main.post(() -> listener.onIabPurchaseFinished(result, null));
    }

    /** Tells the purchase flow's listener (on this thread); false if the result is not the flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or that arrive with no flow pending, are left for
        // other handlers.
        if (purchaseListener == null || requestCode != purchaseRequestCode)
            return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared and the slot freed before parsing, so the flow ends whatever the
        // result is.
        purchaseListener = null;
        endAsync();
        // A missing intent or missing extras is read as an empty bundle. Its absent RESPONSE_CODE
        // counts as OK, and it then fails on the missing json as BAD_RESPONSE.
        Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
        int code = responseCode(extras);
        String json = extras.getString("INAPP_PURCHASE_DATA"), signature = extras.getString("INAPP_DATA_SIGNATURE");
        IabResult result;
        Purchase purchase = null;
        // The order of checks is the activity result first, then Google Play's code, then the
        // data. For example, RESULT_CANCELED wins over any bundle, and RESULT_OK with
        // RESPONSE_CODE 1 gives USER_CANCELED through the code check.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(USER_CANCELED, "Purchase canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(UNKNOWN_RESULT, "Unknown purchase result code: " + resultCode);
        } else if (code != OK) {
            result = new IabResult(code, "Purchase failed.");
        } else if (json == null || signature == null) {
            result = new IabResult(BAD_RESPONSE, "Purchase data or signature missing.");
        } else {
            try {
                // The json and signature are kept unverified. Json that does not parse gives
                // BAD_RESPONSE through error.
                purchase = new Purchase(json, signature);
                result = new IabResult(OK, "Purchase successful.");
            } catch (JSONException e) {
                result = error(e);
            }
        }
        log("Purchase finished: " + result);
        // Unlike the posted listeners, this one runs on the thread that delivered the activity
        // result.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    private void consume(final List<Purchase> purchases, final OnConsumeFinishedListener one,
                         final OnConsumeMultiFinishedListener all) throws IabAsyncInProgressException {
        runAsync("consume", () -> {
            List<IabResult> results = new ArrayList<>();
            // Purchases are consumed one after another, and a failure is recorded without stopping
            // the loop. Results therefore line up index for index with purchases.
            for (Purchase purchase : purchases)
                results.add(consume(purchase));
            return () -> {
                // The public methods set only one of the two listeners. The single form reads
                // index 0, which its singleton list always has.
                if (one != null)
                    one.onConsumeFinished(purchases.get(0), results.get(0));
                if (all != null)
                    all.onConsumeMultiFinished(purchases, results);
            };
        });
    }

    private IabResult consume(Purchase purchase) {
        // A null purchase, or a purchaseToken missing from its json (optString gives an empty
        // string), is reported as NO_TOKEN without calling the service.
        if (purchase == null || TextUtils.isEmpty(purchase.token))
            return new IabResult(NO_TOKEN, "No purchase token to consume.");
        try {
            int code = billing().consumePurchase(API, context.getPackageName(), purchase.token);
            return new IabResult(code, (code == OK ? "Consumed " : "Error consuming ") + purchase.sku + ".");
        } catch (RemoteException | RuntimeException e) {
            return error(e);
        }
    }

    private IabResult queryPurchases(Inventory inventory) {
        // Null asks for the first page. Each later request passes the previous reply's token, and
        // the loop stops when a reply has none.
        String continuation = null;
        try {
            do {
                Bundle bundle = billing().getPurchases(API, context.getPackageName(), INAPP, continuation);
                int code = responseCode(bundle);
                if (code != OK)
                    return new IabResult(code, "Error refreshing inventory.");
                List<String> data = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The two lists pair up by index, so a missing list or a size mismatch fails the
                // whole query.
                if (data == null || signatures == null || data.size() != signatures.size())
                    return new IabResult(BAD_RESPONSE, "Bad purchase lists.");
                for (int i = 0; i < data.size(); i++)
                    inventory.add(new Purchase(data.get(i), signatures.get(i)));
                continuation = bundle.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continuation));
        } catch (JSONException | RemoteException | RuntimeException e) {
            return error(e);
        }
        return new IabResult(OK, "Inventory refreshed.");
    }

    private interface Work {
        Runnable run(); // in the background; returns the listener call for the main thread
    }

    private void runAsync(String operation, final Work work) throws IabAsyncInProgressException {
        startAsync(operation);
        // A new thread runs each operation, and the asyncOp slot keeps it to one at a time.
        new Thread(() -> {
            Runnable callback = work.run();
            main.post(() -> {
                // endAsync runs before the listener, so the listener can start the next operation
                // without IabAsyncInProgressException.
                endAsync();
                callback.run();
            });
        }, TAG).start();
    }

    private synchronized void startAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOp != null)
            throw new IabAsyncInProgressException("Can't start " + operation + " because " + asyncOp + " is in progress.");
        asyncOp = operation;
        log("Starting " + operation);
    }

    private synchronized void endAsync() {
        log("Ending " + asyncOp);
        asyncOp = null;
    }

    private void unbind() {
        service = null;
        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound,
            // such as after a failed bindService, and that exception is ignored here.
            context.unbindService(connection);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /** RESPONSE_CODE of a billing bundle; Google Play leaves it out when all is well. */
    private static int responseCode(Bundle bundle) {
        if (bundle == null)
            return BAD_RESPONSE;
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null)
            return OK;
        // A code that is present but not a number counts as BAD_RESPONSE.
        return code instanceof Number ? ((Number) code).intValue() : BAD_RESPONSE;
    }

    private IInAppBillingService billing() throws RemoteException {
        IInAppBillingService billing = service;
        // This is thrown as RemoteException so that each caller's existing catch turns it into
        // REMOTE_ERROR.
        if (billing == null)
            throw new RemoteException("Billing service not connected.");
        return billing;
    }

    /** Bad purchase data (JSONException) or a failed call to the billing service. */
    private static IabResult error(Exception e) {
        return new IabResult(e instanceof JSONException ? BAD_RESPONSE : REMOTE_ERROR, "Billing error: " + e);
    }

    private void log(String message) {
        if (debug)
            Log.d(TAG, message);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
