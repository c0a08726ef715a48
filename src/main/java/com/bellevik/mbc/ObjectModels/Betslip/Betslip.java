/*
 * Models a placed betslip, parsed by Gson from stored JSON or looked up by barcode, holding an
 * invoice, extra details and its selections. setTeams turns the selections into a list of team or
 * racer names and a comma-joined string, and rewrites race selections' market names as it goes, so
 * it must run after the selections are set. Other helpers build a day/month/year string from the
 * placed date and an app link from the invoice barcode.
 */
package com.bellevik.mbc.ObjectModels.Betslip;

import android.database.Cursor;

import com.bellevik.mbc.Manager;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class Betslip implements Serializable{
    private Invoice Invoice;
    private AdditionalDetail AdditionalDetails;
    private Selection[] Selections;
    private ArrayList<String> teams;
    private boolean isFavorite;
    private static final String BASE_APP_URI =  "http://app-links.example/slip/";
    /**
     * Overwritten for each selection in setTeams, so it ends up holding the last selection's
     * names.
     */
    private String teamsStr;
    private String icon;
    private String jsonFile;
    private int isSettled;
    private String placedDateForIndexing;

    /**
     * Joins with commas and no trailing comma, e.g. {"A","B"} gives "A,B"; an empty array gives an
     * empty string.
     */
    private  String convertArrayToString(String[] array){
        StringBuilder strBUilder = new StringBuilder();

        for (int i = 0;i<array.length; i++) {
            strBUilder.append(array[i]);
            if(i < array.length - 1) {
                strBUilder.append(",");

            }
        }
        return strBUilder.toString();
    }

    /**
     * Uses the first column named betslip_id or json: an id is looked up as a barcode through
     * AppDatabaseHelper, and JSON is parsed by Gson. With neither column the result is null, and
     * the cursor must already sit on a row.
     */
    public static Betslip fromCursor(Cursor cursor){
        Betslip betSlip = null;
        Gson gson = new Gson();
        for (int i =0; i< cursor.getColumnCount();i++){
            String columnName = cursor.getColumnName(i);
            if(columnName.equals("betslip_id")){
                String betSlipId = cursor.getString(i);
                AppDatabaseHelper db = AppDatabaseHelper.getInstance(Manager.getAppContext());
                betSlip = db.getBetslipByBarCode(betSlipId);
                break;

            }else if(columnName.equals("json")){

                betSlip = gson.fromJson(cursor.getString(i),Betslip.class);

                break;
            }

        }
        return betSlip;
    }

    private String getTeamsStr() {
        return teamsStr;
    }

    private String[] seperateRacers(String marketName){
        String races[];
        // Drops the first number-dot prefix, then splits on the rest, so "1. Alpha 2. Beta" gives
        // " Alpha " and " Beta", which are trimmed below.
        races = marketName.replaceFirst("[0-9]+\\.","").split("[0-9]+\\.");
        for (int i = 0; i< races.length; i++){
            races[i] = races[i].trim();
        }
        return  races;
    }

    private String[] seperateTeams(String marketName){
        // Drops the text up to the first space; with no space, indexOf gives -1 and the whole name
        // is kept. "1 Home vs Away" gives "Home" and "Away", and with no separator both slots stay
        // null.
        String name = marketName.substring(marketName.indexOf(" ")+1);
        String[] teams = new String[2];
        //TODO: String teams without spacing vs should also be catered for
        if(name.toLowerCase().contains(" vs "))
            teams = name.split("(?i) vs ");
        else if(name.toLowerCase().contains(" v "))
            teams = name.split("(?i) v ");
        else if(name.contains( " - ")) {
            teams = name.split(" - ");
            // Nulling the first part sends setTeams to its fallback of the full market name.
            teams[0] = null;
        }
        return  teams;
    }

    private void setTeamsStr(String teamsStr) {
        this.teamsStr = teamsStr;
    }

    public AdditionalDetail getAdditionalDetails() {
        return AdditionalDetails;
    }

    public String getIcon() {
        return icon;
    }

    public Invoice getInvoice() {
        return Invoice;
    }

    public int getIsSettled() {
        return isSettled;
    }

    public String getJsonFile() {
        return jsonFile;
    }

    /**
     * Parses the leading yyyy-MM-dd of PlacedDate and builds day/month/year without zero padding,
     * e.g. day 5 of March gives "5/3/" followed by the year. On a parse failure, the value last
     * stored in the field is returned, or null if there is none.
     */
    public String getPlacedDateForIndexing() {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(getAdditionalDetails().getPlacedDate());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1; //January is 0
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            placedDateForIndexing = day +"/"+month+"/"+year;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return placedDateForIndexing;
    }

    public Selection[] getSelections() {
        return Selections;
    }

    public ArrayList<String> getTeams() {
        return teams;
    }

    public String getURL() {
        // Needs Invoice set; the barcode becomes the last path part.
        return BASE_APP_URI + getInvoice().getBarCode() ;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setAdditionalDetails(AdditionalDetail additionalDetails) {
        AdditionalDetails = additionalDetails;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInvoice(Invoice invoice) {
        Invoice = invoice;
    }

    public void setIsSettled(int isSettled) {
        this.isSettled = isSettled;
    }

    public void setJsonFile(String jsonFile) {
        this.jsonFile = jsonFile;
    }

    public void setSelections(Selection[] selections) {
        Selections = selections;
    }

    /**
     * Rebuilds teams on each call and needs Selections set. A non-race selection adds both team
     * names when its market name splits in two, and otherwise adds the whole market name. A race
     * selection adds each racer parsed from its event item name.
     */
    public void setTeams() {
        teams = new ArrayList<>();
        for (Selection selection : getSelections()) {
            if (!selection.isHrdr()) {
                String[] teams = seperateTeams(selection.getMarketName());
                if (teams[0] != null && teams[1] != null) {
                    Collections.addAll(this.teams, teams);
                    setTeamsStr(convertArrayToString(teams));
                } else {
                    this.teams.add(selection.getMarketName());
                    setTeamsStr(selection.getMarketName());
                }

            } else {

                String[] teams = seperateRacers(selection.getEventItemName());
                setTeamsStr(convertArrayToString(teams));
                // The race selection's market name becomes the joined racer list, e.g.
                // "Alpha,Beta". The next call parses EventItemName again, so repeating the call
                // gives the same result.
                selection.setMarketName(this.getTeamsStr());
                Collections.addAll(this.teams, teams);
            }
        }
    }
}
