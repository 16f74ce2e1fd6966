/*
 * Drives the custom activities screen through its add dialog and checks what it shows and stores.
 * The tests cover three cases: two items that are added and listed, the description counter and
 * its length cut, and an empty description that stores nothing. Each test starts from a fresh
 * install and reaches the screen through a started game.
 */
package com.lanmebex.partyinbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.partyinbed.activities.CustomActionActivity;
import com.lanmebex.partyinbed.activities.MainActivity;
import com.lanmebex.partyinbed.services.ActivitiesDao;
import com.lanmebex.partyinbed.services.GsonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CustomActivitiesTest extends AppTestBase {

    @Test
    public void addedActivityIsSavedAndListedFirst() throws InterruptedException {
        CustomActionActivity custom = openCustomActivities();
        // On a fresh install the list is empty, so the placeholder image and text are shown.
        assertEquals(View.VISIBLE, custom.findViewById(R.id.noActivityImage).getVisibility());
        assertEquals(View.VISIBLE, custom.findViewById(R.id.noActivityText).getVisibility());

        addCustomActivity(custom, 0, "Who was your first kiss?");
        // The truth is added first and the dare second, so the newest entry should head the list.
        addCustomActivity(custom, 1, "Do a handstand.");

        assertEquals(View.GONE, custom.findViewById(R.id.noActivityImage).getVisibility());
        ListView list = custom.findViewById(R.id.listViewCustomActivities);
        // Building row 0 directly shows what the top row displays, without laying out the list.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Do a handstand.", ((TextView) first.findViewById(R.id.activityDescription)).getText().toString());
        // The type appears in upper case, not as the lowercase key used in the item map.
        assertEquals("DARE", ((TextView) first.findViewById(R.id.activityType)).getText().toString());
        // Both additions are queued under ACTIVITIES_TO_SAVE as well as being added to the custom
        // truth and dare lists.
        assertEquals(2, GsonUtils.getActivitiesListFromJson(prefs().getString(ActivitiesDao.ACTIVITIES_TO_SAVE, "")).size());
        assertTrue(GsonUtils.getDataMapFromJson(prefs().getString(MainActivity.CUSTOM_TRUTH_DARES_ITEMS_MAP_KEY, ""))
                .get("truth").contains("Who was your first kiss?"));
        assertTrue(GsonUtils.getDataMapFromJson(prefs().getString(MainActivity.CUSTOM_TRUTH_DARES_ITEMS_MAP_KEY, ""))
                .get("dare").contains("Do a handstand."));
    }

    @Test
    public void counterTurnsRedAndCutsAtTheLimit() throws InterruptedException {
        CustomActionActivity custom = openCustomActivities();
        custom.findViewById(R.id.customSection).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView counter = dialog.findViewById(R.id.charactersCounter);
        EditText description = dialog.findViewById(R.id.descriptionText);
        // The counter reads length over a limit of 100 and starts at zero.
        assertEquals("0/100", counter.getText().toString());

        description.setText("Sing");
        assertEquals("4/100", counter.getText().toString());
        // Below the limit the counter uses the normal dark color.
        assertEquals(custom.getColor(R.color.colorPrimaryDark), counter.getCurrentTextColor());

        // 120 characters are typed; the field keeps only 100, and reaching the limit turns the
        // counter red.
        description.setText(new String(new char[120]).replace('\0', 'a'));
        assertEquals(100, description.getText().length());
        assertEquals("100/100", counter.getText().toString());
        assertEquals(custom.getColor(R.color.red), counter.getCurrentTextColor());
    }

    @Test
    public void emptyDescriptionClosesDialogAndSavesNothing() throws InterruptedException {
        CustomActionActivity custom = openCustomActivities();
        addCustomActivity(custom, 0, "");

        // Saving an empty description still closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither the local list nor the save queue is written for an empty description.
        assertFalse(prefs().contains(CustomActionActivity.LOCAL_CUSTOM_ACTIVITIES_KEY));
        assertEquals("", prefs().getString(ActivitiesDao.ACTIVITIES_TO_SAVE, ""));
    }
}
