/*
 * Tests DBHelper's local table through its boolean results and cursor counts: insertData refuses a
 * null or empty title, getData2 lists unread rows until update_data marks all read, and deleteData
 * reports whether the id existed. The counts assume the table starts empty in each test.
 */
package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    /**
     * Made for each test instance on the Robolectric application.
     */
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    private int count(Cursor cursor) {
        // Counts the rows, then closes the cursor.
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void insertNeedsATitle() {
        assertFalse(db.insertData(null, "body", "1", null, null));
        assertFalse(db.insertData("", "body", "1", null, null));
        // A null body is accepted; only the title is required.
        assertTrue(db.insertData("title", null, "1", null, null));
        assertEquals(1, count(db.getData()));
    }

    @Test
    public void newRowsAreUnreadUntilAllAreMarkedRead() {
        db.insertData("one", "b", "1", "", "");
        db.insertData("two", "b", "2", "", "");
        assertEquals(2, count(db.getData2()));

        assertTrue(db.update_data());
        assertEquals(0, count(db.getData2()));
        assertEquals(2, count(db.getData()));
        // With no unread row left, a second update_data returns false.
        assertFalse(db.update_data());
    }

    @Test
    public void deleteOfAMissingIdIsFalse() {
        db.insertData("one", "b", "1", "", "");
        Cursor cursor = db.getData();
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();

        // An id 100 past the only row matches nothing, and a second delete of the same id also
        // fails.
        assertFalse(db.deleteData(id + 100));
        assertTrue(db.deleteData(id));
        assertFalse(db.deleteData(id));
    }
}
