/*
 * Lets a user ask for a password reset. onReset sends the entered text through UserManager and
 * clears the field, and onSuccess handles the ServerResponse delivered on the Otto bus. A
 * successful reply shows its message, opens LoginActivity and closes this screen; otherwise the
 * first error, if any, is shown.
 */
package com.bridera.laundry.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.ServerResponse;
import com.bridera.laundry.entity.request.ResetPasswordRequest;
import com.bridera.laundry.model.UserManager;
import com.bridera.laundry.utilities.Strings;
import com.squareup.otto.Subscribe;

/**
 *
 * ResetPassword activity is used to reset user account password
 *
 */
public class ResetPasswordActivity extends BaseActivity {

    private EditText txtEmailReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.new_blue_text_color));
        }


        setContentView(R.layout.reset_password);

        /** Initialized all the views here */
        txtEmailReset = (EditText) findViewById(R.id.txtEmailReset);
        ImageView imgvwBack = (ImageView) findViewById(R.id.imgvwBack);
        imgvwBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Text that is empty after trimming only shows a validation message; no request is sent.
     */
    public void onReset(View view) {
        String email = txtEmailReset.getText().toString().trim();
        if (Strings.isEmpty(email)) {
            notifyUser(getString(R.string.reset_validation));
        } else {
            UserManager manager = new UserManager(ResetPasswordActivity.this);
            ResetPasswordRequest request = new ResetPasswordRequest();
            // The entered text goes into the request's phone field.
            request.phone = email;
            manager.forgotEmailAddress(request);
            txtEmailReset.setText("");
        }
    }

    @Subscribe
    public void onSuccess(ServerResponse serverResponse) {
        // On failure with no listed errors, nothing is shown and the screen stays open.
        if (serverResponse.status) {
            notifyUser(serverResponse.message);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            if (serverResponse.errors != null && serverResponse.errors.size() > 0) {
                notifyUser(serverResponse.errors.get(0));
            }
        }
    }
}
