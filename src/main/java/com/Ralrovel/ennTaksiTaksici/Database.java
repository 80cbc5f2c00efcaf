/*
 * SQLite store for the app's local state: a key-value table ayarlar for the login, the taxi and
 * customer IDs and the taxi's own position, and a musteriler table for the waiting customers.
 * Every single-value accessor goes through yaz, which inserts or overwrites by key, and oku, which
 * returns a caller-given default when the key is absent. Numbers are stored as text and parsed
 * back. The tables are created on first open at version 1, and onUpgrade does nothing.
 */
package com.Ralrovel.ennTaksiTaksici;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {

    public Database(Context context) {
        super(context, "EnnTaksi.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // anahtar is the primary key; that is what lets CONFLICT_REPLACE in yaz overwrite a key
        // instead of adding a second row.
        db.execSQL("CREATE TABLE ayarlar (anahtar TEXT PRIMARY KEY, deger TEXT)");
        // No key on this table, so inserting the same customer twice keeps both rows.
        db.execSQL("CREATE TABLE musteriler (MusteriID TEXT, latitude TEXT, longitude TEXT, Secenek TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void yaz(String anahtar, String deger) {
        ContentValues values = new ContentValues();
        values.put("anahtar", anahtar);
        values.put("deger", deger);
        // Replaces any row with the same key, e.g. IDmiEkle(7) then IDmiEkle(9) leaves the single
        // row taksi = "9".
        getWritableDatabase().insertWithOnConflict("ayarlar", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String oku(String anahtar, String yoksa) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT deger FROM ayarlar WHERE anahtar = ?", new String[]{anahtar});
        try {
            // Reads only the first matching row, which is the only one because the key is unique;
            // the finally closes the cursor on both paths.
            return cursor.moveToFirst() ? cursor.getString(0) : yoksa;
        } finally {
            cursor.close();
        }
    }

    public String[] Hatirla() {
        String kullanici = oku("kullanici", null);
        // Returns {user, password, "true" or "false"}: with no stored user the first element is ""
        // and the third "false"; the third element reports only whether the user key exists.
        return new String[]{kullanici == null ? "" : kullanici, oku("parola", ""), String.valueOf(kullanici != null)};
    }

    public void BeniHatirla(String kullanici, String parola) {
        yaz("kullanici", kullanici);
        yaz("parola", parola);
    }

    public void IDekle(String taksiID) {
        yaz("hatirlanantaksi", taksiID);
    }

    public void BeniUnut() {
        // Deletes only the three login keys; the taxi, customer and position keys stay.
        getWritableDatabase().delete("ayarlar", "anahtar IN (?, ?, ?)", new String[]{"kullanici", "parola", "hatirlanantaksi"});
    }

    public void IDmiEkle(int taksiID) {
        yaz("taksi", String.valueOf(taksiID));
    }

    public int IDmiGetir() {
        // Gives 0 when no taxi ID was stored; stored text that is not an integer makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(oku("taksi", "0"));
    }

    public void MusteriyiEkle(int musteriID) {
        yaz("musteri", String.valueOf(musteriID));
    }

    public int MusterimiGetir() {
        return Integer.parseInt(oku("musteri", "0"));
    }

    public void KonumuEkle(String latitude, String longitude) {
        yaz("latitude", latitude);
        yaz("longitude", longitude);
    }

    public KonumBilgisi Konumum() {
        // Each coordinate falls back to "0" on its own when missing.
        return new KonumBilgisi(oku("latitude", "0"), oku("longitude", "0"));
    }

    public void resetTables() {
        // Clears only the customer list; ayarlar is left as it is.
        getWritableDatabase().delete("musteriler", null, null);
    }

    public void MusteriEkle(TaksiBekleyenMusteri musteri) {
        ContentValues values = new ContentValues();
        values.put("MusteriID", musteri.MusteriID);
        values.put("latitude", musteri.latitude);
        values.put("longitude", musteri.longitude);
        values.put("Secenek", musteri.Secenek);
        getWritableDatabase().insert("musteriler", null, values);
    }

    public ArrayList<TaksiBekleyenMusteri> MusteriKonumlari() {
        ArrayList<TaksiBekleyenMusteri> musteriler = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT MusteriID, latitude, longitude, Secenek FROM musteriler", null);
        try {
            while (cursor.moveToNext()) {
                // Only four columns are kept, so the constructor's first and fifth arguments come
                // back as empty strings.
                musteriler.add(new TaksiBekleyenMusteri("", cursor.getString(0), cursor.getString(1), cursor.getString(2), "", cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return musteriler;
    }
}
