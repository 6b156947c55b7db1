package com.solvovio.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

/**
 * Modello che rappresente le location di riferimento di questa applicazione.
 *
 */

public class LocationPoint implements Serializable {
    /**
     * The like flag is stored under this id as text, and updateBangla matches cached locations by
     * it.
     */
    public int id;                              //ID che rappresenta la location
    public int old_id;                          //Vecchio ID della location
    public String city;                         //Citta della location
    public String cap;                          //CAP della location
    public String address;                      //Indirizzo fisico della location
    public double lat;                          //Latitudine della location
    public double lon;                          //Longitudine della location
    public String date_added;                   //Data di aggiunta della location
    /**
     * This count is never changed by like or unlike, which only set the local flag.
     */
    public int likes;                           //Numero di like della location
    public String price;                        //Fascia di prezzo della location
    public String closing_time;                 //Orario di chiusura della location

    /**
     * This is a boxed Boolean, so it can be null; unboxing a null value throws.
     */
    public Boolean visible;                     //Indica se la location e' visibile

    /**
     * Likes use their own preferences file, separate from the cached location list.
     */
    public static final String PREFS_NAME = "LIKES";

    /**
     * Ottiene lo stato di gradimento per la location dall'utente corrente
     *
     * @param context Context dell'applicazione
     * @return Indica se l'utente ha messo o meno mi piace
     */
    public Boolean isLiked(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A location with no stored entry reads as not liked.
        return settings.getBoolean(String.valueOf(id), false);
    }

    /**
     * Mette mi piace per la location da parte dell'utente corrente
     *
     * @param context Context dell'applicazione
     */
    public void like(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(String.valueOf(id), true);

        // commit writes to disk synchronously, so the caller waits for the write.
        editor.commit();

    }

    /**
     * Toglie mi piace per la location da parte dell'utente corrente
     *
     * @param context Context dell'applicazione
     */
    public void unlike(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // unlike stores false instead of removing the key; isLiked reads both cases as not liked.
        editor.putBoolean(String.valueOf(id), false);

        editor.commit();

    }
}
