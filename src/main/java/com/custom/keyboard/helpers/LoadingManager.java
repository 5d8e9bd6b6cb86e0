package com.custom.keyboard.helpers;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.custom.keyboard.R;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.helpers.CMSHelperFunctions;

/**
 * Process-wide singleton that overlays a full-screen loading image with a timed progress bar on
 * the current activity, then fades it out when the CMS start interstitial resolves or the timer
 * runs out. getInstance is not synchronized, so it is called from the main thread.
 */
public class LoadingManager
{
	// Zelimo samo jednu instancu ove globalne klase
	private static LoadingManager mLoadingManagerInstance = null;

	private final String TAG = "loading_manager_tag";

	private RelativeLayout loadingContainerR;
	private ProgressBar progressBar;
	private ViewGroup activityRootView;
	private Bitmap bmp;

	// Glavni Activity od koga je pozvan loading da nam ne bi trebao obavezno u metodama
	private Activity activity;

	/**
	 * Static and refreshed on every show by getScreenSizeInInches; bitmap scaling and progress bar
	 * placement read them.
	 */
	public static float WIDTH;
	public static float HEIGHT;
	private double inches;
	private float scale;

	private CountDownTimer loadingTimer;

	private int pStatus = 0;

	private ImageView loadingBackGroundPreview;

	/**
	 * Milliseconds. With a 20 ms tick the bar advances 20 of its 7000 max per tick, which is 350
	 * ticks for a full bar.
	 */
	private int loadingDuration = 7000;
	private int loadingTick = 20;
	private String cmsStartInterstitialActionID;
	private boolean isHiding = false;
	private boolean isShowing = false;

	private boolean isShowLoadingAfterCMSRestartEnabled = false;

	// CONSTRUCTOR
	private LoadingManager()
	{
		isHiding = false;
		isShowing = false;
		isShowLoadingAfterCMSRestartEnabled = false;
	}

	public static LoadingManager getInstance()
	{
		if (mLoadingManagerInstance == null)
		{
			// Nema, napravi novi
			mLoadingManagerInstance = new LoadingManager();
		}

		return mLoadingManagerInstance;
	}

	public void cmsStarted(Activity context, String cmsStartInterstitialActionID, boolean isShowLoadingAfterCMSRestartEnabled)
	{
		this.isShowLoadingAfterCMSRestartEnabled = isShowLoadingAfterCMSRestartEnabled;
		if (this.isShowLoadingAfterCMSRestartEnabled)
		{
			showLoading(context, cmsStartInterstitialActionID);
		}
	}

	public void onCreate(Activity context, String cmsStartInterstitialActionID)
	{
		showLoading(context, cmsStartInterstitialActionID);
	}

	private void showLoading(Activity context, String cmsStartInterstitialActionID)
	{
		this.activity = context;
		this.cmsStartInterstitialActionID = cmsStartInterstitialActionID;

		// Ukoliko nema intenet konekcije, preskoci kreiranje progres pocetnog
		if (CMSHelperFunctions.isNetworkAvailable(context) && !isShowing)
		{
			isShowing = true;

			// Uzmi velicine da bi prilagodili image view
			getScreenSizeInInches(context);

			loadingContainerR = new RelativeLayout(context);
			loadingContainerR.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			loadingContainerR.setOnClickListener(null);
			loadingContainerR.setOnTouchListener(null);
			loadingContainerR.setTag(TAG);

			// Container za sliku koja moze biti unutar RelativeLayout-a raspoloziva
			loadingBackGroundPreview = new ImageView(context);
			loadingBackGroundPreview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			loadingBackGroundPreview.setScaleType(ImageView.ScaleType.FIT_XY);
			loadingBackGroundPreview.setOnClickListener(null);
			loadingBackGroundPreview.setOnTouchListener(null);

			// Progress container by default
			// Style progres inicijalan
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

			RelativeLayout.LayoutParams progressBarLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			progressBarLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// dipToPixels multiplies by the size-class scale as well, so on a tablet over 9 inches
			// these margins double.
			final int marginBottomInPixels = dipToPixels(context, 30);
			progressBarLayout.setMargins(0, 0, 0, marginBottomInPixels);

			progressBar.setLayoutParams(progressBarLayout);
			int progressBarPadding = dipToPixels(context, 20);
			progressBar.setPadding(progressBarPadding, 0, progressBarPadding, 0);
			progressBar.setIndeterminate(false);
			progressBar.setMax(100);
			progressBar.setProgress(0);
			progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.loading_style_horizontal));
			progressBar.setOnClickListener(null);
			progressBar.setOnTouchListener(null);

			// Dodaj u layout container za ucitavanje
			loadingContainerR.addView(loadingBackGroundPreview);
			loadingContainerR.addView(progressBar);

			// Dodaj u trenutni layout Activity-a i animiraj to ucitavanje
			activityRootView = (ViewGroup) ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
			// Proveriti posle ako imamo vise kontejnera (Ne znamo koji je zadnji iz hijerarhije)
			activityRootView.addView(loadingContainerR);

			// Get appropriate position of progress bar (near to bottom in Y)
			progressBar.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Placed in a posted Runnable because getHeight() is 0 until layout; the bar is
					// placed within its container, which lies below any status or action bar.
					progressBar.setY(loadingContainerR.getHeight() - progressBar.getHeight() - marginBottomInPixels);
				}
			});

			CMSMain.loadingStarted();

			if (loadingBackGroundPreview != null)
			{
				// uzmi jedan od intro splasheva iz projekta za preview
				if ((activity != null) && (activity.getResources().getIdentifier("loading_splash", "drawable", activity.getPackageName()) != 0))
				{
					loadResourceToImageView("loading_splash");
				}
				else if ((activity != null) && (activity.getResources().getIdentifier("android_v", "drawable", activity.getPackageName()) != 0))
				{
					loadResourceToImageView("android_v");
				}
				else
				{
					loadingBackGroundPreview.setBackgroundColor(Color.BLACK);
				}
			}

			// Povecaj progress
			startAnimationOfProgress();
		}
		else
		{
			// Ukoliko nema interneta, javi CMS da sakrije
			if (!CMSHelperFunctions.isNetworkAvailable(context))
			{
				CMSMain.loadingHidden();
			}
		}
	}

	private void loadResourceToImageView(String imageName)
	{
		bmp = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(imageName, "drawable", activity.getPackageName()));
		if (bmp != null)
		{
			// Uzmi ratio slike i ludila sa visinom i sirinom
			float widthRatio = (WIDTH / bmp.getWidth());
			float heightRatio = (HEIGHT / bmp.getHeight());
			// Taking the larger ratio makes the bitmap cover the whole screen. For example, a
			// 1080x1920 screen and a 540x1280 image give ratios 2.0 and 1.5, so the image is
			// scaled by 2.0 to 1080x2560.
			float ratio = Math.max(widthRatio, heightRatio);

			// Kreiraj novu scaled bitmapu
			bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * ratio), (int) (bmp.getHeight() * ratio), true);
			loadingBackGroundPreview.setImageBitmap(bmp);
		}
		else
		{
			loadingBackGroundPreview.setBackgroundColor(Color.BLACK);
		}
	}

	private void startAnimationOfProgress()
	{
		if (progressBar != null && loadingContainerR != null)
		{
			progressBar.setMax(loadingDuration);
			pStatus = 0;
			loadingTimer = new CountDownTimer(loadingDuration, loadingTick)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
					pStatus += loadingTick;
					// The CountDownTimer may tick past the duration, so the progress is capped.
					if (pStatus <= loadingDuration && progressBar != null)
					{
						progressBar.setProgress(pStatus);
					}
				}

				@Override
				public void onFinish()
				{
					// If hideLoading already ran, the timer's own finish does nothing.
					if (!isHiding)
						hideLoading(false);
				}
			}.start();
		}
	}

	// Notificaiton CMS-a da je timer za prikaz intersticala istekao ali je stigao intersticial.
	public void startInterstitialAvaiableForActionID()
	{
		// Posalji argument true, cime kazemo da je interstitial startovan a samim tim da zelimo i da se prikaze
		hideLoading(true);
	}

	// Notificaiton CMS-a da je timer za prikaz intersticala istekao ali intersticial NIJE stigao.
	public void startInterstitialUnavaiableForActionID()
	{
		// Posalji argument false, cime kazemo da NE zelimo da se prikaze interstitials
		hideLoading(false);
	}

	private void hideLoading(final boolean isInterstitialLoaded)
	{
		// isHiding guards against the timer and the CMS callbacks closing the overlay twice;
		// clearAll resets it. With no overlay shown (no network) there is nothing to hide, and
		// nothing would reset isHiding.
		if (!isHiding && isShowing)
		{
			isHiding = true;
			// Progres kraja ucitavanja
			if (loadingTimer != null)
				loadingTimer.cancel();

			if (progressBar != null)
			{
				// Povecaj progress bar
				// Docekaj progres do kraja pa animiraj kompletan view
				int currentProgress = progressBar.getProgress();
				// The remaining progress is filled within 300 ms before the overlay fades.
				final ValueAnimator animator = ValueAnimator.ofInt(currentProgress, progressBar.getMax());
				animator.setDuration(300);
				animator.addListener(new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animator animation)
					{
					}

					@Override
					public void onAnimationEnd(Animator animation)
					{
						animator.removeAllListeners();

						// Ukoliko zelimo da prikazemo intersticial dok smo u loadingu
						if (isInterstitialLoaded)
						{
							CMSMain.showStartInterstitialForActionID(activity, cmsStartInterstitialActionID);

							// When an interstitial is shown, the overlay fades 500 ms later
							// instead of at once. The CMS is told loading is hidden right away in
							// both cases.
							new CountDownTimer(500, 100)
							{
								@Override
								public void onTick(long millisUntilFinished)
								{
								}

								@Override
								public void onFinish()
								{
									// Uraudi animaciju nakon TimeOut zadnji progresBar
									animateLoadingContainer();
								}
							}.start();
						}
						else
						{
							// Uraudi animaciju odmah
							animateLoadingContainer();
						}

						CMSMain.loadingHidden();
					}

					@Override
					public void onAnimationCancel(Animator animation)
					{
					}
				});
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						int animatedValue = (Integer) animation.getAnimatedValue();
						progressBar.setProgress(animatedValue);
					}
				});
				animator.start();
			}
			else
			{
				animateLoadingContainer();
			}
		}
	}

	private void animateLoadingContainer()
	{
		if (loadingContainerR != null)
		{
			// Animiraj alpha do kraja
			loadingContainerR.animate().alpha(0).setDuration(300).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{
				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					// The listener is cleared so that later animate() calls on this view do not
					// run clearAll again.
					loadingContainerR.animate().setListener(null);
					// Sve ocisti
					clearAll();
					// The overlay is gone, so this singleton lets go of the activity and the views
					// made with it; the next show sets them again.
					activity = null;
					activityRootView = null;
					loadingContainerR = null;
					progressBar = null;
					loadingBackGroundPreview = null;
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{
					// Sve ocisti
					clearAll();
				}
			}).start();
		}
	}

	private void clearAll()
	{
		// clear clicks and hide
		loadingContainerR.setOnClickListener(null);
		loadingContainerR.setOnTouchListener(null);
		loadingContainerR.setVisibility(View.GONE);

		if (bmp != null)
		{
			// The bitmap came from this class, so it is recycled here and the reference dropped so
			// it is never drawn after recycling.
			bmp.recycle();
			bmp = null;
		}

		// Proveri najpre i rootView
		if (activityRootView == null)
			activityRootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

		// Ukloni sa ekrana rootView (kreirao sam)
		if (activity != null && activityRootView != null && activityRootView.findViewWithTag(TAG) != null)
		{
			activityRootView.removeView(loadingContainerR);
		}

		isHiding = false;
		isShowing = false;
	}

	public void getScreenSizeInInches(Context context)
	{
		// Find device width and height
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		WIDTH = display.getWidth();
		HEIGHT = display.getHeight();

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Calculate size in inches
		inches = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / dm.densityDpi;

		// Calculate scale (default scale is 1.0)
		scale = dm.density;

		// Above 9 inches the density is doubled, above 6 inches it is multiplied by 1.5, and
		// anything smaller ignores density and uses 1.0.
		if (inches > 9.0)
			scale *= 2.0;
		else if (inches > 6.0)
			scale *= 1.5;
		else
			scale = 1.0f;
	}

	// Convenience method to convert dips to pixels
	private int dipToPixels(Context context, float dip)
	{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// applyDimension already applies density, so on devices over 6 inches density is counted
		// twice through scale.
		return Math.round(scale * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, displayMetrics));
	}
}
