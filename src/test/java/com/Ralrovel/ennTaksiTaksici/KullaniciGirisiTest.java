/*
 * Tests the login screen against the web service. A remembered login refills the form on the next
 * start, and an unticked one leaves it empty. A wrong password and empty fields are refused with a
 * toast, and back goes to the home screen. logIn fills both fields and the checkbox, clicks the
 * button, settles, and returns the activity that was started, or null when none was.
 */
package com.Ralrovel.ennTaksiTaksici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.WebServiceStandIn;

public class KullaniciGirisiTest extends AppTestBase {

    private KullaniciGirisi open() {
        // A new screen each time, so later screens see only what earlier logins stored in the
        // Database.
        return Robolectric.buildActivity(KullaniciGirisi.class).setup().get();
    }

    private Intent logIn(KullaniciGirisi screen, String user, String password, boolean remember) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.editTextKullaniciAdi)).setText(user);
        ((EditText) screen.findViewById(R.id.editTextParola)).setText(password);
        ((CheckBox) screen.findViewById(R.id.cb)).setChecked(remember);
        screen.findViewById(R.id.buttonGiris).performClick();
        settle();
        // Null means the login was refused and no activity was started.
        return nextStartedActivity(screen);
    }

    @Test
    public void rememberedLoginFillsTheNextStartAndAnUntickedOneIsForgotten() throws Exception {
        Intent main = logIn(open(), "ahmet", "1234", true);
        assertEquals(TaksiAnasayfa.class.getName(), main.getComponent().getClassName());
        assertEquals("7", main.getStringExtra("taksiid"));

        KullaniciGirisi again = open();
        assertEquals("ahmet", ((EditText) again.findViewById(R.id.editTextKullaniciAdi)).getText().toString());
        assertEquals("1234", ((EditText) again.findViewById(R.id.editTextParola)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.cb)).isChecked());

        // Logging in with the box unticked still succeeds, and the next start then shows an empty,
        // unticked form.
        assertEquals("7", logIn(again, "ahmet", "1234", false).getStringExtra("taksiid"));
        KullaniciGirisi third = open();
        assertEquals("", ((EditText) third.findViewById(R.id.editTextKullaniciAdi)).getText().toString());
        assertFalse(((CheckBox) third.findViewById(R.id.cb)).isChecked());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertNull(logIn(open(), "ahmet", "yanlis", true));
        assertEquals("Hatalı Kullanıcı Adı veya Parola", toast());
    }

    @Test
    public void emptyFieldsSendNothing() throws Exception {
        assertNull(logIn(open(), "", "", false));
        assertEquals("Kullanıcı Adı ve Parolayı girin..", toast());
        // cagrilar records each service operation that was called, so an empty list means
        // validation stopped the request before any call went out.
        assertTrue(WebServiceStandIn.cagrilar.isEmpty());
    }

    @Test
    public void backGoesToTheHomeScreen() throws Exception {
        KullaniciGirisi screen = open();
        screen.onBackPressed();
        // Back starts a home-category intent instead of going back to an earlier screen.
        assertTrue(nextStartedActivity(screen).hasCategory(Intent.CATEGORY_HOME));
    }
}
