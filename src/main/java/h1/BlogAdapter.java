/*
 * Shows a list of BlogPost items in a RecyclerView. Each row is inflated from single_blog and
 * bound with the post's title and text, plus its image through Picasso when it has one; a tap
 * opens the post's redirect URL through VisitLink. The adapter reads the list it was given
 * directly, so the item count and bound data follow that same list.
 */
package h1;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shomvob_v3.R;
import com.example.shomvob_v3.VisitLink;
import com.example.shomvob_v3.new_user_info;
import com.squareup.picasso.Picasso;

import i1.BlogPost;

import java.util.ArrayList;

/**
 * BlogsActivity's list: each row shows a blog's image, title and text; a tap opens the blog's link.
 */
public class BlogAdapter extends RecyclerView.Adapter<BlogAdapter.viewholder> {
    private final new_user_info newUserInfo;
    private final ArrayList<BlogPost> blogs;
    private final Activity activity;

    public BlogAdapter(new_user_info newUserInfo, ArrayList<BlogPost> blogs, Activity activity) {
        this.newUserInfo = newUserInfo;
        this.blogs = blogs;
        this.activity = activity;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent still
        // supplies the layout parameters.
        View view = LayoutInflater.from(activity).inflate(R.layout.single_blog, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        BlogPost blog = blogs.get(position);
        holder.title.setText(blog.getTitle());
        holder.text.setText(blog.getText());
        // Empty URLs are skipped because Picasso rejects an empty path.
        if (!blog.getImageUrl().isEmpty()) {
            Picasso.get().load(blog.getImageUrl()).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return blogs.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView text;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.blog_image);
            title = itemView.findViewById(R.id.blog_title);
            text = itemView.findViewById(R.id.blog_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time because the holder may have been rebound to
                    // another item. NO_POSITION means the item is no longer in the adapter's data,
                    // for example after removal, so the tap is ignored.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        // The link opened is the post's redirect URL, not its image URL.
                        new VisitLink(activity, activity, Uri.parse(blogs.get(pos).getRedirectUrl())).showUrlData();
                    }
                }
            });
        }
    }
}
