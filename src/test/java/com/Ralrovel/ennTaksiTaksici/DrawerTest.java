/*
 * Drives the main screen's navigation drawer. select passes a menu item straight to
 * onNavigationItemSelected, settles, and returns the activity that was started. open checks that
 * activity's class and then builds it from that same intent. Each test reads what the opened
 * screen or dialog shows, or, for Çıkış, what is left in the local Database.
 */
package com.Ralrovel.ennTaksiTaksici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The main screen's drawer: Hesabım, Enn Puanım, Enn Puan nedir, Çıkış. */
public class DrawerTest extends AppTestBase {

    private Intent select(TaksiAnasayfa screen, int item) throws InterruptedException {
        // Calls the listener directly instead of opening the drawer and clicking, so only the
        // handler's behaviour is tested.
        screen.onNavigationItemSelected(((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().findItem(item));
        settle();
        // Null when the item started no activity; ennPuanNedirExplainsIt ignores the result and
        // checks the dialog instead.
        return nextStartedActivity(screen);
    }

    private <T extends Activity> T open(Intent intent, Class<T> type) throws InterruptedException {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen's loading task has begun and settle
        // waits for it to finish.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void hesabimShowsTheLoggedInTaxisAccount() throws Exception {
        Hesabim hesabim = open(select(openMain("8", 40.99, 29.03), R.id.hesap), Hesabim.class);
        assertEquals("Ad Soyad: Mehmet Demir", text(hesabim, R.id.ad));
        assertEquals("Plaka: 34 TK 2024", text(hesabim, R.id.plaka));
        assertEquals("Telefon: 05334445566", text(hesabim, R.id.telefon));
        assertEquals("Bölge: Beşiktaş", text(hesabim, R.id.bolge));
        assertEquals("E-posta: mehmet@example.com", text(hesabim, R.id.mail));
    }

    @Test
    public void ennPuanimShowsThePointsAndTheirWorth() throws Exception {
        EnnPuan puan = open(select(openMain("7", 40.99, 29.03), R.id.puanim), EnnPuan.class);
        assertEquals("Enn Puanınız: 250", text(puan, R.id.puan));
        // 250 / 10000.0 = 0.025, shown with a comma and four decimals in the Turkish locale.
        assertEquals("Karşılığı: 0,0250 TL", text(puan, R.id.karsilik));
    }

    @Test
    public void ennPuanNedirExplainsIt() throws Exception {
        select(openMain("7", 40.99, 29.03), R.id.puannedir);
        assertEquals("Enn Taksi", title(dialog()));
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("10 Enn Puan"));
    }

    @Test
    public void cikisForgetsTheLoginAndOpensTheLoginScreen() throws Exception {
        Database db = new Database(app);
        // A login is stored first, so that the test can see Çıkış remove it.
        db.BeniHatirla("ahmet", "1234");
        TaksiAnasayfa screen = openMain("7", 40.99, 29.03);
        select(screen, R.id.nav_exit);
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(KullaniciGirisi.class.getName(), nextStartedActivity(screen).getComponent().getClassName());
        // The third element of Hatirla is "false" once the user key is gone, which is what
        // BeniUnut leaves behind.
        assertEquals("false", db.Hatirla()[2]);
    }
}
