/*
 * Binds a list of betslip rows into a RecyclerView and runs a multi-select mode over them. A plain
 * tap opens the details screen. A long tap, or any tap once selection has begun, toggles the row
 * in selectedItems, which is keyed by bar code, and tells MainActivity to switch its search mode.
 * The host activity then calls toggleFavorites, showRemoveDialog, restoreSelected or
 * confirmDelete, which act on the selected bar codes through AppDatabaseHelper or Manager and ask
 * the activity to refresh the current fragment. clearSelection resets the highlighted rows and the
 * selection state.
 */
package com.bellevik.mbc.betslips;

import africabet.zimbabwe.mbc.R;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevik.mbc.BetslipDetails.BetslipDetailsActivity;
import com.bellevik.mbc.FormatUtils;
import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.Manager;
import com.bellevik.mbc.ObjectModels.Betslip.Betslip;
import com.bellevik.mbc.database.AppDatabaseHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BetslipsAdapter extends RecyclerView.Adapter<BetslipsAdapter.BetslipViewHolder> {

    /**
     * Rows in display order; the adapter keeps the list reference it was given, so changes to that
     * list show only after a notify call.
     */
    private final ArrayList<BetslipItem> betslips;
    private final MainActivity activity;
    private final AppDatabaseHelper dataManager;
    /**
     * Current selection in the order rows were picked; a bar code appears at most once, because
     * toggleSelection removes an entry that is already present instead of adding it again.
     */
    private final List<SelectedBetslip> selectedItems = new ArrayList<>();
    /**
     * Bar codes of selected betslips whose additional details mark them as manually inserted, kept
     * in step with selectedItems so confirmDelete can tell whether the selection holds any such
     * betslip.
     */
    private final ArrayList<String> manuallyInsertedBarCodes = new ArrayList<>();
    /**
     * True while at least one row is selected; a plain tap then toggles selection instead of
     * opening details.
     */
    private boolean inSelectionMode = false;

    BetslipsAdapter(ArrayList<BetslipItem> betslips, MainActivity activity) {
        this.betslips = betslips;
        this.activity = activity;
        dataManager = AppDatabaseHelper.getInstance(this.activity);
    }

    /**
     * Flips one row between selected and unselected, recoloring its background and swapping its
     * icon between the status icon and the selected icon; the betslip's icon string is parsed as
     * an int drawable resource id, so a non-numeric value throws NumberFormatException.
     */
    private void toggleSelection(BetslipViewHolder holder, Betslip betslip) {
        String barCode = betslip.getInvoice().getBarCode();
        int betslipIcon = Integer.parseInt(betslip.getIcon());
        int selectedColor = ContextCompat.getColor(activity, R.color.selectedRowBackgroundColor);
        int nonSelectedColor = ContextCompat.getColor(activity, R.color.originalRowBackgroundColor);

        if (isSelected(barCode)) {
            //removing betslip from selected list
            for (SelectedBetslip selectedItem : selectedItems) {
                if (selectedItem.getBarCode().equals(barCode)) {
                    // The loop breaks right after the removal, so the for-each iterator is never
                    // advanced over the list it just changed.
                    selectedItems.remove(selectedItem);
                    manuallyInsertedBarCodes.remove(barCode);
                    break;
                }
            }

            holder.rowLayout.setBackgroundColor(nonSelectedColor);
            holder.icon.setImageResource(betslipIcon);
        } else {
            //adding betslip to selected list
            SelectedBetslip selectedBetslip = new SelectedBetslip();
            selectedBetslip.setBarCode(barCode);
            selectedBetslip.setBetslip(betslip);
            selectedBetslip.setHolder(holder);
            selectedItems.add(selectedBetslip);

            if (selectedBetslip.getBetslip().getAdditionalDetails().isManuallyInserted()) {
                manuallyInsertedBarCodes.add(barCode);
            }

            holder.rowLayout.setBackgroundColor(selectedColor);
            holder.icon.setImageResource(R.drawable.ic_betslip_selected);
        }

        // Set to true first and cleared just below if the last selected row was removed: one
        // selected row tapped again leaves the list empty, so selection mode ends and
        // clearSelection rebinds every row.
        inSelectionMode = true;

        if (selectedItems.isEmpty()) {
            inSelectionMode = false;
            clearSelection();
        }
        // The activity's search mode follows the selection state after every toggle.
        activity.setSearchMode(inSelectionMode);
    }

    /**
     * Linear scan over the selection by bar code, called on each toggle and on every bind.
     */
    private boolean isSelected(String barCode) {
        for (SelectedBetslip selectedItem : selectedItems) {
            if (selectedItem.getBarCode().equals(barCode)) {
                return true;
            }
        }
        return false;
    }

    private String[] getSelectedBarCodes() {
        String[] barCodes = new String[selectedItems.size()];

        // Starting at -1 with a pre-increment fills slots 0 to size-1 in selection order; with two
        // selected rows the codes land at index 0 and 1.
        int i = -1;
        for (SelectedBetslip selectedItem : selectedItems) {
            barCodes[++i] = selectedItem.getBarCode();
        }
        return barCodes;
    }

    @Override
    public int getItemCount() {
        return betslips.size();
    }

    @Override
    public BetslipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.betslips_page_item, parent, false);
        return new BetslipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BetslipViewHolder holder, int position) {
        // Each BetslipItem carries its own date title and a flag for whether the header above the
        // row is shown; the adapter only reads that flag.
        BetslipItem betslipItem = betslips.get(position);
        final Betslip betslip = betslipItem.getBetslip();
        String title = betslipItem.getTitle();
        boolean headerVisible = betslipItem.isHeaderVisible();

        holder.dateHeader.setText(title);
        holder.dateHeader.setVisibility(headerVisible ? View.VISIBLE : View.GONE);

        // The status icon is set here and set again below once the selection state is known.
        int betslipIcon = Integer.parseInt(betslip.getIcon());
        holder.icon.setImageResource(betslipIcon);
        holder.title.setText(betslip.getInvoice().getMaltaId());
        holder.lineCount.setText(String.valueOf(betslip.getSelections().length));
        holder.datePlaced.setText(FormatUtils.formatUtcToLocal(betslip.getInvoice().getEBetslipDate()));
        holder.stakeAmount.setText(FormatUtils.formatCurrency(betslip.getInvoice().getTotalStake()));

        int betSlipStatusId = betslip.getAdditionalDetails().getBetSlipStatusId();

        // Placed betslips show the potential total payout under the max-payout label; won,
        // refunded, to-be-refunded and paid ones show the return amount under the returns label
        // only when it is above zero; any other status, or a zero return, hides the payout block
        // with INVISIBLE so it still takes its space.
        if (betSlipStatusId == AppDatabaseHelper.BetslipStatus.PLACED.getCode()) {
            holder.payoutLayout.setVisibility(View.VISIBLE);
            holder.returnsLabel.setVisibility(View.GONE);
            holder.maxPayoutLabel.setVisibility(View.VISIBLE);
            holder.maxPayoutAmount.setText(
                    FormatUtils.formatCurrency(betslip.getInvoice().getTotalPayout()));
        } else if (betSlipStatusId == AppDatabaseHelper.BetslipStatus.WON.getCode() ||
                betSlipStatusId == AppDatabaseHelper.BetslipStatus.REFUNDED.getCode() ||
                betSlipStatusId == AppDatabaseHelper.BetslipStatus.TO_BE_REFUNDED.getCode() ||
                betSlipStatusId == AppDatabaseHelper.BetslipStatus.PAID.getCode()) {

            if (betslip.getAdditionalDetails().getReturnAmount() > 0) {
                holder.payoutLayout.setVisibility(View.VISIBLE);
                holder.returnsLabel.setVisibility(View.VISIBLE);
                holder.maxPayoutLabel.setVisibility(View.GONE);
                holder.maxPayoutAmount.setText(
                        FormatUtils.formatCurrency(betslip.getAdditionalDetails().getReturnAmount()));
            } else {
                holder.payoutLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.payoutLayout.setVisibility(View.INVISIBLE);
        }

        // Listeners are set again on every bind, replacing those of the previous position, so the
        // captured holder and betslip match the row now shown.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flash fades from the selected-row color to the view's solid color over 250
                // ms and is started only when the tap opens details.
                int beginColor = holder.rowLayout.getResources().getColor(R.color.selectedRowBackgroundColor);
                int endColor = holder.rowLayout.getSolidColor();
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), beginColor, endColor);
                colorAnimation.setDuration(250);
                colorAnimation.addUpdateListener(
                        new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                holder.rowLayout.setBackgroundColor((int) animator.getAnimatedValue());
                            }
                        });

                // Outside selection mode, the details screen gets a fresh Betslip parsed from the
                // stored JSON, with its teams set and its icon recomputed from the status id, plus
                // the active filter page; 3001 is the request code the activity gets back in
                // onActivityResult.
                if (!inSelectionMode) {
                    colorAnimation.start();
                    Intent detailsIntent = new Intent(activity, BetslipDetailsActivity.class);
                    Betslip betslipObject = new Gson().fromJson(betslip.getJsonFile(), Betslip.class);
                    betslipObject.setTeams();
                    AppDatabaseHelper.BetslipStatus status = dataManager.getStatusByCode(
                            betslip.getAdditionalDetails().getBetSlipStatusId());
                    int betslipIcon = dataManager.getStatusIcon(status.toString());
                    betslipObject.setIcon(String.valueOf(betslipIcon));
                    detailsIntent.putExtra("BETSLIP_KEY", betslipObject);
                    detailsIntent.putExtra("ACTIVE_PAGE_NUMBER", activity.getActiveFilterPage());
                    activity.startActivityForResult(detailsIntent, 3001);
                } else {
                    toggleSelection(holder, betslip);
                }
            }
        });

        // A long press always toggles selection and consumes the event, so it is how selection
        // mode starts.
        holder.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleSelection(holder, betslip);
                return true;
            }
        });


        //colors
        String barCode = betslip.getInvoice().getBarCode();
        // Holders are recycled, so the selection look is reapplied on every bind: a row whose bar
        // code is selected gets the highlight and the selected icon, and any other row gets the
        // plain color and its status icon.
        int selectedColor = ContextCompat.getColor(activity, R.color.selectedRowBackgroundColor);
        int nonSelectedColor = ContextCompat.getColor(activity, R.color.originalRowBackgroundColor);

        if (isSelected(barCode)) {
            holder.rowLayout.setBackgroundColor(selectedColor);
            holder.icon.setImageResource(R.drawable.ic_betslip_selected);
        } else {
            holder.rowLayout.setBackgroundColor(nonSelectedColor);
            holder.icon.setImageResource(betslipIcon);
        }

        // INVISIBLE rather than GONE keeps the row layout the same for favorite and non-favorite
        // betslips.
        holder.favoriteIcon.setVisibility(betslip.isFavorite() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Resets the row held in each stored SelectedBetslip directly, then empties both selection
     * lists and rebinds all rows, which also repaints any row whose holder now shows a different
     * betslip.
     */
    void clearSelection() {
        for (SelectedBetslip selectedItem : selectedItems) {
            Betslip betslip = selectedItem.getBetslip();
            BetslipViewHolder holder = selectedItem.getHolder();
            int betslipIcon = Integer.parseInt(betslip.getIcon());
            holder.icon.setImageResource(betslipIcon);
            int nonSelectedColor = ContextCompat.getColor(activity, R.color.originalRowBackgroundColor);
            holder.rowLayout.setBackgroundColor(nonSelectedColor);
        }

        selectedItems.clear();
        manuallyInsertedBarCodes.clear();
        inSelectionMode = false;
        notifyDataSetChanged();
    }

    /**
     * Asks before moving the selected betslips to trash through softDeleteBetslips; only when that
     * returns true does it show a toast, leave search mode, disable touch and refresh the current
     * fragment.
     */
    void showRemoveDialog() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.remove_selected_betslips))
                .setMessage(activity.getString(R.string.the_selected_betslips_will_be_added_to_trash))
                .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        String[] barCodes = getSelectedBarCodes();
                        if (dataManager.softDeleteBetslips(barCodes)) {
                            FormatUtils.showToast(activity, activity.getString(R.string.betslips_moved_to_trash), 2);
                            activity.setSearchMode(false);
                            activity.setTouchEnabled(false);
                            activity.refreshCurrentFragment();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setIcon(R.drawable.ic_dialog_warning)
                .show();
        FormatUtils.tintDialogButtons(activity, dialog);
    }

    /**
     * Marks every selected betslip favorite unless all of them already are, in which case all are
     * unmarked: with three selected and two already favorite, all three become favorite. An empty
     * selection counts as all favorite and leads to an unmark call with an empty array.
     */
    void toggleFavorites() {
        boolean allBetslipsAreFavorite = true;
        String[] barCodes = getSelectedBarCodes();
        for (String barCode : barCodes) {
            if (!dataManager.isBetslipFavorite(barCode)) {
                allBetslipsAreFavorite = false;
            }
        }

        if (allBetslipsAreFavorite) {
            dataManager.unmarkBetslipsFavorite(barCodes);
            FormatUtils.showToast(activity, activity.getString(R.string.betslips_removed_from_favorites), 2);
        } else {
            dataManager.markBetslipsFavorite(barCodes);
            FormatUtils.showToast(activity, activity.getString(R.string.betslips_added_to_favorites), 2);
        }
        activity.setSearchMode(false);
        activity.setTouchEnabled(false);
        activity.refreshCurrentFragment();
    }

    /**
     * Passes the selected bar codes to restoreBetslips, then always shows the restored toast and
     * refreshes the page like the other bulk actions.
     */
    void restoreSelected() {
        String[] barCodes = getSelectedBarCodes();
        dataManager.restoreBetslips(barCodes);
        FormatUtils.showToast(activity, activity.getString(R.string.betslips_restored), 2);
        activity.setSearchMode(false);
        activity.setTouchEnabled(false);
        activity.refreshCurrentFragment();
    }

    /**
     * Removal that needs a re-scan to undo. It stops at once when updateNetworkState() returns
     * true, and it only shows a toast when no manually inserted betslip is selected. Otherwise the
     * confirm button passes every selected bar code to Manager.unRegisterBetslips and refreshes
     * the page when that returns true.
     */
    void confirmDelete() {
        if (MainActivity.getInstance().updateNetworkState()) {
            return;
        }

        if (manuallyInsertedBarCodes.isEmpty()) {
            FormatUtils.showToast(activity, activity.getString(R.string.only_manually_betslips_can_be_deleted), 2);
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.remove_selected_betslips))
                .setMessage(activity.getString(R.string.you_will_need_to_re_scan_the_betslips_in_order_to_restore_them))
                .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        String[] barCodes = getSelectedBarCodes();
                        Manager manager = Manager.getInstance();
                        if (manager.unRegisterBetslips(barCodes)) {
                            activity.setSearchMode(false);
                            activity.setTouchEnabled(false);
                            activity.refreshCurrentFragment();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setIcon(R.drawable.ic_dialog_warning)
                .show();
        FormatUtils.tintDialogButtons(activity, dialog);
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding does not search the view
     * tree again.
     */
    class BetslipViewHolder extends RecyclerView.ViewHolder {

        final TextView dateHeader;
        final ImageView icon;
        final TextView title;
        final TextView lineCount;
        final TextView maxPayoutLabel;
        final TextView maxPayoutAmount;
        final TextView returnsLabel;
        final TextView stakeAmount;
        final ImageView favoriteIcon;
        final LinearLayout rowLayout;
        final TextView datePlaced;
        final LinearLayout payoutLayout;

        BetslipViewHolder(View itemView) {
            super(itemView);
            dateHeader = (TextView) itemView.findViewById(R.id.tvDateHeader);
            icon = (ImageView) itemView.findViewById(R.id.ivIcon);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            lineCount = (TextView) itemView.findViewById(R.id.tvLineCount);
            stakeAmount = (TextView) itemView.findViewById(R.id.tvStakeAmount);
            maxPayoutAmount = (TextView) itemView.findViewById(R.id.tvMaxPayoutAmount);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.ivFavorite);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.llBetslipsItem);
            maxPayoutLabel = (TextView) itemView.findViewById(R.id.tvMaxPayout);
            returnsLabel = (TextView) itemView.findViewById(R.id.tvReturns);
            payoutLayout = (LinearLayout) itemView.findViewById(R.id.llPayout);
            datePlaced = (TextView) itemView.findViewById(R.id.tvDatePlaced);
        }
    }

    /**
     * Pairs a selected bar code with its betslip and the holder that showed it when it was
     * selected, so clearSelection can reset that row's icon and color without a position lookup.
     */
    private class SelectedBetslip {
        private String barCode;
        private Betslip betslip;
        private BetslipViewHolder holder;

        String getBarCode() {
            return barCode;
        }

        void setBetslip(Betslip betslip) {
            this.betslip = betslip;
        }

        void setHolder(BetslipViewHolder holder) {
            this.holder = holder;
        }

        void setBarCode(String barCode) {
            this.barCode = barCode;
        }

        Betslip getBetslip() {
            return betslip;
        }

        BetslipViewHolder getHolder() {
            return holder;
        }
    }
}
