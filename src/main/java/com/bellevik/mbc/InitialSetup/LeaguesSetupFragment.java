/*
 * First wizard step: it inflates the league list, starts loading league rows into it, and moves to
 * the team step when Next is tapped.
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

public class LeaguesSetupFragment extends BaseSetupFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.initial_setup_leagues, container, false);

        swipeRefresh = (SwipeRefreshLayout)v.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh is turned off; the layout only serves as a progress spinner, driven by
        // the tasks.
        swipeRefresh.setEnabled(false);

        Button nextBtn = (Button)v.findViewById(R.id.buttonNext);
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.switchStep(InitialSetupActivity.SetupStep.LEAGUE, InitialSetupActivity.SetupStep.TEAM);
            }
        });

        // Assigned before the task starts, because the task's onPostExecute calls setAdapter on
        // it.
        listView = (ListView)v.findViewById(R.id.initialLeagueLv);
        new LoadLeaguesOrTeamsTask(eApplicationObjectType.League).execute();

        return v;
    }
}
