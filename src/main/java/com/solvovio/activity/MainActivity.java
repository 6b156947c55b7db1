package com.solvovio.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.solvovio.R;
import com.solvovio.fragment.AddBanglaFragment;
import com.solvovio.model.LocationPoint;
import com.solvovio.utility.ConnectionManager;

import java.util.ArrayList;

/**
 * Schermata principale: mostra i pin dei locali aperti ora e permette di aggiungerne uno nuovo
 */

public class MainActivity extends AppCompatActivity {

    public Location mLastLocation;              //Ultima posizione nota del device
    private ListView pins;                      //Elenco dei pin dei locali aperti

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pins = findViewById(R.id.pins);
        findViewById(R.id.aggiungi).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new AddBanglaFragment().show(getFragmentManager(), "AddBanglaFragment");
            }
        });

        readLastLocation();
        updatePins();
        ConnectionManager.downloadBangla(this);
    }

    /**
     * Legge l'ultima posizione nota del device, chiedendo prima il permesso se manca
     */
    private void readLastLocation() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mLastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            readLastLocation();
        }
    }

    /**
     * Ridisegna un pin per ogni locale aperto ora, con indirizzo, orario di chiusura e prezzo
     */
    public void updatePins() {
        ArrayList<String> rows = new ArrayList<>();
        for (Object location : ConnectionManager.getBangla(this, true)) {
            LocationPoint l = (LocationPoint) location;
            rows.add(l.address + " - " + l.closing_time + " - " + l.price);
        }
        pins.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
