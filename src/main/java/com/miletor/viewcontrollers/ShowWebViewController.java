package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

/**
 * Shows one page in a web view, chosen by "WEB_VIEW_TYPE": 1 the imprint, 2 the pronunciation page
 * of the learning language (asset pronunciataion/<code>.htm), 3 the page at "KEY_TARGET_URL" with the
 * title under "KEY_TITLE " (the key ends with a space, as the caller writes it).
 */
public class ShowWebViewController extends AbstractViewController
{
	/**
	 * Values of "WEB_VIEW_TYPE"; any other value, or a missing one (getInt gives 0), leaves the
	 * view empty without a title.
	 */
	private static final int TYPE_IMPRINT = 1;
	private static final int TYPE_PRONUNCIATION = 2;
	private static final int TYPE_URL = 3;

	private TextView titleTextView;
	private WebView webView;
	private float textSize3;

	public ShowWebViewController(AbstractTabRootManager tabRootManager, Bundle args)
	{
		super(tabRootManager, R.layout.show_web_view);

		try
		{
			textSize3 = getActivity().getTextSize3();

			titleTextView = (TextView) getView().findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getOtherTextFontSizeFactor());

			webView = (WebView) getView().findViewById(R.id.web_view);
			// Links open inside this view, not in a browser.
			webView.setWebViewClient(new WebViewClient());

			switch (args.getInt("WEB_VIEW_TYPE"))
			{
				case TYPE_IMPRINT:
				{
					titleTextView.setText(getString(R.string.impressum));
					// The page comes from a string resource, so no base URL is given.
					webView.loadDataWithBaseURL(null, getString(R.string.imprint_page), "text/html", "utf-8", null);
					break;
				}
				case TYPE_PRONUNCIATION:
				{
					titleTextView.setText(getString(R.string.pronunciation));
					// The path must match the asset folder spelled "pronunciataion".
					webView.loadUrl("file:///android_asset/pronunciataion/" + Utils.getLearingLanguageCode() + ".htm");
					break;
				}
				case TYPE_URL:
				{
					// The key ends with a space, as the caller writes it.
					titleTextView.setText(args.getString("KEY_TITLE "));
					webView.loadUrl(args.getString("KEY_TARGET_URL"));
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		try
		{
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key))
			{
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getOtherTextFontSizeFactor());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
