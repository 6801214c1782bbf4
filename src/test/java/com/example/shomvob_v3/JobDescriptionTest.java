package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J9: one job's details, its applied state and the gender gate of Apply. */
public class JobDescriptionTest extends BackendTest {

    /** The info home's feed hands over: the signed-in user's profile and the chosen job. */
    private Activity open(int jobId) throws Exception {
        new_user_info info = logIn(PHONE);
        info.setName("Rahim Uddin");
        info.setGender("পুরুষ");
        info.setCv("1");
        info.setIsProfileCompleted(1);
        info.setSelectedJobId(jobId);
        return Robolectric.buildActivity(job_description.class,
                new Intent(context, job_description.class).putExtra("info", info)).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void anAppliedJobShowsItsDetailsAndCannotBeAppliedAgain() throws Exception {
        Activity screen = open(2);
        Button apply = screen.findViewById(R.id.apply);
        waitFor(() -> apply.getText().toString().equals("আবেদন করা হয়েছে")
                && !text(screen, R.id.edu_qul).isEmpty() && !text(screen, R.id.experience).isEmpty());
        assertFalse(apply.isEnabled());
        assertEquals("নিরাপত্তা প্রহরী", text(screen, R.id.job_tittle));
        assertEquals("31/12/2099", text(screen, R.id.apply_deadline));
        System.out.println(text(screen, R.id.company_name) + " | " + text(screen, R.id.edu_qul) + " | " + text(screen, R.id.experience) + " | " + text(screen, R.id.job_vacancy));
    }

    @Test
    public void aFemaleOnlyJobRefusesTheMaleUser() throws Exception {
        Activity screen = open(3);
        Button apply = screen.findViewById(R.id.apply);
        waitFor(apply::isEnabled);
        apply.performClick();
        assertEquals("You can not apply this job. Its only for female", ShadowToast.getTextOfLatestToast());
    }
}
