/*
 * Lets the user pick up to five skills from a server catalogue, one per row, and stores them
 * before moving on in the CV builder. onCreate shows a loading overlay and calls
 * fetchSkillCourses, which keeps catalogue entries of type "skill" and then calls fetchUserSkills;
 * that request fills the rows through fillSkillFields. Tapping a row stores its index in
 * selectedSlot and opens showSkillPopup, and a pick there writes the name into that row and the id
 * into selectedSkillIds. The next button deletes the user's stored skills, and once that succeeds
 * saveSkills posts the current selection and opens CvMakerEnd.
 */
package com.example.shomvob_v3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.shomvob.app.R;

import f1.ContactDialog;

import com.example.shomvob_v3.adapter.skillAdapter;

import com.example.shomvob_v3.model.PublicData11;
import com.example.shomvob_v3.model.SingleEducationInformation;
import i1.UserSkill;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OthersSkill extends BaseActivity {
    private TextInputEditText skillInput1, skillInput2, skillInput3, skillInput4, skillInput5;
    private LinearLayout skillRow1, skillRow2, skillRow3, skillRow4, skillRow5;
    private Button backButton, nextButton, skipButton, closeButton;
    private loadingDialog loadingDialog;
    private TextView helpLine;
    private Context context;
    private ApiCall apiClient;
    private new_user_info profileInfo;
    private RecyclerViewInterface skillClickListener;
    private skillAdapter skillAdapter;
    private BottomSheetDialog skillDialog;
    private RecyclerView skillRecyclerView;
    /**
     * Skills listed in the open popup, rebuilt on each showSkillPopup call; the item click reads
     * the position it receives as an index into this list.
     */
    private ArrayList<PublicData11> availableSkills;
    /**
     * Skills already stored for the user, appended in server order by fetchUserSkills; only the
     * first five reach the rows.
     */
    private ArrayList<UserSkill> savedSkills = new ArrayList<>();
    /**
     * Catalogue entries of type "skill", in display_serial order as requested in the URL; used to
     * filter the popup and to look up names when saving.
     */
    private ArrayList<PublicData11> skillCourses = new ArrayList<>();
    /**
     * One skill id per row, index 0 to 4, with 0 meaning an empty row. onCreate fills it with five
     * zeros, so fillSkillFields and the item click can call set without growing the list.
     */
    private ArrayList<Integer> selectedSkillIds;
    private Session userSession;
    private RecyclerView recyclerView;
    /**
     * Index (0 to 4) of the row whose popup is open, -1 until a row is tapped; read by
     * showSkillPopup for filtering and by the item click to know which row to fill.
     */
    private int selectedSlot = -1;
    /**
     * Origin flags read from the launching intent and passed on unchanged to each next screen.
     */
    private boolean isFromJobApply = false;
    private boolean isFromResume = false;
    private EventManager analytics;

    public OthersSkill() {
        availableSkills = new ArrayList<>();
        selectedSkillIds = new ArrayList<>();
    }

    /**
     * Copies saved skills into the rows in order, names into the inputs and ids into
     * selectedSkillIds. Example: three saved skills fill rows 1 to 3 and leave ids [a, b, c, 0,
     * 0]; a sixth or later saved skill is ignored.
     */
    public void fillSkillFields() {
        for (int i = 0; i < savedSkills.size(); ++i) {
            if (i == 0) {
                skillInput1.setText(savedSkills.get(i).getSkillName());
            } else if (i == 1) {
                skillInput2.setText(savedSkills.get(i).getSkillName());
            } else if (i == 2) {
                skillInput3.setText(savedSkills.get(i).getSkillName());
            } else if (i == 3) {
                skillInput4.setText(savedSkills.get(i).getSkillName());
            } else if (i == 4) {
                skillInput5.setText(savedSkills.get(i).getSkillName());
            }

            // Keeps set inside the five preset slots; index 5 or beyond would throw
            // IndexOutOfBoundsException.
            if (i < 5) {
                selectedSkillIds.set(i, savedSkills.get(i).getSkillId());
            }
        }
        // Hides the loading overlay shown in onCreate. It is reached once the saved skills have
        // loaded, even when the user has none.
        loadingDialog.endLoadingDialog();
    }

    /**
     * Builds a new bottom sheet on each call, listing catalogue skills not taken by any other row,
     * so the current row's own pick stays offered. Example: ids [12, 7, 0, 0, 0] with selectedSlot
     * 0 hides 7 but keeps 12.
     */
    public void showSkillPopup() {
        // Offer only skills not already chosen in another slot
        availableSkills = new ArrayList<>();
        for (PublicData11 skill : skillCourses) {
            boolean shouldAdd = true;
            for (int i = 0; i < selectedSkillIds.size(); ++i) {
                if (i != selectedSlot) {
                    if (skill.getId() == selectedSkillIds.get(i)) {
                        shouldAdd = false;
                        break;
                    }
                }
            }
            if (shouldAdd) {
                availableSkills.add(skill);
            }
        }

        skillDialog = new BottomSheetDialog(this, R.style.BottomSheetStyle);
        skillDialog.setContentView(R.layout.skill_popup);
        skillDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        skillDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The sheet cannot be dragged away but a tap outside cancels it; it opens expanded, skips
        // the collapsed state, and its peek height is the full display height.
        skillDialog.show();
        skillDialog.getBehavior().setHideable(false);
        skillDialog.setCanceledOnTouchOutside(true);
        skillDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        skillDialog.getBehavior().setSkipCollapsed(true);
        skillDialog.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);

        skillRecyclerView = skillDialog.findViewById(R.id.skill_recycler_view);
        EditText searchInput = skillDialog.findViewById(R.id.search_skill);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setStackFromEnd(false);
        layoutManager.setReverseLayout(false);

        skillRecyclerView.setLayoutManager(layoutManager);
        // The listener built in onCreate receives taps, and selectedSlot still holds the row that
        // opened this popup.
        skillAdapter = new skillAdapter(context, availableSkills, skillClickListener);
        skillRecyclerView.setAdapter(skillAdapter);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change to the search text refilters the adapter by the typed characters.
                skillAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Cancelling only hides this dialog; the next row tap builds a fresh one.
        skillDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                skillDialog.hide();
            }
        });
    }

    /**
     * Loads the user's stored skills, filtered by user id in the query, and adds each as a
     * UserSkill before filling the rows. A malformed entry is logged and kept with id 0 and an
     * empty name rather than skipped. Called only from fetchSkillCourses, so the catalogue is
     * loaded first.
     */
    public void fetchUserSkills() {
        apiClient.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {
                if (response.length() > 0) {
                    for (int i = 0; i < response.length(); ++i) {
                        JSONObject skill = new JSONObject();
                        try {
                            skill = response.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        int skillId = 0;
                        try {
                            skillId = skill.getInt("skill_id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String skillName = "";
                        try {
                            skillName = skill.getString("skill_name_text");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        savedSkills.add(new UserSkill(skillId, skillName));
                    }
                }
                // Runs for an empty response too, so the loading overlay closes whether or not the
                // user has skills.
                fillSkillFields();
            }

            @Override
            public void onError(VolleyError error) {
                // On a network failure the overlay is closed, a toast is shown and the activity
                // finishes.
                loadingDialog.endLoadingDialog();
                profileInfo.toast(context, "\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                finish();
            }
        }, profileInfo.getTempHeaders(context), userSession.getSERVER_ENDPOINT() + "user_skills?select=*&user_id=eq." + userSession.getUSER_ID());
    }

    /**
     * Requests the skill and course list ordered by display_serial ascending and keeps only
     * entries of type "skill". A missing field falls back to 0 or an empty string, with the
     * exception logged.
     */
    public void fetchSkillCourses() {
        apiClient.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {
                if (response.length() > 0) {
                    for (int i = 0; i < response.length(); ++i) {
                        JSONObject skillCourse = new JSONObject();
                        try {
                            skillCourse = response.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        int id = 0;
                        try {
                            id = skillCourse.getInt("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        int displaySerial = 0;
                        try {
                            displaySerial = skillCourse.getInt("display_serial");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String name = "";
                        try {
                            name = skillCourse.getString("skill_course_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String type = "";
                        try {
                            type = skillCourse.getString("type");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Any other type, or a missing type left as the empty string, drops the
                        // entry.
                        if (type.equals("skill")) {
                            skillCourses.add(new PublicData11(id, name, type, displaySerial));
                        }
                    }

                    // Chains to the user's skills only after the catalogue is built, and only when
                    // the response had entries.
                    fetchUserSkills();
                }
            }

            @Override
            public void onError(VolleyError error) {
                loadingDialog.endLoadingDialog();
                profileInfo.toast(context, "\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                finish();
            }
        }, profileInfo.getTempHeaders(this), userSession.getSERVER_ENDPOINT() + "skill_course_list?select=*&order=display_serial.asc");
    }

    /**
     * Deletes every stored skill row for the user, then on success calls saveSkills, so the server
     * ends up holding exactly the rows on screen. If the delete fails nothing is posted and the
     * screen stays.
     */
    public void replaceSavedSkills() {
        apiClient.deleteRequest(new ApiCall.DeleteListener() {
            @Override
            public void onResponse() {
                saveSkills();
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, profileInfo.getTempHeaders(context), userSession.getSERVER_ENDPOINT() + "user_skills?user_id=eq." + userSession.getUSER_ID());
    }

    /**
     * Builds one JSON object per non-empty row with user_id, skill_id and the catalogue's English
     * name, then posts them as one array. Example: ids [12, 0, 7, 0, 0] give two objects, for 12
     * and 7; all rows empty gives an empty array.
     */
    public void saveSkills() {
        JSONArray updateData = new JSONArray();
        for (int i = 0; i < selectedSkillIds.size(); ++i) {
            if (selectedSkillIds.get(i) > 0) {
                HashMap skill = new HashMap();
                skill.put("user_id", userSession.getUSER_ID());
                skill.put("skill_id", selectedSkillIds.get(i));
                // The name comes from the matching catalogue entry; with no match the object has
                // no skill_name_text key.
                for (PublicData11 skillCourse : skillCourses) {
                    if (skillCourse.getId() == selectedSkillIds.get(i)) {
                        skill.put("skill_name_text", skillCourse.getNameEN());
                    }
                }
                updateData.put(new JSONObject(skill));
            }
        }

        Log.i("TAG", "updateData: " + updateData);
        apiClient.postRequest2(new ApiCall.PostListener2() {
                          @Override
                          public void onResponse(JSONArray response) {
                              // On success moves to CvMakerEnd with the profile and the same
                              // origin flags.
                              startActivity(new Intent(OthersSkill.this, CvMakerEnd.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                      .putExtra("info", profileInfo)
                                      .putExtra("is_from_cv_maker", true)
                                      .putExtra("is_from_job_apply", isFromJobApply)
                                      .putExtra("is_from_resume", isFromResume));
                          }

                          @Override
                          public void onError(VolleyError error) {
                              profileInfo.toast(context, "Something went wrong. Please try again later.");
                          }
                      },profileInfo.getTempHeaders(context)
                , updateData, userSession.getSERVER_ENDPOINT() + "user_skills");
    }

    /**
     * Runs the default back handling, then opens SkillsInfoEdit with the profile and origin flags.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(
                new Intent(OthersSkill.this, SkillsInfoEdit.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("info", profileInfo)
                        .putExtra("is_from_cv_maker", true)
                        .putExtra("is_from_job_apply", isFromJobApply)
                        .putExtra("is_from_resume", isFromResume)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_others_skill);
        this.loadingDialog = new loadingDialog(this);
        // Shown before any request starts. It is hidden in fillSkillFields or when a load fails.
        this.loadingDialog.startLoadingDialog();
        this.context = this;
        this.recyclerView = this.findViewById(R.id.recycler_view_);
        this.backButton = this.findViewById(R.id.back);
        this.analytics = new EventManager(this);
        // Profile passed in by the previous screen; attached unchanged to every outgoing intent.
        this.profileInfo = this.getIntent().getParcelableExtra("info");

        try {
            this.isFromJobApply = this.getIntent().getBooleanExtra("is_from_job_apply", false);
        } catch (Exception ignored) {
        }

        try {
            this.isFromResume = this.getIntent().getBooleanExtra("is_from_resume", false);
        } catch (Exception ignored) {
        }

        this.apiClient = new ApiCall(this);
        this.userSession = new Session(this);

        this.closeButton = this.findViewById(R.id.close);
        this.nextButton = this.findViewById(R.id.next);
        this.skipButton = this.findViewById(R.id.skip);
        this.skillInput1 = this.findViewById(R.id.other_skill1);
        this.skillInput2 = this.findViewById(R.id.other_skill2);
        this.skillInput3 = this.findViewById(R.id.other_skill3);
        this.skillInput4 = this.findViewById(R.id.other_skill4);
        this.skillInput5 = this.findViewById(R.id.other_skill5);
        this.helpLine = this.findViewById(R.id.help_line);
        this.skillRow1 = this.findViewById(R.id.other_skill1_2);
        this.skillRow2 = this.findViewById(R.id.other_skill2_2);
        this.skillRow3 = this.findViewById(R.id.other_skill3_2);
        this.skillRow4 = this.findViewById(R.id.other_skill4_2);
        this.skillRow5 = this.findViewById(R.id.other_skill5_2);

        // The five zero ids must exist before fillSkillFields or a popup pick calls set on them.
        for (int i = 0; i < 5; ++i) {
            this.selectedSkillIds.add(0);
        }

        // Handles a pick in the popup: writes the name into the row at selectedSlot and its id
        // into selectedSkillIds, then hides the popup. The overload taking a list does nothing
        // here.
        this.skillClickListener = new RecyclerViewInterface() {
            @Override
            public void onItemClick(int position) {
                if (selectedSlot == 0) {
                    skillInput1.setText(availableSkills.get(position).getNameEN());
                } else if (selectedSlot == 1) {
                    skillInput2.setText(availableSkills.get(position).getNameEN());
                } else if (selectedSlot == 2) {
                    skillInput3.setText(availableSkills.get(position).getNameEN());
                } else if (selectedSlot == 3) {
                    skillInput4.setText(availableSkills.get(position).getNameEN());
                } else if (selectedSlot == 4) {
                    skillInput5.setText(availableSkills.get(position).getNameEN());
                }

                // selectedSlot is 0 to 4 at this point because the popup is opened only by row
                // taps, and each sets it first.
                selectedSkillIds.set(selectedSlot, availableSkills.get(position).getId());
                skillDialog.hide();
            }

            @Override
            public void onItemClick(int position, ArrayList<SingleEducationInformation> list) {
            }
        };
        // Starts the load chain once the click listener exists, since the popup needs both it and
        // skillCourses.
        this.fetchSkillCourses();
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OthersSkill.this.onBackPressed();
            }
        });
        // Skip logs an analytics event and goes to CvMakerEnd without saving the selection.
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID",
                        OthersSkill.this.userSession.getUSER_ID());
                bundle.putString("From", "Other Skills");
                bundle.putString("ACTIVITY", "skip");
                analytics.saveEvent("cv_maker", bundle);

                OthersSkill.this.startActivity(
                        new Intent(OthersSkill.this, CvMakerEnd.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .putExtra("info", profileInfo)
                                .putExtra("is_from_cv_maker", true)
                                .putExtra("is_from_job_apply", isFromJobApply)
                                .putExtra("is_from_resume", isFromResume)
                );
            }
        });
        // Next logs the event, then replaces the stored skills; navigation waits until the post
        // succeeds.
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID",
                        OthersSkill.this.userSession.getUSER_ID());
                bundle.putString("From", "Other Skills");
                bundle.putString("ACTIVITY", "next");
                analytics.saveEvent("cv_maker", bundle);

                OthersSkill.this.replaceSavedSkills();
            }
        });
        // Logs a help-line event and opens the contact dialog.
        this.helpLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID",
                        OthersSkill.this.userSession.getUSER_ID());
                bundle.putString("FROM", "Other Skill");
                bundle.putString("ACTIVITY", "Help line clicked");
                OthersSkill.this.analytics.saveEvent("help_line", bundle);

                (new ContactDialog(
                        OthersSkill.this, OthersSkill.this)).show();
            }
        });
        // Leaves the CV builder: to resume when opened from there, otherwise to profile2 in a new
        // cleared task, with is_from_cv_maker false in both cases.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID",
                        OthersSkill.this.userSession.getUSER_ID());
                bundle.putString("From", "Other Skills");
                bundle.putString("ACTIVITY", "close");
                OthersSkill.this.analytics.saveEvent("cv_maker", bundle);

                if (isFromResume) {
                    OthersSkill.this.startActivity(
                            new Intent(OthersSkill.this, resume.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    .putExtra("info", profileInfo)
                                    .putExtra("is_from_cv_maker", false)
                                    .putExtra("is_from_job_apply", isFromJobApply)
                    );
                } else {
                    OthersSkill.this.startActivity(
                            new Intent(OthersSkill.this, profile2.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    .putExtra("info", profileInfo)
                                    .putExtra("is_from_cv_maker", false)
                    );
                }
            }
        });

        // Each row sets its own index before opening the popup; that index decides both the
        // filtering and which row receives the pick.
        skillRow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSlot = 0;
                showSkillPopup();
            }
        });
        skillRow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSlot = 1;
                showSkillPopup();
            }
        });
        skillRow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSlot = 2;
                showSkillPopup();
            }
        });
        skillRow4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSlot = 3;
                showSkillPopup();
            }
        });
        skillRow5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSlot = 4;
                showSkillPopup();
            }
        });
    }
}
