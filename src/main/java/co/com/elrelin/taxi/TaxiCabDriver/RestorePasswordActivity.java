/*
 * Lets a driver recover a password through three WebSocket requests keyed by the typed nickname or
 * email. One looks up the account's phone and email, one sends a reset code by email or SMS, and
 * one submits a new password with that code. Each request is a DTO serialized to JSON with Gson
 * and sent through WebSocketHelper without waiting for an answer. Replies arrive later as EventBus
 * events, which the handlers below turn into dialogs, field errors or the revealed contact block.
 * Events are delivered between the register call at the end of onCreate and the unregister call in
 * onDestroy.
 */
package co.com.elrelin.taxi.TaxiCabDriver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import co.com.elrelin.taxi.TaxiCabDriver.common.HashTools;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.ErrorEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.UserInfoRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.UserResetPasswordRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.UserTokenRqst;
import co.com.elrelin.taxi.TaxiCabDriver.sync.websocket.WebSocketHelper;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

/**
 * Holds no request state of its own: every request is rebuilt from the current field text on each
 * click.
 */
public class RestorePasswordActivity extends AppCompatActivity {

    private Button infoButton;
    private Button submitButton;
    private EditText nickName;
    private EditText code;
    private EditText password;
    private EditText confirmPassword;
    private EditText phone;
    private EditText email;
    private Button sendSms;
    private Button sendEmail;

    /**
     * Each dialog overwrites it and its OK button clears it; it is not used to stop a second
     * dialog from opening.
     */
    private AlertDialog.Builder builder = null;
    /**
     * Used as the dialog context by the anonymous listeners and event handlers. It is set in
     * onCreate and set again in onResume.
     */
    private Activity activity;
    private LinearLayout userInfoContent;

    private boolean mSocialOAuth = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate, so it is ready before any listener below can fire.
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_password);

        infoButton =(Button)findViewById(R.id.btn_restore_password);
        sendSms =(Button)findViewById(R.id.sendSms);
        sendEmail =(Button)findViewById(R.id.sendEmail);
        submitButton =(Button)findViewById(R.id.btn_submit);

        nickName = (EditText)findViewById(R.id.nickName);
        code = (EditText)findViewById(R.id.code);
        password = (EditText)findViewById(R.id.password);
        confirmPassword = (EditText)findViewById(R.id.confirmPassword);
        phone = (EditText)findViewById(R.id.phone);
        email = (EditText)findViewById(R.id.email);
        // Phone and email are display-only fields, filled by the UserInfo handler, so they are
        // disabled to stop the user editing them.
        email.setEnabled(false);
        phone.setEnabled(false);

        userInfoContent = (LinearLayout)findViewById(R.id.userInfoContent);

        nickName.setTextColor(Color.WHITE);
        phone.setTextColor(Color.WHITE);
        email.setTextColor(Color.WHITE);
        password.setTextColor(Color.WHITE);
        code.setTextColor(Color.WHITE);
        confirmPassword.setTextColor(Color.WHITE);
        // INVISIBLE keeps the block's space in the layout while hiding it. It becomes visible only
        // when a UserInfo reply arrives.
        userInfoContent.setVisibility(View.INVISIBLE);

        // Any change in the nickname field, typed on a soft keyboard too, hides the user info
        // again, so the shown phone and email never belong to a different nickname than the one
        // typed.
        nickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                userInfoContent.setVisibility(View.INVISIBLE);
                userInfoContent.requestLayout();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            UserTokenRqst userTokenRqst = new UserTokenRqst();
            // true asks for the code by email, while the SMS button sends false in the same field.
            userTokenRqst.setSendEmail(true);
            // The className and msgVer values travel inside the JSON to identify the message type
            // and its version. The other requests set their own names the same way.
            userTokenRqst.setClassName("co.com.elrelin.taxi.dto.user.UserTokenRqst");
            userTokenRqst.setMsgVer(1);
            String value = nickName.getText().toString();
            if(value.contains("@")){
                userTokenRqst.setEmail(value);
            }else{
                userTokenRqst.setNickName(value.toUpperCase());
            }
            String txtJson = new Gson().toJson(userTokenRqst);

            // The send does not wait for an answer. The dialog below therefore appears even if the
            // server later rejects the request, and such errors come back only as error events.
            WebSocketHelper.getWebSocketFactory().sendMessage(txtJson);
            builder = new AlertDialog.Builder(activity).setMessage("Se ha enviado un código de seguridad a su correo electrónico, por favor ingresar el código y la nueva contraseña para finalizar la recuperaciòn de contraseña")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            builder = null;

                        }

                    }).setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
            }
        });

        sendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserTokenRqst userTokenRqst = new UserTokenRqst();
                String value = nickName.getText().toString();
                if(value.contains("@")){
                    userTokenRqst.setEmail(value);
                }else{
                    userTokenRqst.setNickName(value.toUpperCase());
                }
                userTokenRqst.setSendEmail(false);
                userTokenRqst.setClassName("co.com.elrelin.taxi.dto.user.UserTokenRqst");
                userTokenRqst.setMsgVer(1);

                String txtJson = new Gson().toJson(userTokenRqst);

                // The same confirmation flow as the email button, with only the delivery flag and
                // the message text changed.
                WebSocketHelper.getWebSocketFactory().sendMessage(txtJson);
                builder = new AlertDialog.Builder(activity).setMessage("Se ha enviado un código de seguridad a su celular por medio de un SMS, por favor ingresar el código y la nueva contraseña para finalizar la recuperación de contraseña")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                builder = null;

                            }

                        }).setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply to this lookup is handled by
                // onEventMainThread(WebSocketEvents.UserInfo), which fills and reveals the phone
                // and email block.
                UserInfoRqst userInfoRqst = new UserInfoRqst();
                userInfoRqst.setClassName("co.com.elrelin.taxi.dto.user.UserInfoRqst");
                String value = nickName.getText().toString();
                if(value.contains("@")){
                    userInfoRqst.setEmail(value);
                }else{
                    userInfoRqst.setNickName(value.toUpperCase());
                }
                userInfoRqst.setMsgVer(1);
                String txtJson = new Gson().toJson(userInfoRqst);

                WebSocketHelper.getWebSocketFactory().sendMessage(txtJson);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is checked before the match, so "abc" typed twice fails with the
                // minimum-length error, while "abcdef" against "abcdeg" fails with the mismatch
                // error. In both cases both fields are cleared and only the password field shows
                // the error.
                if(password.getText().toString().length() < 6){
                    password.setError(getString(R.string.min_password));
                    password.setText("");
                    confirmPassword.setText("");
                    password.requestLayout();
                    confirmPassword.requestLayout();
                }else if(!password.getText().toString().equals(confirmPassword.getText().toString())){
                    password.setError(getString(R.string.password_match));
                    password.setText("");
                    confirmPassword.setText("");
                    password.requestLayout();
                    confirmPassword.requestLayout();
                }
                else {

                    UserResetPasswordRqst userResetPasswordRqst = new UserResetPasswordRqst();
                    String value = nickName.getText().toString();
                    if (value.contains("@")) {
                        userResetPasswordRqst.setEmail(value);
                    } else {
                        userResetPasswordRqst.setNickName(value.toUpperCase());
                    }
                    // The password and the code are both passed through HashTools.getHash, so
                    // neither value is sent in the clear and the server receives the hash of the
                    // code, not the code itself.
                    userResetPasswordRqst.setNewUserPassword(HashTools.getHash(password.getText().toString()));
                    userResetPasswordRqst.setPasswordResetToken(HashTools.getHash(code.getText().toString()));
                    userResetPasswordRqst.setClassName("co.com.elrelin.taxi.dto.user.UserResetPasswordRqst");
                    userResetPasswordRqst.setMsgVer(1);

                    String txtJson = new Gson().toJson(userResetPasswordRqst);
                    WebSocketHelper.getWebSocketFactory().sendMessage(txtJson);
                }
            }
        });
        // Registered only after every view field is assigned, because the event handlers write to
        // those views.
        RegisterEventBus();
    }

    @Override
    public void onResume(){
        super.onResume();

        // The logout flag is reset before the redirect, so a later resume does not open the login
        // screen again. This activity itself stays on the back stack.
        if (Session.isFromLogout()){
            Session.setFromLogout(false);
            Intent mNextIntent = new Intent(this, LoginActivity.class);
            startActivity(mNextIntent);
        }
        activity = this;
    }

    @Override
    protected void onDestroy(){
        // Unregistering before super.onDestroy stops events from reaching views that are being
        // torn down.
        UnregisterEventBus();
        super.onDestroy();
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.UserResetPassword event) {
        // Shown when the server confirms the reset. Pressing OK opens LoginActivity without
        // finishing this activity.
        builder = new AlertDialog.Builder(activity).setMessage("Se ha reestablecido su contraseña.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        builder = null;
                        Intent mNextIntent = new Intent(RestorePasswordActivity.this, LoginActivity.class);
                        startActivity(mNextIntent);

                    }

                }).setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.UserInfo event) {
        // Filling the fields and then showing the block reverses the hiding done by the nickname
        // watcher until the next edit.
        phone.setText(event.obj.getPhoneNumber());
        email.setText(event.obj.getEmail());
        email.setEnabled(false);
        phone.setEnabled(false);
        userInfoContent.setVisibility(View.VISIBLE);

        // The soft keyboard is hidden through whichever view has focus. If no view has focus,
        // nothing is done.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Every account-level error is shown on the nickname field with focus moved there. The work is
     * posted with runOnUiThread because callers include the ServerError handler, which is not a
     * main-thread handler.
     */
    private void showErrorMessage(final String msg) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nickName.setError(msg);
                nickName.requestFocus();
            }
        });
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.PasswordBlockedByAttemps event) {

        // Each of these handlers maps one server error type to one string resource shown through
        // showErrorMessage.
        showErrorMessage(getString(R.string.err_summary_2010));
    }
    @EventBusHook
    public void onEventMainThread(ErrorEvents.InvalitToken event) {
        // A bad token is reported on the code field rather than the nickname field, with focus
        // moved there so the user can retype it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                code.setError(getString(R.string.err_summary_2015));
                code.requestFocus();
            }
        });
    }
    @EventBusHook
    public void onEventMainThread(ErrorEvents.InactiveUser event) {

        showErrorMessage(getString(R.string.err_summary_2002));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.InvalidUser event) {

        showErrorMessage(getString(R.string.err_summary_2001));
    }

    /**
     * Declared as onEvent rather than onEventMainThread, so EventBus may call it on the posting
     * thread; showErrorMessage moves the UI work to the main thread.
     */
    @EventBusHook
    public void onEvent(WebSocketEvents.ServerError event){

        showErrorMessage(getString(R.string.err_summary_1));
    }

    private void RegisterEventBus(){
        EventBus.getDefault().register(this);
    }

    /**
     * Any Throwable raised while unregistering, such as when the activity was never registered, is
     * caught so that onDestroy still reaches super.onDestroy.
     */
    private void UnregisterEventBus(){
        try{
            EventBus.getDefault().unregister(this);
        }catch(Throwable t){
            // failures while unregistering are ignored
        }
    }
}
