/*
 * Exercises the Huawei payment controller, which runs each store operation inside a
 * SupportActivity that it starts from the main activity. The helpers create that activity from the
 * recorded start intent, run the looper so the posted work happens, and answer any screen it
 * opened for a result. Every callback pushes its arguments into results, so each test reads
 * last(). Error codes are grouped by operation: 11xx for products, 12xx for purchase, 13xx for
 * consume, 14xx for restore and 15xx for sandbox. IapClient is a static fake that is reset before
 * every test.
 */
package com.renririo.huawei.payments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.renririo.huawei.payments.support.ISupportActivityExecutor;
import com.renririo.huawei.payments.support.SupportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RenririoHuaweiPaymentControllerTest {
    private Activity main;
    private RenririoHuaweiPaymentController controller;
    /**
     * Holds one argument array per callback, in the order the callbacks ran.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() {
        IapClient.reset();
        IapClient.catalogue.add(new ProductInfo("coins", 0, "0.99"));
        IapClient.catalogue.add(new ProductInfo("vip", 1, "4.99"));
        main = Robolectric.buildActivity(Activity.class).setup().get();
        // The catalogue holds "coins" as type 0 and "vip" as type 1, so type filtering can be
        // checked.
        controller = new RenririoHuaweiPaymentController(main);
    }

    private void record(Object... result) {
        results.add(result);
    }

    private Object[] last() {
        return results.get(results.size() - 1);
    }

    /**
     * Runs every task posted to the main looper, which includes the work started in the support
     * activity.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the SupportActivity the controller asked Android to start. */
    private SupportActivity support() {
        // Takes the start request that the controller made on the main activity, asserts it
        // targets SupportActivity, and creates only that one.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SupportActivity.class, started).create().get();
    }

    /** The screen the support activity started for a result answers with data, as the user leaves it. */
    private static void answer(SupportActivity support, String action, Intent data) {
        IntentForResult screen = shadowOf(support).getNextStartedActivityForResult();
        assertEquals(action, screen.intent.getAction());
        // When no data is given, the request intent is sent back as the result data.
        shadowOf(support).receiveResult(screen.intent, Activity.RESULT_OK, data == null ? screen.intent : data);
        assertTrue(support.isFinishing());
    }

    private void init() {
        // Init only starts the support activity, so the result arrives after the activity is
        // created and the looper has run.
        controller.Init((code, message) -> record(code));
        support();
        idle();
        assertEquals(0, last()[0]);
    }

    /** Runs a purchase through the payment screen; returns {data string, data, signature, payload, code}. */
    private Object[] purchase(String productId, String payload) {
        controller.PurchaseProductOfType(productId, 0, payload,
                (dataString, data, signature, devPayload, code, message, simple) -> record(dataString, data, signature, devPayload, code));
        SupportActivity support = support();
        idle();
        answer(support, IapClient.ACTION_PAY, null);
        return last();
    }

    @Test
    public void initRunsInSupportActivityOnce() {
        controller.Init((code, message) -> record("first", code));
        controller.Init((code, message) -> record("early", code)); // before Android creates the activity
        // A second Init before Android has created the support activity is refused at once with
        // 1008.
        assertArrayEquals(new Object[] {"early", 1008}, last());
        SupportActivity support = support();
        controller.Init((code, message) -> record("second", code));
        // Once the activity exists and the first Init is still running, another call gets 1007.
        assertArrayEquals(new Object[] {"second", 1007}, last());
        idle();
        assertArrayEquals(new Object[] {"first", 0}, last());
        assertTrue(support.isFinishing());

        controller.Init((code, message) -> record("inited", code));
        // After a successful init, later Init calls answer 0 at once and start no activity.
        assertArrayEquals(new Object[] {"inited", 0}, last());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void initSignsInWhenNotSignedIn() {
        // Makes the environment check fail with this code, which leads the controller to open the
        // sign-in screen.
        IapClient.envNotReadyCode = 60050;
        controller.Init((code, message) -> record(code));
        SupportActivity support = support();
        idle();
        answer(support, IapClient.ACTION_SIGN_IN, new Intent());
        // A sign-in result without a returnCode counts as failure (1002), and the controller stays
        // uninitialized.
        assertEquals(1002, last()[0]);
        controller.RequestProductsListOfType(Arrays.asList("coins"), 0, (products, code, message) -> record(code));
        // Because init failed, the product request is refused with the not-initialized code 1104.
        assertEquals(1104, last()[0]);

        controller.Init((code, message) -> record(code));
        support = support();
        idle();
        // A returnCode of 0 completes the sign-in, and Init reports success.
        answer(support, IapClient.ACTION_SIGN_IN, new Intent().putExtra("returnCode", 0));
        assertEquals(0, last()[0]);
    }

    @Test
    public void callsBeforeInitAreRefused() throws Exception {
        controller.RequestProductsListOfType(Arrays.asList("coins"), 0, (products, code, message) -> record(products, code));
        controller.PurchaseProductOfType("coins", 0, "p", (s, data, sig, payload, code, message, simple) -> record(data, code));
        controller.ConsumeProduct("token", (code, message) -> record(null, code));
        controller.ConsumeProduct(new InAppPurchaseData("{\"purchaseToken\":\"t\"}"), (code, message) -> record(null, code));
        controller.RequestProductsToRestoreList((products, signatures, a, b, code, message) -> record(products, code));
        controller.CheckSandboxActivation((user, apk, code, message) -> record(null, code));
        idle();
        // Each operation has its own refusal code, and both ConsumeProduct overloads share 1303.
        int[] expected = {1104, 1208, 1303, 1303, 1405, 1503};
        for (int i = 0; i < expected.length; i++) {
            assertArrayEquals(new Object[] {null, expected[i]}, results.get(i));
        }
        assertEquals(6, results.size());
        // A refused call never reaches the store and never opens a support activity.
        assertTrue(IapClient.requests.isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void supportActivityClosedWithBackLetsNextCreateStart() {
        // This executor never calls the finisher, so the activity stays open until the user leaves
        // it.
        ISupportActivityExecutor waiting = (activity, finisher) -> { };
        assertTrue(SupportActivity.Create(main, false, waiting, null));
        ActivityController<SupportActivity> screen =
                Robolectric.buildActivity(SupportActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Only one support activity may be alive at a time, so a second Create returns false.
        assertFalse(SupportActivity.Create(main, false, waiting, null));
        screen.get().onBackPressed();
        // Going back and destroying the activity frees the slot, so the next Create succeeds.
        screen.pause().stop().destroy();

        assertTrue(SupportActivity.Create(main, false, (activity, finisher) -> finisher.FinishActivity(), null));
        assertTrue(support().isFinishing());
    }

    @Test
    public void requestProductsOfType() {
        init();
        controller.RequestProductsListOfType(Arrays.asList("coins", "vip"), 0, (products, code, message) -> record(products, code));
        idle();
        List<?> products = (List<?>) last()[0];
        // Only coins matches type 0; vip is type 1 and is left out.
        assertEquals(1, products.size());
        assertEquals("coins", ((ProductInfo) products.get(0)).getProductId());
        assertEquals(0, last()[1]);

        controller.RequestProductsListOfType(Arrays.asList("coins"), 5, (products2, code, message) -> record(products2, code));
        // An unsupported type is refused with 1101 at once, with no looper run and no activity.
        assertArrayEquals(new Object[] {null, 1101}, last());
    }

    @Test
    public void purchaseIsUnpaidUnlessSetOneAtATime() {
        init();
        controller.PurchaseProductOfType("coins", 0, "p1",
                (s, data, sig, payload, code, message, simple) -> record(s, data, sig, payload, code));
        controller.PurchaseProductOfType("coins", 0, "p0", (s, data, sig, payload, code, message, simple) -> record(code));
        // A purchase made before the activity is created gets 1213, which differs from the
        // in-progress refusal below.
        assertArrayEquals(new Object[] {1213}, last()); // before Android creates the activity: not a cancel
        SupportActivity support = support();
        controller.PurchaseProductOfType("coins", 0, "p2", (s, data, sig, payload, code, message, simple) -> record(code));
        assertArrayEquals(new Object[] {1209}, last());
        idle();
        answer(support, IapClient.ACTION_PAY, null);
        // Unless the store is set to let the purchase through, the payment screen's result is
        // unpaid (1210), with an empty data string and signature but the payload kept.
        assertArrayEquals(new Object[] {"", null, "", "p1", 1210}, last());

        IapClient.setPurchaseGoesThrough("coins");
        Object[] paid = purchase("coins", "p3");
        // A paid result carries the store's stored data string and signature, and a parsed
        // purchase whose state is 0.
        assertEquals(IapClient.ownedPurchaseData.get(0), paid[0]);
        InAppPurchaseData data = (InAppPurchaseData) paid[1];
        assertEquals("coins", data.getProductId());
        assertEquals(0, data.getPurchaseState());
        assertEquals(IapClient.ownedSignatures.get(0), paid[2]);
        assertArrayEquals(new Object[] {"p3", 0}, Arrays.copyOfRange(paid, 3, 5));

        controller.PurchaseProductOfType("gems", 0, "p4", (s, d, sig, payload, code, message, simple) -> record(code));
        support = support();
        idle();
        // An unknown product fails with 1202 after the activity starts, and the activity finishes
        // without opening a payment screen.
        assertArrayEquals(new Object[] {1202}, last());
        assertTrue(support.isFinishing());
    }

    @Test
    public void consumeRestoreAndSandbox() {
        init();
        IapClient.setPurchaseGoesThrough("coins");
        Object[] paid = purchase("coins", "p");
        // Adds one purchased entry, one entry with purchase state 1, and one unparseable entry to
        // the bought coins.
        String[][] owned = {{"{\"purchaseToken\":\"t2\",\"purchaseState\":0}", "s2"},
                {"{\"purchaseToken\":\"t3\",\"purchaseState\":1}", "s3"}, {"not json", "s4"}};
        for (String[] entry : owned) {
            IapClient.ownedPurchaseData.add(entry[0]);
            IapClient.ownedSignatures.add(entry[1]);
        }

        controller.RequestProductsToRestoreList((products, signatures, notPaid, notParsed, code, message) ->
                record(products.size(), signatures, notPaid, notParsed, code));
        idle();
        // Restore returns the two purchased entries with their signatures, and counts 1 unpaid and
        // 1 unparseable entry without failing.
        assertArrayEquals(new Object[] {2, Arrays.asList(paid[2], "s2"), 1, 1, 0}, last());

        controller.ConsumeProduct((InAppPurchaseData) paid[1], (code, message) -> record(code));
        idle();
        assertEquals(0, last()[0]);
        for (int i = 0; i < 2; i++) {
            controller.ConsumeProduct("t2", (code, message) -> record(code));
            idle();
            // The first consume of t2 succeeds, and the second gets 1301 because the store no
            // longer owns it.
            assertEquals(i == 0 ? 0 : 1301, last()[0]);
        }
        controller.RequestProductsToRestoreList((products, signatures, notPaid, notParsed, code, message) ->
                record(products.size(), notPaid, notParsed, code));
        idle();
        // After both consumes, no restorable products are left, while the unpaid and unparseable
        // entries are still counted.
        assertArrayEquals(new Object[] {0, 1, 1, 0}, last());

        IapClient.sandboxApk = true;
        controller.CheckSandboxActivation((user, apk, code, message) -> record(user, apk, code));
        idle();
        // The first two values are the sandbox user flag (false) and the sandbox APK flag (true).
        assertArrayEquals(new Object[] {false, true, 0}, last());
    }
}
