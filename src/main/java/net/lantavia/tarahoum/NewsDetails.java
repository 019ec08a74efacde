/*
 * Shows one news item passed in by intent, with its title, HTML description, image, event date and
 * a share button. It must be started with a Project under the "project" extra, as NewsAdapter and
 * NotificationActivity do. onCreate copies that Project and fills the views from the copy.
 */
package net.lantavia.tarahoum;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

public class NewsDetails extends AppCompatActivity {

    public TextView newsTitleView, date;
    public TextView descView;
    public ImageView projectImageView;
    public Button share;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase,"ar"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        setToolBar();

        // getExtras returns null when the intent has no extras, so opening this screen without the
        // "project" extra fails here.
        Bundle b = getIntent().getExtras();
        Project project = new Project((Project) b.getParcelable("project"));

        newsTitleView= findViewById(R.id.newsTitleView);
        descView = findViewById(R.id.descView);
        projectImageView = findViewById(R.id.ProjectImage);
        share = findViewById(R.id.share);
        date = findViewById(R.id.newsDateField);

        newsTitleView.setText(project.getName_ar());
        // The description is rendered as HTML. The two-argument fromHtml in legacy mode needs API
        // 24 or higher.
        descView.setText(Html.fromHtml(project.getBrief_description_ar(),Html.FROM_HTML_MODE_LEGACY));
        // Picasso loads the image URL asynchronously into the ImageView.
        Picasso.get()
                .load(project.getFirst_image())
                .into(projectImageView);


        // close_date holds the "event_date" value, because fillNews stores it there.
        date.setText(project.getClose_date());

        // The lambda reads the local copy, so the link carries the id of the item on screen.
        share.setOnClickListener(view -> {
            String newsUrl = "https://donations.example/news/"+project.getId();
            shareProject(newsUrl);
        });
    }

    /**
     * Started from this activity's own context, so unlike NewsAdapter.shareProject it needs no
     * new-task flag.
     */
    public void shareProject(String projectUrl){
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, projectUrl);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.ShareNews)));
    }

    private void setToolBar() {
        getSupportActionBar().hide();
        Toolbar toolbar;
        toolbar = findViewById(R.id.toolbar);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.BlueColor), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens a new News screen, which reloads the list, and finishes this one.
                Intent intent=new Intent(getApplicationContext(),News.class);
                startActivity(intent);
                finish();

            }
        });
    }
}
