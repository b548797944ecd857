/*
 * Runs the login screen against the test server. typeLogin fills in the login and password and
 * presses the button, and each test checks where that leads: to the main screen, to an error
 * dialog, or straight past login. alert returns the latest dialog's message, or null when there is
 * none, so waits can poll it.
 */
package ru.elnobex.elnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2, log in, and its error paths. */
public class LoginTest extends AppTestBase {

    private LoginActivity typeLogin(String login, String password) {
        // Launched with no intent; the URL used comes from the saved "setup" preferences.
        LoginActivity screen = launch(LoginActivity.class, null);
        ((EditText) screen.findViewById(R.id.login)).setText(login);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.button).performClick();
        return screen;
    }

    private String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void rightPasswordOpensMainScreenWithTheUsersName() {
        LoginActivity screen = typeLogin("ivanov", "1234");
        MainActivity main = next(screen, MainActivity.class);
        assertEquals("Иванов Иван - CRM склад", main.getTitle().toString());
        // With a default of false, the check passes only when the flag was stored as true.
        assertTrue(app.getSharedPreferences("logInPref", Context.MODE_PRIVATE).getBoolean("logedin", false));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity screen = typeLogin("ivanov", "0000");
        waitFor(() -> alert() != null);
        assertEquals("Неверный логин или пароль", alert());
        // The login button still showing means the screen stayed on login after the refusal.
        assertTrue(screen.findViewById(R.id.button).isShown());
    }

    @Test
    public void unreachableServerShowsTheFailure() {
        // Nothing listens on port 1 of the local host, so the request fails and the dialog shows
        // the exception's text.
        app.getSharedPreferences("setup", Context.MODE_PRIVATE).edit().putString("url", "http://127.0.0.1:1/").commit();
        LoginActivity screen = typeLogin("ivanov", "1234");
        waitFor(() -> alert() != null);
        assertTrue(alert().contains("Exception"));
        assertTrue(screen.findViewById(R.id.button).isShown());
    }

    @Test
    public void noUrlAsksForTheSettings() {
        app.getSharedPreferences("setup", Context.MODE_PRIVATE).edit().putString("url", "").commit();
        typeLogin("ivanov", "1234");
        // No wait is needed: with an empty URL, the dialog shows before any request is made.
        assertEquals("Вы не ввели настройки URL, ключ", alert());
    }

    @Test
    public void savedLoginGoesStraightToMain() {
        // loggedIn stores the signed-in state first, so launching login only forwards to
        // MainActivity and finishes itself.
        loggedIn();
        LoginActivity screen = launch(LoginActivity.class, null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
