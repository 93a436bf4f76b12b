/*
 * Shows one country's emergency details from a JSON object: its name as the title, its country
 * code, its flag, and the medical, fire and police numbers. All views are found and filled once in
 * the constructor, and the object is not read again afterward. A button opens the emergency-number
 * web page. On configuration changes the layout weights of the two main views are reset from
 * integer resources.
 */
package com.miletor.viewcontrollers;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.utils.Constants;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;

import org.json.JSONObject;

public class EmergencyNumbersViewController extends AbstractViewController{

	private TextView titleTextView;
	private TextView tvCountryCode;
	private TextView tvMedical;
	private TextView tvFire;
	private TextView tvPolice;
	private ImageView ivFlag;
	private View mainView;
	private View mainViewContainer;
	private float textSize3;
	private float textSize5;
	private float size;

	/**
	 * countryInfo must carry the keys country, country_code, flag_id, medical, fire and police. A missing
	 * key throws JSONException and stops setup at that point, leaving later views unfilled.
	 */
	public EmergencyNumbersViewController(AbstractTabRootManager tabRootManager, JSONObject countryInfo) {
		super(tabRootManager, R.layout.rd_emergency_numbers);
		try{
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor  = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * factor;
			findViewById(R.id.button_wikipedia).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.EMERGENCY_TELEPHONE_NUMBER_URL));
						getActivity().startActivity(intent);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			mainView = findViewById(R.id.main_view);
			mainViewContainer = findViewById(R.id.main_view_container);
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			// Title size in pixels is textSize3 times the font factor; for example 40 times 1.5
			// gives 60.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*factor);
			titleTextView.setText(countryInfo.getString("country"));
			tvCountryCode = (TextView) findViewById(R.id.tv_country_code);
			tvMedical = (TextView) findViewById(R.id.tv_medical);
			tvFire = (TextView) findViewById(R.id.tv_fire);
			tvPolice = (TextView) findViewById(R.id.tv_police);
			ivFlag = (ImageView) findViewById(R.id.iv_flag);
			tvCountryCode.setText(countryInfo.getString("country_code"));
			// The flag resolves through the same "f" plus flag_id raw lookup as the country list,
			// so both screens show the same image for a given country.
			ivFlag.setImageBitmap(getBitmapFromResourceID(getResourceID(countryInfo.getString("flag_id"))));
			makeUnderlined(tvMedical, countryInfo.getString("medical"));
			makeUnderlined(tvFire, countryInfo.getString("fire"));
			makeUnderlined(tvPolice, countryInfo.getString("police"));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try{
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainViewContainer.getLayoutParams();
			// Weights are read again on each change so the values resolved for the current
			// configuration apply. Both views' layout params must be LinearLayout.LayoutParams, or
			// the cast throws into the catch.
			params.weight = getResources().getInteger(R.integer.list_hori);
			mainViewContainer.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams) mainView.getLayoutParams();
			params.weight = getResources().getInteger(R.integer.list_verti);
			mainView.setLayoutParams(params);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void makeUnderlined(TextView tv, String text) {
		try{
			// Sets the text as given, with no styling applied.
			tv.setText(text);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Bitmap getBitmapFromResourceID(int id)
	{
		Bitmap bitmap=null;
		try{
			// Any decode exception is caught and null is returned, which leaves the ImageView with
			// no bitmap.
			bitmap=BitmapFactory.decodeResource (getActivity().getResources(),id);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	private int getResourceID(String id)
	{

		return getActivity().getResources().getIdentifier("f"+id, "raw",
				getActivity().getClass().getPackage().getName());

	}
}
