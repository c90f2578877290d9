/*
 * Binds a list of MaterialDataModel audio and video items to cards in a RecyclerView and sends a
 * tap on an unlocked card to MediaPlayerActivity. onCreateViewHolder inflates the card, and
 * onBindViewHolder fills in the cover image, the title, the lock icons and the media-type icon,
 * then attaches a click handler chosen by the lock value. On a tap, the handler first looks for a
 * downloaded copy under external storage. If there is none, it streams the item's URL when the
 * mobile or Wi-Fi network is connected, and otherwise shows an offline message through
 * showDialoge. The fields filetype, encryptedPath and file are shared by every row and are
 * rewritten on each bind or tap.
 */
package com.jaldara.shivyogclp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaldara.shivyogclp.R;
import com.jaldara.shivyogclp.activity.MediaPlayerActivity;
import com.jaldara.shivyogclp.datamodel.MaterialDataModel;

import java.io.File;
import java.util.List;

public class AudioMaterialAdapter extends RecyclerView.Adapter<AudioMaterialAdapter.ViewHolder> {
    private Context mContext;
    private List<MaterialDataModel> materialdataList;
    /**
     * These are scratch values shared across all rows. Each bind overwrites filetype with the
     * value for the position just bound, so a click handler must re-read it from its own material
     * before using it.
     */
    String filetype,encryptedPath;
    File file;

    /**
     * Looks up each card view once, so rebinding a recycled card skips repeated findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout mainview;
        public ImageView maincardimage,lock,openlock,auicon,vidicon;
        public TextView title,playing;


        public ViewHolder(@NonNull View view) {
            super(view);
            mainview = view.findViewById(R.id.mainimage);
            lock = view.findViewById(R.id.lock);
            title = view.findViewById(R.id.title);
            maincardimage= view.findViewById(R.id.maincardimage);
            playing= view.findViewById(R.id.playing);
            openlock = view.findViewById(R.id.lockopen);
            auicon = view.findViewById(R.id.audioicon);
            vidicon = view.findViewById(R.id.videoicon);
        }

    }


    /**
     * The adapter keeps these references, not copies. A successful launch casts mContext to
     * Activity in order to finish it, so callers must pass an Activity.
     */
    public AudioMaterialAdapter(Context mContext, List<MaterialDataModel> materialdataList) {
        this.mContext = mContext;
        this.materialdataList = materialdataList;
    }



    @NonNull
    @Override
    public AudioMaterialAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.readingmaterialcardview,viewGroup,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {

       // position indexes the list reference held by the adapter, so later changes to that list
       // appear only after the owner notifies the adapter.
       final MaterialDataModel material = materialdataList.get(position);

       Glide.with(mContext).load(material.getViewimage()).into(viewHolder.maincardimage);

       viewHolder.title.setText(material.getTitle());

       String lock = material.getLock();

       filetype = material.getFiletype();

       // Lock "0" marks a locked item: the closed lock shows and a tap only shows a waiting
       // message. Every other lock value is treated as unlocked.
       if(lock.equals("0")){

           // Only the exact, case-sensitive value "Video" gets the video icon. Any other filetype,
           // such as "Audio" or "video", shows the audio icon.
           if(filetype.equals("Video")){
               viewHolder.vidicon.setVisibility(View.VISIBLE);
               viewHolder.auicon.setVisibility(View.GONE);
           }else {
               viewHolder.vidicon.setVisibility(View.GONE);
               viewHolder.auicon.setVisibility(View.VISIBLE);
           }

           viewHolder.lock.setVisibility(View.VISIBLE);
           viewHolder.openlock.setVisibility(View.GONE);

           // The listener is set again on every bind because a recycled card would otherwise keep
           // the previous row's handler.
           viewHolder.mainview.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

                   showDialoge("Wait for Unlock");
               }
           });

       }else{

           if(filetype.equals("Video")){
               viewHolder.vidicon.setVisibility(View.VISIBLE);
               viewHolder.auicon.setVisibility(View.GONE);
           }else {
               viewHolder.vidicon.setVisibility(View.GONE);
               viewHolder.auicon.setVisibility(View.VISIBLE);
           }

          // Unlocked cards hide both lock icons.
          viewHolder.lock.setVisibility(View.GONE);
          viewHolder.openlock.setVisibility(View.GONE);

          viewHolder.mainview.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {

                  // Disabling the card blocks repeat taps while a launch is under way. The card is
                  // re-enabled only on the offline path, because every launch path finishes this
                  // activity.
                  viewHolder.mainview.setEnabled(false);

                      Vibrator vibe = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
                      // A 60 ms vibration confirms the tap. This call needs the VIBRATE
                      // permission.
                      vibe.vibrate(60);
                  // Re-read from this row's material because the shared field may hold the type of
                  // whichever row was bound last.
                  filetype = material.getFiletype();
                  if(filetype.equals("Video")){
                      // The downloaded copy is found by a fixed folder under external storage plus
                      // the item id and a suffix for the video type. For example, id 12 gives
                      // ".../.face/12" followed by that suffix.
                      encryptedPath = Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/"+ material.getId()+"vsvsvll";
                      file = new File(encryptedPath);
                      if(file.exists()){
                          Log.e("", "onBindViewHolder: offline video"+file );
                   // A local copy plays without any network check. Here fileplay carries the file
                   // path, while in the streaming branches it carries the remote URL. filetype and
                   // fileid travel with it to the player.
                   Intent intent = new Intent(mContext, MediaPlayerActivity.class);
                   intent.putExtra("fileplay", encryptedPath);
                   intent.putExtra("filetype",material.getFiletype());
                   intent.putExtra("fileid",material.getId());
                   Log.e("", "onClick: "+ material.getFiletype() );
                   Log.e("", "onClick: truef" );
                   // Finishing the host activity after the player starts removes the list from the
                   // back stack, so Back from the player does not return here.
                   mContext.startActivity(intent);
                    ((Activity)mContext).finish();

                      }

                      else {

                          // Any exception from the connectivity lookup or the launch is printed,
                          // and the tap ends without a dialog.
                          try {
                          ConnectivityManager manager = (ConnectivityManager)mContext.
                                  getSystemService(Context.CONNECTIVITY_SERVICE);

                          // Streaming is allowed when either the mobile or the Wi-Fi network
                          // reports CONNECTED. Any other state on both, or a device without that
                          // network, counts as offline.
                          NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                          if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                                  || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {

                              //we are connected to a network
                              Log.e("", "onBindViewHolder: online video"+file );
                              Intent intent = new Intent(mContext, MediaPlayerActivity.class);
                              // With no local copy and a connected network, the player receives
                              // the item's URL to stream.
                              intent.putExtra("fileplay", material.getUrl());
                              intent.putExtra("filetype",material.getFiletype());
                              intent.putExtra("fileid",material.getId());
                              Log.e("", "onClick: "+ material.getFiletype() );
                              mContext.startActivity(intent);
                              ((Activity)mContext).finish();
                              Log.e("", "onClick: true" );

                          }
                          else{
                              // Re-enabling the card lets the user tap again after connecting or
                              // downloading.
                              viewHolder.mainview.setEnabled(true);
                              Log.e("", "onClick: false" );

                              String string= "Namah Shivay.\n\nInternet Connection Lost! Please connect your phone to Internet.\nFor Playing Sadhna in offline mode, Plz click download button, wait for download to complete.";

                              showDialoge(string);

                          }
                      }
                          catch (Exception e){

                        e.printStackTrace();
                          }
                      }

                  }else {
                      // Audio uses the same folder with a different suffix, so a video download
                      // for the same id never satisfies an audio item.
                      encryptedPath = Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/"+ material.getId()+"asvsvkk";
                      file = new File(encryptedPath);
                      if(file.exists()){
                          Log.e("", "onBindViewHolder: offline audio"+file );
                          Intent intent = new Intent(mContext, MediaPlayerActivity.class);
                          intent.putExtra("fileplay", encryptedPath);
                          intent.putExtra("filetype",material.getFiletype());
                          intent.putExtra("fileid",material.getId());
                          Log.e("", "onClick: "+ material.getFiletype() );
                          mContext.startActivity(intent);
                          ((Activity)mContext).finish();

                      }else {
                      ConnectivityManager manager = (ConnectivityManager)mContext.
                              getSystemService(Context.CONNECTIVITY_SERVICE);

                      NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                      // Same rule as the video branch: stream if the mobile or Wi-Fi network
                      // reports CONNECTED, otherwise treat the device as offline.
                      if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                              || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {

                          //we are connected to a network
                          Log.e("", "onBindViewHolder: online audio"+file );
                          Intent intent = new Intent(mContext, MediaPlayerActivity.class);
                          intent.putExtra("fileplay", material.getUrl());
                          intent.putExtra("filetype",material.getFiletype());
                          intent.putExtra("fileid",material.getId());
                          Log.e("", "onClick: "+ material.getFiletype() );
                          mContext.startActivity(intent);
                          ((Activity)mContext).finish();
                          Log.e("", "onClick: true" );

                      }
                      else{
                          viewHolder.mainview.setEnabled(true);
                          Log.e("", "onClick: false" );

                          String string= "Namah Shivay.\n\nInternet Connection Lost! Please connect your phone to Internet.\nFor Playing Sadhna in offline mode, Plz click download button, wait for download to complete.";

                          showDialoge(string);

                      }
                     }
                  }
              }
          });

       }



    }

    @Override
    public int getItemCount() {
        // One card per list entry, so an empty list shows no cards.
        return materialdataList.size();
    }

    /**
     * Each call builds and shows a new dialog from dialog_alert_info with the given message.
     * Tapping its OK button dismisses that dialog.
     */
    public void showDialoge(String message) {
        View view = View.inflate(mContext, R.layout.dialog_alert_info, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setView(view);

        final AlertDialog alertDialog = builder.create();
        // A transparent window background lets only the custom layout's own shape show, without
        // the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        TextView meassage_text = view.findViewById(R.id.message);

        // The text can be set after show() because the displayed layout is this same view
        // instance.
        meassage_text.setText(message);

        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();

            }

        });

    }

}
