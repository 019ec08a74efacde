/*
 * Shows two horizontal lists on an about screen: members fetched from the "members" endpoint and
 * images fetched from the "images" endpoint under ApiClient.BASE_URL. Each fetch stores the raw
 * JSON array text in a field (respo or imageResponse) and starts an AsyncTask. The task parses
 * that text into the members or images list off the main thread, then in onPostExecute builds an
 * adapter and attaches it to the matching RecyclerView. Both RecyclerViews must be assigned in
 * onCreate before those tasks finish, since onPostExecute uses them. Network failures are shown as
 * toasts, and the toolbar's back arrow returns to Home.
 */
package net.lantavia.tarahoum;

import net.lantavia.tarahoum.network.ApiClient;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AboutActivity extends AppCompatActivity {

    /**
     * Filled by getDataAsync, one Member per parsed array element; nothing in this class clears
     * it, so every completed members fetch appends to the entries already there.
     */
    private ArrayList<Member> members = new ArrayList<>();
    /**
     * Image strings collected by getImagesAsync; like members, this list is only ever appended to
     * here.
     */
    private ArrayList<String> images = new ArrayList<>();
    MembersAdapter adapter;
    ImagesAdapter imagesAdapter;
    RecyclerView recyclerView;
    RecyclerView imageRecyclerView;
    /**
     * Raw text of the last members response; getDataAsync re-parses it, so it must be set before
     * that task starts, which onResponse does by assigning it first.
     */
    private String respo;
    private String imageResponse;
    Context context;
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.wrap with the tag "ar" before the
        // activity uses it, and this happens on every creation of the activity.
        super.attachBaseContext(LocaleHelper.wrap(newBase, "ar"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        context=getApplicationContext();
        setToolBar();
        AndroidNetworking.initialize(getApplicationContext());
        // Only starts the request; its result reaches recyclerView later, in
        // getDataAsync.onPostExecute, which is why the view can still be looked up after this
        // call.
        getManagementPersons();
        recyclerView=findViewById(R.id.FoundersRecycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // Horizontal, so the members scroll sideways in a single row; the photo list below is set
        // up the same way.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        getImages();
        imageRecyclerView=findViewById(R.id.PhotosRecycler);
        LinearLayoutManager imageLayoutManager = new LinearLayoutManager(getApplicationContext());
        imageLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        imageRecyclerView.setLayoutManager(imageLayoutManager);
    }
    /**
     * Fetches the "images" array; on success the text is kept in imageResponse and parsed by
     * getImagesAsync, and on failure a toast is shown.
     */
    public void  getImages(){
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.get(ApiClient.BASE_URL + "images")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        imageResponse=response.toString();
                        new getImagesAsync().execute();
                    }
                    @Override
                    public void onError(ANError error) {
                        // A host-resolution failure, detected only by this substring in the error
                        // text, gets the localized CheckInternet message; any other failure shows
                        // the error body instead.
                        if(error.toString().contains("Unable to resolve host")){
                            Toast.makeText(getApplicationContext(),getResources().getText(R.string.CheckInternet),Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getApplicationContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Requests the same "members" endpoint as getManagementPersons and follows the same path
     * through respo into getDataAsync.
     */
    public void  getPhotos(){
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.get(ApiClient.BASE_URL + "members")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        respo=response.toString();
                        Log.i( "","onResponse: "+ respo);
                        new getDataAsync().execute();
                    }
                    @Override
                    public void onError(ANError error) {
                        if(error.toString().contains("Unable to resolve host")){
                            Toast.makeText(getApplicationContext(),getResources().getText(R.string.CheckInternet),Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getApplicationContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Fetches the "members" array; the response text goes into respo, and getDataAsync turns it
     * into Member objects for FoundersRecycler.
     */
    public void  getManagementPersons(){
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.get(ApiClient.BASE_URL + "members")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        respo=response.toString();
                        Log.i( "","onResponse: "+ respo);
                        new getDataAsync().execute();
                    }
                    @Override
                    public void onError(ANError error) {
                        if(error.toString().contains("Unable to resolve host")){
                            Toast.makeText(getApplicationContext(),getResources().getText(R.string.CheckInternet),Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getApplicationContext(), error.getErrorBody(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void setToolBar() {
        // The default action bar is hidden and the layout's toolbar is used instead; its
        // navigation icon is tinted with BlueColor in SRC_IN mode, which keeps the icon's shape
        // and replaces its colour.
        getSupportActionBar().hide();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back starts Home and finishes this activity, so this screen leaves the back
                // stack instead of coming back on the next back press.
                Intent intent = new Intent(getApplicationContext(),Home.class);
                startActivity(intent);
                finish();
            }

        });
    }

    /**
     * Parses imageResponse on a background thread into images, then on the main thread binds an
     * ImagesAdapter over that list to imageRecyclerView.
     */
    class  getImagesAsync extends AsyncTask<Void,Integer,Void> {
        @Override
        protected Void doInBackground(Void... params) {
            JSONArray array = null;
            try {
                array = new JSONArray(imageResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for(int i=0 ;i<array.length();i++)
            {
                try {
                    // Elements without an "image" key are skipped; a JSONException for one element
                    // is printed, and the loop goes on with the next element.
                    if (array.getJSONObject(i).has("image")) images.add(array.getJSONObject(i).getString("image"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            imagesAdapter = new ImagesAdapter(getApplicationContext(), images);
            imageRecyclerView.setAdapter(imagesAdapter);
        }
    }

    /**
     * Parses respo into Member objects on a background thread, then on the main thread binds them
     * to recyclerView through a MembersAdapter.
     */
    class  getDataAsync extends AsyncTask<Void,Integer,Void> {
        @Override
        protected Void doInBackground(Void... params) {
            JSONArray array = null;
            try {
                array = new JSONArray(respo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for(int i=0 ;i<array.length();i++)
            {
                Member member = new Member();
                try {
                    Log.i( "","getDataAsync: "+ respo);
                    // Each key is optional: a missing one leaves that Member field unset and the
                    // member is still added, so an entry with only "name_ar" yields a Member that
                    // has just a name.
                    if (array.getJSONObject(i).has("name_ar")) member.setName(array.getJSONObject(i).getString("name_ar"));
                    if (array.getJSONObject(i).has("position_ar")) member.setPosition(array.getJSONObject(i).getString("position_ar"));
                    if (array.getJSONObject(i).has("image")) member.setPhoto(array.getJSONObject(i).getString("image"));
                    members.add(member);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter = new MembersAdapter(getApplicationContext(), members);
            recyclerView.setAdapter(adapter);
        }
    }
}
