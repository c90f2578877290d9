/*
 * Reads the bundled CSV catalogue into one MaterialDataModel per row, in file order. Each row goes
 * into the reading list or the audio-and-video list according to its last column. Each list is
 * then bound to its own vertical RecyclerView, the first through AudioMaterialAdapter and the
 * second through MaterialAdapter.
 */
package com.jaldara.shivyogclp.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldara.shivyogclp.R;
import com.jaldara.shivyogclp.adapter.AudioMaterialAdapter;
import com.jaldara.shivyogclp.adapter.MaterialAdapter;
import com.jaldara.shivyogclp.datamodel.MaterialDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The start: shows the catalogue (res/raw/catalogue.csv), audio and video materials in one list
 * and reading materials ("Pdf") in the other.
 */
public class HomeActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home2);
        List<MaterialDataModel> audioList = new ArrayList<>();
        List<MaterialDataModel> readingList = new ArrayList<>();
        Scanner scanner = new Scanner(getResources().openRawResource(R.raw.catalogue), "UTF-8");
        // the first line names the columns
        scanner.nextLine();
        while (scanner.hasNextLine()) {
            // Columns are id, title, url, viewimage, lock and filetype, and no field may hold a
            // comma. A row with fewer than six fields, or with an empty last field (split drops
            // trailing empties), throws ArrayIndexOutOfBoundsException.
            String[] f = scanner.nextLine().split(",");
            // Only the exact, case-sensitive type "Pdf" goes to the reading list; every other
            // value goes to the audio list.
            MaterialDataModel item = new MaterialDataModel(f[0], f[1], f[2], f[3], f[4], f[5]);
            (f[5].equals("Pdf") ? readingList : audioList).add(item);
        }
        scanner.close();

        RecyclerView audio = findViewById(R.id.audiolist);
        audio.setLayoutManager(new LinearLayoutManager(this));
        audio.setAdapter(new AudioMaterialAdapter(this, audioList));
        RecyclerView reading = findViewById(R.id.readinglist);
        reading.setLayoutManager(new LinearLayoutManager(this));
        reading.setAdapter(new MaterialAdapter(this, readingList));
    }
}
