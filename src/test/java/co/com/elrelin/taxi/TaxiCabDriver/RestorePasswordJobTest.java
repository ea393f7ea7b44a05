/*
 * Drives the password-recovery screen end to end with Robolectric: each test opens it from the
 * login screen's link, types into fields and clicks views by id, then waits on the shared backend
 * for the asynchronous answers. The first test follows the SMS path to a new password and proves
 * it by logging in; the second checks the lookup, length, match and code errors on their own
 * fields. dialog() reads the latest AlertDialog, so it is only meaningful right after the click
 * that shows one.
 */
package co.com.elrelin.taxi.TaxiCabDriver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A driver recovers the password from the login screen's link, and the recovery screen's rules.
 */
public class RestorePasswordJobTest extends JobTestBase {

    @Test
    public void driverResetsThePasswordWithTheCodeAndLogsInWithTheNewOne() {
        // Each test starts from a fresh login screen, so no recovery state carries over between
        // tests.
        RestorePasswordActivity restore = openRecovery();
        type(restore, R.id.nickName, "jperez");
        click(restore, R.id.btn_restore_password);
        // The nickname lookup answers asynchronously; the contact panel becomes visible only once
        // the backend has replied.
        await("the user's e-mail and phone", () -> restore.findViewById(R.id.userInfoContent).getVisibility() == View.VISIBLE);
        assertEquals("jperez@correo.example", text(restore, R.id.email));
        assertEquals("3109876543", text(restore, R.id.phone));
        // Sending by SMS first shows a confirmation dialog whose message mentions SMS; only its
        // positive button makes the backend issue a code.
        click(restore, R.id.sendSms);
        assertTrue(String.valueOf(Shadows.shadowOf(dialog()).getMessage()).contains("SMS"));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The code is read back from the backend rather than fixed, so the test uses whatever
        // value the backend generated.
        await("the recovery code", () -> backend.lastRecoveryCode() != null);

        submit(restore, backend.lastRecoveryCode(), "nueva123", "nueva123");
        await("the reset confirmed", () -> "Se ha reestablecido su contraseña.".equals(String.valueOf(Shadows.shadowOf(dialog()).getMessage())));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog starts the login screen; its intent is reused to build
        // that activity.
        Intent back = awaitStarted(restore, LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        // The nickname is typed in upper case although recovery used lower case, so this step
        // relies on the login matching it regardless of case.
        typeLogin(login, "JPEREZ", "nueva123");
        // Reaching MainActivity is the proof that the new password was stored.
        awaitStarted(login, MainActivity.class);
    }

    @Test
    public void recoveryChecksAndServerErrorsShowOnTheirFields() {
        RestorePasswordActivity restore = openRecovery();
        type(restore, R.id.nickName, "NADIE");
        click(restore, R.id.btn_restore_password);
        // An unknown nickname comes back as server error 2001, shown on the nickname field.
        awaitError(restore.findViewById(R.id.nickName), restore.getString(R.string.err_summary_2001));

        type(restore, R.id.nickName, "JPEREZ");
        submit(restore, "123456", "abc", "abc");
        // "abc" is under the minimum length, so the error lands on the password field.
        assertEquals(restore.getString(R.string.min_password), String.valueOf(((EditText) restore.findViewById(R.id.password)).getError()));
        // Both fields are cleared after a local error; the concatenation is empty only if both
        // are.
        assertEquals("", text(restore, R.id.password) + text(restore, R.id.confirmPassword));
        submit(restore, "123456", "nueva123", "nueva124");
        // A mismatch ("nueva123" against "nueva124") also reports on the password field, not on
        // the confirmation.
        assertEquals(restore.getString(R.string.password_match), String.valueOf(((EditText) restore.findViewById(R.id.password)).getError()));
        assertEquals("", text(restore, R.id.password) + text(restore, R.id.confirmPassword));
        // Neither local check may reach the server: no reset request was recorded.
        assertFalse(backend.receivedClassNames().contains("co.com.elrelin.taxi.dto.user.UserResetPasswordRqst"));

        // The e-mail path shows no confirmation dialog here; the test waits for the code directly.
        click(restore, R.id.sendEmail);
        await("the recovery code", () -> backend.lastRecoveryCode() != null);
        // Picks a code that cannot match: "111111" if the real one is "000000", otherwise
        // "000000".
        submit(restore, backend.lastRecoveryCode().equals("000000") ? "111111" : "000000", "nueva123", "nueva123");
        // A wrong code comes back as server error 2015, shown on the code field.
        awaitError(restore.findViewById(R.id.code), restore.getString(R.string.err_summary_2015));
    }

    /** The login screen's link opens the recovery screen; the login screen goes to the background. */
    private static RestorePasswordActivity openRecovery() {
        // setup() takes the login screen through create, start and resume so its link is
        // clickable.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        click(login.get(), R.id.restore_password);
        Intent intent = awaitStarted(login.get(), RestorePasswordActivity.class);
        // Pausing and stopping the login screen puts it in the background, as opening another
        // screen does.
        login.pause().stop();
        // The recovery screen is built from the captured intent so it receives whatever the login
        // screen put in it.
        return Robolectric.buildActivity(RestorePasswordActivity.class, intent).setup().get();
    }

    /**
     * Fills the code and both password fields before clicking submit, because the submit handler
     * reads all three.
     */
    private static void submit(RestorePasswordActivity restore, String code, String password, String confirm) {
        type(restore, R.id.code, code);
        type(restore, R.id.password, password);
        type(restore, R.id.confirmPassword, confirm);
        click(restore, R.id.btn_submit);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static String text(Activity screen, int field) {
        return ((TextView) screen.findViewById(field)).getText().toString();
    }

    private static void click(Activity screen, int view) {
        screen.findViewById(view).performClick();
    }
}
