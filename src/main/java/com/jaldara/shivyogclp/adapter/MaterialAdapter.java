/*
 * Binds MaterialDataModel reading items to cards in a RecyclerView and opens an unlocked item's
 * URL in another app as a PDF. onBindViewHolder loads the cover through Glide, sets the title and
 * the lock icon, and attaches a click handler chosen by the lock value. A locked item, or a PDF
 * that no installed app can open, is reported through showDialoge, which shows a small custom
 * alert with an OK button.
 */
package com.jaldara.shivyogclp.adapter;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.jaldara.shivyogclp.datamodel.MaterialDataModel;

import java.util.ArrayList;
import java.util.List;

public class MaterialAdapter extends RecyclerView.Adapter<MaterialAdapter.ViewHolder> {
    private Context mContext;
    private List<MaterialDataModel> materialdataList;
    private ArrayList<String> selectedProfession = new ArrayList<>();



    public class ViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout mainview;
        public ImageView maincardimage,lock,openlock,play,pause;
        public TextView title,playing;
        public ViewHolder(@NonNull View view) {
            super(view);
            mainview = view.findViewById(R.id.mainimage);
            lock = view.findViewById(R.id.lock);
            title = view.findViewById(R.id.title);
            maincardimage= view.findViewById(R.id.maincardimage);
            playing= view.findViewById(R.id.playing);
            openlock = view.findViewById(R.id.lockopen);

        }

    }


    /**
     * The adapter keeps these references. mContext is used for Glide, for dialogs and for starting
     * the viewer activity.
     */
    public MaterialAdapter(Context mContext, List<MaterialDataModel> materialdataList) {
        this.mContext = mContext;
        this.materialdataList = materialdataList;
    }



    @NonNull
    @Override
    public MaterialAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.readingmaterialcardview,viewGroup,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // position indexes the held list reference, so later changes to that list appear only
        // after the owner notifies the adapter.
        final MaterialDataModel material = materialdataList.get(position);

       Glide.with(mContext).load(material.getViewimage()).into(viewHolder.maincardimage);
       viewHolder.title.setText(material.getTitle());


       // Lock "0" means locked: the closed lock icon shows and a tap only shows a waiting message.
       // Every other value is treated as unlocked.
       if(material.getLock().equals("0")){
          viewHolder.lock.setVisibility(View.VISIBLE);
          viewHolder.openlock.setVisibility(View.GONE);

          viewHolder.mainview.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {

                  showDialoge("Wait for Unlock");
              }
          });

       }else{
          viewHolder.lock.setVisibility(View.GONE);
          viewHolder.openlock.setVisibility(View.GONE);

          // The listener is set again on every bind because a recycled card would otherwise keep
          // the previous row's handler.
          viewHolder.mainview.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {

                  // The URL goes to the viewer with the MIME type application/pdf, so only apps
                  // that are registered for PDFs are offered.
                  Uri uri = Uri.parse(material.getUrl());
                  Log.e("", "onClick: "+ uri);
                  Intent intent = new Intent(Intent.ACTION_VIEW);
                  intent.setDataAndType(uri, "application/pdf");
                  // FLAG_ACTIVITY_NEW_TASK allows the launch even when mContext is not an
                  // Activity.
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  // When no installed app handles PDFs, startActivity throws
                  // ActivityNotFoundException, which this code turns into a message instead of a
                  // crash.
                  try {
                      mContext.startActivity(intent);
                  } catch (ActivityNotFoundException e) {
                      showDialoge("No app found to open this PDF.");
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
     * Tapping OK dismisses that dialog.
     */
    public void showDialoge(String message) {
        View view = View.inflate(mContext, R.layout.dialog_alert_info, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setView(view);

        final AlertDialog alertDialog = builder.create();
        // A transparent window background leaves only the custom layout visible, without the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        TextView meassage_text = view.findViewById(R.id.message);

        // Setting the text after show() works because the displayed layout is this same view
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
