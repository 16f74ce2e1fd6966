/*
 * Edits the player roster behind a single LinkedList that is shared by the screen and its row
 * adapter. onCreate loads the stored JSON into that list, or an empty one if nothing is stored,
 * and attaches the adapter. Adding a player and each row's remove button both change the list and
 * then call savePlayers, which commits the JSON and refreshes the rows. Players are always added
 * at the end, so stored order matches the order they were entered.
 */
package com.lanmebex.partyinbed.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmebex.partyinbed.R;
import com.lanmebex.partyinbed.models.PlayerData;
import com.lanmebex.partyinbed.services.DataService;
import com.lanmebex.partyinbed.services.GsonUtils;
import com.lanmebex.partyinbed.services.LanguageService;
import com.lanmebex.partyinbed.utils.AnimationBackgroundUtils;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

/**
 * Lets the players be added with a name and a sex, and removed. The list is stored as JSON under
 * PLAYERS_NAMES_KEY, where MainActivity reads it when a game starts.
 */
public class AddPlayersNamesActivity extends Activity {
    /**
     * MainActivity reads the roster under this key, so renaming it would break the handoff between
     * the two screens.
     */
    public static final String PLAYERS_NAMES_KEY = "playersNamesKey";

    private SharedPreferences sp;
    /**
     * The adapter wraps this same list, so changes show only after notifyDataSetChanged in
     * savePlayers.
     */
    private LinkedList<PlayerData> players;
    private ArrayAdapter<PlayerData> playersAdapter;
    private EditText playerNameText;
    private Spinner sexSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sp = getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        // Runs before inflation so the spinner's sex labels and the row labels come out in the
        // saved language.
        new LanguageService(this, sp).setSavedLocale();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_players_names);
        AnimationBackgroundUtils.configureAnimation(findViewById(R.id.activity_layout));

        playerNameText = findViewById(R.id.playerNameText);
        sexSpinner = findViewById(R.id.sexSpinner);
        sexSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.sex_types)));

        Deque<PlayerData> storedPlayers = GsonUtils.getPlayersNamesListFromJson(sp.getString(PLAYERS_NAMES_KEY, ""));
        // A missing or unreadable roster starts the screen empty; a copy is taken so the adapter
        // owns a LinkedList it can change.
        players = storedPlayers == null ? new LinkedList<>() : new LinkedList<>(storedPlayers);
        playersAdapter = new PlayersAdapter(players);
        ListView listView = findViewById(R.id.listViewPlayers);
        listView.setAdapter(playersAdapter);

        findViewById(R.id.addPlayerButton).setOnClickListener(v -> onAddPlayerClicked());
    }

    private void onAddPlayerClicked() {
        String name = playerNameText.getText().toString().trim();
        // A name that is blank after trimming is ignored; duplicate names are accepted as separate
        // players.
        if (name.isEmpty()) {
            return;
        }
        // The sex is stored as the spinner's text in the language active at the time it was
        // picked.
        players.add(new PlayerData(name, sexSpinner.getSelectedItem().toString()));
        playerNameText.setText("");
        savePlayers();
    }

    private void savePlayers() {
        // commit writes synchronously, so MainActivity sees the change even if this screen closes
        // right away.
        sp.edit().putString(PLAYERS_NAMES_KEY, GsonUtils.toJson(players)).commit();
        playersAdapter.notifyDataSetChanged();
    }

    private class PlayersAdapter extends ArrayAdapter<PlayerData> {

        PlayersAdapter(List<PlayerData> items) {
            super(AddPlayersNamesActivity.this, R.layout.player_single_item, items);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Rows are reused, so every field and the remove listener are set again for each
            // position.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.player_single_item, parent, false);
            PlayerData player = getItem(position);
            ((TextView) view.findViewById(R.id.playerName)).setText(player.getName());
            // The sex is stored in the language it was picked in and shown in the current one.
            boolean isMan = DataService.getLocalizedManSexTypes(AddPlayersNamesActivity.this)
                    .contains(player.getSex().toUpperCase());
            ((TextView) view.findViewById(R.id.playerSex)).setText(isMan ? R.string.man_label : R.string.woman_label);
            view.findViewById(R.id.removePlayerButton).setOnClickListener(v -> {
                // PlayerData does not override equals, so this removes this exact object, even if
                // another player has the same name.
                players.remove(player);
                savePlayers();
            });
            return view;
        }
    }
}
