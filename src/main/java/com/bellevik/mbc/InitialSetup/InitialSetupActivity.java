/*
 * Hosts the three-step setup wizard (leagues, teams, account link) in one frame layout and owns
 * the selection lists that the fragments and the adapter read and change. onCreate loads the
 * league and team catalogue, seeds the selections from the followed items in the database, and
 * shows the leagues step. switchStep swaps in a new fragment, with a slide direction that matches
 * the step order. touchEnabled is a shared flag that the fragments' tasks clear while working; it
 * blocks touches and back presses. finishSetup returns RESULT_OK with a marker extra and closes
 * the activity.
 */
package com.bellevik.mbc.InitialSetup;

import africabet.zimbabwe.mbc.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.bellevik.mbc.LeagueAndTeamLoader;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.ObjectModels.LeaguesAndTeams.LeagueOrTeam;
import com.bellevik.mbc.database.AppDatabaseHelper;

import java.util.ArrayList;

public class InitialSetupActivity extends android.support.v7.app.AppCompatActivity {

    private final AppDatabaseHelper repository = AppDatabaseHelper.getInstance(Manager.getAppContext());

    /**
     * Seeded in onCreate; callers run a contains check before adding, because the add methods
     * themselves do not reject duplicates.
     */
    private final ArrayList<LeagueOrTeam> selectedLeagues = new ArrayList<>();

    private final ArrayList<LeagueOrTeam> selectedTeams = new ArrayList<>();

    /**
     * Public so the fragments' background tasks can clear it while working and set it again when
     * done.
     */
    public boolean touchEnabled = true;

    private Fragment currentFragment;

    /**
     * Wizard steps, in order; switchStep uses the from/to pair to choose the slide direction.
     */
    enum SetupStep {
        LEAGUE(0),
        TEAM(1),
        LINK_ACCOUNT(2);

        private final int value;

        private SetupStep(int value) {
            this.value = value;
        }
    }

    /**
     * A new fragment is created on every call, so returning to a step rebuilds it and reloads its
     * list.
     */
    public void switchStep(SetupStep from, SetupStep to) {
        if (to == SetupStep.LEAGUE) {
            currentFragment = new LeaguesSetupFragment();
        }
        else if (to == SetupStep.TEAM) {
            currentFragment = new TeamsSetupFragment();
        }
        else if (to == SetupStep.LINK_ACCOUNT) {
            currentFragment = new LinkAccountFragment();
        }

        currentFragment.setArguments(null);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        
        // && binds tighter than ||, so each line is one from/to pair. Forward moves slide in from
        // the right and backward moves from the left; any other pair, such as LEAGUE to
        // LINK_ACCOUNT, gets no custom animation.
        if (from == SetupStep.LEAGUE && to == SetupStep.TEAM ||
                from == SetupStep.TEAM && to == SetupStep.LINK_ACCOUNT) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if (from == SetupStep.LINK_ACCOUNT && to == SetupStep.TEAM ||
                from == SetupStep.TEAM && to == SetupStep.LEAGUE) {
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        
        ft.replace(R.id.initialSetupFrameLayout, currentFragment);
        // The transaction is not added to the back stack, so Back leaves the activity instead of
        // returning to the previous step.
        ft.commit();
    }

    public void addSelectedLeague(LeagueOrTeam item) {
        selectedLeagues.add(item);
    }

    public void removeSelectedLeague(LeagueOrTeam item) {
        // Removes the first element that equals the item, if there is one.
        selectedLeagues.remove(item);
    }

    public void addSelectedTeam(LeagueOrTeam item) {
        selectedTeams.add(item);
    }

    public void removeSelectedTeam(LeagueOrTeam item) {
        selectedTeams.remove(item);
    }

    /**
     * Returning true marks the event as consumed, so no view receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are swallowed while a background task is running.
        if (touchEnabled)
            return super.dispatchTouchEvent(ev);
        else
            return true;
    }
    
    /**
     * Called after a successful account link; the half alpha makes the disabled state visible.
     */
    public void disableCloseButton() {
        Button closeButton = (Button)findViewById(R.id.buttonClose);
        closeButton.setEnabled(false);
        closeButton.setAlpha(0.50f);
    }

    public ArrayList<LeagueOrTeam> getSelectedLeagues() {
        // Returns the live list, so changes made by callers change the activity's selection
        // directly.
        return selectedLeagues;
    }

    public ArrayList<LeagueOrTeam> getSelectedTeams() {
        return selectedTeams;
    }

    public void finishSetup() {
        Intent intent = new Intent();
        // Lets the caller reading the result see which activity sent it.
        intent.putExtra("INTENT_RESULT_CODE", "InitialSetupActivity");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a background task has touches disabled.
        if (touchEnabled)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.initial_setup_activity);

        // Must run before any fragment is shown, because the load tasks and saveSelections iterate
        // LeagueAndTeamLoader.leagueAndTeams.
        LeagueAndTeamLoader.loadInitialLeaguesAndTeams();

        ArrayList<LeagueOrTeam> followedLeagues = repository.getFollowedLeagues();
        ArrayList<LeagueOrTeam> followedTeams = repository.getFollowedTeams();

        // The contains check keeps the selection free of duplicates even if the database returns
        // the same item twice.
        for (LeagueOrTeam leagueOrTeam : followedLeagues) {
            if (!getSelectedLeagues().contains(leagueOrTeam))
                addSelectedLeague(leagueOrTeam);
        }

        for (LeagueOrTeam leagueOrTeam : followedTeams) {
            if (!getSelectedTeams().contains(leagueOrTeam))
                addSelectedTeam(leagueOrTeam);
        }

        Button closeBtn = (Button)findViewById(R.id.buttonClose);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
                finish();
            }
        });

        currentFragment = new LeaguesSetupFragment();
        currentFragment.setArguments(null);
        getSupportFragmentManager().beginTransaction().replace(R.id.initialSetupFrameLayout, currentFragment).commit();

        // Touches outside the window do not close the wizard.
        setFinishOnTouchOutside(false);
    }
}
