/*
 * Lists blog posts fetched from the server. onCreate shows a loading dialog, sets a reverse-order
 * linear layout on the RecyclerView and calls loadBlogs. The response is parsed into BlogPost
 * objects and bound through a BlogAdapter that also gets userInfo. On a network error the dialog
 * is closed and a toast is shown instead.
 */
package com.example.shomvob_v3;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.shomvob.app.R;

import h1.BlogAdapter;

import i1.BlogPost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogsActivity extends AppCompatActivity {
    private loadingDialog loadingDialog;
    private new_user_info userInfo;
    private ApiCall apiClient;
    private Session session;
    private ImageView backButton;
    private RecyclerView blogsList;
    /**
     * Posts are appended in response order, and the adapter is built over this same list once
     * parsing ends.
     */
    private ArrayList<BlogPost> blogs=new ArrayList<>();
    private BlogAdapter blogsAdapter;
    /**
     * The query keeps visible posts whose blog_type is not employers.
     */
    private void loadBlogs(){
        apiClient.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                int id;
                String title,text,imageurl,redirecturl;
                for(int i=0,n=jsonArray.length();i<n;i++) {
                    JSONObject object= null;
                    try {
                        object = jsonArray.getJSONObject(i);
                        id=object.getInt("id");
                        title=object.getString("title");
                        text=object.getString("text");
                        imageurl=object.getString("image_url");
                        redirecturl=object.getString("redirect_url");
                        // The redirect URL comes before the image URL in this constructor call,
                        // the reverse of the order they are read above.
                        blogs.add(new BlogPost(id,title,text,redirecturl,imageurl));
                    } catch (JSONException e) {
                        // malformed entries are skipped
                    }
                }
                blogsAdapter = new BlogAdapter(userInfo,blogs, BlogsActivity.this);
                // With PREVENT, RecyclerView holds back restoring saved layout state, such as
                // scroll position, for this adapter.
                blogsAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
                blogsList.setAdapter(blogsAdapter);
                // The dialog shown in onCreate is dismissed here, after a successful load has bound
                // the list, or in onError.
                loadingDialog.endLoadingDialog();
            }

            @Override
            public void onError(VolleyError error) {
                loadingDialog.endLoadingDialog();
                userInfo.toast(BlogsActivity.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }
        },userInfo.getTempHeaders(this),session.getSERVER_ENDPOINT()+"blogs?blog_type=neq.employers&is_visible=eq.true");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blogs);
        // There is no fallback here, so the "info" extra is needed for the header lookup in
        // loadBlogs and for the adapter.
        userInfo=getIntent().getParcelableExtra("info");
        session=new Session(this);
        apiClient=new ApiCall (this);
        loadingDialog=new loadingDialog(this);
        // The dialog is started before the request is sent, so it covers the whole load.
        loadingDialog.startLoadingDialog();
        backButton=findViewById(R.id.back);
        blogsList=findViewById(R.id.blogs_list);
        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(false);
        // Reverse layout without stack-from-end puts item 0 at the bottom, so the last post in the
        // response shows at the top.
        linearLayoutManager.setReverseLayout(true);
        blogsList.setLayoutManager(linearLayoutManager);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        loadBlogs();
    }
}
