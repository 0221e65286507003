/*
 * Drives a screen that binds an email to the user account or removes it, using a verification code
 * sent by the server. On start, the stored email decides between the unbound and bound layouts.
 * updateUiForState then shows or hides views and re-tags the buttons, so the single onClick switch
 * sends each press to the right action. Requesting a code posts to the server, decrypts the reply
 * and saves the code and its send time per email in a preferences file. Confirming compares the
 * typed code with that saved one before submitting the bind or unbind. A Handler runs the resend
 * countdown and shows server-error toasts on the main thread.
 */
package com.galtenor.kxqp.user;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovan.wxdk.settings.BaseActivity;
import com.mibelor.multiaid.support.CommonParamsHelper;
import com.elnovan.wxdk.settings.CommonDialog;
import com.mibelor.multiaid.support.HttpRequester;
import com.elnovan.wxdk.settings.ToastUtil;
import com.elnovan.wxdk.settings.SpAesStore;
import com.mibelor.multiaid.support.label.LabelHelper;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.util.CommonData;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundEmailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "BoundEmailActivity";
	private Context context;
	/**
	 * Name of the preferences file holding codes under "MSG_CODE_" plus the email and their send
	 * times under "MSG_TIME_" plus the email.
	 */
	private static final String SHARED_PREFERENCES_MSG_CODE = "MSG_INDENTIFY_CODE";
	private static final int STATE_UNBOUND = 1;//未绑
	private static final int STATE_BOUND = 2;//已绑
	private static final int STATE_UNBOUNDING = 3;//解绑中
	/**
	 * Takes one of the three STATE_ values and is rewritten by updateUiForState on every layout
	 * change.
	 */
	private int state = STATE_UNBOUND;//初始值未绑定
	/**
	 * Seconds left before the code link reappears; reset to 60 each time a code is requested.
	 */
	private int countdownSeconds = 60;
	private RelativeLayout topBar;
	private ImageView backButton;
	private TextView titleView, noteView;
	private RelativeLayout emailInputLayout;
	private EditText emailInput;
	private ImageView clearButton;
	private TextView currentEmailView;
	private LinearLayout identifyCodeLayout;
	private EditText identifyCodeInput;
	private TextView getCodeButton, countdownView, codeWrongView;
	private TextView hintView, sureButton;
	private SharedPreferences userShared;
	/**
	 * Starts as the stored email, but pressing the code button in the unbound layout overwrites it
	 * with the typed address, so later code checks look up that address's saved code.
	 */
	private String boundEmail;
	/**
	 * Last code returned by a successful code request; also copied into messageShared.
	 */
	private String serverCode;
	private SharedPreferences messageShared;

	/**
	 * Message 1 is one countdown tick and message 2 a server-error toast; both run on the main
	 * thread, so callbacks from the HTTP client post here instead of touching views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// Trace from 60: the first tick shows "60s", then 59 and so on, once per
					// second; after "1s" the count is 0, so the next tick swaps the countdown back
					// for the code button.
					if (countdownSeconds > 0) {
						countdownView.setText(countdownSeconds + "s后重发");
						countdownSeconds--;
						// Clearing pending ticks before scheduling keeps a single chain; a restart
						// during a countdown would otherwise run two chains and count down twice
						// as fast.
						handler.removeMessages(1);
						handler.sendEmptyMessageDelayed(1, 1000);
					} else {
						getCodeButton.setVisibility(View.VISIBLE);
						countdownView.setVisibility(View.GONE);
					}
					break;
				case 2:
					ToastUtil.show(context,
							LabelHelper.getString(context, "server_exception"));
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = BoundEmailActivity.this;
		setContentView(LabelHelper.getLayout(this, "activity_bound_email"));

		initViews();
		// Multi-process mode from Honeycomb on means values written by other processes to this
		// file are read again rather than served from a stale cache.
		userShared = context.getSharedPreferences(
				"USERINFO", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
						Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		boundEmail = SpAesStore.getInstance().getString(userShared, CommonData.USER_EMAIL);
		messageShared = context.getSharedPreferences(SHARED_PREFERENCES_MSG_CODE,
				Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
						Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		// An empty or missing stored email means no binding, so the screen opens in the unbound
		// layout.
		state = TextUtils.isEmpty(boundEmail) ? STATE_UNBOUND : STATE_BOUND;
		updateUiForState(state);
	}

	/**
	 * Resolves ids by resource name through LabelHelper instead of generated R constants.
	 */
	private View findViewByResName(Context context, String name) {
		return findViewById(LabelHelper.getId(context, name));
	}

	private void initViews() {
		topBar = (RelativeLayout) findViewByResName(context, "top");
		backButton = (ImageView) findViewByResName(context, "iv_back");
		titleView = (TextView) findViewByResName(context, "title");
		noteView = (TextView) findViewByResName(context, "tv_note");
		emailInputLayout = (RelativeLayout) findViewByResName(context, "rl_input_email");
		emailInput = (EditText) findViewByResName(context, "et_input_email");
		clearButton = (ImageView) findViewByResName(context, "iv_clear");
		currentEmailView = (TextView) findViewByResName(context, "tv_cur_email");
		identifyCodeLayout = (LinearLayout) findViewByResName(context, "ll_input_identify_code");
		identifyCodeInput = (EditText) findViewByResName(context, "et_input_identify_code");
		getCodeButton = (TextView) findViewByResName(context, "tv_get_identify_code");
		countdownView = (TextView) findViewByResName(context, "tv_time_down");
		codeWrongView = (TextView) findViewByResName(context, "tv_code_wrong");
		hintView = (TextView) findViewByResName(context, "tv_hint");
		sureButton = (TextView) findViewByResName(context, "tv_sure");

		// Each view's tag is the case number onClick switches on; sureButton gets its tag only in
		// updateUiForState, so that method must run before it can be pressed.
		backButton.setOnClickListener(this);
		backButton.setTag(1);
		clearButton.setOnClickListener(this);
		clearButton.setTag(2);
		getCodeButton.setOnClickListener(this);
		getCodeButton.setTag(6);
		sureButton.setOnClickListener(this);

		identifyCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the code field also hides the wrong-code message, so a fresh attempt
				// starts without the old error.
				if (s.length() == 0) {
					codeWrongView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Records the new state and reconfigures the shared views for it. The same buttons change
	 * meaning through their tags: sureButton is 3 (bind), 5 (open unbind dialog) or 4 (confirm
	 * unbind).
	 */
	private void updateUiForState(int state) {
		this.state = state;
		switch (state) {
			case STATE_UNBOUND:
				noteView.setVisibility(View.VISIBLE);
				noteView.setText(LabelHelper.getString(context, "bound_note"));
				emailInputLayout.setVisibility(View.VISIBLE);
				currentEmailView.setVisibility(View.GONE);
				identifyCodeLayout.setVisibility(View.VISIBLE);
				// Tag 6 makes the code link request a code for the typed address.
				getCodeButton.setTag(6);
				hintView.setVisibility(View.GONE);
				sureButton.setText(LabelHelper.getString(context, "bound_email"));
				sureButton.setTag(3);
				break;
			case STATE_BOUND:
				noteView.setVisibility(View.VISIBLE);
				noteView.setText(LabelHelper.getString(context, "email_bound"));
				emailInputLayout.setVisibility(View.GONE);
				identifyCodeLayout.setVisibility(View.GONE);
				currentEmailView.setVisibility(View.VISIBLE);
				// Pulls the masked email up to fill the gap left by the hidden input rows; the
				// unbinding layout resets it to 0.
				currentEmailView.setTranslationY(LabelHelper.dpToPx(context, -15.0F));
				// Reloads from preferences in case boundEmail was cleared, so the masked text has
				// a value to show.
				if (TextUtils.isEmpty(boundEmail)) {
					boundEmail = SpAesStore.getInstance().getString(
							userShared, CommonData.USER_EMAIL);
				}
				currentEmailView.setText(maskEmail(boundEmail));
				hintView.setVisibility(View.VISIBLE);
				sureButton.setText(LabelHelper.getString(context, "relieve_bound"));
				sureButton.setTag(5);
				break;
			case STATE_UNBOUNDING:
				noteView.setVisibility(View.GONE);
				emailInputLayout.setVisibility(View.GONE);
				currentEmailView.setVisibility(View.VISIBLE);
				currentEmailView.setTranslationY(0);
				if (TextUtils.isEmpty(boundEmail)) {
					boundEmail = SpAesStore.getInstance().getString(
							userShared, CommonData.USER_EMAIL);
				}
				currentEmailView.setText(maskEmail(boundEmail));
				identifyCodeLayout.setVisibility(View.VISIBLE);
				// In the unbinding layout the code link carries tag 5, so pressing it opens the
				// unbind dialog again, which re-sends the code to boundEmail.
				getCodeButton.setTag(5);
				hintView.setVisibility(View.GONE);
				// sureButton keeps the "relieve_bound" text from the bound layout but now confirms
				// the typed code.
				sureButton.setTag(4);
				break;
			default:
				break;
		}
	}

	/**
	 * Confirmation before unbinding. Only the right button switches to the unbinding layout, sends
	 * a code to the bound address and starts the 60-second countdown; the left button or an
	 * outside touch just closes it.
	 */
	private void showUnbindDialog(final Context context) {
		Dialog dialog = CommonDialog.createDialog(context,
				LabelHelper.getString(context, "dialog_unbound"),
				false,
				LabelHelper.getString(context, "exit_dialog_no"),
				LabelHelper.getString(context, "relieve_bound"),
				new CommonDialog.DialogClickListener() {
					@Override
					public void onClickLeft(Dialog dialog) {
						dialog.dismiss();
					}

					@Override
					public void onClickRight(Dialog dialog) {
						dialog.dismiss();
						// The layout switch must come first, because it re-tags the buttons that
						// the countdown and the code check depend on.
						updateUiForState(STATE_UNBOUNDING);
						requestEmailCode(boundEmail);
						getCodeButton.setVisibility(View.GONE);
						countdownView.setVisibility(View.VISIBLE);
						countdownSeconds = 60;
						handler.removeMessages(1);
						handler.sendEmptyMessage(1);
					}
				});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Requests a verification code for the given email and stores it with its time.
	 *
	 * @param email used in the MSG_CODE / MSG_TIME keys
	 */
	private void requestEmailCode(final String email) {
		try {
			// The request body is the shared common parameters with the email added; any failure
			// building it is caught below and no request is sent.
			String params = CommonParamsHelper.getInstance().getParams(userShared, this.context);
			JSONObject object = new JSONObject(params);
			object.put("email", email);
			String body = object.toString();
			HttpRequester.getInstance().post("http://api.service.example/emailCode.php",
					body, new HttpRequester.Callback() {
						@Override
						public void onSuccess(String response) {
							Log.d(TAG, "onSuccess: " + response);
							if (TextUtils.isEmpty(response)) {
								String msg = LabelHelper.getString(context,
										"user_get_indentify_code_failed");
								ToastUtil.show(context, msg);
								Log.d(TAG, "response is null");
								return;
							}
							try {
								// Code replies come encrypted with CommonData.AESKey; a reply that
								// does not parse as JSON falls into the catch and shows the
								// server-error toast.
								response = SpAesStore.decrypt(response, CommonData.AESKey);
								JSONObject result = new JSONObject(response);
								int code = result.optInt("success");
								if (code == 1) {
									// success
									serverCode = result.optString("code");
									// The code and its time are stored together under keys ending
									// in the email, which the onClick checks later read back to
									// test a code and its age.
									if (!TextUtils.isEmpty(serverCode)) {
										messageShared.edit()
												.putString("MSG_CODE_" + email, serverCode).apply();
										messageShared.edit()
												.putLong("MSG_TIME_" + email,
														System.currentTimeMillis()).apply();
									} else {
										Log.d(TAG, "code is empty");
									}
								} else if (code == 2) {//已达发送上限
									ToastUtil.show(context,
											LabelHelper.getString(context, "user_get_code_reach_limit"));
								} else {
									// Any status other than 1 or 2 is a server error; removing a
									// pending message 2 first keeps repeated errors from stacking
									// toasts.
									handler.removeMessages(2);
									handler.sendEmptyMessage(2);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.removeMessages(2);
								handler.sendEmptyMessage(2);
							}
						}

						@Override
						public void onFailed(String msg) {
							Log.d(TAG, "onFailed: " + msg);
							handler.removeMessages(2);
							handler.sendEmptyMessage(2);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests a verification code with the "check" flag and stores it with its time.
	 *
	 * @param email used in the MSG_CODE / MSG_TIME keys
	 */
	private void requestEmailCodeForCheck(final String email) {
		try {
			String params = CommonParamsHelper.getInstance().getParams(userShared, this.context);
			JSONObject object = new JSONObject(params);
			object.put("email", email);
			// The "check" flag is the only difference from requestEmailCode in the request, and
			// its reply may also carry status 3, whose server text is shown directly.
			object.put("check", "1");
			String body = object.toString();
			HttpRequester.getInstance().post("http://api.service.example/emailCode.php",
					body, new HttpRequester.Callback() {
						@Override
						public void onSuccess(String response) {
							Log.d(TAG, "onSuccess: " + response);
							if (TextUtils.isEmpty(response)) {
								String msg = LabelHelper.getString(context,
										"user_get_indentify_code_failed");
								ToastUtil.show(context, msg);
								Log.d(TAG, "response is null");
								return;
							}
							try {
								response = SpAesStore.decrypt(response, CommonData.AESKey);
								JSONObject result = new JSONObject(response);
								int code = result.optInt("success");
								if (code == 1) {
									// success
									serverCode = result.optString("code");
									if (!TextUtils.isEmpty(serverCode)) {
										messageShared.edit()
												.putString("MSG_CODE_" + email, serverCode).apply();
										messageShared.edit()
												.putLong("MSG_TIME_" + email,
														System.currentTimeMillis()).apply();
									} else {
										Log.d(TAG, "code is empty");
									}
								} else if (code == 2) {//已达发送上限
									ToastUtil.show(context,
											LabelHelper.getString(context, "user_get_code_reach_limit"));
								} else if (code == 3) {
									ToastUtil.show(context, result.optString("msg"));
								} else {
									handler.removeMessages(2);
									handler.sendEmptyMessage(2);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.removeMessages(2);
								handler.sendEmptyMessage(2);
							}
						}

						@Override
						public void onFailed(String msg) {
							Log.d(TAG, "onFailed: " + msg);
							handler.removeMessages(2);
							handler.sendEmptyMessage(2);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String maskEmail(String email) {
		int index = email.indexOf("@");
		if (index > 2) {
			return email.substring(0, 2) + "***" + email.substring(index - 1);
		}
		return email;
	}

	/**
	 * Binds email on the server, or unbinds when it is the empty string. On success the same value
	 * is saved as the local user email and the screen closes.
	 */
	private void submitEmailBinding(final String email) {
		try {
			String params = CommonParamsHelper.getInstance().getParams(userShared, this.context);
			JSONObject object = new JSONObject(params);
			object.put("bz", "email");
			object.put("data", email);
			String body = object.toString();
			HttpRequester.getInstance().post("http://api.service.example/bindEmailPhone.php",
					body, new HttpRequester.Callback() {
						@Override
						public void onSuccess(String response) {
							Log.d(TAG, "onSuccess: " + response);
							try {
								// Unlike the code replies, this reply is parsed as plain JSON
								// without decryption, and its status is read from "code".
								JSONObject object = new JSONObject(response);
								int success = object.optInt("code");
								if (success == 0) {
									ToastUtil.show(context,
											LabelHelper.getString(context, "msg_bound_fail"));
								} else if (success == 1) {
									// The empty-email case is the unbind submitted from case 4, so
									// the toast text follows the email argument.
									String msg = TextUtils.isEmpty(email) ?
											LabelHelper.getString(context, "msg_unbound_success") :
											LabelHelper.getString(context, "msg_bound_success");
									ToastUtil.show(context, msg);

									// Saving the empty string after an unbind makes the next visit
									// open in the unbound layout, because onCreate tests for
									// emptiness.
									SpAesStore.getInstance().putString(
											userShared, CommonData.USER_EMAIL, email);
									finish();
								} else if (success == 2) {
									ToastUtil.show(context, object.optString("msg"));
								} else {
									handler.removeMessages(2);
									handler.sendEmptyMessage(2);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.removeMessages(2);
								handler.sendEmptyMessage(2);
							}
						}

						@Override
						public void onFailed(String msg) {
							Log.d(TAG, "onFailed: " + msg);
							handler.removeMessages(2);
							handler.sendEmptyMessage(2);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Boolean isValidEmail(String emailString) {
		return emailString.matches("^[a-z0-9A-Z]+[- | a-z0-9A-Z . _]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\" +
				".)+[a-z]{2,}$");
	}

	/**
	 * 隐藏输入法
	 */
	protected void hideKeyboard(View view) {
		// Nothing to hide without a view, since its window token is needed.
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
				.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		// Every clickable view gets an Integer tag before it can be pressed; the cast unboxes it
		// to pick the action.
		switch ((int) v.getTag()) {
			case 1://back
				hideKeyboard(v);
				finish();
				break;
			case 2://clear email input
				emailInput.setText("");
				break;
			case 3://bound email unbind state
				String emailInput = this.emailInput.getText().toString();
				String indentifyCode = identifyCodeInput.getText().toString();
				if (TextUtils.isEmpty(emailInput)) {
					ToastUtil.show(context,
							LabelHelper.getString(context, "email_cant_null"));
				} else if (TextUtils.isEmpty(indentifyCode)) {
					ToastUtil.show(context,
							LabelHelper.getString(context, "identify_cant_null"));
				} else {
					// The saved code is looked up by boundEmail, which case 6 set to the address
					// the code was sent to.
					String string = messageShared.getString("MSG_CODE_" + boundEmail, "");
					long time = messageShared.getLong("MSG_TIME_" + boundEmail, 0);

					// Minutes since the code was saved: 31 minutes elapsed gives 1,860,000 ms,
					// which divides to 31, so the code counts as expired.
					int codeDead = Math.abs((int) ((System.currentTimeMillis() - time) / 60000));
					// A time of 0 means no code was ever saved for this address; the age test is
					// skipped, and the code test then compares against the default empty string.
					if (codeDead > 30 && time != 0) {
						String msg = ResourceUtil.getString(context, "user_get_code_has_died");
						ToastUtil.show(context, msg);
						codeWrongView.setVisibility(View.VISIBLE);
					} else if (TextUtils.equals(emailInput, boundEmail) &&
							TextUtils.equals(indentifyCode, string)) {
						codeWrongView.setVisibility(View.INVISIBLE);
						submitEmailBinding(boundEmail);
					} else {
						codeWrongView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 4://verify the identify code when unbinding
				String indentifyCode2 = identifyCodeInput.getText().toString();
				if (TextUtils.isEmpty(indentifyCode2)) {
					ToastUtil.show(context,
							LabelHelper.getString(context, "identify_cant_null"));
				} else {
					String string = messageShared.getString("MSG_CODE_" + boundEmail, "");
					long time = messageShared.getLong("MSG_TIME_" + boundEmail, 0);
					// Same 30-minute expiry as the bind check, applied to the code sent to the
					// currently bound address.
					if (
							Math.abs((int) ((System.currentTimeMillis() - time) / 60000)) > 30 &&
									time != 0) {
						String msg = ResourceUtil.getString(context, "user_get_code_has_died");
						ToastUtil.show(context, msg);
						codeWrongView.setVisibility(View.VISIBLE);
					} else if (TextUtils.equals(indentifyCode2, string)) {
						codeWrongView.setVisibility(View.INVISIBLE);
						// Submitting an empty email asks the server to remove the binding.
						submitEmailBinding("");
					} else {
						codeWrongView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 5://relieve binding(bound state-->unbinding state)
				showUnbindDialog(context);
				break;
			case 6://get identify code
				String input = this.emailInput.getText().toString();
				Log.d(TAG, "onClick: input:" + input);
				if (TextUtils.isEmpty(input)) {
					ToastUtil.show(context,
							LabelHelper.getString(context, "email_cant_null"));
				} else if (isValidEmail(input)) {
					// Remembered so that case 3 looks up the code saved for exactly this address.
					boundEmail = input;
					requestEmailCodeForCheck(input);
					getCodeButton.setVisibility(View.GONE);
					countdownView.setVisibility(View.VISIBLE);
					countdownSeconds = 60;
					handler.removeMessages(1);
					handler.sendEmptyMessage(1);
				} else {
					ToastUtil.show(context,
							LabelHelper.getString(context, "email_format_wrong"));
				}
				break;
			default:
				break;
		}
	}

}
