/*
 * Fetches the zakat categories through Retrofit and shows them in a RecyclerView. Tapping an
 * item's donate button opens ZakatActivity with that item's id and name, which fixes the category
 * on that screen. The toolbar's back arrow goes to Home and closes this screen.
 */
package net.lantavia.tarahoum;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.lantavia.tarahoum.network.ApiClient;
import net.lantavia.tarahoum.network.ApiInterface;

import retrofit2.Call;
import retrofit2.Response;

public class ZakatActivityList extends AppCompatActivity implements ZakatListAdapter.OnZakatClickListener {

    RecyclerView zakat_RV;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase, "ar"));
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zakat_list);

        setToolBar();
        zakat_RV = findViewById(R.id.zakat_RV);
        getZakatList();
    }

    private void getZakatList() {
        // enqueue runs the call off the main thread, and Retrofit delivers both callbacks on the
        // Android main thread, so views can be touched directly.
        Call<List<ZakatList>> call = ApiClient.getClient().create(ApiInterface.class).getZakat();
        call.enqueue(new retrofit2.Callback<List<ZakatList>>() {
            @Override
            public void onResponse(Call<List<ZakatList>> call, Response<List<ZakatList>> response) {
                // A non-2xx response or an empty body leaves the list blank with no message. Only
                // transport or conversion failures reach onFailure.
                if (response.isSuccessful() && response.body() != null) {
                    List<ZakatList> ZakatLists = response.body();
                    ZakatListAdapter listAdapter = new ZakatListAdapter(ZakatActivityList.this, ZakatLists, ZakatActivityList.this::onZakatClick);
                    zakat_RV.setAdapter(listAdapter);
                    // The RecyclerView draws nothing until it has a layout manager, so both are
                    // set together once the data has arrived.
                    zakat_RV.setLayoutManager(new LinearLayoutManager(ZakatActivityList.this));
                }
            }

            @Override
            public void onFailure(Call<List<ZakatList>> call, Throwable t) {
                Toast.makeText(ZakatActivityList.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setToolBar() {
        getSupportActionBar().hide();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationOnClickListener(view -> {
            // Back starts a new Home activity rather than returning to the previous screen, and
            // finish removes this list from the back stack.
            startActivity(new Intent(getApplicationContext(), Home.class));
            finish();
        });
    }


    @Override
    public void onZakatClick(int id, String name) {
        Intent z = new Intent(ZakatActivityList.this,ZakatActivity.class);
        // These keys must match the ones ZakatActivity reads in onCreate. Their presence is what
        // stops that screen from loading its spinner.
        z.putExtra("id",id);
        z.putExtra("name",name);
        startActivity(z);
    }


}
