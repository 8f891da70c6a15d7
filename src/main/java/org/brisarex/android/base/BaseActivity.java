/*
 * Base activity that gives subclasses a common startup sequence and shared window controls.
 * onCreate sets up the context, the inflater, MyInfo and the title passed in the launching intent,
 * then calls the init and afterInit hooks in that order, so subclasses build their screens there.
 * The OK, back and other buttons and the title-back view decide the bottom bar through
 * setBottomBarVisibility, which the visibility setters rerun after each change. Dialog id 1 is a
 * spinner that cannot be cancelled, and its message comes from progressDialogMsg. onDestroy drops
 * the held views, listeners and helpers.
 */
package org.brisarex.android.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import org.brisarex.android.R;
import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.util.I18n;
import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.MyInfo;

public class BaseActivity extends Activity {
	private static final String WINDOW_MAIN = "window_sill";
	protected BaseActivity context;
	/**
	 * Intent extra key whose string value onCreate reads into titleText.
	 */
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	private static final String LOGTAG = LogUtil.makeLogTag(BaseActivity.class);
	private int titleResourceId;
	private String titleText;
	private MyInfo myInf;
	private Button windowOtherButton;
	private ImageView windowTitleIcon;
	private TextView windowOkButton;
	private TextView windowBackButton;
	private TextView windowTitleView;
	private ImageView windowTitleBack;
	private LayoutInflater mInflater;
	/**
	 * Running counter changed only through addProgressDialogNum; it starts at 0.
	 */
	private int progressDialogNum = 0;
	/**
	 * Message put on dialog 1 each time the framework prepares it.
	 */
	private String progressDialogMsg = "...";

	private static final String WINDOW_BOTTOM = "window_bottom";
	private static final String WINDOW_BNBAR = "window_bnbar";
	private static final String WINDOW_TOP = "window_top";
	private static final String WINDOW_CENTER = "window_center";
	/**
	 * I18n is initialised at construction, before any I18n.T call made by the default listeners.
	 */
	public BaseActivity() {
		I18n.initialise();
	}

	/**
	 * Adds num, which may be negative, and returns the new total: from 0, calls with +1, +1 and -1
	 * return 1, 2 and 1.
	 */
	public int addProgressDialogNum(int num) {
		progressDialogNum += num;
		return progressDialogNum;
	}

	/**
	 * Hook run right after init during onCreate; an exception thrown here is logged and rethrown
	 * as a RuntimeException.
	 */
	protected void afterInit(Bundle savedInstanceState) throws Exception {
	}

	private IMessageHandler.OnSubmitListener onDefaultSubmitListener;
	/**
	 * Created on first use and cached, so every caller gets the same instance until onDestroy
	 * clears it. The callbacks read context when they run, so they need the activity to be alive.
	 */
	public final IMessageHandler.OnSubmitListener getDefaultOnSubmitListener() {
		if (onDefaultSubmitListener == null) {
			onDefaultSubmitListener = new IMessageHandler.OnSubmitListener() {

				@Override
				public void onSuccess(String action, String wsid, Map map)
						throws Exception {
					// On success the message is shown and the activity finishes; on failure the
					// activity stays open.
					Dialog.showMessageAndFinish(context,
							I18n.T("Data submit success!","数据提交成功！")
							);
				}

				@Override
				public void onFailure(String action, String wsid, Map map)
						throws Exception {
					Dialog.showMessage(context,
							I18n.T("Data submit failure!","数据提交失败！")
							);
				}
			};

		}
		return onDefaultSubmitListener;
	}

	public LayoutInflater getInflater() {
		return mInflater;
	}

	private View.OnClickListener onDefaultCancelListener;
	private View.OnClickListener onDefaultCallPhoneListener;
	/**
	 * Cached the same way as the submit listener; a click behaves like the back key and ends the
	 * activity with RESULT_CANCELED.
	 */
	public final View.OnClickListener getOnCancelListener() {
		if (onDefaultCancelListener == null) {
			onDefaultCancelListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackClick();
				}
			};
		}
		return onDefaultCancelListener;
	}

	/**
	 * Delegates to MyInfo, which exists only from onCreate until onDestroy.
	 */
	public SharedPreferences getSharedPreferences() {
		return myInf.getSharedPreferences();
	}

	/**
	 * Hook for subclasses, run first during onCreate after the base setup; the base version does
	 * nothing.
	 */
	protected void init(Bundle savedInstanceState) throws Exception {
	}

	public MyInfo myInfo() {
		return myInf;
	}

	/**
	 * Shared by the back key and the default cancel listener; the result is set before finishing
	 * so the caller sees RESULT_CANCELED.
	 */
	public void onBackClick() {
		setResult(RESULT_CANCELED);
		context.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// context must be set before MyInfo and the hooks run, because the listeners and
			// dialogs use it.
			context = this;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			myInf = new MyInfo(this);
			// Null when the launching intent carries no EXTRA_TITLE.
			titleText = getIntent().getStringExtra(EXTRA_TITLE);
			init(savedInstanceState);
			afterInit(savedInstanceState);
			// Keeps the soft keyboard hidden when the window first appears.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		} catch (Exception e) {
			Log.e(LOGTAG, "onCreate()...", e);
			// Wrapping the exception stops activity creation instead of letting a half-built
			// activity continue.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected android.app.Dialog onCreateDialog(int id) {
		switch (id) {
		// The framework builds this once for showDialog(1); onPrepareDialog replaces the message
		// set here.
		case 1:
			ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("...");
			// 设置ProgressDialog 是否为不确定状态
			progressDialog.setIndeterminate(true);
			// 设置ProgressDialog 是否可以按退回按键取消
			progressDialog.setCancelable(false);
			return progressDialog;
		default:
			// Any other id yields no dialog.
			return null;
		}

	}

	@Override
	protected void onDestroy() {
		windowBackButton = null;
		windowOtherButton = null;
		windowTitleView = null;
		windowOkButton = null;

		titleText = null;

		onDefaultCancelListener = null;
		onDefaultCallPhoneListener = null;
		onDefaultSubmitListener = null;
		super.onDestroy();
		// myInf and context are cleared after super.onDestroy, so getSharedPreferences and the
		// default listeners no longer work afterwards.
		myInf = null;
		context = null;
		// Only a request; the VM may ignore it.
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackClick();
			// Consuming the event stops the framework's own back handling, so onBackClick alone
			// decides how the activity ends.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPrepareDialog(int id, android.app.Dialog dialog) {
		switch (id) {
		case 1:
			((ProgressDialog) dialog).setMessage(progressDialogMsg);
			break;

		default:
			break;
		}
	}

	protected void setBottomBarVisibility() {
		View bottombar = findViewById(R.id.window_bottom);
		if (bottombar != null) {
			// Bits: 1 = OK shown, 2 = back shown, 4 = other button set, 8 = title back set. A text
			// button that is not set counts as hidden.
			int buttonBits = 0;
			if (windowOkButton != null && windowOkButton.getVisibility() == View.VISIBLE) {
				buttonBits = buttonBits | 1;
			}
			if (windowBackButton != null && windowBackButton.getVisibility() == View.VISIBLE) {
				buttonBits = buttonBits | 2;
			}
			if (windowOtherButton != null) {
				buttonBits = buttonBits | 4;
			}
			if (windowTitleBack != null) {
				buttonBits = buttonBits | 8;
			}
			// Example: OK hidden, back shown, other button unset and title back set give 2|8 = 10,
			// so the bar is hidden; OK shown alone gives 1, so the bar shows.
			if ((buttonBits & 7) != 0 && (buttonBits & 15) != 10) {
				bottombar.setVisibility(View.VISIBLE);
			} else {
				bottombar.setVisibility(View.GONE);
			}

			// With value 10 the title back replaces the icon. Any other value that has bit 8 set
			// shows the icon and hides the title back. Without bit 8 neither view is touched.
			if ((buttonBits & 15) == 10) {
				windowTitleIcon.setVisibility(View.GONE);
				windowTitleBack.setVisibility(View.VISIBLE);
			} else if ((buttonBits & 8) == 8) {

				windowTitleIcon.setVisibility(View.VISIBLE);
				windowTitleBack.setVisibility(View.GONE);
			}
		}
	}

	public void setProgressDialogMsg(String progressDialogMsg) {
		this.progressDialogMsg = progressDialogMsg;
	}

	@Deprecated
	public static void setWindowTitleResource(Context context, int windowID,
			int title, int backid, int icon) {
	}

	public void setTitle(int resId) {
		titleResourceId = resId;
		// An id of zero is ignored. A nonzero id clears titleText, so a title set earlier as a
		// string no longer applies.
		if (titleResourceId != 0) {
			titleText = null;
			if (windowTitleView != null) {
				// The activity title is always set, and the custom title view gets the same text
				// when it is present.
				super.setTitle(titleResourceId);
				windowTitleView.setText(titleResourceId);
			} else {
				super.setTitle(titleResourceId);
			}
		}
	}

	protected void setTitleBarVisibility(int visible) {
		 View titlebar = findViewById(R.id.window_top);
		 if (titlebar != null) {
			 titlebar.setVisibility(visible);
		 }
	}

	/**
	 * The text setters do not recompute the bottom bar; only the visibility setters do.
	 */
	public void setWindowBackButtonText(int resId) {
		if (windowBackButton != null) {
			windowBackButton.setText(resId);
		}
	}

	/**
	 * The bar is recomputed only when the back button exists.
	 */
	public void setWindowBackButtonVisibility(int visible) {
		if (windowBackButton != null) {
			windowBackButton.setVisibility(visible);
			setBottomBarVisibility();
		}
	}

	public void setWindowOkButtonClickListener(View.OnClickListener listener) {
		if (windowOkButton != null) {
			windowOkButton.setOnClickListener(listener);
		}
	}

	public void setWindowOkButtonText(int resId) {
		if (windowOkButton != null) {
			windowOkButton.setText(resId);
		}
	}

	public void setWindowOkButtonVisibility(int visible) {
		if (windowOkButton != null) {
			windowOkButton.setVisibility(visible);
			setBottomBarVisibility();
		}
	}

	public void setWindowOkButtonText(String text) {
		if (windowOkButton != null) {
			windowOkButton.setText(text);
		}
	}

	public void setTitle(String title) {
		// titleText is stored even when it is null or empty, but the shown title changes only for
		// a nonempty value.
		titleText = title;
		if (titleText != null && !"".equals(titleText)) {
			if (windowTitleView != null) {
				super.setTitle(titleText);
				windowTitleView.setText(titleText);
			} else {
				super.setTitle(titleText);
			}
		}
	}

}
