/*
 * Collects a testimonial through a form, checks it and sends it as a GET request with URL-encoded
 * query parameters. A submit click runs validateForm, which calls submitTestimonial only after
 * every field check passes and a connection is confirmed. submitTestimonial shows the loader,
 * queues the request with OkHttp and parses the reply with Gson. Replies arrive on a background
 * thread, so showResult and the failure alert switch to the UI thread before touching dialogs. The
 * result dialog closes the screen only when the server reports success.
 */
package com.brarerex.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.view.transition.BackPressHandler;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.brarerex.R;
import com.brarerex.utils.ActivityNavigator;
import com.brarerex.utils.AlertConfirmListener;
import com.brarerex.utils.AppUtils;
import com.brarerex.utils.Logger;
import com.brarerex.model.AddTestimonialResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;

public class AddTestimonialActivity extends LoaderActivity implements View.OnClickListener {

	private final String tag = "AddTestimonialActivity";

	/**
	 * Set in initViews from the launching intent; when it is null, back falls through to the
	 * default behaviour.
	 */
	private BackPressHandler backPressHandler;

	private EditText nameField, emailField, phoneField, addressField, testimonialField;
	private AppCompatButton submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_add_testimonial);

		setupToolbar();
		initViews(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Respond to the action bar's Up/Home button
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// Initialize views
	private void initViews(Bundle savedInstanceState) {
		// Attaches the transition described by the launching intent to the root view; the returned
		// handler plays the exit in onBackPressed.
		backPressHandler = ActivityNavigator.attach(getIntent(), savedInstanceState, findViewById(R.id.rootView), "contactFullView");

		nameField = (EditText) findViewById(R.id.nameTestimonialEdtTxt);
		emailField = (EditText) findViewById(R.id.emailTestimonialEdtTxt);
		phoneField = (EditText) findViewById(R.id.phoneTestimonialEdtTxt);
		addressField = (EditText) findViewById(R.id.addressTestimonialEdtTxt);
		testimonialField = (EditText) findViewById(R.id.writeTestimonialEdtTxt);
		submitButton = (AppCompatButton) findViewById(R.id.button_TestimonailSubmit);
		submitButton.setOnClickListener(this);
	}

	/**
	 * Shows the server message in a dialog; confirming it finishes the activity only when
	 * isSuccess is true, so a failed submit leaves the form filled for another try.
	 */
	private void showResult(final AddTestimonialResponse response) {
		// Called from the OkHttp callback thread, so the dialog has to be built on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppUtils.showAlertDialog(AddTestimonialActivity.this, getString(R.string.add_testimonail),
						response.getMessage(), getString(android.R.string.ok),
						new AlertConfirmListener() {
							@Override
							public void onConfirm() {
								if (response.isSuccess()) {
									finish();
								}
							}
						}
				);
			}
		});
	}

	private void setupToolbar() {
		// Find the toolbar view inside the activity layout
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Sets the Toolbar to act as the ActionBar for this Activity window.
		toolbar.setTitle(R.string.add_testimonail);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_TestimonailSubmit:
				validateForm();
				break;
		}
	}

	private void validateForm() {
		// Every check runs without returning early, so each bad field gets its own error at once;
		// for example an empty name plus the email "abc" marks both fields and nothing is sent.
		boolean isValidForm = true;
		if (TextUtils.isEmpty(nameField.getText().toString())) {
			isValidForm = false;
			nameField.setError("Please enter Name");
		}

		// Email is optional: it is matched against the address pattern only when not empty. The
		// address field has no check at all.
		if (!TextUtils.isEmpty(emailField.getText().toString()) && !Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
			isValidForm = false;
			emailField.setError("Please enter valid Email");
		}

		if (TextUtils.isEmpty(phoneField.getText().toString())) {
			isValidForm = false;
			phoneField.setError("Please enter phone number");
		}

		if (TextUtils.isEmpty(testimonialField.getText().toString())) {
			isValidForm = false;
			testimonialField.setError("Please write your testimonial");
		}

		if (isValidForm) {
			// The request goes out only once a connection is confirmed; otherwise this method does
			// nothing more.
			AppUtils.checkConnection(this, new AppUtils.ActionCallback() {
				@Override
				public void onConnected() {
					submitTestimonial();
				}

				@Override
				public void onNotConnected() {
					//no op
				}
			});
		}
	}

	private void submitTestimonial() {
		// Shown before the request is built; both OkHttp callbacks hide it again.
		showLoader();

		try {

			// Each value is UTF-8 encoded so spaces and separators cannot break the query, e.g. "A
			// & B" becomes "A+%26+B". Argument order maps name, phone, address, email and
			// testimonial to tb_name, tb_number, tb_location, tb_email and tb_testimonial.
			final String urlParams = String.format("tb_name=%1$s&tb_number=%2$s&tb_location=%3$s&tb_email=%4$s&tb_testimonial=%5$s",
					URLEncoder.encode(nameField.getText().toString(), "utf-8"),
					URLEncoder.encode(phoneField.getText().toString(), "utf-8"),
					URLEncoder.encode(addressField.getText().toString(), "utf-8"),
					URLEncoder.encode(emailField.getText().toString(), "utf-8"),
					URLEncoder.encode(testimonialField.getText().toString(), "utf-8")
			);

			String baseUrl = "https://www.api-host.example/android/api.php?action=add_testimonial";
			String url = baseUrl + "&" + urlParams;

			// Only the base URL is logged, not the form values appended to it.
			Logger.debug(tag, "Request: " + baseUrl);

			OkHttpClient httpClient = new OkHttpClient();
			// enqueue runs the call asynchronously and returns at once; the callbacks run off the
			// UI thread.
			httpClient.newCall(new Request.Builder().url(url).build())
					.enqueue(new Callback() {
						@Override
						public void onFailure(Request request, IOException error) {
							Logger.debug(tag, "onFailure");
							hideLoader();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									AppUtils.showAlert(AddTestimonialActivity.this, getString(R.string.alert_title),
											getString(R.string.no_connection_message));
								}
							});
						}

						@Override
						public void onResponse(Response response) throws IOException {
							Logger.debug(tag, "onResponse");
							final Gson gson = new Gson();
							final String json = response.body().string();
							Logger.debug(tag, "response::" + json);
							// A null parse result is handled like a network failure: onFailure
							// hides the loader and shows the no-connection alert instead of a
							// result dialog.
							final AddTestimonialResponse testimonialResponse = AppUtils.parseAnswer(gson, response, json, AddTestimonialResponse.class);
							if (testimonialResponse == null) {
								onFailure(response.request(), null);
								return;
							}
							hideLoader();
							Logger.debug(tag, "response, status: " + testimonialResponse.isSuccess() + " , message:" + testimonialResponse.getMessage());

							showResult(testimonialResponse);
						}
					});
		} catch (Exception e) {
			// Reached when encoding or building the URL throws, before any request has been
			// queued.
			Logger.error(tag, "makeFormRequest: requestBody conversion failed", e);
			AppUtils.showAlert(this, getString(R.string.alert_title), "Something went wrong. Please check the entered text.");
		}
	}

	@Override
	public void onBackPressed() {
		// When AppUtils allows a plain back, the transition exit is skipped entirely.
		if (AppUtils.isBackAllowed()) {
			super.onBackPressed();
			return;
		}

		if (backPressHandler != null) {
			backPressHandler.exit(this);
		} else {
			super.onBackPressed();
		}
	}
}
