/*
 * Second wizard step: it shows team rows loaded by LoadLeaguesOrTeamsTask; Back returns to the
 * league step and Next goes to account linking. If the current user is already logged in, Next is
 * replaced by a Finish button that saves the selections directly and skips the link step.
 */
package com.bellevik.mbc.InitialSetup;

import africabet.zimbabwe.mbc.R;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.bellevik.mbc.ObjectModels.Requests.GetLeagueOrTeamRequest.eApplicationObjectType;

public class TeamsSetupFragment extends BaseSetupFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.initial_setup_teams, container, false);

        swipeRefresh = (SwipeRefreshLayout)v.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh is off; the layout only shows the spinner while the tasks run.
        swipeRefresh.setEnabled(false);

        Button backBtn = (Button)v.findViewById(R.id.buttonBack);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.switchStep(InitialSetupActivity.SetupStep.TEAM, InitialSetupActivity.SetupStep.LEAGUE);
            }
        });

        Button nextBtn = (Button)v.findViewById(R.id.buttonNext);
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.switchStep(InitialSetupActivity.SetupStep.TEAM, InitialSetupActivity.SetupStep.LINK_ACCOUNT);
            }
        });

        // Assigned before the task starts, because its onPostExecute sets the adapter on this
        // list.
        listView = (ListView)v.findViewById(R.id.initialTeamLv);
        new LoadLeaguesOrTeamsTask(eApplicationObjectType.Team).execute();

        // A value of 1 hides Next and shows Finish. Next keeps its listener but cannot be tapped
        // while hidden.
        if (manager.getCurrentUser().isLoggedIn() == 1) {
            Button finishBtn = (Button)v.findViewById(R.id.buttonFinish);
            finishBtn.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.GONE);
            finishBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    logMessage("buttonFinish click...");
                    // Saves through the shared base method, which also finishes the activity.
                    saveSelections();
                }
            });
        }

        return v;
    }
}
