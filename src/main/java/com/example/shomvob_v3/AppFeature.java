/*
 * Shows a grid of feature shortcuts built from server banner rows, and opens a screen, link or
 * dialog when one is tapped. onCreate gets the user info, API client and session ready and then
 * calls loadBanners. Its callback parses each row into a FeatureItem in featureItems and then
 * calls showFeatures. showFeatures adds one grid cell per item and gives each cell a click
 * handler. A tap turns the cell's position in featureGrid back into an index in featureItems, so
 * the grid's children and the list must stay in the same order.
 */
package com.example.shomvob_v3;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.shomvob.app.R;
import com.squareup.picasso.Picasso;

import f1.ContactDialog;

import i1.FeatureItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFeature extends BaseActivity {
    /**
     * Holds one RelativeLayout cell per feature, and a cell's child index doubles as its index
     * into featureItems.
     */
    private GridLayout featureGrid;
    /**
     * Filled in response order by loadBanners, so position i matches grid child i, which the click
     * handler relies on.
     */
    ArrayList<FeatureItem>featureItems=new ArrayList<>();
    private new_user_info userInfo;
    private ApiCall apiClient;
    private Session session;
    private ImageView backButton;
    /**
     * Builds a cell with a 26dp square icon centred under an 18dp top margin and a label 5dp below
     * it, then appends it to featureGrid. Both row and column specs use weight 1, so cells share
     * the grid's spare space evenly.
     */
    private void addFeatureView(FeatureItem featureItem) {
        RelativeLayout featureLayout = new RelativeLayout(this);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, 1f)
        );
        featureLayout.setLayoutParams(params);
        featureLayout.setBackground(ContextCompat.getDrawable(this, R.color.transparent));
        // Create ImageView
        ImageView iconImageView = new ImageView(this);
        // A generated id is needed so the label's BELOW rule can point at this view.
        iconImageView.setId(View.generateViewId());
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(dpToPixels(26), dpToPixels(26));
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageParams.setMargins(0, dpToPixels(18), 0, 0); // top margin
        iconImageView.setLayoutParams(imageParams);

        // An image type of "url" loads a remote image through Picasso asynchronously, and any
        // other value uses a drawable resource id.
        if(featureItem.getImageType().equals("url")){
            Picasso.get().load(featureItem.getImageUrl()).into(iconImageView);
        }else{
            iconImageView.setImageResource(featureItem.getIconResId());
        }
        featureLayout.addView(iconImageView);

        // Create TextView
        TextView labelTextView = new TextView(this);
        labelTextView.setId(View.generateViewId());

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textParams.addRule(RelativeLayout.BELOW, iconImageView.getId());
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.setMargins(0, dpToPixels(5), 0, 0); // top margin
        labelTextView.setLayoutParams(textParams);
        // The extra spacing is 20dp in pixels minus the label's current line height, with
        // multiplier 1. At density 2 with a 38px line height, that gives 40 - 38 = 2px extra.
        labelTextView.setLineSpacing(dpToPixels(20)-labelTextView.getLineHeight(), 1);
        labelTextView.setText(featureItem.getTitle());
        labelTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); // 14sp
        featureLayout.addView(labelTextView);

        // Add the featureLayout to the GridLayout
        featureGrid.addView(featureLayout);
    }
    private void loadBanners(){
        // Asks for visible rows whose carousel_type is feature_cart, sorted by display_sorting_id
        // ascending, so grid order follows that sort.
        String uri="app_banner?select=*&is_visible2=eq.True&carousel_type=eq.feature_cart&order=display_sorting_id.asc";
        apiClient.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray dataArray) {
                for (int i = 0, n = dataArray.length(); i < n; i++) {
                    JSONObject object = null;
                    int id;
                    String link,imageurl,linkType,text;
                    try {
                        object = dataArray.getJSONObject(i);
                        id=object.getInt("id");
                        link=object.getString("link");
                        imageurl=object.getString("image_link");
                        linkType=object.getString("link_type");
                        text=object.getString("title");
                        // featureItems.size() is read before the add, so it equals the index the
                        // new item will take: 0 for the first item, then 1, and so on.
                        featureItems.add(new FeatureItem(text,imageurl,link,featureItems.size(),linkType,"url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs once, after every row is handled. With an empty array, the grid is left
                // with no cells.
                showFeatures();

            }

            @Override
            public void onError(VolleyError error) {

            }
        },userInfo.getTempHeaders(this),session.getSERVER_ENDPOINT()+uri);
    }
    /**
     * Multiplies by screen density and truncates toward zero. For example, 26dp at density 2.625
     * gives 68.25, which becomes 68px.
     */
    private int dpToPixels(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }
    /**
     * Cells are added first and listeners attached in a second pass over every grid child, so each
     * child must be the RelativeLayout that addFeatureView created.
     */
    public void showFeatures()  {
        for(FeatureItem item:featureItems){
            addFeatureView(item);
        }
        for (int i = 0; i < featureGrid.getChildCount(); i++) {
            RelativeLayout child=(RelativeLayout) featureGrid.getChildAt(i);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The index is looked up at click time from the cell's current position
                    // instead of being captured from the loop counter.
                    int index=featureGrid.indexOfChild(child);
                    // Link types other than these four do nothing, and "pop_up" reacts only to the
                    // link "help".
                    if(featureItems.get(index).getLinkType().equals("fragment")){
                        openFragment(featureItems.get(index).getLink());
                    }else if(featureItems.get(index).getLinkType().equals("class")){
                        try {
                            // An unknown class name is only printed, and the user stays on this
                            // screen.
                            openActivityByClass(featureItems.get(index).getLink());
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }else if(featureItems.get(index).getLinkType().equals("browserLink")){
                        new VisitLink(AppFeature.this,AppFeature.this, Uri.parse(featureItems.get(index).getLink())).showUrlData();
                    }else if(featureItems.get(index).getLinkType().equals("pop_up")){
                        if(featureItems.get(index).getLink().equals("help")){
                            new ContactDialog(AppFeature.this,AppFeature.this).show();
                        }
                    }
                }
            });
        }
    }
    /**
     * The link must be a simple class name inside com.example.shomvob_v3. The user info travels to
     * the new activity as the "info" extra.
     */
    private void openActivityByClass(String className) throws ClassNotFoundException {
//this method is used to open the activity

            Class<?> cls = Class.forName("com.example.shomvob_v3." + className);
            Intent intent = new Intent(AppFeature.this, cls);
            intent.putExtra("info",userInfo);
            startActivity(intent);

    }
    /**
     * Maps profile to 4, training_fragment to 3, job_fragment to 2 and home to 1. Any other name
     * keeps 0, and the code goes to home as the "fragment" extra together with "info".
     */
    private void openFragment(String fragmentName) {
//this method is used to open the fragment

        int fragmentCode=0;
        if(fragmentName.equals("profile")){
            fragmentCode=4;
        }else if(fragmentName.equals("training_fragment")){
            fragmentCode=3;
        }else if(fragmentName.equals("job_fragment")){
            fragmentCode=2;
        }else if(fragmentName.equals("home")){
            fragmentCode=1;
        }
        try {
            startActivity(new Intent(AppFeature.this, home.class).putExtra("fragment", fragmentCode).putExtra("info",userInfo));

        } catch (Fragment.InstantiationException e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_feature);

        // Without an "info" extra, an empty new_user_info is used so later header lookups still have an
        // object.
        Object info=getIntent().getParcelableExtra("info");
        if(info!=null){
            userInfo=(new_user_info)info;
        }else{
            userInfo=new new_user_info();
        }
        // The client and session must exist before loadBanners, which needs both to build the
        // request URL and send it.
        apiClient=new ApiCall(this);
        session=new Session(this);
        featureGrid=findViewById(R.id.app_feature2);
        backButton=findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Called last, because the response callback writes into featureGrid, which must already
        // be found.
        loadBanners();
    }
}
