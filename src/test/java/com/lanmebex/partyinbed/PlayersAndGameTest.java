/*
 * Robolectric tests of the player list and of starting a game: adding players with a name and a
 * sex, showing a sex saved in another language, the start button's question dialog, the stored
 * turn queue and the language picker. Players are read back from shared preferences as JSON
 * through GsonUtils, so each check covers both the list view and what was saved. The private
 * helpers fill in the name field and the sex spinner, press add, and parse the stored player
 * deque.
 */
package com.lanmebex.partyinbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmebex.partyinbed.activities.AddPlayersNamesActivity;
import com.lanmebex.partyinbed.activities.ChooseActionActivity;
import com.lanmebex.partyinbed.activities.MainActivity;
import com.lanmebex.partyinbed.models.PlayerData;
import com.lanmebex.partyinbed.services.GsonUtils;
import com.lanmebex.partyinbed.services.LanguageService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Deque;

public class PlayersAndGameTest extends AppTestBase {

    @Test
    public void playersAreAddedWithSexListedAndRemoved() {
        MainActivity main = openMenu();
        main.findViewById(R.id.playersNameButton).performClick();
        AddPlayersNamesActivity players = follow(main, AddPlayersNamesActivity.class);

        addPlayer(players, "Anna", 1);
        addPlayer(players, "Boris", 0);
        // A name made only of spaces is expected to be rejected, so two players are stored, not
        // three.
        addPlayer(players, "  ", 0);

        Deque<PlayerData> stored = storedPlayers();
        assertEquals(2, stored.size());
        assertEquals("Anna", stored.peekFirst().getName());
        // In English, spinner position 1 gives Woman and position 0 gives Man.
        assertEquals("Woman", stored.peekFirst().getSex());
        assertEquals("Man", stored.peekLast().getSex());

        ListView list = players.findViewById(R.id.listViewPlayers);
        // getView with a null convertView inflates a new row, so its views and buttons can be used
        // without a layout pass.
        View annaRow = list.getAdapter().getView(0, null, list);
        assertEquals("Woman", ((TextView) annaRow.findViewById(R.id.playerSex)).getText().toString());
        // Removing a player through the row updates both the adapter and the stored list, which
        // leaves Boris first.
        annaRow.findViewById(R.id.removePlayerButton).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Boris", storedPlayers().peekFirst().getName());
    }

    @Test
    public void sexPickedInOneLanguageIsShownInAnother() {
        // The sexes are saved in their Russian forms, yet the English screen must still show Man
        // and Woman.
        prefs().edit().putString(AddPlayersNamesActivity.PLAYERS_NAMES_KEY,
                "[{\"name\":\"Ivan\",\"sex\":\"Мужчина\"},{\"name\":\"Olga\",\"sex\":\"Женщина\"}]").commit();
        AddPlayersNamesActivity players = org.robolectric.Robolectric.buildActivity(AddPlayersNamesActivity.class).setup().get();
        ListView list = players.findViewById(R.id.listViewPlayers);
        assertEquals("Man", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.playerSex)).getText().toString());
        assertEquals("Woman", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.playerSex)).getText().toString());
    }

    @Test
    public void startWithoutPlayersAsksAndNoStartsGame() {
        MainActivity main = openMenu();
        main.findViewById(R.id.startButton).performClick();
        // With no players stored, start shows a question whose textContent is the add-players
        // prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.would_you_like_add_players),
                ((TextView) dialog.findViewById(R.id.textContent)).getText().toString());

        dialog.findViewById(R.id.yesButton).performClick();
        // Yes leads to the player screen and does not start a game.
        assertEquals(AddPlayersNamesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.startButton).performClick();
        // No starts the game anyway, and starting first fills the item maps in preferences.
        ShadowDialog.getLatestDialog().findViewById(R.id.noButton).performClick();
        assertEquals(ChooseActionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The default map holds the built-in truths, truth_item_0 among them.
        assertTrue(GsonUtils.getDataMapFromJson(prefs().getString(MainActivity.DEFAULT_TRUTHS_DARES_ITEMS_MAP_KEY, ""))
                .get("truth").contains(main.getString(R.string.truth_item_0)));
        assertTrue(prefs().contains(MainActivity.CUSTOM_TRUTH_DARES_ITEMS_MAP_KEY));
        assertTrue(prefs().contains(MainActivity.ALL_TRUTHS_DARES_ITEMS_MAP_KEY));
        // Without players there is no turn queue to store.
        assertFalse(prefs().contains(MainActivity.CURRENT_PLAYERS_QUEUE));
    }

    @Test
    public void startWithPlayersOpensChooseScreenWithQueueStored() {
        prefs().edit().putString(AddPlayersNamesActivity.PLAYERS_NAMES_KEY, "[{\"name\":\"Anna\",\"sex\":\"Woman\"}]").commit();
        MainActivity main = openMenu();
        main.findViewById(R.id.startButton).performClick();

        // No dialog was shown at all, so with at least one stored player start goes straight to
        // the game.
        assertNull(ShadowDialog.getLatestDialog());
        follow(main, ChooseActionActivity.class);
        // The queue is a deque parsed from JSON; its head is the player who takes the first turn.
        assertEquals("Anna", GsonUtils.getPlayersNamesListFromJson(prefs().getString(MainActivity.CURRENT_PLAYERS_QUEUE, "")).peek().getName());
    }

    @Test
    public void languagePickedInGridIsStoredAndScreenComesBackInIt() {
        // Marks the first launch as done, so the menu stays open instead of finishing to show the
        // intro.
        prefs().edit().putBoolean("first", true).commit();
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity menu = controller.get();
        menu.findViewById(R.id.languageImage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.GridView grid = dialog.findViewById(R.id.sportsGrid);
        // The grid offers six languages; position 1 is expected to be Russian.
        assertEquals(6, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).performClick();
        // Gives the work posted by the pick time to run before the checks.
        idle(100);

        assertEquals("ru", prefs().getString(LanguageService.SAVED_LANGUAGE, ""));
        assertFalse(dialog.isShowing());
        // After recreation the controller's get returns the new instance, so a different object
        // shows that the screen was rebuilt.
        MainActivity recreated = controller.get();
        assertTrue(recreated != menu);
        // The default Locale is changed as well, which is why the start button's text comes back
        // in Russian.
        assertEquals("ru", java.util.Locale.getDefault().getLanguage());
        assertEquals("Начать", ((TextView) recreated.findViewById(R.id.startButton)).getText().toString());
    }

    /**
     * Fills in the form the way a user would; a blank name is passed on unchanged, so the
     * activity's own check decides whether to add it.
     */
    private static void addPlayer(AddPlayersNamesActivity players, String name, int sexPosition) {
        ((EditText) players.findViewById(R.id.playerNameText)).setText(name);
        ((Spinner) players.findViewById(R.id.sexSpinner)).setSelection(sexPosition);
        players.findViewById(R.id.addPlayerButton).performClick();
    }

    private static Deque<PlayerData> storedPlayers() {
        // When nothing is saved, the empty default string is what gets handed to GsonUtils.
        return GsonUtils.getPlayersNamesListFromJson(prefs().getString(AddPlayersNamesActivity.PLAYERS_NAMES_KEY, ""));
    }
}
