/*
 * Collects a feedback form and posts it to the "suggestion" API through the shared appHelper.
 * initLayout limits the content field and keeps a live remaining count; it also registers the
 * submit listener and the HTTP result callback. A click on btn_ok reaches submitSuggestion, which
 * checks the content, shows progress and starts a POST. The callback then closes the progress and
 * either shows a failure message or a success message that finishes the activity.
 */
package com.xy.android.earlychildhood.activity.menu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.base.BaseActivity;
import com.xy.android.earlychildhood.http.ServerUrls;
import com.xy.android.earlychildhood.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.StringUtil;

public class SuggestActivity extends BaseActivity {
    private static final String TAG = LogUtil.makeLogTag(SuggestActivity.class);

    private TextView countView;
    private EditText nameEdit;
    private EditText telEdit;
    private EditText emailEdit;
    private EditText contentEdit;
    private Button   submitButton;

    /**
     * Content length limit; the counter shows this minus the current length, so 140 characters
     * display "10".
     */
    int maxContentLength = 150;

    @Override
    protected void initViews() {
        this.countView = findViewById(R.id.tv_count);
        this.nameEdit = findViewById(R.id.et_name);
        this.telEdit = findViewById(R.id.et_tel);
        this.emailEdit = findViewById(R.id.et_email);
        this.contentEdit = findViewById(R.id.et_content);
        this.submitButton = findViewById(R.id.btn_ok);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_ok) {
            submitSuggestion();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);

        initViews();
        initData();
        initLayout();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLayout() {
        this.contentEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence charSequence;
            private int selectionStart;
            private int selectionEnd;

            public void afterTextChanged(Editable editable) {
                // Counted before any trimming below, using the untrimmed editable length.
                int remaining = SuggestActivity.this.maxContentLength - editable.length();
                SuggestActivity.this.countView.setText(remaining + "");

                this.selectionStart = SuggestActivity.this.contentEdit.getSelectionStart();
                this.selectionEnd = SuggestActivity.this.contentEdit.getSelectionEnd();
                // Over the limit, the text from the character before the cursor through the
                // selection end is removed. Typing a 151st character at the end gives a selection
                // start of 151, so delete(150, 151) brings the text back to 150.
                if (editable.length() > SuggestActivity.this.maxContentLength) {
                    editable.delete(this.selectionStart - 1, this.selectionEnd);
                    // setTextKeepState puts the trimmed text back while keeping the cursor
                    // position.
                    SuggestActivity.this.contentEdit.setTextKeepState(editable);
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                this.charSequence = charSequence;
            }
        });

        this.submitButton.setOnClickListener(this);
        // Registered before any submit, so the result of the load call in submitSuggestion arrives
        // here.
        this.appHelper.setOnSubmitListener(new HttpHandler.OnSubmitListener() {
            @Override
            public void onFailure(String apiName, String status, HttpParams params) throws Exception {
                Dialog.closeProgress(SuggestActivity.this.context);
                Dialog.showMessage(SuggestActivity.this, R.string.dlg_suggestion_fail);
            }

            @Override
            public void onSuccess(String apiName, String status, HttpParams params) throws Exception {
                // The keyboard is hidden before the dialog that closes the activity.
                hideKeyboard();
                Dialog.closeProgress(SuggestActivity.this.context);
                Dialog.showMessageAndFinish(SuggestActivity.this, R.string.dlg_suggestion_succ);
            }
        });
    }

    private void submitSuggestion() {
        Map<String, String> params = new HashMap<>();
        // Every field is trimmed. Only content is required, so empty name, phone and email values
        // are sent as empty strings.
        String name = this.nameEdit.getText().toString().trim();
        String tel = this.telEdit.getText().toString().trim();
        String email = this.emailEdit.getText().toString().trim();
        String content = this.contentEdit.getText().toString().trim();
        // Content made only of whitespace counts as empty after trimming; the hint is shown for
        // 2000 ms and nothing is sent.
        if (StringUtil.empty(content)) {
            Dialog.showMessage(this.context, R.string.toast_content_check, 2000L);
        } else {
            Dialog.showProgress(this.context, R.string.submit_info);
            params.put("name", name);
            params.put("tel", tel);
            params.put("email", email);
            params.put("content", content);

            // A POST to the "suggestion" API at the base URL from ServerUrls; the form map first
            // passes through RequestParams.addDeviceParams.
            this.appHelper.load(this.context, null, "true", "POST", "suggestion", ServerUrls.getBaseUrl(this.context), "", RequestParams.addDeviceParams(this.context, params));
        }
    }
}
