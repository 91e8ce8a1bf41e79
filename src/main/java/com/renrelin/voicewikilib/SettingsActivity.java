/*
 * Shows the settings screen, loading the current shake, voice-call stream and default-webview
 * settings from static fields of MyShakeDetector and VoiceWikiActivity into the widgets. It also
 * wires text links that open system voice and sound settings or store pages. Nothing is saved
 * while the user edits: onPause copies the widget values back into those static fields and then
 * persists them through MyPreferenceStore. The shake checkbox enables or disables the threshold
 * slider, so the slider can only be moved while shake detection is on.
 */
package com.renrelin.voicewikilib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrelin.voicewikilib.ui.MyShakeDetector;
import com.renrelin.voicewikilib.utils.CompatibilityUtil;
import com.renrelin.voicewikilib.utils.MyLogger;
import com.renrelin.voicewikilib.utils.MyPreferenceStore;
import com.renrelin.voicewikilib.utils.PackageUtils;

public class SettingsActivity extends AppCompatActivity {
	private SeekBar mSeekThreshShake = null;
	private CheckBox mCheckBoxShake = null;
	private CheckBox mCheckBoxStreamVoiceCall = null;
	private CheckBox mCheckBoxWebviewDefault = null;
	private TextView textViewVoice = null;
	private TextView textViewVolume = null;
	private TextView textViewRateme = null;
	private TextView textViewUpgrade = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		mCheckBoxShake = (CheckBox) findViewById(R.id.checkBoxShake);
		mCheckBoxShake.setChecked(MyShakeDetector.getEnabled());
		// mSeekThreshShake is assigned further down in onCreate; clicks only arrive after onCreate
		// returns, so the field is set by then.
		mCheckBoxShake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCheckBoxShake.isChecked())
					mSeekThreshShake.setEnabled(true);
				else
					mSeekThreshShake.setEnabled(false);
			}
		});

		mCheckBoxStreamVoiceCall = (CheckBox) findViewById(R.id.checkBoxStreamVoiceCall);
		mCheckBoxStreamVoiceCall.setChecked(VoiceWikiActivity.sStreamVoiceCall);

		mCheckBoxWebviewDefault = (CheckBox) findViewById(R.id.checkBoxWebviewDefault);
		mCheckBoxWebviewDefault.setChecked(VoiceWikiActivity.sWebviewDefault);

		mSeekThreshShake = (SeekBar) findViewById(R.id.seekBarShake);
		// The slider starts locked when shake detection is off, as a click would leave it.
		mSeekThreshShake.setProgress(MyShakeDetector.getThreshold());
		mSeekThreshShake.setEnabled(mCheckBoxShake.isChecked());

		textViewVoice = (TextView) findViewById(R.id.textViewVoice);
		textViewVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any failure to launch, for example when no activity handles the intent, is
				// swallowed so the settings screen stays open; the other links below do the same.
				try {
					startActivity(CompatibilityUtil.getVoiceAndSpeechIntent());
				} catch (Exception e) {
				}
			}
		});

		textViewVolume = (TextView) findViewById(R.id.textViewVolume);
		textViewVolume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS));
				} catch (Exception e) {
				}
			}
		});

		textViewRateme = (TextView) findViewById(R.id.textViewRateme);
		textViewRateme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PackageUtils.getCurrentAppUrl(SettingsActivity.this))));
				} catch (Exception e) {
				}
			}
		});

		textViewUpgrade = (TextView) findViewById(R.id.textViewUpgrade);
		// The upgrade link is hidden for the paid build and only gets a click handler otherwise.
		if (PackageUtils.isPaidVersion(this)) {
			textViewUpgrade.setVisibility(View.GONE);
		} else {
			textViewUpgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PackageUtils.getPaidAppUrl())));
					} catch (Exception e) {
					}
				}
			});
		}

		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar_settings);
		myToolbar.setLogo(R.drawable.icon);
		setSupportActionBar(myToolbar);
		// setSupportActionBar must come first, otherwise getSupportActionBar has no toolbar to
		// return.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onPause() {
		// The static fields are updated before persisting, so running code sees the new values at
		// once and the stored values match them.
		MyShakeDetector.setEnabledAndThreshold(mCheckBoxShake.isChecked(), mSeekThreshShake.getProgress());
		VoiceWikiActivity.sWebviewDefault = mCheckBoxWebviewDefault.isChecked();
		VoiceWikiActivity.sStreamVoiceCall = mCheckBoxStreamVoiceCall.isChecked();

		// The application context is used for the store, not this activity.
		MyPreferenceStore pref = new MyPreferenceStore(getApplicationContext());
		pref.putWebviewDefault(VoiceWikiActivity.sWebviewDefault);
		pref.putStreamVoiceCall(VoiceWikiActivity.sStreamVoiceCall);
		MyShakeDetector.saveSettings(pref);

		super.onPause();
		MyLogger.d("SettingsActivity: onPause()");
	}
}
