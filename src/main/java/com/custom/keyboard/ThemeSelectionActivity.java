/*
 * Shows the keyboard themes as a vertical list of preview rows, checks the row saved in the layout
 * preference, and saves a tapped row's index before returning an OK result and closing. A row's
 * tag holds its zero-based index, and that index links the tap handler, the checkbox array and the
 * stored string. Row i shows the drawable named by the prefix followed by i+1. Callbacks from the
 * base activity fill a banner container and one native ad holder, and the start-interstitial
 * callbacks drive the shared loading overlay. The back key first offers an interstitial, and the
 * screen finishes when that interstitial is hidden.
 */
package com.custom.keyboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.keyboard.helpers.LoadingManager;
import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.kpn.KPNMain;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ThemeSelectionActivity extends CMSActivity
{

	/**
	 * The value is the selected index stored as a string; the default "0" selects the first theme.
	 */
	public static final String PREF_KEYBOARD_LAYOUT = "pref_keyboard_layout";
	/**
	 * Drawable names are this prefix plus a one-based number, so index 0 loads "keyboard1".
	 */
	public static final String KEYBOARD_RES_PREFIX = "keyboard";

	private Resources res;

	/**
	 * Holds one checkbox per row in row order, so slot i belongs to the row tagged i. addRows
	 * fills it, and it must run before checkSelectedRow or the padding update.
	 */
	private CheckBox[] checkboxes;

	private RelativeLayout rlNativeAdsHolder;
	/**
	 * Tracks whether the native holder is currently visible. It lets nativeAvaiableForActionID
	 * skip a refresh, and removeNativeAd resets it.
	 */
	private boolean isNativeAdAddedToList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_selection);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String selectedThemeIndexString = preferences.getString(PREF_KEYBOARD_LAYOUT, "0");
		int selectedThemeIndex = Integer.parseInt(selectedThemeIndexString);

		res = getResources();

		addRows();
		// Must follow addRows, because checking a row reads the checkbox array.
		checkSelectedRow(selectedThemeIndex);

		// Bring the stored theme's row into view, a little below the top edge.
		View selectedRow = ((LinearLayout) findViewById(R.id.theme_list)).getChildAt(selectedThemeIndex);
		// getChildAt returns null for an index outside the list, for example a stored 12 with 10
		// themes, and then no scrolling happens.
		if (selectedRow != null)
			scrollToSelectedItem(selectedRow, (int) (10 * res.getDisplayMetrics().density));

		updatePaddingForOlderApis();
	}

	private void updatePaddingForOlderApis()
	{
		// Only on API 16 and below, each theme checkbox and the native ad checkbox get 10 dp more
		// left padding.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
		{
			final float scale = res.getDisplayMetrics().density;
			int addedPaddingLeft = (int) (10 * scale);

			for (CheckBox checkbox : checkboxes)
				addPaddingLeft(checkbox, addedPaddingLeft);

			addPaddingLeft(findViewById(R.id.native_ad_checkbox), addedPaddingLeft);
		}
	}

	private void scrollToSelectedItem(final View selectedView, final int distanceFromTop)
	{
		// Wait till the end of thread, so that view measurements update.
		findViewById(R.id.scrollView).post(new Runnable()
		{
			@Override
			public void run()
			{
				// Clamped at zero: a row top of 5 px with a 20 px offset gives -15, so the scroll
				// goes to 0.
				int newTargetY = selectedView.getTop() - distanceFromTop;
				if (newTargetY < 0)
					newTargetY = 0;
				findViewById(R.id.scrollView).scrollTo(selectedView.getLeft(), newTargetY);
			}
		});
	}

	private void addRows()
	{
		String packageName = getPackageName();
		String resType = "drawable";
		int numOfThemes = res.getInteger(R.integer.num_of_themes);

		rlNativeAdsHolder = (RelativeLayout) findViewById(R.id.native_ad_container);

		checkboxes = new CheckBox[numOfThemes];

		LinearLayout themeList = (LinearLayout) findViewById(R.id.theme_list);
		// Clears earlier rows so that a repeated call does not duplicate the list.
		themeList.removeAllViews();

		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < numOfThemes; i++)
		{
			// Create new layout (view).
			View itemRow = inflater.inflate(R.layout.theme_item_row, themeList, false);
			// chooseTheme reads this tag to learn which theme was tapped.
			itemRow.setTag(i);

			// Get keyboard theme image.
			int resId = res.getIdentifier(KEYBOARD_RES_PREFIX + (i + 1), resType, packageName);
			((ImageView) itemRow.findViewById(R.id.theme_image)).setImageResource(resId);

			// Filled in row order, so the array index matches the row tag.
			checkboxes[i] = (CheckBox) itemRow.findViewById(R.id.theme_checkbox);

			// Add itemRow to the list.
			themeList.addView(itemRow);
		}
	}

	private void addPaddingLeft(View v, int addedPaddingLeft)
	{
		// Adds to the existing left padding and keeps the other three sides unchanged.
		v.setPadding(v.getPaddingLeft() + addedPaddingLeft, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
	}

	private void checkSelectedRow(int selectedThemeIndex)
	{
		int numOfCheckboxes = checkboxes.length;
		for (int i = 0; i < numOfCheckboxes; i++)
		{
			// Every other box is unchecked, so at most one stays checked. An index outside the
			// range leaves all boxes unchecked.
			if (i == selectedThemeIndex)
			{
				checkboxes[i].setChecked(true);
			}
			else
				checkboxes[i].setChecked(false);
		}
	}

	public void goBack(View v)
	{
		onBackPressed();
	}

	public void chooseTheme(View v)
	{
		// This click handler ignores a view with no tag.
		Integer selectedThemeIndexInteger = (Integer) v.getTag();
		if (selectedThemeIndexInteger != null)
		{
			checkSelectedRow(selectedThemeIndexInteger);

			// Save new selected theme into SharedPreferences
			{
				SharedPreferences.Editor prefsEdit = PreferenceManager.getDefaultSharedPreferences(this).edit();
				prefsEdit.putString(PREF_KEYBOARD_LAYOUT, Integer.toString(selectedThemeIndexInteger));
				// apply writes in the background, so finish() does not wait for the disk.
				prefsEdit.apply();
			}

			Intent backIntent = new Intent(this, MainSettingsActivity.class);
			backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The caller gets RESULT_OK along with an intent aimed at the settings screen with
			// CLEAR_TOP set.
			setResult(RESULT_OK, backIntent);

			finish();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// When the interstitial is shown, the normal back step is skipped. The screen closes later
		// in takeoverADhiddenForActionID.
		if (!CMSMain.showInterstitialForActionID(this, getString(R.string.on_back_from_other_interstitial_cms_id)))
			super.onBackPressed();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// If the user disables our keyboard, close the activity that needs it to function.
		if (!Main.isOurKeyboardEnabledAndDefault(this))
			finish();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Only when the activity stops without finishing does the ad library decide whether the
		// native holder is hidden.
		if (!isFinishing())
		{
			if (CMSMain.shouldRemoveNativeAd())
			{
				removeNativeAd();
			}
		}
	}

	@Override
	public void bannerAvaiableForActionID(String actionID)
	{
		// The banner is always looked up by the fixed banner ID, whatever action ID was reported.
		ViewGroup banner = CMSMain.bannerViewForActionID(this, getString(R.string.banner_cms_id));
		if (banner != null)
		{
			RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.adsdkContent);
			bannerLayout.removeAllViews();
			bannerLayout.addView(banner);
			bannerLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void bannerUnavaibleForActionID(String actionID)
	{
		findViewById(R.id.adsdkContent).setVisibility(View.GONE); // Sakrij ako je bilo prikazano
	}

	@Override
	public void cmsStarted()
	{
		super.cmsStarted();
		// The overlay appears after a restart only when the resource string equals "YES", ignoring
		// case.
		LoadingManager.getInstance().cmsStarted(this, getString(R.string.cms_app_start),
				getString(R.string.showLoadingAfterCMSRestart).equalsIgnoreCase("YES"));
	}

	@Override
	public void startInterstitialAvaiableForActionID(String actionID)
	{
		super.startInterstitialAvaiableForActionID(actionID);
		// The overlay's progress runs to the end, and the start interstitial is shown as it hides.
		// Both outcomes then call KPNMain.INSTANCE.start.
		LoadingManager.getInstance().startInterstitialAvaiableForActionID();
		KPNMain.INSTANCE.start(this);
	}

	@Override
	public void startInterstitialUnavaiableForActionID(String actionID)
	{
		super.startInterstitialUnavaiableForActionID(actionID);
		// Hides the overlay without showing an interstitial.
		LoadingManager.getInstance().startInterstitialUnavaiableForActionID();
		KPNMain.INSTANCE.start(this);
	}

	@Override
	public void takeoverADhiddenForActionID(String takeoverId)
	{
		super.takeoverADhiddenForActionID(takeoverId);
		// Only the back-key interstitial closes the screen when it is dismissed.
		if (takeoverId.equalsIgnoreCase(getString(R.string.on_back_from_other_interstitial_cms_id)))
		{
			finish();
		}
	}

	@Override
	public void nativeAvaiableForActionID(String nativeActionID)
	{
		// Reacts only to the configured native ID and skips the refresh while an ad is already
		// shown.
		if (nativeActionID.equalsIgnoreCase(getString(R.string.native_ads_cms_id)))
		{
			if (!isNativeAdAddedToList)
				refreshNativeAd();
		}
	}

	private void removeNativeAd()
	{
		rlNativeAdsHolder.setVisibility(View.GONE);
		isNativeAdAddedToList = false;
	}

	private void refreshNativeAd()
	{
		CMSAd nativeAd = CMSMain.getNativeAdForActionID(this, getString(R.string.native_ads_cms_id));
		// An ad without an icon link counts as no ad, and the holder is hidden.
		if (nativeAd == null || nativeAd.iconLink() == null)
		{
			removeNativeAd();
		}
		else
		{
			if (!isNativeAdAddedToList)
			{
				isNativeAdAddedToList = true;
				rlNativeAdsHolder.setVisibility(View.VISIBLE);
			}
			// Binding runs on every refresh, even when the holder is already visible, so the new
			// ad replaces the old content.
			bindNativeAdToView(nativeAd, rlNativeAdsHolder);
		}
	}

	@Override
	public void nativeDidClick(String nativeActionID)
	{
		super.nativeDidClick(nativeActionID);
		// After a click, a new ad fills the holder, or the holder hides if none is available.
		refreshNativeAd();
	}

	private void bindNativeAdToView(CMSAd nativeAd, RelativeLayout nativeAdHolder)
	{
		((TextView) nativeAdHolder.findViewById(R.id.native_ad_title)).setText(UIApplication.formatTitleText(nativeAd.getName()));
		((TextView) nativeAdHolder.findViewById(R.id.native_ad_button)).setText(nativeAd.getCallToAction());
		ImageLoader.getInstance().displayImage(nativeAd.iconLink(), ((ImageView) nativeAdHolder.findViewById(R.id.native_ad_icon)));

		// Only the icon, the button and the title respond to taps, together with the container
		// passed to registration.
		ArrayList<View> listOfViewsToRegister = new ArrayList<View>();
		listOfViewsToRegister.add(nativeAdHolder.findViewById(R.id.native_ad_icon));
		listOfViewsToRegister.add(nativeAdHolder.findViewById(R.id.native_ad_button));
		listOfViewsToRegister.add(nativeAdHolder.findViewById(R.id.native_ad_title));

		// Register native ad views for interaction (clicking on this ad will open ad)
		nativeAd.registerViewForInteraction(this, findViewById(R.id.native_ad_container), listOfViewsToRegister);

		// Najpre uzmi reference on must view-a i proverimo da li je ucitan
		View mustView = nativeAd.mustIncludeView(this);
		RelativeLayout rlMustViewHolder = (RelativeLayout) nativeAdHolder.findViewById(R.id.rlMustViewHolder);
		// Prikazi text za must view
		nativeAdHolder.findViewById(R.id.llMustViewAdTextHolder).setVisibility(View.VISIBLE);

		// Najpre obrisi sve iz ovog containera - jer hocemo samo jedan view, a ne dvsotruko dodate
		if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0)
		{
			rlMustViewHolder.removeAllViews();
		}
		// Ako je ucitan dodaj ga u view-group
		if (mustView != null)
		{
			rlMustViewHolder.addView(mustView);
		}

		// Javi CMS-u da je native ad iskoriscen (posle registerViewForInteraction)
		CMSMain.nativeAdUsed(this, nativeAd.getAdID());
	}

	/**
	 * Fills the native container with the horizontal splash image, title and call to action,
	 * registers the whole holder for taps, appends any must-include view and reveals the native
	 * row.
	 */
	public void updateNativeAdLayout(CMSAd nativeAd)
	{
		final RelativeLayout rlHolder = (RelativeLayout) findViewById(R.id.native_ad_container);

		// Sad sa nativ AD-om radimo sve ostale stvari
		ImageView nativeAdImage = ((ImageView) rlHolder.findViewById(R.id.native_ad_image));

		// Postavi da se slicica ucita u view
		try
		{
			// A failed image load is caught and logged, so the text, the registration and the
			// reveal still run.
			ImageLoader.getInstance().displayImage(nativeAd.splashHorizontalLink(), nativeAdImage);
		}
		catch (Exception e)
		{
			Log.i("Digi", "Greska pri ucitavanju nativa ad slicice! Proveri da li je aktivna Facebook app na uredjaju!");
		}

		((AutoResizeTextView) rlHolder.findViewById(R.id.native_ad_title)).setText(nativeAd.getName());
		((AutoResizeTextView) rlHolder.findViewById(R.id.native_ad_button)).setText(nativeAd.getCallToAction());

		// Register native ad holder for interaction (clicking on this ad will open ad)
		nativeAd.registerViewForInteraction(this, rlHolder);

		// Najpre uzmi reference on must view-a i proverimo da li je ucitan
		View mustView = nativeAd.mustIncludeView(this);
		RelativeLayout chViewId = (RelativeLayout) rlHolder.findViewById(R.id.native_ad_must_include_view_container);
		if (mustView != null)
		{
			chViewId.addView(mustView);
		}

		findViewById(R.id.native_ad_row).setVisibility(View.VISIBLE);
	}
}
