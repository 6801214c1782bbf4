/*
 * Shows success stories in a RecyclerView, each row with a title, a like count, an image and a
 * like button, and lets the user like or unlike a story. The server calls take no story id
 * argument, so the adapter stores the story id in the selected-story slot of the shared
 * newUserInfo just before each of them. Binding a row starts a lookup of the user's like state,
 * and tapping the button sends a like-data request, then a like-count request, then updates the
 * cached list and the row. Before either path, when isTokenValid returns false, a new token is
 * fetched and saved. Each async reply checks the holder's story_id so that a recycled row is not
 * changed by a late answer.
 */
package com.example.shomvob_v3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.R;
import com.example.shomvob_v3.RecyclerViewInterface;
import com.example.shomvob_v3.Session;
import com.example.shomvob_v3.model.SuccessStory;
import com.example.shomvob_v3.new_user_info;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class success_story_adapter extends RecyclerView.Adapter<success_story_adapter.viewholder> {
    /**
     * Backs every row; positions from the RecyclerView index straight into it, and changeLikeData
     * writes updated counts back into it. The constructor replaces the initial empty list.
     */
    public ArrayList<SuccessStory> successStories = new ArrayList<>();
    /**
     * Shared with the rest of the app: it holds the tokens, the user id and the selected story id
     * that the request methods are called after.
     */
    public final new_user_info newUserInfo;
    private final RecyclerViewInterface recyclerViewInterface;
    /**
     * Used for inflating rows and building Session, and passed to every request method.
     */
    private Context context;

    /**
     * The list is kept by reference, not copied, so the caller and the adapter see the same story
     * objects.
     */
    public success_story_adapter(Context context, ArrayList<SuccessStory> successStories, RecyclerViewInterface recyclerViewInterface, new_user_info newUserInfo) {
        this.context = context;
        this.successStories = successStories;
        this.newUserInfo = newUserInfo;
        this.recyclerViewInterface = recyclerViewInterface;

    }


    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflates against the parent for layout params but does not attach, because RecyclerView
        // attaches the row itself.
        View view = layoutInflater.inflate(R.layout.success_story, parent, false);
        return new viewholder(view, recyclerViewInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        holder.story_description.setText(successStories.get(position).getTitleDisplay());
        // Integer.toString is needed because TextView.setText(int) would treat the count as a
        // string resource id.
        holder.like_count.setText(Integer.toString(successStories.get(position).getLikeCount()));

        if(!successStories.get(position).getImageUrl().isEmpty()){
            Picasso.get().load(successStories.get(position).getImageUrl()).into(holder.story_img);
        }else{
            // Cancels the recycled row's earlier load and clears its picture.
            Picasso.get().load((String) null).into(holder.story_img);
        }
        // Sets the slot that getLikedDatas reads when the token is already valid.
        newUserInfo.setSelectedStoryId(successStories.get(position).getStoryId());
        // Records which story this row now shows; the like lookup and the like-tap callbacks
        // compare against it to ignore replies meant for an earlier story.
        holder.story_id = successStories.get(position).getStoryId();

        // Resets the icon first so a recycled row does not keep the previous story's liked heart
        // while the lookup is pending.
        holder.like.setImageResource(R.drawable.ic_unlike);
        // Created here so the token callback below can save the new token.
        Session session = new Session(context);

        // When isTokenValid returns true, the lookup runs at once. Otherwise a new token is
        // fetched first, and the lookup runs only in its success callback. If the token request
        // fails, the row stays on the unliked icon.
        if(newUserInfo.isTokenValid(context)){
            getLikedDatas(holder);
        }
        else{
            newUserInfo.getNewToken(new new_user_info.VolleyRequestListenerToken() {
                @Override
                public void onError(VolleyError error) {
                    System.out.println(error);
                }
                @Override
                public void onResponsetoken(JSONObject response) {
                    // Defaults remain for any key read after a failed one: the keys are read as
                    // access_token, expires_in, refresh_token, so a reply without expires_in
                    // stores the access token with expires_in 0 and an empty refresh token.
                    String access_token = "";
                    String refresh_token = "";
                    int expires_in = 0;
                    try {
                        access_token = response.getString("access_token");
                        expires_in = response.getInt("expires_in");
                        refresh_token = response.getString("refresh_token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    newUserInfo.setAccess_token(access_token);
                    newUserInfo.setExpires_in(expires_in);
                    newUserInfo.setRefreshToken(refresh_token);
                    // The same three values are also saved through Session.
                    session.setACCESS_TOKEN(access_token,refresh_token,expires_in);
                    // Set again because other rows may have been bound while the token request was
                    // in flight and moved the shared slot to their own story.
                    newUserInfo.setSelectedStoryId(successStories.get(position).getStoryId());
                    getLikedDatas(holder);
                }
            }, context);
        }

    }



    /**
     * Sets the like icon and tag from the server reply. "liked" marks the row liked. "like" shows
     * unliked with tag "like". Any other reply shows unliked with tag "r_like". A reply that comes
     * after the holder was bound to another story is dropped.
     */
    public void getLikedDatas(viewholder holder) {
        // Captured before the request; e.g. the row is bound to story 7 and recycled to story 9
        // before the reply, so holder.story_id is 9, not 7, and the reply is ignored.
        int story_id = newUserInfo.getSelectedStoryId();
        newUserInfo.getJobLikedInfo(new new_user_info.VolleyRequestListener3() {
            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
            }

            @Override
            public void onResponse(String message) {
                if(holder.story_id != story_id) return;
                if(message.equals("liked")){
                    holder.like.setImageResource(R.drawable.ic_like);
                    holder.like.setTag("liked");
                } else if (message.equals("like")) {
                    holder.like.setImageResource(R.drawable.ic_unlike);
                    holder.like.setTag("like");
                } else {
                    holder.like.setImageResource(R.drawable.ic_unlike);
                    holder.like.setTag("r_like");
                }
            }
        },context);

    }



    @Override
    public int getItemCount() {
        // The row count comes straight from the list, so an empty list shows no rows.
        return successStories.size();
    }

    /**
     * Not static, so it can reach the adapter's list, newUserInfo and context from its listeners.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        public ImageView story_img;
        public TextView story_description;
        public TextView like_count;
        public ImageView like;
        /**
         * Id of the story last bound to this row; it stays 0 until the first bind.
         */
        public int story_id;
        public viewholder(@NonNull View itemView, RecyclerViewInterface recyclerViewInterface) {
            super(itemView);
            story_img = itemView.findViewById(R.id.story_img);
            like = itemView.findViewById(R.id.like_button);
            like_count = itemView.findViewById(R.id.like_count);
            story_description = itemView.findViewById(R.id.story_description);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recyclerViewInterface != null) {
                        // The position is looked up at tap time, so it reflects inserts or
                        // removals since the bind; it is NO_POSITION while the adapter is being
                        // changed.
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            // Reports the story's id rather than its position.
                            recyclerViewInterface.onItemClick(successStories.get(pos).getStoryId());
                        }
                    }
                }
            });



            // The like button refreshes the token when needed, then hands the tap to
            // changeLikeData.
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read once at tap time, so the same index is used after an asynchronous token
                    // refresh.
                    int pos = getAdapterPosition();
                    Session session = new Session(context);

                    if(newUserInfo.isTokenValid(context)){
                        changeLikeData(pos);
                    }
                    else{
                        newUserInfo.getNewToken(new new_user_info.VolleyRequestListenerToken() {
                            @Override
                            public void onError(VolleyError error) {
                                System.out.println(error);
                            }
                            @Override
                            public void onResponsetoken(JSONObject response) {
                                String access_token = "";
                                String refresh_token = "";
                                int expires_in = 0;
                                try {
                                    access_token = response.getString("access_token");
                                    expires_in = response.getInt("expires_in");
                                    refresh_token = response.getString("refresh_token");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                newUserInfo.setAccess_token(access_token);
                                newUserInfo.setExpires_in(expires_in);
                                newUserInfo.setRefreshToken(refresh_token);
                                session.setACCESS_TOKEN(access_token,refresh_token,expires_in);
                                changeLikeData(pos);
                            }
                        }, context);
                    }
                }
            });

        }

        /**
         * Picks one of three requests from the button's tag: "liked" sends an update to unliked,
         * "r_like" an update to liked, and anything else an insert. Only after that request
         * succeeds is the new count sent. The icon and tag change right after the count request is
         * sent, without waiting for its reply.
         */
        public void changeLikeData (int pos){
            // A tap while the list is being updated has no row to act on.
            if(pos == RecyclerView.NO_POSITION){
                return;
            }
            // The like-data request is made after this slot is set for the tapped story.
            newUserInfo.setSelectedStoryId(successStories.get(pos).getStoryId());
            // The replies change the row's views only while it still shows the tapped story.
            int tapped = story_id;


            // Falls back to 0 when reading the count throws NumberFormatException.
            int likeCount = 0;
            try {
                likeCount = successStories.get(pos).getLikeCount();
            } catch (NumberFormatException e) {

            }



            // The tag is null until the like lookup has answered; such a tap inserts a like.
            if ("liked".equals(like.getTag())){
                HashMap<String, Object> likedData = new HashMap<>();
                // Unliking sets is_liked to false and lowers the count by one, e.g. 5 becomes 4.
                likedData.put("is_liked", false);
                int finalLikes = likeCount-1;

                newUserInfo.updateLikedData(new new_user_info.VolleyRequestListener() {
                    @Override
                    public void onError(VolleyError error) {
                        System.out.println(error);
                    }
                    @Override
                    public void onOtpResponse() {
                        HashMap<String, Object> likeCountMap = new HashMap<>();
                        // The count is sent as an absolute value computed at tap time, not as an
                        // increment.
                        likeCountMap.put("like_count", finalLikes);
                        // Binds since the tap may have moved the selected story; the count goes to the tapped one.
                        newUserInfo.setSelectedStoryId(successStories.get(pos).getStoryId());
                        newUserInfo.updateLikeCount(new new_user_info.VolleyRequestListener() {
                            @Override
                            public void onError(VolleyError error) {System.out.println(error);}
                            @Override
                            public void onOtpResponse() {
                                // Writes the new count into the cached story so a later bind shows
                                // it; set stores the same object back at its index.
                                SuccessStory story = successStories.get(pos);
                                story.setLikeCount(finalLikes);
                                successStories.set(pos, story);
                                // The text changes only if the row still shows the story that was
                                // tapped.
                                if (story_id == tapped) like_count.setText(Integer.toString(finalLikes));
                            }
                        }, context, likeCountMap);

                        // The icon and tag change once the like-data request has succeeded,
                        // without waiting for the count update.
                        if (story_id == tapped) {
                            like.setTag("r_like");
                            like.setImageResource(R.drawable.ic_unlike);
                        }

                    }

                }, context, likedData);
            }

            else if ("r_like".equals(like.getTag())) {
                HashMap<String, Object> likedData = new HashMap<>();
                // Re-liking an existing record sets is_liked to true and raises the count by one,
                // e.g. 5 becomes 6.
                likedData.put("is_liked", true);
                int finalLikes = likeCount+1;

                newUserInfo.updateLikedData(new new_user_info.VolleyRequestListener() {
                    @Override
                    public void onError(VolleyError error) {
                        System.out.println(error);
                    }
                    @Override
                    public void onOtpResponse() {

                        HashMap<String, Object> likeCountMap = new HashMap<>();
                        likeCountMap.put("like_count", finalLikes);
                        // Set again because other rows may have moved the shared slot while the
                        // like-data request was in flight.
                        newUserInfo.setSelectedStoryId(successStories.get(pos).getStoryId());
                        newUserInfo.updateLikeCount(new new_user_info.VolleyRequestListener() {
                            @Override
                            public void onError(VolleyError error) {System.out.println(error);}
                            @Override
                            public void onOtpResponse() {
                                // Keeps the cached story in step with the count just sent.
                                SuccessStory story = successStories.get(pos);
                                story.setLikeCount(finalLikes);
                                successStories.set(pos, story);
                                if (story_id == tapped) like_count.setText(Integer.toString(finalLikes));
                            }
                        }, context, likeCountMap);

                        // After this the tag is "liked", so the next tap takes the unlike branch.
                        if (story_id == tapped) {
                            like.setTag("liked");
                            like.setImageResource(R.drawable.ic_like);
                        }

                    }

                }, context, likedData);
            }

            else {
                // Reached for tag "like" or no tag; it inserts a new record holding the user id
                // and story id.
                HashMap<String, Object> likedData = new HashMap<>();
                likedData.put("user_id", newUserInfo.getUser_id());
                // Reads back the story id set for the tapped story at the start of this method.
                likedData.put("story_id", newUserInfo.getSelectedStoryId());
                likedData.put("is_liked", true);
                // E.g. a count of 0 becomes 1 once the insert succeeds.
                int finalLikes = likeCount+1;

                newUserInfo.insertLikedData(new new_user_info.VolleyRequestListener() {
                    @Override
                    public void onError(VolleyError error) {
                        System.out.println(error);
                    }
                    @Override
                    public void onOtpResponse() {
                        HashMap<String, Object> likeCountMap = new HashMap<>();
                        likeCountMap.put("like_count", finalLikes);
                        newUserInfo.setSelectedStoryId(successStories.get(pos).getStoryId());
                        newUserInfo.updateLikeCount(new new_user_info.VolleyRequestListener() {
                            @Override
                            public void onError(VolleyError error) {System.out.println(error);}
                            @Override
                            public void onOtpResponse() {
                                // Updates the cached story so later binds show the raised count.
                                SuccessStory story = successStories.get(pos);
                                story.setLikeCount(finalLikes);
                                successStories.set(pos, story);
                                if (story_id == tapped) like_count.setText(Integer.toString(finalLikes));
                            }
                        }, context, likeCountMap);

                        // Setting the tag to "liked" means the next tap sends an update rather
                        // than a second insert.
                        if (story_id == tapped) {
                            like.setTag("liked");
                            like.setImageResource(R.drawable.ic_like);
                        }
                    }

                }, context, likedData);
            }


        }
    }

}
