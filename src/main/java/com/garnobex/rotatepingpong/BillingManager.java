/*
 * Connects to the in-app billing service, restores owned items, and applies purchases to the game.
 * The constructor starts the bind. When the connection arrives, saved prefs are loaded and, unless
 * the restore flag is already stored, owned items are queried and re-applied. Heart purchases
 * raise heartLevel, remove_ads hides the ads, and both push a state code to the game. heartLevel
 * and the restore flag persist in the "options" prefs, with the level passed through the save
 * manager's encoding.
 */
package com.garnobex.rotatepingpong;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class BillingManager {
    public static final String[] prices = {"$1", "$1", "$1.5", "$2.5"};

    /**
     * Index i stands for heart level i + 1 in applyPurchase.
     */
    public static final String[] heartIds = {"heart1", "heart2", "heart3", "heart4"};
    public IInAppBillingService service;

    public boolean connected;
    public int heartLevel;

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BillingManager.this.connected = true;
            BillingManager.this.service = IInAppBillingService.Stub.asInterface(service);
            BillingManager.this.loadPrefs();
            // Once a query has succeeded, restFlag is saved as true, so later connections rely on
            // the prefs alone.
            if (!BillingManager.this.restFlag) {
                BillingManager.this.queryPurchases();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            BillingManager.this.service = null;
            BillingManager.this.connected = false;
        }
    };

    public boolean restFlag = false;

    public Context context;

    public GameEngine game;

    public boolean buyPending;

    public BillingManager(Context context, GameEngine game) {
        this.context = context;
        this.game = game;
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Flag 1 is BIND_AUTO_CREATE. service stays null until onServiceConnected runs.
        context.bindService(serviceIntent, this.connection, 1);
        this.buyPending = false;
    }

    private void applyOwnedItems(ArrayList<String> ownedSkus) {
        // The level is rebuilt from zero because applyPurchase only ever raises it, so the owned
        // list alone decides the result.
        this.heartLevel = 0;
        for (int i = 0; i < ownedSkus.size(); i++) {
            applyPurchase(ownedSkus.get(i));
        }
        this.restFlag = true;
        savePrefs();
    }

    private void loadPrefs() {
        SharedPreferences prefs = this.context.getSharedPreferences("options", 0);
        this.restFlag = prefs.getBoolean("rest", false);
        this.heartLevel = (int) this.game.saveManager.decodeScore(prefs.getLong("l", 0));
    }

    private void applyPurchase(String sku) {
        if (!sku.equals("remove_ads")) {
            int i = 0;
            while (i < heartIds.length) {
                if (!heartIds[i].equals(sku)) {
                    i++;
                } else {
                    // The level only rises: buying heart2 while already at level 3 keeps 3, but
                    // the -118 state is still set.
                    if (this.heartLevel < i + 1) {
                        this.heartLevel = i + 1;
                        savePrefs();
                    }
                    this.game.setState(-118);
                    return;
                }
            }
            // SKUs that are neither remove_ads nor a heart id are ignored.
            return;
        }
        this.game.ads.hide(this.context, this.game.palette);
        this.game.saveManager.saveOptions(this.context);
        this.game.setState(-117);
        GdprDialog.dismissConsentDialog(this.game);
    }

    private void savePrefs() {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("options", 0).edit();
        editor.putBoolean("rest", this.restFlag);
        editor.putLong("l", this.game.saveManager.encodeScore((long) this.heartLevel));
        editor.commit();
    }

    public void disconnect() {
        if (this.connection != null) {
            this.context.unbindService(this.connection);
        }
    }

    public void buy(String productId) {
        try {
            // Uses API version 3. Main.onActivityResult checks request code 1001 to route the
            // result back to onPurchase. Any exception, including one from an unbound service, is
            // swallowed and buyPending stays false.
            IntentSender sender = ((PendingIntent) this.service.getBuyIntent(3, this.context.getPackageName(), productId, "inapp", "").getParcelable("BUY_INTENT")).getIntentSender();
            ((Main) this.context).startIntentSenderForResult(sender, 1001, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
            this.buyPending = true;
        } catch (Exception e) {
            // Purchase failed, handle silently
        }
    }

    public void queryPurchases() {
        try {
            Bundle ownedItems = this.service.getPurchases(3, this.context.getPackageName(), "inapp", (String) null);
            // Response code 0 means success. On any other code, or on an exception, the stored
            // level and flag are left as they were.
            if (ownedItems.getInt("RESPONSE_CODE") == 0) {
                applyOwnedItems(ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
            }
        } catch (Exception e) {
            // Query failed — local prefs remain unchanged
        }
    }

    public void onPurchase(String productId) {
        applyPurchase(productId);
    }
}
