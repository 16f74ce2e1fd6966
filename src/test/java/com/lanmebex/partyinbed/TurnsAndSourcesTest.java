/*
 * Robolectric tests of game turns and of where items come from. Three maps in preferences take
 * part, the default items, the custom items and the combined all map, each keyed by truth and
 * dare. A turn opens ActionActivity with one item and takes that item out of the list in play. Two
 * switches on the choose screen pick default items, custom items or both. The tests check that the
 * right map feeds the turns, that an empty list is refilled from its source, and that at least one
 * source stays on.
 */
package com.lanmebex.partyinbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.lanmebex.partyinbed.activities.ActionActivity;
import com.lanmebex.partyinbed.activities.AddPlayersNamesActivity;
import com.lanmebex.partyinbed.activities.ChooseActionActivity;
import com.lanmebex.partyinbed.activities.CustomActionActivity;
import com.lanmebex.partyinbed.activities.MainActivity;
import com.lanmebex.partyinbed.services.DataService;
import com.lanmebex.partyinbed.services.GsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedList;
import java.util.Map;

public class TurnsAndSourcesTest extends AppTestBase {
    private static final String CUSTOM_TRUTH = "Who do you text most?";
    private static final String CUSTOM_DARE = "Call your best friend.";

    @Test
    public void turnsShowItemsOfTheirKindTakeThemOutAndRotatePlayers() throws InterruptedException {
        prefs().edit().putString(AddPlayersNamesActivity.PLAYERS_NAMES_KEY,
                "[{\"name\":\"Anna\",\"sex\":\"Woman\"},{\"name\":\"Boris\",\"sex\":\"Man\"}]").commit();
        ChooseActionActivity choose = startGame();
        // Sizes before any turn, used to check that each turn takes out exactly one item.
        int truths = stored(MainActivity.DEFAULT_TRUTHS_DARES_ITEMS_MAP_KEY).get("truth").size();
        int dares = stored(MainActivity.DEFAULT_TRUTHS_DARES_ITEMS_MAP_KEY).get("dare").size();

        ActionActivity truth = turn(choose, R.id.truthSection);
        String truthItem = text(truth, R.id.actionText);
        assertEquals(truth.getString(R.string.truth_label), text(truth, R.id.actionTypeText));
        // The queue rotates: Anna has the first turn, Boris the next, and Anna is back at the head
        // afterwards.
        assertEquals(truth.getString(R.string.player_turn, "Anna"), text(truth, R.id.playerTurnText));
        assertFalse(stored(MainActivity.DEFAULT_TRUTHS_DARES_ITEMS_MAP_KEY).get("truth").contains(truthItem));
        assertEquals(truths - 1, stored(MainActivity.DEFAULT_TRUTHS_DARES_ITEMS_MAP_KEY).get("truth").size());
        // Built-in truths end with a question mark and dares with a full stop, which is how the
        // checks tell the kinds apart.
        assertTrue(truthItem.endsWith("?"));

        ActionActivity dare = turn(choose, R.id.dareSection);
        assertEquals(dare.getString(R.string.player_turn, "Boris"), text(dare, R.id.playerTurnText));
        assertTrue(text(dare, R.id.actionText).endsWith("."));
        assertEquals(dares - 1, stored(MainActivity.DEFAULT_TRUTHS_DARES_ITEMS_MAP_KEY).get("dare").size());
        assertEquals("Anna", GsonUtils.getPlayersNamesListFromJson(prefs().getString(MainActivity.CURRENT_PLAYERS_QUEUE, "")).peek().getName());

        ActionActivity random = turn(choose, R.id.randomSection);
        String kind = text(random, R.id.actionTypeText).equals(random.getString(R.string.truth_label)) ? "truth" : "dare";
        // The random section may pick either kind; one turn of each kind already came before, so
        // whichever kind it picks is now two shorter than at the start.
        assertEquals((kind.equals("truth") ? truths : dares) - 2, stored(MainActivity.DEFAULT_TRUTHS_DARES_ITEMS_MAP_KEY).get(kind).size());
    }

    @Test
    public void listThatRanOutIsRefilledWithItsSourceItems() throws InterruptedException {
        ChooseActionActivity choose = startGame();
        // The truth list is emptied by hand while dare keeps one item.
        prefs().edit().putString(MainActivity.DEFAULT_TRUTHS_DARES_ITEMS_MAP_KEY, "{\"truth\":[],\"dare\":[\"Last dare.\"]}").commit();

        ActionActivity truth = turn(choose, R.id.truthSection);
        assertTrue(text(truth, R.id.actionText).endsWith("?"));
        // No players were added, so the turn line is hidden.
        assertEquals(View.GONE, truth.findViewById(R.id.playerTurnText).getVisibility());
        Map<String, LinkedList<String>> map = stored(MainActivity.DEFAULT_TRUTHS_DARES_ITEMS_MAP_KEY);
        // The empty list is refilled with every default truth and one is then taken for this turn;
        // with 50 defaults, 49 remain.
        assertEquals(DataService.getDefaultTruthItems(truth).size() - 1, map.get("truth").size());
        // The dare list is untouched, since only the list that ran out is refilled.
        assertEquals("[Last dare.]", map.get("dare").toString());
    }

    @Test
    public void defaultOnlyGameShowsNoCustomItems() throws InterruptedException {
        // The custom items are saved before the game, so they exist when it starts.
        saveCustomActivities();
        ChooseActionActivity choose = startGame();
        assertTrue(((Switch) choose.findViewById(R.id.enableDefaultRulesSwitcher)).isChecked());
        assertFalse(((Switch) choose.findViewById(R.id.enableCustomRulesSwitcher)).isChecked());

        assertFalse(stored(MainActivity.DEFAULT_TRUTHS_DARES_ITEMS_MAP_KEY).get("truth").contains(CUSTOM_TRUTH));
        // The custom truth still goes into the all map; only the default map in play leaves it
        // out.
        assertTrue(stored(MainActivity.ALL_TRUTHS_DARES_ITEMS_MAP_KEY).get("truth").contains(CUSTOM_TRUTH));
        // Five turns never show the custom truth, because the default map they draw from lacks it.
        for (int i = 0; i < 5; i++) {
            assertFalse(CUSTOM_TRUTH.equals(text(turn(choose, R.id.truthSection), R.id.actionText)));
        }
    }

    @Test
    public void customOnlyGameShowsOnlyCustomItems() throws InterruptedException {
        saveCustomActivities();
        ChooseActionActivity choose = startGame();
        ((Switch) choose.findViewById(R.id.enableCustomRulesSwitcher)).setChecked(true);
        ((Switch) choose.findViewById(R.id.enableDefaultRulesSwitcher)).setChecked(false);
        // Custom is turned on before default is turned off, because at least one source must stay
        // on.
        assertTrue(prefs().getBoolean(ChooseActionActivity.IS_ENABLED_CUSTOM_ACTIVITIES, false));

        // With one custom item of each kind, each turn yields that item.
        assertEquals(CUSTOM_TRUTH, text(turn(choose, R.id.truthSection), R.id.actionText));
        assertEquals(CUSTOM_DARE, text(turn(choose, R.id.dareSection), R.id.actionText));
        // The truth list ran out after one turn and is refilled from the custom items, so the same
        // truth comes again.
        assertEquals("refilled from the custom items", CUSTOM_TRUTH, text(turn(choose, R.id.truthSection), R.id.actionText));
    }

    @Test
    public void customSwitchIsRefusedWithDialogWhenNoCustomItemsExist() throws InterruptedException {
        ChooseActionActivity choose = startGame();
        Switch custom = choose.findViewById(R.id.enableCustomRulesSwitcher);
        // No custom items are saved, so turning custom on is refused.
        custom.setChecked(true);

        assertFalse(custom.isChecked());
        assertFalse(prefs().getBoolean(ChooseActionActivity.IS_ENABLED_CUSTOM_ACTIVITIES, true));
        assertTrue(((Switch) choose.findViewById(R.id.enableDefaultRulesSwitcher)).isChecked());
        assertEquals(choose.getString(R.string.no_custom_activities_msg_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogLabel)).getText().toString());

        ((Switch) choose.findViewById(R.id.enableDefaultRulesSwitcher)).setChecked(false);
        // Default is the only source still on, so turning it off is undone.
        assertTrue("one source stays on", ((Switch) choose.findViewById(R.id.enableDefaultRulesSwitcher)).isChecked());
    }

    @Test
    public void bothSourcesMergeCustomItemsIntoAllItemsOnce() throws InterruptedException {
        ChooseActionActivity choose = startGame();
        // The custom items are saved after the game has already started, so the custom map is also
        // written by hand.
        saveCustomActivities();
        prefs().edit().putString(MainActivity.CUSTOM_TRUTH_DARES_ITEMS_MAP_KEY,
                "{\"truth\":[\"" + CUSTOM_TRUTH + "\"],\"dare\":[\"" + CUSTOM_DARE + "\"]}").commit();
        ((Switch) choose.findViewById(R.id.enableCustomRulesSwitcher)).setChecked(true);
        // A new choose screen with both switches on merges the custom items into the all map.
        Robolectric.buildActivity(ChooseActionActivity.class).setup();

        assertTrue(stored(MainActivity.ALL_TRUTHS_DARES_ITEMS_MAP_KEY).get("truth").contains(CUSTOM_TRUTH));
        assertTrue(stored(MainActivity.ALL_TRUTHS_DARES_ITEMS_MAP_KEY).get("dare").contains(CUSTOM_DARE));

        // The all map is replaced with marker items; the next screen must not merge the custom
        // items again, so the truth list stays [a?].
        prefs().edit().putString(MainActivity.ALL_TRUTHS_DARES_ITEMS_MAP_KEY, "{\"truth\":[\"a?\"],\"dare\":[\"b.\"]}").commit();
        Robolectric.buildActivity(ChooseActionActivity.class).setup();
        assertEquals("merged only once", "[a?]", stored(MainActivity.ALL_TRUTHS_DARES_ITEMS_MAP_KEY).get("truth").toString());
        // With both sources on, turns draw from the all map, so its only truth comes up.
        assertEquals("both on: the combined map", "a?", text(turn(choose, R.id.truthSection), R.id.actionText));
    }

    private static void saveCustomActivities() {
        // Custom activities are stored with a description and an upper-case type.
        prefs().edit().putString(CustomActionActivity.LOCAL_CUSTOM_ACTIVITIES_KEY, "[{\"description\":\"" + CUSTOM_TRUTH
                + "\",\"type\":\"TRUTH\"},{\"description\":\"" + CUSTOM_DARE + "\",\"type\":\"DARE\"}]").commit();
    }

    private static ActionActivity turn(ChooseActionActivity choose, int section) {
        // Clicks a section and follows it to the ActionActivity it starts.
        choose.findViewById(section).performClick();
        return follow(choose, ActionActivity.class);
    }

    private static Map<String, LinkedList<String>> stored(String key) {
        // When the key is missing, the empty default string is what gets handed to GsonUtils.
        return GsonUtils.getDataMapFromJson(prefs().getString(key, ""));
    }
}
