// Stand-in for HMS IAP's client (HMS Core and AppGallery's payment service are absent here): the store's
// side kept in static fields. The catalogue and the owned purchases are what a test or run puts there;
// the payment screen answers unpaid (60000, cancelled) unless a test's own call set the product's
// purchase to go through, which then becomes an owned purchase with signed purchase data.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.IsSandboxActivatedReq;
import com.huawei.hms.iap.entity.IsSandboxActivatedResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class IapClient {
    public static final String ACTION_PAY = "com.huawei.hms.iap.standin.PAY";
    public static final String ACTION_SIGN_IN = "com.huawei.hms.iap.standin.SIGN_IN";

    /** Products on sale; a test or run fills it. */
    public static final List<ProductInfo> catalogue = Collections.synchronizedList(new ArrayList<ProductInfo>());
    /** What the user owns: purchase data JSON and its signature, index for index. */
    public static final List<String> ownedPurchaseData = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> ownedSignatures = Collections.synchronizedList(new ArrayList<String>());
    /** Every request given to a client, oldest first. */
    public static final List<Object> requests = Collections.synchronizedList(new ArrayList<Object>());
    /** 0: the environment is ready; else isEnvReady fails with this code (60050, not signed in, offers sign-in). */
    public static int envNotReadyCode = 0;
    public static boolean sandboxUser = false;
    public static boolean sandboxApk = false;
    /** Signs purchase data; made on first use. */
    public static KeyPair signingKeys;

    /** Products whose next payment goes through; only setPurchaseGoesThrough adds to it. */
    private static final List<String> paidProducts = Collections.synchronizedList(new ArrayList<String>());

    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    /** A test's own call: the next payment for this product goes through. */
    public static void setPurchaseGoesThrough(String productId) {
        paidProducts.add(productId);
    }

    public static void reset() {
        catalogue.clear();
        ownedPurchaseData.clear();
        ownedSignatures.clear();
        requests.clear();
        paidProducts.clear();
        envNotReadyCode = 0;
        sandboxUser = false;
        sandboxApk = false;
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        if (envNotReadyCode == 0) return Task.forResult(new IsEnvReadyResult());
        Intent signIn = envNotReadyCode == 60050 ? new Intent(ACTION_SIGN_IN) : null;
        return Task.forException(new IapApiException(new Status(envNotReadyCode, "Environment not ready", signIn)));
    }

    public Task<IsSandboxActivatedResult> isSandboxActivated(IsSandboxActivatedReq req) {
        requests.add(req);
        return Task.forResult(new IsSandboxActivatedResult(sandboxUser, sandboxApk));
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        requests.add(req);
        List<ProductInfo> found = new ArrayList<>();
        synchronized (catalogue) {
            for (ProductInfo info : catalogue) {
                if (info.getPriceType() == req.getPriceType() && req.getProductIds().contains(info.getProductId())) found.add(info);
            }
        }
        return Task.forResult(new ProductInfoResult(found));
    }

    /** A product on sale gets the payment screen as the status's resolution; another fails with 60003. */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        requests.add(req);
        boolean onSale = false;
        synchronized (catalogue) {
            for (ProductInfo info : catalogue) {
                onSale |= info.getPriceType() == req.getPriceType() && info.getProductId().equals(req.getProductId());
            }
        }
        if (!onSale) {
            return Task.forException(new IapApiException(new Status(60003, "Product not on sale: " + req.getProductId(), null)));
        }
        Intent pay = new Intent(ACTION_PAY)
                .putExtra("productId", req.getProductId())
                .putExtra("priceType", req.getPriceType())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.forResult(new PurchaseIntentResult(new Status(0, "Success", pay)));
    }

    /** Reads the payment screen's returned intent: unpaid unless its product's purchase was set to go through. */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        String productId = data.getStringExtra("productId");
        if (productId == null || !paidProducts.remove(productId)) {
            return new PurchaseResultInfo(60000, null, null);
        }
        try {
            String purchaseData = new JSONObject()
                    .put("productId", productId)
                    .put("kind", data.getIntExtra("priceType", 0))
                    .put("orderId", UUID.randomUUID().toString())
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", data.getStringExtra("developerPayload"))
                    .toString();
            String signature = sign(purchaseData);
            synchronized (ownedPurchaseData) {
                ownedPurchaseData.add(purchaseData);
                ownedSignatures.add(signature);
            }
            return new PurchaseResultInfo(0, purchaseData, signature);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** All owned purchases, whatever price type is asked. */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        requests.add(req);
        synchronized (ownedPurchaseData) {
            return Task.forResult(new OwnedPurchasesResult(new ArrayList<>(ownedPurchaseData), new ArrayList<>(ownedSignatures)));
        }
    }

    /** Removes the owned purchase with this token; an unknown token fails with 60052 (not owned). */
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        requests.add(req);
        synchronized (ownedPurchaseData) {
            for (int i = 0; i < ownedPurchaseData.size(); i++) {
                String token;
                try {
                    token = new InAppPurchaseData(ownedPurchaseData.get(i)).getPurchaseToken();
                } catch (Exception e) {
                    continue;
                }
                if (token.equals(req.getPurchaseToken())) {
                    ownedPurchaseData.remove(i);
                    ownedSignatures.remove(i);
                    return Task.forResult(new ConsumeOwnedPurchaseResult());
                }
            }
        }
        return Task.forException(new IapApiException(new Status(60052, "Product not owned", null)));
    }

    private static synchronized String sign(String data) throws Exception {
        if (signingKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signingKeys = generator.generateKeyPair();
        }
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(signingKeys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }
}
