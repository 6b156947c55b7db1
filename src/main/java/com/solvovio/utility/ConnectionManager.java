package com.solvovio.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvovio.activity.MainActivity;
import com.solvovio.model.LocationPoint;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe di utilita per le varie opertazioni all'esterno dell'applicazione, sfruttando le socket
 * del device e il database interno attraverso le shared preferences
 */

public class ConnectionManager {


    /**
     * This preferences file holds the cached location list as a JSON array under the key BANGLA.
     */
    public static final String PREFS_NAME = "BANGLADINO";  //Nome del file delle preferences
    public static final String BANGLA = "Bangla";          //Attributo selezionato dalle preferences

    /**
     * The hour (0-23) when the business day starts; earlier hours count as the previous night.
     */
    public static final int opening_time = 11;

    /**
     * Scarica l'elenco di tutte le location della rete
     *
     * @param context Context dell'applicazione
     */
    public static void downloadBangla(Context context) {


        String servizio = System.getProperty("locations.server", "http://www.locations.example") + "/app/get_locations.php";

        System.out.println("calling" + servizio);

        // The request is asynchronous, so nothing is saved yet when this method returns.
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(servizio, null, new JsonHttpResponseHandler() {





            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {
                    // Only status 1 replaces the cache; any other status keeps the previous list.
                    if(jsonObject.getInt("status") == 1) {
                        JSONArray locationsArray = jsonObject.getJSONObject("data").getJSONArray("locations");
                        // Save before updating the pins so the map reads the new list; context
                        // must be a MainActivity.
                        saveBangla(context,locationsArray);
                        ((MainActivity)context).updatePins();
                    }
                }
                catch (JSONException e) {
                    // Malformed JSON is only printed, and the cached list stays as it was.
                    e.printStackTrace();
                }
            }



            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

            }


        });

    }

    /**
     * Salvataggio della lista di tutte le location della rete
     *
     * @param context Context dell'applicazione
     * @param banglalist Elenco di tutte le location della rete in formato {@link JSONArray}
     */
    public static void saveBangla(Context context,JSONArray banglalist) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The raw array text is stored as is; getBangla parses it back into LocationPoint objects.
        editor.putString(BANGLA, banglalist.toString());
        editor.commit();



    }

    /**
     * Salvataggio della lista di tutte le location della rete
     *
     * @param context Context dell'applicazione
     * @param banglalist Elenco di tutte le location della rete in formato {@link List}
     */
    public static void saveBanglaList(Context context,List banglalist) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Elements must serialize like LocationPoint, or getBangla cannot read the list back.
        editor.putString(BANGLA, new Gson().toJson(banglalist));
        editor.commit();



    }


    /**
     * Aggiornamento dei dati relativi ad un solo {@link LocationPoint}, in modo che sia poi
     * aggiornata anche la lista di tutte le location
     *
     * @param context Context dell'applicazione
     * @param object Oggetto {@link JSONObject} della location da modificare
     */
    public static void updateBangla(Context context,JSONObject object) {
        Gson gson = new Gson();
        LocationPoint location = gson.fromJson(object.toString(), LocationPoint.class);
        // The unfiltered list is used, so the whole cache is rewritten with only one entry
        // changed.
        List<LocationPoint> locations = ConnectionManager.getBangla(context,false);
        for (int i = 0; i < locations.size(); i++) {
            // Only the first entry with the same id is replaced; an unknown id leaves the list
            // unchanged.
            if(locations.get(i).id == location.id) {
                locations.set(i,location);
                break;
            }
        }
        saveBanglaList(context,locations);

    }

    /**
     * Recupero della lista completa delle location della rete la dataset interno di
     * preferences
     *
     * @param context Context dell'applicazione
     * @param only_active Indica se ritornare solo l'elenco di tutti i locali aperti a seconda
     *                    dell'orario
     */
    public static ArrayList getBangla(Context context, Boolean only_active) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With no cached list, an empty list is returned.
        if(preferences.contains(BANGLA)) {
            String json_locations = preferences.getString(BANGLA, null);

            Gson gson = new Gson();
            LocationPoint[] locations_array;

            try {
                // Only a number error leads to an empty list (Gson wraps those in integer fields
                // in JsonSyntaxException); other parsing errors propagate.
                locations_array = gson.fromJson(json_locations, LocationPoint[].class);
            }
            catch (NumberFormatException e) {
                return new ArrayList<>();
            }
            catch (JsonSyntaxException e) {
                if (e.getCause() instanceof NumberFormatException) {
                    return new ArrayList<>();
                }
                throw e;
            }

            // Arrays.asList is fixed-size, so the list is copied to let callers modify it.
            ArrayList arrayListOfLocations = new ArrayList<>(Arrays.asList(locations_array));
            if(!only_active) {
                return arrayListOfLocations;
            }
            else {

                ArrayList arrayListOfOpenLocations = new ArrayList<>();

                //Calcolo del range di tempo

                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date open_date;
                Date close_date;

                // A single moment is used both to build the date strings and for the final
                // comparison.
                Date today = new Date();

                String today_str = dateFormat.format(today);

                Calendar c_tomorrow = Calendar.getInstance();
                c_tomorrow.add(Calendar.DATE, 1);
                String tomorrow_str = dateFormat.format(c_tomorrow.getTime());
                // Going back two days from tomorrow gives yesterday.
                c_tomorrow.add(Calendar.DATE, -2);

                String yesterday_str = dateFormat.format(c_tomorrow.getTime());

                int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);




                // The date is now parsed together with the time, e.g. "2020-01-01 02:30".
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                for (int i = 0; i < arrayListOfLocations.size(); i++) {
                    LocationPoint l = (LocationPoint)arrayListOfLocations.get(i);

                    open_date = null;
                    close_date = null;

                    // "24h/7" is always listed; an empty closing_time is never listed.
                    if(l.closing_time.equals("24h/7")) {
                        arrayListOfOpenLocations.add(l);
                    }
                    else if(l.closing_time.length() > 0) {
                        // Takes the hour from "HH:mm", e.g. "02:30" gives 2.
                        String closing_hour = l.closing_time.split(":")[0];
                        try {
                            // At 01:00 with closing "02:30", the window runs from yesterday 11:00
                            // to today 02:30, so the location is listed. With closing "23:00", the
                            // window ends yesterday at 23:00, so it is not.
                            if(now % 24 >= 0 && now % 24 < opening_time) { //Se e' notte, prima dell'apertura
                                open_date = dateFormat.parse(yesterday_str + " " + opening_time + ":00"); //Mostro i risultati da ieri alle 11
                                if(Integer.valueOf(closing_hour) > opening_time) {
                                    close_date = dateFormat.parse(yesterday_str + " " + l.closing_time); //Se il locale chiudeva ieri prima di mezzanotte, la chiusura e' ieri
                                }
                                else {
                                    close_date = dateFormat.parse(today_str + " " + l.closing_time); //Altrimenti lo mostro fino a oggi
                                }
                            }
                            else if(now >= opening_time) {
                                open_date = dateFormat.parse(today_str + " " + opening_time + ":00"); //Dopo l'apertura mostro i risultati da oggi
                                if(Integer.valueOf(closing_hour) < opening_time) {
                                    close_date = dateFormat.parse(tomorrow_str + " " + l.closing_time); //Se chiude dopo mezzanotte, la chiusura e' domani
                                }
                                else {
                                    close_date = dateFormat.parse(today_str + " " + l.closing_time); //Altrimenti lo mostro fino a stasera
                                }
                            }





                        } catch (Exception e) {

                        }

                        // If parsing failed, a date is still null and the location is left out.
                        if(open_date != null && close_date != null && isDateInBetweenIncludingEndPoints(open_date,close_date,today)) {
                            arrayListOfOpenLocations.add(l);
                        }
                    }


                }
                return arrayListOfOpenLocations;
            }
        }
        else {
            return new ArrayList<>();
        }
    }

    /**
     * Indica se una determinata data è all'interno di due altre date, se no ritorna false
     *
     * @param startDate Data di partenza
     * @param endDate Data di fine
     * @param dateToCheck Data da confrontare
     *
     * @return Indica se la data è tra le altre considerando il Time stamp delle due
     */
    public static boolean isDateInBetweenIncludingEndPoints(Date startDate,Date endDate,Date dateToCheck) {
        // Both endpoints count as inside, down to the millisecond.
        return !(dateToCheck.before(startDate) || dateToCheck.after(endDate));
    }
}
