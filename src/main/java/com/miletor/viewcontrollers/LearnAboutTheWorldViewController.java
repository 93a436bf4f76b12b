/*
 * Shows the countries of one continent as swipeable pages next to a Google Map that carries one
 * flag marker per country, and moves the camera to a country when its page is swiped in. The
 * constructor sizes the flag icons and requests the map. Once the map is ready, it reads the
 * continent from the bundle and starts a background task. That task loads the country rows and
 * builds markers; its post-execute step binds the pager, indicator and markers, then shows the
 * instruction alert and starts the anthem download. The fields items, ib and isPlaying are shared
 * by that task, the page-switch handler and the play buttons.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.sq.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.TitleFlowIndicator;
import org.taptwo.android.widget.TitleProvider;
import org.taptwo.android.widget.ViewFlow;
import org.taptwo.android.widget.ViewFlow.ViewSwitchListener;

public class LearnAboutTheWorldViewController extends AbstractViewController {

	private ViewFlow viewFlow;
	private ViewFlowAdapter viewFlowAdapter;
	/**
	 * Indexed by the bundle's continent index; the chosen string, including "ALL", is passed as is
	 * to getCountryData.
	 */
	private static final String CONTINENTS[] = new String[] { "Africa", "Asia",
			"Oceania", "Europe", "North America", "South America", "ALL" };
	private GoogleMap mMap;
	private SupportMapFragment supportMapFragment;
	private SharedPreferences sharedPreferences;
	/**
	 * Assigned on the background thread and later read on the UI thread by viewSwitched; the
	 * adapter is given this same list.
	 */
	private List<String[]> items;
	/**
	 * Holds the one button showing the stop icon, shared across all pages, so only one anthem
	 * plays at a time.
	 */
	private ImageButton ib;
	private boolean isPlaying;

	private float textSize1;// title
	private float textSize3;
	private TextView titleTextView;
	private int selectedIndex;
	private float scale = 1;
	private int flagIconWidth;
	private int flagIconHeight;

	public LearnAboutTheWorldViewController(
			final AbstractTabRootManager tabRootManager, final Bundle bundle) {
		super(tabRootManager, R.layout.rd_learn_about_the_world);

		try {
			sharedPreferences = getSharedPreferences();
			textSize1 = getResources().getDimensionPixelSize(R.dimen.text_size_1);
			textSize3 = getResources().getDimensionPixelSize(R.dimen.text_size_3);

			// The font factor defaults to 1 and scales only the title size here.
			final float fontFactor = sharedPreferences.getFloat(
					Constants.KEY_FONT_FACTOR_OTHETRS, 1);

			scale = getResources().getDisplayMetrics().density;

			// getDimension's pixel value is multiplied by density and rounded to the nearest int
			// with +0.5f: 40 px at density 2 gives 80.5, stored as 80.
			flagIconWidth = (int) (getResources().getDimension(
					R.dimen.flag_max_width) * scale + 0.5f);

			// Integer division keeps a 3:2 shape: width 80 gives height 160/3 = 53.
			flagIconHeight = (flagIconWidth * 2) / 3;

			titleTextView = (TextView) findViewById(R.id.title_text_view);

			viewFlow = (ViewFlow) findViewById(R.id.viewflow);

			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1
					* fontFactor);

			supportMapFragment = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map));

			// All work that touches mMap starts inside this callback, so mMap is set before
			// markers are added.
			supportMapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					try {
						mMap = googleMap;
						// Without location permission, setMyLocationEnabled throws
						// SecurityException, which is only logged; clear() is then skipped, but
						// loading continues.
						try {
							if (mMap != null) {
								mMap.getUiSettings().setZoomControlsEnabled(true);
								mMap.setMyLocationEnabled(true);
								mMap.clear();
							}
						} catch (SecurityException se) {
							Log.i("DREG", Utils.getException(se));
						}
						// With no index in the bundle, 0 selects "Africa".
						selectedIndex = bundle.getInt(
								Constants.KEY_CONTINENT_INDEX, 0);

						titleTextView.setText(bundle
								.getString(Constants.KEY_CONTINENT_NAME));

						// onPreExecute and onPostExecute run on the UI thread around
						// doInBackground, so the marker list created in onPreExecute exists before
						// the background loop fills it.
						new AsyncTask<String, String, String>() {

							List<MarkerOptions> markerOptionsList;
							DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

							@Override
							protected void onPreExecute() {
								try {
									spinnerProgressDialog = DialogUtils
											.getProgressDialog(getActivity());
									spinnerProgressDialog.show();
									markerOptionsList = new ArrayList<>();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							protected String doInBackground(String... params) {
								try {
									long t1 = System.currentTimeMillis();
									items = getActivity()
											.getDatabaseAccessor()
											.getCountryData(
													CONTINENTS[selectedIndex]);
									if (items != null) {
										for (int i = 0; i < items.size(); i++) {
											MarkerOptions markerOptions = new MarkerOptions();
											// Looks up a raw resource named "f" plus column 0,
											// passing R.drawable.pin as the fallback argument, and
											// scales it to the flag size without filtering.
											markerOptions
													.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(
															BitmapFactory.decodeResource(getResources(), getActivity().getResourceID("raw", "f" + items.get(i)[0], R.drawable.pin)),
										            flagIconWidth, flagIconHeight, false)));
											// Column 6 is the latitude and column 7 the longitude;
											// an unparsable value ends the loop through the catch,
											// keeping the markers built so far.
											markerOptions.position(new LatLng(Double.parseDouble(items.get(i)[6]),Double.parseDouble(items.get(i)[7])));
											markerOptionsList.add(markerOptions);
										}
									}
									// keep the progress dialog visible for at least two seconds
									long t2 = System.currentTimeMillis();
									// If the query and markers took 500 ms, the thread sleeps
									// another 1500 ms.
									if ((t2 - t1) < 2000) {
										Thread.sleep(2000 - (t2 - t1));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}

							protected void onPostExecute(String unused) {
								try {
									// A failed query leaves items null: no pages are shown, and
									// the spinner is still dismissed.
									if (items != null && items.size() > 0) {
										viewFlowAdapter = new ViewFlowAdapter(
												items);
										TitleFlowIndicator indicator = (TitleFlowIndicator) findViewById(R.id.viewflowindic);
										indicator
												.setTitleProvider(viewFlowAdapter);
										viewFlow.setAdapter(viewFlowAdapter, 0);
										viewFlow.setFlowIndicator(indicator);
										viewFlow.setOnViewSwitchListener(new ViewSwitchListener() {
											@Override
											public void onSwitched(View view,
													int position) {
												viewSwitched(view, position);
											}
										});
										// Clears any markers left on the map before this
										// continent's markers are added.
										mMap.clear();
										for(int i=0; i < markerOptionsList.size(); i++){
				                    		mMap.addMarker(markerOptionsList.get(i));
				                    	}
										viewFlow.setSelection(0);
									}
									spinnerProgressDialog.dismiss();
					                // Both steps run even when no rows were loaded.
					                manageInstructionAlert();
									manageAnthemDownloading();

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.execute();
					} catch (Exception e) {
						Log.i("DREG", Utils.getException(e));
					}
				}
			});
		} catch (Exception e) {
			Log.i("DREG", Utils.getException(e));
		}
	}

	@Override
	public boolean onBackPressed() {
		// The map fragment is removed before the parent handles back; if removal fails, the error
		// is printed and back handling still proceeds.
		try {
			final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.remove(supportMapFragment);
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onBackPressed();
	}
	
	private void manageInstructionAlert() throws Exception {
		// The counter is saved only when the alert is shown: stored values 0, 1 and 2 become 1, 2
		// and 3 and show it; at 3 the count becomes 4, nothing is saved, and the alert stops.
		int count = Utils.getValue(Constants.KEY_LEARN_ABOUT_WORLD_SHOW_COUNTER, 0);
		count = count + 1;
		if (count < 4) {
			Utils.putValue(Constants.KEY_LEARN_ABOUT_WORLD_SHOW_COUNTER, count);
			DialogUtils.showAlertMessage(getActivity(),
					StringUtils.getStringLearnAboutWorldInstruction());
		}
	}

	private void manageAnthemDownloading() throws Exception {
		// The flag defaults to true; when the device is offline, nothing runs and the flag stays
		// true.
		if (sharedPreferences.getBoolean(
				Constants.KEY_SHOULD_DOWNLOAD_ANTHEM_FILES, true)) {
			if (Utils.isDeviceOnline(getActivity())) {
				AsyncTask<String, String, String> anthemDownload = new AsyncTask<String, String, String>() {
					@Override
					protected String doInBackground(String... params) {
						try {
							List<String[]> anthemData = getActivity()
									.getDatabaseAccessor().getAnthemData();

							for (int i = 0; i < anthemData.size(); i++) {
								String anthemLabel = anthemData.get(i)[1];
								// Rows with an empty label are skipped; the file name is column 0,
								// a dot, then column 2.
								if (anthemLabel != null && anthemLabel.length() > 0) {
									String name = anthemData.get(i)[0] + "."
											+ anthemData.get(i)[2];
									File audioFile = FileUtils.getFiftyLangFile(
											getActivity(), "ANTHEM", name);
									// Existing non-empty files are kept; missing or empty ones are
									// downloaded again.
									if (!audioFile.exists()
											|| audioFile.length() == 0) {
										FileUtils.downloadFile(getActivity(),
												audioFile,
												FileUtils.getAnthemFileURL(name));
									}
								}
							}
							// Reached only if the whole loop finishes without an exception;
							// otherwise the flag stays true and the next visit tries again.
							Utils.putValue(getActivity(),
									Constants.KEY_SHOULD_DOWNLOAD_ANTHEM_FILES,
									false);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				};
				anthemDownload.execute();
			}
		}
	}

	/**
	 * Stops playback and resets the last play button, which may be on a page that has moved out of
	 * view, then centres the map on the new page's country.
	 */
	private void viewSwitched(final View view, final int index) {
		try {
			Utils.stopPlaying();
			isPlaying = false;
			if (ib != null) {
				ib.setImageResource(R.drawable.image_button_play);
				ib = null;
			}

			if (index >= 0 && index < items.size()) {
				final String[] country = items.get(index);
				LatLng latLng = new LatLng(Double.parseDouble(country[6]), Double.parseDouble(country[7]));
				// Zoom level 7 is applied on each switch, whatever the current zoom.
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 7));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serves one page per country row and supplies column 1 as the indicator title.
	 */
	public class ViewFlowAdapter extends BaseAdapter implements TitleProvider {
		private List<String[]> items;
		private LayoutInflater mInflater;

		public ViewFlowAdapter(final List<String[]> items) {
			this.items = items;
			mInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			// With a null list, the pager shows no pages.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int i) {
			return items != null && items.size() > i ? items.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			TextView tv = null;
			// Reuses the recycled view when given one; otherwise inflates with no parent.
			if (view == null) {
				view = mInflater.inflate(R.layout.rd_learn_about_the_world_flow_item,
						null);
			}
			tv = (TextView) view.findViewById(R.id.capital_name);
			tv.setText(items.get(position)[4]);
			tv = (TextView) view.findViewById(R.id.language_names);
			tv.setText(items.get(position)[5]);
			tv = (TextView) view.findViewById(R.id.capital_name);
			tv.setText(items.get(position)[4]);
			tv = (TextView) view.findViewById(R.id.utc_value);
			tv.setText(items.get(position)[8]);
			tv = (TextView) view.findViewById(R.id.continent_names);
			tv.setText(items.get(position)[12]);

			final TextView anthemTextView = (TextView) view
					.findViewById(R.id.anthem_names);

			final ImageButton imageButton = (ImageButton) view
					.findViewById(R.id.anthem_play_button);
			String anthemLabel = items.get(position)[10];
			String anthemExtension = items.get(position)[11];

			// Anthem controls appear only when label column 10 and extension column 11 are both
			// non-empty; INVISIBLE still keeps their layout space.
			if (anthemLabel != null && anthemLabel.length() > 0
					&& anthemExtension != null && anthemExtension.length() > 0) {
				anthemTextView.setVisibility(View.VISIBLE);
				imageButton.setVisibility(View.VISIBLE);
				anthemTextView.setText(anthemLabel);
				String name = items.get(position)[0] + "." + anthemExtension;
				imageButton.setOnClickListener(new PlayClickListener(name));
			} else {
				anthemTextView.setVisibility(View.INVISIBLE);
				imageButton.setVisibility(View.INVISIBLE);
			}

			ImageView iv = (ImageView) view.findViewById(R.id.image);

			try {
				// The page flag is decoded at its full size, unlike the scaled map markers.
				iv.setImageBitmap(getBitmapFromResourceID(getActivity().getResourceID("raw", "f" + items.get(position)[0], R.drawable.pin)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

		@Override
		public String getTitle(int position) {
			return items.get(position)[1];
		}
	}

	/**
	 * Returns null when decoding throws, and callers pass the result straight to the image view.
	 */
	private Bitmap getBitmapFromResourceID(int resourceID) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeResource(getResources(), resourceID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void onDestroy() {
		// Stops playback so the anthem does not continue after the controller is destroyed.
		Utils.stopPlaying();
		super.onDestroy();
	}

	/**
	 * Toggles playback of one anthem file; because isPlaying is shared, pressing any page's button
	 * while something plays stops the playback instead of starting a new one.
	 */
	public class PlayClickListener implements View.OnClickListener {

		private String fileName;

		public PlayClickListener(final String fileName) {
			this.fileName = fileName;
		}

		@Override
		public void onClick(final View view) {
			try {
				// Storing the clicked button first lets viewSwitched and the completion and error
				// callbacks reset this button's icon.
				ib = (ImageButton) view;
				if (isPlaying) {
					Utils.stopPlaying();
					ib.setImageResource(R.drawable.image_button_play);
					isPlaying = false;

				} else {
					ib.setImageResource(R.drawable.image_button_stop);
					isPlaying = true;

					final File file = FileUtils.getFiftyLangFile(getActivity(),
							"ANTHEM", fileName);

					final OnCompletionListener onCompletionListener = new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								ib.setImageResource(R.drawable.image_button_play);
								isPlaying = false;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};

					// A cached non-empty file plays at once; otherwise it is downloaded into the
					// same File and played from the success callback.
					if (file.exists() && file.length() > 0) {
						Utils.playFile(file, getActivity(),
								onCompletionListener);
					} else {
						if (Utils.isDeviceOnline(getActivity())) {
							DialogUtils.showToast(
									getActivity(),
									String.format(
											getString(R.string.downloading),
											getString(R.string.audio_file)),
									Toast.LENGTH_SHORT);

							final String url = FileUtils
									.getAnthemFileURL(fileName);

							DownloadCompleteListener downloadCompleteListener = new DownloadCompleteListener() {
								@Override
								public void success() {
									Utils.playFile(file, getActivity(),
											onCompletionListener);
								}

								@Override
								public void exception(Exception exception) {
									ib.setImageResource(R.drawable.image_button_play);
									isPlaying = false;
									DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(),Toast.LENGTH_LONG);
								}
							};
							FileUtils.downloadFile(getActivity(), file,downloadCompleteListener, url);
						} else {
							DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
						}
					}
				}
			} catch (Exception e) {
				// The exception's message is shown directly as the toast text.
				DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
			}
		}
	}
}
