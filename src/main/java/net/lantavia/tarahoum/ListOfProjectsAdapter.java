/*
 * Binds a list of Project objects into RecyclerView cards that show the goal, the amount raised,
 * the donor count and the completion, and offer detail, share and add-to-cart actions. Tapping a
 * card's cart button opens a dialog where the user picks or types an amount. For projects with
 * options, the user also chooses an option from a spinner, and the adapter itself listens to that
 * spinner. The open dialog's amount field, the chosen option id and the three parallel option
 * lists are adapter fields, so they belong to the most recently opened dialog. Confirming posts a
 * basket line to the API, with or without a token header depending on the stored visitor flag.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the list adapter and the item-selected listener for the option spinner inside each
 * cart dialog, so selection callbacks land in the fields below rather than in a per-dialog object.
 */
public class ListOfProjectsAdapter extends RecyclerView.Adapter<ListOfProjectsAdapter.ViewHolder> implements AdapterView.OnItemSelectedListener
{


    /**
     * Used to inflate the dialog layout, build the details Intent and back the spinner's
     * ArrayAdapter.
     */
    Context context;
    /**
     * Used wherever a window or activity is needed: building the AlertDialog, starting activities,
     * reading strings and drawables, and showing toasts.
     */
    Context newContext;
    /**
     * Read by position for binding and counting; its order therefore defines both the item view
     * types and the ids.
     */
    List<Project> allProjectsData;
    int count = 0;
    /**
     * Option names shown in the spinner; index i here matches index i in amountValue and optionID
     * because all three are filled in the same loop.
     */
    ArrayList<String> textValue = new ArrayList<>();
    /**
     * Option amounts, looked up by spinner position to prefill the amount field.
     */
    ArrayList<String> amountValue = new ArrayList<>();
    /**
     * Option ids, looked up by spinner position and sent as the basket line's option.
     */
    ArrayList<String> optionID = new ArrayList<>();
    /**
     * Amount field of the most recently opened cart dialog; preset taps and spinner selections
     * write it, and the submit check and request body read it.
     */
    EditText donationValue;
    /**
     * Written only by onItemSelected and reset whenever a cart dialog opens.
     */
    String selectedOptionID;

    /**
     * Takes two contexts: context for inflation and intents, newContext for dialogs, activity
     * starts and resources.
     */
    ListOfProjectsAdapter(Context context, List<Project> allProjectsData, Context newContext) {
        this.context = context;
        this.allProjectsData = allProjectsData;
        this.newContext = newContext;

        // With stable ids on, RecyclerView takes item identity from getItemId, which here returns
        // the position.
        setHasStableIds(true);
    }



    // One view type per position, so holders are never reused for another item
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    /**
     * Ids equal the position, so an item keeps its id only while it stays at the same index;
     * inserting an item before it shifts every later id.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Every view type inflates the same card layout; the type only keeps holders from being shared
     * between positions.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Project item = allProjectsData.get(position);
        holder.goalDonationView.setText(item.getAmount());
        holder.currentDonationView.setText(item.getTotal_donations());
        holder.descView.setText(item.getName_ar());
        holder.donatorsNumView.setText(item.getTotal_donators());
        holder.percentView.setText(item.getCompleted());
            // Completion must be a whole-number string, since Integer.valueOf parses it for the
            // bar; for example "45" sets the progress to 45.
            holder.progressBar.setProgress(Integer.valueOf(item.getCompleted()));
        if(MainActivity.languagePref.getBoolean("English", false))
            holder.donatedImg.setImageResource(R.drawable.donated);
        else
            holder.donatedImg.setImageResource(R.drawable.donated);
        // At 100 or more, the donated badge shows and both donate buttons are hidden. Nothing sets
        // them back for lower values, which relies on each position having its own holder.
        if(Integer.valueOf(item.getCompleted()) > 99)
        {
            holder.donatedImg.setVisibility(View.VISIBLE);
            holder.addToCart.setVisibility(View.GONE);
            holder.donateNow.setVisibility(View.GONE);
        }

        // Picasso loads the project's first image URL asynchronously into the card.
        Picasso.get()
                .load(item.getFirst_image())
                .into(holder.projectImageView);

        // Opens ProjectDetails with the project id as the "id" extra, started from newContext.
        holder.donateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProjectDetails.class);
                intent.putExtra("id", item.getId());
                newContext.startActivity(intent);


            }
        });

        // Builds a fresh dialog on each tap, rebinding the shared amount field, option id and
        // option lists to this dialog before it is shown.
        holder.addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(newContext);

                // Inflated without a parent because the AlertDialog supplies the container through
                // setView.
                final View customLayout = LayoutInflater.from(context).inflate(R.layout.cart_dialog, null);
                donationValue = customLayout.findViewById(R.id.donationValue2);
                // No option is chosen until this dialog's spinner reports one.
                selectedOptionID = null;
                Button addToCart = customLayout.findViewById(R.id.addToCart);
                Spinner spinner = customLayout.findViewById(R.id.spinner3);
                RelativeLayout spinnerRoot = customLayout.findViewById(R.id.spinner_root);
                TextView tenDenar = customLayout.findViewById(R.id.tenDenar);
                TextView twoHundredDenar = customLayout.findViewById(R.id.twoHundredDenar);
                TextView threeHundredDenar = customLayout.findViewById(R.id.threeHundredDenar);
                TextView fiveHundredDenar = customLayout.findViewById(R.id.fiveHundredDenar);
                TextView thousandDenar = customLayout.findViewById(R.id.ThousandDenar);

                // The five preset views share one pattern: write a fixed amount into the field,
                // give only the tapped view the button_style background and reset the other four
                // to field_style. This one writes 50.
                tenDenar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The field stays editable, so a preset only prefills it; typing or a
                        // later spinner selection replaces the value.
                        donationValue.setText(String.valueOf(50));
                        tenDenar.setBackground(newContext.getResources().getDrawable(R.drawable.button_style));
                        twoHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                        threeHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                        fiveHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                        thousandDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));

                    }
                });

                twoHundredDenar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        donationValue.setText(String.valueOf(100));
                        tenDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                        twoHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.button_style));
                        threeHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                        fiveHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                        thousandDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));

                    }
                });

                threeHundredDenar.setOnClickListener(view -> {

                    donationValue.setText(String.valueOf(200));
                    tenDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                    twoHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                    threeHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.button_style));
                    fiveHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                    thousandDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));

                });

                fiveHundredDenar.setOnClickListener(view -> {

                    donationValue.setText(String.valueOf(500));
                    tenDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                    twoHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                    threeHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                    fiveHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.button_style));
                    thousandDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));

                });

                thousandDenar.setOnClickListener(view -> {

                    donationValue.setText(String.valueOf(1000));
                    tenDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                    twoHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                    threeHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                    fiveHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                    thousandDenar.setBackground(newContext.getResources().getDrawable(R.drawable.button_style));

                });



                // Options are considered only when the project's flag is the string "1"; otherwise
                // the spinner keeps its layout visibility and no option id gets chosen.
                if(item.getHasOptions().equals("1"))
                {
                    ArrayList<Option> optionArrayList = item.getOptions();

                    // Cleared first so options from a previously opened dialog don't linger in the
                    // shared lists.
                    textValue.clear();
                    amountValue.clear();
                    optionID.clear();

                    for(int i = 0; i < optionArrayList.size(); i++)
                    {
                        // Only options with status "1" are listed, and the spinner and its
                        // container become visible only when at least one such option exists.
                        if(optionArrayList.get(i).getStatus().equals("1")) {
                            spinner.setVisibility(View.VISIBLE);
                            spinnerRoot.setVisibility(View.VISIBLE);
                            textValue.add(optionArrayList.get(i).getName_ar());
                            amountValue.add(optionArrayList.get(i).getAmount());
                            optionID.add(optionArrayList.get(i).getId());
                        }
                    }

                    // Registered before the adapter is set, so any selection the spinner reports
                    // once it has data reaches onItemSelected.
                    spinner.setOnItemSelectedListener(ListOfProjectsAdapter.this);

                    // The spinner shows textValue directly; the positions it reports index into
                    // all three lists, so they must stay in the same order.
                    ArrayAdapter arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, textValue);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(arrayAdapter);

                }



                // The custom layout is the whole dialog body; the builder adds no buttons, so
                // confirming goes through the layout's own addToCart button.
                builder.setView(customLayout);

                AlertDialog dialog = builder.create();

                // The dialog is shown before the confirm button gets its listener; both happen
                // within this same click callback, so the button cannot be tapped in between.
                dialog.show();


                addToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Only an exactly empty field is rejected; text such as spaces passes and
                        // is sent as the amount.
                        if(!donationValue.getText().toString().matches("")) {
                            // The networking library is initialized with newContext before each
                            // request.
                            AndroidNetworking.initialize(newContext);

                            JSONObject basketObject = new JSONObject();
                            try {
                                // The basket id comes from login preferences and falls back to 1
                                // when none is stored.
                                basketObject.put("basket", MainActivity.loginPreferences.getInt("basketID", 1));
                                basketObject.put("project", item.getId());
                                // The chosen option's id; with org.json, a null value (no option
                                // chosen) removes the key, so the body carries no "option" field.
                                basketObject.put("option", selectedOptionID);
                                // The field's text object is stored as is; org.json serializes it
                                // through toString, so the server receives the amount as a JSON
                                // string, for example "500".
                                basketObject.put("amount", donationValue.getText());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Visitors post without credentials, while signed-in users add an
                            // Authorization header of the form "Token " plus the stored token.
                            // Both branches share the body, URL, priority and callbacks.
                            if (MainActivity.loginPreferences.getBoolean("visitor", false)) {
                                AndroidNetworking.post(ApiClient.BASE_URL + "basket-lines")
                                        .addJSONObjectBody(basketObject)
                                        .setPriority(Priority.HIGH)
                                        .build()
                                        .getAsJSONObject(new JSONObjectRequestListener() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                // On success the toast appears, the dialog closes
                                                // and Home.setCart is called.
                                                Toast.makeText(newContext, newContext.getResources().getText(R.string.AddedToCart), Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                                Home.setCart();
                                            }

                                            @Override
                                            public void onError(ANError anError) {
                                                // Host-resolution failures get their own message;
                                                // any other error shows the server's error body
                                                // and leaves the dialog open.
                                                if (anError.toString().contains("Unable to resolve host")) {
                                                    Toast.makeText(newContext, newContext.getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();

                                                } else {
                                                    // The server's error body becomes the toast text.
                                                    Toast.makeText(newContext, anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                                                }


                                            }
                                        });
                            } else {
                                // Same request as the visitor branch, plus the token header.
                                AndroidNetworking.post(ApiClient.BASE_URL + "basket-lines")
                                        .addJSONObjectBody(basketObject)
                                        .addHeaders("Authorization", "Token " + MainActivity.loginPreferences.getString("token", null))
                                        .setPriority(Priority.HIGH)
                                        .build()
                                        .getAsJSONObject(new JSONObjectRequestListener() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                Toast.makeText(newContext, newContext.getResources().getText(R.string.AddedToCart), Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                                Home.setCart();
                                            }

                                            @Override
                                            public void onError(ANError anError) {
                                                if (anError.toString().contains("Unable to resolve host")) {
                                                    Toast.makeText(newContext, newContext.getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();

                                                } else {
                                                    Toast.makeText(newContext, anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                                                }


                                            }
                                        });
                            }
                        }else {

                            // An empty amount keeps the dialog open and shows a long toast instead
                            // of sending.
                            Toast.makeText(newContext, newContext.getResources().getText(R.string.AddDonationValue), Toast.LENGTH_LONG).show();

                        }
                    }
                });




            }
        });

        // Shares a project page URL built by appending the project id to a fixed base.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareProject("https://charity.example/projects/" + item.getId());

            }
        });
    }



    /**
     * The count comes from the live list, so changes to that list appear only after the adapter is
     * notified.
     */
    @Override
    public int getItemCount() {
        return allProjectsData.size();
    }



    /**
     * Looks up the card's views once per holder; binding then sets text, images, visibility and
     * listeners on these references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView goalDonationView , currentDonationView
                ,percentView,donatorsNumView, descView, minDonationValueView;
        public Button donateNow, addToCart, share;
        ImageView projectImageView;
        public ProgressBar progressBar;
        CircleImageView donatedImg;

        public ViewHolder(View itemView) {
            super(itemView);
            goalDonationView = itemView.findViewById(R.id.goalDonation);
            currentDonationView = itemView.findViewById(R.id.currentDonation);
            percentView = itemView.findViewById(R.id.percentNumber);
            donatorsNumView = itemView.findViewById(R.id.DonatorsNum);
            descView = itemView.findViewById(R.id.desc);
            projectImageView = itemView.findViewById(R.id.ProjectImage);
            progressBar = itemView.findViewById(R.id.progressBar);
            addToCart = itemView.findViewById(R.id.AddToCart);
            donateNow = itemView.findViewById(R.id.DonateNow);
            share = itemView.findViewById(R.id.share);
            donatedImg = itemView.findViewById(R.id.donated);
        }
    }


    /**
     * Prefills the amount field with the chosen option's amount and records its id, both taken
     * from the parallel lists at the spinner position; for example, position 1 writes
     * amountValue[1] into the field and selects optionID[1].
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        donationValue.setText(amountValue.get(position));
        selectedOptionID = optionID.get(position);

    }

    /**
     * Does nothing, so the previously chosen option id and amount remain.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Wraps the URL in a plain-text ACTION_SEND intent and opens it through a chooser titled with
     * the shareTitle string, letting the user pick the target app.
     */
    public void shareProject(String url) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setType("text/plain");
        newContext.startActivity(Intent.createChooser(sendIntent, newContext.getString(R.string.shareTitle)));

    }

}
