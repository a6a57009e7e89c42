/*
 * Wraps the Play Billing client to sell one-time in-app products, keep a set of owned product IDs
 * and report each purchase outcome to a listener as an integer code. startSetup builds and
 * connects the client; on success it runs queryPurchaseHistory, which then calls queryOwned, which
 * rebuilds the owned set from signature-verified purchases and sets the initialized flag.
 * startKakinKanriYes and startKakinKanriNo store the SKU, mode and listener in shared fields, then
 * _startPurchase fetches product details and launches the billing flow on the UI thread. Results
 * come back through onPurchasesUpdated and _handlePurchase, which consume or acknowledge before
 * calling back. startSetup must run first, because the client and activity stay null until then.
 */
package com.prirolia.waochi.lib.purchase.google;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.devicebridge.PurchaseListener;
import com.prirolia.waochi.lib.devicebridge.RestoreListener;
import com.prirolia.waochi.lib.purchase.PurchaseManagerAdapter;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Registers itself as the PurchasesUpdatedListener of its own BillingClient in startSetup, so
 * every purchase result from the billing flow arrives in onPurchasesUpdated.
 */
public class GooglePlayPurchaseManager extends PurchaseManagerAdapter implements PurchasesUpdatedListener {
    //region 既存使いまわし外部公開用定数
    public final int RC_REQUEST = 10001;

    /**
     * _currentPurchaseMode starts here; in this mode _handlePurchase acknowledges an
     * unacknowledged purchase, because only KANRI_NO selects the consume path.
     */
    public final int PURCHASE_MODE_NONE = 0;
    /**
     * In this mode purchases are acknowledged, not consumed, and the current SKU is added to
     * _restoreSkulist.
     */
    public final int PURCHASE_MODE_KANRI_YES = 1;
    /**
     * In this mode unacknowledged purchases are consumed, and _handlePurchase never adds their SKU
     * to _restoreSkulist.
     */
    public final int PURCHASE_MODE_KANRI_NO = 2;

    //endregion

    private boolean  _consumeFlag ;                  //プロダクトを消費するかしないか。
    /**
     * Base64 text of an X.509-encoded RSA public key; while it is null or empty, _verifyPurchase
     * rejects every purchase.
     */
    private String _base64PublicKey;

    /**
     * The start methods set this and _handlePurchase reads it when a result arrives; nothing
     * resets it, so each result is handled in the mode of the most recent start call.
     */
    private int _currentPurchaseMode = PURCHASE_MODE_NONE;
    /**
     * restore sets this back to false, so a purchase started during a restore gets code 1 until
     * queryOwned succeeds again.
     */
    private boolean _isbillingClientInitOk = false;       //初期化完了（所持商品の取得に成功した場合のみtrue）


    /**
     * Stays null until startSetup; the start methods post work through it and _startPurchase
     * launches the billing flow with it.
     */
    private Activity _mActivity = null;
    /**
     * startSetup builds this with this class as the purchase listener; onDestroy ends its
     * connection and sets it to null.
     */
    private BillingClient _billingClient = null;


    /**
     * Each start call replaces this; _purchaseCallback only logs when it is null, for example for
     * a result that arrives before any purchase was started.
     */
    private PurchaseListener _purchaseListener = null;               //購入結果コールバック

    /**
     * The consume and acknowledge callbacks compare each purchase's product IDs with this, and
     * _startPurchase uses it to pick the matching ProductDetails.
     */
    private String _currentSku = null;                               //購入中の商品SKU

    /**
     * queryOwned rebuilds this from verified PURCHASED purchases and _addCurrentSku adds to it;
     * getRestoreSkuList hands out this same set object.
     */
    private HashSet<String> _restoreSkulist     = new HashSet<String>();   //SKUリスト（全ＳＫＵリスト ⇒ リストア用）
    /**
     * startSetup replaces this set and the next one only when its argument for that set is
     * non-null.
     */
    private HashSet<String> _kanriYesSkulist    = new HashSet<String>();   //SKUリスト（管理ＹＥＳ用）
    private HashSet<String> _kanriNoSkulist     = new HashSet<String>();   //SKUリスト（管理ＮＯ用）

    /**
     * Each start call resets this to empty; afterwards it holds toString() of the last callback
     * that carried a Purchase.
     */
    private String _purchaseString              = "";       // 購入結果格納用（Purchase全部の文字列）
    /**
     * restore sets this; restoreCallback and each start call clear it, so a restore cut short by a
     * purchase start never calls its listener.
     */
    private boolean _restoreflg = false;                    //リストア中


    /**
     * restoreCallback calls this at most once for each restore, guarded by _restoreflg.
     */
    private RestoreListener _restoreListener = null;



    //region 外部からアクセスする初期化

    /// <summary>
    /// SKUリストリストア
    /// </summary>
    @Override
    public void restore(RestoreListener listener) {
        // Cleared first so that _startPurchase refuses purchases with code 1 until queryOwned has
        // rebuilt the owned set.
        _isbillingClientInitOk = false;
        _restoreflg = true;

        // A new set object replaces the old one, so a set returned earlier by getRestoreSkuList
        // keeps its old contents.
        _restoreSkulist = new HashSet<String>();
        _restoreListener = listener;

        // Runs the history query and then queryOwned, which finishes by calling restoreCallback
        // and so this listener.
        queryPurchaseHistory();
    }

    /// <summary>
    /// ＳＫＵリスト復元コールバック
    /// </summary>
    @Override
    public void restoreCallback() {
        // queryOwned calls this after every query, including the one from startSetup; the flag
        // makes the listener fire only when a restore is pending.
        if (_restoreflg) {
            _restoreflg = false;                  //連射防止

            _restoreListener.restoreCallback();
        }
    }

    //endregion

    @Override
    public void startSetup(Activity activity, String base64PublicKey, HashSet<String> kanriYesSkulist, HashSet<String> kanriNoSkulist, boolean consumeFlag) {
        LogD("Creating BillingClient.");
        _mActivity = activity;
        _base64PublicKey = base64PublicKey;
        _consumeFlag = consumeFlag;

        //リスト設定
        if(kanriYesSkulist!= null){
            // A null argument keeps the empty set from field initialization.
            _kanriYesSkulist = kanriYesSkulist;
        }
        if(kanriNoSkulist!= null){
            _kanriNoSkulist = kanriNoSkulist;
        }

        // Enabling pending one-time purchases means a purchase can arrive in PENDING state, which
        // _handlePurchase reports with code 6.
        _billingClient = BillingClient.newBuilder(activity).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();
        // The connection is asynchronous: startSetup returns before setup finishes, and
        // isInitialized stays false until queryOwned succeeds.
        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int response = billingResult.getResponseCode();
                if (response == BillingClient.BillingResponseCode.OK) {
                    // A successful connection starts the history and owned-purchase queries that
                    // fill _restoreSkulist and set the initialized flag.
                    queryPurchaseHistory();     //リストア
                }else{
                    // On failure the code is only logged; _isbillingClientInitOk stays false, so
                    // any purchase attempt reports code 1.
                    showResponseCode(response);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void startKakinKanriYes(final String sku , final PurchaseListener listener) {

        // The fields are set on the caller's thread before the post, so _startPurchase on the UI
        // thread and the later callbacks read this SKU, mode and listener.
        _purchaseString = "";           //購入情報初期化
        _currentPurchaseMode = PURCHASE_MODE_KANRI_YES;
        _currentSku = sku;
        _purchaseListener = listener;
        // Clearing the restore flag means a restore still in flight will not call its listener.
        _restoreflg = false;

        // Posted to the activity's UI thread, so this method returns at once and _startPurchase
        // runs later there.
        _mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                _startPurchase();
            }
        });
    }

    /**
     * Same as startKakinKanriYes except for the mode, which makes _handlePurchase consume the
     * purchase instead of acknowledging it.
     */
    @Override
    public void startKakinKanriNo(String sku , PurchaseListener listener) {

        _purchaseString = "";           //購入情報初期化
        _currentPurchaseMode = PURCHASE_MODE_KANRI_NO;
        _currentSku = sku;
        _purchaseListener = listener;
        _restoreflg = false;

        _mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                _startPurchase();
            }
        });
    }

    @Override
    public HashSet<String> getRestoreSkuList() {
        // Returns the live set, so later queries and purchases change what the caller holds, until
        // restore replaces the object.
        return _restoreSkulist;
    }


    @Override
    public String getCurrentSku() {
        // Returns the SKU of the latest start call; it stays set after that purchase finishes.
        return _currentSku;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int response = billingResult.getResponseCode();
        // On OK each purchase in the list goes through _handlePurchase, so one update can report
        // several times.
        if (response == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                _handlePurchase(purchase);
            }
        } else if (response == BillingClient.BillingResponseCode.USER_CANCELED) {
            // ユーザーキャンセルは5で通知する。
            _purchaseCallback(5, null);

        } else if (response == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // 購入済みの商品なので、ＳＫＵリストに追加して4で通知する。
            _addCurrentSku();
            _purchaseCallback(4, null);

        } else if (response == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                || response == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            // Google Play に接続できない時。
            _purchaseCallback(3, null);

        } else if (response == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            // 要求された機能がサポートされていない時。
            _purchaseCallback(3, null);

        } else if (response == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            // 購入しようとした商品が発見できない時。
            _purchaseCallback(3, null);

        } else if (response == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            // DEVELOPER_ERROR, ERROR and every other failure branch here report 3, so the listener
            // cannot tell these response codes apart.
            _purchaseCallback(3, null);

        } else if (response == BillingClient.BillingResponseCode.ERROR) {
            _purchaseCallback(3, null);

        } else if (response == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            // 課金が利用できない場合
            _purchaseCallback(3, null);

        } else if (response == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            // 所持していない商品
            _purchaseCallback(3, null);

        } else {
            // 上記以外のケース
            _purchaseCallback(3, null);
        }
    }

    /// <summary>
    /// 購入結果を処理する
    /// </summary>
    void _handlePurchase(final Purchase purchase) {
        // A null or unverified purchase falls to the final else and reports 3, passing the same
        // possibly null purchase.
        if (purchase != null && _verifyPurchase(purchase)) {

            List<String> purchaseSkuList = purchase.getProducts();

            //＋＋購入状態チェック＋＋
            int purchaseState = purchase.getPurchaseState();
            // Only PURCHASED goes on to consume or acknowledge; PENDING reports 6 and any other
            // state reports 3.
            if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                //＋＋承認状態チェック＋＋
                if (purchase.isAcknowledged() == false) {

                    // Only KANRI_NO consumes; NONE and KANRI_YES both take the acknowledge path.
                    if(_currentPurchaseMode == PURCHASE_MODE_KANRI_NO) {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        // The result arrives asynchronously, so the callback compares against
                        // _currentSku as it is then, which a later start call may have changed.
                        _billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {

                            // An anonymous class takes no constructor arguments, so setParams
                            // stores the purchase here and returns the listener itself for use in
                            // the call.
                            private Purchase _purchase;

                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String outToken)
                            {
                                // Reports at most once: the first product ID equal to _currentSku
                                // reports 0 on OK or 3 otherwise and breaks; if none matches,
                                // nothing is reported.
                                for(String sku : _purchase.getProducts()){
                                    if(sku.equals(_currentSku) == false){
                                        continue;
                                    }

                                    //購入した商品ＩＤがカレントＩＤの場合はコールバック処理を行う。
                                    //そうでない場合はスキップする。
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // A consumed purchase is reported as complete but is not
                                        // added to _restoreSkulist.
                                        _purchaseCallback(0, _purchase);
                                    }else{
                                        //＊＊＊＊＊＊＊＊＊＊＊購入失敗＊＊＊＊＊＊＊＊＊＊＊
                                        _purchaseCallback(3, _purchase);
                                    }
                                    break;
                                }
                            }

                            public ConsumeResponseListener setParams(Purchase purchase) {
                                this._purchase = purchase;
                                return this;
                            }
                        }.setParams(purchase));
                    }
                    else {

                        // 購入承認がまだ行われていない場合、承認を行う
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        // Acknowledgement keeps a non-consumed purchase owned; the result is
                        // handled in the anonymous listener below.
                        _billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                new AcknowledgePurchaseResponseListener() {

                                    private Purchase _purchase;
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        // Logged before the response code is checked, so it
                                        // appears for failed acknowledgements too.
                                        LogD("onAcknowledgePurchaseResponse:OK");

                                        for(String sku : _purchase.getProducts()){
                                            if(sku.equals(_currentSku) == false){
                                                continue;
                                            }

                                            //購入した商品ＩＤがカレントＩＤの場合はコールバック処理を行う。
                                            //そうでない場合はスキップする。
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                                // Only an acknowledged purchase whose products
                                                // include the current SKU joins the owned set here.
                                                _addCurrentSku();   //ＳＫＵリストに追加

                                                _purchaseCallback(0, _purchase);
                                            }else{
                                                //＊＊＊＊＊＊＊＊＊＊＊購入失敗＊＊＊＊＊＊＊＊＊＊＊
                                                _purchaseCallback(3, _purchase);
                                            }
                                            // Returning skips the log below, so that log runs only
                                            // when no product ID matched _currentSku.
                                            return;
                                        }

                                        //その他のＩＤの場合は無視。
                                        LogD("\u5225ID\u306e\u8cfc\u5165\u51e6\u7406\u306a\u306e\u3067\u30b9\u30ad\u30c3\u30d7\u3059\u308b\u3002");
                                    }
                                    // Same setParams pattern as the consume listener: stores the
                                    // purchase and returns this listener.
                                    public AcknowledgePurchaseResponseListener setParams(Purchase purchase) {
                                        this._purchase = purchase;
                                        return this;
                                    }

                                }.setParams(purchase));
                    }
                } else {

                    //すでに承認済みだった場合
                    if(_currentPurchaseMode == PURCHASE_MODE_KANRI_YES){
                        // Adds _currentSku, not the purchase's own product IDs, and only in
                        // KANRI_YES; the 0 below is reported whether or not the purchase contains
                        // that SKU.
                        _addCurrentSku();   //ＳＫＵリストに追加
                    }


                    //＊＊＊＊＊＊＊＊＊＊＊完了＊＊＊＊＊＊＊＊＊＊＊
                    _purchaseCallback(0, purchase);
                }
            } else if (purchaseState == Purchase.PurchaseState.PENDING) {
                //＊＊＊＊＊＊＊＊＊＊＊保留＊＊＊＊＊＊＊＊＊＊＊ ユーザー処理中

                _purchaseCallback(6, purchase);

            } else if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                //＊＊＊＊＊＊＊＊＊＊＊ＮＧ＊＊＊＊＊＊＊＊＊＊＊ 不明な状態

                _purchaseCallback(3, purchase);

            } else {

                //＊＊＊＊＊＊＊＊＊＊＊ＮＧ＊＊＊＊＊＊＊＊＊＊＊ その他の状態

                _purchaseCallback(3, purchase);
            }

        } else {

            //＊＊＊＊＊＊＊＊＊＊＊ＮＧ＊＊＊＊＊＊＊＊＊＊＊

            _purchaseCallback(3, purchase);
        }
    }

    /**
     * Checks initialization, queries details for _currentSku as an INAPP product, then launches
     * the billing flow; the outcome arrives later in onPurchasesUpdated.
     */
    private void _startPurchase() {

        // False when queryOwned has not yet succeeded since startSetup or the latest restore.
        if (_isbillingClientInitOk == false) {
            //＊＊＊＊＊＊＊＊＊＊＊初期化ＮＧ＊＊＊＊＊＊＊＊＊＊＊＊
            _purchaseCallback(1, null);
            return;
        }

        // A one-element list: only the current SKU is queried.
        final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(_currentSku)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        //＋＋商品情報取得＋＋
        _billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // A failed query or an empty detail list reports 3 without launching any
                        // flow.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.size() <= 0) {
                            _purchaseCallback(3, null);
                        } else {

                            //＋＋ＳＫＵパラメータ情報取得＋＋
                            ProductDetails productDetail = null;
                            // The loop keeps the last item whose ID equals _currentSku if several
                            // match.
                            for (ProductDetails item : productDetailsList) {
                                if (item.getProductId().equals(_currentSku) ){
                                    productDetail = item;
                                }
                            }
                            // Reports 3 when the response listed products but none with the
                            // current SKU.
                            if (productDetail == null) {
                                _purchaseCallback(3, null);
                            }else {

                                ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
                                productDetailsParamsList.add(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetail)

                                                .build()
                                );

                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();

                                // The launch result is only logged; the purchase outcome comes
                                // later through onPurchasesUpdated.
                                BillingResult billingResult2 = _billingClient.launchBillingFlow(_mActivity, billingFlowParams);
                                int response = billingResult2.getResponseCode();
                                showResponseCode(response);
                            }
                        }
                    }
                }
        );
    }

    /**
     * _purchaseString is updated before the listener runs, so the listener can read it through
     * getPurchaseString; a null purchase leaves the previous string in place.
     */
    private void _purchaseCallback(int code, Purchase purchase) {
        if(purchase!= null) {
            _purchaseString = purchase.toString();
        }
        if ( _purchaseListener != null) {
            _purchaseListener.purchaseCallback(code);
        } else {
            LogD("_purchaseListener is null");
        }
    }

    @Override
    public String getPurchaseString() {
        // Empty right after a start call and until a callback carries a Purchase.
        return _purchaseString;
    }

    /**
     * 購入データの署名を公開鍵で検証する
     */
    private boolean _verifyPurchase(Purchase purchase) {
        // A missing key, signature or JSON counts as unverified, so without a key every purchase
        // fails here and reports 3.
        if (_base64PublicKey == null || _base64PublicKey.isEmpty()
                || purchase.getSignature() == null || purchase.getOriginalJson() == null) {
            return false;
        }
        try {
            // The key is decoded as an X.509 SubjectPublicKeyInfo RSA key, and the signature is
            // checked as SHA1withRSA over the UTF-8 bytes of the original JSON.
            byte[] keyBytes = Base64.decode(_base64PublicKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            byte[] signatureBytes = Base64.decode(purchase.getSignature(), Base64.DEFAULT);
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return verifier.verify(signatureBytes);
        } catch (Exception e) {
            LogD("verifyPurchase failed");
            return false;
        }
    }

    /**
     * Adds the SKU of the latest start call, not the product IDs in the purchase; an equal entry
     * already in the set leaves it unchanged.
     */
    private void _addCurrentSku() {
        for(String sku : _restoreSkulist){
            if(sku.equals(_currentSku)){
                return;
            }
        }
        _restoreSkulist.add(_currentSku);
    }

    /**
     * @param message to be displayed in logcat if debug mode enabled
     */
    public void LogD(String message) {
        // Logs at debug level under one fixed tag, and only while DeviceBridgeActivity.DEBUG_LOG
        // is true.
        if (DeviceBridgeActivity.DEBUG_LOG) Log.d("AndroidJavaLog", message);
    }


    /**
     * BillingClientの接続を終了する
     */
    @Override
    public void onDestroy() {
        LogD("Destroying billingClient.");
        if (_billingClient != null) {
            // Skipped when startSetup never ran or onDestroy already cleared the client.
            _billingClient.endConnection();
        }
        _billingClient = null;
    }

    @Override
    public boolean isInitialized() {
        // True only after a successful queryOwned, until the next restore clears it.
        return _isbillingClientInitOk;
    }

    /**
     * 購入済の商品を列挙してローカルの購入済リストを更新します。
     * 購入履歴の取得後に呼び出します。
     */
    void queryOwned() {
        //INAPPで所持中（未消費）の購入を取得する。
        _billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> output) {
                        int response = billingResult.getResponseCode();
                        // Only an OK response changes the owned set or the initialized flag;
                        // restoreCallback runs in both cases.
                        if (response == BillingClient.BillingResponseCode.OK) {

                            //0件の場合はリストを変更しない。
                            if (!output.isEmpty()) {
                                // A non-empty result replaces the whole set, dropping any SKU it
                                // no longer lists, including ones added earlier by _addCurrentSku.
                                _restoreSkulist.clear();

                                // Pending and unverified purchases are skipped; a verified
                                // PURCHASED purchase adds each of its product IDs, so one purchase
                                // can add several SKUs.
                                for (Purchase purchase : output) {
                                    //＋＋購入状態チェック＋＋
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                            && _verifyPurchase(purchase)) {   //購入済
                                        List<String> purchaseSkuList = purchase.getProducts();
                                        for(String targetSkuId: purchaseSkuList){

                                            _restoreSkulist.add(targetSkuId);         //ＳＫＵリストに登録
                                        }
                                    }
                                }
                            }

                            // Set on every OK response, even when zero purchases came back.
                            _isbillingClientInitOk = true;

                        }else{
                            // On failure the flag keeps its value, which is false after startSetup
                            // or restore.
                            showResponseCode(response);
                        }

                        //restore処理が発生してれば実行
                        restoreCallback();
                    }
                });
    }

    /**
     * 購入履歴を取得し、その後queryOwnedを呼び出す
     */
    void queryPurchaseHistory() {
        // Queries the INAPP purchase history; the chain continues in queryOwned.
        QueryPurchaseHistoryParams purchaseHistoryQueryParams =
                QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

        _billingClient.queryPurchaseHistoryAsync(
                purchaseHistoryQueryParams,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesHistoryList) {

                        billingResult.getResponseCode();

                        // queryOwned runs whatever the history result was, so setup and restore
                        // depend only on the owned-purchase query.
                        queryOwned();
                    }
                }
        );
    }

    /**
     * Logs the name of a BillingResponseCode value. Any other value logs nothing.
     */
    void showResponseCode(int response) {
        switch (response) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                LogD("FEATURE_NOT_SUPPORTED");
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                LogD("SERVICE_DISCONNECTED");
                break;
            // OK is logged too, so a successful launchBillingFlow in _startPurchase writes OK to
            // the log.
            case BillingClient.BillingResponseCode.OK:
                LogD("OK");
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                LogD("USER_CANCELED");
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                LogD("SERVICE_UNAVAILABLE");
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                LogD("BILLING_UNAVAILABLE");
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                LogD("ITEM_UNAVAILABLE");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                LogD("DEVELOPER_ERROR");
                break;
            case BillingClient.BillingResponseCode.ERROR:
                LogD("ERROR");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                LogD("ITEM_ALREADY_OWNED");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                LogD("ITEM_NOT_OWNED");
                break;
            default:
                break;
        }
    }
}
