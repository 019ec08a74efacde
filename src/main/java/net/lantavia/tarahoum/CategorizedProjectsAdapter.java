/*
 * Binds a list of Project records to project_item rows that show the amounts, donor count,
 * completion percent and image, and wires each row's donate, add-to-cart and share buttons.
 * Add-to-cart opens a dialog in which preset amount fields or an options spinner fill the
 * donationValue field. The adapter itself listens to that spinner, so onItemSelected writes the
 * chosen option's amount and id back into adapter fields. The dialog's button then posts a basket
 * line to the API, with a token header unless the user is a visitor, and refreshes the cart
 * through Home.setCart. donationValue, selectedOptionID and the option lists are adapter fields,
 * so they always refer to the most recently opened dialog.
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

import org.json.JSONException;
import org.json.JSONObject;

public class CategorizedProjectsAdapter extends RecyclerView.Adapter<CategorizedProjectsAdapter.ViewHolder> implements android.widget.AdapterView.OnItemSelectedListener {


    /**
     * context inflates the dialog layout and backs the spinner adapter and the details Intent,
     * while newContext hosts the dialog, the toasts and every startActivity call.
     */
    Context context;
    ArrayList<Project> allProjectsData;
    Context newContext;
    int count = 0;
    /**
     * Parallel lists rebuilt for each dialog from the project's active options; index i of all
     * three describes the same option, so one spinner position selects the label, the amount and
     * the id together.
     */
    ArrayList<String> textValue = new ArrayList<>();
    ArrayList<String> amountValue = new ArrayList<>();
    ArrayList<String> optionID = new ArrayList<>();

    /**
     * Reassigned every time an add-to-cart dialog opens; onItemSelected writes into it, so it must
     * point at the current dialog before the spinner adapter is attached.
     */
    EditText donationValue;
    /**
     * Sent as the basket line's option; stays null for projects without options, or until the
     * spinner reports a selection.
     */
    String selectedOptionID;


    public CategorizedProjectsAdapter
            (Context context, ArrayList<Project> allProjectsData, Context newContext) {
        this.context = context;
        this.allProjectsData = allProjectsData;

        this.newContext = newContext;

        // Must be set before the adapter is attached; the ids come from getItemId, which returns
        // the position.
        setHasStableIds(true);
    }


    @Override
    public CategorizedProjectsAdapter.ViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategorizedProjectsAdapter.ViewHolder holder, int position) {


        // The position indexes allProjectsData directly, so the list must only change together
        // with a matching notify call.
        final Project project = allProjectsData.get(position);
        holder.goalDonationView.setText(project.getAmount());
        holder.currentDonationView.setText(project.getTotal_donations());
        holder.descView.setText(project.getName_ar());
        holder.donatorsNumView.setText(project.getTotal_donators());
        holder.percentView.setText(project.getCompleted());
        // getCompleted is a string, and Integer.valueOf throws NumberFormatException when it is
        // not a whole number, such as "42.5".
        holder.progressBar.setProgress(Integer.valueOf(project.getCompleted()));

        if (MainActivity.languagePref.getBoolean("English", false)) {
            holder.donatedImg.setImageResource(R.drawable.donated);
        } else {

            holder.donatedImg.setImageResource(R.drawable.donated);

        }


        // A completion above 99, for example "100", marks the project as fully funded: the donated
        // badge is shown and both donate buttons are hidden.
        if (Integer.valueOf(project.getCompleted()) > 99) {
            holder.donatedImg.setVisibility(View.VISIBLE);
            holder.addToCart.setVisibility(View.GONE);
            holder.donateNow.setVisibility(View.GONE);
        }

        // Picasso loads the first image asynchronously, so the row can appear before its picture
        // does.
        Picasso.get().load(project.getFirst_image()).into(holder.projectImageView);

        holder.donateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details are opened by project id; the Intent is built with context but started
                // from newContext.
                Intent intent = new Intent(context, ProjectDetails.class);
                intent.putExtra("id", project.getId());
                newContext.startActivity(intent);
            }
        });

        holder.addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder addToCartDialog = new AlertDialog.Builder(newContext);

                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated without a parent, because setView attaches it to the dialog later.
                View dialogView = inflater.inflate(R.layout.cart_dialog, null);

                // Rebinding the shared field to this dialog's EditText lets the amount fields and
                // onItemSelected fill the dialog that is now visible.
                donationValue = dialogView.findViewById(R.id.donationValue2);
                // No option is chosen until this dialog's spinner reports one.
                selectedOptionID = null;
                Button addToCart = dialogView.findViewById(R.id.addToCart);
                Spinner spinner = dialogView.findViewById(R.id.spinner3);
                RelativeLayout spinnerRoot = dialogView.findViewById(R.id.spinner_root);

                // Each of these five fields writes a fixed amount into donationValue and marks
                // itself with button_style, resetting the other four to field_style; tapping
                // fiveHundredDenar, for example, sets 500.
                TextView tenDenar = dialogView.findViewById(R.id.tenDenar);
                TextView twoHundredDenar = dialogView.findViewById(R.id.twoHundredDenar);
                TextView threeHundredDenar = dialogView.findViewById(R.id.threeHundredDenar);
                TextView fiveHundredDenar = dialogView.findViewById(R.id.fiveHundredDenar);
                TextView thousandDenar = dialogView.findViewById(R.id.ThousandDenar);
                tenDenar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                threeHundredDenar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        donationValue.setText(String.valueOf(200));
                        tenDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                        twoHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                        threeHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.button_style));
                        fiveHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                        thousandDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                    }
                });
                fiveHundredDenar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        donationValue.setText(String.valueOf(500));
                        tenDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                        twoHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                        threeHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                        fiveHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.button_style));
                        thousandDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                    }
                });
                thousandDenar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        donationValue.setText(String.valueOf(1000));
                        tenDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                        twoHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                        threeHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                        fiveHundredDenar.setBackground(newContext.getResources().getDrawable(R.drawable.field_style));
                        thousandDenar.setBackground(newContext.getResources().getDrawable(R.drawable.button_style));
                    }
                });


                // Only a project whose hasOptions is the string "1" gets the option list;
                // otherwise the spinner keeps its layout visibility and the option sent stays
                // null.
                if (project.getHasOptions().equals("1")) {
                    // Start from empty lists so options of earlier dialogs are not repeated
                    textValue.clear();
                    amountValue.clear();
                    optionID.clear();
                    // Only options with status "1" are listed. For example, statuses "1", "0", "1"
                    // give two entries, and spinner position 1 then maps to the third option's
                    // amount and id.
                    ArrayList<Option> options = project.getOptions();
                    for (int i = 0; i < options.size(); i++) {
                        if (options.get(i).getStatus().equals("1")) {
                            // Visibility is set inside the loop, so the spinner and its container
                            // appear only when at least one option is active.
                            spinner.setVisibility(View.VISIBLE);
                            spinnerRoot.setVisibility(View.VISIBLE);
                            textValue.add(options.get(i).getName_ar());
                            amountValue.add(options.get(i).getAmount());
                            optionID.add(options.get(i).getId());

                        }

                    }

                    // Registering the adapter routes selections to onItemSelected; a Spinner
                    // reports its first item once it has an adapter, which pre-fills the first
                    // option's amount.
                    spinner.setOnItemSelectedListener(CategorizedProjectsAdapter.this);
                    ArrayAdapter arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, textValue);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(arrayAdapter);
                }


                addToCartDialog.setView(dialogView);


                // The dialog is created and shown before the add button's listener is set; that
                // listener holds this reference so a successful post can dismiss the dialog.
                final AlertDialog dialog = addToCartDialog.create();
                dialog.show();


                addToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // matches("") is true only for an empty string, so any text, spaces
                        // included, goes on to the request.
                        if (!donationValue.getText().toString().matches("")) {
                            AndroidNetworking.initialize(newContext);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The basket falls back to 1 when no basketID is stored; a null
                                // selectedOptionID makes JSONObject.put drop the option key from
                                // the body.
                                jsonObject.put("basket", MainActivity.loginPreferences.getInt("basketID", 1));
                                jsonObject.put("project", project.getId());
                                jsonObject.put("option", selectedOptionID);
                                jsonObject.put("amount", donationValue.getText());
                            } catch (JSONException e) {
                                // A JSON failure is only printed; the request is still sent with
                                // whatever fields were put.
                                e.printStackTrace();
                            }

                            // Visitors post without an Authorization header, while signed-in users
                            // send "Token " plus the stored token; both branches post the same
                            // body and share the same callbacks.
                            if (MainActivity.loginPreferences.getBoolean("visitor", false)) {
                                AndroidNetworking.post(ApiClient.BASE_URL + "basket-lines")
                                        .addJSONObjectBody(jsonObject)
                                        .setPriority(Priority.HIGH)
                                        .build().getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // Only on success are the dialog dismissed and the cart
                                        // refreshed; on error the dialog stays open so the amount
                                        // can be sent again.
                                        Toast.makeText(newContext, newContext.getResources().getText(R.string.AddedToCart), Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                        Home.setCart();
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        // A failed host lookup is reported as a connectivity
                                        // problem; any other error shows the server's error body.
                                        if (anError.toString().contains("Unable to resolve host")) {
                                            Toast.makeText(newContext, newContext.getResources().getText(R.string.CheckInternet), Toast.LENGTH_SHORT).show();

                                        } else {
                                            Toast.makeText(newContext, anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                            } else {

                                AndroidNetworking.post(ApiClient.BASE_URL + "basket-lines")
                                        .addJSONObjectBody(jsonObject)
                                        .addHeaders("Authorization", "Token " + MainActivity.loginPreferences.getString("token", null))
                                        .setPriority(Priority.HIGH)
                                        .build().getAsJSONObject(new JSONObjectRequestListener() {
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

                        } else {
                            Toast.makeText(newContext, newContext.getResources().getText(R.string.AddDonationValue), Toast.LENGTH_LONG).show();
                        }

                    }
                });


            }
        });


        // Builds the project's public link from its id and hands it to shareProject.
        holder.share.setOnClickListener(view -> {

            String projectUrl = "https://donations.example/projects/" + project.getId();
            shareProject(projectUrl);

        });

    }

    @Override
    public int getItemCount() {

        return allProjectsData.size();

    }

    /**
     * The position indexes the parallel lists built for the latest dialog; the chosen option's
     * amount replaces any amount typed or picked before, and its id is what the add button sends.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        donationValue.setText(amountValue.get(position));
        selectedOptionID = optionID.get(position);


    }

    /**
     * Leaves the last amount and option in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {


    }

    /**
     * Returns the position as the id used by the stable-id setting.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a holder is only recycled for the same row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up each row view once, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView minDonationValueView;
        public TextView goalDonationView;
        public TextView currentDonationView;
        public TextView percentView;
        public TextView donatorsNumView;
        public TextView descView;
        public Button donateNow;
        public Button addToCart;
        public Button share;
        public ImageView projectImageView;
        public ProgressBar progressBar;
        CircleImageView donatedImg;

        public ViewHolder(final View itemView) {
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
     * Wraps the link in a text/plain ACTION_SEND intent inside a chooser titled with shareTitle,
     * started from newContext.
     */
    public void shareProject(String projectUrl) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, projectUrl);
        sendIntent.setType("text/plain");
        newContext.startActivity(Intent.createChooser(sendIntent, newContext.getString(R.string.shareTitle)));

    }

}
