/*
 * Robolectric tests of the SurucuOl driver-application form. The fill helper opens a fresh form,
 * types five fields, presses the register button and calls settle. The tests then check three
 * things: what the web service recorded in basvurular and cagrilar, the toast shown for each bad
 * input, and which activity the success dialog, the up button and back start.
 */
package com.Ralrovel.ennTaksiTaksici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import standin.WebServiceStandIn;

public class SurucuOlTest extends AppTestBase {

    /**
     * Ids and values are paired by index, so the argument order ad, tel, bolge, mail, plaka must
     * match the order of the view ids; each call builds a new activity and submits it once, and
     * the activity is returned so callers can ask what it started.
     */
    private SurucuOl fill(String ad, String tel, String bolge, String mail, String plaka) throws InterruptedException {
        SurucuOl form = Robolectric.buildActivity(SurucuOl.class).setup().get();
        int[] ids = {R.id.editText_ad, R.id.editel, R.id.edit_bolge, R.id.editText_mail, R.id.editText_plaka};
        String[] values = {ad, tel, bolge, mail, plaka};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        form.findViewById(R.id.button_kayit).performClick();
        settle();
        return form;
    }

    @Test
    public void validApplicationReachesTheServiceAndLeadsToLogin() throws Exception {
        // The recorded application is the map of SOAP parameters keyed by element name, so Mail,
        // Plaka and Telefon must arrive holding exactly the typed text.
        SurucuOl form = fill("Ali Veli", "05321234567", "Üsküdar", "ali@example.com", "34 AB 123");
        assertEquals(1, WebServiceStandIn.basvurular.size());
        assertEquals("ali@example.com", WebServiceStandIn.basvurular.get(0).get("Mail"));
        assertEquals("34 AB 123", WebServiceStandIn.basvurular.get(0).get("Plaka"));
        assertEquals("05321234567", WebServiceStandIn.basvurular.get(0).get("Telefon"));
        String message = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.startsWith("Başvurunuz Tamamlandı."));
        // The positive button of the success dialog is what must open the login screen,
        // KullaniciGirisi.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(KullaniciGirisi.class.getName(), nextStartedActivity(form).getComponent().getClassName());
    }

    @Test
    public void badFormsSendNothing() throws Exception {
        // Each attempt breaks one rule and keeps the rest valid: ten digits instead of the eleven
        // in the valid number, a mail address cut short after the host, then an empty name; each
        // gets its own toast, and the empty call log afterwards shows none of the three reached
        // the service.
        fill("Ali Veli", "0532123456", "Üsküdar", "ali@example.com", "34 AB 123");
        assertEquals("Geçersiz Telefon Numarası", toast());
        fill("Ali Veli", "05321234567", "Üsküdar", "ali@example", "34 AB 123");
        assertEquals("Geçersiz eposta Adresi", toast());
        fill("", "05321234567", "Üsküdar", "ali@example.com", "34 AB 123");
        assertEquals("Tüm Alanları Doldurun", toast());
        assertTrue(WebServiceStandIn.cagrilar.isEmpty());
    }

    @Test
    public void upAndBackLeadToLogin() throws Exception {
        SurucuOl form = Robolectric.buildActivity(SurucuOl.class).setup().get();
        // android.R.id.home is the action bar's up button; up and the hardware back key are each
        // checked right after they fire, and both must lead to KullaniciGirisi.
        form.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(KullaniciGirisi.class.getName(), nextStartedActivity(form).getComponent().getClassName());
        form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(KullaniciGirisi.class.getName(), nextStartedActivity(form).getComponent().getClassName());
    }
}
