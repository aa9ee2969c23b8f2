/*
 * Inflates the questionnaire layout and finds its radio group and submit button by name. On submit
 * it stores the checked answer's text, adds one to the counter and closes.
 */
package com.md.videokernal.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.md.videokernal.db.DbManager;
import com.md.videokernal.db.SharePreferenceHelper;
import com.md.videokernal.model.SettingModel;
import com.md.videokernal.utils.JMediaResources;

/**
 * The questionnaire after an ad: the answer is kept as the setting quest_result, which the next
 * upload reports, and the preference quest counts the answers.
 */
public class QuestionnaireActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final JMediaResources res = new JMediaResources(this);
		setContentView(res.inflate("activity_questionnaire"));
		final RadioGroup group = (RadioGroup) findViewById(res.getResourceWraper().getId("quest_group"));
		findViewById(res.getResourceWraper().getId("quest_submit")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing checked the id is -1 (View.NO_ID), so findViewById gives null, the
				// click does nothing and the page stays open.
				RadioButton answer = (RadioButton) findViewById(group.getCheckedRadioButtonId());
				if (answer == null) {
					return;
				}
				// Flag 1 keeps the setting readable, since a setting stored with 0 reads back as
				// "".
				DbManager.getInstance(QuestionnaireActivity.this).getDbHelper()
						.setOrUpdateSetting(new SettingModel("quest_result", answer.getText().toString(), 1));
				SharePreferenceHelper preferences = SharePreferenceHelper.getInstance(QuestionnaireActivity.this);
				preferences.setVauleByInt("quest", preferences.getValueByIntName("quest") + 1);
				// Closes only after both writes are done.
				finish();
			}
		});
	}
}
