/*
 * Runs one turn from the choose screen's intent extra, which names truth, dare or random; random
 * becomes truth or dare by a coin flip before anything is shown. takeNextItem picks which stored
 * item map to read from the two switches saved in preferences, refills the chosen list when it has
 * run out, removes the head item and writes the map back. showNextPlayer then rotates the stored
 * player queue the same way. Both methods keep their state in the "userPrefs" JSON, so each turn
 * resumes where the last one stopped.
 */
package com.lanmebex.partyinbed.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmebex.partyinbed.R;
import com.lanmebex.partyinbed.models.PlayerData;
import com.lanmebex.partyinbed.services.DataService;
import com.lanmebex.partyinbed.services.GsonUtils;
import com.lanmebex.partyinbed.services.LanguageService;
import com.lanmebex.partyinbed.utils.AnimationBackgroundUtils;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

/**
 * One turn: shows whose turn it is and the next truth or dare from the source the choose screen's
 * switches enabled. The item shown is taken out of its stored list, and the player moves to the
 * back of the stored queue. Back returns to the choose screen for the next turn.
 */
public class ActionActivity extends Activity {

    /**
     * Holds the item maps and the players queue between turns; it is set first in onCreate because
     * takeNextItem and showNextPlayer both read it.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sp = getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        // The language is set before super.onCreate and setContentView, so it is in place before
        // the layout and its strings are inflated.
        new LanguageService(this, sp).setSavedLocale();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        AnimationBackgroundUtils.configureAnimation(findViewById(R.id.activity_layout));

        String itemType = getIntent().getStringExtra(ChooseActionActivity.ACTIVITY_KEY);
        if (ChooseActionActivity.RANDOM.equals(itemType)) {
            // Random resolves here, before the label is chosen, so the label and the item always
            // agree.
            itemType = new Random().nextBoolean() ? ChooseActionActivity.TRUTH : ChooseActionActivity.DARE;
        }
        ((TextView) findViewById(R.id.actionTypeText)).setText(
                ChooseActionActivity.TRUTH.equals(itemType) ? R.string.truth_label : R.string.dare_label);
        ((TextView) findViewById(R.id.actionText)).setText(takeNextItem(itemType));
        showNextPlayer();
    }

    private String takeNextItem(String itemType) {
        boolean isDefaultEnabled = sp.getBoolean(ChooseActionActivity.IS_ENABLED_DEFAULT_ACTIVITIES, false);
        boolean isCustomEnabled = sp.getBoolean(ChooseActionActivity.IS_ENABLED_CUSTOM_ACTIVITIES, false);
        // Both switches on gives the combined key, custom only gives the custom key, and anything
        // else falls back to the default key, including both off.
        String mapKey = isDefaultEnabled && isCustomEnabled ? MainActivity.ALL_TRUTHS_DARES_ITEMS_MAP_KEY
                : isCustomEnabled ? MainActivity.CUSTOM_TRUTH_DARES_ITEMS_MAP_KEY
                : MainActivity.DEFAULT_TRUTHS_DARES_ITEMS_MAP_KEY;

        Map<String, LinkedList<String>> dataMap = GsonUtils.getDataMapFromJson(sp.getString(mapKey, ""));
        // An exhausted list is rebuilt from the sources that match the chosen key, so items repeat
        // only after the whole pool has been shown.
        if (dataMap.get(itemType).isEmpty()) {
            LinkedList<String> truths = new LinkedList<>();
            LinkedList<String> dares = new LinkedList<>();
            // Defaults are added when they are switched on, or when neither switch is on; in that
            // second case the default key was chosen above.
            if (isDefaultEnabled || !isCustomEnabled) {
                truths.addAll(DataService.getDefaultTruthItems(this));
                dares.addAll(DataService.getDefaultDareItems(this));
            }
            if (isCustomEnabled) {
                truths.addAll(DataService.getCustomTruthItems(this));
                dares.addAll(DataService.getCustomDareItems(this));
            }
            DataService.refillDataMap(dataMap, truths, dares, this);
        }
        // poll removes the item, so the write below stores the shorter list and this item cannot
        // come up again before the next refill.
        String item = dataMap.get(itemType).poll();
        // commit writes synchronously, so the next turn reads the shortened list.
        sp.edit().putString(mapKey, GsonUtils.getJsonFromDataMap(dataMap)).commit();
        return item;
    }

    /**
     * The player at the head of the queue plays this turn and goes to its back.
     */
    private void showNextPlayer() {
        TextView playerTurnText = findViewById(R.id.playerTurnText);
        Deque<PlayerData> playersQueue = GsonUtils.getPlayersNamesListFromJson(sp.getString(MainActivity.CURRENT_PLAYERS_QUEUE, ""));
        // With no stored players, the turn line is hidden and only the item is shown.
        if (playersQueue == null || playersQueue.isEmpty()) {
            playerTurnText.setVisibility(View.GONE);
            return;
        }
        PlayerData player = playersQueue.poll();
        playerTurnText.setText(getString(R.string.player_turn, player.getName()));
        // For a queue of A, B, C this shows A and stores B, C, A, so B plays the next turn.
        playersQueue.addLast(player);
        sp.edit().putString(MainActivity.CURRENT_PLAYERS_QUEUE, GsonUtils.toJson(playersQueue)).commit();
    }
}
