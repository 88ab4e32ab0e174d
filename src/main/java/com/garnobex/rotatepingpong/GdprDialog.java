/*
 * Decides whether to ask a player for ad consent, and runs the consent screens on the ad handler's
 * thread. checkConsent reads the game's gdprState and the ads flag, then uses isInEuRegion to
 * guess the region from telephony, locale and time zone. Depending on the result it either opens
 * the consent dialog or loads the banner. The consent and opt-out dialogs reopen each other
 * through their Back and cancel paths, and both store the dialog last built in one static field,
 * which button handlers and dismissConsentDialog use to close it. Accepting or cancelling the
 * consent dialog, or either answer in the opt-out dialog, ends in finishGame.
 */
package com.garnobex.rotatepingpong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.TimeZone;

public class GdprDialog {

	/**
	 * Holds whichever dialog, consent or opt-out, was built last; every button handler and
	 * dismissConsentDialog close the dialog through this field.
	 */
	private static AlertDialog consentDialog;

	// Shows the consent dialog for EU users; otherwise records the state and loads the banner.
	public static void checkConsent(final Context context, final GameEngine game) {
		// The consent check runs only while gdprState is 0 or 1. Any other value skips straight
		// to loading the banner.
		boolean showDialog = !((game.gdprState == 0) || (game.gdprState == 1));
		// Only state 0 or 1 with ads active enters the region check; for example state 2 skips it
		// and goes straight to showAd.
		if ((!showDialog) && (game.ads.active)) {
			if (isInEuRegion(context)) {
				// EU players get the non-large layout, and the pay button only when config also
				// reports connected; returning here leaves showAd uncalled.
				showConsentDialog(context, false, game, game.config.connected && (game.ads.active));
				return;
			}
			else {
				// A non-EU player at state 0 moves to 1 and the options are saved so the change
				// persists; state 1 is left as it is.
				if (game.gdprState == 0) {
					game.gdprState = 1;
					game.saveManager.saveOptions(context);
				}
			}
		}
		// Reached for any state other than 0 or 1, for inactive ads, or for a non-EU player.
		game.ads.showAd(context, game);
	}

	public static void showConsentDialog(final Context context, final boolean large, final GameEngine game, final boolean canShowOptoutDialog) {
		try {
	    	// All view work is posted to the ads handler; exceptions while building or showing are
	    	// caught, so a failure shows no dialog and nothing else runs in its place.
	    	game.ads.handler.post(new Runnable() {
				@Override
				public void run() {
					try {
				    	DisplayMetrics metrics = new DisplayMetrics();
				        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
				        int w = Math.min(metrics.heightPixels, metrics.widthPixels);
				        // Spacing follows the shorter screen side: pad is a fortieth of it, so
				        // 1080 px gives 27 px.
				        int pad = w / 40;

				        Button button;
				        // The ratio is the shorter side in inches, tested only for large layouts;
				        // at 1080 px and 480 dpi it is 1080/481 ≈ 2.245, so tiny is true while
				        // narrow is false.
				        boolean narrow = (large) && (((float)w) * 1.0f / ((float)(metrics.densityDpi + 1)) < 2.2f);
				        boolean tiny = (large) && (((float)w) * 1.0f / ((float)(metrics.densityDpi + 1)) < 2.3f);
			            try {
			            	// Font scales above 1.02 and 1.22 force the compact styles even when
			            	// large is false; if the configuration can't be read, the size test
			            	// alone decides.
			            	float fontScale = context.getResources().getConfiguration().fontScale;
			            	narrow = (fontScale > 1.02f) || (narrow);
			            	tiny = (fontScale > 1.22f) || (tiny);
			            } catch (Exception e) { }
				        if (Build.VERSION.SDK_INT >= 8) {
				        }
				        LinearLayout outer = new LinearLayout(context);
				        outer.setOrientation(LinearLayout.VERTICAL);
				        button = new Button(context);
				        button.setText(R.string.gdpr_yes_continue);
				        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				        button.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View view) {
				            	consentDialog.dismiss();
				            	continueApp(game);
				            }
				        });
				        Button deny = new Button(context);
				        deny.setText(R.string.gdpr_no_see_ads_that);
				        deny.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				        deny.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View view) {
				            	consentDialog.dismiss();
				            	showOptOutDialog(context, large, game, canShowOptoutDialog);
				            }
				        });
				        Button pay = new Button(context);
				        pay.setText(R.string.gdpr_pay_for_adfree);
				        pay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				        pay.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View view) {
				            	onPayForAdFree(game);
				            }
				        });
				        TextView text = new TextView(context);
				        text.setText(R.string.gdpr_text1);
				        // Body text is sized from the button's text size so both scale together,
				        // and shrunk to 90% when narrow.
				        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((narrow) ? (0.9f) : (1.0f)) * button.getTextSize());
				        // The top padding is dropped only when the screen is tiny and the extra
				        // pay button needs the room.
				        text.setPadding(pad, ((tiny) && (canShowOptoutDialog)) ? (0) : (pad), pad, pad);
				        text.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View arg0) {
				            	Intent i = new Intent(Intent.ACTION_VIEW);
				            	// Language code 0 selects the first policy page; any other code
				            	// selects the second.
				            	i.setData(Uri.parse((game.languageCode == 0) ? "http://studio.example/p/privacy-policy-en.html" : "http://studio.example/p/privacy-policy-ru.html"));
				            	context.startActivity(i);
				            }
				        });
				        RelativeLayout spacer = new RelativeLayout(context);
				        spacer.setLayoutParams(new RelativeLayout.LayoutParams(pad, pad));
				        outer.setPadding(pad, 0, pad, 0);
				        outer.addView(text);
				        outer.addView(button);
				        outer.addView(deny);
				        // The pay button appears only when the caller allows it; without it the
				        // dialog has two choices.
				        if (canShowOptoutDialog) {
				        	outer.addView(pay);
				        }
				        outer.addView(spacer);
				        // Built from game.context rather than the context argument; cancelling
				        // counts the same as accepting.
				        consentDialog = new AlertDialog.Builder(game.context)
				        .setTitle(R.string.app_name)
				        .setCancelable(true)
				        .setView(outer)
				        .setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
				            	continueApp(game);
							}
				        })
				        .create();
				        consentDialog.show();
				        // On tiny screens the window is stretched to full width once the dialog is
				        // showing.
				        if (tiny) {
				        	consentDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				        }
					}
					catch (Exception e) { }
				}
	    	});
		}
		catch (Exception e) { }
	}

	/**
	 * A null field means no dialog was ever built; dismissal is posted to the same handler, so it
	 * runs after any build already queued there, and isShowing skips a dialog already closed.
	 */
	public static void dismissConsentDialog(final GameEngine game) {
		if (consentDialog != null) {
			try {
				game.ads.handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (consentDialog.isShowing()) {
								consentDialog.dismiss();
							}
						}
						catch (Exception e) { }
					}
				});
			}
			catch (Exception e) { }
		}
	}

	// Guesses the region from network, SIM, locale and time zone, in that order.
	private static boolean isInEuRegion(final Context context) {
		// Below API 14 no check is made and the player counts as outside the region.
		if (Build.VERSION.SDK_INT >= 14) {
			String networkIso = null;
			boolean gotCheck = true;
			States state = States.undetermined;
			try {
		        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		        // Network codes are read only for phone types other than CDMA and none; only
		        // two-letter codes are judged.
		        if ((telMgr != null) && (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) && (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
				    networkIso = telMgr.getNetworkCountryIso();
				    if ((networkIso != null) && (networkIso.length() == 2)) {
					    if (EuCountry.isEuCountry(networkIso.toUpperCase())) {
					    	return true;
					    }
					    else {
					    	state = States.outOfEuCountry;
					    }
				    }
		        }
			}
			catch (Exception e) { }
			// The SIM check runs even after the network ruled outside, so an EU SIM wins: network
			// US with SIM FR returns true.
			try {
		        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		        if (telMgr != null) {
				    String iso = telMgr.getSimCountryIso();
				    if ((iso != null) && (iso.length() == 2)) {
						if (EuCountry.isEuCountry(iso.toUpperCase())) {
							return true;
						}
						else {
							state = States.outOfEuCountry;
						}
				    }
		        }
			}
			catch (Exception e) { }
			// Telephony gave a non-EU answer, so locale and time zone are not consulted.
			if (state == States.outOfEuCountry) {
				return false;
			}
			// Locale is reached only when telephony gave no usable code; a non-EU locale marks
			// outside, but the time zone below can still return true.
			try {
				String iso = context.getResources().getConfiguration().locale.getCountry();
			    if ((iso != null) && (iso.length() == 2)) {
				    if (EuCountry.isEuCountry(iso.toUpperCase())) {
				    	return true;
				    }
				    else {
				    	state = States.outOfEuCountry;
				    }
			    }
			}
			catch (Exception e) { }
			try {
				String timeZone = TimeZone.getDefault().getID().toLowerCase();
			    // Short IDs such as utc are skipped. A longer ID containing euro counts as EU
			    // unless it names a listed zone: europe/berlin returns true, europe/moscow marks
			    // outside, and america/new_york marks outside too.
			    if (timeZone.length() >= 10) {
			    	if (timeZone.contains("euro")) {
				    	if (EasternEuropeZone.matchesZoneName(timeZone)) {
				    		gotCheck = false;
				    		state = States.outOfEuCountry;
				    	}
				    	else {
				    		return true;
				    	}
			    	}
			    	else {
			    		state = States.outOfEuCountry;
			    	}
			    }
			}
			catch (Exception e) { }
			if (state == States.outOfEuCountry) {
				return false;
			}
			// With no usable signal gotCheck stays true, so an undetermined region counts as EU.
			return gotCheck;
		}
		else {
			return false;
		}
	}

	/**
	 * Reached from the consent dialog's deny button; it uses the same sizing rules as
	 * showConsentDialog.
	 */
	private static void showOptOutDialog(final Context context, final boolean large, final GameEngine game, final boolean canShowOptoutDialog) {
		try {
	    	game.ads.handler.post(new Runnable() {
				@Override
				public void run() {
					try {
				    	DisplayMetrics metrics = new DisplayMetrics();
				        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
				        int w = Math.min(metrics.heightPixels, metrics.widthPixels);
				        int pad = w / 40;

				        Button button;
				        boolean narrow = (large) && (((float)w) * 1.0f / ((float)(metrics.densityDpi + 1)) < 2.2f);
				        boolean tiny = (large) && (((float)w) * 1.0f / ((float)(metrics.densityDpi + 1)) < 2.3f);
			            try {
			            	float fontScale = context.getResources().getConfiguration().fontScale;
			            	narrow = (fontScale > 1.02f) || (narrow);
			            	tiny = (fontScale > 1.22f) || (tiny);
			            } catch (Exception e) { }
				        if (Build.VERSION.SDK_INT >= 8) {
				        }
				        LinearLayout outer = new LinearLayout(context);
				        outer.setOrientation(LinearLayout.VERTICAL);
				        button = new Button(context);
				        button.setText(R.string.gdpr_i_opted);
				        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				        button.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View view) {
				            	// Both answer buttons close the dialog and continue the same way.
				            	consentDialog.dismiss();
				            	continueApp(game);
				            }
				        });
				        Button gotNot = new Button(context);
				        gotNot.setText(R.string.gdpr_i_dont_have);
				        gotNot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				        gotNot.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View view) {
				            	consentDialog.dismiss();
				            	continueApp(game);
				            }
				        });
				        Button back = new Button(context);
				        back.setText(R.string.gdpr_back);
				        back.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				        back.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View view) {
				            	// Back rebuilds the consent dialog with the same arguments.
				            	consentDialog.dismiss();
				            	showConsentDialog(context, large, game, canShowOptoutDialog);
				            }
				        });
				        TextView text = new TextView(context);
				        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((narrow) ? (0.9f) : (1.0f)) * button.getTextSize());
				        text.setPadding(pad, (tiny) ? (0) : (pad), pad, pad);
				        text.setText(R.string.gdpr_text2);
				        // This later call replaces the padding set above, so the text keeps full
				        // padding on every side even when tiny.
				        text.setPadding(pad, pad, pad, pad);
				        text.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View arg0) {
				            	try {
											// Tapping the text opens the Google Play services ad
											// settings screen by explicit component; if that
											// screen can't be started, the exception is ignored.
											Intent intent = new Intent(Intent.ACTION_MAIN, null);
											intent.addCategory(Intent.CATEGORY_LAUNCHER);
											intent.setComponent(new ComponentName("com.google.android.gms", "com.google.android.gms.ads.settings.AdsSettingsActivity"));
											intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
											context.startActivity(intent);
				            	}
				            	catch (Exception e) { }
				            }
				        });
				        RelativeLayout spacer = new RelativeLayout(context);
				        spacer.setLayoutParams(new RelativeLayout.LayoutParams(pad, pad));
				        outer.setPadding(pad, 0, pad, 0);
				        outer.addView(text);
				        outer.addView(button);
				        outer.addView(gotNot);
				        outer.addView(back);
				        outer.addView(spacer);
				        // Cancelling this screen returns to the consent dialog instead of
				        // continuing.
				        consentDialog = new AlertDialog.Builder(game.context)
				        .setTitle(R.string.gdpr_how_to_disable)
				        .setView(outer)
				        .setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
				            	showConsentDialog(context, large, game, canShowOptoutDialog);
							}
				        })
				        .setCancelable(true)
				        .create();
				        consentDialog.show();
				        if (tiny) {
				        	consentDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				        }
					}
					catch (Exception e) { }
				}
	    	});
		}
		catch (Exception e) { }
	}

	/**
	 * Accept, cancel on the consent dialog, and both opt-out answers end here.
	 */
	private static void continueApp(GameEngine game) {
		game.finishGame();
	}

	/**
	 * With ads active the remove_ads purchase starts and the dialog stays open; otherwise the
	 * dialog is only closed.
	 */
	private static void onPayForAdFree(final GameEngine game) {
		if (game.ads.active) {
			game.config.buy("remove_ads");
		}
		else {
        	try {
        		consentDialog.dismiss();
        	} catch (Exception e) { }
		}
	}

	/**
	 * The region test accepts only these names; besides member codes the list holds the extra
	 * entries noted below.
	 */
	private static enum EuCountry {
		AT,
		BE,	BG, HR,
		CY, CZ,
		DK,
		EE,
		FI,
		FR,
		DE,
		GR,
		HU,
		IE,
		IT,
		LV,
		LT,
		LU,
		MT,
		NL,
		PL,
		PT,
		RO,
		SK,
		SI,
		ES, SE,
		GB,
		GF, PF, TF, // dependencies
		EL, UK, // aliases for Greece and Great Britain
		ME, IS,
		AL, RS,
		TR,
		MK;

		/**
		 * Linear case-insensitive scan over the names; an unknown code gives false.
		 */
		public static boolean isEuCountry(final String iso) {
			EuCountry[] countries = values();
			for (EuCountry country: countries) {
				if (country.name().equalsIgnoreCase(iso)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Fragments of time zone IDs that mark a euro zone as outside the region.
	 */
	private static enum EasternEuropeZone {
		Kaliningrad,
		Kiev,
		Minsk,
		Moscow,
		Samara,
		Simferopol,
		Uzhgorod,
		Volgograd,
		Zaporozhye;

		/**
		 * Substring match on the lowercased ID, so europe/kiev matches Kiev.
		 */
		public static boolean matchesZoneName(final String name) {
			String nameLC = name.toLowerCase();
			for (EasternEuropeZone zone : EasternEuropeZone.values()) {
				if (nameLC.contains(zone.name().toLowerCase())) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * undetermined means no check has placed the player outside yet.
	 */
	private static enum States {
		undetermined,
		outOfEuCountry;
	}

}
